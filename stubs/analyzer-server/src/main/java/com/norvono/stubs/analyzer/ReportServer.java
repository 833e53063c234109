package com.norvono.stubs.analyzer;

import com.norvono.gemevent.GemEventInfo;
import com.norvono.name.NameVO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analyzer's report server: answers GET /report?report=ALL_EVENTS_REPORT with an
 * HTML list of one entity's events, read from the same AnalyzerData. Parameters: entity_id,
 * event_type_id (empty for all types), From_Date_Year/Month/Day and Thru_Date_Year/Month/Day
 * (month 1-12); the interval includes both days. Listens on the loopback interface only.
 */
class ReportServer {
    private final AnalyzerData data;
    private final HttpServer server;

    ReportServer(AnalyzerData data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/report", this::handle);
        server.start();
    }

    /** The address of the reports, e.g. http://127.0.0.1:40123/report. */
    String getURL() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort()
               + "/report";
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Map<String, String> p = parameters(exchange.getRequestURI().getRawQuery());
            if (!"ALL_EVENTS_REPORT".equals(p.get("report"))) {
                status = 404;
                body = page("Unknown report", "<p>No report named " + html(p.get("report")) + ".</p>");
            }
            else body = allEventsReport(p);
        } catch (IllegalArgumentException e) {
            status = 400;
            body = page("Bad report request", "<p>" + html(e.getMessage()) + "</p>");
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String allEventsReport(Map<String, String> p) {
        long entityId = number(p, "entity_id");
        String type = p.get("event_type_id");
        long typeId = type == null || type.length() == 0 ? 0 : number(p, "event_type_id");
        Date from = date(p, "From_Date", 0, 0, 0);
        Date thru = date(p, "Thru_Date", 23, 59, 59);
        StringBuilder b = new StringBuilder();
        synchronized (data) {
            if (!data.hasEntity(entityId)) throw new IllegalArgumentException("no entity " + entityId);
            NameVO name = data.entityInfo(entityId).getName();
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
            b.append("<p>Entity ").append(entityId).append(name == null ? "" : " - " + html(name.getFullName()))
             .append("<br>").append(df.format(from)).append(" - ").append(df.format(thru));
            if (typeId != 0) b.append("<br>").append(html(data.eventTypes.get(typeId)));
            b.append("</p>\n<table border=\"1\"><tr><th>Date</th><th>Type</th><th>Data source</th><th>Account</th>"
                     + "<th>Reference</th><th>Location</th><th>Value</th><th>Quantity</th><th>Unit</th></tr>\n");
            List<GemEventInfo> events = data.events(entityId, typeId, from, thru);
            DateFormat dtf = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
            DecimalFormat money = new DecimalFormat("#,##0.00");
            double total = 0;
            for (GemEventInfo e : events) {
                total += e.getEventValue();
                b.append("<tr><td>").append(dtf.format(e.getSysCreateDate())).append("</td><td>")
                 .append(html(data.eventTypes.get(e.getEventTypeId()))).append("</td><td>").append(html(e.getDsrcDesc()))
                 .append("</td><td>").append(html(e.getDsrcAcct())).append("</td><td>").append(html(e.getEventRef()))
                 .append("</td><td>").append(html(e.getEventLoc())).append("</td><td>")
                 .append(money.format(e.getEventValue())).append("</td><td>").append(money.format(e.getEventQty()))
                 .append("</td><td>").append(html(e.getEventUom())).append("</td></tr>\n");
            }
            b.append("</table>\n<p>Events: ").append(events.size()).append("<br>Total value: ")
             .append(money.format(total)).append("</p>");
        }
        return page("All events", b.toString());
    }

    private static Map<String, String> parameters(String query) {
        Map<String, String> map = new HashMap<String, String>();
        if (query == null) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static long number(Map<String, String> p, String name) {
        try {
            return Long.parseLong(p.get(name));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(name + " must be a number");
        }
    }

    /** prefix_Year, prefix_Month (1-12) and prefix_Day at the given time of day. */
    private static Date date(Map<String, String> p, String prefix, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.setLenient(false);
        c.set((int)number(p, prefix + "_Year"), (int)number(p, prefix + "_Month") - 1, (int)number(p, prefix + "_Day"),
              hour, minute, second);
        try {
            return c.getTime();
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(prefix + " is not a valid date");
        }
    }

    private static String page(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body><h2>" + title + "</h2>\n" + body
               + "\n</body></html>\n";
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
