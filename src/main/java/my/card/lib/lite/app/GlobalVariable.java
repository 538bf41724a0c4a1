/*
 * Application object that creates the lite app data, ads manager, promotion manager and analytics
 * helper once at startup, so other classes reach them through the application context.
 */
package my.card.lib.lite.app;

import my.card.lib.lite.common.AD_Manager;
import my.card.lib.lite.common.Promo_Manager;

public class GlobalVariable extends my.card.lib.app.GlobalVariable {

	public AD_Manager objADMgr;
	public Promo_Manager objPromoMgr;
	
	public AppData objAppData;
	
	public FGA_Helper myFGA;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		objAppData = new AppData(this);
		objADMgr = new AD_Manager(this);
		objPromoMgr = Promo_Manager.getInstance(this);
		
		myFGA = FGA_Helper.getInstance(this);
	}
}
