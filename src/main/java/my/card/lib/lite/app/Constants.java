/*
 * Holds the shared-preferences key for the remove-ads purchase flag.
 */
package my.card.lib.lite.app;

public class Constants extends my.card.lib.app.Constants {

	//去除廣告開關的資料庫欄位名
	public static final String PREF_SP_REMOVEADS = "IAP_ID_REMOVEADS";
}
