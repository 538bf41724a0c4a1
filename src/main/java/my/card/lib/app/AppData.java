/*
 * Turns card data from string-array resources and saved preferences into card names, display
 * texts, image and mp3 asset paths, puzzle settings and memory-game star scores. The constructor
 * stores the context and the GlobalVariable in static fields, so every instance shares them, and
 * most methods need gv.CateID, gv.myDB and the resource ids in gv to be set first. A card row is a
 * "|"-separated string: field 0 is the name, field 1 the function code, and the language text
 * columns are found by looking up a language path in SpeechLangPaths and using that index in the
 * SpeechLangPos int array. The first and second language paths come from gv.myDB, with string
 * resources as defaults. The memory-game methods need MrmoryGameInit to have filled
 * aryCustomPackIDs first.
 */
package my.card.lib.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Locale;

import my.card.lib.R;
import my.card.lib.common.DimensionConverter;
import my.card.lib.common.MyTools;
import my.card.lib.common.VM_Card2;
import my.card.lib.game.memory.LevelData;
import my.card.lib.game.memory.LevelDataBase;

public class AppData {
    /**
     * Static, so each new AppData overwrites it for all callers.
     */
    public static Context               ctx;
    public static GlobalVariable        gv;
    /**
     * Filled lazily by GetCardNameMappingArray and stays null while
     * gv.CardName_Mapping_Array_ResId is 0, in which case getCardName falls back to the row names.
     */
    public static String[]              aryCardNameMap;
    /**
     * Loaded on the first GetDataArray call and then kept, so a later change of
     * gv.Cards_Data_Array_ResId is not picked up.
     */
    static          String[]            aryCardsData;
    /**
     * Folder under "<CateID>/images/" that the name-based getCardBitmap overloads read PNG files
     * from.
     */
    public static String                CardImagePath = "cards_a";
    public static ArrayList<String>     alPurchaseSku;

    public static boolean isFirstLangSelectable = true;

    public AppData(Context ctx) {
        this.ctx = ctx;

        // The application context must be a GlobalVariable, or this cast throws
        // ClassCastException.
        gv = (GlobalVariable) ctx.getApplicationContext();
    }

    public boolean isTestMode(){
        // True only for the exact, case-sensitive value "Y".
        return ctx.getString(R.string.test_mode).equals("Y");
    }

    public void RestoreData() {
    }

    public void SaveData() {
    }

    public String[] GetDataArray() {
        if(aryCardsData == null)
            aryCardsData = ctx.getResources().getStringArray(gv.Cards_Data_Array_ResId);

        return aryCardsData;
    }

    public String[] GetData2Array(String apkSuffix){
        // The array name joins the category and suffix: CateID "fruit" with suffix "a" looks up
        // "cards_data2_fruit_a".
        String xmlName = "cards_data2_" + gv.CateID + "_" + apkSuffix;

        int iResId = MyTools.getResourceIdByName(ctx, "array", xmlName);

        // Id 0 means no such array, and null is returned to the puzzle getters below.
        if(iResId == 0) return null;

        String[] data2Array = ctx.getResources().getStringArray(iResId);
        return data2Array;
    }

    public String[] getCardDataArray(String[] data, int i){
        if(data == null)
            data = GetDataArray();

        // A null data means the default card array, and i must be within it or the access throws.
        String[] curCardsData = data[i].split("\\|");
        return curCardsData;
    }

    public String[] GetCardNameMappingArray() {
        if(aryCardNameMap == null && gv.CardName_Mapping_Array_ResId != 0)
            aryCardNameMap = ctx.getResources().getStringArray(gv.CardName_Mapping_Array_ResId);

        return aryCardNameMap;
    }

    /**
     * The mapping array wins when it has an entry at i; otherwise field 0 of row i is used, and ""
     * is returned when i is past the end of both. A row "cat|A1|..." gives "cat".
     */
    public String getCardName(String[] data, int i, boolean bLowerCase) {
        if(aryCardNameMap == null)
            GetCardNameMappingArray();

        // A mapping array shorter than the data lets later indexes fall through to the row names.
        if(aryCardNameMap != null && i < aryCardNameMap.length){
            if(bLowerCase)
                return aryCardNameMap[i].toLowerCase();
            else
                return aryCardNameMap[i];
        }

        if(data == null)
            data = GetDataArray();

        if (i < data.length) {
            String curName = data[i].split("\\|")[0];
            if(bLowerCase)
                return curName.toLowerCase();
            else
                return curName;
        }
        else{
            return "";
        }
    }

