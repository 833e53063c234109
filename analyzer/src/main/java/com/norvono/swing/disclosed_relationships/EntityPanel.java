/*
 * Pressing Enter in the id field or clicking Find runs findEntity. It clears the panel, looks the
 * id up through the service locator's entity home against the app state's data source, fills the
 * account list model, and notifies the listener at the end. The list's own selection listener also
 * notifies, so the listener can hear from one find more than once. Both getters read the
 * entityInfo field together with the list selection, so nothing counts as picked until a find
 * succeeds and an account is selected.
 */
package com.norvono.swing.disclosed_relationships;

import com.norvono.common.AppState;
import com.norvono.datasourceaccount.DataSourceAccountInfo;
import com.norvono.entity.EntityInfo;
import com.norvono.noraanalyzer.ServiceLocator;
import com.norvono.swing.Utilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * One side of a disclosed relationship: the user finds an entity by its id and picks one of its data
 * source accounts. The listener is told of every change; getAccountListPanelEntityInfo is the
 * entity only while one of its accounts is picked.
 */
public class EntityPanel extends JPanel {
    private static final Logger logger = Logger.getLogger(EntityPanel.class.getName());
    private final AccountListPanelChangedListener listener;
    private final ServiceLocator serviceLocator;
    private final AppState appState;
    private final JTextField idField = new JTextField(10);
    private final JLabel entityLabel = new JLabel(" ");
    private final DefaultListModel<DataSourceAccountInfo> accounts = new DefaultListModel<DataSourceAccountInfo>();
    private final JList<DataSourceAccountInfo> accountList = new JList<DataSourceAccountInfo>(accounts);
    private EntityInfo entityInfo;

    public EntityPanel(final AccountListPanelChangedListener listener, ServiceLocator serviceLocator, AppState appState) {
        super(new BorderLayout());
        this.listener = listener;
        this.serviceLocator = serviceLocator;
        this.appState = appState;
        setBorder(new TitledBorder(Utilities.getNLS("Entity")));
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JButton find = new JButton(Utilities.getNLS("Find"));
        find.setName("find");
        idField.setName("entityId");
        // The same listener serves Enter in the field and the Find button, so both paths run the
        // same lookup.
        ActionListener findAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                findEntity();
            }
        };
        idField.addActionListener(findAction);
        find.addActionListener(findAction);
        top.add(new JLabel(Utilities.getNLS("EntityID")));
        top.add(idField);
        top.add(find);
        accountList.setName("accounts");
        // With single selection, getSelectedValue is the one picked account.
        accountList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        accountList.setCellRenderer(new DefaultListCellRenderer() {
            // The cast holds because findEntity is the only code that adds to the model, and it
            // adds only DataSourceAccountInfo. A row reads "code - account (description)", for
            // example "CUST - 1001 (Main)".
            public Component getListCellRendererComponent(JList l, Object v, int i, boolean s, boolean f) {
                DataSourceAccountInfo a = (DataSourceAccountInfo) v;
                return super.getListCellRendererComponent(l, a.getDsrcCode() + " - " + a.getAcct() + " (" + a.getDescript() + ")", i, s, f);
            }
        });
        accountList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Events sent while a mouse drag is still adjusting are dropped, so the listener
                // hears only settled choices, including the one made by setSelectedIndex in
                // findEntity.
                if (!e.getValueIsAdjusting()) {
                    listener.accountListPanelChanged();
                }
            }
        });
        JPanel center = new JPanel(new BorderLayout());
        center.add(entityLabel, BorderLayout.NORTH);
        center.add(new JScrollPane(accountList), BorderLayout.CENTER);
        add(top, BorderLayout.NORTH);
        add(center, BorderLayout.CENTER);
    }

    /** Loads the entity whose id is typed and lists its accounts, the first one picked. */
    public void findEntity() {
        // entityInfo is cleared before the model, so any selection event fired when clear drops
        // the old selection already sees no entity.
        entityInfo = null;
        accounts.clear();
        entityLabel.setText(" ");
        try {
            // Surrounding blanks are trimmed, so " 42 " looks up 42. An empty or non-numeric id
            // throws NumberFormatException and ends in the warning dialog below.
            long id = Long.parseLong(idField.getText().trim());
            entityInfo = serviceLocator.getEntityHome().selectInfoById(appState.getDataSource(), id);
            // A lookup that returns null shows no dialog. The panel just stays empty, and the
            // listener is still told at the end.
            if (entityInfo != null) {
                // The label shows only the id when the entity has no name.
                entityLabel.setText(entityInfo.getId() + (entityInfo.getName() == null ? "" : " - " + entityInfo.getName().getFullName()));
                for (DataSourceAccountInfo a : entityInfo.getDataSourceList()) {
                    accounts.addElement(a);
                }
                if (!accounts.isEmpty()) {
                    accountList.setSelectedIndex(0);
                }
            }
        } catch (Exception e) {
            logger.log(Level.INFO, e.getMessage(), e);
            // Reset here because a step after the lookup may have thrown with entityInfo already
            // set. Any accounts added before the failure then count for nothing, because
            // getSelectedAccount checks entityInfo.
            entityInfo = null;
            appState.showMessageDialog(this, Utilities.getNLS("EntityNotFound") + " " + idField.getText(),
                                       Utilities.getNLS("Entity"), JOptionPane.WARNING_MESSAGE);
        }
        // This runs after both success and failure, so the listener always sees the final state of
        // the find.
        listener.accountListPanelChanged();
    }

    public Object getAccountListPanelEntityInfo() {
        // Non-null only when an entity is loaded and one of its accounts is selected.
        return getSelectedAccount() == null ? null : entityInfo;
    }

    public DataSourceAccountInfo getSelectedAccount() {
        // The entityInfo check stops a selection left over from a failed find from being returned.
        return entityInfo == null ? null : accountList.getSelectedValue();
    }

    /**
     * Focus asked of the panel goes straight to the id field.
     */
    public void requestFocus() {
        idField.requestFocus();
    }
}
