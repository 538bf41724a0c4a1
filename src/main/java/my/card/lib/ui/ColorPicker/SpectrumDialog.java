/*
 * Builder collects the options in a Bundle; build copies it into the dialog's arguments and sets
 * the listener on the instance only, not in the arguments. onCreate reads the arguments into
 * fields, and onCreateDialog builds the swatch grid and the optional line-style row and paints
 * both. Swatch taps and the line picker change mSelectedColor and mLineStyle, and each way out
 * (OK, Cancel, Back, or a tap when dismiss-on-select is on) reports them through SendResult. dp
 * and UpdateLineStyle use getActivity, so they only work while the dialog is attached.
 */
package my.card.lib.ui.ColorPicker;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.ArrayRes;
import android.support.annotation.ColorInt;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.dialog.LinePickerDialog;

/**
 * The pen's colour picker: a grid of the colours of an array, the selected one outlined, and
 * (when asked for) a line-style row that opens LinePickerDialog. OK reports
 * (true, colour, line style); Cancel or Back reports false. Made with SpectrumDialog.Builder.
 */
@SuppressWarnings("deprecation")
public class SpectrumDialog extends DialogFragment {

    static final String ARG_COLORS = "colors";
    static final String ARG_SELECTED_COLOR = "selected_color";
    static final String ARG_SUPPORT_LINE_PICKER = "support_line_picker";
    static final String ARG_LINE_STYLE = "line_style";
    static final String ARG_DISMISS_ON_COLOR_SELECTED = "dismiss_on_color_selected";
    static final String ARG_OUTLINE_WIDTH = "outline_width";

    /**
     * Ten colours make three rows of 4, 4 and 2.
     */
    static final int COLUMNS = 4;
    static final int SWATCH_SIZE_DP = 40;
    static final int SWATCH_MARGIN_DP = 5;

    public interface OnSelectedResultListener {
        void onSelectedResult(boolean selected, @ColorInt int color, int lineStyle);
    }

    private OnSelectedResultListener mListener;

    private int[] mColors;
    @ColorInt private int mSelectedColor;
    private boolean isSupportLinePicker;
    private int mLineStyle;
    private boolean isDismissOnColorSelected;
    // dp
    private int mOutlineWidth;

    /**
     * Parallel to mColors: vSwatches[i] is the view painted with mColors[i].
     */
    private View[] vSwatches;
    /**
     * Stays null when the line picker is off, which UpdateLineStyle checks.
     */
    private ImageView ivLineStyle;

    public static class Builder {
        private Context mContext;
        private Bundle mArgs = new Bundle();
        private OnSelectedResultListener mListener;

        public Builder(Context context) {
            mContext = context;
            // Defaults: no colours, a 2 dp outline, dismiss on select. The selected colour, line
            // style and line-picker flag are left out and read as 0 and false in onCreate.
            mArgs.putIntArray(ARG_COLORS, new int[0]);
            mArgs.putInt(ARG_OUTLINE_WIDTH, 2);
            mArgs.putBoolean(ARG_DISMISS_ON_COLOR_SELECTED, true);
        }

        /**
         * The colours, from an array of colours or colour references.
         */
        public Builder setColors(@ArrayRes int colorsResId) {
            // getColor resolves colour references; an entry that is not defined becomes black. The
            // TypedArray is recycled as soon as it is read.
            TypedArray ta = mContext.getResources().obtainTypedArray(colorsResId);
            int[] colors = new int[ta.length()];
            for (int i = 0; i < colors.length; i++)
                colors[i] = ta.getColor(i, Color.BLACK);
            ta.recycle();

            mArgs.putIntArray(ARG_COLORS, colors);
            return this;
        }

        public Builder setSelectedColor(@ColorInt int color) {
            mArgs.putInt(ARG_SELECTED_COLOR, color);
            return this;
        }

