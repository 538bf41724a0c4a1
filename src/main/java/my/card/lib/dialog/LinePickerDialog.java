/*
 * Shows a full-screen list of line styles, each previewed in the colour passed to the constructor,
 * with the row equal to iLineItemNo highlighted. Tapping a row stores it as the new iLineItemNo
 * and redraws the list so the highlight moves. It then reports the position through
 * onLineSelected, and the dialog stays open. Cancelling, whether by the close image, the back key
 * or CancelDialog, reports onClosed through the single cancel listener. Because keepSelectedPos
 * and iLineItemNo live on the instance, showing the same object again scrolls to the last tapped
 * row and highlights it.
 */
package my.card.lib.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.support.annotation.ColorInt;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;

@SuppressLint("InflateParams")
public class LinePickerDialog {
	Context mContext;

	public Dialog mDialog;
	ListView lvLineStyle;
	GlobalVariable gv;

	/**
	 * Starts at 0 rather than at the constructor's line number, so the first show scrolls to the
	 * top even when the highlighted row is further down.
	 */
	int keepSelectedPos = 0;
	int iLineItemNo = 1;
	@ColorInt int mLineColor;

	ImageView ivDlg_Close;

	private OnLinePickerDialogListener onLinePickerDialogListener;
	
	public LinePickerDialog(Context context, int iLineItemNo, @ColorInt int lineColor) {
		mContext = context;
		this.iLineItemNo = iLineItemNo;
		this.mLineColor = lineColor;

		gv = ((GlobalVariable) mContext.getApplicationContext());
	}

	public void setOnLinePickerDialogListener(OnLinePickerDialogListener listener){
		this.onLinePickerDialogListener = listener;
	}

	public void CancelDialog(){
		// Valid only after ShowDialog, since mDialog is created there.
		mDialog.cancel();
	}

	public void ShowDialog(){
		mDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		Window window = mDialog.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		window.setGravity(Gravity.CENTER);
		// Lets the back key cancel, which goes through the same cancel listener as the close
		// image.
		mDialog.setCancelable(true);

		mDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mDialog.setContentView(R.layout.dlg_line_picker);
		mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		ivDlg_Close = (ImageView) mDialog.findViewById(R.id.ivDlg_Close);
		MyTools.addClickEffectToImageView(ivDlg_Close);
		ivDlg_Close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				mDialog.cancel();
			}
		});

		// onClosed fires once per cancel, whichever of the close image, the back key or
		// CancelDialog caused it.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(onLinePickerDialogListener != null){
					onLinePickerDialogListener.onClosed();
				}
			}
		});

		lvLineStyle = (ListView) mDialog.findViewById(R.id.lvLineStyle);
		lvLineStyle.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long rowId) {
				keepSelectedPos = position;
				iLineItemNo = position;
				((BaseAdapter)lvLineStyle.getAdapter()).notifyDataSetChanged();

				if(onLinePickerDialogListener != null){
					onLinePickerDialogListener.onLineSelected(position);
				}
			}
		});

		// Attached after the click listener and before setSelection, because the selection refers
		// to rows this adapter supplies.
		lvLineStyle.setAdapter(new LineItemCustomAdapter(mContext));

		lvLineStyle.setSelection(keepSelectedPos);

		mDialog.show();
	}

	public class LineItemCustomAdapter extends BaseAdapter{

		Context mContext;

		public LineItemCustomAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// Rows are identified only by position, which is why getItem and getItemId return
			// placeholders.
			return gv.objAppData.getDrawViewPaintLineCount();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call instead of reusing convertView. Because the
			// highlight is only ever set and never cleared, a recycled row could otherwise keep a
			// stale highlight.
			View view = li.inflate(R.layout.item_line_picker, null);

			ImageView ivLine = (ImageView) view.findViewById(R.id.ivLine);
			// Preview of the line style in the current color
			ivLine.setImageDrawable(gv.objAppData.getDrawViewPaintLineDrawable(position, mLineColor));
			LinearLayout llLineItem = (LinearLayout) view.findViewById(R.id.llLineItem);
			// The highlight follows iLineItemNo: the constructor's row, then the row last tapped.
			if (position == iLineItemNo) {
				llLineItem.setBackgroundResource(R.drawable.box_r2);
			}
			return view;
		}
	}


	public interface OnLinePickerDialogListener{
		void onLineSelected(int position);
		void onClosed();
	}
}
