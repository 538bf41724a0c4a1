/*
 * Keeps string key/value settings in a Properties table that is read from and written to a file in
 * the app's private storage. Build it with a context and a file name, call Load to fill the table,
 * then use get and set in memory; nothing reaches disk until savetofile runs.
 */
package my.card.lib.common;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 配置类
 *
 */
@SuppressWarnings("FieldMayBeFinal")
public class Config {

    public String configurationFile = "app.properties";
    private Properties configuration;
    private Context mContext;

    public Config(Context context, String configFile) {
        mContext = context;
        configurationFile = configFile;
        configuration = new Properties();
    }

    public boolean Load() {

        boolean isLoaded = false;
        // Load adds to whatever the table already holds. A missing or unreadable file prints the
        // message and returns false.
        try (FileInputStream i = mContext.openFileInput(configurationFile)) {
            configuration.load(i);
            isLoaded = true;
        } catch (IOException e) {
            System.out.println("Configuration error: " + e.getMessage());
        }
        return isLoaded;
    }

    public boolean savetofile() {
        boolean isSaved = false;
        // The try also closes the stream when store throws; a failed close here returns false.
        try (FileOutputStream o = mContext.openFileOutput(configurationFile, Context.MODE_PRIVATE)) {
            // MODE_PRIVATE replaces the whole file, so afterwards it holds exactly the current
            // table, with no header comment because the comment argument is null.
            configuration.store(o, null);
            o.close();
            isSaved = true;
        } catch (IOException e) {
            System.out.println("Configuration error: " + e.getMessage());
        }

        return isSaved;
    }

    public void set(String configName, String configValue) {
        configuration.setProperty(configName, configValue);
    }

    public String get(String configName) {
        // Returns null for a key that was never set or loaded.
        return configuration.getProperty(configName);
    }

}
