/*
 * Draws one entity and the entities tied to it by separation relations, as a graph built on
 * BaseEntityGraph. setEntity records the entity info and calls the inherited createGraph.
 * setupGraph takes the centre ID and adds that entity. Then, for each relation from the home that
 * getSepRelationHome returns, it adds the other end and the resolution info linking it to the
 * centre, and finally sets the subtitle. Failures inside setupGraph are only printed, while a
 * failed home lookup is logged and reported to the user.
 */
package com.norvono.swing.graph;

import com.norvono.common.AppState;
import com.norvono.entity.Entity;
import com.norvono.entity.EntityHome;
import com.norvono.entity.EntityInfo;
import com.norvono.noraanalyzer.ServiceLocator;
import com.norvono.seprelation.SepRelationHome;
import com.norvono.seprelation.SepRelationVO;

import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.rmi.PortableRemoteObject;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class EntityGraph extends BaseEntityGraph {
    /**
     * setEntity clears this field, so setupGraph uses it only when it is set some other way; when
     * set, it takes precedence over entityInfo.
     */
    protected Entity entity = null;
    protected EntityInfo entityInfo = null;

    /**
     * Type pairs passed to addEntityInfo for every node. The table is the same as ConflictGraph's
     * except for "ALL" in the "attribute" entry.
     */
    static final String[][] DEFAULT_ENTITY_TYPES = new String[][] {{"NAME", "NAME"}, {"ADDRESS", "ADDRESS"},
                                                   {"number", "SSN"}, {"number", "PH"}, {"attribute", "ALL"},
                                                   {"EMAIL", "EMAIL"}
                                                   };

    public EntityGraph() {
        super();
        super.setTitle(ResourceBundle.getBundle("resource/easVisualizer").getString("EntityRelationshipGraph"));
        super.setIcon(new ImageIcon(this.getClass().getResource("/image/entity_graph_16.gif")));
    }

    public String getLayoutPropertyName() {
        return "entityGraphLayout";
    }

    public void setEntity(EntityInfo entity) {
        this.entity = null;
        this.entityInfo = entity;
        createGraph();
    }

    public void cellClicked(CellClickEvent e) {

        super.cellClicked(e);
    }

    public void setupGraph() {
        // Stays 0 if neither entity nor entityInfo is set.
        long entityID = 0;

        try {
            if (entity != null) entityID  = entity.getVO().getId();
            else if (entityInfo != null) entityID = entityInfo.getId();
            EntityHome home = ServiceLocator.getInstance().getEntityHome();

            // This local EntityInfo hides the entity field for the rest of the method; the field
            // itself is not changed.
            EntityInfo entity = home.selectInfoById(AppState.getInstance().getDataSource(), entityID);
            addEntityInfo(entity, DEFAULT_ENTITY_TYPES);

            SepRelationHome sepHome = getSepRelationHome();
            List relations = sepHome.selectByEntityId(AppState.getInstance().getDataSource(),
                                                      entityID);

            // With a null list, only the centre node has been added and the subtitle is not set.
            if (relations == null)
                return;

            for (Iterator i = relations.iterator(); i.hasNext(); ) {
                SepRelationVO relation = (SepRelationVO)i.next();
                long relatedID;

                relation.getEntityId();
                // Picks the end that is not the centre: with centre 7, a relation from 7 to 12 and
                // one from 12 to 7 both give 12.
                if (entityID == relation.getEntityId()) {
                    relatedID = relation.getRelatedToId();
                }
                else {
                    relatedID = relation.getEntityId();
                }
                home.findById(AppState.getInstance().getDataSource(),
                              relatedID);
                EntityInfo relatedInfo = home.selectInfoById(AppState.getInstance().getDataSource(),
                                                             relatedID);

                Entity parent = home.findById(AppState.getInstance().getDataSource(),
                                              entityID);

                addEntityInfo(relatedInfo, DEFAULT_ENTITY_TYPES);
                relation.getMatchId();
                // The resolution info comes from the centre entity, keyed by the relation's own
                // ID. It is added with the related ID first and the centre ID second.
                List erInfoList = parent.getERResolutionInfo(relation.getId());
                addConflictInfoList(relatedInfo.getId(), entityID, erInfoList, false);
            }
            // The subtitle is the bundle's "Entity" text, a colon and the ID, e.g. ending in ": 7"
            // for ID 7; " - " goes as the second argument.
            super.setSubTitle(ResourceBundle.getBundle("resource/easVisualizer").getString("Entity") + ": " + entityID,
                              " - ");
        }
        catch (Exception e) {
            // Any failure, even in a single relation, ends the loop and is only printed to
            // standard error; no dialog is shown.
            e.printStackTrace();

        }
    }

    /**
     * Looks up the home by name through ServiceLocator and narrows it to SepRelationHome with
     * PortableRemoteObject, as remote references require. On failure it logs the error, reports it
     * through the error handler and returns null.
     */
    public SepRelationHome getSepRelationHome() {
        try {
            return
                (SepRelationHome)PortableRemoteObject.narrow(ServiceLocator.getInstance().getHome(
                    "com/norvono/seprelation/SepRelation"),
                    SepRelationHome.class);
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            AppState.getInstance().handleError(this,
                                               ResourceBundle.getBundle("resource/easVisualizer").
                                               getString("ErrorAccessingTheSepRelationHomeTableByEntityID")
                                               + e.getMessage() + " " +
                                               ResourceBundle.getBundle("resource/easVisualizer").getString(
                                                   "error")
                                               , ResourceBundle.getBundle("resource/easVisualizer").getString(
                                                   "UnrecoverableError"), JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }
}
