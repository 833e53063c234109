/*
 * Hands out EJB home objects to the client through one lazily created locator that keeps a single
 * InitialContext and a map from JNDI name to the object bound there. A name whose lookup succeeded
 * is not looked up again. Each typed getter passes one of the name constants to the private
 * generic getHome. That method narrows the cached object with PortableRemoteObject and casts it to
 * the requested home interface. getSepConflict goes one step further and asks the conflict home
 * for a single conflict in the data source that AppState reports at that moment.
 */
package com.norvono.noraanalyzer;

import com.norvono.attributetype.AttributeTypeHome;
import com.norvono.common.AppState;
import com.norvono.disclosedrelation.DisclosedRelationHome;
import com.norvono.entity.EntityHome;
import com.norvono.entitytype.EntityTypeHome;
import com.norvono.gemeventsituation.GemEventSituationHome;
import com.norvono.numbertype.NumberTypeHome;
import com.norvono.sepconflict.SepConflict;
import com.norvono.sepconflict.SepConflictHome;
import com.norvono.user.UserHome;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.FinderException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Finds the server's EJB homes by their JNDI names. The naming context comes from jndi.properties
 * or the system properties (java.naming.factory.initial, java.naming.provider.url). Homes are
 * looked up once and kept.
 */
public class ServiceLocator {
    public static final String ENTITY = "com/norvono/entity/Entity";
    public static final String SEP_RELATION = "com/norvono/seprelation/SepRelation";
    public static final String SEP_CONFLICT = "com/norvono/sepconflict/SepConflict";
    public static final String USER = "com/norvono/user/User";
    public static final String GEM_EVENT_SITUATION = "com/norvono/gemeventsituation/GemEventSituation";
    public static final String DISCLOSED_RELATION = "com/norvono/disclosedrelation/DisclosedRelation";
    public static final String NUMBER_TYPE = "com/norvono/numbertype/NumberType";
    public static final String ATTRIBUTE_TYPE = "com/norvono/attributetype/AttributeType";
    public static final String ENTITY_TYPE = "com/norvono/entitytype/EntityType";

    /**
     * Created by the first getInstance call and then kept; getInstance is synchronized, so two
     * threads cannot each create their own locator and cache.
     */
    private static ServiceLocator instance;
    /**
     * Left null until the first cache miss, so no naming setup happens until a home is actually
     * needed; once created it serves every later lookup.
     */
    private InitialContext context;
    /**
     * Cache keyed by JNDI name, read and written only inside the synchronized getHome, because
     * HashMap is not thread-safe on its own.
     */
    private final Map<String, Object> homes = new HashMap<String, Object>();

    private ServiceLocator() {
    }

    public static synchronized ServiceLocator getInstance() {
        if (instance == null) {
            instance = new ServiceLocator();
        }
        return instance;
    }

    /**
     * The object bound under the JNDI name; callers narrow it to the home interface.
     */
    public synchronized Object getHome(String jndiName) throws NamingException {
        Object home = homes.get(jndiName);
        if (home == null) {
            if (context == null) {
                context = new InitialContext();
            }
            // If lookup throws NamingException, nothing is stored, so the next call for the same
            // name tries the lookup again.
            home = context.lookup(jndiName);
            homes.put(jndiName, home);
        }
        return home;
    }

    private <T> T getHome(String jndiName, Class<T> type) throws NamingException {
        // narrow turns a remote stub into the home type as RMI-IIOP requires; type.cast then gives
        // the generic return type without an unchecked cast.
        return type.cast(PortableRemoteObject.narrow(getHome(jndiName), type));
    }

    public EntityHome getEntityHome() throws NamingException {
        return getHome(ENTITY, EntityHome.class);
    }

    public UserHome getUserHome() throws NamingException {
        return getHome(USER, UserHome.class);
    }

    public GemEventSituationHome getGemEventSituationHome() throws NamingException {
        return getHome(GEM_EVENT_SITUATION, GemEventSituationHome.class);
    }

    public DisclosedRelationHome getDisclosedRelationHome() throws NamingException {
        return getHome(DISCLOSED_RELATION, DisclosedRelationHome.class);
    }

    public NumberTypeHome getNumberTypeHome() throws NamingException {
        return getHome(NUMBER_TYPE, NumberTypeHome.class);
    }

    public AttributeTypeHome getAttributeTypeHome() throws NamingException {
        return getHome(ATTRIBUTE_TYPE, AttributeTypeHome.class);
    }

    public EntityTypeHome getEntityTypeHome() throws NamingException {
        return getHome(ENTITY_TYPE, EntityTypeHome.class);
    }

    /**
     * The conflict with this id in the application's current data source.
     */
    public SepConflict getSepConflict(long conflictId) throws NamingException, RemoteException, FinderException {
        // The data source is read from AppState on every call, so a change of data source applies
        // to the next lookup while the home itself stays cached.
        return getHome(SEP_CONFLICT, SepConflictHome.class).findById(AppState.getInstance().getDataSource(),
                                                                      conflictId);
    }
}
