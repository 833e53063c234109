package com.norvono.swing.gem;

import com.norvono.common.AppState;
import com.norvono.common.MultiDateFormat;
import com.norvono.entity.Entity;
import com.norvono.entity.EntityInfo;
import com.norvono.entity.EventSummaryByTypeInfo;
import com.norvono.gemevent.GemEventInfo;
import com.norvono.idanalyzer.AppPrefs;
import com.norvono.idanalyzer.VisualizerViewPanel;
import com.norvono.lang.EASException;
import com.norvono.noraanalyzer.ServiceLocator;
import com.norvono.report.BaseReportForm;
import com.norvono.report.ReportPipeThread;
import com.norvono.swing.EASJSplitPane;
import com.norvono.swing.GradientPanel;
import com.norvono.swing.Utilities;
import com.norvono.swing.cal.CalendarButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * View containing header information and a table showing summary information on all the
 * events associated with an entity. In a table on the lower half of the view details on 
 * all events belonging to the selected event type are given. 
 */
public class EntityEventsView extends VisualizerViewPanel implements PropertyChangeListener {
	private static final long serialVersionUID = 1L;
	
	private static Logger logger = Logger.getLogger(EntityEventsView.class.getName());
	
	private AppState appState = AppState.getInstance();
	private ServiceLocator serviceLocator = ServiceLocator.getInstance();
	private AppPrefs appPrefs = AppPrefs.getInstance();
	
	private String dataSourceName;
	private static final int TOP_INDENT = 5; 
	private static final int LEFT_INDENT = 5; 
	private static final int BOTTOM_INDENT = 5; 
	private static final int RIGHT_INDENT = 5; 
	private CalendarButton fromCalendarButton; 
	private JFormattedTextField fromDateTextField;
	private JFormattedTextField throughDateTextField;
	private CalendarButton throughCalendarButton;
	private EntityEventTypeSummaryTable entityEventTypeSummaryTable;
	private EventsOfTypeTable eventsOfTypeTable;
	private Entity entity; 
	private EntityInfo entityInfo;
	private JButton updateViewButton;
	private Date originalFromDate;
	private Date originalThroughDate;
	private JLabel totalCountValueLbl;
	private JLabel totalValueValueLbl;
	
	
	
