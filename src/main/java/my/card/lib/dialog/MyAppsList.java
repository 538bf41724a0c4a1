/*
 * Builds a full-screen translucent dialog that hosts the app bar's promotional list, with a close
 * image that plays the press sound and cancels. All app-wide state comes from the GlobalVariable
 * instance reached through the application context. ShowDialog creates the dialog, so it must run
 * before CancelDialog. GridViewAdapter treats the app bar's three frame-layout lists as one
 * sequence, new-not-existing first, then not-existing, then existing. For each position it clones
 * the first child of the matching layout into a square cell.
 */
package my.card.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.SoundManager;
import my.card.lib.myappbar.LoaderAppIcon;
import my.card.lib.myappbar.LoaderImageView;
import my.card.lib.ui.SquareFrameLayout;

public class MyAppsList {
	Context mContext;
	
	public Dialog mDialog;
	ImageView ibClose;
	
    private OnItemClickListener onItemClickListener;
    GlobalVariable gv;
    
	public MyAppsList (Context ctx) {
		mContext = ctx;
        // The cast requires the application object to be a GlobalVariable, otherwise the
        // constructor throws ClassCastException.
        gv = (GlobalVariable)mContext.getApplicationContext();
	}

    public interface OnItemClickListener  {
    	void onItemClick(int pos);
    }
    
    public void setOnItemClickListener (OnItemClickListener listener) {
    	onItemClickListener = listener;
    }
    
    /**
     * mDialog stays null until ShowDialog has run, so calling this earlier throws
     * NullPointerException.
     */
    public void CancelDialog() {
    	// cancel, dismiss
    	mDialog.cancel();
    }
    
	public void ShowDialog() {
		// Each call builds a new Dialog and overwrites mDialog, so CancelDialog reaches only the
		// most recent one.
		mDialog = new Dialog (mContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
    	mDialog.setContentView(R.layout.promote_card);
        // Clearing the dim flag leaves the screen behind the translucent dialog at full
        // brightness.
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        LinearLayout llPromoteCard = (LinearLayout) mDialog.findViewById(R.id.llPromoteCard);

        // The app bar may return null, and then the card opens without a list.
        ListView lvPromote = gv.myAppBar.GetPromoteView2();
        if (lvPromote != null) {
            // Index 1 places the list after the layout's first child, so llPromoteCard must
            // already hold at least one child or addView throws.
            llPromoteCard.addView(lvPromote, 1);
        	lvPromote.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        
        // ibClose
        ibClose = (ImageView)mDialog.findViewById(R.id.ibClose);
        ibClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Play button sound
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				// cancel, dismiss
                mDialog.cancel();
			}
		});

        mDialog.show();
	}
	
	public class GridViewAdapter extends BaseAdapter {
		Context mContext;
		
		public GridViewAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			// The count is the sum of the three list sizes: sizes 2, 3 and 4 give 9 cells.
			return gv.myAppBar.alObjs_NotExist_New.size() + gv.myAppBar.alObjs_NotExist.size() + gv.myAppBar.alObjs_Exist.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.promote_item, null);
			}

			try {
				SquareFrameLayout sflItem = (SquareFrameLayout) convertView.findViewById(R.id.sflItem);
				// A recycled row still holds the clone it showed before.
				sflItem.removeAllViews();
				FrameLayout pItem = null;
				
				// Each branch subtracts the sizes of the lists before it. With sizes 2, 3 and 4,
				// position 4 maps to index 4−2=2 of the second list, and position 7 maps to
				// 7−2−3=2 of the third.
				if(gv.myAppBar.alObjs_NotExist_New != null && position < gv.myAppBar.alObjs_NotExist_New.size()) {
					pItem = gv.myAppBar.alObjs_NotExist_New.get(position);
				} else if(gv.myAppBar.alObjs_NotExist != null && position < gv.myAppBar.alObjs_NotExist_New.size() + gv.myAppBar.alObjs_NotExist.size()) {
					pItem = gv.myAppBar.alObjs_NotExist.get(position - gv.myAppBar.alObjs_NotExist_New.size());
				} else if(gv.myAppBar.alObjs_Exist != null && position < gv.myAppBar.alObjs_NotExist_New.size() + gv.myAppBar.alObjs_NotExist.size() + gv.myAppBar.alObjs_Exist.size()) {
					pItem = gv.myAppBar.alObjs_Exist.get(position - gv.myAppBar.alObjs_NotExist_New.size() - gv.myAppBar.alObjs_NotExist.size());
				}

				if (pItem != null) {
					// Only the first child of the source layout is examined, and any other child
					// type leaves the cell empty.
					if (pItem.getChildAt(0) instanceof LoaderAppIcon) {
						sflItem.addView(((LoaderAppIcon)pItem.getChildAt(0)).CloneView(true));
					} else if (pItem.getChildAt(0) instanceof LoaderImageView) {
						FrameLayout clone = ((LoaderImageView)pItem.getChildAt(0)).CloneView ();
						// A null clone from LoaderImageView is skipped, so the cell stays empty.
						if (clone != null)
							sflItem.addView(clone);
					}
				}
			} catch(Exception ex) {
				// Any exception is only printed, and the view is still returned.
				ex.printStackTrace();
			}
			
			return convertView;
		}
	}
}
