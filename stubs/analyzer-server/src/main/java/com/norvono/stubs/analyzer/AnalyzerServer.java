package com.norvono.stubs.analyzer;

import com.norvono.attributetype.AttributeTypeHome;
import com.norvono.attributetype.AttributeTypeVO;
import com.norvono.entitytype.EntityTypeHome;
import com.norvono.entitytype.EntityTypeVO;
import com.norvono.noraanalyzer.NoraAnalyzerApp;
import com.norvono.noraanalyzer.ServiceLocator;
import com.norvono.numbertype.NumberTypeHome;
import com.norvono.numbertype.NumberTypeVO;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analyzer client's EJB server and report server, run inside the client's JVM.
 * install() reads the data set (the resource analyzer-data.txt beside this class), binds the homes
 * under the JNDI names ServiceLocator uses, starts the report server on a loopback port (system
 * property com.norvono.stubs.analyzer.reportPort, default any free port) and sets the system
 * properties that point the client at all of them: java.naming.factory.initial,
 * javax.rmi.CORBA.PortableRemoteObjectClass and com.norvono.analyzer.reportURL. The users'
 * preferences are kept in the file named by system property com.norvono.stubs.analyzer.users, if set.
 */
public class AnalyzerServer {
    private static AnalyzerData data;

    /** Installs the stand-in once; later calls do nothing. */
    public static synchronized void install() throws IOException {
        if (data != null) return;
        AnalyzerData d;
        try (InputStream in = AnalyzerServer.class.getResourceAsStream("analyzer-data.txt")) {
            if (in == null) throw new IOException("analyzer-data.txt is missing from the class path");
            d = new AnalyzerData(in);
        }
        NamingContextFactory.BINDINGS.put(ServiceLocator.ENTITY, new EntityHomeBean(d));
        NamingContextFactory.BINDINGS.put(ServiceLocator.SEP_RELATION, new SepRelationHomeBean(d));
        NamingContextFactory.BINDINGS.put(ServiceLocator.SEP_CONFLICT, new SepConflictHomeBean(d));
        String users = System.getProperty("com.norvono.stubs.analyzer.users");
        NamingContextFactory.BINDINGS.put(ServiceLocator.USER, new UserHomeBean(d, users == null ? null : new File(users)));
        NamingContextFactory.BINDINGS.put(ServiceLocator.GEM_EVENT_SITUATION, new GemEventSituationHomeBean(d));
        NamingContextFactory.BINDINGS.put(ServiceLocator.DISCLOSED_RELATION, new DisclosedRelationHomeBean(d));
        NamingContextFactory.BINDINGS.put(ServiceLocator.NUMBER_TYPE, new NumberTypes(d));
        NamingContextFactory.BINDINGS.put(ServiceLocator.ATTRIBUTE_TYPE, new AttributeTypes(d));
        NamingContextFactory.BINDINGS.put(ServiceLocator.ENTITY_TYPE, new EntityTypes(d));
        ReportServer reports = new ReportServer(d, Integer.getInteger("com.norvono.stubs.analyzer.reportPort", 0));
        System.setProperty("java.naming.factory.initial", NamingContextFactory.class.getName());
        System.setProperty("javax.rmi.CORBA.PortableRemoteObjectClass", NarrowDelegate.class.getName());
        System.setProperty("com.norvono.analyzer.reportURL", reports.getURL());
        data = d;
    }

    /**
     * Installs the stand-in, then starts the analyzer client. The users' preferences are kept across
     * runs in ~/.norvono-analyzer/analyzer-users.properties, or the file com.norvono.stubs.analyzer.users names.
     */
    public static void main(String[] args) throws Exception {
        if (System.getProperty("com.norvono.stubs.analyzer.users") == null) {
            System.setProperty("com.norvono.stubs.analyzer.users",
                               new File(System.getProperty("user.home"), ".norvono-analyzer/analyzer-users.properties").getPath());
        }
        install();
        NoraAnalyzerApp.main(args);
    }

    /** Stand-in for the server's number type home. */
    static class NumberTypes extends StubHome implements NumberTypeHome {
        NumberTypes(AnalyzerData data) {
            super(data);
        }

        public List<NumberTypeVO> selectAll(String dataSource) {
            synchronized (data) {
                return new ArrayList<NumberTypeVO>(data.numberTypes);
            }
        }
    }

    /** Stand-in for the server's attribute type home. */
    static class AttributeTypes extends StubHome implements AttributeTypeHome {
        AttributeTypes(AnalyzerData data) {
            super(data);
        }

        public List<AttributeTypeVO> selectAll(String dataSource) {
            synchronized (data) {
                return new ArrayList<AttributeTypeVO>(data.attributeTypes);
            }
        }
    }

    /** Stand-in for the server's entity type home. */
    static class EntityTypes extends StubHome implements EntityTypeHome {
        EntityTypes(AnalyzerData data) {
            super(data);
        }

        public List<EntityTypeVO> selectAll(String dataSource) {
            synchronized (data) {
                return new ArrayList<EntityTypeVO>(data.entityTypes);
            }
        }
    }
}
