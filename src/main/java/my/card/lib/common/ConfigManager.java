/*
 * Holds app settings as a key-to-string table, parsed from text whose entries are separated by '|'
 * and split on '='. getInstance builds one shared instance. Construction reads the saved copy from
 * storage, or the bundled raw resource when that copy is empty. LoadRemoteConfigData downloads a
 * newer copy on a background thread when the device is online. The handler then parses it, saves
 * it and notifies the listener. The typed get overloads read the current table and fall back to
 * the caller's default.
 */
package my.card.lib.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Hashtable;

import my.card.lib.R;

public class ConfigManager {

    private static final int COMPLETE = 0;
    private static final int FAILED = 1;
    public boolean LoadSuccessed = false;
    String DataPath = "";
    // 事件委托
    private OnCfg_ManagerListener onCfgManager_Listener;
    private boolean isLoading = false;
    private Hashtable<String, String> htConfig;
    private String ConfigData;
    private String tempData;
    /**
     * Cached instance. Later getInstance calls ignore their context argument and return the first
     * instance.
     */
    private static ConfigManager mConfigManager;
    Context mContext;

    public static ConfigManager getInstance(Context context) {
        if (mConfigManager == null) {
            mConfigManager = new ConfigManager(context);
        }
        return mConfigManager;
    }

    public void setOnConfigManagerListener(OnCfg_ManagerListener listener) {
        this.onCfgManager_Listener = listener;
    }

    public ConfigManager(Context c) {
        mContext = c;
        LoadSuccessed = false;

        Log.d("ConfigManager", "Run ConfigManager(Context c)");
        LoadLocalData();
    }

    public void LoadRemoteConfigData() {
        // Reset before the fetch so the flag turns true only after a successful parse. With no
        // connection nothing is fetched and the flag stays false.
        LoadSuccessed = false;
        if (MyTools.isInternetConnected(mContext)) {
            DataPath = mContext.getString(R.string.ConfigRemotePath) + mContext.getString(R.string.ConfigFileName);
            GetData();
        }
    }

    // UI
    private final Handler DataLoadedHandler = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {

            try {
                switch (msg.what) {
                    case COMPLETE:
                        isLoading = false;
                        ProcData();
                        break;
                    case FAILED:
                        isLoading = false;
                        LoadSuccessed = false;
                        break;
                    default:
                        break;
                }
            } catch (Exception ex) {
                LoadSuccessed = false;
            }

            return true;
        }
    });

    void ProcData() {
        try {

            // Line breaks are removed before splitting, so an entry may wrap across lines. For
            // example, "a=1|\nb=2" becomes "a=1|b=2" and splits into "a=1" and "b=2".
            tempData = tempData.replaceAll("\r", "");
            tempData = tempData.replaceAll("\n", "");

            Hashtable<String, String> ht = MyTools.ConvertToHashTable(tempData.split("\\|"), "=");

            // The table and ConfigData are replaced only when at least one pair parsed. An empty
            // result keeps the old table and text, and that old text is saved again.
            if (ht != null) {
                if (ht.size() > 0) {
                    LoadSuccessed = true;
                    htConfig = ht;
                    ConfigData = tempData;
                }
            }

            SaveData();
            // 触发委托
            if (onCfgManager_Listener != null) {
                // The listener fires whether or not any pairs parsed; check LoadSuccessed to tell
                // the two cases apart.
                onCfgManager_Listener.onLoadCfgDataFinish();
            }
        } catch (Exception ex) {
        }
    }

    void GetData() {

        new Thread() {
            public void run() {

                try {
                    // Skips the fetch when one is already marked in progress. The handler clears
                    // the flag on COMPLETE or FAILED.
                    if (isLoading) {
                        return;
                    }
                    isLoading = true;

                    // The downloaded text waits in tempData until the handler parses it in
                    // ProcData.
                    tempData = MyTools.GetUrlData(DataPath);
                    Log.d("ConfigManager", "get config data from:" + DataPath);
                    if (tempData != null && !tempData.isEmpty()) {

                        Log.d("ConfigManager", "get config data success!");
                        DataLoadedHandler.sendEmptyMessage(COMPLETE);

                    } else {
                        Log.e("ConfigManager", "get config data fail!");
                        DataLoadedHandler.sendEmptyMessage(FAILED);
                    }
                } catch (Exception ex) {
                    Log.e("ConfigManager", "get config data fail:" + ex.toString());
                    DataLoadedHandler.sendEmptyMessage(FAILED);
                }
            }
        }.start();

    }

    void LoadLocalData() {
        ConfigData = MyTools.GetTextFromStorage(mContext, mContext.getString(R.string.ConfigSavePath),
                mContext.getString(R.string.ConfigFileName));

        // When the stored copy is empty, the bundled config2 resource is used instead. It is not
        // written to storage here; only ProcData saves.
        if (ConfigData.isEmpty()) {
            ConfigData = MyTools.GetRawFileText(mContext, R.raw.config2);

        }

        ConfigData = ConfigData.replaceAll("\r", "");
        ConfigData = ConfigData.replaceAll("\n", "");

        htConfig = MyTools.ConvertToHashTable(ConfigData.split("\\|"), "=");
    }

    void SaveData() {
        MyTools.SaveTextToStorage(mContext, ConfigData, mContext.getString(R.string.ConfigSavePath),
                mContext.getString(R.string.ConfigFileName));
    }

    public String get(String key, String defaultValue) {

        String ret;
        if (htConfig != null) {
            // A present key returns its stored string. An absent key, or no table at all, yields
            // the default.
            if (htConfig.containsKey(key)) {
                ret = htConfig.get(key);
            } else {
                ret = defaultValue;
            }
        } else {
            ret = defaultValue;
        }

        return ret;
    }

    public int get(String key, int defaultValue) {
        int ret;
        if (htConfig != null) {

            if (htConfig.containsKey(key)) {
                try {
                    // Text that is not a number, such as "abc", gives the default instead of
                    // throwing.
                    ret = Integer.parseInt(htConfig.get(key));
                } catch (Exception ex) {
                    ret = defaultValue;
                }

            } else {
                ret = defaultValue;
            }

        } else {
            ret = defaultValue;
        }

        return ret;
    }

    public boolean get(String key, boolean defaultValue) {
        boolean ret;
        if (htConfig != null) {
            if (htConfig.containsKey(key)) {
                try {

                    // Boolean.parseBoolean does not throw: only "true", in any case, gives true. A
                    // present key holding "yes" therefore returns false, not the default.
                    ret = Boolean.parseBoolean(htConfig.get(key));

                } catch (Exception ex) {
                    ret = defaultValue;
                }

            } else {
                ret = defaultValue;
            }

        } else {
            ret = defaultValue;
        }

        return ret;
    }

    // 事件委托
    public interface OnCfg_ManagerListener {
        void onLoadCfgDataFinish();
    }
}
