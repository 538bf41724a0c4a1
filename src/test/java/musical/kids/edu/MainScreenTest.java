/*
 * Exercises the Main activity with the network cut off in setUp, so nothing is fetched and each
 * screen has settled by the time start() returns. Tests drive the menu dialog, the language
 * spinner, the share, rate and update links, the "more apps" grid, the quit dialog and the rate
 * and ad prompts. Results are read from the preferences named by gv.CateID, from the shared
 * GlobalVariable and from the next started Intent. The static helpers dialogWith, press and click
 * are also used by MainScreenOnlineTest; press and click idle the main looper afterwards so that
 * posted work has run before the asserts.
 */
package musical.kids.edu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import my.card.lib.common.ConfigManager;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.common.VM_Card2;
import my.card.lib.lite.app.GlobalVariable;
import my.card.lib.lite.common.AD_Manager;

// The main screen as the manifest starts it, its menu and the dialogs around it.
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Milliseconds in a day, used to back-date "SaveLatestDate" and "RateLaterDate". Long
     * arithmetic matters here: 30 * DAY is 2,592,000,000, which is past the int maximum of
     * 2,147,483,647.
     */
    static final long DAY = 24L * 60 * 60 * 1000;
    GlobalVariable gv;
    SharedPreferences sp;
    ConnectivityManager cm;
    /**
     * The active network as it was before setUp removed it, kept so that a test can go online
     * again with setActiveNetworkInfo(online).
     */
    NetworkInfo online;

    @Before
    public void setUp() {
        // Gives every MediaPlayer data source a 1000 ms duration and no preparation delay, so
        // sounds can play under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        gv = (GlobalVariable) RuntimeEnvironment.getApplication();
        sp = gv.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE);
        // Offline: nothing is fetched, so the screen is settled once it has started.
        cm = (ConnectivityManager) gv.getSystemService(Context.CONNECTIVITY_SERVICE);
        online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Marks the ad explanation as already shown so it does not open over the screen;
        // adExplanationShowsOnceWhenOffline removes the flag again.
        sp.edit().putBoolean("HasShowADWarningDialog", true).commit();
    }

    @After
    public void tearDown() throws Exception {
        Statics.reset();
    }

    /**
     * Each call starts a new Main; tests call it several times against the same preferences to run
     * the launch checks again.
     */
    Main start() {
        return Launch.main();
    }

    /**
     * Returns the showing dialog whose android.R.id.message text equals the given string resource,
     * or null. It searches every dialog shown so far, because a later dialog may have opened on
     * top of the one wanted.
     */
    static Dialog dialogWith(Context ctx, int msgId) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView tv = d.findViewById(android.R.id.message);
            if (d.isShowing() && tv != null && tv.getText().toString().equals(ctx.getString(msgId))) return d;
        }
        return null;
    }

    /**
     * The cast requires a support-library AlertDialog; which is Dialog.BUTTON_POSITIVE,
     * BUTTON_NEGATIVE or BUTTON_NEUTRAL.
     */
    static void press(Dialog d, int which) {
        ((android.support.v7.app.AlertDialog) d).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreenOpensInVisualMemoryModeAndOffersThePro() {
        Main main = start();
        assertEquals(Main.class.getName(), main.getIntent().getComponent().getClassName());
        assertEquals(VM_Card2.CardMode.VisualMemory, gv.vm_card.card_mode);
        assertEquals(R.array.cards_data, gv.Cards_Data_Array_ResId);
        assertEquals(19, main.sbPages.getMax());
        assertSame(main.findViewById(R.id.myAppBar), gv.myAppBar);
        assertEquals(AD_Manager.AD_Banner_Place.Home, gv.objADMgr.AdBannerPlace);
        // With no Pro package installed, no detection prompt opens. After the shadow package
        // manager installs a package under the Pro name, the next start does show the prompt.
        assertNull(dialogWith(main, R.string.ProVerDetectedMsg));

        PackageInfo pro = new PackageInfo();
        pro.packageName = gv.getString(R.string.ProVerPackageName);
        shadowOf(gv.getPackageManager()).installPackage(pro);
        assertNotNull(dialogWith(start(), R.string.ProVerDetectedMsg));
    }

    @Test
    public void idleResetClearsTheVisualMemoryDataAfterTheConfiguredDays() {
        VM_Card2 vm = new VM_Card2(gv);
        vm.SetCardKeyValue("drum", VM_Card2.ClickSpeech1, true);
        start(); // the first launch has no date to compare
        // The value set before the first launch survives it, because no earlier save date exists
        // to compare against.
        assertTrue(vm.isDirty());
        long now = System.currentTimeMillis();
        // Twenty-nine days back is one day short of the default limit, so the data stays; at 30
        // days back the next start clears it.
        sp.edit().putLong("SaveLatestDate", now - 29 * DAY).commit();
        start();
        assertTrue(vm.isDirty());

        sp.edit().putLong("SaveLatestDate", now - 30 * DAY).commit();
        start();
        assertFalse(vm.isDirty());

        // A config file holding ClearVMDays=3 lowers the limit, and the ConfigManager is rebuilt
        // so the file is read. After that, 2 days back keeps the data and 3 days back clears it.
        MyTools.SaveTextToStorage(gv, "ClearVMDays=3", gv.getString(R.string.ConfigSavePath), gv.getString(R.string.ConfigFileName));
        gv.mConfigManager = new ConfigManager(gv);
        vm.SetCardKeyValue("drum", VM_Card2.ClickSpeech1, true);
        sp.edit().putLong("SaveLatestDate", now - 2 * DAY).commit();
        start();
        assertTrue(vm.isDirty());
        sp.edit().putLong("SaveLatestDate", now - 3 * DAY).commit();
        start();
        assertFalse(vm.isDirty());
    }

    @Test
    public void menuHidesWhatLiteHidesAndFlipsTheSoundEffects() {
        Main main = start();
        main.ibtnMenu.performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        // The lite menu hides the settings, about, update and "more apps" entries and shows the
        // Pro entry. "More apps" is hidden here because no speech clicks are stored; at 30 clicks
        // it shows, as moreAppsShowsTheGridOnceTheCountersAllowIt checks.
        assertEquals(View.GONE, menu.findViewById(R.id.llBtnSettings).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.llBtnAbout).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.llBtnUpdate).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.llBtnMoreApps).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.llBtnProVersion).getVisibility());
        assertEquals("English", ((TextView) menu.findViewById(R.id.tvLang)).getText().toString());

        ImageButton sound = menu.findViewById(R.id.ibtnSoundEffect);
        assertEquals(R.drawable.sound_effect_on, shadowOf(sound.getDrawable()).getCreatedFromResId());
        // One click turns sound off in both the SoundManager static flag and the card view model,
        // and swaps the button's icon.
        sound.performClick();
        assertTrue(SoundManager.isSoundTurnedOff);
        assertTrue(gv.vm_card.isSoundTurnedOff);
        assertEquals(R.drawable.sound_effect_off, shadowOf(sound.getDrawable()).getCreatedFromResId());

        // the Pro panel leads to the Pro app's store page
        click(menu, R.id.llBtnProVersion);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.llProVersionDialog).getVisibility());
        click(menu, R.id.llGotoProVer);
        assertEquals("market://details?id=musical.kids.edu.pro",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void anotherLanguageRebuildsTheMenuAndReloadsTheScreenInIt() {
        Main main = start();
        main.ibtnMenu.performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // Lets the work posted while the menu opened run before the selection changes.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) menu.findViewById(R.id.spOptionsLanguage)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();

        Dialog rebuilt = ShadowDialog.getLatestDialog();
        // Choosing index 1 stores "AppLangCode" and replaces the menu with a new dialog in that
        // language, which still hides the lite-only entries.
        assertNotSame(menu, rebuilt);
        assertEquals("zh_TW", sp.getString("AppLangCode", ""));
        assertEquals("繁體中文", ((TextView) rebuilt.findViewById(R.id.tvLang)).getText().toString());
        assertEquals(View.GONE, rebuilt.findViewById(R.id.llBtnSettings).getVisibility());

        // Cancelling the rebuilt menu finishes Main and starts it again. Building an activity from
        // that intent shows the screen text in the chosen language.
        rebuilt.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(Main.class.getName(), again.getComponent().getClassName());
        Main reloaded = Robolectric.buildActivity(Main.class, again).setup().get();
        assertEquals("卡片", ((TextView) reloaded.findViewById(R.id.btnOpenBook)).getText().toString());
    }

    @Test
    public void shareRateAndUpdateGoToTheStore() {
        // Writes the config entry musical=9.0 before launch and rebuilds the ConfigManager to read
        // it. With this entry the menu's update entry is visible and leads to the store page.
        MyTools.SaveTextToStorage(gv, "musical=9.0", gv.getString(R.string.ConfigSavePath), gv.getString(R.string.ConfigFileName));
        gv.mConfigManager = new ConfigManager(gv);
        Main main = start();
        main.ibtnMenu.performClick();
        Dialog menu = ShadowDialog.getLatestDialog();

        click(menu, R.id.llBtnShare);
        // The share click starts a chooser whose EXTRA_INTENT holds the ACTION_SEND intent
        // carrying the store link.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=musical.kids.edu"));

        click(menu, R.id.llBtnRate);
        // Rate opens a separate prompt; its positive button opens the app's store page.
        Dialog rate = dialogWith(main, R.string.Rate_Promote_Msg);
        press(rate, Dialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=musical.kids.edu", shadowOf(main).getNextStartedActivity().getDataString());

        assertEquals(View.VISIBLE, menu.findViewById(R.id.llBtnUpdate).getVisibility());
        click(menu, R.id.llBtnUpdate);
        assertEquals("market://details?id=musical.kids.edu", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void moreAppsShowsTheGridOnceTheCountersAllowIt() {
        // the counters the card screen saved: 30 speech clicks reach "Y;4;30"
        sp.edit().putInt("ClickSpeechCount", 30).commit();
        Main main = start();
        // The count saved in the preferences is loaded into gv.ClickSpeechCount at start.
        assertEquals(30, gv.ClickSpeechCount);
        main.ibtnMenu.performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.llBtnMoreApps).getVisibility());

        click(menu, R.id.llBtnMoreApps);
        Dialog grid = ShadowDialog.getLatestDialog();
        assertTrue(grid.isShowing());
        // Offline, the loading bar is already hidden when the grid dialog shows.
        assertEquals(View.GONE, grid.findViewById(R.id.loadingBar).getVisibility());
        // offline the promoted-apps list cannot load, so the grid is empty
        assertEquals(0, ((GridView) grid.findViewById(R.id.gvMyApps)).getAdapter().getCount());
    }

    @Test
    public void backAsksToQuitAndYesQuits() {
        Main main = start();
        main.onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        // The exit text sits in the appcompat alert title rather than the message view, so
        // dialogWith cannot find it and the title view is read instead.
        assertEquals(gv.getString(R.string.Exit_Msg),
                ((TextView) quit.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        press(quit, Dialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void quitDialogRecordsTheRatingOnlyWhenThePromotionsAreOn() {
        Main main = start();
        // Online again after start, so that the quit dialog's rating path can open the store.
        shadowOf(cm).setActiveNetworkInfo(online);
        main.onBackPressed();
        // With the stored counter still at 0, the neutral button records no rating.
        press(ShadowDialog.getLatestDialog(), Dialog.BUTTON_NEUTRAL);
        assertFalse(gv.objPromoMgr.getHasRateUs());

        // 30 speech clicks turn the promotions on ("Y;4;30"): the lite dialog
        gv.ClickSpeechCount = 30;
        // Setting the counter on gv takes effect without a restart, because the quit dialog is
        // built at each back press.
        main.onBackPressed();
        press(ShadowDialog.getLatestDialog(), Dialog.BUTTON_NEUTRAL);
        assertTrue(gv.objPromoMgr.getHasRateUs());
        assertEquals("market://details?id=musical.kids.edu", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void ratePromptOnReturnFromTheCardsFollowsItsRule() {
        // "Y;20;3;7": 20 clicks, 3 days since install, 7 days after "later"
        sp.edit().putInt("ClickSpeechCount", 19).commit();
        // The flag is set before each start because the prompt is only checked while it is on;
        // pressing "later" turns it off again.
        gv.objPromoMgr.checkRatePromo = true;
        Main main = start();
        // Nineteen clicks is one short of the rule, so no prompt opens.
        assertNull(dialogWith(main, R.string.Rate_Promote_Msg));

        sp.edit().putInt("ClickSpeechCount", 20).commit();
        gv.objPromoMgr.checkRatePromo = true;
        start();
        // The first main serves only as the Context for the string lookup; the prompt belongs to
        // the screen just started.
        Dialog rate = dialogWith(main, R.string.Rate_Promote_Msg);
        press(rate, Dialog.BUTTON_NEUTRAL);
        // The neutral button stores "LATER" and clears checkRatePromo.
        assertEquals("LATER", sp.getString("HasGotoRate", ""));
        assertFalse(gv.objPromoMgr.checkRatePromo);

        // Dismissed so dialogWith no longer finds it showing, and a later find must come from a
        // new prompt.
        rate.dismiss();
        gv.objPromoMgr.checkRatePromo = true;
        start();
        // Right after "later" the prompt stays away. Back-dating RateLaterDate by 7 days brings it
        // back on the next start.
        assertNull(dialogWith(main, R.string.Rate_Promote_Msg));
        sp.edit().putLong("RateLaterDate", System.currentTimeMillis() - 7 * DAY).commit();
        gv.objPromoMgr.checkRatePromo = true;
        start();
        assertNotNull(dialogWith(main, R.string.Rate_Promote_Msg));
    }

    @Test
    public void adExplanationShowsOnceWhenOffline() {
        // Removing the flag that setUp stored lets the warning open on the first start. After it
        // is dismissed, a second start does not show it again.
        sp.edit().remove("HasShowADWarningDialog").commit();
        Main main = start();
        Dialog warn = dialogWith(main, R.string.AD_Warning_Msg2);
        assertNotNull(warn);
        warn.dismiss();
        start();
        assertNull(dialogWith(main, R.string.AD_Warning_Msg2));
    }
}
