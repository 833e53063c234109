/*
 * Lazily creates one shared instance whose constructor takes the sign-in from system properties
 * and loads the muffin file. Lookup lists are fetched from the server through ServiceLocator on
 * first use and then cached for the session. A failed fetch is logged and answered with an empty
 * list, an empty map or null, and is not cached, so the next call tries again. Muffins are read
 * once at start, and the whole file is rewritten after every change. The list getters and muffin
 * methods synchronize on the instance, so they share one lock.
 */
package com.norvono.common;

import com.norvono.attributetype.AttributeTypeVO;
import com.norvono.entity.Entity;
import com.norvono.entitytype.EntityTypeVO;
import com.norvono.idanalyzer.AppPrefs;
import com.norvono.noraanalyzer.ServiceLocator;
import com.norvono.numbertype.NumberTypeVO;
import com.norvono.security.UserInfo;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * State of the running client: the signed-in user, the current entity, the server's lookup lists,
 * the "muffins" kept on this computer, and the entry points for messages and errors.
 * <p>
 * The data source is AppPrefs' "dataSourceName" and getProperty reads AppPreferences, so the views
 * that use AppState and those that use AppPrefs or AppPreferences see the same values.
 * <p>
 * System properties: com.norvono.analyzer.user / .password (sign-in, default analyst/analyst),
 * com.norvono.analyzer.muffins (file of the muffins, default ~/.norvono-analyzer/muffins.properties),
 * com.norvono.analyzer.&lt;group&gt;.&lt;name&gt; (system parameters).
 */
public class AppState {
    private static final Logger logger = Logger.getLogger(AppState.class.getName());
    /**
     * Created by the first getInstance call; the synchronized method makes every thread receive
     * the same object.
     */
    private static AppState instance;

    /** Muffin names and their default values. */
    private static final String[][] MUFFIN_DEFAULTS = {
        {"bulkLoadDefaultPath", ""},
        {"centrifugeApplicationPath", ""},
        {"logSettingLoggingEnabled", "false"},
        {"logSettingDetailLevelAPIName", "INFO"},
        {"logSettingFileDirectoryPath", ""}};

    private UserInfo userInfo;
    private Entity entity;
    private List<NumberTypeVO> numberTypes;
    private Map<Short, AttributeTypeVO> attributeTypes;
    private List<EntityTypeVO> entityTypes;
    private final Properties muffins = new Properties();

    public static synchronized AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    private AppState() {
        userInfo = new UserInfo(System.getProperty("com.norvono.analyzer.user", "analyst"),
                                System.getProperty("com.norvono.analyzer.password", "analyst"));
        // A missing file just leaves the muffins empty; a read error is logged as a warning and
        // start-up carries on with whatever was loaded.
        File f = getMuffinFile();
        if (f.isFile()) {
            try (InputStream in = new FileInputStream(f)) {
                muffins.load(in);
            } catch (Exception e) {
                logger.log(Level.WARNING, e.getMessage(), e);
            }
        }
    }

    public void handleError(Component parent, String message, String title, int messageType) {
        logger.log(Level.SEVERE, title + ": " + message);
        showMessageDialog(parent, message, title, messageType);
    }

    public void showMessageDialog(Component parent, String message, String title, int messageType) {
        JOptionPane.showMessageDialog(parent, message, title, messageType);
    }

    /**
     * Read anew on each call, but the cached lookup lists are never cleared, so each stays that of
     * the data source in force when it was first loaded.
     */
    public String getDataSource() {
        return AppPrefs.getInstance().getProperty("dataSourceName");
    }

    /** A preference of the user, as held by AppPreferences. */
    public String getProperty(String key) {
        return AppPreferences.getInstance().getPreferences().getProperty(key);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public Entity getEntity() {
        return entity;
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    public synchronized List getNumberTypeList() {
        // On success the same list object is kept and returned to every later caller; on failure a
        // fresh empty list is returned and numberTypes stays null.
        if (numberTypes == null) {
            try {
                numberTypes = new ArrayList<NumberTypeVO>(ServiceLocator.getInstance().getNumberTypeHome().selectAll(getDataSource()));
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
                return new ArrayList();
            }
        }
        return numberTypes;
    }

    /** Attribute types keyed by their id. */
    public synchronized Map getAttributeTypeList() {
        if (attributeTypes == null) {
            try {
                // Insertion order follows the server's list; if two types share an id, the later
                // one replaces the earlier value but keeps the earlier position.
                Map<Short, AttributeTypeVO> map = new LinkedHashMap<Short, AttributeTypeVO>();
                for (AttributeTypeVO vo : ServiceLocator.getInstance().getAttributeTypeHome().selectAll(getDataSource())) {
                    map.put(vo.getId(), vo);
                }
                attributeTypes = map;
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
                return new LinkedHashMap();
            }
        }
        return attributeTypes;
    }

    /** The entity type with this id, or null. */
    public synchronized EntityTypeVO getEntityType(long typeId) {
        if (entityTypes == null) {
            try {
                entityTypes = new ArrayList<EntityTypeVO>(ServiceLocator.getInstance().getEntityTypeHome().selectAll(getDataSource()));
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
                // A failed load returns null just as an unknown id does, and leaves entityTypes
                // null so the next call retries.
                return null;
            }
        }
        // Linear search of the cached list; the first type with a matching id wins.
        for (EntityTypeVO vo : entityTypes) {
            if (vo.getId() == typeId) {
                return vo;
            }
        }
        return null;
    }

    public String getSystemParam(String group, String name) {
        // For example, group "ui" and name "theme" read com.norvono.analyzer.ui.theme; an unset
        // property gives null.
        return System.getProperty("com.norvono.analyzer." + group + "." + name);
    }

    public synchronized String getMuffin(String name) {
        return muffins.getProperty(name);
    }

    public synchronized void setMuffin(String name, String value) {
        // Every change, including a removal, rewrites the whole file at once.
        if (value == null) {
            muffins.remove(name);
        } else {
            muffins.setProperty(name, value);
        }
        storeMuffins();
    }

    public synchronized void restoreDefaultMuffinValues() {
        // Only these five names are reset; any other muffin keeps its value.
        for (String[] m : MUFFIN_DEFAULTS) {
            muffins.setProperty(m[0], m[1]);
        }
        storeMuffins();
    }

    private File getMuffinFile() {
        String path = System.getProperty("com.norvono.analyzer.muffins");
        if (path != null) {
            return new File(path);
        }
        return new File(new File(System.getProperty("user.home"), ".norvono-analyzer"), "muffins.properties");
    }

    private void storeMuffins() {
        File f = getMuffinFile();
        try {
            // mkdirs creates the folder on the first save; if writing still fails the error is
            // only logged, and the new value stays in memory for this session but not on disk.
            if (f.getParentFile() != null) {
                f.getParentFile().mkdirs();
            }
            try (OutputStream out = new FileOutputStream(f)) {
                muffins.store(out, null);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, e.getMessage(), e);
        }
    }
}