    public String getCardFunCode(String[] data, int i){
        if(data == null)
            data = GetDataArray();

        if (i < data.length){
            // A row with no "|" has no field 1 and throws here.
            String curData = data[i].split("\\|")[1];
            return curData;
        }
        else{
            return "";
        }
    }

    public float GetPuzzleScaleRatio(String[] data2, String fileName, String apkSuffix)
    {
        if(data2 == null)
            data2 = GetData2Array(apkSuffix);

        // Field 0 of the entry for fileName is the scale ratio, and 1 is used when the file is not
        // listed or 1f is returned by TryParseFloat as its fallback.
        Hashtable<String,String> dicData = MyTools.ConvertToHashTable(data2);

        float scaleRatio = 1f;
        if(dicData.containsKey(fileName)){
            String strRatio = dicData.get(fileName).toString().split("\\|")[0];
            scaleRatio = MyTools.TryParseFloat(strRatio, 1f);
        }

        return scaleRatio;
    }

    public float GetPuzzleShrinkRatio(String[] data2, String fileName, String apkSuffix)
    {
        if(data2 == null)
            data2 = GetData2Array(apkSuffix);

        Hashtable<String,String> dicData = MyTools.ConvertToHashTable(data2);

        float shrinkRatio = 1f;
        if(dicData.containsKey(fileName)){
            // Same lookup as GetPuzzleScaleRatio but reads field 1.
            String strRatio = dicData.get(fileName).toString().split("\\|")[1];
            shrinkRatio = MyTools.TryParseFloat(strRatio, 1f);
        }

        return shrinkRatio;
    }

    public int GetSupportPuzzleModes(String[] data2, String fileName, String apkSuffix)
    {
        if(data2 == null)
            data2 = GetData2Array(apkSuffix);

        Hashtable<String,String> dicData = MyTools.ConvertToHashTable(data2);

        // The default of 5 is used when the file is not listed and is also the TryParseInt
        // fallback for field 2.
        int iSupportModes = 5;
        if(dicData.containsKey(fileName)){
            String strModes = dicData.get(fileName).toString().split("\\|")[2];
            iSupportModes = MyTools.TryParseInt(strModes, 5);
        }

        return iSupportModes;
    }

    public String GetPuzzleBgType(String[] data2, String fileName, String apkSuffix)
    {
        if(data2 == null)
            data2 = GetData2Array(apkSuffix);

        // When no data2 array exists for the suffix, this returns "" before building the table.
        if(data2==null) return "";

        Hashtable<String,String> dicData = MyTools.ConvertToHashTable(data2);

        String bgType = "";
        if(dicData.containsKey(fileName)) {
            String[] strsData3 = dicData.get(fileName).toString().split("\\|");
            // Field 3 is optional: entries with fewer than four fields give "".
            if(strsData3.length >= 4) {
                bgType = strsData3[3];
            }
        }

        return bgType;
    }

    public boolean isProVersion(Context ctx) {
        String pkgName = ctx.getPackageName();
        // Matches anywhere in the lowercased package name, so "my.card.pro" and "my.card.PRO.x"
        // both count.
        return pkgName.toLowerCase().contains(".pro");
    }

    public int getTotalCardsCount(String[] data){
        if(data == null)
            data = GetDataArray();

        return data.length;
    }

    public int getFinishCount(){
        // In visual-memory mode the count comes from the VM card; otherwise it is the sum of the
        // puzzle-finish and speech-click counters kept in gv.
        if(gv.vm_card != null && gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory)
            return gv.vm_card.GetVMCardFinishCount();
        else
            return gv.PuzzleFinishCount + gv.ClickSpeechCount;
    }

    public String getCardTextByPath(String[] data, int i, String pathName){
        if(data == null)
            data = GetDataArray();

        // Example: with SpeechLangPaths ["en","tw"] and SpeechLangPos [2,3], path "tw" is index 1,
        // so field 3 of the row is returned.
        int[] iCardLangPos = ctx.getResources().getIntArray(R.array.SpeechLangPos);

        int iLangIdx = getLangIdxByPath(pathName);
        // An empty or unknown path gives "" before the row is split.
        if(iLangIdx < 0)
            return "";

        String[] curData = data[i].split("\\|");
        return curData[iCardLangPos[iLangIdx]];
    }

