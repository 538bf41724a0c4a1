/*
 * Shows a full-screen dialog listing store items read from a raw JSON resource, one row per array
 * element with title, sku id and drawable icon. ShowDialog builds the window, wires the close
 * button and a cancel listener, then calls DataBind. DataBind attaches an adapter whose
 * constructor loads the JSON into the shared p_items field. mHandler is created on each show and
 * its queued work is dropped when the dialog is cancelled. ButtonImageResId is applied only inside
 * ShowDialog, so it has to be set beforehand.
 */
package my.card.lib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyStore {
	Context mContext;
	
	public Dialog mDialog;
	ImageView ibDlgClose;
	public ListView lvStoreList;
	
	/**
	 * Filled by the adapter constructor and read by every adapter method, so it reflects the last
	 * DataBind.
	 */
	public JSONArray p_items;
	
	/**
	 * Exists only between ShowDialog and cancellation, and is null at all other times.
	 */
	public Handler mHandler;
	
	public int ButtonImageResId = 0;
	
	GlobalVariable gv;
	
	public MyStore (Context ctx) {
		mContext = ctx;
		gv = (GlobalVariable)mContext.getApplicationContext();
	}

	public void CancelDialog() {
    	// cancel, dismiss
    	mDialog.cancel();
    }
    
	public void ShowDialog() {
		// A Handler built with no Looper argument binds to the calling thread's Looper, so
		// ShowDialog must run on a thread that has one.
		mHandler = new Handler();
		
		mDialog = new Dialog (mContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		Window window = mDialog.getWindow();
	    window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    window.setGravity(Gravity.CENTER);
		
		// With cancelable on, the back key also cancels, which runs the same cancel listener as
		// the close button.
		mDialog.setCancelable(true);
		mDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
    	mDialog.setContentView(R.layout.act_my_store);
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // ibDlgClose
        ibDlgClose = (ImageView)mDialog.findViewById(R.id.ibDlgClose);
        
        ImageView ivButtomIcon = (ImageView)mDialog.findViewById(R.id.ivButtomIcon);
        ivButtomIcon.setImageResource(ButtonImageResId);

        ibDlgClose.setOnClickListener(new View.OnClickListener() {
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
				if(mHandler != null) {
					// Passing null removes every pending callback and message. Nulling the field
					// afterwards makes a second cancel skip this block.
					mHandler.removeCallbacksAndMessages(null);
					mHandler = null;
				}
			}
		});

        // lvStoreList
        lvStoreList = (ListView)mDialog.findViewById(R.id.lvStoreList);
        
        // DataBind needs lvStoreList, so it must come after the lookup, and before show so the
        // list is filled when it appears.
        DataBind();

        mDialog.show();
	}
	
	public void DataBind () {
		// A new adapter on every call rereads the JSON resource.
		lvStoreList.setAdapter(new StoreDataAdapter(mContext));
	}
	
	public class StoreDataAdapter extends BaseAdapter {
		Context mContext;
		
		public StoreDataAdapter(Context context) {
			this.mContext = context;

			p_items = MyTools.getJsonDataFromRaw(context, R.raw.store_items);
		}

		@Override
		public int getCount() {
			return p_items.length();
		}

		@Override
		public Object getItem(int position) {
			try {
				// An out-of-range position or a non-object element yields null rather than an
				// exception.
				return p_items.getJSONObject(position);
			} catch (JSONException e) {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			try {
				// A missing or non-numeric "id" yields 0 as the item id.
				return p_items.getJSONObject(position).getLong("id");
			} catch (JSONException e) {
				return 0;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.store_item, null);
			}

			try {
				String title, desc, icon;

				// All three keys are read before any view is touched. If one is missing, none of
				// the row's views change, and a recycled row keeps the previous item's text and
				// icon.
				JSONObject jObj = p_items.getJSONObject(position);
				
				title = jObj.getString("title");
				desc = jObj.getString("sku_id");
				icon = jObj.getString("icon");

				TextView tvItemTitle = (TextView) convertView.findViewById(R.id.tvItemTitle);
				tvItemTitle.setText(title);
				TextView tvItemDesc = (TextView) convertView.findViewById(R.id.tvItemDesc);
				// The description line shows the sku_id string.
				tvItemDesc.setText(desc);

				ImageView ivItemIcon = (ImageView) convertView.findViewById(R.id.ivItemIcon);
				int iconResId = MyTools.getResourceIdByName(mContext, "drawable", icon);
				
				// A lookup result of 0 or less leaves whatever icon the row already showed.
				if (iconResId > 0)
					ivItemIcon.setImageResource(iconResId);
				
			} catch (JSONException e) {
			}

			return convertView;
		}
	}
}
