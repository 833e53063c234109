/*
 * Builds and shows a graph of cells in a panel that holds a zoomable, scrollable graph view, an
 * adjustment area and a cell property view. Subclasses fill a shared cell list in setupGraph using
 * createVertex, addVertex and the connect methods. createGraph runs preSetupGraph and setupGraph
 * through a SwingThread, and graphSetupComplete then calls postSetupGraph to build the JGraph
 * component and panels from that list before laying it out. layoutGraph picks a JGraph layout by
 * name, runs it over all listed cells, optionally scales the result to the bounds factor and
 * applies it to the graph's layout cache. The cell list, the graph component and the panels are
 * shared state, so setup must run before any layout or UI call.
 */
package com.norvono.swing.graph;

import com.jgraph.layout.JGraphFacade;
import com.jgraph.layout.JGraphLayout;
import com.jgraph.layout.graph.JGraphAnnealingLayout;
import com.jgraph.layout.graph.JGraphSimpleLayout;
import com.jgraph.layout.graph.JGraphSpringLayout;
import com.jgraph.layout.hierarchical.JGraphHierarchicalLayout;
import com.jgraph.layout.organic.JGraphFastOrganicLayout;
import com.jgraph.layout.organic.JGraphSelfOrganizingOrganicLayout;
import com.jgraph.layout.tree.JGraphCompactTreeLayout;
import com.jgraph.layout.tree.JGraphRadialTreeLayout;
import com.jgraph.layout.tree.JGraphTreeLayout;
import com.norvono.common.AppState;
import com.norvono.idanalyzer.VisualizerViewPanel;
import com.norvono.swing.JTwistiePanel;
import com.norvono.swing.SwingThread;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;

public abstract class BaseGraph extends VisualizerViewPanel implements CellClickEventListener {
  // graph constants
  public static final String BLANK = "";
  public static final String ENTITY = "ENTITY";
  public static final String PHONE = "PH";
  public static final String SSN = "SSN";
  public static final String UNKNOWN = "UNK";

  // cell constants
  public static final String ID = "id";
  public static final String DATA_CLASS = "dataClass";
  public static final String TYPE = "type";
  public static final String HASH = "hash";
  public static final String HASH_ALT = "hashAlt";
  public static final String VALUE = "value";
  public static final String PARENT = "parent";

  // node constants
  public static final String NAME = "NAME";
  public static final String ADDRESS = "ADDRESS";
  public static final String EMAIL = "EMAIL";
  public static final String NUMBER = "number";
  public static final String ATTRIBUTE = "attribute";
  public static final String DISCLOSURE = "disclosure";

  /**
   * Returned by getCellIndex when a cell is not in the list; removeVertex checks it before
   * removing anything.
   */
  public static final int NOT_FOUND = -1;


  /**
   * Key for the <i>application state</i> to obtain the graph layout information.
   *
   * @see #getLayoutPropertyName()
   */
  public String getLayoutPropertyName() { return APP_STATE_LAYOUT; }
  /**
   * Key read from AppState in layoutGraph when no layout name is passed in.
   */
  private static final String APP_STATE_LAYOUT = "layout";

  /**
   * Ordered list of every vertex and edge built for the graph; the index in this list is what
   * getCell and getCellIndex use. It is replaced with an empty list in preSetupGraph, so cell
   * methods must not be called before that.
   */
  private Vector cells;
  // panel & views for graph
  protected BaseGraphComponent graph;
  private JPanel containerPanel = new JPanel();
  private JSplitPane propertiesSplitPane;
  private JPanel graphPanel;
  private JPanel propertiesPanel;
  private CellPropertyView propertiesView;

  /**
   * Share of the split pane height above the divider, saved before maximizing or minimizing the
   * property view so Restore can put it back.
   */
  private double lastPropertiesDividerLocation = 0.8;
  protected String lastLayout = null;
  /**
   * Layout scale in percent, taken from the bounds combo box; for example 200 makes layoutGraph
   * fit the cells into a rectangle twice the viewport's width and height.
   */
  private int boundsFactor = 100;

