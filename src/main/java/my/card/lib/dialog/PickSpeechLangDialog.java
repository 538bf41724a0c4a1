/*
 * Lets the user choose the speech language for card text 1 or card text 2 from names in a
 * string-array resource. iSpeechLangNo picks which saved index seeds the highlight and which row
 * layouts are used. For text 2, an extra empty entry at position 0 shifts every language down one
 * row. keepSelectedPos is shared between the dialog and its adapter: a click stores the position
 * and redraws the list so only that row shows its speaker icon, then reports the position.
 * Cancelling by the close image or the back key reports onClosed.
 */
package my.card.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.ui.AutofitTextView;

public class PickSpeechLangDialog {
	Context mContext;
	
	public Dialog mDialog;
    
    ImageView ivDlg_Close;
    ListView lvLangs;
    
    private OnSpeechLangDialogListener onSpeechLangListener;

    GlobalVariable gv;
    /**
     * A list position that counts the empty row when present. A value of 0 is treated as unset, so
     * ShowDialog reseeds it from saved app data.
     */
    public int keepSelectedPos = 0;
    /**
     * Only 1 and 2 are handled, both when seeding the selection and when choosing row layouts.
     */
    int iSpeechLangNo = 1;
    
    public interface OnSpeechLangDialogListener  {
    	void onLangSelected(int pos);
    	void onClosed();
    }
    
    public void setOnSpeechLangDialogListener(OnSpeechLangDialogListener listener) {
    	onSpeechLangListener = listener;
    }
    
	public PickSpeechLangDialog (Context ctx, int iSpeechLang) {
		mContext = ctx;
        iSpeechLangNo = iSpeechLang;
        gv = (GlobalVariable)mContext.getApplicationContext();
	}
    
    public void CancelDialog() {
    	// cancel, dismiss
    	mDialog.cancel();
    }
    
	public void ShowDialog() {
		mDialog = new Dialog (mContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		Window window = mDialog.getWindow();
	    window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    window.setGravity(Gravity.CENTER);
	    
		mDialog.setCancelable(true);
		mDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
    	mDialog.setContentView(R.layout.dlg_speech_langs);
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        
        // ivDlg_Close
        ivDlg_Close = (ImageView)mDialog.findViewById(R.id.ivDlg_Close);
        ivDlg_Close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Play button sound
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				// cancel, dismiss
                mDialog.cancel();
			}
		});
        
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// onClosed fires only through cancellation, not on a plain dismiss.
				if(onSpeechLangListener != null) onSpeechLangListener.onClosed();
			}
		});
        
        // For text 2 the saved index is shifted past the empty row, so saved index 3 becomes
        // position 4. A nonzero value kept from an earlier show of the same instance is left
        // unchanged.
        if (keepSelectedPos == 0) {
            if (iSpeechLangNo == 1)
            	keepSelectedPos = gv.objAppData.getCardText1LangIdx();
            else if (iSpeechLangNo == 2)
            	keepSelectedPos = gv.objAppData.getCardText2LangIdx() + 1;
        }
        
        // lvLangs
        lvLangs = (ListView) mDialog.findViewById(R.id.lvLangs);
        
        lvLangs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The raw list position is reported. For text 2, position 0 means the empty entry
				// and position n means language n−1.
				keepSelectedPos = position;
				((BaseAdapter)lvLangs.getAdapter()).notifyDataSetChanged();

				if(onSpeechLangListener != null) onSpeechLangListener.onLangSelected(position);
			}
		});
        
        lvLangs.setAdapter(new SpeechLangCustomAdapter(mContext));
        // Scrolls so the highlighted row is in view when the dialog opens.
        lvLangs.setSelection(keepSelectedPos);

        mDialog.show();
	}
    
    public class SpeechLangCustomAdapter extends BaseAdapter {
    	Context mContext;
    	String[] aryLangNames;
    	String[] aryLangPaths;
    	boolean EmptyItemEnabled = false;

    	public SpeechLangCustomAdapter(Context ctx) {
    		mContext = ctx;
        	aryLangNames = mContext.getResources().getStringArray(R.array.SpeechLangNames);
        	aryLangPaths = mContext.getResources().getStringArray(R.array.SpeechLangPaths);
        	
        	// Only the text-2 list offers the empty entry.
        	if (iSpeechLangNo == 2) {
        		EmptyItemEnabled = true;
        	}
    	}

		@Override
		public int getCount() {
			// Five language names give 5 rows for text 1 and 6 for text 2.
			return aryLangNames.length + (EmptyItemEnabled ? 1 : 0);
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
			// Every row is inflated fresh and the recycled view is ignored, so no state carries
			// between rows.
			LayoutInflater Inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			if (iSpeechLangNo == 1) {
				convertView = Inflater.inflate(R.layout.item_speech_lang1, null);
			} else if (iSpeechLangNo == 2) {
				if (EmptyItemEnabled && position == 0) {
					convertView = Inflater.inflate(R.layout.item_speech_lang0, null);					
				} else {
					convertView = Inflater.inflate(R.layout.item_speech_lang2, null);
				}
			}

            AutofitTextView tvLangText = (AutofitTextView) convertView.findViewById(R.id.tvLangText);
            ImageView ivLangSpeech = (ImageView) convertView.findViewById(R.id.ivLangSpeech);
            // The icon starts in normal colors, and only the empty row is turned gray below.
            MyTools.SetImageViewToOrg(ivLangSpeech);
            
            if (EmptyItemEnabled) {
            	if (position == 0) {
            		tvLangText.setText(mContext.getResources().getString(R.string.PickEmptyLang));
            		MyTools.SetImageViewToGrayscale(ivLangSpeech);
            		
            	} else {
            		// Row 1 shows the first name in the array because row 0 is the empty entry.
            		tvLangText.setText(aryLangNames[position - 1]);
            	}
            	
            } else {
            	tvLangText.setText(aryLangNames[position]);
            }
        	
            if (keepSelectedPos == position) {
            	ivLangSpeech.setVisibility(View.VISIBLE);
            } else {
            	// INVISIBLE keeps the icon's space, so rows stay aligned whether or not they are
            	// selected.
            	ivLangSpeech.setVisibility(View.INVISIBLE);
            }
            return convertView;
		}
    	
    }
}
