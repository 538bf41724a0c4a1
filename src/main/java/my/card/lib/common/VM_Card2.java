/*
 * Tracks, per card, which learning tasks are done and turns that into a picture state:
 * SetCardKeyValue writes a task flag, GetCardState counts the flags against the tasks the current
 * language setup needs, and SetCardImage and GetVMCardFinishCount read that state. Flags are
 * written with commit, so a read right after a write already sees them. PlayFinishEffect pulses
 * the selected gallery page and then calls the finish and animation listeners through
 * FinishEffectEnd. All state lives in one prefs file per category, which ResetData empties.
 */
package my.card.lib.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;

import my.card.lib.app.GlobalVariable;

/**
 * The visual-memory model: each card starts black, turns grey once one of its tasks (speech 1,
 * speech 2 when a second language is set, the puzzle) is done, and shows its original picture when
 * all are done. The task keys are kept per card in the prefs file "<CateID>_vm".
 */
public class VM_Card2 {

    public enum CardMode { Normal, VisualMemory }

    public enum CardImageStates { Org, Black, GrayScale }

    /**
     * Task names, stored per card as "cardName:task", e.g. "apple:FinishPuzzle".
     */
    public static String ClickSpeech1 = "ClickSpeech1";
    public static String ClickSpeech2 = "ClickSpeech2";
    public static String FinishPuzzle = "FinishPuzzle";

    /**
     * Stored without a card prefix, so it never collides with a task key.
     */
    static final String FinishAllPuzzles = "FinishAllPuzzles";

    public interface OnFinishListener {
        void onFinish();
    }

    public interface OnAnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }

    public CardMode card_mode = CardMode.Normal;
    public boolean isSoundTurnedOff = false;
    /**
     * Set only by SetCardKeyValue, on a card's first move to finished; here only ResetData clears
     * it.
     */
    public boolean FirstFinish = false;
    public String Latest_FirstFinish_CardName = "";
    public boolean isFinishAllPuzzles = false;

    Context mContext;
    GlobalVariable gv;
    SharedPreferences sp;
    OnFinishListener onFinishListener;
    OnAnimationListener onAnimationListener;

    public VM_Card2(Context context) {
        mContext = context;
        gv = (GlobalVariable) context.getApplicationContext();
        sp = context.getSharedPreferences(gv.CateID + "_vm", Context.MODE_PRIVATE);
        RestoreData();
    }

    public void setOnFinishListener(OnFinishListener listener) {
        onFinishListener = listener;
    }

    public void setOnAnimationListener(OnAnimationListener listener) {
        onAnimationListener = listener;
    }

    public boolean GetCardKeyValue(String cardName, String key, boolean defValue) {
        return sp.getBoolean(cardName + ":" + key, defValue);
    }

    // Setting the last task of a card marks its first finish.
    public void SetCardKeyValue(String cardName, String key, boolean value) {
        // Read before writing, so a card that was already finished does not set FirstFinish again.
        boolean wasFinished = isFinishCheck(cardName);
        sp.edit().putBoolean(cardName + ":" + key, value).commit();
        if (!wasFinished && isFinishCheck(cardName)) {
            FirstFinish = true;
            Latest_FirstFinish_CardName = cardName;
        }
    }

    public CardImageStates GetCardState(String cardName) {
        // Any non-empty second-language path adds ClickSpeech2 to the tasks; with none, a stored
        // ClickSpeech2 is ignored. Example: second language set, speech 1 and puzzle done, so done
        // is 2 of 3 and the state is GrayScale; without a second language the same card is 2 of 2
        // and Org.
        boolean needSpeech2 = !gv.objAppData.getSecLangPath().isEmpty();
        int done = 0;
        int total = needSpeech2 ? 3 : 2;
        if (GetCardKeyValue(cardName, ClickSpeech1, false)) done++;
        if (needSpeech2 && GetCardKeyValue(cardName, ClickSpeech2, false)) done++;
        if (GetCardKeyValue(cardName, FinishPuzzle, false)) done++;

        if (done == total) {
            return CardImageStates.Org;
        }
        return done == 0 ? CardImageStates.Black : CardImageStates.GrayScale;
    }

    public boolean isFinishCheck(String cardName) {
        return GetCardState(cardName) == CardImageStates.Org;
    }

    public int GetVMCardFinishCount() {
        int count = 0;
        String[] data = gv.objAppData.GetDataArray();
        for (int i = 0; i < data.length; i++) {
            // Every entry of the data array is checked, so the count changes whenever the
            // second-language setting does.
            if (isFinishCheck(gv.objAppData.getCardName(data, i, true))) {
                count++;
            }
        }
        return count;
    }

    public void SetCardImage(ImageView iv, String cardName) {
        switch (GetCardState(cardName)) {
            case Org:
                MyTools.SetImageViewToOrg(iv);
                break;
            case Black:
                // Opaque black is drawn only over the picture's own pixels: the shape turns black
                // and transparent areas stay clear.
                iv.setColorFilter(0xFF000000, android.graphics.PorterDuff.Mode.SRC_ATOP);
                break;
            case GrayScale:
                MyTools.SetImageViewToGrayscale(iv);
                break;
        }
    }

    // Pulses the selected page; the numbers are how many times (at least once). The finish listener
    // runs before the animation's end is reported. Card calls this while the gallery fills its
    // pages, so the page is looked up once that pass is over.
    public void PlayFinishEffect(final AdapterView<?> g, int times, int level) {
        if (onAnimationListener != null) {
            onAnimationListener.onAnimationStart();
        }
        if (!isSoundTurnedOff) {
            gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_YA);
        }
        final ScaleAnimation anim = new ScaleAnimation(1f, 1.1f, 1f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(300);
        anim.setRepeatMode(Animation.REVERSE);
        // Each pulse is a grow and a shrink. times 2 gives a repeat count of 3, so four 300 ms
        // legs, 1.2 s in all; times 0 or less runs as 1.
        anim.setRepeatCount(Math.max(1, times) * 2 - 1);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FinishEffectEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        g.post(new Runnable() {
            @Override
            public void run() {
                View v = g.getSelectedView();
                if (v != null) {
                    v.startAnimation(anim);
                } else {
                    // With no page to animate the listeners are still called, so the caller's
                    // start and end stay paired.
                    FinishEffectEnd();
                }
            }
        });
    }

    void FinishEffectEnd() {
        if (onFinishListener != null) {
            onFinishListener.onFinish();
        }
        if (onAnimationListener != null) {
            onAnimationListener.onAnimationEnd();
        }
    }

    public void setFinishAllPuzzles(boolean value) {
        isFinishAllPuzzles = value;
        // The field and the file are written together; RestoreData reads the flag back on the next
        // construction.
        sp.edit().putBoolean(FinishAllPuzzles, value).commit();
    }

    public boolean isDirty() {
        // True once any key is stored, including a FinishAllPuzzles flag written as false.
        return !sp.getAll().isEmpty();
    }

    public void RestoreData() {
        isFinishAllPuzzles = sp.getBoolean(FinishAllPuzzles, false);
    }

    public void ResetData() {
        // Clears every card's tasks and the all-puzzles flag; RestoreData then sets
        // isFinishAllPuzzles back to false.
        sp.edit().clear().commit();
        FirstFinish = false;
        Latest_FirstFinish_CardName = "";
        RestoreData();
    }

    public void destroy() {
        // An effect still running after this ends without calling anyone.
        onFinishListener = null;
        onAnimationListener = null;
    }
}