    /**
     * 取得第1個要顯示的卡片文字(同speech1 mp3對應的文字)
     * @param data 卡片列表
     * @param i 卡片索引
     * @return 第1個要顯示的卡片文字
     */
    public String getCardText1(String[] data, int i){
        if(data == null)
            data = GetDataArray();

        int[] iCardLangPos = ctx.getResources().getIntArray(R.array.SpeechLangPos);

        String[] curData = data[i].split("\\|");

        // Here the row is split before the language check, so an out-of-range i throws even when
        // the language path is unknown.
        int iLangIdx = getCardText1LangIdx();
        if(iLangIdx < 0)
            return "";
        return curData[iCardLangPos[iLangIdx]];
    }

    /**
     * 取得第2個要顯示的卡片文字(同speech2 mp3對應的文字)
     * @param data 卡片列表
     * @param i 卡片索引
     * @return 第2個要顯示的卡片文字
     */
    public String getCardText2(String[] data, int i){
        if(data == null)
            data = GetDataArray();

        int[] iCardLangPos = ctx.getResources().getIntArray(R.array.SpeechLangPos);

        String[] curData = data[i].split("\\|");

        int iLangIdx = getCardText2LangIdx();
        if(iLangIdx < 0)
            return "";
        return curData[iCardLangPos[iLangIdx]];
    }

    /**
     * 取得純粹的"第2種語言發音"卡片文字(同speech2 mp3對應的文字),並移除到;後面的文字
     */
    public String getPureCardText2(String[] data, int i){
        String strText = getCardText2(data, i);

        // For "tw" and "cn" only the text before the first ";" is kept.
        String[] arrCardText2 = strText.split("\\;");

        boolean blTW = getSecLangPath().contains("tw");
        String strPure = "";
        if(blTW){
            String[] arrTmp = arrCardText2[0].split("\\ ");
            for (int n = 0; n < arrTmp.length; n++){
                // A token counts as non-ASCII when it is longer than one char and its
                // default-charset byte count differs from its char count; such tokens lose their
                // first char, and all tokens are joined with no spaces.
                boolean isUnicode = arrTmp[n].length() != 1 && arrTmp[n].getBytes().length != arrTmp[n].length();
                if(isUnicode){
                    strPure += arrTmp[n].substring(1);
                }
                else{
                    strPure += arrTmp[n];
                }

            }

            return strPure;
        }
        else if(getSecLangPath().contains("cn")){
            /*
            摇头 摇头 -> 摇头摇头
            点头 点头 -> 点头点头
             */
            String strPureCardText2 = arrCardText2[0].replace(" ", "");
            return strPureCardText2;
        }
        else{
            // Other languages get the full text, including any part after ";".
            return strText;
        }

    }

    public Locale getCardText2LangLocale() {
        Locale localTmp = Locale.ENGLISH;//default
        String strCardText2Path = getSecLangPath();


        // Substring checks run in this order and the first match wins; a path matching none gives
        // the English default.
        if (strCardText2Path.contains("tw")) {
            localTmp = Locale.TRADITIONAL_CHINESE;
        }
        else if (strCardText2Path.contains("cn")) {
            localTmp = Locale.SIMPLIFIED_CHINESE;
        }
        else if (strCardText2Path.contains("ja")) {
            localTmp = Locale.JAPANESE;
        }
        else if (strCardText2Path.contains("ko")) {
            localTmp = Locale.KOREAN;
        }
        else if (strCardText2Path.contains("es")) {
            localTmp = new Locale("es", "ES");
        }
        else if (strCardText2Path.contains("de")) {
            localTmp = Locale.GERMAN;
        }

        return localTmp;
    }

    public int getLangIdxByPath(String pathName){
        // Exact, case-sensitive match against SpeechLangPaths; an empty or absent path gives -1.
        if(pathName.isEmpty())
            return -1;

        String[] strArraySpeechLangPaths;
        strArraySpeechLangPaths = ctx.getResources().getStringArray(R.array.SpeechLangPaths);

        int iLangIdx = Arrays.asList(strArraySpeechLangPaths).indexOf(pathName);
        return iLangIdx;
    }

    public int getCardText1LangIdx(){
        return getLangIdxByPath(getFirstLangPath());
    }

    public int getCardText2LangIdx(){
        return getLangIdxByPath(getSecLangPath());
    }

