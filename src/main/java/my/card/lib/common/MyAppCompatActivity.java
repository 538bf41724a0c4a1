/*
 * Gives AppCompatActivity screens the same base behaviour as MyActivity. onCreate applies the
 * saved language before the layout is set, and quits the app when a non-main screen starts with no
 * card data. It also routes volume keys to music volume, keeps the screen on and records the
 * display. onResume refreshes the shared CateID. Back either opens the quit dialog on the main
 * screen or plays a sound and finishes with a slide transition. It also carries an isUIEnabled
 * flag and a SetUIEnabled hook for subclasses.
 */
package my.card.lib.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;

public class MyAppCompatActivity extends AppCompatActivity {
    public static final String PREF_LANGUAGE = "AppLangCode";
    public static final String PREF_CURRCARDINDEX = "CurrentCardIndex";
    public Display display;// 显示屏参数
    int saveRingerMode = AudioManager.RINGER_MODE_NORMAL;
    public GlobalVariable gv;
    public int ContentLayoutId = 0;
    int iLayoutResID = 0;
    /**
     * Set when onCreate quits early, so onResume does not touch gv, which may be null.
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

        // Runs before super.onCreate and before the layout, so the first inflation already uses
        // the saved language.
        LangLib.LanguageInit(this);

        if (ContentLayoutId != 0) {
            setContentView(ContentLayoutId);
        }

        super.onCreate(savedInstanceState);

        if (isMainActivity == false) {
            // Non-main screens need card data. With a zero resource id the app quits and onCreate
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
            // Refreshed on each resume because LangLib names its preferences file by CateID.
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
            // On the main screen, back does not finish directly; the quit dialog decides.
            gv.objPromoMgr.showQuitDialog(this);
        } else {
            // 点击返回按钮, 结束当前 Activity
            gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
            finish();
            // The slide transition is applied right after finish, and only while
            // showBackAnimationFlag is true.
            if (showBackAnimationFlag)
                overridePendingTransition(R.anim.slide_in_left2, R.anim.slide_out_right2);
        }

    }

    public void SetMyContentView(int iLayoutResID) {
        this.iLayoutResID = iLayoutResID;
        this.setContentView(iLayoutResID);
    }

    public boolean isUIEnabled = true;

    public void SetUIEnabled(boolean Enabled) {


    }

    public Context getContext() {
        return this;
    }

}