        public Builder setSupportLinePicker(boolean support) {
            mArgs.putBoolean(ARG_SUPPORT_LINE_PICKER, support);
            return this;
        }

        /**
         * The index in the DrawLineStyle array.
         */
        public Builder setSelectedLineStyle(int lineStyle) {
            mArgs.putInt(ARG_LINE_STYLE, lineStyle);
            return this;
        }

        /**
         * When true a tap on a colour reports it and closes the dialog; otherwise it only selects it
         * until OK.
         */
        public Builder setDismissOnColorSelected(boolean dismiss) {
            mArgs.putBoolean(ARG_DISMISS_ON_COLOR_SELECTED, dismiss);
            return this;
        }

        /**
         * The width, in dp, of the outline around the selected colour.
         */
        public Builder setOutlineWidth(int width) {
            mArgs.putInt(ARG_OUTLINE_WIDTH, width);
            return this;
        }

        public Builder setOnSelectedResultListener(OnSelectedResultListener listener) {
            mListener = listener;
            return this;
        }

        public SpectrumDialog build() {
            SpectrumDialog dialog = new SpectrumDialog();
            // A copy, so later Builder calls do not change a dialog already built.
            dialog.setArguments(new Bundle(mArgs));
            dialog.mListener = mListener;
            return dialog;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Any key the Builder did not set reads as 0 or false.
        mColors = args.getIntArray(ARG_COLORS);
        mSelectedColor = args.getInt(ARG_SELECTED_COLOR);
        isSupportLinePicker = args.getBoolean(ARG_SUPPORT_LINE_PICKER);
        mLineStyle = args.getInt(ARG_LINE_STYLE);
        isDismissOnColorSelected = args.getBoolean(ARG_DISMISS_ON_COLOR_SELECTED);
        mOutlineWidth = args.getInt(ARG_OUTLINE_WIDTH);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();

        LinearLayout llRoot = new LinearLayout(context);
        llRoot.setOrientation(LinearLayout.VERTICAL);
        llRoot.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = dp(16);
        llRoot.setPadding(padding, padding, padding, 0);

        llRoot.addView(CreateColorGrid(context));
        if (isSupportLinePicker)
            llRoot.addView(CreateLineStyleRow(context));

        // Must run after the grid is built, since it paints the views in vSwatches.
        UpdateSwatches();
        UpdateLineStyle();

        return new AlertDialog.Builder(context)
                .setView(llRoot)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reports the colour and style as they stand when OK is pressed.
                        SendResult(true);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SendResult(false);
                    }
                })
                .create();
    }

    /**
     * Back or a touch outside reports false; the Cancel button dismisses without coming here, so
     * it reports only once.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        SendResult(false);
    }

    /**
     * Rows of COLUMNS round swatches.
     */
    View CreateColorGrid(Context context) {
        LinearLayout llGrid = new LinearLayout(context);
        llGrid.setOrientation(LinearLayout.VERTICAL);

        vSwatches = new View[mColors.length];
        LinearLayout llRow = null;
        for (int i = 0; i < mColors.length; i++) {
            // A new row starts at index 0 and at every COLUMNS colours, so llRow is set before its
            // first use.
            if (i % COLUMNS == 0) {
                llRow = new LinearLayout(context);
                llRow.setOrientation(LinearLayout.HORIZONTAL);
                llGrid.addView(llRow);
            }

            final int color = mColors[i];
            View vSwatch = new View(context);
            vSwatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectedColor = color;
                    UpdateSwatches();
                    // The line preview is drawn in the selected colour, so it is redrawn too.
                    UpdateLineStyle();

                    if (isDismissOnColorSelected) {
                        // The result goes out before the dismiss, and OK is not needed in this
                        // mode.
                        SendResult(true);
                        dismiss();
                    }
                }
            });

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(SWATCH_SIZE_DP), dp(SWATCH_SIZE_DP));
            lp.setMargins(dp(SWATCH_MARGIN_DP), dp(SWATCH_MARGIN_DP), dp(SWATCH_MARGIN_DP), dp(SWATCH_MARGIN_DP));
            llRow.addView(vSwatch, lp);
            vSwatches[i] = vSwatch;
        }
        return llGrid;
    }

    /**
     * A preview of the line in the selected colour; a tap opens LinePickerDialog.
     */
    View CreateLineStyleRow(Context context) {
        LinearLayout llLine = new LinearLayout(context);
        llLine.setOrientation(LinearLayout.HORIZONTAL);
        llLine.setGravity(Gravity.CENTER_VERTICAL);
        llLine.setPadding(dp(12), dp(4), dp(12), dp(4));

        TextView tvTitle = new TextView(context);
        tvTitle.setText(R.string.SpectrumDialog_LineStyle);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        llLine.addView(tvTitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        ivLineStyle = new ImageView(context);
        ivLineStyle.setScaleType(ImageView.ScaleType.FIT_XY);
        // Width 0 with weight 1: the preview takes whatever width the title leaves.
        LinearLayout.LayoutParams lpLine = new LinearLayout.LayoutParams(0, dp(40), 1);
        lpLine.setMargins(dp(12), 0, 0, 0);
        llLine.addView(ivLineStyle, lpLine);

        llLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowLinePicker();
            }
        });

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(dp(SWATCH_MARGIN_DP), dp(12), dp(SWATCH_MARGIN_DP), dp(SWATCH_MARGIN_DP));
        llLine.setLayoutParams(lp);
        return llLine;
    }

    void ShowLinePicker() {
        // Opens on the current style and colour, so the choices are previewed in that colour.
        final LinePickerDialog linePicker = new LinePickerDialog(getActivity(), mLineStyle, mSelectedColor);
        linePicker.setOnLinePickerDialogListener(new LinePickerDialog.OnLinePickerDialogListener() {
            @Override
            public void onLineSelected(int position) {
                mLineStyle = position;
                UpdateLineStyle();
                // Closing the picker without a choice keeps the previous style, as onClosed does
                // nothing.
                linePicker.CancelDialog();
            }

            @Override
            public void onClosed() {
            }
        });
        linePicker.ShowDialog();
    }

    /**
     * Outlines the selected swatch, light on a dark colour and dark on a light one.
     */
    void UpdateSwatches() {
        for (int i = 0; i < vSwatches.length; i++) {
            int color = mColors[i];

            GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(GradientDrawable.OVAL);
            swatch.setColor(color);
            // Only an exact match is outlined: a selected colour not in the array outlines
            // nothing, and duplicate colours are outlined together.
            if (color == mSelectedColor)
                swatch.setStroke(dp(mOutlineWidth), isDark(color) ? Color.LTGRAY : Color.DKGRAY);
            // A new drawable for every swatch each time, so the previous selection loses its
            // outline.
            vSwatches[i].setBackground(swatch);
        }
    }

    void UpdateLineStyle() {
        if (ivLineStyle == null)
            return;

        GlobalVariable gv = (GlobalVariable) getActivity().getApplicationContext();
        ivLineStyle.setImageDrawable(gv.objAppData.getDrawViewPaintLineDrawable(mLineStyle, mSelectedColor));
    }

    void SendResult(boolean selected) {
        // With no listener the result is dropped.
        if (mListener != null)
            mListener.onSelectedResult(selected, mSelectedColor, mLineStyle);
    }

    int dp(int value) {
        // Rounded to whole pixels: at density 1.5, 5 dp is 7.5 px and becomes 8.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getActivity().getResources().getDisplayMetrics()));
    }

    static boolean isDark(@ColorInt int color) {
        // A weighted brightness times 1000, compared with 140 on the 0 to 255 scale. Pure red
        // gives 76245, dark, so it gets a light grey outline; yellow gives 225930 and white
        // 255000, light, so they get dark grey.
        return Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 < 140000;
    }
}
