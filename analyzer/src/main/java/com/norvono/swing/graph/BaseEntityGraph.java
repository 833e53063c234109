/*
 * Builds and edits a Swing graph of resolved entities on top of BaseGraph. Each entity vertex
 * carries attribute vertices for its names, addresses, numbers, attributes and e-mail addresses.
 * Attribute vertices are shared when another entity holds a matching value, and dotted or colored
 * edges mark close matches and conflicts taken from resolution detail lists. addEntityInfo creates
 * an entity cell and its attribute cells through createEntityVertex and createAttributeVertex,
 * which use getVertex to find vertices to reuse. addConflictInfoList turns each resolution detail
 * into display strings and routes it to addDisclosedInfo or addDiscoveredInfo. preSetupGraph must
 * run before any of this, because it loads the number and attribute type tables used to label
 * cells; mouse clicks then drive the properties pane, popup menus and shift-drag scrolling, and
 * popup actions change layout or scale, hide cells or pull in related entities.
 */
package com.norvono.swing.graph;

import com.norvono.address.AddressVO;
import com.norvono.attribute.AttributeInfo;
import com.norvono.attributetype.AttributeTypeVO;
import com.norvono.common.AppPreferences;
import com.norvono.common.AppState;
import com.norvono.common.Preferences;
import com.norvono.common.WebStartEnv;
import com.norvono.datasourceaccount.DataSourceAccountInfo;
import com.norvono.disclosedrelation.DisclosedRelationVO;
import com.norvono.emailaddress.EMailAddressVO;
import com.norvono.entity.Entity;
import com.norvono.entity.EntityHome;
import com.norvono.entity.EntityInfo;
import com.norvono.entityresolutiondetail.EntityResolutionDetailInfo;
import com.norvono.entityresolutiondetail.EntityResolutionDetailVO;
import com.norvono.entitytype.EntityTypeVO;
import com.norvono.name.NameVO;
import com.norvono.noraanalyzer.AppPanels;
import com.norvono.noraanalyzer.NoraAnalyzerApp;
import com.norvono.noraanalyzer.ServiceLocator;
import com.norvono.number.NumberInfo;
import com.norvono.number.NumberVO;
import com.norvono.numbertype.NumberTypeVO;
import com.norvono.security.UserInfo;
import com.norvono.seprelation.SepRelationHome;
import com.norvono.seprelation.SepRelationVO;
import com.norvono.swing.ProgressWaitManager;
import com.norvono.swing.SwingThread;
import com.norvono.swing.Utilities;
import com.norvono.swing.entityrelationutil.AddressVOGroup;
import com.norvono.swing.entityrelationutil.AttributeInfoGroup;
import com.norvono.swing.entityrelationutil.EMailAddressVOGroup;
import com.norvono.swing.entityrelationutil.EntityElementDeDuplicator;
import com.norvono.swing.entityrelationutil.NameVOGroup;
import com.norvono.swing.entityrelationutil.NumberInfoGroup;
import com.norvono.swing.gem.EntityEventsView;
import com.norvono.user.User;
import com.norvono.user.UserHome;
import com.norvono.user.UserVO;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.rmi.PortableRemoteObject;
import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;

public abstract class BaseEntityGraph extends BaseGraph {

  public static final String PERSON_ENTITY_TYPE_CODE = "PERSON";
  /**
   * Scale factor for 100% zoom. setScale applies it directly, and layoutGraph resets to it before
   * every layout.
   */
  public static final double ACTUAL_SIZE = 1.0; 
  /**
   * Sentinel rather than a real factor: setScale replaces it with a ratio computed from the scroll
   * pane's viewport, or keeps it when the graph already fits.
   */
  public static final double FIT_TO_WINDOW = -1.0;
  
  /**
   * Current zoom of the graph. addPopupSubMenu reads it to decide which size radio item starts
   * checked, so any value other than 1.0, 0.75 and 0.5 shows as fit-to-window.
   */
  protected double scale = ACTUAL_SIZE;

  private static final String kAddressVOClassName = AddressVO.class.getName();
  private static final String kAttributeInfoClassName = AttributeInfo.class.getName();
  private static final String kNameVOClassName = NameVO.class.getName();
  private static final String kEMailAddressVOClassName = EMailAddressVO.class.getName();
  private static final String kNumberInfoClassName = NumberInfo.class.getName();

  /**
   * NumberTypeVO list from AppState, null until loadNumberTypes runs. getNumberTypeFromID scans
   * it, and the entity properties view receives it to resolve type ids.
   */
  private List numbertypes = null;
  /**
   * Map whose values are AttributeTypeVO objects, filled by loadAttributeTypes.
   * getAttributeTypeFromID searches it by value rather than by key.
   */
  private Map attributemap = null;

  /**
   * A single instance of each properties view is reused; cellClicked refills it with the clicked
   * cell's data before installing it in the properties pane.
   */
  private EntityCellPropertiesView entityCellPropertiesView;
  private AttributeCellPropertiesView attributeCellPropertiesView;

  /**
   * Toggled by shift plus left click in cellClicked; each toggle also clears the drag anchor
   * below.
   */
  private boolean isMouseDragging = false;
  /**
   * Drag anchor in mouse coordinates. The pair (0,0) means no anchor yet, so the next drag event
   * records its position instead of scrolling.
   */
  private int lastMouseDragX;
  private int lastMouseDragY;

  public BaseEntityGraph() {
    super();
  }

