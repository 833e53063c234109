package com.norvono.swing.disclosed_relationships;

import static com.norvono.noraanalyzer.Ui.*;
import static org.junit.Assert.*;

import com.norvono.common.AppState;
import com.norvono.disclosedrelation.DisclosedRelationVO;
import com.norvono.entityresolutiondetail.EntityResolutionDetailInfo;
import com.norvono.noraanalyzer.ServiceLocator;
import com.norvono.stubs.analyzer.AnalyzerServer;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class DisclosedRelationshipDefinitionViewTest {

    @Test
    public void createsTheRelationOnceBothSidesAreChosen() throws Exception {
        AnalyzerServer.install();
        DisclosedRelationshipDefinitionView v = edt(DisclosedRelationshipDefinitionView::new);
        List<EntityPanel> sides = all(v, EntityPanel.class);
        JButton create = all(v, JButton.class).stream().filter(b -> "Create".equals(b.getText())).findFirst().get();
        assertFalse(create.isEnabled());
        choose(sides.get(0), "1");
        assertFalse(create.isEnabled());
        choose(sides.get(1), "3");
        assertTrue(create.isEnabled());

        JTextField description = all(v, JTextField.class).stream().filter(t -> SwingUtilities.getAncestorOfClass(EntityPanel.class, t) == null).findFirst().get();
        String s150 = new String(new char[150]).replace('\0', 'x');
        edt(() -> description.setText(s150 + "y"));          // over 150: the insert is dropped
        assertEquals("", description.getText());
        edt(() -> description.setText("Cousins"));

        SwingUtilities.invokeLater(create::doClick);
        assertEquals("The disclosed relationship was created.", closeMessage("Disclosed Relationship Added"));
        // the relation 1-3 now holds a disclosed-relation detail with the description
        List<EntityResolutionDetailInfo> details = ServiceLocator.getInstance().getEntityHome()
            .findById(AppState.getInstance().getDataSource(), 1).getERResolutionInfo(2);
        assertTrue(details.stream().anyMatch(d -> d.getRelatedObject1VOClass() == 5
            && "Cousins".equals(((DisclosedRelationVO) d.getRelatedObject1()).getDescription())));
    }

    private static void choose(EntityPanel side, String id) throws Exception {
        edt(() -> {
            find(side, JTextField.class, "entityId").setText(id);
            find(side, JButton.class, "find").doClick();
        });
    }
}
