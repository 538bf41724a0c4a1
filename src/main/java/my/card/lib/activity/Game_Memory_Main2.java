/*
 * Shows the custom memory-game packs as pages in a horizontal gallery, each page holding a grid of
 * up to 16 level tiles, and opens a play fragment over the gallery when a tile is clicked. Init
 * reads the per-pack selected-level list, binds the views and sets the gallery adapter in a posted
 * task; ProcEvent then wires the buttons and the shared tile listener. Pages are built in
 * GetPageView and ProcLvItem and rebuilt through notifyDataSetChanged whenever a selection, score
 * or game state changes. curPackIdx and alCurLevelPos together name the level that GotoLevel
 * passes to the fragment, whose dispose, restart and next-level callbacks return control here. The
 * speech language is stored as a path string and turned back into an index at start.
 */
package my.card.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import android.support.v7.widget.TooltipCompat;
import android.support.constraint.ConstraintLayout;

import java.util.ArrayList;
import java.util.HashMap;

import my.card.lib.EcoGallery.EcoGalleryAdapterView;
import my.card.lib.R;
import my.card.lib.app.AppData;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.MyAppCompatActivity;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.dialog.PickSpeechLangDialog;
import my.card.lib.game.memory.LevelData;
import my.card.lib.game.memory.LevelDataBase;
import my.card.lib.game.memory.Memory_LevelItem;
import my.card.lib.ui.AutofitTextView;
import my.card.lib.ui.MyGallery2;

public class Game_Memory_Main2 extends MyAppCompatActivity {
    final String LogTag = "Game_Memory_Main2";
    /**
     * Starts true and is flipped by the preview button; its value at launch time is passed to the
     * play fragment as the "Preview" argument.
     */
    boolean	isPreview = true;

    /**
     * Index of the pack in focus, set by gallery selection, the arrow buttons and tile clicks; it
     * indexes alCurLevelPos in getCurLevelPos.
     */
    public int 			curPackIdx=0;
    /**
     * One entry per pack holding that pack's selected level position, where -1 means no level
     * chosen yet.
     */
    public ArrayList<Integer> alCurLevelPos;
    public HashMap<String, ArrayList<Integer>> hmLvCountInfoList=new HashMap<String, ArrayList<Integer>>();


    ImageButton 	ibPreview, ib_Prev,ib_Next;
    ImageView		ivBackButton,ivReset;
    TextView 		tvPackPageNo;
    FrameLayout		flMemoryPlay;

    MyGallery2	custLevelsGallery;
    /**
     * Number of custom pack IDs; it is the adapter's page count and the upper bound for the Next
     * button.
     */
    int				TotalPacks=0;


    /**
     * Play fragment currently shown in flMemoryPlay, or null when no game is open; back presses go
     * to it first.
     */
    Game_Memory_Play2 mpFragment;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Assigned before super.onCreate, so the value is already set while the base class's
        // onCreate runs.
        ContentLayoutId=R.layout.act_memory_main2;
        super.onCreate(savedInstanceState);




        //content View
        setContentView(ContentLayoutId);
        Log.d(LogTag, String.format("onCreate() Begin"));