	/**
	 * Construct the EntityEventsView
	 */
	public EntityEventsView() {
		
		// Get data source name and listen for changes in it so that correct data can be used in views
		appPrefs.addPropertyChangeListener("dataSourceName", new DataSourceNameChangeListener());
		// The listener is registered before the first read, so no change can fall between reading
		// the name and starting to listen.
		dataSourceName = appPrefs.getProperty("dataSourceName");  
		
		// Set title and icon
		setTitle(Utilities.getNLS("EntityEvents"));
		// The icon must be on the classpath. A missing resource gives a null URL, and ImageIcon
		// fails on it.
		setIcon(new ImageIcon(getClass().getResource("/image/event_16.gif")));
		
		// Create main panel and layout manager
		JPanel mainPanel = new JPanel();
		GridBagLayout mainPanelLayout = new GridBagLayout();
		mainPanel.setLayout(mainPanelLayout);
		
		// Row counter
		int row = -1;
		
		// Add secondary title panel
		JPanel secondaryTitlePanel = createSecondaryTitlePanel();
		// Starting at -1 makes the first increment place this panel in row 0.
		row++;
		mainPanelLayout.setConstraints(secondaryTitlePanel, new GridBagConstraints(0, row,
				1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		mainPanel.add(secondaryTitlePanel);
		
		// Add date interval selection panel
		JPanel dateIntervalSelectionPanel = createDateIntervalSelectionPanel();
		row++;
		mainPanelLayout.setConstraints(dateIntervalSelectionPanel, new GridBagConstraints(0, 
				row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
				new Insets(TOP_INDENT, LEFT_INDENT, 0, 0), 0, 0));
		mainPanel.add(dateIntervalSelectionPanel);
		
		// Create a top-bottom Split Pane
		EASJSplitPane topBottomSP = new EASJSplitPane(JSplitPane.VERTICAL_SPLIT);
		 
		// Add Panel containing Entity Event Type Summary table plus four labels showing sums for the table above
		topBottomSP.setLeftComponent(createEntityEventsTablePanel()); 
		
		// Add Events of Type Table
		topBottomSP.setRightComponent(new JScrollPane(createEventsOfTypeTable())); 
		
		// Set the resize weight so that the two tables get initially same amount of extra space
		topBottomSP.setResizeWeight(0.5); 
				
		// Set divider equally in the middle of the two pane-objects.
		topBottomSP.setDividerLocation(0.5);
		row++;
		// This is the only row with weight 1.0, so the split pane receives all extra space and the
		// title and date rows keep their preferred height.
		mainPanelLayout.setConstraints(topBottomSP, new GridBagConstraints(0, row, 1, 1, 1.0, 1.0, 
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(TOP_INDENT, LEFT_INDENT, 0, 0), 0, 0));
		mainPanel.add(topBottomSP);
		
		// Set content pane
		setContentPane(mainPanel);
		
	}

	
	/**
	 * Create Entity Events Table Panel containing table and summary information
	 * @return Entity Events Table Panel
	 */
	private JPanel createEntityEventsTablePanel() {
		JPanel eetPanel = new JPanel();
		GridBagLayout eetPanelLayout = new GridBagLayout();
		eetPanel.setLayout(eetPanelLayout);
		
		// Row counter
		int row = -1;
		
		// Add EventSummary table object
		entityEventTypeSummaryTable = new EntityEventTypeSummaryTable();		
		JScrollPane scrollPane = new JScrollPane(entityEventTypeSummaryTable);
		row++;
		// REMAINDER lets the table span all four label columns of the totals row below.
		eetPanelLayout.setConstraints(scrollPane, new GridBagConstraints(0, row, GridBagConstraints.REMAINDER, 1, 1.0, 1.0, 
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		eetPanel.add(scrollPane);
		
		// Add listener to entityEventTypeSummaryTable and act on table selection
		entityEventTypeSummaryTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
			 */
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Skip the intermediate events fired while a selection is still being dragged, so
				// the server is queried only once for the final row.
				if (e.getValueIsAdjusting())
					return;
				ListSelectionModel lsm = (ListSelectionModel) e.getSource();
				
				// Clearing the selection leaves the lower table as it is. Only a non-empty
				// selection loads events.
				if (!lsm.isSelectionEmpty()) {
					//Get type id for selected event type. 
					long eventTypeID = entityEventTypeSummaryTable.getSelectedEventSummaryByTypeInfo().getEventTypeID();
										
					// Display events of the selected event type
					showEventsOfType(eventTypeID); 
				}
			}
		});
		
		// Add summary labels
		JLabel totalCountLbl = new JLabel(Utilities.getNLS("TotalCountLabel"));
		Font font = totalCountLbl.getFont();
		totalCountLbl.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
		row++;
		eetPanelLayout.setConstraints(totalCountLbl, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(TOP_INDENT, LEFT_INDENT, BOTTOM_INDENT, RIGHT_INDENT), 0, 0));
		eetPanel.add(totalCountLbl);
		totalCountValueLbl = new JLabel();
		eetPanelLayout.setConstraints(totalCountValueLbl, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
				new Insets(TOP_INDENT, 0, BOTTOM_INDENT, RIGHT_INDENT), 0, 0));
		eetPanel.add(totalCountValueLbl);
		