  protected JScrollPane graphScrollPane;
  private JSlider zoomSlider;
  public static String ANNEAL = "Anneal";
  public static String HIERARCHIAL = "Hierarchical";
  public static String COMPACT_TREE = "CompactTree";
  public static String ORGANIC = "Organic";
  public static String TREE = "Tree";
  public static String RADIAL = "Radial";
  public static String SELF_ORGANIZING = "SelfOrganizing";
  public static String RANDOM = "Random";
  public static String TILT = "Tilt";
  public static String CIRCLE = "Circle";
  public static String SPRING = "Spring";
  /**
   * layoutGraph falls back to the first entry, Anneal, when neither the caller nor the application
   * state supplies a layout name.
   */
  public static String[] layouts = {ANNEAL, HIERARCHIAL, ORGANIC, SELF_ORGANIZING, RANDOM, TILT, CIRCLE};

  protected static Logger logger = Logger.getLogger(BaseGraph.class.getName());

  /**
   * Subclasses build their vertices and edges here; it runs between preSetupGraph and
   * postSetupGraph, so the cell list is empty on entry.
   */
  public abstract void setupGraph();

  /**
   * This routine starts up the thread which will actually build the graph
   * The thread helps prevent the UI from freezing when building or manipulating complex graphs
   *
   * @return BaseGraphComponent graph
   */
  public BaseGraphComponent createGraph() {
    // Always returns null, since the graph is only built once the worker finishes and
    // graphSetupComplete runs.
    try {
      // disable the graph panel while we draw it
      if (graphPanel != null) graphPanel.setVisible(false);

      // run the graph creation in a thread so that it won't hang the UI
      // especially for large/complex graphs
      SwingThread graphSwingThread = new SwingThread(null) {
        // Clears the cell list and shows the wait cursor before the subclass adds its cells, so a
        // rebuild never keeps cells from an earlier graph.
        public Object doWork(Object input) {
          preSetupGraph();
          setupGraph();
          return null;
        }

        public void finishWork(Object result, boolean cancelled, Exception error) {
          // Passes the cancel flag and any error on, so the UI is either finished or reset in a
          // single place.
          graphSetupComplete(cancelled, error);
        }
      };
      graphSwingThread.start();
    } catch (Exception e) {
      if (graphPanel != null) { // reset the UI (if necessary)
        graphPanel.removeAll();
        graphPanel.setVisible(true);
      }
      this.setShowWaitCursor(false);
      // Reached only if starting the worker throws; the panel is emptied and shown again and the
      // wait cursor cleared so the view is not left hidden.
      super.setStatusMessage(ResourceBundle.getBundle("resource/easVisualizer").getString("AnErrorOccurredWhileCreatingTheGraph"), e.getMessage(), (short) 1, 64);
    }
    return null;
  }

  /**
   * Finishes a build started by createGraph, or resets the panel when the worker reports a cancel.
   */
  public void graphSetupComplete(boolean cancelled, Exception error) {
    // complete the graph creation by drawing the nodes
    if (!cancelled) {
      // Must run first because it creates the graph component, graphPanel and graphScrollPane that
      // layoutGraph and the next lines use.
      postSetupGraph();         // redraws the graph
      // Second layout pass that uses the saved application layout, or Anneal if none is saved,
      // replacing the self-organizing layout applied inside postSetupGraph.
      layoutGraph(null, null, null);
      graphPanel.setVisible(true);
      this.setShowWaitCursor(false);
    } else {
      if (graphPanel != null) { // reset the UI (if necessary)
        graphPanel.removeAll();
        graphPanel.setVisible(true);
      }
      this.setShowWaitCursor(false);
      super.setStatusMessage(ResourceBundle.getBundle("resource/easVisualizer").getString("AnErrorOccurredWhileCreatingTheGraph"), error.getMessage(), (short) 1, 64);
    }
  }

  /**
   * Sets the wait cursor that graphSetupComplete clears, and starts a new empty cell list for
   * setupGraph to fill.
   */
  public void preSetupGraph() {
    this.setShowWaitCursor(true);
    cells = new Vector();
  }

