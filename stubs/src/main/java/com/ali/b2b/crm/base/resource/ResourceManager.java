/* Stand-in for the CRM resource manager: items read once from a UTF-8 properties file. */
package com.ali.b2b.crm.base.resource;

import com.ali.b2b.crm.base.i18n.AppI18N;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Entries are {@code <resType>.<key>.<language>=<text>}, e.g. {@code i18n.error_code_00000000.zh_CN=...}.
 * The location is a classpath resource, or a file path when no such resource exists. Keys match
 * ignoring case. Every item is returned as an {@link AppI18N} holding its languages.
 */
public class ResourceManager {

    private String location;
    /** resType.key (lower case) -> language -> text; null until loaded. */
    private Map<String, Map<String, String>> items;

    public void setLocation(String location) {
        this.location = location;
    }

    public synchronized Object getResItem(String resType, String key) {
        if (items == null) {
            items = load();
        }
        Map<String, String> languages = items.get((resType + "." + key).toLowerCase());
        return languages == null ? null : new AppI18N(languages);
    }

    private Map<String, Map<String, String>> load() {
        if (location == null) {
            throw new IllegalStateException("location is not set");
        }
        Properties props = new Properties();
        try {
            InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(location);
            if (in == null) {
                in = new FileInputStream(location);
            }
            try {
                props.load(new InputStreamReader(in, "UTF-8"));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read resources from " + location, e);
        }
        Map<String, Map<String, String>> loaded = new HashMap<String, Map<String, String>>();
        for (String name : props.stringPropertyNames()) {
            int dot = name.lastIndexOf('.');
            if (dot <= 0) {
                continue;
            }
            String item = name.substring(0, dot).toLowerCase();
            if (!loaded.containsKey(item)) {
                loaded.put(item, new HashMap<String, String>());
            }
            loaded.get(item).put(name.substring(dot + 1), props.getProperty(name));
        }
        return loaded;
    }
}
