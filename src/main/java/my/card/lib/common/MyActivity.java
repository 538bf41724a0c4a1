/*
 * Base activity for the app's screens. onCreate applies the saved language and sets an optional
 * layout. It closes the app when a non-main screen starts before card data is set in the
 * GlobalVariable application. It also routes volume keys to music volume, keeps the screen on and
 * records the default display. onResume copies the cid string into the shared CateID, which
 * LangLib uses as the preferences name. Back on the main screen opens a quit dialog; on other
 * screens it plays a press sound and finishes.
 */
package my.card.lib.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.WindowManager;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;

public class MyActivity extends Activity {

    public Display display;// 显示屏参数

    public static final String PREF_FIRSTRUN = "First_Run";
    public static final String PREF_LANGUAGE = "AppLangCode";
    public static final String PREF_SOUNDEFFECT = "Sound_Effect";
    public static final String PREF_SOUND_VOLUME = "Sound_Volume";
    public static final String PREF_CURRCARDINDEX = "CurrentCardIndex";
    int saveRingerMode = AudioManager.RINGER_MODE_NORMAL;
    public GlobalVariable gv;
    public int ContentLayoutId = 0;
    int iLayoutResID = 0;
    /**
     * Set when onCreate quits early. onResume then skips its work, since gv may be null.
     */
    public boolean isFroceFinishCardActivty = false;
    public boolean HasProVersion = false;
    public Configuration config;

    public boolean isMainActivity = false;
    public boolean showBackAnimationFlag = true;

    public boolean isProVersion() {
        String name = this.getPackageName().toLowerCase();
        // Any package name that contains ".pro", in any letter case, counts.
        if (name.contains(".pro"))
            return true;
        else
            return false;
    }

    public void reload() {
        // Finishes and restarts with the same intent, so onCreate runs again and reapplies the
        // saved language.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e("MyActivity", "onCreate");
        gv = (GlobalVariable) getApplication();

        // Runs before any layout is set, so inflation uses the updated locale. Subclasses must set
        // ContentLayoutId before calling this onCreate for the layout to be applied.
        LangLib.LanguageInit(this);

        if (ContentLayoutId != 0) {
            setContentView(ContentLayoutId);
        }

        super.onCreate(savedInstanceState);

        if (isMainActivity == false) {
            // A zero resource id means card data has not been set up. The app quits and onCreate
            // returns before the display and window setup.
            if (gv == null || gv.Cards_Data_Array_ResId == 0) { // 卡片数据未初始化时退出程序
                isFroceFinishCardActivty = true;
                MyTools.QuitApp(this);
                return;
            }
        }

        config = this.getResources().getConfiguration();

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        display = wm.getDefaultDisplay();

        // 使用音乐控制
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    public void onResume() {
        Log.e("MyActivity", "onResume");
        super.onResume();


        if (!isFroceFinishCardActivty) {
            // CateID names the preferences file that LangLib reads, so it is refreshed each time a
            // screen resumes.
            gv.CateID = getString(R.string.cid);
            Log.e("onResume", "CateID:" + gv.CateID);
        }
    }

    @Override
    public void onPause() {
        Log.e("MyActivity", "onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.e("MyActivity", "onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.e("MyActivity", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        if (isMainActivity) {
            // The main screen does not finish here; the quit dialog handles leaving.
            gv.objPromoMgr.showQuitDialog(this);
        } else {
            // 点击返回按钮, 结束当前 Activity
            gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
            finish();
            // The transition override follows finish so that it applies to this exit.
            if (showBackAnimationFlag)
                overridePendingTransition(R.anim.slide_in_left2, R.anim.slide_out_right2);
        }

    }

    public void SetMyContentView(int iLayoutResID) {
        this.iLayoutResID = iLayoutResID;
        this.setContentView(iLayoutResID);
    }

    public Context getContext() {
        return this;
    }

    // 继承这个类的Activty类, 最上面的主菜单的id
    public static final int aboutBtnID = Menu.FIRST;
    public static final int proBtnID = Menu.FIRST + 1;
    public static final int exitBtnID = Menu.FIRST + 2;
    public static final int moreBtnID = Menu.FIRST + 3;
    public static final int shareBtnID = Menu.FIRST + 4;
    public static final int updateBtnID = Menu.FIRST + 5;

}