  /**
   * Order matters: the base setup runs first, then the number and attribute type tables are loaded
   * before the views are built, because cell labels and the entity view both read those tables.
   */
  public void preSetupGraph() {
    super.preSetupGraph();
    
    loadNumberTypes();
    loadAttributeTypes();

    entityCellPropertiesView = new EntityCellPropertiesView();
    attributeCellPropertiesView = new AttributeCellPropertiesView();
    // The qualified super call reaches BaseGraph's setClipboard from inside the anonymous
    // listener, bypassing any override in this class or a subclass; each view's custom copy thus
    // puts that view's own text on the clipboard.
    entityCellPropertiesView.addCustomCopyActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          BaseEntityGraph.super.setClipboard(entityCellPropertiesView.getClipboardText());
        }
      }
    );  
    attributeCellPropertiesView.addCustomCopyActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          BaseEntityGraph.super.setClipboard(attributeCellPropertiesView.getClipboardText());
        }
      }
    );  
  }

  /**
   * Screen copy is offered only when a properties pane exists and currently holds a non-null view;
   * after a multi-select or an empty click the pane's view is set to null, which disables it.
   */
  public boolean canScreenCopy() {
    boolean canPrint = false;
    if ( getPropertiesView() != null ) {
      canPrint = !getPropertiesView().isViewNull();
    }
    return canPrint;
  }

  /**
   * The clipboard is primed with the text of whichever properties view is showing, and then the
   * base class performs the copy and supplies the return value.
   */
  public Object screenCopyActionPerformed(ActionEvent e) {
    // need to handle the appropritae properties view
    CellPropertyView propView = getPropertiesView();
    if ( propView != null ) {
      // Other view types leave the clipboard to the base copy.
      switch(propView.getCurrentViewType()){
        case CellPropertyView.ENTITY_VIEW:
          super.setClipboard(entityCellPropertiesView.getClipboardTextForScreenCopy());
          break;
        case CellPropertyView.ATTRIBUTE_VIEW:
          super.setClipboard(attributeCellPropertiesView.getClipboardTextForScreenCopy());
          break;
      }
    }
    return super.screenCopyActionPerformed(e);
  }

  /*
   * Print only the graph portion, in other words, don't show the properties view
   * @see BaseGraph#getPrintPanel()
   */
  public Component getPrintPanel() {
    return this;
  }
  
  /**
   * Takes the cached list from AppState; calling it again re-reads the cache but does not relabel
   * cells already drawn.
   */
  public void loadNumberTypes() {
    numbertypes = AppState.getInstance().getNumberTypeList();
  }
  
  public void loadAttributeTypes() {
    attributemap = AppState.getInstance().getAttributeTypeList();
  }

  /**
   * Linear scan over the map's values that returns the type name of the first AttributeTypeVO
   * whose short id matches, or null when none does. loadAttributeTypes must have run first,
   * because the map is null until then.
   */
  public String getAttributeTypeFromID( short id ) {
    String s = null;
    Iterator it = attributemap.keySet().iterator();
    Object key;
    AttributeTypeVO vo;
    while (it.hasNext()) {
      // A value that is not an AttributeTypeVO throws ClassCastException here; the empty catch
      // skips it and the scan goes on to the next key.
      try {
        key = it.next();
        vo = (AttributeTypeVO)attributemap.get(key);
        if (vo.getId() == id ) {
          s = vo.getType();
          break;
        }
      } catch ( Exception e ) {
      }
    }
    return s;
  }

  /**
   * Returns the type name of the first NumberTypeVO with the given id, or null if the table has
   * none. Unlike the attribute lookup, there is no catch here, so a foreign element in the list
   * would propagate an exception to the caller.
   */
  public String getNumberTypeFromID( short id ) {
    Iterator it = numbertypes.iterator();
    NumberTypeVO vo;
    while (it.hasNext()) {
      vo = (NumberTypeVO) it.next();
      if (vo.getId() == id ) {
        return vo.getType();
      }
    }
    return null;
  }

  /**
   * Builds the HTML label of an entity vertex. For example, a full name of "Ann Lee" and id 42
   * give "<html><center><b>Ann Lee</b><p>42</center></html>". Without a name, the entity type's
   * description takes its place; with neither, only the id shows. This string also becomes the
   * cell's tooltip, which serves as the data-source key and the view-status map key elsewhere.
   */
  public String getEntityDesc( EntityInfo vo ) {
    String entityName = "";
    
    NameVO name = vo.getName();
    if ( name != null ) {
      entityName = getName(name);
      // The bold line and paragraph break are added only for a non-empty name, so an empty full
      // name still yields just the centered id.
      if ( entityName != null && entityName.length() > 0 )
        entityName = "<b>" + entityName + "</b><p>";
    } else {
      // use the description of the entity type
      EntityTypeVO entityType = AppState.getInstance().getEntityType(vo.getTypeId());
      if ( entityType != null ) {
        entityName = "";    
        
        if ( entityType.getDescription() != null )
          entityName = entityType.getDescription();
          
        if ( entityName != null && entityName.length() > 0 )
          entityName = "<b>" + entityName + "</b><p>";
      }    
    }
    
    String id = Long.toString(vo.getId());

    String s = "<html><center>" + 
        entityName + 
        id + 
        "</center></html>";
    return s;
  }

  /**
   * Adds one entity and, for each row of list, the attribute vertices of the data class named in
   * column 0. The entity is first looked up by label, type and id; if it is already in the graph,
   * the method returns at once and adds no attributes either. A null list adds the bare entity
   * vertex. Each de-duplicated group becomes one attribute vertex carrying the ids of all merged
   * duplicates.
   */
  public void addEntityInfo( EntityInfo vo, String[][] list ) {

    String entityName = getEntityDesc(vo);

    String type = "ENTITY";
    String typeName = "ENTITY";
    String id = Long.toString(vo.getId());
    
    DefaultGraphCell g = 
        getVertex(entityName, type, typeName, id, null, null);
      
    // Early exit for an entity that is already drawn. Calling addEntityInfo twice with different
    // row lists therefore never adds the second set of attributes.
    if ( g != null ) {
      return;
    }
    
    BaseGraphCell cell = 
      createEntityVertex(null, entityName, type, typeName, id, null, null, vo)   ;
      
    // parent stays fixed on the entity vertex while cell is reassigned in the loops; every
    // attribute vertex below hangs off this entity.
    DefaultGraphCell parent = cell;
    
    if ( list == null )
      return;
    
    NameVO name = null;
    AddressVO address = null;
    NumberVO number = null;
    List l = null;
    List attrList = null;
    List numberList = null;
    String attributeValue;
    
    // Rows are handled in array order and only column 0 is read. The number and attribute branches
    // are guarded by a null check on their lists, so they run at most once per call, while NAME,
    // ADDRESS and EMAIL rows run again if they repeat.
    for ( int k=0; k < list.length; k++) {
      type = list[k][0];
      
      // Names pass their lfn and lmn hashes as hash and hashAlt, which createAttributeVertex hands
      // to getVertex when looking for the same name already drawn under another entity.
      if ( "NAME".equals(type) ) {
        l = vo.getNameList();
        l = removeNameListDups(l); 
        if ( l != null ) {
          Iterator it = l.iterator();
          NameVOGroup group;
          while (it.hasNext()) {
            group = (NameVOGroup) it.next();
            name = group.getNameVO();
            typeName = "NAME";        
            attributeValue = getName(name);
            // Source lookup is keyed by the entity's tooltip and is matched against the entity's
            // full, non-deduplicated name list, so every source account of a duplicated name is
            // collected into one mapping.
            DataSourceMapping dataSourceInfo = 
              getDataSourceInfoFromClassAndValue(((EntityGraphCell)parent).getTooltipString(), typeName, null, attributeValue, vo);
            cell = createAttributeVertex(parent, attributeValue, type, typeName, group.getAttributeIDList(), name.getLfnHash(), name.getLmnHash(), dataSourceInfo );    
          }
        }
      }
    
      // The address label comes from getAddress, which produces an HTML string;
      // getDataSourceInfoFromClassAndValue matches on that same rendering, so the two must keep
      // formatting identically.
      if ( "ADDRESS".equals(type) ) {
        l = vo.getAddressList();
        l = removeAddressVOListDups(l);
        if ( l != null ) {
          Iterator it = l.iterator();
          AddressVOGroup group;
          while (it.hasNext()) {
            group = (AddressVOGroup) it.next();
            address = group.getAddressVO();
            typeName = "ADDRESS";        
            attributeValue = getAddress(address);
            DataSourceMapping dataSourceInfo = 
              getDataSourceInfoFromClassAndValue(((EntityGraphCell)parent).getTooltipString(), typeName, null, attributeValue, vo);
            cell = createAttributeVertex(parent, attributeValue, type, typeName, group.getAttributeIDList(), address.getAddressHash(), null, dataSourceInfo );    
          }
        }
      }    
      
      // For numbers, the data class stays "number" while typeName becomes the number type's name.
      // That name is also the type filter for the data-source lookup, so it has to equal
      // NumberInfo.getType for sources to be found.
      if ( "number".equals(type) && numberList == null ) {
        numberList = vo.getNumberList();
        numberList = removeNumberListDups(numberList);
        if ( numberList != null ) {
          Iterator it = numberList.iterator();
          NumberInfoGroup group;
          while (it.hasNext()) {
            group = (NumberInfoGroup) it.next();
            number = group.getNumberInfo();
            typeName = getNumberTypeFromID(number.getTypeId());
            attributeValue = number.getValueAndLocation();
            DataSourceMapping dataSourceInfo = 
              getDataSourceInfoFromClassAndValue(((EntityGraphCell)parent).getTooltipString(), type, typeName, attributeValue, vo);
            cell = createAttributeVertex(parent, attributeValue, type, typeName, group.getAttributeIDList(), number.getHash(), null, dataSourceInfo );    
          }
        }
      }    
      
      // Attribute vertices get no hash, so any reuse of an existing vertex depends only on label,
      // data class and type in getVertex and on createAttributeVertex's own check on the
      // "attribute" class.
      if ("attribute".equals(type) && attrList == null) {
          
        attrList = vo.getAttributeList();
        attrList = removeAttributeListDups(attrList);
        if ( attrList != null ) {
          
          
          Iterator it = attrList.iterator();
          AttributeInfoGroup group;
          while (it.hasNext()) {
            group = (AttributeInfoGroup) it.next();
            AttributeInfo attributeInfo = group.getAttributeInfo();
            typeName = getAttributeTypeFromID(attributeInfo.getTypeId());
            attributeValue = attributeInfo.getValue(); 
            // The source lookup runs before the display-level swap below, so it still matches on
            // the real value rather than on the type name shown in the cell.
            DataSourceMapping dataSourceInfo = 
              getDataSourceInfoFromClassAndValue(((EntityGraphCell)parent).getTooltipString(), type, typeName, attributeValue, vo);
            // display level 500 shows the type instead of the value
            if ( attributeInfo.getAttributeDisplayLevel() == 500) {
              attributeValue = typeName;
            }
            cell = createAttributeVertex(parent, attributeValue, type, typeName, group.getAttributeIDList(), null, null, dataSourceInfo );    
          }
        }
      }
      
      // E-mail vertices pass no hashes, so matching against existing cells relies on the address
      // text, data class and type alone.
      if ( "EMAIL".equals(type) ) {
        l = vo.getEMailAddressList();
        l = removeEMailAddressVOListDups(l);
        if ( l != null ) {
          Iterator it = l.iterator();
          EMailAddressVOGroup group;
          while (it.hasNext()) {
            group = (EMailAddressVOGroup) it.next();
            
            EMailAddressVO eMAV = group.getEMailAddressVO();
            typeName = "EMAIL";        
            attributeValue = eMAV.getAddress();
            DataSourceMapping dataSourceInfo = 
              getDataSourceInfoFromClassAndValue(((EntityGraphCell)parent).getTooltipString(), type, null, attributeValue, vo);
              
            cell = createAttributeVertex(parent, attributeValue, type, typeName,
              group.getAttributeIDList(), null, null, dataSourceInfo );    
          }
        }
      }    
    } // end for
  }

  /**
   * Used both for vertex labels and for matching names in getDataSourceInfoFromClassAndValue; a
   * change here changes both together. A null NameVO is not handled.
   */
  public String getName(NameVO nameVO) {
    return nameVO.getFullName();
  }
  
  /**
   * Renders an address as centered HTML over three lines. For example, "1 Main St", "Apt 2",
   * Springfield, IL, 62701, US become "<html><center>1 Main St, Apt 2<br>Springfield, IL
   * 62701<br>US</center></html>". Only address2 and address3 are checked for null or empty, and
   * they are trimmed; the other fields are appended as StringBuffer renders them. A null address
   * yields "".
   */
  public String getAddress(AddressVO addressVO) {
    if (addressVO == null) return "";
    
    StringBuffer result = new StringBuffer();
    result.
      append("<html><center>").
      append(addressVO.getAddress1()).
      append(addressVO.getAddress2() != null && 
                      addressVO.getAddress2().length() > 0 ? 
                      ", " + addressVO.getAddress2().trim() : 
                      "").
      append(addressVO.getAddress3() != null && 
                      addressVO.getAddress3().length() > 0 ? 
                      ", " + addressVO.getAddress3().trim() : 
                      "").
      append("<br>").
      append(addressVO.getCity()).
      append(", ").
      append(addressVO.getState()).
      append(" ").
      append(addressVO.getPostalCode()).
      append("<br>"). 
      append(addressVO.getCountry()).
      append("</center></html>");
      
    return result.toString();      
  }

  /**
   * For each EntityResolutionDetailInfo, the related-object class code (0 name, 1 address, 2
   * number, 3 attribute, 4 e-mail, 5 disclosed relation) picks how both related objects are cast
   * and rendered. This gives two display values, a data class and two type names. Disclosures go
   * to addDisclosedInfo; everything else goes to addDiscoveredInfo, and flag decides there whether
   * the conflict edges get colored. id1 and id2 are the two entity ids whose vertices are linked.
   */
  public void addConflictInfoList(long id1, long id2, List l, boolean flag) {
    Object vo;
    EntityResolutionDetailInfo infoObject;
    
    Object dvo1;
    Object dvo2;
    
    String value1 = null;  
    String value2 = null;  
    String dataClass = null; 
    String dataClassType1 = null; 
    String dataClassType2 = null; 
    
    for ( int k=0; k < l.size(); k++) {
      infoObject = (EntityResolutionDetailInfo) l.get(k);
      vo = infoObject.getVO(); 

      
      switch( infoObject.getRelatedObject1VOClass() ) {
        case 0: // name
          dvo1 = (NameVO)infoObject.getRelatedObject1();
          dvo2 = (NameVO)infoObject.getRelatedObject2();
          value1 = getName((NameVO)dvo1);  
          value2 = getName((NameVO)dvo2);
          dataClass = "NAME";  
          dataClassType1 = "NAME"; 
          dataClassType2 = "NAME"; 
          break;
        case 1: // address
          dvo1 = (AddressVO)infoObject.getRelatedObject1();
          dvo2 = (AddressVO)infoObject.getRelatedObject2();
          value1 = getAddress((AddressVO)dvo1);  
          value2 = getAddress((AddressVO)dvo2);
          dataClass = "ADDRESS";  
          dataClassType1 = "ADDRESS"; 
          dataClassType2 = "ADDRESS"; 
          break;
        // Each related object is read as a NumberVO for its value and as a NumberInfo for its type
        // name, so it must be an instance of both.
        case 2: // number
          dvo1 = (NumberVO)infoObject.getRelatedObject1();
          dvo2 = (NumberVO)infoObject.getRelatedObject2();
          value1 = ((NumberVO)dvo1).getValueAndLocation();  
          value2 = ((NumberVO)dvo2).getValueAndLocation();
          dataClass = "number";  
          dataClassType1 = ((NumberInfo)infoObject.getRelatedObject1()).getType(); 
          dataClassType2 = ((NumberInfo)infoObject.getRelatedObject2()).getType(); 
          break;
        // The display level of each side is checked separately, so one side may show its value and
        // the other its type name.
        case 3: // attribute
          dvo1 = (AttributeInfo)infoObject.getRelatedObject1();
          dvo2 = (AttributeInfo)infoObject.getRelatedObject2();
          dataClassType1 = ((AttributeInfo)infoObject.getRelatedObject1()).getType(); 
          dataClassType2 = ((AttributeInfo)infoObject.getRelatedObject2()).getType();
          if ( ((AttributeInfo)infoObject.getRelatedObject1()).getAttributeDisplayLevel() == 500)
            value1 = dataClassType1;
          else
            value1 = ((AttributeInfo)dvo1).getValue();
          if ( ((AttributeInfo)infoObject.getRelatedObject2()).getAttributeDisplayLevel() == 500)
            value2 = dataClassType2;
          else
            value2 = ((AttributeInfo)dvo2).getValue();
          dataClass = "attribute";  
          
          break;
        case 4: // e-mail
          dvo1 = (EMailAddressVO)infoObject.getRelatedObject1();
          dvo2 = (EMailAddressVO)infoObject.getRelatedObject2();
          value1 = ((EMailAddressVO)dvo1).getAddress();  
          value2 = ((EMailAddressVO)dvo2).getAddress();
          dataClass = "EMAIL";  
          dataClassType1 = "EMAIL"; 
          dataClassType2 = "EMAIL";
          break;
        case 5: // disclosed relation
          dvo1 = (DisclosedRelationVO)infoObject.getRelatedObject1();
          dvo2 = (DisclosedRelationVO)infoObject.getRelatedObject2();
          value1 = ((DisclosedRelationVO)dvo1).getDescription();  
          value2 = ((DisclosedRelationVO)dvo2).getDescription();
          // Empty or null relation descriptions are replaced by the localized "NoDescription"
          // text. The disclosed vertex then always has a label, and addDisclosedInfo, which
          // compares labels ignoring case, groups all undescribed disclosures between the same
          // pair under one vertex.
          if ( value1 == null || value1.length() == 0 )
            value1 = Utilities.getNLS("NoDescription");
          if ( value2 == null || value2.length() == 0 )
            value2 = Utilities.getNLS("NoDescription");
          dataClassType1 = "disclosure";
          dataClassType2 = "disclosure";
          dataClass = "disclosure";
          
          break;
      } //end switch  
      
      // Disclosed relations get their own shared vertex between the two entities; all other
      // classes go through the match-and-merge logic in addDiscoveredInfo.
      if ( dataClass.equalsIgnoreCase("disclosure") ) {
        addDisclosedInfo(id1, id2, value1, value2, dataClass, dataClassType1, dataClassType2, infoObject);
      }
      else {
        addDiscoveredInfo(id1, id2, value1, value2, dataClass, dataClassType1, dataClassType2, infoObject, flag);
      }
        
    } // end for
  }
  
  /**
   * With the right button, a popup for the entity cell, the attribute cell or the empty background
   * opens at the scroll-adjusted point. With the left button, shift toggles drag mode and the
   * selection count decides the properties pane: exactly one clicked cell shows its view, more
   * than one shows the multiple-items title, and anything else clears it. A click on the
   * background never opens a single-cell view.
   */
  public void cellClicked(CellClickEvent cce) {
    if (cce.getMouseEvent().getButton() == MouseEvent.BUTTON3) 
    {
      if (cce.getTargetCell() instanceof EntityGraphCell) {
        JPopupMenu popup = getBasePopupMenu((EntityGraphCell)cce.getTargetCell());
        // The popup is shown relative to this component, so the mouse point, taken in the scrolled
        // graph's coordinates, is shifted back by the scroll offsets first.
        Point p = convertLocationToActual(cce.getMouseEvent().getX(), cce.getMouseEvent().getY());
        popup.show(this,p.x, p.y);
      } else if (cce.getTargetCell() instanceof AttributeGraphCell) {
        JPopupMenu popup = getBasePopupMenu((AttributeGraphCell)cce.getTargetCell());
        Point p = convertLocationToActual(cce.getMouseEvent().getX(), cce.getMouseEvent().getY());
        popup.show(this,p.x, p.y);
      } else if (cce.getTargetCell() == null) {
        JPopupMenu popup = getLayoutPopupMenu();
        Point p = convertLocationToActual(cce.getMouseEvent().getX(), cce.getMouseEvent().getY());
        popup.show(this,p.x, p.y);
      }
    } else if ( cce.getMouseEvent().getButton() == MouseEvent.BUTTON1 ) {
      // Each shift-click flips drag mode, and entering it clears the anchor, so the first drag
      // event afterwards records a fresh starting point.
      if ( cce.getMouseEvent().isShiftDown() ) {
        if ( !isMouseDragging ) {
          isMouseDragging = true;
          lastMouseDragX = 0;
          lastMouseDragY = 0;
        } else {
          isMouseDragging = false;
        }
      }
      
      if (cce.getTargetCell() != null) {
      
        // The selection count is read after the click has been applied, so a click on a cell with
        // one other cell already selected counts as two and shows the multiple-items title.
        if (super.graph.getSelectionCount() == 1 ) {
          if (cce.getTargetCell() instanceof EntityGraphCell) {
            // The entity view needs the number and attribute type tables to translate type ids
            // into names for display.
            entityCellPropertiesView.setViewData((EntityGraphCell)cce.getTargetCell(),numbertypes,attributemap);
            getPropertiesView().setView(entityCellPropertiesView);
            getPropertiesView().setTitle(ResourceBundle.getBundle("resource/easVisualizer").getString("EntityProperties"));
            refreshView();
          } else if (cce.getTargetCell() instanceof AttributeGraphCell) {      
            attributeCellPropertiesView.setViewData((AttributeGraphCell)cce.getTargetCell());
            getPropertiesView().setView(attributeCellPropertiesView);
            getPropertiesView().setTitle(ResourceBundle.getBundle("resource/easVisualizer").getString("AttributeProperties"));
            refreshView();
          }
        } else if (super.graph.getSelectionCount() > 1 ) {
          getPropertiesView().setView(null);
          getPropertiesView().setTitle(ResourceBundle.getBundle("resource/easVisualizer").getString("MultipleItemsSelected"));
          refreshView();
        } else {
          getPropertiesView().setView(null);
          getPropertiesView().setTitle(ResourceBundle.getBundle("resource/easVisualizer").getString("NothingSelected"));
          refreshView();
        }
      } else {
        if (super.graph.getSelectionCount() > 1 ) {
          getPropertiesView().setView(null);
          getPropertiesView().setTitle(ResourceBundle.getBundle("resource/easVisualizer").getString("MultipleItemsSelected"));
          refreshView();
        } else {
          getPropertiesView().setView(null);
          getPropertiesView().setTitle(ResourceBundle.getBundle("resource/easVisualizer").getString("NothingSelected"));
          refreshView();
        }
      }
    } 

  }
  
  /**
   * The first drag event after the anchor is cleared records the pointer position. Later events
   * scroll the visible rectangle against the pointer's movement, measured from that anchor, which
   * is not updated here. For example, with the anchor at (100,100) and the pointer at (130,90),
   * xDiff becomes -30 and yDiff becomes 10, so a view at (200,200) is asked to scroll to
   * (170,210). A drag that really starts at (0,0) is taken as no anchor.
   */
  public void graphMouseDragged(CellClickEvent e) {
    if ( lastMouseDragX == 0 && lastMouseDragY == 0 ) {
      lastMouseDragX = e.getMouseEvent().getX();
      lastMouseDragY = e.getMouseEvent().getY();
    } else {
      int mouseX = e.getMouseEvent().getX();
      int mouseY = e.getMouseEvent().getY();

      // True when the pointer is right of or below the anchor; the sign flip below then makes the
      // view move the opposite way, so the content appears to follow the pointer.
      boolean xBehindYRelative = mouseX > lastMouseDragX;
      boolean yBehindXRelative = mouseY > lastMouseDragY;
      
      int xDiff = Math.abs(mouseX - lastMouseDragX);
      int yDiff = Math.abs(mouseY - lastMouseDragY);
      
      if ( xBehindYRelative )
        xDiff *= -1;
      if ( yBehindXRelative )
        yDiff *= -1;

      // shift the visible rect by the drag distance
      Rectangle visibleRect = graph.getVisibleRect();
      int x = (int)visibleRect.getX();
      int y = (int)visibleRect.getY();
      Rectangle rect = new Rectangle(
        x + xDiff,
        y + yDiff,
        (int)visibleRect.getWidth(),
        (int)visibleRect.getHeight() );
      graph.scrollRectToVisible(rect);
    }  
  }
  
  /**
   * Walks up from the graph to the first enclosing JScrollPane and subtracts its scroll bar
   * values; with no scroll pane, the point is returned unchanged. For example, a click at
   * (500,300) with horizontal scroll 200 and vertical scroll 100 becomes (300,200).
   */
  public Point convertLocationToActual(int x, int y) {
    Container parent = graph;

    while (parent != null) {
      parent = parent.getParent();
      if (parent instanceof JScrollPane) {
        break;
      }
    }
    
    if ( parent == null ) {
      return new Point(x,y);
    }
    // use the parent to determine how much the user has scrolled
    int addHorzScroll = ((JScrollPane)parent).getHorizontalScrollBar().getValue(); 
    int addVertScroll = ((JScrollPane)parent).getVerticalScrollBar().getValue();

    return new Point((x - addHorzScroll), (y - addVertScroll));
  }
  
  /**
   * Creates and adds only entity vertices: a null type falls back to typeName, and anything other
   * than "ENTITY", ignoring case, returns null without adding a cell. The label doubles as the
   * tooltip, and the id, hashes, data class, type and parent go into the cell's attribute map,
   * where getVertex lookups can see them.
   */
  public EntityGraphCell createEntityVertex(DefaultGraphCell parent, String name, String type, String typeName, String id, String hash, String hashAlt, Object infoObject) {   
    if (type == null)
      type = typeName;
      
    if ( !type.equalsIgnoreCase("ENTITY") )
      return null;

    EntityGraphCell cell = new EntityGraphCell(name);
    cell.setInfoObject(infoObject);
    
    if ( cell instanceof BaseGraphCell )
      ((BaseGraphCell)cell).setTooltipString(name);

    Icon icon = null;

    // The icon is chosen by typeName; for entities that is "ENTITY", so a missing image falls back
    // as described in getGraphIcon.
    if ( typeName != null ) {
      icon = getGraphIcon(typeName);
        
      if ( icon != null )  
        GraphConstants.setIcon(cell.getAttributes(), icon);
    }
    
    GraphConstants.setAutoSize(cell.getAttributes(), true);

    if ( id != null ) cell.getAttributes().put("id", id );
    if ( hash != null ) cell.getAttributes().put("hash", hash);
    if ( hashAlt != null ) cell.getAttributes().put("hashAlt", hashAlt);
    if ( type != null ) cell.getAttributes().put("dataClass", type);
    if ( typeName != null ) cell.getAttributes().put("type", typeName);
    if ( parent != null ) cell.getAttributes().put("parent", parent);

    // The cell is added under the given parent; addEntityInfo passes null, so entity vertices are
    // added without a parent.
    super.addVertex(cell, parent);
    
    return cell;
  }
  
  /**
   * Creates an attribute vertex or reuses a matching one already in the graph, and returns
   * whichever cell now represents the value. A null type falls back to typeName, and "ENTITY" is
   * refused with null. When typeName has no icon, the label is wrapped to show the type on its own
   * line; for example, type COLOR and value blue give
   * "<HTML><CENTER>(COLOR)<BR>blue</CENTER></HTML>".
   */
  public AttributeGraphCell createAttributeVertex(DefaultGraphCell parent, String name, 
      String type, String typeName, List attributeIDList, String hash, 
      String hashAlt, DataSourceMapping dataSourceInfo) {   

    boolean typeKnown = true;
    Icon icon = null;
    if (type == null)
      type = typeName;
    
    if ( type.equalsIgnoreCase("ENTITY") )
      return null;
    

    if ( typeName != null ) {
      icon = getGraphIcon(typeName);
      if ( icon == null )
        typeKnown = false;
    }
    
    if (!typeKnown && typeName != null ) {
      name = "<HTML><CENTER>(" + typeName + ")<BR>" + name + "</CENTER></HTML>";
    }

    AttributeGraphCell cell = new AttributeGraphCell(name);    
    
    if ( icon != null )
      GraphConstants.setIcon(cell.getAttributes(), icon);  

    // Source info is attached only when the parent is a graph cell and a mapping was supplied; the
    // vertices created by addDisclosedInfo and addDiscoveredInfo pass null and carry no sources.
    if ( parent instanceof BaseGraphCell ) {
      if ( dataSourceInfo != null )
        cell.getDataSourceMapping().addDataSourceInfo(dataSourceInfo);  
    }
    
    if ( cell instanceof BaseGraphCell )
      ((BaseGraphCell)cell).setTooltipString(name);

    GraphConstants.setAutoSize(cell.getAttributes(), true);

    // A single id is stored as the "id" attribute; two or more mark the cell "shared". Every
    // element is also added to the cell's id list and must be a Long, because the loop casts each
    // one.
    if ( attributeIDList != null ) {
      if ( attributeIDList.size() == 1 ) {
        cell.getAttributes().put("id", attributeIDList.get(0) );    
      } else {
        cell.getAttributes().put("id", "shared" );    
      }
    
      Iterator it = attributeIDList.iterator();
      while ( it.hasNext() ) {
        cell.addAttributeID( (Long) it.next() );
      }
    }
      
    if ( hash != null ) cell.getAttributes().put("hash", hash);
    if ( hashAlt != null ) cell.getAttributes().put("hashAlt", hashAlt);
    if ( type != null ) {
      cell.getAttributes().put("dataClass", type);    
      cell.setAttributeDataClass(type);
    }
    
    if ( typeName != null ) cell.getAttributes().put("type", typeName);    
    if ( parent != null ) cell.getAttributes().put("parent", parent);

    // Looks up an existing vertex by the label as finally built, so a wrapped label only matches
    // another wrapped label. The check on "attribute" compares references; the string literals
    // used for data classes in this class are interned and satisfy it, so such cells are added as
    // new vertices rather than merged.
    DefaultGraphCell g = getVertex(cell.getName(), type, typeName, hash, hashAlt);
    
    if ( g == null || type == "attribute" ) {
      super.addVertex(cell, parent);  
    } else {
      // we have a shared attribute among entities   
      // don't add the cell but point to the existing cell 
      if ( g instanceof AttributeGraphCell && parent != null ) {
        AttributeGraphCell existingCell = (AttributeGraphCell)g;
        AttributeGraphCell shareCell = cell;
        
        BaseGraphCell[] visibleCells = new BaseGraphCell[1];
        visibleCells[0] = existingCell;
        if ( super.graph != null )
          super.graph.setVisible(visibleCells, 
            true);
          
        // may have to create a new DataSourceMappingObject
        existingCell.getDataSourceMapping().addDataSourceInfo(shareCell.getDataSourceMapping());
        existingCell.getAttributes().put("id", "shared" );    
        Iterator it = attributeIDList.iterator();
        while ( it.hasNext() ) {
           existingCell.addAttributeID( (Long) it.next() );
        }
        cell = existingCell;
        super.addCell(super.connectCells(parent, existingCell));
      }
    }
    return cell;
  }
  
  /**
   * After the base setup, the singly connected cells of each entity are hidden and each entity's
   * stored flag is set to false. The flags must agree with what is shown, because hideHiddenCells
   * and the popup checkbox both read them later.
   */
  public BaseGraphComponent postSetupGraph() {
    BaseGraphComponent comp = super.postSetupGraph();
  
    DefaultGraphCell[] cells = super.getCells();  
    EntityGraphCell cell;    
    for (int k=0; k < cells.length; k++) {
      if ( cells[k] instanceof EntityGraphCell ) {
        // by default, don't show all the entity graph objects  
        cell = (EntityGraphCell)cells[k];
        setViewSingularlyConnectedCells(cell, false);
        cell.setSingularlySelectedCellsViewStatus(false);
      }  
    }

    // The status hint is set last so it replaces whatever status the base setup left.
    super.setStatusMessage(ResourceBundle.getBundle("resource/easVisualizer").getString("RightClickOnAnObjectInTheGraphToSeeOtherActions"));
    
    return comp;
  }
  
  protected void layoutGraph(DefaultGraphCell[] arrayCells, DefaultGraphCell cell, String layout) {
    // let's always reset the scale when we layout the graph 
    setScale(ACTUAL_SIZE);
    super.layoutGraph(arrayCells, cell, layout);
    // since we have reset the scale, we may have exposed some previously 
    // hidden cells
    hideHiddenCells();
  }
  
  /**
   * Re-applies each entity's stored flag to its singly connected cells: cells whose entity has the
   * flag set to true stay shown and the rest are hidden. Called after layout, because relayout can
   * reveal cells.
   */
  public void hideHiddenCells() {
    DefaultGraphCell[] cells = super.getCells();  
    EntityGraphCell cell;    
    for (int k=0; k < cells.length; k++) {
      if ( cells[k] instanceof EntityGraphCell ) {
        cell = (EntityGraphCell)cells[k];
        setViewSingularlyConnectedCells(cell, cell.getSingularlySelectedCellsViewStatus());
      }  
    }
  }
  
  /**
   * An entity cell gets the layout and size submenus, the show-all-attributes checkbox mirroring
   * its stored flag, show related entities, and the resume, events and graph actions. An attribute
   * cell gets only the hide action. Any other cell returns null; cellClicked calls this only for
   * the two handled kinds.
   */
  protected JPopupMenu getBasePopupMenu(BaseGraphCell cell) {
    if ( cell instanceof EntityGraphCell ) {
      JPopupMenu popupMenu = new JPopupMenu();
      addPopupSubMenu(popupMenu);
      popupMenu.add(new JPopupMenu.Separator());
      JMenuItem menuItem = null;
      EntityGraphCell c = (EntityGraphCell)cell;
      
      JCheckBoxMenuItem checkBoxMenuItem = 
        new JCheckBoxMenuItem(new SingularlyAttachedElementsAction(c));
      if ( c.getSingularlySelectedCellsViewStatus()==false ) {        
        checkBoxMenuItem.setSelected(false);
      } else {
        checkBoxMenuItem.setSelected(true);
      }  
      popupMenu.add(checkBoxMenuItem);
      menuItem = 
        new JMenuItem(new ShowRelatedEntitiesAction(c));
      // Show related entities is disabled while the last layout was ORGANIC, with a tooltip
      // explaining why, since those entities are laid out relative to the clicked cell.
      if ( lastLayout != null && 
           lastLayout.equalsIgnoreCase("ORGANIC")) {
        menuItem.setEnabled(false);
        menuItem.setToolTipText(ResourceBundle.getBundle("resource/tooltip").getString("entityGraph.organicGraph.showRelatedEntitiesNotAvailable"));
      } else {
        menuItem.setEnabled(true);
        menuItem.setToolTipText(null);
      }      
      popupMenu.add(menuItem);
      popupMenu.add(new JPopupMenu.Separator());
      popupMenu.add(new ShowEntityResumeAction(c));
      // Building this action queries the server for the entity to decide whether it is enabled, so
      // each opening of an entity popup makes that lookup.
      popupMenu.add(new ShowEntityEventsAction(c));
      popupMenu.add(new ShowEntityGraphAction(c));

      return popupMenu;
    } else if ( cell instanceof AttributeGraphCell ) {
      JPopupMenu popupMenu = new JPopupMenu();
      AttributeGraphCell c = (AttributeGraphCell)cell;
      popupMenu.add(new HideSelectedAttribute(c));

      return popupMenu;
    }
    
    return null;
  } 

  protected JPopupMenu getLayoutPopupMenu() {
    JPopupMenu popupMenu = new JPopupMenu();
   
    addPopupSubMenu(popupMenu);
    
    return popupMenu;
  }
  
  /**
   * Adds the layout and window-size submenus shared by the cell and background popups. For
   * layouts, the first item is selected by default and the one matching the stored layout property
   * then takes the selection, since a ButtonGroup keeps only one selected. The size items are
   * checked from the current scale; for example, after fit-to-window computed 0.62, only
   * FitToWindow is checked.
   */
  public void addPopupSubMenu(JPopupMenu popupMenu) {
    
    String currentLayout = AppState.getInstance().getProperty(getLayoutPropertyName());
    
    JMenu layoutMenu = new JMenu(ResourceBundle.getBundle("resource/easVisualizer").getString("GraphLayout"));
    popupMenu.add(layoutMenu);
    JMenu sizeMenu = new JMenu(ResourceBundle.getBundle("resource/easVisualizer").getString("WindowSize"));
    popupMenu.add(sizeMenu);
        
    ButtonGroup layoutBtnGrp = new ButtonGroup();
    JRadioButtonMenuItem btnItem;
    
    // layouts and getLayoutPropertyName come from BaseGraph; each radio item's action both
    // relayouts the graph and saves the choice.
    for ( int k=0; k < layouts.length; k++) {
      String layout = layouts[k];
      
      layoutMenu.add( btnItem = new JRadioButtonMenuItem(new GraphLayoutAction(layout)));    
      if ( k == 0 ) {
        btnItem.setSelected(true);
      }
      layoutBtnGrp.add(btnItem);
      
      if ( layout.equals( currentLayout ) ) {
        btnItem.setSelected(true);
      }
            
    }
    
    ButtonGroup sizeBtnGrp = new ButtonGroup();
    
    JRadioButtonMenuItem actualSizebtn = 
      new JRadioButtonMenuItem(new WindowSizeAction("ActualSize"));
    sizeMenu.add( actualSizebtn );
    sizeBtnGrp.add(actualSizebtn);
    actualSizebtn.setSelected(scale == ACTUAL_SIZE);

    JRadioButtonMenuItem fitWindowbtn = 
      new JRadioButtonMenuItem(new WindowSizeAction("FitToWindow"));
    sizeMenu.add( fitWindowbtn );
    sizeBtnGrp.add(fitWindowbtn);
    // Fit-to-window is checked for any scale other than the three fixed ones, which covers both a
    // computed ratio and the -1 sentinel left in place when the graph already fit.
    fitWindowbtn.setSelected(scale != ACTUAL_SIZE && 
       scale != 0.75 && 
       scale != 0.5);

    JRadioButtonMenuItem percent75btn = 
      new JRadioButtonMenuItem(new WindowSizeAction("75%"));
    sizeMenu.add( percent75btn );
    sizeBtnGrp.add(percent75btn);
    percent75btn.setSelected(scale == 0.75);
    
    JRadioButtonMenuItem percent50btn = 
      new JRadioButtonMenuItem(new WindowSizeAction("50%"));
    sizeMenu.add( percent50btn );
    sizeBtnGrp.add(percent50btn);
    percent50btn.setSelected(scale == 0.50);        
  }
  
  /**
   * Stores the requested scale and applies it to the graph. For FIT_TO_WINDOW, the unscaled size
   * is found by dividing the current size by the previous scale, and if that exceeds the scroll
   * pane's viewport in either dimension the smaller of the two ratios is used. For example,
   * 600x400 at scale 0.5 is 1200x800 unscaled; in a 1000x600 viewport the ratios are 0.83 and
   * 0.75, so 0.75 applies. If the graph already fits, or no scroll pane encloses it, the method
   * returns with this.scale still -1 and the graph's scale unchanged.
   */
  public void setScale(double scale) {
  
    double oldScale = this.scale;
    this.scale = scale;
    
    // the size of the screen will dictate the fit to window size
    if ( this.scale == FIT_TO_WINDOW ) {
      // if 100%, then we don't need to worry about it
      // if under 100%, then we only care if the window is smaler than the graph you need 
      // to fit  
      Dimension theGraphSize = this.graph.getSize();  // this is "100%"
      
      // Dividing by oldScale undoes the current zoom so the comparison is made against the graph
      // at 100%.
      theGraphSize.setSize(theGraphSize.getWidth()/oldScale, theGraphSize.getHeight()/oldScale);
      
      // find the scroll pane
      Container parent = this.graph; // use "graph" to be accurate
  
      while (parent != null) {
        parent = parent.getParent();
        if (parent instanceof JScrollPane) {
          break;
        }
      }
      if ( parent == null ) {
        return;
      }
      
      Dimension theViewSize = ((JScrollPane)parent).getViewport().getSize();
  
      // because the view has scroll bars, we cannot easily figure out whether the 
      // view window is bigger or smaller than the graph
      // so we will take a shortcut of just trying to see if whether the view is bigger than 
      // the graph as we would hope that the scroll bars are about the same unless you are comparing
      // a graph with more columns than rows 
      if ( theGraphSize.getHeight() > theViewSize.getHeight() ||
           theGraphSize.getWidth() > theViewSize.getWidth() ) {
        double heightScale = theViewSize.getHeight() / theGraphSize.getHeight();
        double widthScale = theViewSize.getWidth() / theGraphSize.getWidth();
        
        this.scale = Math.min(heightScale, widthScale);
      } else {
        return;
      }          
    } 
    this.graph.setScale(this.scale);
  }

  /**
   * Draws a disclosed relation as a single attribute vertex linked to both entities. Both entity
   * vertices must already be in the graph, or nothing happens. A vertex of the same data class
   * whose text equals value1, ignoring case, and that is connected to both entities is reused and
   * only gains the inbound key id. Otherwise a new vertex is created under the first entity with
   * that id and connected to the second.
   */
  private void addDisclosedInfo(
      long id1, 
      long id2, 
      String value1, 
      String value2, 
      String dataClass, 
      String dataClassType1, 
      String dataClassType2, 
      EntityResolutionDetailInfo infoObject) {
      
    EntityResolutionDetailVO erdVO = infoObject.getVO();
    
    Object parent1 = getVertex(null, "ENTITY", "ENTITY", Long.toString(id1), null, null);

    Object parent2 = getVertex(null, "ENTITY", "ENTITY", Long.toString(id2), null, null);

    if ( parent1 == null || parent2 == null )
      return;
      
    if ( !(parent1 instanceof EntityGraphCell) &&
         !(parent2 instanceof EntityGraphCell) )
      return;
    
    BaseGraphCell cell;
    BaseGraphCell cellToConnect = null;

    Object[] cells = getCells();
    for (int i=0; i < cells.length; i++) {
      if ( cells[i] instanceof AttributeGraphCell ) {
        AttributeGraphCell c = (AttributeGraphCell)cells[i];  
        // Compares the cell's toString with value1, so this relies on toString giving the same
        // text the vertex was created with.
        if ( c.getAttributeDataClass().equalsIgnoreCase(dataClass) && 
             c.toString().equalsIgnoreCase(value1) &&
             c.isConnectedTo((BaseGraphCell)parent1) && 
             c.isConnectedTo((BaseGraphCell)parent2)) {
          cellToConnect = c;
          break;
        }
      }
    }

    ArrayList list;
    if ( cellToConnect == null ) {
        // create the disclosed attribute and connect it to both entities
        list = new ArrayList(); 
        list.add(new Long(erdVO.getInboundKeyId()));
        cell = 
          createAttributeVertex((DefaultGraphCell)parent1, 
            value1, dataClass, dataClassType1, list, null, null, null);   
        cellToConnect = cell;
        addCell(this.connectCells(cellToConnect, (DefaultGraphCell)parent2));
    } else {
      // don't readd anything
      ((AttributeGraphCell)cellToConnect).addAttributeID(new Long(erdVO.getInboundKeyId()));
    }
        
  }
  
  /**
   * Shows a discovered match between two attribute values of the entities with ids id1 and id2,
   * and does nothing when either value is null. It first finds attr1, the attribute cell of this
   * data class holding the inbound key id, and attr2, the one holding the matched key id. When
   * both exist, they are linked with a dotted edge, merged or left alone, and their edges may be
   * colored. When one or neither exists, the missing cells are created and wired to the entities.
   */
  private void addDiscoveredInfo(
      long id1, 
      long id2, 
      String value1, 
      String value2, 
      String dataClass, 
      String dataClassType1, 
      String dataClassType2, 
      EntityResolutionDetailInfo infoObject,
      boolean colorGraphCells) {
      
    EntityResolutionDetailVO erdVO = infoObject.getVO();

    Object[] cells;
    
    /* two equal values may be held by two different attribute nodes;
     *  in this case, we need to delete 1 of the nodes and combine the attribute IDs 
     *  of the removed node with the remaining node
     */
 
    if ( value1 != null && value2 != null ) {
      AttributeGraphCell attr1 = null;  
      AttributeGraphCell attr2 = null;
      // walk the graph and grab the 2 attributes we are going to add or replace
      cells = getCells();
      for (int i=0; i < cells.length; i++) {
        if ( cells[i] instanceof AttributeGraphCell ) {
          AttributeGraphCell c = (AttributeGraphCell)cells[i];
          if ( c.getAttributeDataClass().equalsIgnoreCase(dataClass) ) {
            // Each id takes the first matching cell only; the scan stops once both are found, so
            // later cells holding the same id are ignored.
            if ( attr1 == null && c.containsAttributeID(erdVO.getInboundKeyId()) ) {
              attr1 = c;
            }
            if ( attr2 == null && c.containsAttributeID(erdVO.getMatchedKeyId()) ) {
              attr2 = c;            
            }
            if ( attr1 != null && attr2 != null )
              break;
          }
        }  
      }
      if (attr1 != null && attr2 != null ) {
        // Different values get a close-match dotted edge whose tooltip is built from the matched
        // type and the precision, unless the two cells are already connected.
        if ( !value1.equalsIgnoreCase(value2) ) {
          if ( !attr1.isConnectedTo(attr2) ){
            // add a dotted edge between the two attributes
            addCell(this.connectCellsDottedLine(attr1, attr2, MessageFormat.format(ResourceBundle.getBundle("resource/tooltip").getString("entityGraph.graphCloseMatchTooltip"), new String[] {erdVO.getMatchedType(), Float.toString(erdVO.getMatchPrecision()),  })));           
          }
        }
        else if (attr1.equals(attr2) || !dataClass.equalsIgnoreCase("attribute") ) {
          // nothing else to do since all the entity relationships would still be preserved
          // don't do anything
        }
        else {
          DefaultGraphCell parent1 = getVertex(null, "ENTITY", "ENTITY", Long.toString(id1), null, null);
          DefaultGraphCell parent2 = getVertex(null, "ENTITY", "ENTITY", Long.toString(id2), null, null);

          if ( parent1 != null && parent2 != null ) {

            AttributeGraphCell fromCell;
            AttributeGraphCell toCell;

            // which one do we "toss?"  Remember that the attributes may connect to other 
            // entities, so we can't just toss the first parameter sometimes.
            if ( attr1.getEdgeCount() == 1 ) {
              fromCell = attr2;
              toCell = attr1;
              attr1 = null;
            } else {
              fromCell = attr1;
              toCell = attr2;
              attr2 = null;
            }
            // The survivor may be one of the hidden singly connected cells, so it is shown before
            // it takes over the removed cell's link.
            if ( super.graph != null ) super.graph.setVisible(fromCell,true);
            
            // The survivor absorbs the removed cell's source mapping and id list, so later lookups
            // by either key id find it.
            fromCell.getDataSourceMapping().addDataSourceInfo(toCell.getDataSourceMapping());  
            fromCell.getAttributes().put("id", "shared" ); // set it shared
            fromCell.getAttributeIDList().addAll(toCell.getAttributeIDList());

            // need to get the edge to remove 
            DefaultGraphCell edgeToRemove = null;
            
            // The survivor is connected to whichever entity the removed cell was attached to. The
            // old edge is then detached from that entity's first child port, which this code takes
            // to be its DefaultPort.
            if ( toCell.isConnectedTo((BaseGraphCell)parent1 ) ) {          
              // now, need to disconnect from the matched vertex because it doesn't exist
              addCell(this.connectCells(fromCell, parent1));
              
              edgeToRemove = 
                toCell.getEdgeTo((BaseGraphCell)parent1);
              ((DefaultPort)parent1.getChildAt(0)).removeEdge(edgeToRemove);
            } else {          
              // now, need to disconnect from the matched vertex because it doesn't exist
              addCell(this.connectCells(fromCell, parent2));
              
              edgeToRemove = 
                toCell.getEdgeTo((BaseGraphCell)parent2);
              ((DefaultPort)parent2.getChildAt(0)).removeEdge(edgeToRemove);
            }
            
            // The old edge and the removed cell are taken out of the model together after the port
            // has let go of the edge.
            List toRemoveList = new ArrayList();
            toRemoveList.add(edgeToRemove); // remove the edge
            toRemoveList.add(toCell);   // don't need the original attribute object anymore  
            removeCells(toRemoveList);        
          }
        }
        
        // Conflict coloring uses the color and width from the user's preferences. It is applied to
        // the edges from each surviving attribute cell to both entities and to the edge between
        // the two cells, skipping any edge that does not exist.
        if ( colorGraphCells ) {    
          AppPreferences prefs = AppPreferences.getInstance();
          Color c = prefs.getPreferences().getInitialConflictGraphLineColor();
          int w = prefs.getPreferences().getInitialConflictGraphLineWidth();
          
          DefaultGraphCell parent1 = getVertex(null, "ENTITY", "ENTITY", Long.toString(id1), null, null);
          DefaultGraphCell parent2 = getVertex(null, "ENTITY", "ENTITY", Long.toString(id2), null, null);
          
          if ( parent1 == null || parent2 == null ) {
            if ( !(parent1 instanceof EntityGraphCell) && !(parent2 instanceof EntityGraphCell) ) {
              return;
            }
          }      
            
          if ( attr1 != null ) {
            DefaultGraphCell e1 = attr1.getEdgeTo((BaseGraphCell)parent1);
            if ( e1 != null ) {
              GraphConstants.setLineColor(e1.getAttributes(), c);
              GraphConstants.setLineWidth(e1.getAttributes(), w);  
            }
            
            DefaultGraphCell e2 = attr1.getEdgeTo((BaseGraphCell)parent2);
            if ( e2 != null ) {
              GraphConstants.setLineColor(e2.getAttributes(), c);
              GraphConstants.setLineWidth(e2.getAttributes(), w);  
            }
          }
          
          if ( attr2 != null ) {
            DefaultGraphCell e3 = attr2.getEdgeTo((BaseGraphCell)parent1);
            if ( e3 != null ) {
              GraphConstants.setLineColor(e3.getAttributes(), c);
              GraphConstants.setLineWidth(e3.getAttributes(), w);  
            }
            
            DefaultGraphCell e4 = attr2.getEdgeTo((BaseGraphCell)parent2);
            if ( e4 != null ) {
              GraphConstants.setLineColor(e4.getAttributes(), c);
              GraphConstants.setLineWidth(e4.getAttributes(), w);  
            }
              
            if ( attr1 != null ) {
              DefaultGraphCell e5 = attr2.getEdgeTo(attr1);
              if ( e5 != null ) {
                GraphConstants.setLineColor(e5.getAttributes(), c);
                GraphConstants.setLineWidth(e5.getAttributes(), w);  
              }
            }
          }
        }
        return;
      }
    
      // From here on, at most one of the two cells exists, so both entity vertices must be present
      // before anything can be created or connected.
      DefaultGraphCell parent1 = getVertex(null, "ENTITY", "ENTITY", Long.toString(id1), null, null);
      DefaultGraphCell parent2 = getVertex(null, "ENTITY", "ENTITY", Long.toString(id2), null, null);
      // either entity may not be in the graph
      if ( parent1 == null || parent2 == null )
        return;
        
      if ( !(parent1 instanceof EntityGraphCell) &&
           !(parent2 instanceof EntityGraphCell) )
        return;
      
      EntityInfo ei1 = (EntityInfo)((EntityGraphCell)parent1).getInfoObject();
      EntityInfo ei2 = (EntityInfo)((EntityGraphCell)parent2).getInfoObject();
          
      // With neither value drawn, different values produce two new cells: one under the first
      // entity with the inbound id and one under the second with the matched id. They are joined
      // by a dotted edge and then linked crosswise to the entities, depending on whether the
      // matched entity is the first one. Equal values produce one cell linked to both entities.
      if ( attr1 == null && attr2 == null ) {
        if ( !value1.equalsIgnoreCase(value2) ) {       
          ArrayList list = new ArrayList();
          list.add(new Long(erdVO.getInboundKeyId()));
          AttributeGraphCell c1 = createAttributeVertex(parent1, 
            value1, dataClass, dataClassType1, list, null, null, null);   
          list = new ArrayList();
          list.add(new Long(erdVO.getMatchedKeyId()));
          AttributeGraphCell c2 = createAttributeVertex(parent2, 
            value2, dataClass, dataClassType2, list, null, null, null);                     
          addCell(this.connectCellsDottedLine(c1, c2, MessageFormat.format(ResourceBundle.getBundle("resource/tooltip").getString("entityGraph.graphCloseMatchTooltip"), new String[] {erdVO.getMatchedType(), Float.toString(erdVO.getMatchPrecision())} )));
          
          if ( erdVO.getMatchedEntityId() == ei1.getId() ) {
            addCell(this.connectCells(parent1, c2));
            addCell(this.connectCells(parent2, c1));
          } else {
            addCell(this.connectCells(parent2, c2));
            addCell(this.connectCells(parent1, c1));
          }
            
        } else {
          // just add the value since it matched the shared value here
          ArrayList list = new ArrayList();
          list.add(new Long(erdVO.getInboundKeyId()));
          AttributeGraphCell c1 = 
            createAttributeVertex(parent1, 
              value1, dataClass, dataClassType1, list, null, null, null);  
              
          addCell(this.connectCells(parent1, c1));
          addCell(this.connectCells(parent2, c1));
        }
      } else {
        // The cell that exists stands for whichever side was found. An equal value only needs an
        // edge to the entity it is not yet connected to.
        AttributeGraphCell toCell = (attr1 == null ? attr2 : attr1);
        
        if ( value1.equalsIgnoreCase(value2) ) {
          if ( toCell.isConnectedTo((EntityGraphCell)parent1) ) {
            // add a new cell from toCell to parent
            addCell(this.connectCells(toCell, parent2));
          } else {
            // toCell must be connected to parent2, add to parent1
            addCell(this.connectCells(toCell, parent1));
          }          
        } else {
          AttributeGraphCell c1;
          
          // The missing side is created under its own entity with its own key id: the inbound id
          // for side one, the matched id for side two. It is then joined to the existing cell by a
          // dotted edge and linked to the entity opposite the existing cell's.
          if ( attr1 == null ) {
            ArrayList list = new ArrayList();
            list.add(new Long(erdVO.getInboundKeyId()));
            c1 = createAttributeVertex(parent1, 
              value1, dataClass, dataClassType1, list, null, null, null);   
          } else {
            ArrayList list = new ArrayList();
            list.add(new Long(erdVO.getMatchedKeyId()));
            c1 = createAttributeVertex(parent2, 
              value2, dataClass, dataClassType2, list, null, null, null);
          }
          
          addCell(this.connectCellsDottedLine(c1, toCell, MessageFormat.format(ResourceBundle.getBundle("resource/tooltip").getString("entityGraph.graphCloseMatchTooltip"), new String[] {erdVO.getMatchedType(), Float.toString(erdVO.getMatchPrecision())} )));
          
          // add "value" to respective attribute
          if ( toCell.isConnectedTo((EntityGraphCell)parent1) ) {
            addCell(this.connectCells(c1, parent2));
          } else {
            addCell(this.connectCells(c1, parent1));
          }          
        }
      } 
    }
  }
  
  /**
   * Resolves the icon for a type name, lower-cased into "<type>.gif". Under Java Web Start,
   * detected by loading javax.jnlp.PersistenceService, the image is first fetched from the
   * codebase under images/graph; any failure there is ignored. Otherwise, or if that yields
   * nothing, /image/graph/ on the classpath is used. If building that icon throws,
   * /image/graph/unk.gif is tried, and null results only if that also fails or typeStr is null.
   */
  private Icon getGraphIcon(String typeStr) {
    ImageIcon icon = null;
    String type = typeStr;
    if (type != null ) {
      try {
        try {
          Class.forName("javax.jnlp.PersistenceService");
          String codeBase = (new WebStartEnv()).getCodeBase().toString();
          // handle spaces in paths
          String file = "images" + "/" + "graph/" + type.toLowerCase() + ".gif";
          file = URLEncoder.encode(file, "UTF-8");
  
          String fullname = codeBase+file;
 
          URL url = new URL(fullname);
          // Reading the URL's content checks that the image exists before an ImageIcon is built
          // from it.
          Object content = url.getContent();
          if ( content != null ) {
            icon = new ImageIcon(url);
          }

        } catch (Exception e) {
          // WebStart code did not work
        }    
        
        if ( icon == null ) {
          URL url = this.getClass().getResource("/image/graph/"+ type.toLowerCase() + ".gif");
          icon = 
            new ImageIcon(url); 
        }
      } catch (Exception e){
        // UNK if not found       
        try {
          URL url = this.getClass().getResource("/image/graph/"+ "unk".toLowerCase() + ".gif");
          icon = 
            new ImageIcon(url); 
        }catch (Exception eo) 
          { icon = null; }
      } 
    }
    return icon;
  }
  
  /**
   * Returns the description of the first DataSourceAccountInfo in the entity's source list whose
   * id matches, skipping elements of other types, or null if none matches.
   */
  private String getDataSourceFromID(long id, EntityInfo vo) {
    String dataSource = null;
    List list = vo.getDataSourceList();
    DataSourceAccountInfo info;
    for (int k=0; k < list.size(); k++) {
      Object that = list.get(k);
      if ( !(that instanceof DataSourceAccountInfo) ) {
        continue;
      }
      info = (DataSourceAccountInfo) that;
      if ( info.getId() == id ) {
        dataSource = info.getDescript();
        break;
      }
    }
    return dataSource;
  }
  
  /**
   * Same search as getDataSourceFromID, but returns the account rather than the description.
   */
  private String getDataSourceAcctFromID(long id, EntityInfo vo) {
    String acct = null;
    List list = vo.getDataSourceList();
    DataSourceAccountInfo info;
    for (int k=0; k < list.size(); k++) {
      Object that = list.get(k);
      if ( !(that instanceof DataSourceAccountInfo) ) {
        continue;
      }
      info = (DataSourceAccountInfo) that;
      if ( info.getId() == id ) {
        acct = info.getAcct();
        break;
      }
    }
    return acct;
  }
  
  /**
   * Appends value to the ArrayList stored under key, creating the list on first use; null values
   * are ignored. An existing value under the key must be an ArrayList.
   */
  private void addStringToMap(Map map, String key, String value) {
    if ( value == null ) 
      return;
      
    if ( map.containsKey(key) ) {
      ArrayList a = (ArrayList)map.get(key);
      a.add(value);  
    } else {
      ArrayList a = new ArrayList();  
      a.add(value);
      map.put(key, (Object) a);
    }  
  }
  
  /**
   * Collects the source accounts behind one displayed value of an entity, keyed by key, which is
   * the entity's label. For the class named by objectClazzStr, ignoring case, it scans the
   * entity's full list and adds a (description, account) pair for each element whose rendering
   * equals value exactly; numbers and attributes must also match type. For example, two addresses
   * from accounts 5 and 9 that render identically yield two entries. An unknown class returns an
   * empty mapping.
   */
  private DataSourceMapping getDataSourceInfoFromClassAndValue(String key, String objectClazzStr, String type, String value, EntityInfo vo) {
    DataSourceMapping dataSourceMapping = new DataSourceMapping();
    // what was the id of value?
    // find it in the entity info
    if ( objectClazzStr.equalsIgnoreCase("ADDRESS") ) {
      List l = vo.getAddressList();
      Iterator it = l.iterator();
      
      AddressVO addressVO;
      String addressStr;
      while (it.hasNext()) {
        addressVO = (AddressVO) it.next();
        addressStr = getAddress(addressVO);
        
        // This case-sensitive comparison against the getAddress rendering only succeeds while the
        // label and this lookup use the same formatter.
        if ( value.equals(addressStr) ) {
          // add the data source id
          String s = getDataSourceFromID(addressVO.getDsrcAcctId(),vo);
          String t = getDataSourceAcctFromID(addressVO.getDsrcAcctId(),vo);
          dataSourceMapping.addDataSourceInfo(key,new DataSourceMappingInfo(s,t));
        }
      }
    }  else if ( objectClazzStr.equalsIgnoreCase("NAME") ) {
    
      List l = vo.getNameList();
      Iterator it = l.iterator();
      
      NameVO nameVO;
      String nameStr;
      while (it.hasNext()) {
        nameVO = (NameVO) it.next();
        nameStr = getName(nameVO);
        
        if ( value.equals(nameStr) ) {
          String s = getDataSourceFromID(nameVO.getDsrcAcctId(),vo);
          String t = getDataSourceAcctFromID(nameVO.getDsrcAcctId(),vo);
          dataSourceMapping.addDataSourceInfo(key,new DataSourceMappingInfo(s,t));
        }
      }
    } 
 
     else if ( objectClazzStr.equalsIgnoreCase("number") ) {
      List l = vo.getNumberList();
      Iterator it = l.iterator();
      
      NumberInfo numberInfo;
      String numberStr;
      while (it.hasNext()) {
        numberInfo = (NumberInfo) it.next();
        numberStr = numberInfo.getValueAndLocation();
        
        // type is the number type name that addEntityInfo got from the type table; it must equal
        // NumberInfo.getType, and a null type here would throw.
        if ( value.equals(numberStr) && type.equals(numberInfo.getType()) ) {
          String s = getDataSourceFromID(numberInfo.getDsrcAcctId(),vo);
          String t = getDataSourceAcctFromID(numberInfo.getDsrcAcctId(),vo);
          dataSourceMapping.addDataSourceInfo(key,new DataSourceMappingInfo(s,t));
        }
      }
    } 
 
     else if ( objectClazzStr.equalsIgnoreCase("attribute") ) {
      
      List l = vo.getAttributeList();
      Iterator it = l.iterator();
      
      AttributeInfo attributeInfo;
      String attributeStr;
      while (it.hasNext()) {
        attributeInfo = (AttributeInfo) it.next();
        attributeStr = attributeInfo.getValue();
        
        // value is the raw attribute value, taken before any display-level swap, so it can still
        // be compared with getValue.
        if ( value.equals(attributeStr) && type.equals(attributeInfo.getType()) ) {
          String s = getDataSourceFromID(attributeInfo.getDsrcAcctId(),vo);
          String t = getDataSourceAcctFromID(attributeInfo.getDsrcAcctId(),vo);
          dataSourceMapping.addDataSourceInfo(key,new DataSourceMappingInfo(s,t));
        }
      }
    } 
 
    else if ( objectClazzStr.equalsIgnoreCase("EMAIL") ) {
      
      List l = vo.getEMailAddressList();
      Iterator it = l.iterator();
      
      EMailAddressVO eMAV;
      String eMAVStr;
      while (it.hasNext()) {
        eMAV = (EMailAddressVO) it.next();
        eMAVStr = eMAV.getAddress();
        
        if ( value.equals(eMAVStr) ) {
          String s = getDataSourceFromID(eMAV.getDsrcAcctId(),vo);
          String t = getDataSourceAcctFromID(eMAV.getDsrcAcctId(),vo);
          dataSourceMapping.addDataSourceInfo(key,new DataSourceMappingInfo(s,t));
        }
      }
      
    }         
    return dataSourceMapping;
  }
  
  /**
   * Lays out the whole graph again, then saves the chosen layout in the user's stored preferences,
   * only when it changed, and in AppPreferences.
   */
  private class GraphLayoutAction extends AbstractAction {

    protected String item;

    public GraphLayoutAction(String aItem) {
      // The menu text is looked up under the layout name, while item keeps the raw name, which is
      // passed to layoutGraph and stored in preferences.
      super(ResourceBundle.getBundle("resource/easVisualizer").getString(aItem));
      item = aItem;
    }

    /**
     * Relayout of the full graph happens first, so it takes effect even if saving the preference
     * fails afterwards. The user record is then fetched with the credentials held in AppState and
     * the layout is written back only if it differs from the stored value. The wait cursor is
     * cleared on both the normal and the failure path.
     */
    public void actionPerformed(ActionEvent event) {
      if (event.getSource() instanceof JRadioButtonMenuItem) {
        ((JRadioButtonMenuItem)event.getSource()).setSelected(true);

        try {
				BaseEntityGraph.this.setShowWaitCursor(true);
				BaseEntityGraph.this.layoutGraph(null, null, item);
				UserHome userHome = ServiceLocator.getInstance().getUserHome();
				UserInfo userInfo = AppState.getInstance().getUserInfo();
				User user = userHome.findByNameAndPassword(AppState.getInstance().getDataSource(), userInfo.getUserName(), userInfo.getPassword());
				UserVO userVO = user.getVO();
				Properties properties = Preferences.stringToProperties(userVO.getPreferences());
				// Comparing against the stored property avoids a write to the user record when the
				// same layout is chosen again.
				if (!item.equals(properties.getProperty(getLayoutPropertyName()))) {
					properties.setProperty(getLayoutPropertyName(), item);
					String newPreferencesStr = Preferences.propertiesToString(properties);
					if (user != null) {   
						userVO.setPreferences(newPreferencesStr);
						user.setVO(userVO);
					}
					if (AppPreferences.getInstance().getPreferences() != null) {
						AppPreferences.getInstance().getPreferences().setProperty(getLayoutPropertyName(), item);
					}
				}
				BaseEntityGraph.this.setShowWaitCursor(false);
	        } catch (Exception ex) {
	          ex.printStackTrace();
	          BaseEntityGraph.this.setShowWaitCursor(false);
	          BaseEntityGraph.this.setStatusMessage(ResourceBundle.getBundle("resource/easVisualizer").getString("TheSelectedActionCouldNotBeCompleted"), ex.getMessage(), (short) 2, 64);
	        }        
      }
    }
  }    

  private class SingularlyAttachedElementsAction extends AbstractAction {

    protected EntityGraphCell graphCell;

    public SingularlyAttachedElementsAction(EntityGraphCell elem) {
      super(ResourceBundle.getBundle("resource/easVisualizer").getString("ShowAllAttributes"));
      graphCell = elem;
    }

    /**
     * The checkbox's state after the click decides the outcome: the entity's singly connected
     * cells are shown or hidden, and the matching flag is stored on the cell so hideHiddenCells
     * and later popups keep the choice.
     */
    public void actionPerformed(ActionEvent event) {

      try {
        setShowWaitCursor(true);

        if (event.getSource() instanceof JCheckBoxMenuItem) {

          if ( ((JCheckBoxMenuItem)event.getSource()).isSelected()) {
            setViewSingularlyConnectedCells(graphCell, true);
            graphCell.setSingularlySelectedCellsViewStatus(true);       
          }
          else {
            setViewSingularlyConnectedCells(graphCell, false);
            graphCell.setSingularlySelectedCellsViewStatus(false);       
          }
        }
        setShowWaitCursor(false);

      } catch (Exception e) {
        BaseEntityGraph.this.setStatusMessage(ResourceBundle.getBundle("resource/easVisualizer").getString("TheSelectedActionCouldNotBeCompleted"), e.getMessage(), (short) 2, 64);
      }

    }
  }    
  
  private class ShowEntityResumeAction extends AbstractAction {

    protected EntityGraphCell graphCell;

    public ShowEntityResumeAction(EntityGraphCell elem) {
      super(ResourceBundle.getBundle("resource/easVisualizer").getString("EntityResume"));
      graphCell = elem;
    }

    /**
     * Fetches the full entity by id from the server, makes it the current entity in AppState and
     * switches the application to the entity panel. The wait cursor is reset on both paths, and
     * failures are logged and reported through handleError.
     */
    public void actionPerformed(ActionEvent event) {

      try {
        ProgressWaitManager.showWaitCursor(NoraAnalyzerApp.getInstance());

        EntityInfo vo = (EntityInfo) graphCell.getInfoObject();

        Entity entity =
            ServiceLocator.getInstance().getEntityHome().findById(
                AppState.getInstance().getDataSource(), vo.getId());
  
        AppState.getInstance().setEntity(entity);
        NoraAnalyzerApp.getInstance().showEntityPanel();

        ProgressWaitManager.resetCursor(NoraAnalyzerApp.getInstance());

      } catch (Exception e) {
        ProgressWaitManager.resetCursor(NoraAnalyzerApp.getInstance());
        logger.log(Level.SEVERE, e.getMessage(), e);
        AppState.getInstance().handleError(
            NoraAnalyzerApp.getInstance(),
            ResourceBundle.getBundle("resource/easVisualizer").getString("ErrorUsingFindByIdOnTheEntityTable") + e.getMessage()+" "+ResourceBundle.getBundle("resource/easVisualizer").getString("error"),
            ResourceBundle.getBundle("resource/easVisualizer").getString("UnrecoverableError"),
            0);
      }

    }
  }    

  private class ShowEntityEventsAction extends AbstractAction {

    protected EntityGraphCell graphCell;

    public ShowEntityEventsAction(EntityGraphCell elem) {
      super(Utilities.getNLS("EntityEvents"));
      graphCell = elem;
      setEnabled(shouldEnable());
    }

    /**
     * Enabled only if the server reports that the entity has events. Any failure in the lookup is
     * logged at INFO and leaves the action disabled.
     */
    private boolean shouldEnable(){
      boolean shouldAllowEvents=false;
      try{
        ProgressWaitManager.showWaitCursor(NoraAnalyzerApp.getInstance());
      EntityInfo entityInfo = (EntityInfo) graphCell.getInfoObject();
      
      Entity entity = ServiceLocator.getInstance().getEntityHome().findById(
            AppState.getInstance().getDataSource(), entityInfo.getId());

        shouldAllowEvents = entity.hasEvent();
        ProgressWaitManager.resetCursor(NoraAnalyzerApp.getInstance());
      }catch(Exception e){
        ProgressWaitManager.resetCursor(NoraAnalyzerApp.getInstance());
        logger.log(Level.INFO, e.getMessage(), e);
      }
      return shouldAllowEvents;
      
    }

    /**
     * Fetches the entity again, makes it current and opens the EntityEvents panel with both the
     * entity and its info. A failure inside setEntity is only logged, leaving the panel displayed.
     */
    public void actionPerformed(ActionEvent event) {
      try {
        ProgressWaitManager.showWaitCursor(NoraAnalyzerApp.getInstance());
      EntityInfo entityInfo = (EntityInfo) graphCell.getInfoObject();
      
      Entity entity = ServiceLocator.getInstance().getEntityHome().findById(
          AppState.getInstance().getDataSource(), entityInfo.getId());

        AppState.getInstance().setEntity(entity);
        EntityEventsView entityEventsView = (EntityEventsView) AppPanels.getInstance().displayPanel("EntityEvents");
        try {
          entityEventsView.setEntity(entity, entityInfo);
        } catch (Exception e) {
          logger.log(Level.SEVERE, e.getMessage(), e);
        }
      
        ProgressWaitManager.resetCursor(NoraAnalyzerApp.getInstance());
    } catch (Exception e) {
        ProgressWaitManager.resetCursor(NoraAnalyzerApp.getInstance());
        logger.log(Level.SEVERE, e.getMessage(), e);
      AppState.getInstance().handleError(
          NoraAnalyzerApp.getInstance(),
          ResourceBundle.getBundle("resource/easVisualizer").getString("ErrorUsingFindByIdOnTheEntityTable")
          + e.getMessage()+" "
          + ResourceBundle.getBundle("resource/easVisualizer").getString("error"),
          ResourceBundle.getBundle("resource/easVisualizer").getString("UnrecoverableError"),
          0);
    }
    }
  }

  private class ShowEntityGraphAction extends AbstractAction {

    protected EntityGraphCell graphCell;

    public ShowEntityGraphAction(EntityGraphCell elem) {
      super(ResourceBundle.getBundle("resource/easVisualizer").getString("ShowEntityGraph"));
      graphCell = elem;
    }

    /**
     * Hands the cell's EntityInfo to setEntityGraph; a cell whose info object is not an EntityInfo
     * is ignored.
     */
    public void actionPerformed(ActionEvent event) {

      Object infoObject = graphCell.getInfoObject();
      if ( infoObject instanceof EntityInfo ) {
        setEntityGraph((EntityInfo) infoObject);
      }

    }
  }    

  private class ShowRelatedEntitiesAction extends AbstractAction {

    protected EntityGraphCell graphCell;

    public ShowRelatedEntitiesAction(EntityGraphCell elem) {
      super(ResourceBundle.getBundle("resource/easVisualizer").getString("ShowRelatedEntities"));
      graphCell = elem;
    }

    /**
     * Returns at once for a cell without an EntityInfo. Otherwise it starts
     * ShowRelatedEntitiesSwingThread: doWork collects the related entities and their resolution
     * details, and finishWork adds them to the graph and lays out only the new cells.
     */
    public void actionPerformed(ActionEvent event) {
      String dataSourceID = ""; 
      AppState.getInstance().getDataSource();
      EntityInfo vo;
  
      if ( !(graphCell.getInfoObject() instanceof EntityInfo) ) {
        return;
      }
      
      vo = (EntityInfo) graphCell.getInfoObject();
    
      try {
  
        ShowRelatedEntitiesSwingThread swingThread  =
            new ShowRelatedEntitiesSwingThread(this, graphCell, vo);
        swingThread.start();
        
      } catch (Exception e) {
        setStatusMessage(ResourceBundle.getBundle("resource/easVisualizer").getString("TheSelectedActionCouldNotBeCompleted"), e.getMessage(), (short) 2, 64);
      }
    
    }

    /**
     * Holds the action, for the SepRelation home and the array diff, the collected buckets and the
     * clicked cell, which becomes the anchor of the layout.
     */
    private class ShowRelatedEntitiesSwingThread extends SwingThread {

      private ShowRelatedEntitiesAction parentAction;
      private List itemsToGraph;
      private DefaultGraphCell graphCell;

      public ShowRelatedEntitiesSwingThread(ShowRelatedEntitiesAction parent,
        DefaultGraphCell cell, EntityInfo vo) {
        super(vo);

        this.parentAction = parent;
        this.graphCell = cell;

        // The wait cursor set here is reset on the error path and in the finally block of
        // finishWork.
        graph.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      }

      /**
       * For each SepRelation of the entity, takes the id on the other side and loads that entity's
       * info. It also loads the resolution details for the relation from the entity's own record,
       * and stores all three in a bucket. The first exception stops the loop and is returned as
       * the result; null is returned on success, and buckets gathered before a failure are kept.
       */
      public Object doWork(Object input) {
        Exception exception = null;

        if (!(input instanceof EntityInfo)) {
          return exception;
        }
        EntityInfo vo = (EntityInfo) input;
        long entityID = vo.getId();
          
        try {
          SepRelationHome sepRelationHome = parentAction.getSepRelationHome();
          Iterator it = sepRelationHome.selectByEntityId( 
            AppState.getInstance().getDataSource(), entityID).iterator();
          
          while ( it.hasNext() ) {
            Thread.yield();
            
            if (itemsToGraph == null)
              itemsToGraph = new ArrayList();
            SepRelationVO relation = (SepRelationVO) it.next();
            // find the "other" entity that isn't this entityID  
            long entityID1 = relation.getEntityId();
              
            long entityID2 = relation.getRelatedToId();
            long realOtherID = -1;
            // The other entity is whichever end of the relation is not this one. For example, for
            // entity 10, a relation (10 to 25) gives 25, and so does (25 to 10).
            if (entityID != relation.getEntityId() ) {
              realOtherID = entityID1;  
            } else {
              realOtherID = entityID2;
            }
            EntityHome entityHome = ServiceLocator.getInstance().getEntityHome();

            entityHome.findById(AppState.getInstance().getDataSource(), realOtherID);

            EntityInfo otherEntity =  entityHome.selectInfoById(AppState.getInstance().getDataSource(), 
              realOtherID );
           

            long erResoultionID = relation.getMatchId();
            List conflictList = entityHome.findById(AppState.getInstance().getDataSource(), entityID).getERResolutionInfo(relation.getId());

            RelatedItemsToGraph bucket = 
              new RelatedItemsToGraph(vo, otherEntity, conflictList);
            itemsToGraph.add(bucket);
              
            Thread.yield();
          }
        } catch (Exception e) {
          exception = e;
        }
      
        return exception;
      }
  
      /**
       * After reporting an error, processing still continues with whatever buckets were collected.
       * All cells present beforehand are locked, and each entity's flag is remembered by label
       * before its hidden cells are shown. The related entities and their conflicts are then
       * added, and only the cells that did not exist before are inserted into the layout cache and
       * laid out around the clicked cell.
       */
      public void finishWork(Object result, boolean errorOccurred,
        Exception exception) {
  
        if (errorOccurred) {
          // error
          setStatusMessage(ResourceBundle.getBundle("resource/easVisualizer").getString("TheSelectedActionCouldNotBeCompleted"),
            exception.getMessage(), (short) 2, 64);
          graph.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
  
        try {
          // addEntityInfo reads only the first column, so this requests every attribute class for
          // each related entity.
          String[][] selectedAttributes =
          {
              {"NAME", "ALL"},
              {"ADDRESS", "ALL"},
              {"number", "ALL"},
              {"attribute", "ALL"},
              {"EMAIL", "ALL"},
          };
          // need to add all of the items from the itemsToGraph list
          Object[] cells = getCells();
          Map map = new HashMap();
          boolean viewStatus;          
          for (int k=0; k < cells.length; k++) {
            if (cells[k] instanceof BaseGraphCell)
              ((BaseGraphCell)cells[k]).setLocked(true);
            if ( cells[k] instanceof EntityGraphCell ) {
              EntityGraphCell cell = (EntityGraphCell)cells[k];

              viewStatus = cell.getSingularlySelectedCellsViewStatus();
              map.put(cell.getTooltipString(),new Boolean(viewStatus));
              // Showing cells does not change the entity's stored flag, so the hideHiddenCells
              // call inside layoutGraph later re-hides them according to each flag.
              setViewSingularlyConnectedCells(cell, true);
            }  
          }

          
          if (itemsToGraph != null) {
            
            Iterator it = itemsToGraph.iterator();
            Object obj;
            while ( it.hasNext() ) {
              obj = it.next();
              if ( obj instanceof RelatedItemsToGraph ) {
                RelatedItemsToGraph bucket = (RelatedItemsToGraph) obj;
                // addEntityInfo skips an entity already in the graph. The conflict list is then
                // drawn with the related entity as id1 and the base entity as id2.
                addEntityInfo(bucket.getMatchedEntityInfo(), selectedAttributes);
                addConflictInfoList(bucket.getMatchedEntityID(), bucket.getEntityID(), bucket.getResolutionDetailList(), false); //Do not highlight the existing or other conflicts for showing drilldown conflicts.
              }
            }
          }
          // do a diff to determine which new cells are added and layout
          DefaultGraphCell[] newCells = getCells();
          // Passing the array held before the additions gives only the new cells. getArrayDiffs
          // returns null when the cell count is unchanged.
          DefaultGraphCell[] diffArray =
              parentAction.getArrayDiffs((DefaultGraphCell[]) cells,
              newCells);

          DefaultGraphCell[] jCells = diffArray;  
          
          graph.getGraphLayoutCache().insert(jCells);
          
          layoutGraph(jCells, graphCell, null);
          // re-enable the editing

          for (int k=0; k < newCells.length; k++) {
            if (newCells[k] instanceof BaseGraphCell)
              ((BaseGraphCell)newCells[k]).setLocked(false);

            if ( newCells[k] instanceof EntityGraphCell ) {
              // restore the view status
              EntityGraphCell cell = (EntityGraphCell)newCells[k];        

              // Entities are matched by label, so entities that existed before get back their
              // remembered flag; new entities are not in the map and are not touched.
              if ( map.containsKey(cell.getTooltipString()) ) {
                cell.setSingularlySelectedCellsViewStatus(
                  ((Boolean)map.get(cell.getTooltipString())).booleanValue()
                  );
              } 
            }

          }

          // The status reports how many new entity cells were added, or that there were none when
          // the diff is empty.
          int cnt = 0;
          if ( jCells != null && jCells.length > 0 ) {
            for (int k=0; k < jCells.length; k++) {
              if ( jCells[k] instanceof EntityGraphCell )
                cnt++;
            }          
            
            setStatusMessage(ResourceBundle.getBundle("resource/easVisualizer").getString("EntitiesAddedToGraph") + cnt);        
          } else {
            setStatusMessage(ResourceBundle.getBundle("resource/easVisualizer").getString("ThereAreNoRelatedEntitiesForThisEntity"));        
          }
  
        } catch (Exception e) {
          setStatusMessage(ResourceBundle.getBundle("resource/easVisualizer").getString("TheSelectedActionCouldNotBeCompleted"), e.getMessage(), (short) 2, 64);
        } finally {
          graph.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
  
      }

      /**
       * One related entity found by doWork: the base entity, the entity on the other side of the
       * relation, and the EntityResolutionDetailInfo list for that relation. getMatchedEntityID
       * and getEntityID feed addConflictInfoList as id1 and id2.
       */
      private class RelatedItemsToGraph 
      {
        private EntityInfo entityInfo;
        private EntityInfo matchedEntityInfo;
        private List resolutionDetailList;  // list of EntityResolutionDetailInfo
        
        public RelatedItemsToGraph(EntityInfo _entityInfo, EntityInfo _matchedEntityInfo, List _resolutionDetailList) {
          this.entityInfo = _entityInfo;    
          this.matchedEntityInfo = _matchedEntityInfo;    
          this.resolutionDetailList = _resolutionDetailList;    
        }               
        
        public EntityInfo getEntityInfo() { return this.entityInfo; }   
        public EntityInfo getMatchedEntityInfo() { return this.matchedEntityInfo; }   
        public List getResolutionDetailList() { return this.resolutionDetailList;} 
        
        public long getEntityID( ) { return this.entityInfo.getId(); }
        public long getMatchedEntityID( ) { return this.matchedEntityInfo.getId(); }
      } 
    }

    /**
     * Cells are compared with equals in a nested scan. For example, a1 [A,B] and a2 [A,B,C,D] give
     * [C,D]. Null comes back when both are the same array, when the lengths are equal, when a2 is
     * shorter or when nothing new is found.
     */
    private DefaultGraphCell[] getArrayDiffs(DefaultGraphCell[] a1, DefaultGraphCell[] a2) {
      // returns the cells of a2 that are not in a1
  
      List l = new ArrayList();
      boolean found;
      
      if ( a1.equals(a2) || a1.length == a2.length )
        return null;
      
      if ( a1.length < a2.length ) {
        // the "new" cells are in a2
        for (int k=0; k < a2.length; k++) {
          found = false;
          for (int i=0; i < a1.length; i++) {
            if ( a2[k].equals(a1[i]) ) {
              found = true;
              break;
            }
          }
          if ( !found )
            l.add(a2[k]);
        }
          
        if ( l.size() > 0 ) {
          DefaultGraphCell[] cell = new DefaultGraphCell[l.size()];
          l.toArray(cell);
  
          return cell;
        } else {
          return null;
        }
      } else {
        // some cell was deleted, do nothing
        return null;
      }  
    }
  
    /**
     * Looks up the SepRelation home through the ServiceLocator name and narrows it with
     * PortableRemoteObject. On failure, the error is logged and reported through handleError, and
     * null is returned, so the caller's later use fails inside its own try block.
     */
    public SepRelationHome getSepRelationHome() 
    {
      SepRelationHome sepRelationHome = null;
      try
      {
        sepRelationHome = (SepRelationHome) PortableRemoteObject.narrow(ServiceLocator.getInstance().getHome("com/norvono/seprelation/SepRelation"), SepRelationHome.class);
        
      }
      catch( Exception exception )
      {
        logger.log( Level.SEVERE, exception.getMessage(), exception);
        AppState.getInstance().handleError(BaseEntityGraph.this,
                                         ResourceBundle.getBundle("resource/easVisualizer").getString("ErrorAccessingTheSepRelationHomeTableByEntityID")+ exception.getMessage()+" "+ResourceBundle.getBundle("resource/easVisualizer").getString("error"),
                                         ResourceBundle.getBundle("resource/easVisualizer").getString("UnrecoverableError"),
                                         0);
      }
      return sepRelationHome;
    }
  }

  private class HideSelectedAttribute extends AbstractAction {
    protected AttributeGraphCell graphCell;

    public HideSelectedAttribute(AttributeGraphCell cell) {
      super(ResourceBundle.getBundle("resource/easVisualizer").getString("HideAttribute"));
      graphCell = cell;
    }

    /**
     * Hides the attribute cell together with all its edges.
     */
    public void actionPerformed(ActionEvent event) {
      setAttributeAndEdgesVisible(graphCell, false);
    }
  }  

  private class WindowSizeAction extends AbstractAction {
    protected String item;
    
    /**
     * Percentage items keep their literal text as the menu name; the others replace the "Name"
     * value, which is Action.NAME, with their localized text. item keeps the raw key, which
     * actionPerformed parses.
     */
    public WindowSizeAction(String aItem) {
      super(aItem);
      if (aItem.indexOf('%') == -1 )
        putValue("Name", ResourceBundle.getBundle("resource/easVisualizer").getString(aItem));

      item = aItem;
    }
    
    /**
     * Maps the item to a scale. "FitToWindow" gives the sentinel and a percentage is parsed, so
     * "75%" gives 75 and then 0.75. Anything else falls back to ACTUAL_SIZE.
     */
    public void actionPerformed(ActionEvent event) {
      if (event.getSource() instanceof JRadioButtonMenuItem) {
        ((JRadioButtonMenuItem)event.getSource()).setSelected(true);
        
        double scale;
        
        if ( "FitToWindow".equalsIgnoreCase(item) ) {
          scale = FIT_TO_WINDOW ;
        } else {
          if ( item.indexOf('%') != -1 ) {
            int i = Integer.parseInt(item.substring(0,item.indexOf('%')));
            scale = (i / 100.0);
          } else {
            scale = ACTUAL_SIZE;  
          }
        }
        
        setScale(scale);
      }  
    }
  }  
    
  /**
   * Sets the visibility of the cells that the entity reports as connected only to itself in the
   * current model; the entity's stored flag is left unchanged.
   */
  private void setViewSingularlyConnectedCells(EntityGraphCell cell, boolean statusFlag) {
    super.graph.setVisible(cell.getSingularlyConnectedCells(super.graph.getModel()), statusFlag);
  }      
  
  private void setAttributeAndEdgesVisible(final AttributeGraphCell cell, final boolean flag) {
    super.graph.setVisible(cell,cell.getEdges(),flag);
  }
  
  /**
   * Thin wrappers over EntityElementDeDuplicator. addEntityInfo treats each returned element as a
   * group holding one representative value and the attribute id list of every duplicate merged
   * into it.
   */
  private List removeNameListDups(List l) {
    return EntityElementDeDuplicator.removeNameListDups(l);
  }
  
  private List removeNumberListDups(List l) {
    return EntityElementDeDuplicator.removeNumberListDups(l);
  }
  
  private List removeAttributeListDups(List l) {
    return EntityElementDeDuplicator.removeAttributeListDups(l);
  }
  
  private List removeAddressVOListDups(List l) {
    return EntityElementDeDuplicator.removeAddressVOListDups(l);
  }
  private List removeEMailAddressVOListDups(List l) {
    return EntityElementDeDuplicator.removeEmailListDups(l);
  }
  
}