  /**
   * Wraps the listed cells in a new model and component, registers this panel for cell clicks and
   * builds the panels around it; the returned component is also kept in the graph field.
   */
  public BaseGraphComponent postSetupGraph() {
    // Create a Graph Model
    DefaultGraphModel model = new DefaultGraphModel();
    graph = new BaseGraphComponent(model);
    graph.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    graph.addCellClickEventListener(this);
    DefaultGraphCell[] cells = getCells();
    // Inserts a snapshot array, so cells added to the list afterwards reach the view only through
    // a later rebuild.
    graph.getGraphLayoutCache().insert(cells);
    graph.setEditable(false);
    graph.getSelectionModel().clearSelection();
    this.initializeComponents(graph);
    // Initial layout
    layoutGraph(null, null, SELF_ORGANIZING);
    return graph;
  }


  /**
   * Chooses the layout name from the argument, then the application state, then the first entry of
   * layouts; any name that matches no branch below, Anneal included, gets the annealing layout.
   */
  protected void layoutGraph(DefaultGraphCell[] cells, DefaultGraphCell groupCell, String currentLayout) {
    // Lays out this container first so the viewport bounds read below for scaling are current.
    validate();
    JGraphLayout layout = null;
    if (currentLayout == null) currentLayout = AppState.getInstance().getProperty(getLayoutPropertyName());
    if (currentLayout == null) currentLayout = layouts[0];
    // Every listed cell goes to the facade; EntityGraphFacade leaves locked BaseGraphCells where
    // they are.
    DefaultGraphCell[] move = getCells();

    // Create facade performing the layout
    JGraphFacade facade = new EntityGraphFacade(graph, move);

    // Include hidden cells in the layout
    facade.setIgnoresHiddenCells(false);
    if (HIERARCHIAL.equals(currentLayout)) {
      layout = new JGraphHierarchicalLayout();
      ((JGraphHierarchicalLayout)layout).setIntraCellSpacing(30.0);
      ((JGraphHierarchicalLayout)layout).setOrientation(SwingConstants.NORTH);
    } else if (COMPACT_TREE.equals(currentLayout)) {
      layout = new JGraphCompactTreeLayout();
      ((JGraphCompactTreeLayout)layout).setOrientation(SwingConstants.NORTH);
    } else if (ORGANIC.equals(currentLayout)) {
      layout = new JGraphFastOrganicLayout();
      ((JGraphFastOrganicLayout)layout).setForceConstant(100.0);
    } else if (TREE.equals(currentLayout)) {
      layout = new JGraphTreeLayout();
      ((JGraphTreeLayout)layout).setOrientation(SwingConstants.NORTH);
      ((JGraphTreeLayout)layout).setLevelDistance(30);
      ((JGraphTreeLayout)layout).setNodeDistance(30);
    } else if (RADIAL.equals(currentLayout)) {
      layout = new JGraphRadialTreeLayout();
    } else if (SELF_ORGANIZING.equals(currentLayout)) {
      layout = new JGraphSelfOrganizingOrganicLayout();
    } else if (RANDOM.equals(currentLayout)) {
      // The simple layout's numeric argument selects its variant: 2 for Random, 1 for Tilt, 0 for
      // Circle, with Random and Tilt limited to a 500 by 500 area.
      layout = new JGraphSimpleLayout(2);
      ((JGraphSimpleLayout)layout).setMaxx(500);
      ((JGraphSimpleLayout)layout).setMaxy(500);
    } else if (TILT.equals(currentLayout)) {
      layout = new JGraphSimpleLayout(1);
      ((JGraphSimpleLayout)layout).setMaxx(500);
      ((JGraphSimpleLayout)layout).setMaxy(500);
    } else if (CIRCLE.equals(currentLayout)) {
      layout = new JGraphSimpleLayout(0);
    } else if (SPRING.equals(currentLayout)) {
      layout = new JGraphSpringLayout();
      ((JGraphSpringLayout)layout).setReplusiveForce(100.0);
    } else {
      layout = new JGraphAnnealingLayout();
      ((JGraphAnnealingLayout)layout).setOptimizeEdgeCrossing(true);
      ((JGraphAnnealingLayout)layout).setOptimizeNodeDistribution(true);
      ((JGraphAnnealingLayout)layout).setDeterministic(true);
      ((JGraphAnnealingLayout)layout).setNodeDistributionCostFactor(500000.0);
      ((JGraphAnnealingLayout)layout).setEdgeCrossingCostFactor(500000.0);
    }

    layout.run(facade);

    // Every value the bounds combo offers is 500 or less, so the result is scaled after each
    // layout run.
    if (boundsFactor <= 500) {
      //scale bounds according to the bounds factor
      graph.setBounds(graphScrollPane.getViewport().getBounds());
      graphPanel.setBounds(graphScrollPane.getViewport().getBounds());
      int graphWidth = (int)graph.getBounds().getWidth();
      int graphHeight = (int)graph.getBounds().getHeight();
      // The factor is divided as an integer, which is exact for the combo's steps of 100; for
      // example an 800 by 600 viewport with factor 300 gives a 2400 by 1800 target rectangle.
      facade.scale(new Rectangle((graphWidth) * (boundsFactor / 100), (graphHeight) * (boundsFactor / 100)));
    }

    Map nestedMap = facade.createNestedMap(true, true);
    //Obtain a cellView-aware HashMap that can be used to create a GraphLayoutCache
    graph.getGraphLayoutCache().edit(nestedMap); // Apply the results to the graph
    // Kept so callers can tell which layout was applied last, including the name picked by a
    // fallback.
    lastLayout = currentLayout;
  }


