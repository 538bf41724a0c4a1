package my.card.lib.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import my.card.lib.R;
import my.card.lib.ui.CardMenu3.ShowMode;

/**
 * A tw word: one cell for each space-separated segment of NormalText. In Phonetic mode the
 * segment of ExtraText is the Zhuyin of the character, shown in a column to its right with the
 * tone mark beside it; in PinYin mode it is the pinyin, shown above the character; in None mode
 * only the characters show. A segment of "@" or "-" shows no phonetic.
 */
public class TWText extends LinearLayout {

    static final String TONE_MARKS = "ˊˇˋ";
    static final String LIGHT_TONE = "˙";

    /**
     * Words of this many segments or more are drawn smaller.
     */
    static final int SMALL_SIZE_WORD_LENGTH = 6;
    static final float SMALL_SIZE_RATIO = 0.7f;

    // Zero means the TextView's own colour is kept
    public int TextColor = 0;
    public int PinYin_TextColor = 0;
    public int Phonetic_TextColor = 0;

    // Set once loading the pinyin font has been tried, so a missing font is not tried per cell
    static boolean isPinYinFontTried = false;

    String NormalText = "", ExtraText = "";
    ShowMode showMode;
    private Context mContext;

    public TWText(Context context, String NormalText, String ExtraText, ShowMode showmode) {
        super(context);
        this.mContext = context;
        // A null text counts as empty, and an empty NormalText builds no cells.
        this.NormalText = NormalText == null ? "" : NormalText;
        this.ExtraText = ExtraText == null ? "" : ExtraText;
        this.showMode = showmode;
        Init();
    }

    /**
     * Builds the cells again, for example after the colours have been set.
     */
    public void Init() {
        removeAllViews();
        if (NormalText.isEmpty())
            return;

        setOrientation(LinearLayout.HORIZONTAL);
        // In PinYin mode cells line up along their bottoms, so the characters align whether or not
        // a cell has a pinyin line.
        setGravity(showMode == ShowMode.PinYin ? Gravity.BOTTOM : Gravity.CENTER_VERTICAL);

        // Segments pair by index, as in CNText
        String[] NormalTextA = NormalText.trim().split("\\ ");
        // Split on single spaces: a doubled space inside the text gives an empty segment, so an
        // empty cell or a bare character.
        String[] ExtraTextA = ExtraText.trim().split("\\ ");

        // Example: a word of 6 segments draws all three sizes at 0.7 of their dimens.
        float ratio = NormalTextA.length >= SMALL_SIZE_WORD_LENGTH ? SMALL_SIZE_RATIO : 1f;
        float wordSize = getResources().getDimension(R.dimen.Name_TW_Size) * ratio;
        float phoneticSize = getResources().getDimension(R.dimen.Name_TW_Phonetic_Size) * ratio;
        float pinYinSize = getResources().getDimension(R.dimen.Name_TW_PinYin_Size) * ratio;

        for (int i = 0; i < NormalTextA.length; i++) {
            // Missing extra segments count as empty, so later characters show no phonetic.
            String extra = i < ExtraTextA.length ? ExtraTextA[i] : "";

            TextView tvWord = newTextView(NormalTextA[i], wordSize, TextColor);

            LinearLayout llCell = new LinearLayout(mContext);
            if (showMode == ShowMode.Phonetic) {
                llCell.setOrientation(LinearLayout.HORIZONTAL);
                llCell.setGravity(Gravity.CENTER_VERTICAL);
                llCell.addView(tvWord);
                // Phonetic mode drops "@" and "-" segments entirely, while PinYin mode keeps a
                // line for them.
                if (!isBlank(extra))
                    AddPhonetic(llCell, extra, phoneticSize);
            } else if (showMode == ShowMode.PinYin) {
                llCell.setOrientation(LinearLayout.VERTICAL);
                llCell.setGravity(Gravity.CENTER_HORIZONTAL);
                // Only an empty segment leaves a cell without a pinyin line.
                if (!extra.isEmpty()) {
                    // "-" keeps an empty line and "@" a space, as in CNText
                    String pinYin = extra.equals("-") ? "" : (extra.equals("@") ? " " : extra);
                    TextView tvPinYin = newTextView(pinYin, pinYinSize, PinYin_TextColor);
                    Typeface font = getPinYinFont();
                    if (font != null)
                        tvPinYin.setTypeface(font);
                    llCell.addView(tvPinYin);
                }
                llCell.addView(tvWord);
            } else {
                llCell.addView(tvWord);
            }

            llCell.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            addView(llCell);
        }
    }

    /**
     * Adds the Zhuyin column (one symbol a line, a light tone on top) and the tone mark to its
     * right.
     */
    void AddPhonetic(LinearLayout llCell, String zhuyin, float size) {
        String tone = "";
        String lightTone = "";
        StringBuilder symbols = new StringBuilder();

        // Looked at one char at a time; if several tone marks appear, the last one wins.
        for (int i = 0; i < zhuyin.length(); i++) {
            String c = zhuyin.substring(i, i + 1);
            if (TONE_MARKS.contains(c)) {
                tone = c;
            } else if (LIGHT_TONE.equals(c)) {
                lightTone = c;
            } else {
                // One symbol a line builds the vertical column: "ㄒㄧㄠˇ" gives three lines, with "ˇ"
                // beside them.
                if (symbols.length() > 0)
                    symbols.append('\n');
                symbols.append(c);
            }
        }

        // The light tone tops the column: "˙ㄉㄜ" gives "˙", "ㄉ", "ㄜ".
        if (!lightTone.isEmpty())
            symbols.insert(0, lightTone + "\n");

        TextView tvSymbols = newTextView(symbols.toString(), size, Phonetic_TextColor);
        // The 0.85 multiplier draws the column's lines closer than normal.
        tvSymbols.setLineSpacing(0, 0.85f);
        llCell.addView(tvSymbols);

        if (!tone.isEmpty())
            llCell.addView(newTextView(tone, size, Phonetic_TextColor));
    }

    TextView newTextView(String text, float sizePx, int color) {
        TextView tv = new TextView(mContext);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        // Without font padding, stacked lines and the pinyin line sit close to the character.
        tv.setIncludeFontPadding(false);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
        if (color != 0)
            tv.setTextColor(color);
        tv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return tv;
    }

    static boolean isBlank(String extra) {
        return extra.isEmpty() || extra.equals("@") || extra.equals("-");
    }

    /**
     * The pinyin font CNText uses, loaded once and shared with it; null when the asset is missing.
     */
    Typeface getPinYinFont() {
        // The flag is static, so a failed load is never retried for any TWText; whichever of
        // TWText or CNText loads the font first, the other shares it.
        if (CNText.myFont_PinYin == null && !isPinYinFontTried) {
            isPinYinFontTried = true;
            try {
                CNText.myFont_PinYin = Typeface.createFromAsset(mContext.getAssets(), "fonts/CCCLPYSTU.TTF");
            } catch (Exception e) {
            }
        }
        return CNText.myFont_PinYin;
    }
}
