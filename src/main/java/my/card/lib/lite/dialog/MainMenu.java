/*
 * Replaces the lite main menu's button handlers after the base class's ProcEvent has run. Short
 * clicks on About, More Apps, Rate and Share still forward to the base class's listener fields,
 * but each also bumps a shared counter. Long presses on Rate and Share show diagnostic toasts, and
 * a touch listener on Rate turns ads off through that counter and a long hold.
 */
package my.card.lib.lite.dialog;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import my.card.lib.common.MyTools;
import my.card.lib.lite.app.GlobalVariable;
import my.card.lib.lite.common.AD_Manager;

public class MainMenu extends my.card.lib.dialog.MainMenu {
	/**
	 * Nothing here resets or lowers it, so the ad-off gesture is armed only while exactly five
	 * short clicks have been counted.
	 */
	int ADOFF_State = 0;

	public GlobalVariable gv; 

	public MainMenu(Context context) {
		super(context);
		gv = (GlobalVariable ) context.getApplicationContext();  
	}

	@Override
	public void ProcEvent(){
		super.ProcEvent();
		// Returning true consumes the long press, so it neither opens About nor bumps the counter.
		llBtnAbout.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View arg0) {
				return true;
			}});
		llBtnAbout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ADOFF_State++;
				if(BtnAboutOnClickListener!=null){
					BtnAboutOnClickListener.onClick(v);
				}
			}});
		llBtnMoreApps.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ADOFF_State++;
				if(BtnMoreAppsOnClickListener!=null){
					BtnMoreAppsOnClickListener.onClick(v);
				}
			}});
		llBtnRate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ADOFF_State++;
				if(BtnRateOnClickListener!=null){
					BtnRateOnClickListener.onClick(v);
				}
			}});
		llBtnShare.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ADOFF_State++;
				if(BtnShareOnClickListener!=null){
					BtnShareOnClickListener.onClick(v);
				}
			}});
		llBtnRate.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View arg0) {
				AD_Manager AD_Mgr = new AD_Manager(mContext);
				String AD_Priority = AD_Mgr.aryAD_Priority[0];
				String AD_Banner = AD_Mgr.aryAD_Banner_id[0];
				String AD_Full = AD_Mgr.aryAD_Full_id[0];
				// The banner id shows at most its last four characters, and a trailing P marks the
				// pure version.
				String msg = AD_Priority + " PC(" + AD_Mgr.FullAdShowPageCount + ")"
							+ "\nF:"+ AD_Full.substring(AD_Full.length()-4) 
							+ "\nB:"+  AD_Banner.substring(Math.max(0, AD_Banner.length()-4)) + "\nAD_ON(" + ADOFF_State + ")"
							+ (gv.objPromoMgr.isPureVer() ? "P" : "");
				Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
				return true;
			}});
		llBtnShare.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View arg0) {
				
				String msg = MyTools.GetScreenSize(mContext)+"\n"+
					gv.objADMgr.RatePromoteFlag+"\n"+
					gv.objADMgr.ShowMyappsFlag+"\n"+
					gv.objAppData.getFinishCount();
				
				Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();  
				return true;
			}});
		// On release, a hold longer than 5000 ms with the counter at exactly 5 sets the ad-off
		// flag; e.g. five clicks on Share, then a six-second hold on Rate. Every other case
		// returns false, so the usual click and long-click handling still runs.
		llBtnRate.setOnTouchListener(new View.OnTouchListener() {
			  long then=0;
			  @Override
			  public boolean onTouch(View v, MotionEvent event) {
			    if (event.getAction() == MotionEvent.ACTION_DOWN) {
			           then = Long.valueOf(System.currentTimeMillis());
			      } else if (event.getAction() == MotionEvent.ACTION_UP) {
			    	if(ADOFF_State==5){
			    		if((Long.valueOf(System.currentTimeMillis())-then) > 5000){
			    			new AD_Manager(mContext).SetAdOffFlag(true);
			    			Toast.makeText(mContext, "AD OFF", Toast.LENGTH_SHORT).show();
			    			return true;
			    		}
			    	}
			      }
			    return false;
			  }});
	}
}