    public Bitmap getCardBitmap(String[] data, int i){
        Bitmap bmp = null;

        try{
            String cur_name = getCardName(data, i, false);
            // Uses the name in its original case, unlike the speech paths, which are lowercased;
            // any exception, including a bad index, gives null.
            String cardImgPath = gv.CateID + "/images/" + AppData.CardImagePath + "/" + cur_name + ".png";
            bmp = MyTools.getBitmapFromAsset(ctx, cardImgPath);
        }
        catch(Exception e){
            bmp = null;
        }

        return bmp;
    }

    public Bitmap getCardBitmap(String cateId, String folderName, String fileName){
        Bitmap bmp = null;

        try{
            // An empty fileName makes the path the folder itself, with no ".png".
            String cardImgPath = cateId + "/images/" + folderName + (fileName.isEmpty() ? "" : "/" + fileName + ".png");
            bmp = MyTools.getBitmapFromAsset(ctx, cardImgPath);
        }
        catch(Exception e){
            bmp = null;
        }

        return bmp;
    }

    public Bitmap getCardBitmap(String cardName){
        Bitmap bmp = null;

        try{
            String cardImgPath = gv.CateID + "/images/" + AppData.CardImagePath + "/" + cardName + ".png";
            bmp = MyTools.getBitmapFromAsset(ctx, cardImgPath);
        }
        catch(Exception e){
            bmp = null;
        }

        return bmp;
    }

    public String getFirstLangPath(){
        String strDefPath = ctx.getResources().getString(R.string.CardSpeechLangPath_1);
        // The saved path wins; the string resource is used when nothing was saved.
        return gv.myDB.getString(Constants.PREF_KEY_CARD_FIRST_LANG_PATH, strDefPath);
    }

    public String getSecLangPath(){
        String strDefPath = ctx.getResources().getString(R.string.CardSpeechLangPath_2);
        return gv.myDB.getString(Constants.PREF_KEY_CARD_SEC_LANG_PATH, strDefPath);
    }

    public void setFirstLangPath(String path){
        gv.myDB.putString(Constants.PREF_KEY_CARD_FIRST_LANG_PATH, path);
    }

    public void setFirstLangPath(int idx){
        String[] arr = ctx.getResources().getStringArray(R.array.SpeechLangPaths);
        // An out-of-range index saves "", which getLangIdxByPath later turns into -1 and the text
        // getters into "".
        if(arr != null && idx >=0 && idx < arr.length)
            setFirstLangPath(arr[idx]);
        else
            setFirstLangPath("");
    }

    public void setSecLangPath(String path){
        gv.myDB.putString(Constants.PREF_KEY_CARD_SEC_LANG_PATH, path);
    }

    public void setSecLangPath(int idx){
        String[] arr = ctx.getResources().getStringArray(R.array.SpeechLangPaths);
        if(arr != null && idx >=0 && idx < arr.length)
            setSecLangPath(arr[idx]);
        else
            setSecLangPath("");
    }

    public String getSpeechFilePath(String prefix, String path, String fName){
        // Empty prefix means the current category.
        if(prefix.isEmpty())
            prefix = gv.CateID;

        // The whole path is lowercased: prefix "", CateID "Fruit", path "EN", fName "Apple" gives
        // "fruit/en/apple.mp3".
        return (prefix + "/" + path + "/" + fName + ".mp3").toLowerCase();
    }

    public String getSpeech1FilePath(String[] data, int i){
        if(data == null)
            data = GetDataArray();

        String fName = getCardName(data, i, true);
        String path = getFirstLangPath();

        return (gv.CateID + "/" + path + "/" + fName + ".mp3").toLowerCase();

    }

    public String getSpeech1FilePath(String[] data, int i, String path){
        if(data == null)
            data = GetDataArray();

        // An empty path falls back to the saved first-language path.
        if(path.isEmpty())
            return getSpeech1FilePath(data, i);

        String fName = getCardName(data, i, true);



        return (gv.CateID + "/" + path + "/" + fName + ".mp3").toLowerCase();
    }

    public String getSpeech2FilePath(String[] data, int i){
        if(data == null)
            data = GetDataArray();

        String fName = getCardName(data, i, true);
        String path =  getSecLangPath();
        return (gv.CateID + "/" + path + "/" + fName + ".mp3").toLowerCase();
    }

    public String getSpeech2FilePath(String[] data, int i, String path){
        if(data == null)
            data = GetDataArray();

        // An empty path falls back to the saved second-language path.
        if(path.isEmpty())
            return getSpeech2FilePath(data, i);

        String fName = getCardName(data, i, true);

        return (gv.CateID + "/" + path + "/" + fName + ".mp3").toLowerCase();
    }

