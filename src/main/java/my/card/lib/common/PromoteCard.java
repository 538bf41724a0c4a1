/*
 * Keeps four comma-separated lists of promoted apps (packages, names, IDs and screen positions)
 * whose entries line up by index, plus a per-app flag recording whether its card was shown. A
 * lookup by position first finds the index where the position list holds that number, then reads
 * the same index from another list. Values come from preferences named by the cid string resource,
 * with resource strings as defaults.
 */
package my.card.lib.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import my.card.lib.R;

/** 推薦訊息卡。 */
public class PromoteCard {

	Context mContext;
	static final String PREF_PROMOTE_APPS_PKGS="PROMOTE_APPS_PKGS";
	static final String PREF_PROMOTE_APPS_NAMES="PROMOTE_APPS_NAMES";
	static final String PREF_PROMOTE_APPS_IDS="PROMOTE_APPS_IDS";
	static final String PREF_PROMOTE_APPS_POS="PROMOTE_APPS_POS";	
	/**
	 * A prefix; appending the app ID gives one boolean key per app.
	 */
	static final String PREF_HAS_SHOW_PROMOTEAPP="PREF_HAS_SHOW_PROMOTEAPP_";
	public String PromoteAppsPkgs="";
	public String PromoteAppsNames="";
	public String PromoteAppsIDs="";
	public String PromoteAppsPos="";

	public boolean c02_isCut=false;

	public PromoteCard(Context c)
	{
		mContext=c;
		// The lists are read once, so preference changes made later are not seen by this instance.
		LoadLocalData();
	}

	/**
	 * Packages, names, IDs and positions each use the saved preference when present and fall back
	 * to the resource value.
	 */
	void LoadLocalData()
	{
		String strSharedPref = mContext.getString(R.string.cid);
		SharedPreferences prefs =  mContext.getSharedPreferences(strSharedPref, mContext.MODE_PRIVATE);	
		
		PromoteAppsPkgs=""+ mContext.getString(R.string.PromoteAppsPkgs);
		PromoteAppsPkgs=prefs.getString(PREF_PROMOTE_APPS_PKGS, PromoteAppsPkgs);

		PromoteAppsNames=""+ mContext.getString(R.string.PromoteAppsNames);
		PromoteAppsNames=prefs.getString(PREF_PROMOTE_APPS_NAMES, PromoteAppsNames);
		
		PromoteAppsIDs=""+ mContext.getString(R.string.PromoteAppsIDs);
		PromoteAppsIDs=prefs.getString(PREF_PROMOTE_APPS_IDS, PromoteAppsIDs);

		PromoteAppsPos=""+ mContext.getString(R.string.PromoteAppsPos);
		PromoteAppsPos=prefs.getString(PREF_PROMOTE_APPS_POS, PromoteAppsPos);
	}

	public boolean GetData_HasShowPromoteCard(String PromoteAppID)
    {
        String strSharedPref = mContext.getString(R.string.cid);
        SharedPreferences prefs = mContext.getSharedPreferences(strSharedPref, mContext.MODE_PRIVATE);
        return prefs.getBoolean(PREF_HAS_SHOW_PROMOTEAPP+ PromoteAppID, false);
    }

    public void SaveData_HasShowPromoteCard(String PromoteAppID,boolean saveData)
    {
        String strSharedPref = mContext.getString(R.string.cid);
        SharedPreferences prefs = mContext.getSharedPreferences(strSharedPref, mContext.MODE_PRIVATE);
        prefs.edit().putBoolean(PREF_HAS_SHOW_PROMOTEAPP + PromoteAppID, saveData).commit();
    }
	
	/**
	 * An ID not found in the list leaves idx at 0, so the title then shows number 1, the same as
	 * the first app.
	 */
	public View GetPresentView(String PromoteAppID)
	{
		int idx = 0;
		String PromoteAppIDs[];
		PromoteAppIDs = this.GetPromoteAppIDArray();
		for(int i=0; i<PromoteAppIDs.length; i++)
		{
			if(PromoteAppIDs[i].equals(PromoteAppID))
			{
				idx=i;
				break;
			}
		}
		
		View presentview = View.inflate(mContext,R.layout.present_card, null);
		TextView tvTitle = (TextView) presentview.findViewById(R.id.tvTitle);
		// The number shown is the index plus one.
		tvTitle.setText(mContext.getString(R.string.PresentCardTitle)+ " " + (idx+1));
		return presentview;
	}
	
	/**
	 * An empty string gives an empty array, because splitting it would give one empty element;
	 * trailing empty entries are dropped by split.
	 */
	public String[] GetPromoteAppPkgArray()
	{
		if(PromoteAppsPkgs.isEmpty()){return new String[0];}
		return PromoteAppsPkgs.split("\\,");
	}
	
	public String[] GetPromoteAppNameArray()
	{
		if(PromoteAppsNames.isEmpty()){return new String[0];}
		return PromoteAppsNames.split("\\,");
	}
	
	public String[] GetPromoteAppIDArray()
	{
		if(PromoteAppsIDs.isEmpty()){return new String[0];}
		return PromoteAppsIDs.split("\\,");
	}
	
	public String[] GetPromoteAppPosArray()
	{
		if(PromoteAppsPos.isEmpty()){return new String[0];}
		return PromoteAppsPos.split("\\,");
	}
	
	public String GetPromoteAppName(int position)
	{
		int idx = GetPromoteAppIdx(position);
		String Result="";

		String PromoteAppsNames[]=GetPromoteAppNameArray();
		// idx+1<=length means idx<length; a position not found (-1), or a name list shorter than
		// the position list, yields an empty string.
		if(idx>=0 && idx+1<=PromoteAppsNames.length)
		{
			Result = PromoteAppsNames[idx];
		}
		return Result;
	}
	
	public String GetPromoteAppPkgName(int position)
	{
		int idx = GetPromoteAppIdx(position);
		String Result="";

		String PromoteAppPkgs[]=GetPromoteAppPkgArray();
		if(idx>=0 && idx+1<=PromoteAppPkgs.length)
		{
			Result = PromoteAppPkgs[idx];
		}
		return Result;
	}
	
	public String GetPromoteAppID(int position)
	{
		int idx = GetPromoteAppIdx(position);
		String Result="";

		String PromoteAppsIDs[]=this.GetPromoteAppIDArray();
		if(idx>=0 && idx+1<=PromoteAppsIDs.length)
		{
			Result = PromoteAppsIDs[idx];
		}
		return Result;
	}
	
	/**
	 * Compares entries with the decimal text of position. Example: positions "3,7" with position 7
	 * give index 1, and position 5 gives -1. When a position repeats, the first match wins.
	 */
	public int GetPromoteAppIdx(int position)
	{
		String posStr = ""+position;
		int Result = -1;
		String PromoteAppsPos[] = this.GetPromoteAppPosArray();
		for(int i=0; i<PromoteAppsPos.length; i++)
		{
			if(PromoteAppsPos[i].equals(posStr))
			{
				Result=i;
				break;
			}
		}
		return Result;
	}
}
