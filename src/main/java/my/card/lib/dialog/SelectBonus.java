/*
 * Shows a full-screen dialog with a grid of identical present images, as many as TotalBonus, and
 * reports the tapped cell's position to the registered listener. The adapter reads TotalBonus
 * whenever the grid asks for its count, so the value should be set before ShowDialog. The dialog
 * stays open after a tap until CancelDialog is called.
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

public class SelectBonus {
	Context mContext;
	
	public Dialog mDialog;
    GridView gvBonus;
    /**
     * The number of present cells, 3 unless changed.
     */
    public int TotalBonus = 3;
    
    private OnItemClickListener onItemClickListener;
    GlobalVariable gv;
    
	public SelectBonus (Context ctx) {
		mContext = ctx;
        gv = (GlobalVariable)mContext.getApplicationContext();
	}

    public interface OnItemClickListener  {
    	void onItemClick(int pos);
    }
    
    public void setOnItemClickListener (OnItemClickListener listener) {
    	onItemClickListener = listener;
    }
    
    public void CancelDialog() {
    	// cancel, dismiss
    	mDialog.cancel();
    }
    
	public void ShowDialog() {
		mDialog = new Dialog (mContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
    	mDialog.setContentView(R.layout.select_bonus);
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        LinearLayout llSelectBonus = (LinearLayout) mDialog.findViewById(R.id.llSelectBonus);
        
        gvBonus = (GridView) mDialog.findViewById(R.id.gvBonus);
        gvBonus.setAdapter(new GridViewAdapter(mContext));
        
        gvBonus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position ranges from 0 to TotalBonus−1. Nothing distinguishes the presents
				// except their position.
				if(onItemClickListener != null) onItemClickListener.onItemClick(position);
			}
		});
        
        mDialog.show();
	}
	
	public class GridViewAdapter extends BaseAdapter {
		Context mContext;
		
		public GridViewAdapter(Context ctx) {
			this.mContext = ctx;
		}

		@Override
		public int getCount() {
			return TotalBonus;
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
	        // A new ImageView is built for every cell, ignoring convertView. Adjusting view bounds
	        // together with FIT_CENTER keeps the image's aspect ratio inside the cell.
	        ImageView imageView = new ImageView(mContext);
	        imageView.setImageResource(R.drawable.present);
	        imageView.setAdjustViewBounds(true);
	        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	        return imageView;
		}
	}
}
