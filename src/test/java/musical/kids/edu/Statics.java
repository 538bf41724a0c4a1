package musical.kids.edu;

import java.lang.reflect.Field;

/**
 * The library keeps its managers in static singletons; Robolectric keeps statics between tests,
 * so each test class clears them after a test and the next application starts fresh.
 */
public class Statics {

    /**
     * Class and static field pairs. Promo_Manager appears in two packages, each with its own
     * field. A renamed class or field throws here and fails the test in tearDown.
     */
    static final String[][] FIELDS = {
            {"my.card.lib.common.ConfigManager", "mConfigManager"},
            {"my.card.lib.common.MyLogManager", "mLogManager"},
            {"my.card.lib.common.SoundManager", "mSoundManager"},
            {"my.card.lib.common.Promo_Manager", "mPromoMgr"},
            {"my.card.lib.lite.common.Promo_Manager", "mPromoMgr"},
            {"my.card.lib.lite.app.FGA_Helper", "mFGA_Helper"},
            {"my.card.lib.app.AppData", "aryCardsData"},
            {"my.card.lib.app.AppData", "aryCardNameMap"},
    };

    public static void reset() throws Exception {
        for (String[] f : FIELDS) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            // The receiver is null because the fields are static.
            field.set(null, null);
        }
        // These flags are primitives, so they are set back to false rather than nulled.
        my.card.lib.lite.common.AD_Manager.AD_Off_Flag = false;
        my.card.lib.common.SoundManager_Base.isSoundTurnedOff = false;
    }
}
