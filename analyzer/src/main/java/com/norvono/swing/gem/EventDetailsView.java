/*
 * Builds a read-only Swing panel that shows one event's details for a given entity, all placed
 * through a single GridBagLayout. The constructor adds label/value panels row by row through a
 * shared row counter: each new field increments it, and fields that share a row reuse it. The
 * counter then goes to the memo helpers. Each helper adds a bold caption row and a scrollable
 * text-area row, and returns the last row it filled so the next helper starts below it. If the
 * entity lookup fails, the error is logged and reported, and layout carries on.
 */
package com.norvono.swing.gem;

import com.ibm.icu.text.DateFormat;
import com.norvono.common.AppState;
import com.norvono.entity.BestEntityInfoVO;
import com.norvono.entity.Entity;
import com.norvono.entity.EntityPK;
import com.norvono.gemevent.GemEventInfo;
import com.norvono.gemeventsituation.AssociatedAlertTableInfo;
import com.norvono.noraanalyzer.ServiceLocator;
import com.norvono.swing.Utilities;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class EventDetailsView extends JPanel {
    private static final int TOP_INSET = 10;
    private static final int LEFT_INSET = 10;
    private static final int BOTTOM_INSET = 10;
    private static final int RIGHT_INSET = 10;

    /**
     * Every component here is added only after its constraints are registered on this layout
     * through setConstraints; a component added without that gets default GridBagConstraints.
     */
    private GridBagLayout gridBagLayout = new GridBagLayout();
    private static Logger logger = Logger.getLogger(EventDetailsView.class.getName());
    private AssociatedAlertsTable associatedAlertsTable;

    public EventDetailsView(Entity entity, GemEventInfo info) {

        setLayout(gridBagLayout);

        // Starts at -1 so the first ++row gives row 0. Traced through the constructor: create date
        // is row 0, with the associated entity beside it in columns 1 and 2. Data source is 1,
        // external ID 2, event reference 3, location 4, and value/quantity/unit 5. The memo
        // caption and area are rows 6 and 7, and the additional memo caption and area are 8 and 9.
        int row = -1;

        // Date and time are both in ICU's MEDIUM style for the default locale.
        addNameAndValuePanel(Utilities.getNLS("CreateDateLabel"),
                             DateFormat.getDateTimeInstance(
                                 DateFormat.MEDIUM, DateFormat.MEDIUM).format(info.getSysCreateDate()),
                             0, ++row, 1, 1, 1.0, 0);
        // Stays null if the lookup below throws, and the associated-entity panel is then built
        // with a null value.
        String associatedText = null;
        try {
            BestEntityInfoVO bestEntityInfo = entity.getBestEntityInfo();

            // Gives "ID - name" when the best name is non-null and non-empty, e.g. ID 42 and name
            // Smith give "42 - Smith". Otherwise it gives the ID alone, "42", turned into a string
            // by concatenation with "".
            if (bestEntityInfo.getBestName() != null && bestEntityInfo.getBestName().length() > 0)
                associatedText = bestEntityInfo.getEntityID() + " - " + bestEntityInfo.getBestName();
            else associatedText = "" + bestEntityInfo.getEntityID();
        }
        catch (Exception e) {
            // The failure is logged with its stack trace and shown with texts from the
            // easVisualizer bundle. The constructor does not stop, so the remaining fields are
            // still laid out.
            logger.log(Level.SEVERE, e.getMessage(), e);
            AppState.getInstance().handleError(
                getTopLevelAncestor(),
                ResourceBundle.getBundle("resource/easVisualizer").getString("ErrorAccessingTheEntityHomeTable"),
                ResourceBundle.getBundle("resource/easVisualizer").getString("FatalError"), JOptionPane.ERROR_MESSAGE);
        }
        // Reuses the create-date row (no ++row) and spans columns 1 and 2, to the right of the
        // date.
        addNameAndValuePanel(Utilities.getNLS("AssociatedEntityIDLabel"),
                             associatedText,
                             1, row, 2, 1, 1.0, 0);
        // Code and description are joined with " - "; a null part shows as the text "null" through
        // string concatenation.
        addNameAndValuePanel(Utilities.getNLS("DataSource_DescriptionLabel"),
                             info.getDsrcCode() + " - " + info.getDsrcDesc(),
                             0, ++row, 1, 1, 1.0, 0);
        addNameAndValuePanel(Utilities.getNLS("ExternalIDLabel"), info.getDsrcAcct(), 0, ++row, 1, 1, 1.0, 0);
        addNameAndValuePanel(Utilities.getNLS("EventReferenceLabel"), info.getEventRef(), 0, ++row, 1, 1, 1.0, 0);

        addNameAndValuePanel(Utilities.getNLS("LocationLabel"), info.getEventLoc(), 0, ++row, 1, 1, 1.0, 0);

        // The pattern groups thousands with commas and always shows two decimals, e.g. 1234.5
        // gives "1,234.50". It requires no integer digit, so 0.5 gives ".50".
        DecimalFormat formatter = new DecimalFormat("###,###.00");

        // Value, quantity and unit share row 5 in columns 0, 1 and 2, so the row advances only for
        // the first of them.
        addNameAndValuePanel(Utilities.getNLS("ValueLabel"), "" + formatter.format(info.getEventValue()),
                             0, ++row, 1, 1, 1.0, 0);
        addNameAndValuePanel(Utilities.getNLS("QuantityLabel"), "" + formatter.format(info.getEventQty()),
                             1, row, 1, 1, 1.0, 0);
        addNameAndValuePanel(Utilities.getNLS("UnitOfMeasureLabel"), info.getEventUom(), 2, row, 1, 1, 1.0, 0);
        // The returned row is the memo area's row, so the additional memo's caption lands on the
        // next row instead of overlapping it.
        row = addMemoComponents(row, info);
        addAdditionalMemoComponents(row, info);
    }

    /**
     * Wraps a name/value pair in a NameAndValuePanel and registers it at the given cell, anchored
     * north-west with no fill and only top and left margins, so the panel keeps its preferred
     * size. Every constructor call passes weighty 0, which leaves spare vertical space to the memo
     * areas.
     */
    private void addNameAndValuePanel(String name, String value, int gridx, int gridy, int gridwidth, int gridheight,
                                      double weightx, double weighty) {
        NameAndValuePanel panel = new NameAndValuePanel(name, value);
        gridBagLayout.setConstraints(panel, new GridBagConstraints(gridx, gridy, gridwidth, gridheight,
                                     weightx, weighty,
                                     GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                     new Insets(TOP_INSET,
                                                LEFT_INSET,
                                                0,
                                                0), 0, 0));
        add(panel);
    }

    private int addAssociatedAlertsComponents(int row, Entity entity, GemEventInfo info) {
        JLabel label = new JLabel(Utilities.getNLS("AssociatedAlertsLabel"));

        Font font = label.getFont();

        label.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
        gridBagLayout.setConstraints(label, new GridBagConstraints(0, ++row, 1, 1, 0.0, 0.0,
                                     GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                     new Insets(TOP_INSET,
                                                LEFT_INSET,
                                                0,
                                                0), 0, 0));
        add(label);

        associatedAlertsTable = new AssociatedAlertsTable();
        populateAssociatedAlertsTable(entity, info);

        JScrollPane scrollPane = new JScrollPane(associatedAlertsTable);

        gridBagLayout.setConstraints(scrollPane, new GridBagConstraints(0, ++row, GridBagConstraints.REMAINDER, 1, 1.0, 1.0,
                                     GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                     new Insets(TOP_INSET,
                                                LEFT_INSET,
                                                0,
                                                RIGHT_INSET), 0, 0));
        add(scrollPane);
        return row;
    }

    private void populateAssociatedAlertsTable(Entity entity, GemEventInfo info) {
        try {
            List alertTableInfoList = ServiceLocator.getInstance().getGemEventSituationHome()
                                          .selectAssociatedAlertTableInfoByEventIDAndEntityID(
                                              AppState.getInstance().getDataSource(),
                                              info.getId(), ((EntityPK)entity.getPrimaryKey()).id);
            AssociatedAlertTableInfo[] arrayInfo = new AssociatedAlertTableInfo[alertTableInfoList.size()];

            alertTableInfoList.toArray(arrayInfo);
            associatedAlertsTable.setData(arrayInfo);
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            AppState.getInstance().handleError(this,
                                               Utilities.getNLS(
                                                   "ErrorAccessingAssociatedAlertInfoLabel") + " " +
                                               e.getMessage() + " " +
                                               ResourceBundle.getBundle("resource/easVisualizer").getString("error")
                                               , ResourceBundle.getBundle("resource/easVisualizer").getString(
                                                   "UnrecoverableError"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Adds two rows below the given one: a bold caption, then the first memo in a scroll pane. The
     * caption is the event's display name for that memo when non-null and non-empty, otherwise the
     * localized "MemoLabel". Returns the scroll pane's row.
     */
    private int addMemoComponents(int row, GemEventInfo info) {
        JLabel label = new JLabel();

        if (info.getDisplayMemo1() == null || info.getDisplayMemo1().length() == 0)
            label.setText(Utilities.getNLS("MemoLabel"));
        else
            label.setText(info.getDisplayMemo1());
        Font font = label.getFont();

        // Bold copy of the label's current font, keeping its face and size.
        label.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
        gridBagLayout.setConstraints(label, new GridBagConstraints(0, ++row, 1, 1, 0.0, 0.0,
                                     GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                     new Insets(TOP_INSET,
                                                LEFT_INSET,
                                                0,
                                                0), 0, 0));
        add(label);

        JTextArea memoTextArea = new JTextArea();

        memoTextArea.setText(info.getEventMemo1());
        // The area is read-only, so the memo text can be read and selected but not edited here.
        memoTextArea.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(memoTextArea);

        // REMAINDER makes the area span every column to the right. Weights of 1.0 with BOTH fill
        // let it absorb spare space, which it shares with the additional memo area because that
        // area has the same weights.
        gridBagLayout.setConstraints(scrollPane, new GridBagConstraints(0, ++row, GridBagConstraints.REMAINDER, 1, 1.0, 1.0,
                                     GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                     new Insets(TOP_INSET,
                                                LEFT_INSET,
                                                0,
                                                RIGHT_INSET), 0, 0));
        add(scrollPane);
        return row;
    }

    /**
     * Same caption-and-area pair as addMemoComponents, but for the second memo, falling back to
     * "AdditionalMemoLabel".
     */
    private int addAdditionalMemoComponents(int row, GemEventInfo info) {
        JLabel label = new JLabel();

        if (info.getDisplayMemo2() == null || info.getDisplayMemo2().length() == 0)
            label.setText(Utilities.getNLS("AdditionalMemoLabel"));
        else
            label.setText(info.getDisplayMemo2());
        Font font = label.getFont();

        label.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
        gridBagLayout.setConstraints(label, new GridBagConstraints(0, ++row, 1, 1, 0.0, 0.0,
                                     GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                     new Insets(TOP_INSET,
                                                LEFT_INSET,
                                                0,
                                                0), 0, 0));
        add(label);

        JTextArea memoTextArea = new JTextArea();

        memoTextArea.setText(info.getEventMemo2());
        memoTextArea.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(memoTextArea);

        // Only this last area gets a bottom inset, which leaves a margin under the panel's final
        // row.
        gridBagLayout.setConstraints(scrollPane, new GridBagConstraints(0, ++row, GridBagConstraints.REMAINDER, 1, 1.0, 1.0,
                                     GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                     new Insets(TOP_INSET,
                                                LEFT_INSET,
                                                BOTTOM_INSET,
                                                RIGHT_INSET), 0, 0));
        add(scrollPane);
        return row;
    }

}