        // Init must run first because ProcEvent attaches listeners to the views Init looks up.
        Init();
        ProcEvent();
        Log.d(LogTag, String.format("onCreate() End"));
    }



    public void Init()
    {
        // Language paths are loaded from resources only once; LangLens of 0 marks them as not yet
        // loaded.
        if (LangLens==0){
            aryLangPaths = getResources().getStringArray(R.array.SpeechLangPaths);
            LangLens=aryLangPaths.length;
        }


        //Global Initialize
        gv.objAppData.MrmoryGameInit();
        // The static page marker outlives activity instances, so it is reset here for each new
        // screen.
        Game_Memory_Main2.currentPagePos=-1;
        TotalPacks = AppData.aryCustomPackIDs.length;

        // Get object
        alCurLevelPos = gv.myDB.getListInt("curLevelPos");
        // Pads the stored list so every pack index has an entry; a stored list of 2 with 5 packs
        // becomes [a, b, -1, -1, -1], while a longer list is left as is.
        while(alCurLevelPos.size()< TotalPacks)
            alCurLevelPos.add(-1);


        ivReset			=(ImageView) findViewById(R.id.ivReset);
        ibPreview 		= (ImageButton) findViewById(R.id.ibPreview);
        ivBackButton 	= (ImageView) findViewById(R.id.ivBackButton);
        flLang 			= (FrameLayout) findViewById(R.id.flLang);
        ivLangArea 		= (ImageView) findViewById(R.id.ivLangArea);
        tvLang 			= (AutofitTextView) findViewById(R.id.tvLang);
        ib_Next 		= (ImageButton) findViewById(R.id.ib_Next);
        ib_Prev 		= (ImageButton) findViewById(R.id.ib_Prev);
        tvPackPageNo 	= (TextView) findViewById(R.id.tvPackPageNo);
        custLevelsGallery       = (MyGallery2) findViewById(R.id.mgyCustLevels);
        flMemoryPlay	= (FrameLayout) findViewById(R.id.flMemoryPlay);

        //UI setting
        float fRatio = Float.parseFloat(getString(R.string.Fling_Dist_Ratio));
        // Float.parseFloat throws if the resource string is not a number, which would abort Init.
        custLevelsGallery.Fling_Dist_Ratio = fRatio;


        MyTools.addClickEffectToImageView(ibPreview);
        MyTools.addClickEffectToImageView(ib_Next);
        MyTools.addClickEffectToImageView(ib_Prev);
        MyTools.addClickEffectToImageView(ivLangArea);
        TooltipCompat.setTooltipText(ibPreview,getString(R.string.Preview_Text));

        // curGameLangIdx must be restored before the label text is read through getGameLangName.
        RestoreGameLangIdx();
        if(flLang.getVisibility()== View.VISIBLE)
            tvLang.setText(getGameLangName());

        // The selection listener is attached before any adapter is set, so the first selection
        // after the adapter arrives reaches it.
        PreProcEvent();
        // Kept hidden until the posted task below has set the adapter.
        custLevelsGallery.setVisibility(View.INVISIBLE);
        custLevelsGallery.setCallbackDuringFling(false);
        custLevelsGallery.setUnselectedAlpha(1f);
        custLevelsGallery.setSpacing(0);

        // Setting the adapter in a posted task lets onCreate finish first, so ProcEvent has
        // already assigned LvItemClick before any page tile receives it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                custLevelsGallery.setAdapter(new CustPageAdapter(getContext()));
                custLevelsGallery.setVisibility(View.VISIBLE);
            }
        }, 1);

        UpdateFinalScore();
    }
    void PreProcEvent(){
        custLevelsGallery.setOnItemSelectedListener(new EcoGalleryAdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id) {
                Log.d(LogTag, "onItemSelected(" + position + ")");
                try {

                    // Pages are rebuilt only when the selected pack changes; the arrow buttons set
                    // curPackIdx before jumping, so their selection skips this rebuild and only
                    // updates the counter.
                    if(curPackIdx!=position) {
                        curPackIdx = position;
                        UpdatePageLevels();
                    }
                    // Clears the flag that onPause sets, once a selection has arrived.
                    custLevelsGallery.isStopOnLayoutEvent = false;
                    UpdateUI();

                    // The loading icon is hidden on the first selection, which comes only after
                    // the adapter is set.
                    findViewById(R.id.LoadingIcon).setVisibility(View.GONE);


                } catch (Exception e) {
                }
            }
            @Override
            public void onNothingSelected(EcoGalleryAdapterView<?> parent) {
            }
        });
    }
    @Override
    public void onBackPressed() {
        // A fragment returning true consumes the back press; with no game open, or when it returns
        // false, the activity handles it normally.
        if(mpFragment==null || !mpFragment.onBackPressed())
            super.onBackPressed();
    }
    /**
     * The counter is 1-based: with 5 packs, page 0 shows "1/5" and hides Prev, and page 4 shows
     * "5/5" and hides Next. With a single pack both arrows are hidden.
     */
    public void UpdateUI(){
        int pos= getCurLvPageIdx();

        int TotalPacks = AppData.aryCustomPackIDs.length;
        tvPackPageNo.setText((pos+1)+"/"+TotalPacks);
        if(pos==0)		ib_Prev.setVisibility(View.INVISIBLE);
        else 			ib_Prev.setVisibility(View.VISIBLE);
        if(pos==TotalPacks-1)	ib_Next.setVisibility(View.INVISIBLE);
        else 			ib_Next.setVisibility(View.VISIBLE);
    }
    /**
     * Called at start and again after each game is disposed, so the total reflects scores earned
     * in the game just closed.
     */
    void UpdateFinalScore(){
        ConstraintLayout clFinalScores = findViewById(R.id.clFinalScoreArea);
        TextView tvScore = clFinalScores.findViewById(R.id.tvScore);
        TooltipCompat.setTooltipText(clFinalScores , getString(R.string.TotalStars_Text));
        tvScore.setText(""+ gv.objAppData.getCustMemoryGameFinalScore());
    }
    public void ProcEvent(){
        ib_Next.setOnClickListener (new ImageButton.OnClickListener() {
            public void onClick(View v)
            {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_TURN_PAGE);

                // Clamped to the last page, so with 5 packs a press on page 4 stays on 4.
                int pos=Math.min(getCurLvPageIdx()+1, TotalPacks-1);
                curPackIdx = pos;
                custLevelsGallery.JumpTo(pos);
            }
        });

        ib_Prev.setOnClickListener (new ImageButton.OnClickListener() {
            public void onClick(View v)
            {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_TURN_PAGE);

                // Clamped at 0, so a press on the first page stays there.
                int pos=Math.max(getCurLvPageIdx()-1, 0);
                curPackIdx = pos;
                custLevelsGallery.JumpTo(pos);
            }
        });

        ibPreview.setOnClickListener(new ImageButton.OnClickListener()
        {
            public void onClick(View v)
            {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);

                // Only games launched after the toggle see the new value; a running game keeps the
                // one it was given.
                isPreview = !isPreview;
                ((ImageButton)v).setImageResource(isPreview?R.drawable.preview:R.drawable.preview_no);
            }
        });

        // One listener shared by every tile. A tag of "2-7" sets curPackIdx to 2 and stores level
        // 7 at index 2 of alCurLevelPos.
        LvItemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag format: "<packIdx>-<levelPos>"
                String [] sLevelTag= ((String) v.getTag()).split("\\-");
                curPackIdx =Integer.parseInt(sLevelTag[0]);
                int levelPos =Integer.parseInt(sLevelTag[1]);


                // The choice is stored before launching, so it is kept even when GotoLevel refuses
                // to start the game.
                alCurLevelPos .set(curPackIdx,levelPos);
                gv.myDB.putListInt("curLevelPos",alCurLevelPos);

                // Rebuilds the pages so the highlight moves to the clicked tile.
                UpdatePageLevels();
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);

                //Play Game
                GotoLevel();
            }
        };

        ivBackButton.setOnClickListener(new ImageView.OnClickListener()
        {
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        flLang.setOnClickListener(new FrameLayout.OnClickListener(){
            public void onClick(View v){
                // A new dialog is built only when none exists or the previous one is closed, so
                // repeated taps do not stack dialogs.
                if (dlgLang==null || !dlgLang.mDialog.isShowing())
                {
                    gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                    dlgLang = new PickSpeechLangDialog(getContext(), 1);
                    // Preselects the language that is currently in use.
                    dlgLang.keepSelectedPos = curGameLangIdx;
                    dlgLang.setOnSpeechLangDialogListener(new PickSpeechLangDialog.OnSpeechLangDialogListener() {
                        @Override
                        public void onLangSelected(int _curLangIdx) {
                            gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                            curGameLangIdx = _curLangIdx;
                            // The path, not the index, is persisted, and RestoreGameLangIdx maps
                            // it back to an index.
                            SaveGameLangPath(_curLangIdx);
                            tvLang.setText(getGameLangName());
                        }
                        @Override
                        public void onClosed() {}
                    });
                    dlgLang.ShowDialog();
                }
            }
        });
    }


    /**
     * A negative selected position is mapped to 0, so callers always get a usable page index.
     */
    public int getCurLvPageIdx(){
        return Math.max(custLevelsGallery.getSelectedItemPosition(),0);
    }

    /**
     * Without the pro version or test mode and with no internet, only level positions 0 and 1 can
     * start. Level 2 shows a dialog and returns without creating a fragment.
     */
    void GotoLevel(){
        AppData objAppData  =((GlobalVariable)gv).objAppData;
        if (!objAppData.isProVersion(this) && !objAppData.isTestMode()){
            if ( !MyTools.isInternetConnected(this) && getCurLevelPos()>=2) {
                MyTools.ShowDialog2(getContext(), R.string.InfoTitle, R.string.NoInternetConnected);
                return;
            }
        }

        // An existing game is disposed before a new one is made; OnGameRestart has already set the
        // field to null.
        if (mpFragment!=null) {
            mpFragment.Dispose();
            mpFragment=null;
        }

        mpFragment = GetGameMemoryPlayFragment();

        // These keys are the launch arguments for the play fragment: pack, level, preview flag,
        // custom mode and language path.
        Bundle args = new Bundle();
        args.putInt("PackIdx", curPackIdx);
        args.putInt("LevelPos", getCurLevelPos());
        args.putBoolean("Preview", isPreview);
        args.putBoolean("CustomMode", true);
        args.putString("LangPath", getCurGameLangPath());
        mpFragment.setArguments(args);

        mpFragment.SetMemoryPlayEventListener(new Game_Play_Base2.onMemoryPlayEventListener()
        {
            public void Dispose() {
                OnGameDispose();
            }
            public void Restart() {
                OnGameRestart();
            }
            // Moves on by simulating a click on tile liLevel_<next> of the selected page, which
            // reuses the LvItemClick path of storing, refreshing and launching. On the last level
            // of a pack nothing happens: for example, next 12 in a pack of 12 levels.
            public void NextLevel() {
                int nextpos = getCurLevelPos()+1;
                AppData objAppData  =gv.objAppData;
                if (nextpos< objAppData.getPackTotalLevels(curPackIdx)){
                    int id = MyTools.getResourceIdByName(getContext(),"id","liLevel_"+nextpos);
                    // Relies on the selected page's tag being the ViewHolder set in GetPageView.
                    TableLayout tlLvItems = ((ViewHolder)(custLevelsGallery.getSelectedView().getTag())).tlLvItems;
                    View itemLevel = tlLvItems.findViewById(id);
                    itemLevel.performClick();

                }
            }
        });

        // The container is made visible before the fragment is placed into it.
        flMemoryPlay.setVisibility(View.VISIBLE);
        getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.flMemoryPlay, mpFragment)
                                .commit();

    }
    /**
     * Builds a fresh play fragment for each launch; overriding it changes which fragment GotoLevel
     * shows.
     */
    public Game_Memory_Play2 GetGameMemoryPlayFragment (){

        return new Game_Memory_Play2();
    }

    public void StartActivity_ExpandTheme(Intent intent) {
        this.startActivity(intent);
    }
    /**
     * Removes the fragment, hides the container and rebuilds the pages and the total, so the new
     * scores and the highlight appear.
     */
    public void OnGameDispose ()  {
        if (getSupportFragmentManager()!=null && mpFragment!=null){
            getSupportFragmentManager().beginTransaction().remove(mpFragment).commit();
        }
        flMemoryPlay.setVisibility(View.GONE);
        mpFragment=null;
        UpdatePageLevels();
        UpdateFinalScore();
    }
    /**
     * Removes the current fragment and launches the same pack and level again through GotoLevel;
     * the container stays visible throughout.
     */
    public void OnGameRestart ()  {
        if (getSupportFragmentManager()!=null && mpFragment!=null){
            getSupportFragmentManager().beginTransaction().remove(mpFragment).commit();
        }
        mpFragment=null;
        GotoLevel();
    }

    /**
     * Makes the gallery request its pages again, which reruns GetPageView and ProcLvItem for each
     * page it rebuilds.
     */
    void UpdatePageLevels(){
        ((BaseAdapter) custLevelsGallery.getAdapter()).notifyDataSetChanged();
    }

    public void StartActivity_SelectLevels (Intent intent) {
        this.startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right2, R.anim.slide_out_left2);
    }


    // Position of the last page built
    static int currentPagePos=-1;

    /**
     * Reuses a recycled page through its ViewHolder tag and fills it from the pack's data string,
     * split on ':'. A card type of "a-b-c" shows three icons with the second separator; "a-b"
     * hides both the third icon and that separator.
     */
    View GetPageView(View convertView, int pos){
        AppData objAppData  =gv.objAppData;
        ViewHolder viewHolder;

        if(currentPagePos!=pos){ // 新的page
            currentPagePos= pos;
        }

        if (convertView == null){

            convertView = getLayoutInflater().inflate(R.layout.memory_level_page, custLevelsGallery, false);

            viewHolder = new ViewHolder();
            viewHolder.tvPackNo =(TextView) convertView.findViewById(R.id.tvPackNo);
            viewHolder.tvPackSplite2 =(TextView) convertView.findViewById(R.id.tvPackSplite2);
            viewHolder.ivPackIcon1 =(ImageView) convertView.findViewById(R.id.ivPackIcon1);
            viewHolder.ivPackIcon2 =(ImageView) convertView.findViewById(R.id.ivPackIcon2);
            viewHolder.ivPackIcon3 =(ImageView) convertView.findViewById(R.id.ivPackIcon3);
            viewHolder.ivPackIcon4 =(ImageView) convertView.findViewById(R.id.ivPackIcon4);
            viewHolder.ivFall1 =(ImageView) convertView.findViewById(R.id.ivFall1);
            viewHolder.ivFall2 =(ImageView) convertView.findViewById(R.id.ivFall2);
            viewHolder.ivFall3 =(ImageView) convertView.findViewById(R.id.ivFall3);
            viewHolder.tvModeInfo =(TextView) convertView.findViewById(R.id.tvModeInfo);
            viewHolder.tlLvItems =(TableLayout) convertView.findViewById(R.id.tlLvItems);
            viewHolder.clPackTotalScoreArea =(ConstraintLayout) convertView.findViewById(R.id.clPackTotalScoreArea);
            viewHolder.tvPackTotalScore =(TextView) viewHolder.clPackTotalScoreArea.findViewById(R.id.tvScore);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.PackIdx = pos;

        String sPackData = objAppData.getCustPackData(pos);

        viewHolder.tvPackNo.setText((pos+1)+"/"+AppData.aryCustomPackIDs.length);

        // Fields are picked by CustPackDataPos ordinal, so CardType is field 1 and CardSpec is
        // field 2.
        String[] sData=sPackData.split("\\:");

        String spType=sData[CustPackDataPos.CardType.ordinal()];
        String[] spData=spType.split("\\-");
        viewHolder.ivPackIcon1.setImageResource(objAppData.getPackIconResId(spData[0]));
        viewHolder.ivPackIcon2.setImageResource(objAppData.getPackIconResId(spData[1]));

        if (spData.length>2){
            viewHolder.tvPackSplite2.setVisibility(View.VISIBLE);
            viewHolder.ivPackIcon3.setVisibility(View.VISIBLE);
            viewHolder.ivPackIcon3.setImageResource(objAppData.getPackIconResId(spData[2]));
        }else{
            viewHolder.tvPackSplite2.setVisibility(View.GONE);
            viewHolder.ivPackIcon3.setVisibility(View.GONE);
        }


        // Fall marks are reset on every bind because pages are recycled; "F" in the spec shows one
        // mark per visible type icon.
        viewHolder.ivFall1.setVisibility(View.GONE);
        viewHolder.ivFall2.setVisibility(View.GONE);
        viewHolder.ivFall3.setVisibility(View.GONE);
        String CardSpec = sData[CustPackDataPos.CardSpec.ordinal()];
        if (CardSpec.contains("F")){
            viewHolder.ivFall1.setVisibility(View.VISIBLE);
            viewHolder.ivFall2.setVisibility(View.VISIBLE);
            if (spData.length>2){
                viewHolder.ivFall3.setVisibility(View.VISIBLE);
            }
        }
        // "M" in the spec adds the bomb icon; otherwise the slot is hidden, again because views
        // are reused.
        if (CardSpec.contains("M")){
            viewHolder.ivPackIcon4.setVisibility(View.VISIBLE);
            viewHolder.ivPackIcon4.setImageResource(R.drawable.bomb_a);
        }else{
            viewHolder.ivPackIcon4.setVisibility(View.GONE);
        }

        ProcLvItem(pos,viewHolder.tlLvItems);

        // Shows the pack's total score, which refreshes whenever the page is rebuilt after a game.
        viewHolder.tvPackTotalScore.setText(""+objAppData.getPackTotalScore(pos));

        viewHolder.tvModeInfo.setText(getString(R.string.mode_text)+" "+(pos+1));
        TooltipCompat.setTooltipText(viewHolder.clPackTotalScoreArea , viewHolder.tvModeInfo.getText()+" : "+getString(R.string.TotalStars_Text));
        return convertView;
    }

    /**
     * Walks the fixed tile ids liLevel_0 to liLevel_15 in the page layout. Tiles beyond the pack's
     * level count become INVISIBLE, so the grid keeps its shape, and each tile is tagged
     * "<pack>-<level>" for LvItemClick.
     */
    void ProcLvItem(int packIdx, View v){
        String[] aryLevelData = gv.objAppData.getPackLevelDataArray(packIdx);

        ArrayList<Integer>  alScoreLevels = gv.objAppData.getCustPackLevelTotalScoreList(packIdx);


        for (int i=0; i< 16; i++)
        {
            int id = MyTools.getResourceIdByName(getContext(),"id","liLevel_"+i);
            View item = v.findViewById(id);

            item.setOnClickListener(LvItemClick);
            item.setTag(packIdx+"-"+i);

            ConstraintLayout clLevelIcon	= item.findViewById(R.id.clLevelIcon);
            // A stored position of -1 matches no tile, so a pack with no chosen level has no
            // highlight.
            if (alCurLevelPos.get(packIdx) == i){
                clLevelIcon .setBackgroundResource(R.drawable.bg_cust_level_item_selected2);
            }else{
                clLevelIcon .setBackgroundResource(0);
            }

            if (i< gv.objAppData.getPackTotalLevels(packIdx)){
                ImageView ivLevel			= item.findViewById(R.id.ivLevel);
                // Level data fields are separated by '|'; the difficulty field picks the drawable,
                // so difficulty 3 gives memory_selctor_bg_lv_3_item.
                String[] data = aryLevelData[i].split("\\|");
                String resName = "memory_selctor_bg_lv_"+data[LevelData.xml_Difficulty]+"_item";
                int resId = MyTools.getResourceIdByName(this,"drawable", resName);
                ivLevel.setImageResource(resId);



                TextView tvLevelInfo	= item.findViewById(R.id.tvLevelInfo);
                tvLevelInfo.setText(data[LevelData.xml_ColumnsRows]);

                item.setVisibility(View.VISIBLE);
                TextView tvScore	= item.findViewById(R.id.tvScore);
                // The score list can be shorter than the level count; levels without an entry show
                // "0".
                tvScore.setText(i>= alScoreLevels.size()?"0":alScoreLevels.get(i).toString());

            }else{
                item.setVisibility(View.INVISIBLE);
            }
        }
    }
    /**
     * Returns -1 when no level has been chosen yet for the current pack.
     */
    public int getCurLevelPos(){
        return alCurLevelPos.get(curPackIdx);
    }

    PickSpeechLangDialog dlgLang;
    String[] aryLangPaths;
    public int LangLens=0;
    public FrameLayout flLang;
    ImageView ivLangArea;
    AutofitTextView tvLang;
    int curGameLangIdx = 0;
    /**
     * Turns the stored language path into the index used for aryLangPaths and the dialog.
     */
    public int RestoreGameLangIdx(){
        String curLangPath=RestoreGameLangPath();
        curGameLangIdx = gv.objAppData.getLangIdxByPath(curLangPath);
        return curGameLangIdx;
    }

    String RestoreGameLangPath(){
        String sLangPath = gv.myDB.getString("SP_MEMORY_GAME_LANG_PATH", "");
        // When nothing is stored yet, the first language path is used as the default.
        if (sLangPath.isEmpty())
            sLangPath=gv.objAppData.getFirstLangPath();
        return sLangPath;
    }
    void SaveGameLangPath(int idx){
         gv.myDB.putString("SP_MEMORY_GAME_LANG_PATH", aryLangPaths[idx]);
    }
    public String getCurGameLangPath(){
        // A negative index yields an empty path rather than an array lookup.
        if(curGameLangIdx>=0)
            return aryLangPaths[curGameLangIdx];
        else
            return "";
    }
    public String getGameLangName(){
        String curPath = getCurGameLangPath();
        return gv.objAppData.getSpeechLangNameByPath(this, curPath);
    }

    @Override
    public void onResume() {
        custLevelsGallery.isStopOnLayoutEvent=false;
        super.onResume();

    }
    @Override
    public void onPause() {
        // Set while paused and cleared on resume and on selection.
        custLevelsGallery.isStopOnLayoutEvent=true;
        super.onPause();

    }
    View.OnClickListener PreviewOnClickListener;
    View.OnClickListener LvItemClick;

    /**
     * Caches a page's child views and is stored as the page's tag; NextLevel reads tlLvItems from
     * it.
     */
    class ViewHolder{
        ConstraintLayout clPackTotalScoreArea;
        ImageView ivPackIcon1, ivPackIcon2, ivPackIcon3,ivPackIcon4;
        ImageView ivFall1, ivFall2,ivFall3;
        TextView  tvPackNo,tvPackTotalScore;
        TextView  tvPackSplite2;
        TextView  tvModeInfo;
        TableLayout  tlLvItems;

        int LevelIdx=0;
        int PackIdx=0;
    }



    /**
     * Serves one page per pack, using the position as both item and id. When GetPageView throws,
     * the error is logged and the recycled view is returned in its place.
     */
    private class CustPageAdapter extends BaseAdapter {
        Context mContext;

        public CustPageAdapter(Context context) {
            mContext = context;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.d(LogTag, "CustLevelsAdapter()>getView("+position+")");

            View view;
            try {
                view  = GetPageView(convertView, position);
            }catch (Exception e){
                Log.e(LogTag, "getView() > Exception" + e.toString());
                view = convertView;
            }
            return view;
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
        public int getCount() {
            return TotalPacks;
        }

    }
    /**
     * Each ordinal equals a field index in the ':'-separated pack data string, so the order must
     * match that format; this file reads only CardType and CardSpec.
     */
    public enum CustPackDataPos {
        CardMatchs,
        CardType,
        CardSpec,
        StarScroe_3,
        StarScroe_2,
        StarScroe_1
    }
    /**
     * Builds Memory_LevelItem views for one pack's levels, with the count taken from the pack's
     * total levels and the highlight taken from alCurLevelPos.
     */
    public class LevelsAdapter extends BaseAdapter {
        public int PackIdx;



        String[] aryLevelDatas;

        public LevelsAdapter(int _packIdx)
        {
            this.PackIdx =_packIdx;
            aryLevelDatas = gv.objAppData.getPackLevelDataArray(this.PackIdx);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Memory_LevelItem item ;
            if (convertView == null){
                item = new Memory_LevelItem(getContext());
            }else{
                item = (Memory_LevelItem) convertView;
            }

            ConstraintLayout clLevelIcon	= item.findViewById(R.id.clLevelIcon);
            // The highlight is the level chosen in this adapter's own pack.
            if (alCurLevelPos.get(this.PackIdx) == position){
                clLevelIcon .setBackgroundResource(R.drawable.bg_cust_level_item_selected2);
            }else{
                clLevelIcon .setBackgroundResource(0);
            }

            LevelDataBase levelDataBase = gv.objAppData.getLevelDataBase(this.PackIdx, position);


            // LevelInfo is replaced with the columns-rows field from the level's '|'-separated
            // data string.
            levelDataBase.LevelInfo = aryLevelDatas[position].split("\\|")[LevelData.xml_ColumnsRows];
            item.setLevelData(levelDataBase);



            return item;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return gv.objAppData.getPackTotalLevels(this.PackIdx);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    /**
     * Implementations return true when they handled the back press themselves.
     */
    public interface IOnBackPressed {
        boolean onBackPressed();
    }

}