  /**
   * Adds an already built cell, giving it a port as child 0 and, when a parent is given, recording
   * it under PARENT and adding a parent-to-vertex edge after the vertex in the list.
   */
  public void addVertex(BaseGraphCell vertex, DefaultGraphCell parent) {
    if (parent != null) {
      vertex.getAttributes().put(PARENT, parent);
    }
    DefaultPort port = new DefaultPort();
    vertex.add(port);
    port.setParent(vertex);
    addCell(vertex);
    if (parent != null) {
      DefaultGraphCell edge = connectCells(parent, vertex);
      addCell(edge);
    }
  }

  /**
   * Builds a labelled vertex, stores only the non-null identifiers as attributes, adds a port as
   * child 0 and lists the vertex after its edge from the parent. A null dataClass takes the value
   * of type, so lookups through getVertex compare the same value.
   */
  public DefaultGraphCell createVertex(DefaultGraphCell parent, String label, String dataClass, String type, String id, String hash, String hashAlt) {
    if (dataClass == null) dataClass = type;

    DefaultGraphCell vertex = new DefaultGraphCell(label);
    if (type != null) {
      // Icons are only looked up when a type is given; the name comes from getIconName and is
      // lowercased into an image path.
      String iconFilename = getIconName(dataClass, type);   // allow override to support multiple icons for composite nodes with same dataclass
      if (iconFilename != null) {
        ImageIcon icon = null;
        try {
          icon = new ImageIcon(getClass().getResource("/image/graph/" + iconFilename.toLowerCase() + ".gif"));
        } catch (Exception ignoreMe) {
          try {
            // If loading the named icon throws, the icon for UNKNOWN is tried instead; if that
            // also fails the vertex has no icon.
            icon = new ImageIcon(getClass().getResource("/image/graph/" + UNKNOWN.toLowerCase() + ".gif"));
          } catch (Exception ignoreMe2) {
          }
        }
        if (icon != null) GraphConstants.setIcon(vertex.getAttributes(), icon);
      }
    }
    GraphConstants.setAutoSize(vertex.getAttributes(), true);
    if (id != null) vertex.getAttributes().put(ID, id);
    if (hash != null) vertex.getAttributes().put(HASH, hash);
    if (hashAlt != null) vertex.getAttributes().put(HASH_ALT, hashAlt);
    if (dataClass != null) vertex.getAttributes().put(DATA_CLASS, dataClass);
    if (type != null) vertex.getAttributes().put(TYPE, type);
    if (parent != null) vertex.getAttributes().put(PARENT, parent);
    DefaultPort port = new DefaultPort();
    vertex.add(port);
    port.setParent(vertex);
    if (parent != null) {
      DefaultGraphCell edge = connectCells(parent, vertex);
      addCell(edge);
    }
    addCell(vertex);
    return vertex;
  }

  /**
   * Returns the type unchanged; subclasses may override it to choose different icons for cells of
   * the same data class.
   */
  public String getIconName(String dataClass, String type) {
    return type;
  }

