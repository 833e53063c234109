/*
 * Builds a Swing panel where a user picks an account on each of two entity panels, types an
 * optional description, and creates a disclosed relationship between the two accounts. Both
 * EntityPanels receive this view and call back accountListPanelChanged, which keeps the Create
 * button enabled only while both panels report entity info. Pressing Create builds an
 * AddDisclosedRelation from the two selected accounts and the trimmed description, and sends it to
 * the disclosed-relation home under the current data source name. That name is read from AppPrefs
 * in the constructor and then kept current by a property change listener. Success or failure is
 * reported through an AppState message dialog.
 */
package com.norvono.swing.disclosed_relationships;

import com.norvono.common.AppState;
import com.norvono.datasourceaccount.DataSourceAccountInfo;
import com.norvono.idanalyzer.AppPrefs;
import com.norvono.idanalyzer.VisualizerViewPanel;
import com.norvono.noraanalyzer.ServiceLocator;
import com.norvono.umf.AddDisclosedRelation;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * View that allows the definition of disclosed relationships by entering two entities and a description
 */
public class DisclosedRelationshipDefinitionView extends VisualizerViewPanel implements AccountListPanelChangedListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Shared singletons fetched once per view; the service locator is also handed to both entity
	 * panels so they work against the same services.
	 */
	private AppState appState = AppState.getInstance();
    private ServiceLocator serviceLocator = ServiceLocator.getInstance();
    private AppPrefs appPrefs = AppPrefs.getInstance();
    /**
     * Cached data source name, set from AppPrefs at construction and replaced on each
     * "dataSourceName" change event; it is read at the moment Create is pressed, not when the view
     * is built.
     */
    private String dataSourceName;

    private EntityPanel leftEntityPanel;
    private EntityPanel rightEntityPanel;
    private JTextField descriptionTxf;
    private JButton createBtn;

    /**
     * Pixel padding used in the Insets below; with all four at 5, expressions such as
     * 5-BOTTOM_INDENT evaluate to 0.
     */
    private static final int TOP_INDENT = 5;
    private static final int LEFT_INDENT = 5;
    private static final int BOTTOM_INDENT = 5;
    private static final int RIGHT_INDENT = 5;

    /**
     * Default constructor
     */
    public DisclosedRelationshipDefinitionView() {


        //1. Add a property changed listener to the AppPrefs
        appPrefs.addPropertyChangeListener("dataSourceName", new DataSourceNameChangeListener());

        //2. Pull existing value
        dataSourceName = appPrefs.getProperty("dataSourceName");


        //3. Set the Panel title
        setTitle(ResourceBundle.getBundle("resource/easVisualizer").getString("AddDisclosure"));

        setIcon(new ImageIcon(this.getClass().getResource("/image/entity_16.gif")));

        //1. Build the Panel and have it inherit its layout manager
        JPanel mainPanel = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        mainPanel.setLayout(layout);

        // Grid row counter that starts at -1 so the first ++idx gives row 0; rows end up as entity
        // panels 0, separator 1, label 2, text field 3, button 4.
        int idx = -1;

        {
            //a. Add the Left Entity Panel
            //b. Define the Grid Bag Constraints
            //c. Add Entity
            leftEntityPanel = new EntityPanel(this, serviceLocator, appState);
            // Weights of 1.0 in both directions let the entity panels take all spare space; bottom
            // inset 5-5 and right inset 5-5 are 0, so only top and left padding apply.
            layout.setConstraints(leftEntityPanel, new GridBagConstraints
                (0, ++idx, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(TOP_INDENT, LEFT_INDENT, 5-BOTTOM_INDENT, RIGHT_INDENT-5), 0, 0));
            mainPanel.add(leftEntityPanel);
        }

        {
            // Fixed-width spacer between the two entity panels
            JPanel placeHolder = new JPanel();
            // Preferred, minimum and maximum widths are all 20 so the gap between the entity
            // panels stays fixed however the window is resized.
            placeHolder.setPreferredSize(new Dimension(20, 0));
            placeHolder.setMinimumSize(new Dimension(20, 0));
            placeHolder.setMaximumSize(new Dimension(20, 0));
            // Column 1 of the same row as the left panel (idx is not incremented), spanning two
            // rows, with zero weights so it never receives extra space.
            layout.setConstraints(placeHolder, new GridBagConstraints
                (1, idx, 1, 2, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            mainPanel.add(placeHolder);
        }



        {
            //a. Add the Right Entity Panel
            //b. Define the Grid Bag Constraints
            //c. Add Entity
            rightEntityPanel = new EntityPanel(this, serviceLocator, appState);
            // Column 2 on the same row; left inset is 0 because the 20-pixel spacer already
            // separates it from the left panel.
            layout.setConstraints(rightEntityPanel, new GridBagConstraints
                (2, idx, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(TOP_INDENT, 0, 5-BOTTOM_INDENT, RIGHT_INDENT), 0, 0));
            mainPanel.add(rightEntityPanel);
        }

        {
            //a. Add the Separator Panel
            //b. Define the Grid Bag Constraints
            //c. Add Entity
            JComponent separatorPanel = createSeparatorComponent();

            // A gridwidth of 0 equals GridBagConstraints.REMAINDER, so the separator, label, text
            // field and button each span to the end of their row.
            layout.setConstraints(separatorPanel, new GridBagConstraints
                (0, ++idx, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, LEFT_INDENT, 5-BOTTOM_INDENT, RIGHT_INDENT), 0, 0));
            mainPanel.add(separatorPanel);
        }


        {
            //a. Create a and add a label for the Description Text Field so users can enter the new disclosed
            //relationship description
            JLabel descriptionLabel = new JLabel(ResourceBundle.getBundle("resource/easVisualizer").getString("DisclosedRelationshipDescriptionOptional"));
            layout.setConstraints(descriptionLabel, new GridBagConstraints
                (0, ++idx, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, LEFT_INDENT, 5-BOTTOM_INDENT, RIGHT_INDENT), 0, 0));
            mainPanel.add(descriptionLabel);
            {
                //b. Create the Text Field where the actual description is defined
                descriptionTxf = new JTextField() {
					private static final long serialVersionUID = 1L;
					/**
                     * Creates a document that limits the input length.
                     */
                    protected Document createDefaultModel() {

                        // Replacing the document model is how the field enforces its length limit;
                        // every insert, typed or pasted, goes through insertString.
                        return new PlainDocument() {
							private static final long serialVersionUID = 1L;
							/**
                             * Maximum input length
                             */
                            private static final int MAX_LENGTH = 150;

                            // The whole insert is dropped rather than truncated when it would
                            // exceed the limit: with 140 characters present, pasting 20 gives 160
                            // > 150 and nothing is inserted, while pasting 10 gives exactly 150
                            // and is accepted.
                            public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
                                if ((getLength() + text.length()) <= MAX_LENGTH) {
                                    super.insertString(offset, text, attributes);
                                }
                            }
                        };
                    }
                };


                // Links the label to the field so that focus and accessibility tools treat them as
                // a pair.
                descriptionLabel.setLabelFor(descriptionTxf);
                layout.setConstraints(descriptionTxf, new GridBagConstraints
                    (0, ++idx, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, LEFT_INDENT, 5-BOTTOM_INDENT, RIGHT_INDENT), 0, 0));
                mainPanel.add(descriptionTxf);
            }
        }

        {
        //Add the Create Button and disable it by default (will be enabled as soon as both Left & Right entities
        //are defined
            createBtn = new JButton(ResourceBundle.getBundle("resource/easVisualizer").getString("Create"));
            // Starts disabled; only accountListPanelChanged turns it on once both entity panels
            // report entity info.
            createBtn.setEnabled(false);
            // Anchor EAST with fill NONE keeps the button at its preferred size, right-aligned
            // across the full row.
            layout.setConstraints(createBtn, new GridBagConstraints
                (0, ++idx, 0, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, LEFT_INDENT, BOTTOM_INDENT, RIGHT_INDENT), 0, 0));
            mainPanel.add(createBtn);


            //Create action configuration

            createBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt)
                {
                    handleCreateAction();
                }
            });
        }


        //Set the Content Pane
        this.setContentPane(mainPanel);

    }


    /**
     * Invoked by the entity panels whenever their account lists change; the button state is
     * recomputed from scratch on each call, so it turns off again as soon as either side loses its
     * entity info.
     */
    public void accountListPanelChanged() {
        if( (leftEntityPanel.getAccountListPanelEntityInfo() != null) && (rightEntityPanel.getAccountListPanelEntityInfo() != null) ) {
            createBtn.setEnabled(true);
        } else {
            createBtn.setEnabled(false);
        }
    }

    private void handleCreateAction() {
        //Obtain the Selected Accounts
        DataSourceAccountInfo leftAccountInfo = leftEntityPanel.getSelectedAccount();
        DataSourceAccountInfo rightAccountInfo = rightEntityPanel.getSelectedAccount();


        //Create the AddDisclosedRelation object
        try {
            // The second argument is always an empty string, and the description may be empty
            // after trim because the label marks it as optional.
            AddDisclosedRelation addDisclosedRelation = new AddDisclosedRelation(
                    descriptionTxf.getText().trim(),
                    "",
                    leftAccountInfo.getDsrcCode(),
                    leftAccountInfo.getAcct(),
                    rightAccountInfo.getDsrcCode(),
                    rightAccountInfo.getAcct()
            );

            // Uses the data source name current at click time, which may differ from the one at
            // construction if AppPrefs changed in between.
            serviceLocator.getDisclosedRelationHome().create(getDataSourceName(), addDisclosedRelation);
            
            AppState.getInstance().showMessageDialog(
                    this, 
                    ResourceBundle.getBundle("resource/easVisualizer").getString("DisclosedRelationSuccessfullyCreated"),
                    ResourceBundle.getBundle("resource/easVisualizer").getString("DisclosedRelationAdded"),
                    JOptionPane.INFORMATION_MESSAGE                
            );

            
        } catch (Exception e) {
            // Any exception from building the request or from create lands here; the stack trace
            // is printed and a failure dialog is shown, and the entered fields are left unchanged
            // in both outcomes.
            e.printStackTrace();
            AppState.getInstance().showMessageDialog(
                    this, 
                    ResourceBundle.getBundle("resource/easVisualizer").getString("DisclosedRelationCreateFailed"),
                    ResourceBundle.getBundle("resource/easVisualizer").getString("DeleteFailed"),
                    JOptionPane.INFORMATION_MESSAGE                
            );
        }

    }

    /**
     * Static helper that returns a thin horizontal rule; its layout constraint uses fill BOTH, so
     * the width comes from the grid while the height stays at 2.
     */
    private static JComponent createSeparatorComponent() {
    	
    	final JPanel component = new JPanel()
    	{

            private static final long serialVersionUID = 1L;
            protected void paintComponent(Graphics g) {
                Dimension size = getSize();
                // The previous color is saved and restored so that later painting with the same
                // Graphics is not left in the line color.
                Color oldColor = g.getColor();
                Color newColor = new Color(127, 157, 185);
                g.setColor(newColor);
                // Draws only the top pixel row across the full current width; the second pixel of
                // height stays blank as spacing.
                g.drawLine(0, 0, size.width, 0);
                g.setColor(oldColor);
            }
        };
        
        component.setMinimumSize(new Dimension(-1, 2));
        component.setPreferredSize(new Dimension(-1, 2));
        // An unbounded maximum width with a fixed height of 2 allows horizontal stretching only.
        component.setMaximumSize(new Dimension(Integer.MAX_VALUE, 2));
        
        return component;
    }


    /**
     * Sends focus to the left entity panel so keyboard input starts on the first entity rather
     * than on the view itself.
     */
    public void requestFocus() {
        leftEntityPanel.requestFocus();
    }


    protected String getDataSourceName() {
        return dataSourceName;
    }



    /* ************************************
     *	Inner Class(es)
     * ************************************
     */

    /**
     * Change the internal value of the data source name if it changed in AppPrefs
     */
    private class DataSourceNameChangeListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            // The new value is cast to String and replaces the cached name; nothing else is
            // refreshed, and the next Create press picks it up.
            dataSourceName = (String)evt.getNewValue();
        }
    }

}
