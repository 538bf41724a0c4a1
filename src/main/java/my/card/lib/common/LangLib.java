/*
 * Picks the app's display language from a code saved in shared preferences, and maps locales to
 * positions in language lists. The preferences file is named by the application's CateID field.
 * The context's application must therefore be a GlobalVariable, and CateID must be set before
 * these calls. LanguageInit reads the saved code and, when it does not match the current locale,
 * rewrites the resources configuration. The index helpers compare the current locale with code
 * prefixes.
 */
package my.card.lib.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;

/**
 * 实现软件的语言切换
 */
public class LangLib {

    public static final String PREF_LANGUAGE = "AppLangCode";

    /**
     * Returns the locale's toString form, such as "en_US".
     */
    public static String GetResLangCode(Context mContext) {
        return mContext.getResources().getConfiguration().locale.toString();
    }

    public static String GetLanguageId(Context mContext) {

        SharedPreferences myPref = mContext.getSharedPreferences(((GlobalVariable) mContext
                .getApplicationContext()).CateID, Context.MODE_PRIVATE);
        Resources rs = mContext.getResources();
        Configuration config = rs.getConfiguration();

        String langCode = myPref.getString(PREF_LANGUAGE, "");
        // With no saved code, a locale not listed in LanguageCodes reports "en", and a listed one
        // reports the current locale string.
        if ("".equals(langCode)) {
            if (GetLangIdx(mContext) == -1)
                return "en";
            else
                return config.locale.toString();
        } else
            return langCode;
    }

    public static void LanguageInit(Context context) {

        String langCode = getLangCode(context);

        boolean change = false;

        Resources mResources = context.getResources();
        Configuration config = mResources.getConfiguration();


        // An empty saved code leaves the system locale as it is.
        if (!"".equals(langCode)) {
            // This is a prefix test. A saved "zh" already matches a current "zh_TW", so nothing
            // changes.
            if (!(config.locale.toString().startsWith(langCode))) {

                // The saved code is matched by prefix in this order. Any code not listed, such as
                // "fr", falls back to English.
                if (langCode.startsWith("zh_TW")) {
                    config.locale = Locale.TRADITIONAL_CHINESE;
                } else if (langCode.startsWith("zh_CN")) {
                    config.locale = Locale.SIMPLIFIED_CHINESE;
                } else if (langCode.startsWith("ja")) {
                    config.locale = Locale.JAPANESE;
                } else if (langCode.startsWith("ko")) {
                    config.locale = Locale.KOREAN;
                } else if (langCode.startsWith("es")) {
                    config.locale = new Locale("es", "ES");
                } else if (langCode.startsWith("de")) {
                    config.locale = Locale.GERMAN;
                } else {
                    config.locale = Locale.ENGLISH;
                }
                change = true;
            }

        }

        if (change == true) {
            // The configuration returned by getConfiguration was changed in place and is applied
            // here. Views inflated after this use the new locale.
            mResources.updateConfiguration(config, null);
        }
    }

    public static int GetLangIdx(Context context) {
        Resources mResources = context.getResources();
        Configuration config = mResources.getConfiguration();

        String[] languageCodes = mResources.getStringArray(R.array.LanguageCodes);
        for (int i = 0; i < languageCodes.length; i++) {

            // The first prefix match wins, so list order matters. A current locale of "zh_TW"
            // matches an earlier "zh" entry before a later "zh_TW" entry.
            if (config.locale.toString().startsWith(languageCodes[i])) {
                return i;
            }
        }
        return -1;
    }

    public static int GetLangIdx2(Context context, String[] languageCodes) {

        Resources mResources = context.getResources();
        Configuration config = mResources.getConfiguration();

        for (int i = 0; i < languageCodes.length; i++) {

            if (config.locale.toString().startsWith(languageCodes[i])) {
                return i;
            }
        }
        return -1;
    }

    public static int GetLangPos(String sLang) {
        String[] cHot_Lang = "en;empty;zh_tw;zh_cn;ja;es;ko;de".split("\\;");

        for (int i = 0; i < cHot_Lang.length; i++) {
            // A case-insensitive prefix lookup in a fixed list. For example, "zh_TW" lowercases to
            // "zh_tw" and returns 2. No match returns 0, the same result as "en".
            if (sLang.toLowerCase().startsWith(cHot_Lang[i])) {
                return i;
            }
        }
        return 0;
    }

    /**
     * An unmatched locale (GetLangIdx gives -1) takes the first entry, as the main menu does.
     */
    public static String GetLangName(Context c) {
        return c.getResources().getStringArray(R.array.LanguageNames)[Math.max(GetLangIdx(c), 0)];
    }

    public static String getLangCode(Context context) {
        SharedPreferences myPref = context.getSharedPreferences(((GlobalVariable) context
                .getApplicationContext()).CateID, Context.MODE_PRIVATE);
        return myPref.getString(PREF_LANGUAGE, "");
    }

    public static void setLangCode(Context context, String code) {
        SharedPreferences myPref = context.getSharedPreferences(((GlobalVariable) context
                .getApplicationContext()).CateID, Context.MODE_PRIVATE);
        // commit writes synchronously, and its success result is not used.
        myPref.edit().putString(PREF_LANGUAGE, code).commit();
    }
}