    public String getSpeechLangPathByIdx(int idx){
        String[] arr = ctx.getResources().getStringArray(R.array.SpeechLangPaths);
        if(arr != null && idx >=0 && idx < arr.length)
            return arr[idx];
        else
            return "";
    }

    public String getCardSpeechLangName1(Context ctx){
        String strPath = getFirstLangPath();
        return getSpeechLangNameByPath(ctx, strPath);
    }

    public String getCardSpeechLangName2(Context ctx){
        String strPath = getSecLangPath();
        return getSpeechLangNameByPath(ctx, strPath);
    }

    public String getSpeechLangNameByPath(Context ctx, String path){
        if(path.isEmpty())
            return "";

        String[] strArraySpeechLangPaths;
        String[] strArraySpeechLangNames;
        strArraySpeechLangPaths = ctx.getResources().getStringArray(R.array.SpeechLangPaths);
        strArraySpeechLangNames = ctx.getResources().getStringArray(R.array.SpeechLangNames);

        // SpeechLangNames is read by the same index as SpeechLangPaths, so the two arrays must
        // stay in the same order and length.
        int iLangIdx = Arrays.asList(strArraySpeechLangPaths).indexOf(path);
        if(iLangIdx == -1)
            return "";

        return strArraySpeechLangNames[iLangIdx];
    }

    public void SpeechCardText1(int i){
        // The name comes from the default card array and the saved first-language path.
        String fp = getSpeech1FilePath(null, i);

        MyTools.play9(ctx, fp);
    }