  /**
   * Linear search that returns the first listed cell matching every non-null argument, or null.
   * The hash test needs every given hash to match, so with hash "h1" and hashAlt null only cells
   * whose HASH is "h1" qualify. A cell whose ID is "shared" matches any id; a null dataClass is
   * replaced by type as in createVertex.
   */
  public DefaultGraphCell getVertex(String label, String dataClass, String type, String id, String hash, String hashAlt) {

    if (dataClass == null) dataClass = type;
    for (int i = 0; i < getCellCount(); ++i) {
      DefaultGraphCell child = getCell(i);
      boolean matches = false;
      if (hash == null && hashAlt == null) {
        matches = true;
      }
      if (hash != null && hashAlt == null && hash.equals(child.getAttributes().get(HASH))) {
        matches = true;
      }
      if (hash == null && hashAlt != null && hashAlt.equals(child.getAttributes().get(HASH_ALT))) {
        matches = true;
      }
      if (hash != null && hashAlt != null && hash.equals(child.getAttributes().get(HASH)) && hashAlt.equals(child.getAttributes().get(HASH_ALT))) {
        matches = true;
      }
      if (type == null || type.equals(child.getAttributes().get(TYPE))) {
        if (id == null || "shared".equals(child.getAttributes().get(ID)) || id.equals(child.getAttributes().get(ID))) {
          if (matches) {
            if (dataClass == null || dataClass.equals(child.getAttributes().get(DATA_CLASS))) {
              if (label == null || label.equals(child.getUserObject())) {
                return child;
              }
            }
          }
        }
      }
    }
    return null;
  }


