package com.norvono.swing.gem;

import static com.norvono.noraanalyzer.Ui.*;
import static org.junit.Assert.*;

import com.norvono.common.AppState;
import com.norvono.entity.Entity;
import com.norvono.gemevent.GemEventInfo;
import com.norvono.noraanalyzer.ServiceLocator;
import com.norvono.stubs.analyzer.AnalyzerServer;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.junit.Test;

public class EventDetailsViewTest {

    @Test
    public void showsTheEventsFields() throws Exception {
        AnalyzerServer.install();
        Entity entity = ServiceLocator.getInstance().getEntityHome().findById(AppState.getInstance().getDataSource(), 1);
        GemEventInfo event = entity.getEventsOfType(1, new Date(0), new Date()).stream()
                                   .filter(e -> "DEP-1002".equals(e.getEventRef())).findFirst().get();
        EventDetailsView v = edt(() -> new EventDetailsView(entity, event));
        Map<String, String> fields = new HashMap<>();
        for (NameAndValuePanel p : all(v, NameAndValuePanel.class)) fields.put(p.getName(), ((JLabel) p.getComponent(1)).getText());
        assertEquals("1 - John A Smith", fields.get("Associated entity"));
        assertEquals("CUST - Customer file", fields.get("Data source - description"));
        assertEquals("C-77", fields.get("External ID"));
        assertEquals("Springfield branch", fields.get("Location"));
        assertEquals("9,800.00", fields.get("Value"));
        assertEquals("USD", fields.get("Unit of measure"));
        String memos = all(v, JTextArea.class).stream().map(JTextArea::getText).collect(Collectors.joining("|"));
        assertEquals("Just under the reporting limit|Flagged by the branch manager", memos);
        assertTrue(all(v, JLabel.class).stream().anyMatch(l -> "Review".equals(l.getText())));
    }
}
