/*
 * Lays out a horizontal row of Chinese text segments, each with an optional pinyin line, inflated
 * from R.layout.cn_word. The constructors fill the text, colour, size and mode fields, from XML
 * attributes or from arguments, and then call Init, which drops all children and rebuilds one
 * child per space-separated segment. SetTextData swaps the text and rebuilds the same way. The
 * pinyin typeface is a static field, so it is loaded once and shared by every instance. The click
 * listener is kept privately and fired from the touch and key dispatch methods.
 */
package my.card.lib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Objects;

import my.card.lib.R;
import my.card.lib.ui.CardMenu3.ShowMode;

public class CNText extends LinearLayout {

    /**
     * Loaded lazily by InitFont. It stays null if loading the asset fails, and the pinyin line
     * then keeps the typeface from the layout.
     */
    public static Typeface myFont_PinYin;

    public String PinYinText = "", NormalText = "";
    public int TextColor = 0;
    public float TextSize = 0;

    public int PinYin_TextColor = 0;
    public float PinYin_TextSize = 0;
    public CardMenu3.ShowMode showMode;
    private OnClickListener listener;
    private Context mContext;
    /**
     * Counts segments (NormalTextA.length), not characters. For example, seven or more segments in
     * PinYin mode switch both lines to the small dimensions.
     */
    public static int SetSamllSize_WordLength = 7;

