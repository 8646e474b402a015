/*
 * Turns logical API keys of the form "prefix/name" into values read from two asset properties
 * files, one per PropertyFile constant. init must run before getPath, because it loads each file's
 * Properties into its enum constant. getPath splits the key on "/". It uses the first part to
 * choose the file and the second part as the property name.
 */
package com.xiaomi.bbs.qanda.api;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ApiManager {

    private static ApiManager instance;

    private Context context;

    private ApiManager() {
    }

    /**
     * Lazily creates the single instance, rechecking inside the class lock so concurrent first
     * calls still create one object.
     */
    public static ApiManager getInstance() {
        if (instance == null) {
            synchronized (ApiManager.class) {
                if (instance == null) {
                    instance = new ApiManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept so the manager does not hold a shorter-lived context.
        this.context = context.getApplicationContext();
        for (PropertyFile properties : PropertyFile.values()) {
            properties.properties = getProperties(this.context, properties.filename);
        }
    }

    /**
     * Example: "Path1/CHECK_IN_STATUS" gives ["Path1","CHECK_IN_STATUS"] and is looked up in
     * properties/path1.properties. An unknown prefix or missing property returns null.
     */
    public String getPath(String key) {
        String[] pathSections = getApiPath(key);
        for (PropertyFile propertyFile : PropertyFile.values()) {
            if (propertyFile.prefix.equals(pathSections[0])) {
                return propertyFile.properties.getProperty(pathSections[1]);
            }
        }
        return null;
    }

    /**
     * Any failure to open or read the asset is printed and an empty Properties is returned, so
     * later lookups give null instead of throwing.
     */
    public static Properties getProperties(Context context, String filePath) {
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = context.getAssets().open(filePath);
            properties.load(in);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return properties;

    }

    public static String[] getApiPath(String key) {
        return key.split("/");
    }

    /**
     * Each constant links a key prefix to an asset file and, after init, to that file's loaded
     * properties.
     */
    enum PropertyFile {

        Properties1("Path1", "properties/path1.properties"),
        Properties2("Path2", "properties/path2.properties");

        private Properties properties;
        private String prefix;
        private String filename;

        PropertyFile(String prefix, String filename) {
            this.prefix = prefix;
            this.filename = filename;
        }
    }

}
