/*
 * Preference keys and request and result codes shared across the app; the PREF_ keys name values
 * kept in gv.myDB or in per-category SharedPreferences.
 */
package my.card.lib.app;

public class Constants {
    public static int CARD_ACTIVITY_REQUEST = 200;

    /**
     * Changing any key string leaves values saved under the old key unread.
     */
    public static final String PREF_PUZZLE_MODE = "PuzzleMode_v3";
    public static final String PREF_PUZZLE_FINISH_COUNT = "PuzzleFinishCount";
    public static final String PREF_CLICK_SPEECH_COUNT = "ClickSpeechCount";

    /**
     * Read and written by the get and set language path methods in AppData.
     */
    public static final String PREF_KEY_CARD_FIRST_LANG_PATH = "CardFstLangPath";
    public static final String PREF_KEY_CARD_SEC_LANG_PATH = "CardSecLangPath";
    public static final String PREF_KEY_QUIZ_LANG_PATH = "QuizLangPath";
    public static final String PREF_KEY_QUIZ_SCORE = "QuizScore";
    public static final String PREF_KEY_DRAWVIEW_LINESTYLE = "DrawView_LineStyle";
    public static final String PREF_KEY_DRAWVIEW_PAINTCOLOR = "DrawView_PaintColor";

    public static final String PREF_HAS_INTO_THE_CARD = "HasIntoTheCard";//是否進入過卡片頁
    /**
     * Read and written by AppData in the preferences file named after the category.
     */
    public static final String PREF_HAS_SHOW_FIRSTIN_HINT = "HasShowFirstInHint";//是否顯示過第一次進入視覺記憶的提示訊息
    public static final String PREF_HAS_GOTO_RATE = "HasGotoRate";
    public static final String PREF_HIDE_MYAPPS = "IsHidMyApps";
    public static final String PREF_RATE_LATER_DATE = "RateLaterDate";

    public static final String PREF_HAS_SHOW_AD_WARNING_DLG = "HasShowADWarningDialog";//是否顯示過廣告說明視窗暨提醒推廣app

    public static final String PREF_LANGUAGE = "AppLangCode";

    public static int OK = 1;
}