    public CNText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MY_CNText);// 格式化获取xml
        // 返回索引标记的文本属性
        showMode = ShowMode.values()[a.getInt(R.styleable.MY_CNText_ShowMode, ShowMode.PinYin.ordinal())];
        // Objects.toString turns a missing attribute into "", so the isEmpty check in Init never
        // sees null here.
        NormalText = Objects.toString(a.getString(R.styleable.MY_CNText_NormalText), "");
        PinYinText = Objects.toString(a.getString(R.styleable.MY_CNText_PinYinText), "");
        TextColor = a.getColor(R.styleable.MY_CNText_TextColor, Color.WHITE);
        TextSize = a.getDimension(R.styleable.MY_CNText_TextSize, getResources().getDimension(R.dimen.Name_CN_Size));
        PinYin_TextColor = a.getColor(R.styleable.MY_CNText_PinYin_TextColor, Color.WHITE);
        PinYin_TextSize = a.getDimension(R.styleable.MY_CNText_PinYin_TextSize, getResources().getDimension(R.dimen.Name_PINYIN_Size));
        a.recycle();
        Init();
    }

    public CNText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MY_CNText);// 格式化获取xml
        // 返回索引标记的文本属性
        showMode = ShowMode.values()[a.getInt(R.styleable.MY_CNText_ShowMode, ShowMode.PinYin.ordinal())];
        NormalText = Objects.toString(a.getString(R.styleable.MY_CNText_NormalText), "");
        PinYinText = Objects.toString(a.getString(R.styleable.MY_CNText_PinYinText), "");
        TextColor = a.getColor(R.styleable.MY_CNText_TextColor, Color.WHITE);
        TextSize = a.getDimension(R.styleable.MY_CNText_TextSize, getResources().getDimension(R.dimen.Name_CN_Size));
        PinYin_TextColor = a.getColor(R.styleable.MY_CNText_PinYin_TextColor, Color.WHITE);
        PinYin_TextSize = a.getDimension(R.styleable.MY_CNText_PinYin_TextSize, getResources().getDimension(R.dimen.Name_PINYIN_Size));
        a.recycle();
        Init();
    }


    /**
     * Colours and sizes stay 0 here, so the values from the layout are kept. NormalText must be
     * non-null because Init calls isEmpty on it.
     */
    public CNText(Context context, String NormalText, String PinYinText, ShowMode showmode) {
        super(context);
        this.mContext = context;
        this.NormalText = NormalText;
        this.PinYinText = PinYinText;
        this.showMode = showmode;
        Init();
    }

    /**
     * Only the text changes; showMode, colours and sizes are kept for the rebuild.
     */
    public void SetTextData(String NormalText, String PinYinText) {
        this.NormalText = NormalText;
        this.PinYinText = PinYinText;
        Init();
    }

    void InitFont() {
        // Loads only in PinYin mode and only while no font is cached. An exception is swallowed
        // and leaves the field null, so a later instance tries again.
        if (myFont_PinYin == null && showMode == ShowMode.PinYin) {
            try {
                myFont_PinYin =
                        Typeface.createFromAsset(mContext.getAssets(), "fonts/CCCLPYSTU.TTF");
            } catch (Exception e) {

            }
        }
    }


    public void Init() {


        // Clearing first stops repeated Init calls from stacking duplicate segments. An empty
        // NormalText leaves the view with no children.
        removeAllViews();
        if (NormalText.isEmpty()) return;
        InitFont();
        setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout ll_cn_word;
        // Segments are paired with pinyin tokens by index. For example, "你 好" with "nǐ hǎo" gives
        // two children, 你/nǐ and 好/hǎo. Two spaces in a row give an empty segment.
        String[] NormalTextA = NormalText.split("\\ ");//分段
        String[] PinYinTextA = PinYinText.split("\\ ");

        for (int i = 0; i < NormalTextA.length; i++) {
            ll_cn_word = (LinearLayout) LinearLayout.inflate(mContext, R.layout.cn_word, null);
            TextView tvCNWord = (TextView) ll_cn_word.findViewById(R.id.tvCNWord);
            TextView tvPinYin = (TextView) ll_cn_word.findViewById(R.id.tvPinYin);

            // Zero means unset, so the colour or size from R.layout.cn_word is kept. Sizes are in
            // pixels, as getDimension gives them.
            if (TextColor != 0)
                tvCNWord.setTextColor(TextColor);
            if (TextSize != 0)
                tvCNWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSize);


            tvCNWord.setText(NormalTextA[i]);

            if (PinYin_TextColor != 0)
                tvPinYin.setTextColor(PinYin_TextColor);
            if (PinYin_TextSize != 0)
                tvPinYin.setTextSize(TypedValue.COMPLEX_UNIT_PX, PinYin_TextSize);
            if (myFont_PinYin != null && showMode == ShowMode.PinYin)
                tvPinYin.setTypeface(myFont_PinYin, Typeface.NORMAL);

            // "-" leaves the pinyin line present but blank, and "@" shows a single space. A
            // missing or empty token, or any mode other than PinYin, hides the line with GONE. For
            // example, three segments with two tokens give no pinyin line on the third.
            if (showMode == ShowMode.PinYin && i < PinYinTextA.length && !PinYinTextA[i].isEmpty()) {
                if (PinYinTextA[i].equals("-")) {
                    tvPinYin.setText("");
                } else if (PinYinTextA[i].equals("@")) {
                    tvPinYin.setText(" ");
                } else {
                    tvPinYin.setText(PinYinTextA[i]);
                }
            } else {
                tvPinYin.setVisibility(View.GONE);
            }

            // Runs after the sizes above, so with many segments the small dimensions override any
            // TextSize and PinYin_TextSize that were set.
            if (showMode == ShowMode.PinYin && NormalTextA.length >= SetSamllSize_WordLength) {
                tvCNWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.Name_CN_Size_A_Small));
                tvPinYin.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.Name_CN_Size_B_Small));
            }

            // Each segment wraps its own content, so the segments sit side by side at their
            // natural width.
            LinearLayout.LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            ll_cn_word.setLayoutParams(param);
            addView(ll_cn_word);
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any ACTION_UP dispatched to this layout fires the listener. The event is still passed to
        // super, so the children get it too.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (listener != null)
                    this.listener.onClick(CNText.this);
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getAction()) {
            case KeyEvent.ACTION_UP:
                // A release of the centre D-pad key or Enter counts as a click, so the view can be
                // used from a keyboard or remote.
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (listener != null)
                        this.listener.onClick(CNText.this);
                }
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // super is not called, so the View's own click handling never gets this listener, and
        // clicks come only from the two dispatch methods above.
        this.listener = l;
    }

}
