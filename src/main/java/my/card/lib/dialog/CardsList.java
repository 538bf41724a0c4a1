/*
 * Shows a full-screen, undimmed dialog holding a grid with one cell per entry of aryCardData, and
 * forwards the tapped cell's position to an optional listener. Tapping llMainMenu cancels the
 * dialog. The grid's adapter fills aryCardData from a string-array resource the first time it is
 * built, unless a caller set it first. The array is then kept across later ShowDialog calls on the
 * same instance. Each cell's background follows the state gv.vm_card reports for the card's name,
 * and its image comes from an asset path built from the entry's first pipe-separated field.
 */
package my.card.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.MyTools;
import my.card.lib.common.VM_Card2;
import my.card.lib.ui.SquareFrameLayout;

public class CardsList {
	public GridView gvCards;

	Context mContext;
	public Dialog mDialog;
	GlobalVariable gv;
	/**
	 * Public so a caller can supply entries before ShowDialog; once set, no later adapter reloads
	 * it.
	 */
	public String[] aryCardData;

	private OnItemClickListener onItemClickListener;
	
	public CardsList(Context context) {
		mContext = context;
		// Needs the app's Application object to be a GlobalVariable, otherwise the cast throws
		// ClassCastException.
		gv = ((GlobalVariable) mContext.getApplicationContext());
	}
	
	public void setOnItemClickListener(OnItemClickListener listener){
		this.onItemClickListener = listener;
	}
	
	public void CancelDialog(){
		// Valid only after ShowDialog has run, because mDialog stays null until then.
		mDialog.cancel();
	}
	
	public void ShowDialog(){
		// Each call builds a fresh Dialog and adapter, replacing mDialog and gvCards; the previous
		// dialog is not cancelled here.
		mDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		mDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mDialog.setContentView(R.layout.act_coll3);
		mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		LinearLayout llMainMenu = (LinearLayout) mDialog.findViewById(R.id.llMainMenu);
		
		gvCards = (GridView) mDialog.findViewById(R.id.gvCards);
		gvCards.setAdapter(new GridViewAdapter(mContext));
		gvCards.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener is optional; a tap with none set is ignored.
				if(onItemClickListener != null){
					onItemClickListener.onItemClick(position);
				}
			}
		});
		
		llMainMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.cancel();
			}
		});
		
		mDialog.show();
	}
	
	// GridView adapter for the card list
	public class GridViewAdapter extends BaseAdapter {

		Context mContext;

		public GridViewAdapter(Context context) {
			mContext = context;
			
			// A resource id of 0 means no override, so the built-in cards_data array is used.
			if(aryCardData == null){
				if(gv.Cards_Data_Array_ResId == 0){
					aryCardData = mContext.getResources().getStringArray(R.array.cards_data);
				} else {
					aryCardData = mContext.getResources().getStringArray(gv.Cards_Data_Array_ResId);
				}
			}
		}

		@Override
		public int getCount() {
			// aryCardData is never null here, since the constructor fills it when it is missing.
			return aryCardData.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = View.inflate(mContext, R.layout.coll_item, null);
			}

			// A failure while binding one cell is only logged, and the cell is still returned, so
			// the rest of the grid keeps drawing.
			try {
				SquareFrameLayout sflItem = (SquareFrameLayout) view.findViewById(R.id.sflItem);
				String sCardName = gv.objAppData.getCardName(aryCardData, position, true);
				switch (gv.vm_card.GetCardState(sCardName)) {
					case Org:
						sflItem.setBackgroundResource(R.drawable.cardslist_item_bg_3);
						break;
					case Black:
						sflItem.setBackgroundResource(R.drawable.cardslist_item_bg);
						break;
					case GrayScale:
						sflItem.setBackgroundResource(R.drawable.cardslist_item_bg_2);
						break;
				}
				
				ImageView ivObjectSamll = (ImageView) view.findViewById(R.id.ivObjectSamll);
				
				// Only the text before the first '|' names the image, so "cat|x|y" with CateID 3
				// loads "3/images/cards_a/cat.png".
				String sBaseName = aryCardData[position].split("\\|")[0];
				ivObjectSamll.setImageBitmap(MyTools.getBitmapFromAsset(mContext, gv.CateID + "/images/cards_a/" + sBaseName + ".png"));

				// Runs after the asset bitmap is set, so in VisualMemory mode SetCardImage has the
				// final say over the cell's image.
				if(gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory){
					gv.vm_card.SetCardImage(ivObjectSamll, sCardName);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return view;
		}
	}
	
	public interface OnItemClickListener {
		void onItemClick(int position);
	}
}