  /**
   * Same search as the overload above without the id test, so cells match regardless of their ID.
   */
  public DefaultGraphCell getVertex(String label, String dataClass, String type, String hash, String hashAlt) {
    if (dataClass == null) dataClass = type;
    for (int i = 0; i < getCellCount(); ++i) {
      DefaultGraphCell child = getCell(i);
      boolean matches = false;
      if (hash == null && hashAlt == null) {
        matches = true;
      }
      if (hash != null && hashAlt == null && hash.equals(child.getAttributes().get(HASH))) {
        matches = true;
      }
      if (hash == null && hashAlt != null && hashAlt.equals(child.getAttributes().get(HASH_ALT))) {
        matches = true;
      }
      if (hash != null && hashAlt != null && hash.equals(child.getAttributes().get(HASH)) && hashAlt.equals(child.getAttributes().get(HASH_ALT))) {
        matches = true;
      }
      if (type == null || type.equals(child.getAttributes().get(TYPE))) {
        if (matches) {
          if (dataClass == null || dataClass.equals(child.getAttributes().get(DATA_CLASS))) {
            if (label == null || label.equals(child.getUserObject())) {
              return child;
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Reads the parent stored by createVertex or addVertex; null for a null vertex or a root.
   */
  public DefaultGraphCell getParent(DefaultGraphCell vertex) {
    if (vertex == null) return null;
    return (DefaultGraphCell)vertex.getAttributes().get(PARENT);
  }

  /**
   * Counts the edges on the first child, assumed to be the port added at creation; a vertex with
   * no children counts as zero.
   */
  public int getConnections(DefaultGraphCell vertex) {
    if (vertex.getChildren().size() == 0) return 0;
    return ((DefaultPort)vertex.getChildren().get(0)).getEdges().size();
  }

  /**
   * Compares by identity, not equals, so only the exact listed object is found.
   */
  public int getCellIndex(DefaultGraphCell vertex) {
    for (int i = 0; i < getCellCount(); ++i) {
      DefaultGraphCell child = getCell(i);
      if (vertex == child) return i;
    }
    return NOT_FOUND;
  }

  /**
   * Removes the vertex from the list and then detaches and removes the first edge whose source is
   * the parent's port. This relies on connectCells making the parent the source and on both ports
   * being child 0. Other edges on the vertex stay, and the JGraph model is not changed here.
   */
  public void removeVertex(DefaultGraphCell vertex) {
    int index = getCellIndex(vertex);
    if (index == NOT_FOUND) return;
    
    DefaultGraphCell child = getCell(index);
    cells.remove(index);
    DefaultGraphCell parent = (DefaultGraphCell)vertex.getAttributes().get(PARENT);
    if (parent != null) {
      DefaultPort childPort = (DefaultPort)vertex.getChildAt(0);
      DefaultPort parentPort = (DefaultPort)parent.getChildAt(0);
      for (DefaultEdge edge : (Set<DefaultEdge>)childPort.getEdges()) {
        if (edge.getSource() == parentPort) {
          childPort.removeEdge(edge);
          parentPort.removeEdge(edge);
          // now remove the edge
          index = getCellIndex(edge);
          if (index != NOT_FOUND) {
            cells.remove(index);
          }
          return;
        }
      }
    }
  }


  /**
   * Removes all the cells in the graph link model.
   * 
   * @param listOfCellsToRemove
   */
  public void removeCells(List listOfCellsToRemove) {
    // The local list is updated before the model, and the model is only touched once
    // postSetupGraph has created the graph.
    cells.removeAll(listOfCellsToRemove); // remove your 'local' list first   

    if(null != graph && null != graph.getModel()) {
      graph.getModel().remove(listOfCellsToRemove.toArray());
    }
  }


  /**
   * Appends to the end of the list, so the order of calls sets each cell's index and the order of
   * getCells.
   */
  public DefaultGraphCell addCell(DefaultGraphCell vertex) {
    cells.add(vertex);
    return vertex;
  }

  public int getCellCount() {
    return cells.size();
  }

  public DefaultGraphCell getCell(int index) {
    DefaultGraphCell vertex = (DefaultGraphCell)cells.get(index);
    return vertex;
  }

  /**
   * Returns a new array each call, in list order; changes to it do not affect the list.
   */
  public DefaultGraphCell[] getCells() {
    DefaultGraphCell[] vertices = new DefaultGraphCell[cells.size()];
    for (int i = 0; i < cells.size(); ++i) {
      vertices[i] = (DefaultGraphCell)cells.get(i);
    }
    return vertices;
  }

  /**
   * Links the first child port of vertex1 as source and of vertex2 as target; both vertices need a
   * port as child 0, which createVertex and addVertex add. The edge is returned but not listed;
   * callers pass it to addCell.
   */
  public DefaultGraphCell connectCells(DefaultGraphCell vertex1, DefaultGraphCell vertex2) {
    DefaultEdge edge = new BaseGraphEdgeComponent();
    DefaultPort port1 = (DefaultPort)vertex1.getChildAt(0);
    port1.addEdge(edge);
    edge.setSource(port1);
    DefaultPort port2 = (DefaultPort)vertex2.getChildAt(0);
    port2.addEdge(edge);
    edge.setTarget(port2);
    return edge;
  }

  public DefaultGraphCell connectCellsDottedLine(DefaultGraphCell vertex1, DefaultGraphCell vertex2) {
    DefaultEdge edge = new BaseGraphEdgeComponent();
    DefaultPort port1 = (DefaultPort)vertex1.getChildAt(0);
    port1.addEdge(edge);
    edge.setSource(port1);
    DefaultPort port2 = (DefaultPort)vertex2.getChildAt(0);
    port2.addEdge(edge);
    edge.setTarget(port2);
    // Dash pattern of 8 units drawn then 4 units blank.
    GraphConstants.setDashPattern(edge.getAttributes(), new float[]{8f, 4f});

    return edge;
  }

  /**
   * Sets the tooltip only when the edge is a BaseGraphEdgeComponent, which the two-argument
   * overload always creates.
   */
  public DefaultGraphCell connectCellsDottedLine(DefaultGraphCell vertex1, DefaultGraphCell vertex2, String tooltipString) {
    DefaultGraphCell edge = connectCellsDottedLine(vertex1, vertex2);
    if (edge instanceof BaseGraphEdgeComponent) {
      ((BaseGraphEdgeComponent)edge).setTooltipString(tooltipString);
    }
    return edge;
  }



  protected CellPropertyView getPropertiesView() {
    return propertiesView;
  }


  public abstract void cellClicked(CellClickEvent event);

  public abstract void graphMouseDragged(CellClickEvent e);

  /**
   * Places the graph in a scroll pane above an adjustment twistie, with the property view below a
   * vertical split, and makes the result this panel's content. It replaces graphPanel and
   * graphScrollPane, so it runs on every rebuild.
   */
  private void initializeComponents(BaseGraphComponent graph) {

    // Holds the graph scroll pane and the adjustment panel
    JPanel graphTopicPanel = new JPanel(new BorderLayout());

    // Graph center
    graphPanel = new JPanel(new GridBagLayout());
    graphPanel.setMinimumSize(new Dimension(10, 10));
    graphPanel.setBackground(graph.getBackground());
    graphScrollPane = new JScrollPane(graphPanel);
    graphTopicPanel.add(graphScrollPane, BorderLayout.CENTER);

    propertiesView = new CellPropertyView();
    propertiesView.addCellPropertyViewListener(new PropertyViewListener());
    // The property view sits inside its own panel so the split pane keeps one component while the
    // view is collapsed or expanded.
    propertiesPanel = new JPanel(new BorderLayout()); // container for the properties "view" as we collapse/expand the view
    propertiesPanel.setPreferredSize(new Dimension(0, 100));
    propertiesPanel.setLayout(new BorderLayout());
    propertiesPanel.add(propertiesView, BorderLayout.CENTER);

    propertiesSplitPane = new JSplitPane();
    propertiesSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
    propertiesSplitPane.setOneTouchExpandable(false);
    propertiesSplitPane.setTopComponent(graphTopicPanel);
    propertiesSplitPane.setBottomComponent(propertiesPanel);
    propertiesSplitPane.setMinimumSize(new Dimension(10, 10));

    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    graphPanel.add(graph, gridBagConstraints);

    containerPanel = new JPanel(new BorderLayout());
    containerPanel.add(propertiesSplitPane, BorderLayout.CENTER);

    this.setContentPane(containerPanel);


    // Resize weight 0.9 gives the graph side 90% of any added height, and the divider starts at
    // 80% of the height.
    propertiesSplitPane.setResizeWeight(0.9);
    propertiesSplitPane.setDividerLocation(0.8);

    JTwistiePanel twistie = new JTwistiePanel("Adjust Graph");
    twistie.setContentPanel(getAdjustmentPanel());
    // The adjustment panel starts collapsed.
    twistie.setTwistieExpandedState(false);

    graphTopicPanel.add(twistie, BorderLayout.SOUTH);

  }

  /**
   * Builds the zoom slider and the layout bounds selector; both change the graph field, which
   * postSetupGraph sets before this runs.
   */
  private JPanel getAdjustmentPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    JPanel zoomPanel = new JPanel();
    zoomPanel.setLayout(new BorderLayout());
    // Slider from 0 to 200 starting at 100, which the listener turns into a scale of 0.0 to 2.0;
    // the labels show the same range as -100 to +100 around 0.
    zoomSlider = new JSlider(JSlider.HORIZONTAL, 0, 200, 100);
    zoomSlider.setPaintTicks(true);
    zoomSlider.setMajorTickSpacing(100);
    zoomSlider.setMinorTickSpacing(10);
    zoomSlider.setPaintLabels(true);
    zoomSlider.putClientProperty("JSlider.isFilled", Boolean.TRUE);

    zoomSlider.getLabelTable().put(new Integer(0), new JLabel("-100", SwingConstants.CENTER));
    zoomSlider.getLabelTable().put(new Integer(200), new JLabel("+100"));
    zoomSlider.getLabelTable().put(new Integer(100), new JLabel("0", SwingConstants.CENTER));
    zoomSlider.setLabelTable(zoomSlider.getLabelTable());

    zoomSlider.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent changeEvent) {
        // For example a value of 150 sets the scale to 1.5, and 50 sets it to 0.5.
        double scale = ((JSlider)changeEvent.getSource()).getValue() / 100.00;
        graph.setScale(scale);
      }
    });
    zoomPanel.add(zoomSlider, BorderLayout.NORTH);
    JTwistiePanel twistie = new JTwistiePanel("Zoom");
    twistie.setContentPanel(zoomPanel);
    twistie.setShowBorder(true);

    JPanel boundsBasePanel = new JPanel(new GridBagLayout());
    JLabel label = new JLabel("Layout Bounds Constraint: ");
    JComboBox boundsCombo = new JComboBox();
    boundsCombo.addItem(new BoundsComboBoxItem(100));
    boundsCombo.addItem(new BoundsComboBoxItem(200));
    boundsCombo.addItem(new BoundsComboBoxItem(300));
    boundsCombo.addItem(new BoundsComboBoxItem(400));
    boundsCombo.addItem(new BoundsComboBoxItem(500));
    boundsCombo.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent itemEvent) {
        int newFactor = ((BoundsComboBoxItem)((JComboBox)itemEvent.getSource()).getSelectedItem()).getValue();
        // A selection change fires events for both the old and the new item; comparing with the
        // current factor keeps it to one relayout per change.
        if (newFactor != boundsFactor) {
          boundsFactor = newFactor;
          layoutGraph(null, null, null);
          // Resets zoom to a scale of 1.0 so the new layout is shown at its laid-out size.
          zoomSlider.setValue(100);
        }
      }
    });
    GridBagConstraints labelConstraints = new GridBagConstraints();
    labelConstraints.gridx = 0;
    labelConstraints.gridy = 0;
    boundsBasePanel.add(label, labelConstraints);

