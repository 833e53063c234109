package com.norvono.swing.gem;

import static com.norvono.noraanalyzer.Ui.*;
import static org.junit.Assert.*;

import com.norvono.common.AppState;
import com.norvono.entity.Entity;
import com.norvono.entity.EntityInfo;
import com.norvono.noraanalyzer.AppPanels;
import com.norvono.noraanalyzer.ServiceLocator;
import com.norvono.stubs.analyzer.AnalyzerServer;

import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;

import org.junit.Test;

public class EntityEventsViewTest {

    @Test
    public void summaryEventsOfTypeDetailsReportAndReversedDates() throws Exception {
        AnalyzerServer.install();
        String ds = AppState.getInstance().getDataSource();
        Entity entity = ServiceLocator.getInstance().getEntityHome().findById(ds, 1);
        EntityInfo info = ServiceLocator.getInstance().getEntityHome().selectInfoById(ds, 1);
        EntityEventsView v = edt(() -> (EntityEventsView) AppPanels.getInstance().displayPanel("EntityEvents"));
        edt(() -> v.setEntity(entity, info));
        EntityEventTypeSummaryTable summary = find(v, EntityEventTypeSummaryTable.class, null);
        EventsOfTypeTable events = find(v, EventsOfTypeTable.class, null);
        assertEquals(2, summary.getRowCount());
        assertEquals("4", label(v, "totalCountValueLbl").getText());

        edt(() -> summary.setRowSelectionInterval(0, 0));
        long type = summary.getSelectedEventSummaryByTypeInfo().getEventTypeID();
        assertEquals(summary.getSelectedEventSummaryByTypeInfo().getCount(), events.getRowCount());
        edt(() -> events.setRowSelectionInterval(0, 0));
        assertEquals(type, events.getSelectedGemEventInfo().getEventTypeId());

        edt(() -> events.dispatchEvent(new MouseEvent(events, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1)));
        JDialog details = dialog("Event Details");
        assertNotNull(find(details.getContentPane(), EventDetailsView.class, null));
        edt(() -> { details.dispose(); });

        edt(() -> { find(v, JButton.class, null).doClick(); });   // the Report button comes first
        JDialog report = dialog("Report");
        String html = find(report.getContentPane(), JEditorPane.class, "report").getText();
        assertTrue(html, html.contains("Entity 1") && html.contains("DEP-1001"));
        edt(() -> { report.dispose(); });

        // a slash date with a two-digit year is read in this century
        List<JFormattedTextField> dates = all(v, JFormattedTextField.class);
        edt(() -> dates.get(0).setText("1/5/24"));
        edt(() -> { dates.get(0).commitEdit(); return null; });
        assertEquals("2024-01-05", new SimpleDateFormat("yyyy-MM-dd").format(dates.get(0).getValue()));

        // a from date after the through date asks the server for that interval: no events in it
        edt(() -> dates.get(0).setValue(new Date(System.currentTimeMillis() + 5L * 86400000)));
        JButton update = all(v, JButton.class).stream().filter(b -> "Update View".equals(b.getText())).findFirst().get();
        assertTrue(update.isEnabled());
        edt(() -> { update.doClick(); });
        assertEquals(0, summary.getRowCount());
        assertEquals(0, events.getRowCount());
        assertEquals("0", label(v, "totalCountValueLbl").getText());
    }

    private static JLabel label(Object view, String field) throws Exception {
        java.lang.reflect.Field f = EntityEventsView.class.getDeclaredField(field);
        f.setAccessible(true);
        return (JLabel) f.get(view);
    }
}
