/*
 * Lite version of the card collection grid: it sets the lite layout, then replaces the grid
 * adapter and item click listener so that positions the promo manager marks as locked show a lock
 * tile. Clicking a locked tile goes straight to GoInto instead of the base handler; every other
 * position falls through to the base class.
 */
package my.card.lib.lite;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import my.card.lib.lite.app.GlobalVariable;

public class Coll extends my.card.lib.activity.Coll {
	
	public GlobalVariable gv;
	
	@Override
	public void onCreate(Bundle savedInstanceState){		
		gv = (GlobalVariable) getApplication();
        // The layout id must be set before super.onCreate, which reads it.
        this.ContentLayoutId = R.layout.act_coll;
		super.onCreate(savedInstanceState);
		if (isFroceFinishCardActivty) {
	        return;
        }
	}
	
	@Override
	public void Init() {
		super.Init();

        gvCards.setAdapter(new myGridViewAdapter(this));
	}	
	
	@Override
	public void ProcEvent() {
		super.ProcEvent();
		gvCards.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Locked items bypass OnCollItemClick and open the card directly by position.
				if (gv.objPromoMgr.isLockCard(position) ){					
					GoInto(position);
					return;
				}
				OnCollItemClick.onItemClick(parent, view, position, id);
			}
		});

	}


	@Override
	public void onResume() {
		super.onResume();
		if (!isFroceFinishCardActivty) { 

		}

	}

	@Override
	public void onPause() {
		 if (!isFroceFinishCardActivty) {

		 }
		super.onPause();
	}

    @Override
    public void onDestroy() {
    	if (!isFroceFinishCardActivty) {
    	};
		super.onDestroy();
	}
    
	public class myGridViewAdapter extends my.card.lib.activity.Coll.GridViewAdapter {
		public myGridViewAdapter(Context context) {
			super(context);
		}		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Lock tiles are inflated anew for each call and ignore convertView.
			if (gv.objPromoMgr.isLockCard(position))
				return View.inflate(mContext, R.layout.coll_lock_item, null);
			return super.getView(position, convertView, parent);		
    	}

	}

}
