/*
 * Shows the entities and conflict links of one separation conflict as a graph built on
 * BaseEntityGraph. setConflict stores the conflict ID and calls the inherited createGraph.
 * setupGraph reads that ID, fetches the conflict's relation list through ServiceLocator and passes
 * each relation to addSepConflictRelation. That method adds both end entities and, when they
 * differ, the resolution info that links them. Errors in one relation are caught and reported
 * there, so the remaining relations are still processed.
 */
package com.norvono.swing.graph;

import com.norvono.common.AppState;
import com.norvono.entity.Entity;
import com.norvono.entity.EntityHome;
import com.norvono.entity.EntityInfo;
import com.norvono.noraanalyzer.ServiceLocator;
import com.norvono.sepconflictrelation.SepConflictRelationVO;

import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class ConflictGraph extends BaseEntityGraph {
    protected long conflictID;

    /**
     * Type pairs passed to addEntityInfo for every node. The table matches EntityGraph's except
     * for the "attribute" entry, whose second value here is null instead of "ALL".
     */
    static final String[][] DEFAULT_CONFLICT_TYPES = new String[][] {{"NAME", "NAME"}, {"ADDRESS", "ADDRESS"},
                                                     {"number", "SSN"}, {"number", "PH"}, {"attribute", null},
                                                     {"EMAIL", "EMAIL"}
                                                     };


    public ConflictGraph() {

        super();
        super.setTitle(ResourceBundle.getBundle("resource/easVisualizer").getString("RoleAlertGraph"));
        super.setIcon(new ImageIcon(this.getClass().getResource("/image/entity_graph_16.gif")));
    }


    /**
     * Differs from the "entityGraphLayout" name that EntityGraph returns.
     */
    public String getLayoutPropertyName() {

        return "conflictGraphLayout";
    }

    /**
     * setupGraph reads the ID from this field, so it is assigned before createGraph is called.
     */
    public void setConflict(long conflictID) {

        this.conflictID = conflictID;
        createGraph();
    }

    public void setupGraph() {
        try {
            // A failure while fetching the conflict or its list ends the whole loop here. Failures
            // inside addSepConflictRelation are caught there, and the loop goes on.
            for (Iterator i = ServiceLocator.getInstance().getSepConflict(conflictID).getSepConflictRelationList().
                              iterator(); i.hasNext(); ) {
                SepConflictRelationVO vo = (SepConflictRelationVO)i.next();

                addSepConflictRelation(vo);
            }
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            // The message is the bundle text joined directly to the exception message, then a
            // space and the bundle's "error" text.
            AppState.getInstance().handleError(this,
                                               ResourceBundle.getBundle("resource/easVisualizer").getString(
                                                   "ErrorAccessingTheSepConflictTable")
                                               + e.getMessage() + " " +
                                               ResourceBundle.getBundle("resource/easVisualizer").getString("error")
                                               , ResourceBundle.getBundle("resource/easVisualizer").getString(
                                                   "UnrecoverableError"), JOptionPane.ERROR_MESSAGE);
        }
    }

    public void addSepConflictRelation(SepConflictRelationVO vo) {
        try {
            long parentID = vo.getParentEntityId();
            long childID = vo.getChildEntityId();
            EntityHome home = ServiceLocator.getInstance().getEntityHome();
            // Both ends are looked up within the relation's match ID. The parent Entity is loaded
            // by ID alone so its resolution info for this conflict and child can be read.
            EntityInfo parent = home.selectInfoByEntityResolutionIdEntityId(
                                    AppState.getInstance().getDataSource(),
                                    vo.getMatchId(),
                                    vo.getParentEntityId());
            EntityInfo child = home.selectInfoByEntityResolutionIdEntityId(
                                   AppState.getInstance().getDataSource(),
                                   vo.getMatchId(),
                                   vo.getChildEntityId());
            Entity entity = home.findById(AppState.getInstance().getDataSource(),
                                          vo.getParentEntityId());
            List erInfoList = entity.getConflictERResolutionInfo(vo.getConflictId(),
                                                                 vo.getChildEntityId());

            // Both ends are always passed to addEntityInfo. When parent and child IDs are equal,
            // e.g. both 5, no conflict link is added between them.
            addEntityInfo(parent, DEFAULT_CONFLICT_TYPES);
            addEntityInfo(child, DEFAULT_CONFLICT_TYPES);
            if (parentID != childID) {
                addConflictInfoList(parent.getId(),
                                    child.getId(),
                                    erInfoList,
                                    true);
            }

        }
        catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            AppState.getInstance().handleError(this,
                                               ResourceBundle.getBundle("resource/easVisualizer").getString(
                                                   "ErrorAccessingTheEntityRoleAlertInfo")
                                               + e.getMessage() + " " +
                                               ResourceBundle.getBundle("resource/easVisualizer").getString("error")
                                               , ResourceBundle.getBundle("resource/easVisualizer").getString(
                                                   "UnrecoverableError"), JOptionPane.ERROR_MESSAGE);
        }
    }
}
