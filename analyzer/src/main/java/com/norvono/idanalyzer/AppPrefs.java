package com.norvono.idanalyzer;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Properties;

/**
 * Settings of the running client that views listen to. "dataSourceName" is the data source every
 * server call names (AppState.getDataSource reads it); it starts from the system property
 * com.norvono.analyzer.dataSourceName (default "EAS"). "reportURL" is the report server's address
 * (system property com.norvono.analyzer.reportURL).
 */
public class AppPrefs {
    private static AppPrefs instance;
    private final Properties properties = new Properties();
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    public static synchronized AppPrefs getInstance() {
        if (instance == null) {
            instance = new AppPrefs();
        }
        return instance;
    }

    private AppPrefs() {
        properties.setProperty("dataSourceName", System.getProperty("com.norvono.analyzer.dataSourceName", "EAS"));
        properties.setProperty("reportURL", System.getProperty("com.norvono.analyzer.reportURL", "http://localhost:8089/report"));
    }

    public synchronized String getProperty(String name) {
        return properties.getProperty(name);
    }

    /** Sets a value and tells the listeners of that name. */
    public void setProperty(String name, String value) {
        String old;
        synchronized (this) {
            old = properties.getProperty(name);
            if (value == null) {
                properties.remove(name);
            } else {
                properties.setProperty(name, value);
            }
        }
        changes.firePropertyChange(name, old, value);
    }

    public void addPropertyChangeListener(String name, PropertyChangeListener listener) {
        changes.addPropertyChangeListener(name, listener);
    }
}