    GridBagConstraints comboConstraints = new GridBagConstraints();
    comboConstraints.gridx = 1;
    comboConstraints.gridy = 0;
    boundsBasePanel.add(boundsCombo, comboConstraints);


    JTwistiePanel internalTwistie = new JTwistiePanel("Layout Constraint");
    internalTwistie.setContentPanel(boundsBasePanel);
    internalTwistie.setShowBorder(true);
    panel.add(twistie, BorderLayout.NORTH);
    panel.add(internalTwistie, BorderLayout.SOUTH);
    return panel;
  }


  /**
   * Facade that keeps locked BaseGraphCells fixed during layout while other cells follow the
   * default rule.
   */
  private class EntityGraphFacade extends JGraphFacade {
    public EntityGraphFacade(JGraph source, Object[] cells) {
      super(source, cells);
    }

    public boolean isMoveable(Object cell) {
      if (cell instanceof BaseGraphCell) {
        return !(((BaseGraphCell)cell).isLocked());
      } else {
        return super.isMoveable(cell);
      }
    }
  }

  /**
   * Combo box entry holding a bounds factor in percent, shown as, for example, "200% ".
   */
  private class BoundsComboBoxItem {
    private int value;

    public BoundsComboBoxItem(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }

    public String toString() {
      return value + "% ";
    }
  }

  /**
   * Handles the property view's title bar actions by moving the split pane divider. Maximize and
   * Minimize save the divider as a share of the height and lock the divider; Restore unlocks it
   * and puts back the saved share. For example a divider at 400 of a 500 pixel pane saves 0.8.
   */
  private class PropertyViewListener implements CellPropertyViewListener {
    public void cellPropertyViewEventReceived(CellPropertyViewEvent cellPropertyEvent) {
      if (cellPropertyEvent.getEventType() == "Maximize") {
        lastPropertiesDividerLocation = (double)propertiesSplitPane.getDividerLocation() / (double)(propertiesSplitPane.getHeight());
        propertiesSplitPane.setDividerLocation(0);
        propertiesSplitPane.setEnabled(false);
      } else if (cellPropertyEvent.getEventType() == "Minimize") {
        propertiesSplitPane.setEnabled(false);
        lastPropertiesDividerLocation = (double)propertiesSplitPane.getDividerLocation() / (double)(propertiesSplitPane.getHeight());
        // Moves the divider down so only the property view's title bar stays visible beneath it.
        propertiesSplitPane.setDividerLocation((int)(propertiesSplitPane.getSize().getHeight() - (double)(propertiesSplitPane.getDividerSize()) - (double)(propertiesView.getTitleBarHeight())));
      } else if (cellPropertyEvent.getEventType() == "Restore") {
        propertiesSplitPane.setEnabled(true);
        if (lastPropertiesDividerLocation > 0) propertiesSplitPane.setDividerLocation(lastPropertiesDividerLocation);
      }
    }
  }

  /**
   * Reapplies the current look and feel to the split pane and everything in it.
   */
  public void refreshView() {
    propertiesSplitPane.updateUI();
  }

}