		JLabel totalValueLbl = new JLabel(Utilities.getNLS("TotalValueLabel"));
		font = totalValueLbl.getFont();
		totalValueLbl.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
		eetPanelLayout.setConstraints(totalValueLbl, new GridBagConstraints(2, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
				new Insets(TOP_INDENT, 15, BOTTOM_INDENT, RIGHT_INDENT), 0, 0));
		eetPanel.add(totalValueLbl);
		totalValueValueLbl = new JLabel();
		eetPanelLayout.setConstraints(totalValueValueLbl, new GridBagConstraints(3, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
				new Insets(TOP_INDENT, 0, BOTTOM_INDENT, RIGHT_INDENT), 0, 0));
		eetPanel.add(totalValueValueLbl);
		return eetPanel;
	}
	
	
	/**
	 * Create events of type table
	 * @return events of type table
	 */
	private JTable createEventsOfTypeTable() {
		eventsOfTypeTable = new EventsOfTypeTable();		
		eventsOfTypeTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				 if (e.getClickCount() == 2) {
					 showEventDetailsView(eventsOfTypeTable.getSelectedGemEventInfo()); 
				 }
			}
		});
		
		// Let ENTER key open Event Details view
		eventsOfTypeTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "showInfo");
		eventsOfTypeTable.getActionMap().put("showInfo", new AbstractAction() {
			public void actionPerformed(ActionEvent evt) {
				showEventDetailsView(eventsOfTypeTable.getSelectedGemEventInfo()); 
			}
		});
		
		
		return eventsOfTypeTable;
	}

	
	/**
	 * Create secondary title panel
	 * @return secondary title panel
	 */
	private JPanel createSecondaryTitlePanel() {

		GradientPanel panel = new GradientPanel(190);
		GridBagLayout layout = new GridBagLayout();
		panel.setLayout(layout);

		// Construct and add title separator
		JComponent separator = createSeparatorComponent();
		layout.setConstraints(separator, new GridBagConstraints(0,
				0, GridBagConstraints.REMAINDER, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		panel.add(separator);

		// Report title
		JLabel titleLabel = new JLabel(Utilities.getNLS("EventSummary"));
		titleLabel.setForeground(Color.WHITE);
		Font font = titleLabel.getFont();
		font = font.deriveFont(Font.BOLD, 12.0f);
		titleLabel.setFont(font);
		layout.setConstraints(titleLabel, new GridBagConstraints(0,
				1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
		panel.add(titleLabel);

		// Add REPORT button
		JButton printReportButton = new JButton(Utilities.getNLS("Report"));
		layout.setConstraints(printReportButton, new GridBagConstraints(1,
				1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.VERTICAL, new Insets(1, 5, 4, 5), 0, 0));
		panel.add(printReportButton);
		printReportButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
					printReportActionPerformed(e);
				}
		});
	
		
		return panel;
	}
	

	/**
	 * Print the report
	 * @param actionEvent
	 */
	private void printReportActionPerformed(java.awt.event.ActionEvent actionEvent) {
		BaseReportForm baseReportForm = new BaseReportForm();
		String strURL = baseReportForm.setupURL("ALL_EVENTS_REPORT");
		
		// attempt to connect user provided parameters in order
		try {
			// add key data into URL, entity id
			strURL = ReportPipeThread.addURLParam(strURL, "entity_id",
					Long.toString(entity.getVO().getId()));
			
			// add key data into URL, event type id (optional)
			if (entityEventTypeSummaryTable.getSelectionModel().isSelectionEmpty()) {
				// With no row selected the parameter is still sent, but with an empty value rather
				// than an event type id.
				strURL = ReportPipeThread.addURLParam(strURL, "event_type_id",
						"");		
			}
			else {
				strURL = ReportPipeThread.addURLParam(strURL, "event_type_id",
					Long.toString(entityEventTypeSummaryTable.getSelectedEventSummaryByTypeInfo().getEventTypeID()));
			}

			// from date year
			strURL = ReportPipeThread.addURLParam(strURL,
					"From_Date_Year", BaseReportForm
							.getDateYear(fromDateTextField.getText()));

			// from date month
			strURL = ReportPipeThread.addURLParam(strURL,
					"From_Date_Month", BaseReportForm
							.getDateMonth(fromDateTextField.getText()));

			// from date day
			strURL = ReportPipeThread.addURLParam(strURL,
					"From_Date_Day", BaseReportForm
							.getDateDay(fromDateTextField.getText()));

			// thru date year
			strURL = ReportPipeThread.addURLParam(strURL,
					"Thru_Date_Year", BaseReportForm
							.getDateYear(throughDateTextField.getText()));

			// thru date month
			strURL = ReportPipeThread.addURLParam(strURL,
					"Thru_Date_Month", BaseReportForm
							.getDateMonth(throughDateTextField.getText()));

			// thru date day
			strURL = ReportPipeThread.addURLParam(strURL,
					"Thru_Date_Day", BaseReportForm
							.getDateDay(throughDateTextField.getText()));			
			
			// go to the printed report
			ReportPipeThread.runReportThread(strURL, this);
		} catch (RemoteException e) {
			// A RemoteException is logged and reported to the user. No report is started.
			logger.log(Level.SEVERE, e.getMessage(), e);
			appState.handleError(getTopLevelAncestor(),
					ResourceBundle.getBundle("resource/easVisualizer").getString("ErrorAccessingTheEntityHomeTable"),
					ResourceBundle.getBundle("resource/easVisualizer").getString("FatalError"), JOptionPane.ERROR_MESSAGE);
		}
		return;
	}

	
	/**
	 * Create separator component. 
	 * @return separator component
	 */
	private static JComponent createSeparatorComponent() {

		// Construct a JPanel that draws a line
		JPanel linePanel = new JPanel() {
			private static final long serialVersionUID = 1L;

			protected void paintComponent(Graphics gc) {
				Dimension d = getSize();
				Color oldColor = gc.getColor();
				// The previous colour is restored so that later painting with the same Graphics is
				// unaffected.
				gc.setColor(new Color(0, 0, 0));
				gc.drawLine(0, 0, d.width, 0);
				gc.setColor(oldColor);
			}
		};

		// Set height limits only. Panel will grow to fill it's width.
		linePanel.setMinimumSize(new Dimension(-1, 2));
		linePanel.setPreferredSize(new Dimension(-1, 2));
		linePanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 2));

		return (linePanel);
	}
	
	
	/**
	 * Create date interval selection panel
	 * @return date interval selection panel
	 */
	private JPanel createDateIntervalSelectionPanel() {
		JPanel panel = new JPanel();
		GridBagLayout panelLayout = new GridBagLayout();
				
		panel.setLayout(panelLayout);
		
		// Column counter
		int column = -1;
				
		// From date label
		JLabel fromDateLabel = new JLabel(Utilities.getNLS("FromDateLabel"));
		column++;
		panelLayout.setConstraints(fromDateLabel, new GridBagConstraints(column, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(TOP_INDENT + 2, LEFT_INDENT, 0, 0), 0, 0));
		panel.add(fromDateLabel);
		
		// From date text field
		originalFromDate = new Date();
		fromDateTextField = new JFormattedTextField(new MultiDateFormat());
		fromDateTextField.setColumns(10);
		// This is replaced by the entity's dates in setEntity.
		fromDateTextField.setValue(originalFromDate);
		column++;
		panelLayout.setConstraints(fromDateTextField, new GridBagConstraints(column, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(TOP_INDENT - 2, LEFT_INDENT, 0, 0), 0, 0));
		panel.add(fromDateTextField);
		fromDateTextField.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// No property name is filtered, so any property change on the field runs this
				// check. A null value never equals the baseline and so enables the button.
				if (!originalFromDate.equals(fromDateTextField.getValue()))
					updateViewButton.setEnabled(true);
			}
		});
		// Let typing in date field enable Update View button
		fromDateTextField.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				// Deferred until the current key event has been handled. Any typed key enables the
				// button, even one that leaves the date unchanged.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						updateViewButton.setEnabled(true);
					}
				});
			}
		});

		
		// From date button
		fromCalendarButton = new CalendarButton(originalFromDate);
		fromCalendarButton.setFocusable(true);
		fromCalendarButton.setTransferFocus(false);
		// Calendar changes arrive in propertyChange below, which copies the chosen date into the
		// text field.
		fromCalendarButton.addPropertyChangeListener(this);
		// The popup opens on the date currently in the text field, normalised to midnight, rather
		// than on the button's own target date.
		fromCalendarButton.setPopupDateProvider(new CalendarButton.PopupDateProvider() {
			public Date providePopupDate() {
				return getFromDate();
			}
		});
		column++;
		panelLayout.setConstraints(fromCalendarButton, new GridBagConstraints(column, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(TOP_INDENT - 3, LEFT_INDENT, 0, 0), 0, 0));
		panel.add(fromCalendarButton);	


		// Through date label
		JLabel throughDateLabel = new JLabel(Utilities.getNLS("ThroughDateLabel"));
		column++;
		panelLayout.setConstraints(throughDateLabel, new GridBagConstraints(column, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(TOP_INDENT + 2, LEFT_INDENT + 10, 0, 0), 0, 0));
		panel.add(throughDateLabel);
		
		// Through date text field
		originalThroughDate = new Date();
		throughDateTextField = new JFormattedTextField(new MultiDateFormat());
		throughDateTextField.setColumns(10);
		throughDateTextField.setValue(originalThroughDate);
		column++;
		panelLayout.setConstraints(throughDateTextField, new GridBagConstraints(column, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(TOP_INDENT - 2, LEFT_INDENT, 0, 0), 0, 0));
		panel.add(throughDateTextField);
		throughDateTextField.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (!originalThroughDate.equals(throughDateTextField.getValue()))
					updateViewButton.setEnabled(true);				
			}
		});
		// Let typing in date field enable Update View button
		throughDateTextField.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						updateViewButton.setEnabled(true);
					}
				});
			}
		});
		
		
		
		// Through date button
		throughCalendarButton = new CalendarButton(originalThroughDate);
		throughCalendarButton.setFocusable(true);
		throughCalendarButton.setTransferFocus(false);
		throughCalendarButton.addPropertyChangeListener(this);		
		// The popup opens on the through field's date at 23:59:59.
		throughCalendarButton.setPopupDateProvider(new CalendarButton.PopupDateProvider() {
			public Date providePopupDate() {
				return getThroughDate();
			}
		});
		column++;
		panelLayout.setConstraints(throughCalendarButton, new GridBagConstraints(column, 0, 1, 1, 0.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(TOP_INDENT - 3, LEFT_INDENT, 0, 0), 0, 0));
		panel.add(throughCalendarButton);
		
		
		
		// Update View button
		updateViewButton = new JButton(Utilities.getNLS("UpdateView"));
		column++;
		// Weight 1.0 gives this last cell all spare width, so the controls before it stay packed
		// at the left.
		panelLayout.setConstraints(updateViewButton, new GridBagConstraints(column, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(TOP_INDENT - 8, LEFT_INDENT + 15, 5, 0), 0, 0));
		panel.add(updateViewButton);
		// The button starts disabled and is enabled only by editing a date or choosing one from a
		// calendar.
		updateViewButton.setEnabled(false);
		updateViewButton.addActionListener(new ActionListener() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(ActionEvent e) {
				// This is disabled before the server call, and the catch below does not re-enable
				// it. After a failure the button stays off until the next edit of a date.
				updateViewButton.setEnabled(false);
				try {
					// Update tables using supplied date interval
					updateTables(getFromDate(), getThroughDate());
				} catch (Exception ex) {
					logger.log(Level.SEVERE, ex.getMessage(), ex);
					appState.handleError(getTopLevelAncestor(),
							ResourceBundle.getBundle("resource/easVisualizer").getString(
									"ErrorAccessingTheEntityHomeTable"), ResourceBundle.getBundle(
									"resource/easVisualizer").getString("FatalError"), JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		return panel;
	}
	
	
	/**
	 * Get the from date
	 * @return from date
	 */
	private Date getFromDate() {
		// Strip time and return date at midnight
		Date from = (Date) fromDateTextField.getValue();
		// The deprecated Date constructor rebuilds the value in the local time zone with hour,
		// minute and second at zero, and milliseconds are dropped too. For example, 14:30:12.345
		// on some day becomes 00:00:00.000 that same day. A null field value fails here with a
		// NullPointerException.
		from = new Date(from.getYear(), from.getMonth(), from.getDate(), 0, 0, 0);
		return from;
	}
	
	
	/**
	 * Get the through date
	 * @return though date
	 */
	private Date getThroughDate() {
		// Strip time and return date at one second before midnight
		// In this way, from and through dates can be set to the same dates and still catch events on the far right side
		// of the interval.
		Date through = (Date) throughDateTextField.getValue();
		through = new Date(through.getYear(), through.getMonth(), through.getDate(), 23, 59, 59);
		return through;
	}
	
	
	/**
	 * This method is called when the user selects an Entity before this View will be opened
	 * @param entity
	 * @param entityInfo
	 */
	public void setEntity(Entity entity, EntityInfo entityInfo) {
		this.entity = entity;
		this.entityInfo = entityInfo;

		try {
			// Retrieve event summary information from server and display it 
			String indexStr = null;
			// Falls back to the bare id when the name or full name is null or empty. For example,
			// id 42 gives "42 - <full name>" or just "42".
			if (entityInfo.getName() != null && entityInfo.getName().getFullName() != null && 
					entityInfo.getName().getFullName().length() > 0) {			
				indexStr = "" + entityInfo.getId() + " - " +
				entityInfo.getName().getFullName();
			}
			else {
				indexStr = "" + entityInfo.getId();
			}			
			setTitle(Utilities.getNLS("Entity") + " " + indexStr + " - " + Utilities.getNLS("AllEvents"));

			// Set earliest and latest event dates
			Date fromDate = entity.getEarliestEventDate();
			// An entity without an earliest event date starts its interval at today.
			if (fromDate == null)
				fromDate = new Date(); 
			fromCalendarButton.setTargetDate(fromDate);
			fromDateTextField.setValue(fromDate);
			// The through date always starts at today, whatever the latest event date is.
			Date throughDate = new Date(); 			
			throughCalendarButton.setTargetDate(throughDate);
			throughDateTextField.setValue(throughDate);
			throughDate = getThroughDate();
			throughDateTextField.setValue(throughDate);
			
			// Update tables
			updateTables(fromDate, throughDate);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			appState.handleError(getTopLevelAncestor(),
					ResourceBundle.getBundle("resource/easVisualizer").getString("ErrorAccessingTheEntityHomeTable"),
					ResourceBundle.getBundle("resource/easVisualizer").getString("FatalError"), JOptionPane.ERROR_MESSAGE);
		}
	}

	
	/**
	 * Update table views
	 * @param fromDate Date showing events from
	 * @param throughDate Date showing events through
	 */
	private void updateTables(Date fromDate, Date throughDate) 
	throws EASException, RemoteException {
		// These become the baseline that the field listeners compare against. Update View is
		// re-enabled only when a field value no longer equals the interval last loaded.
		originalFromDate = fromDate;
		originalThroughDate = throughDate;
		// The view now matches the fields, so nothing is pending until the next edit.
		updateViewButton.setEnabled(false);
		
		List list = null; 
		// The list is raw. Any element that is not an EventSummaryByTypeInfo makes toArray throw
		// an ArrayStoreException, which the callers report as an access error.
		list = entity.getEventSummaryList(fromDate, throughDate);
		EventSummaryByTypeInfo[] eventsSummaryInfoRows = 
			new EventSummaryByTypeInfo[list.size()];
		list.toArray(eventsSummaryInfoRows);
		entityEventTypeSummaryTable.setData(eventsSummaryInfoRows);
		
		// Calculate total count and total value and display in labels
		totalCountValueLbl.setText(""+calculateTotalCount(eventsSummaryInfoRows));
		// The integer digits are optional and exactly two decimals are always shown. For example,
		// 1234567.5 gives "1,234,567.50", 0.5 gives ".50" and an empty table gives ".00". The
		// grouping and decimal signs follow the default locale.
		totalValueValueLbl.setText(new DecimalFormat("###,###.00").format(
				calculateTotalValue(eventsSummaryInfoRows)));
		
		// Clear Events of Type table
		eventsOfTypeTable.setData(new GemEventInfo[] {});
	}
	
	
	/**
	 * Calculate total count for an EventSummaryByTypeInfo array
	 * @param eventsSummaryInfoRows Array of summary by type information to be added up
	 * @return total count
	 */
	private long calculateTotalCount(EventSummaryByTypeInfo[] eventsSummaryInfoRows) {
		long totalCount = 0;
		for (int i = 0; i < eventsSummaryInfoRows.length; i++) {
			// An empty array gives 0. The per-type counts are summed as a long.
			totalCount += eventsSummaryInfoRows[i].getCount();
		}
		return totalCount;
	}
	
	
	/**
	 * Calculate total value for an EventSummaryByTypeInfo array
	 * @param eventsSummaryInfoRows Array of summary by type information to be added up
	 * @return total value
	 */
	private double calculateTotalValue(EventSummaryByTypeInfo[] eventsSummaryInfoRows) {
		double totalValue = 0;
		for (int i = 0; i < eventsSummaryInfoRows.length; i++) {
			// An empty array gives 0.0, which is shown as ".00".
			totalValue += eventsSummaryInfoRows[i].getValue();
		}
		return totalValue;
	}
	
	
	/**
	 * Show events of the selected event type
	 * @param eventTypeID Event Type ID
	 */
	private void showEventsOfType(long eventTypeID) {
		List list = null; 
		try {
			// Retrieve event details of the specified type from server and display it
			list = entity.getEventsOfType(eventTypeID, getFromDate(), getThroughDate());
			GemEventInfo[] gemEventsInfoRows = 
				new GemEventInfo[list.size()];
			// As in updateTables, every element must be a GemEventInfo or toArray throws an
			// ArrayStoreException.
			list.toArray(gemEventsInfoRows);
			
			// Set event data in table
			eventsOfTypeTable.setData(gemEventsInfoRows);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			appState.handleError(getTopLevelAncestor(),
					ResourceBundle.getBundle("resource/easVisualizer").getString("ErrorAccessingTheEntityHomeTable"),
					ResourceBundle.getBundle("resource/easVisualizer").getString("FatalError"), JOptionPane.ERROR_MESSAGE);
		}
	}
	
	
	/**
	 * Show Event Details View
	 * @param gemEventInfo Event to show
	 */
	private void showEventDetailsView(GemEventInfo gemEventInfo) {
		// The dialog is not kept by this view.
		new EventDetailsDialog(entity, gemEventInfo); 
	}
	
	
	/**
	 * Called when the date of one of the calendar buttons changes; copies the date into the matching text field. 
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getSource() == fromCalendarButton) {
			Date calDate = fromCalendarButton.getTargetDate();
			// The field is set only when the dates differ, so an unchanged calendar date does not
			// fire another value change on the field.
			if (!getFromDate().equals(calDate))
				fromDateTextField.setValue(calDate);
		}
		else if (evt.getSource() == throughCalendarButton) {
			Date calDate = throughCalendarButton.getTargetDate();
			if (!getThroughDate().equals(calDate))
				throughDateTextField.setValue(calDate);
		}
	}
	

	/**
	 * Intentionally does nothing.
	 */
	public void requestFocus() {
	}
	

	/**
	 * Get data source name
	 * @return Data source name
	 */
	protected String getDataSourceName() {
		return dataSourceName;
	}
	

	/**
	 * Listens for changes in the data source name and the saves the new name locally
	 */
	private class DataSourceNameChangeListener implements PropertyChangeListener {

		/* (non-Javadoc)
		 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
		 */
		public void propertyChange(PropertyChangeEvent evt) {			
			// Set data source name with new value
			dataSourceName = (String)evt.getNewValue();
		}
	};

	
}
