/*
 * The Application subclass sets up shared state at process start and holds counters and settings
 * that AppData and screens read through the gv field. onCreate reads CateID from a string
 * resource, then creates the TinyDB store and the AppData instance, because AppData builds its
 * paths and preference lookups from gv.CateID and gv.myDB. It then gets the singleton managers and
 * sets the config listener before calling LoadRemoteConfigData. When config loading finishes, the
 * phone is registered only if no phone GUID is stored yet.
 */
package my.card.lib.app;

import android.app.Application;

import my.card.lib.R;
import my.card.lib.common.ConfigManager;
import my.card.lib.common.MyLogManager;
import my.card.lib.common.Promo_Manager;
import my.card.lib.common.SoundManager;
import my.card.lib.common.TinyDB;
import my.card.lib.common.VM_Card2;
import my.card.lib.myappbar.MyAppBar;

public class GlobalVariable extends Application {
    public AppData                      objAppData;
    public SoundManager                 mSoundManager;
    public ConfigManager                mConfigManager;
    public MyLogManager                 mMyLogManager;
    public Promo_Manager                objPromoMgr;

    public TinyDB                       myDB;

    public int                          AdditionCardsCount = 0;
    public boolean                      UpdateFlag = false;

    public int                          DelayTime = 1000;
    public MyAppBar                     myAppBar = null;
    public VM_Card2                     vm_card = null;

    public String                       CateID = "";
    /**
     * Stays 0 until set; GetDataArray loads the card array from it on first use.
     */
    public int                          Cards_Data_Array_ResId = 0;
    /**
     * 0 means no name-mapping array, and getCardName then uses the row names.
     */
    public int                          CardName_Mapping_Array_ResId = 0;

    /**
     * Summed with ClickSpeechCount by AppData.getFinishCount when not in visual-memory mode.
     */
    public int                          PuzzleFinishCount = 0;
    public int                          ClickSpeechCount = 0;
    public boolean                      PuzzleFinish = false;
    public int                          PuzzleFinish_CardIDX = -1;
    public interface OnPuzzleFinishListener {
        void onFinish(int action);
    }

    public OnPuzzleFinishListener       onPuzzleFinishListener;

    @Override
    public void onCreate() {
        super.onCreate();

        CateID = getString(R.string.cid);

        myDB = new TinyDB(this);
        objAppData = new AppData(this);

        mSoundManager = SoundManager.getInstance(this);
        mConfigManager = ConfigManager.getInstance(this);
        mMyLogManager = MyLogManager.getInstance(this);
        objPromoMgr = Promo_Manager.getInstance(this);

        mConfigManager.setOnConfigManagerListener(new ConfigManager.OnCfg_ManagerListener() {
            @Override
            public void onLoadCfgDataFinish() {
                // 註冊唯一識別碼
                if(mMyLogManager.GetPhoneGuid().isEmpty()){
                    mMyLogManager.Log_RegPhone();
                }
            }
        });
        mConfigManager.LoadRemoteConfigData();

    }

    public void setOnPuzzleFinishListener (OnPuzzleFinishListener listener) {
        // Holds one listener; each call replaces the previous one.
        this.onPuzzleFinishListener = listener;

    }
}