    public boolean hasShowFirstInVMHint(){
        // Kept in a preferences file named after the category, separate from gv.myDB.
        return ctx.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE).getBoolean(Constants.PREF_HAS_SHOW_FIRSTIN_HINT, false);
    }

    public void setFirstInVMHint(boolean b){
        // commit() writes synchronously before returning.
        ctx.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE).edit().putBoolean(Constants.PREF_HAS_SHOW_FIRSTIN_HINT, b).commit();
    }




    public GradientDrawable getDrawViewPaintLineDrawable(int i, @ColorInt int color){
        // Row i of DrawLineStyle is a comma-separated list of dimension strings converted against
        // the display metrics.
        String sLineStyle = gv.getApplicationContext().getResources().getStringArray(R.array.DrawLineStyle)[i];
        String[] sLineStyle_Items = sLineStyle.split("\\,");
        float[] fLineStyle_Items = new float[sLineStyle_Items.length];

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.LINE);
        // Three or more items mean width, dash width and dash gap; one or two mean a solid line
        // whose width is the first item, with a second item ignored. The width is truncated to
        // int.
        if(sLineStyle_Items.length >= 3) {
            fLineStyle_Items[0] = DimensionConverter.stringToDimension(sLineStyle_Items[0], ctx.getResources().getDisplayMetrics());
            fLineStyle_Items[1] = DimensionConverter.stringToDimension(sLineStyle_Items[1], ctx.getResources().getDisplayMetrics());
            fLineStyle_Items[2] = DimensionConverter.stringToDimension(sLineStyle_Items[2], ctx.getResources().getDisplayMetrics());

            // draw dash
            shape.setStroke((int) fLineStyle_Items[0], color, fLineStyle_Items[1], fLineStyle_Items[2]);
        }
        else {
            fLineStyle_Items[0] = DimensionConverter.stringToDimension(sLineStyle_Items[0], ctx.getResources().getDisplayMetrics());

            // draw solid
            shape.setStroke((int) fLineStyle_Items[0], color);
        }
        return shape;
    }

    public String[] getDrawViewPaintLineArray(){
        // Read from resources on every call; the count and style getters below use it.
        String[] sLineStyle_Array = gv.getApplicationContext().getResources().getStringArray(R.array.DrawLineStyle);
        return sLineStyle_Array;
    }

    public int getDrawViewPaintLineCount(){
        return getDrawViewPaintLineArray().length;
    }

    public String getDrawViewPaintLineStyle(int i){
        return getDrawViewPaintLineArray()[i];
    }

    public String[] SplitTWNames(String twCardName) {
        String[] strName = new String[]{"", ""};
        // Splits on spaces: a non-ASCII word longer than one char puts its first char in name[0]
        // and the rest in name[1]; any other word goes whole into name[0] with "@" in name[1].
        // Both are rejoined with single spaces. With X, Y, Z as non-ASCII chars, "XYZ go" gives "X
        // go" and "YZ @".
        String[] list = twCardName.split("\\ ");

        for (int i = 0; i < list.length; i++) {
            boolean isUnicode = list[i].length() != 1 && list[i].getBytes().length != list[i].length();
            if (isUnicode) {
                strName[0] += (list[i].substring(0, 1));
                strName[1] += (list[i].substring(1));
            } else {
                strName[0] += (list[i]);
                strName[1] += "@";
            }
            strName[0] += (i == list.length - 1 ? "" : " ");
            strName[1] += (i == list.length - 1 ? "" : " ");
        }


        return strName;
    }

    // ---------- memory game ----------

    // The ids of the memory game's packs, set by MrmoryGameInit
    public static String[] aryCustomPackIDs;

    public void MrmoryGameInit() {
        // Must run before any pack method below, since they index aryCustomPackIDs.
        aryCustomPackIDs = ctx.getResources().getStringArray(R.array.memory_pack_ids);
    }

    /**
     * "CardMatchs:CardType:CardSpec:StarScroe_3:StarScroe_2:StarScroe_1", read in the order of
     * Game_Memory_Main2.CustPackDataPos.
     */
    public String getCustPackData(int packIdx) {
        // memory_pack_data is read by the same index as aryCustomPackIDs.
        return ctx.getResources().getStringArray(R.array.memory_pack_data)[packIdx];
    }

    public int getPackIconResId(String cardType) {
        // Looks up drawable "memory_pack_<cardType>".
        return MyTools.getResourceIdByName(ctx, "drawable", "memory_pack_" + cardType);
    }

    // The level rows "Difficulty|ColumnsRows" of the pack, from the array memory_levels_<pack id>
    public String[] getPackLevelDataArray(int packIdx) {
        // Example: pack id "p1" reads array "memory_levels_p1".
        int iResId = MyTools.getResourceIdByName(ctx, "array", "memory_levels_" + aryCustomPackIDs[packIdx]);
        return ctx.getResources().getStringArray(iResId);
    }

    public int getPackTotalLevels(int packIdx) {
        return getPackLevelDataArray(packIdx).length;
    }

    // The stars won on the pack's levels by level position; levels past its end have none yet
    public ArrayList<Integer> getCustPackLevelTotalScoreList(int packIdx) {
        // Stored in gv.myDB under "MemoryScore_<pack id>".
        return gv.myDB.getListInt("MemoryScore_" + aryCustomPackIDs[packIdx]);
    }

    // A level keeps the most stars it was ever won with
    public void setCustPackLevelScore(int packIdx, int levelPos, int stars) {
        // Pads with zeros up to levelPos, then keeps the higher score: stored [3,1] with levelPos
        // 3 and 2 stars becomes [3,1,0,2], and a later 1 star at position 0 keeps 3.
        ArrayList<Integer> alScores = getCustPackLevelTotalScoreList(packIdx);
        while (alScores.size() <= levelPos)
            alScores.add(0);
        alScores.set(levelPos, Math.max(alScores.get(levelPos), stars));
        gv.myDB.putListInt("MemoryScore_" + aryCustomPackIDs[packIdx], alScores);
    }

    public int getPackTotalScore(int packIdx) {
        int total = 0;
        // Sums only the stored list, so levels never scored add nothing.
        for (int score : getCustPackLevelTotalScoreList(packIdx))
            total += score;
        return total;
    }

    public int getCustMemoryGameFinalScore() {
        int total = 0;
        // Total over every pack in aryCustomPackIDs.
        for (int i = 0; i < aryCustomPackIDs.length; i++)
            total += getPackTotalScore(i);
        return total;
    }

    public LevelDataBase getLevelDataBase(int packIdx, int levelPos) {
        LevelDataBase levelData = new LevelDataBase();
        // Difficulty is the LevelData.xml_Difficulty field of the level's "|" row; Score is the
        // saved stars, or 0 past the end of the list.
        levelData.Difficulty = getPackLevelDataArray(packIdx)[levelPos].split("\\|")[LevelData.xml_Difficulty];
        ArrayList<Integer> alScores = getCustPackLevelTotalScoreList(packIdx);
        levelData.Score = levelPos < alScores.size() ? alScores.get(levelPos) : 0;
        return levelData;
    }
}
