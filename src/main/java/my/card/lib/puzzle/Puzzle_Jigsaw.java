/*
 * Runs a swap-to-solve jigsaw: one composed image is cut into Rows × Columns tiles shown in a drag
 * grid, and aryPieceData maps each grid position to the tile it shows, the puzzle being solved
 * when every position holds its own index. Callers set the puzzle with SetupPuzzle and then call
 * StartPuzzle, which builds the grid and the piece order and moves the state to Init. When the
 * window gains focus, StartPuzzle2 sizes and composes FinalBitmap, attaches the adapter and
 * enables moves. Each drag swap updates the array, reports the move, and either finishes the
 * puzzle or arms a delayed hint; SaveData and RestoreData keep the order in shared preferences.
 */
package my.card.lib.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import my.card.lib.R;
import my.card.lib.common.MyTools;
import my.card.lib.ui.DragGridView;

public class Puzzle_Jigsaw extends RelativeLayout
{
    final String PREF_JIGSAW_PUZZLE_SP = "JigsawPuzzlesSharedPreference";
    private Context mContext = null;
    /**
     * TotalPieces is computed once here from the 3 × 3 defaults and only recomputed in
     * SetupPuzzle, so SetupPuzzle must run before StartPuzzle for other sizes.
     */
    private int Rows = 3, Columns = 3, TotalPieces = Rows * Columns;
    public PuzzleState mPuzzleState = PuzzleState.Null; //遊戲狀態
    DragGridView mDragGridView;
    /**
     * Index = grid position, value = tile number; tile v is cut from column v % Columns and row v
     * / Columns of FinalBitmap.
     */
    Integer[] aryPieceData; //單片資料
    public BaseAdapter DataAdapter;
    private Bitmap TargetBmp; //目標圖
    public Bitmap BackgroundBitmap, ForegroundBitmap, FinalBitmap; //背景圖，前景圖，最終圖
    public int BackgroundResId; //背景圖ID
    public String SaveKey = "key_for_SharedPreference"; //儲存遊戲用跟這個不一樣的Key
    public int MoveCardCount_Total = 0; //位移卡片的總次數
    public boolean isTestMode = false; //測試狀態，不套用舊的資料
    public int RoundCorner= 25; //圓角半徑
    public int VerticalSpacing, HorizontalSpacing; //拼圖直向片的間距、橫向片的間距
    /**
     * With the defaults, a hint is armed only when two or fewer positions are wrong, and it shows
     * after five seconds with no move.
     */
    int CloseToFinish_RemainPieces=2; //剩餘片數<=此時才觸發
    int CloseToFinish_DetectTime=5 * 1000; //此時間內沒有Move時，會顯示提示(毫秒)
    public boolean isHintEnabled=true; //是否啟動自動提示
    boolean isShowHintNow=false;
    public boolean isAutoSize=false; //自動判斷拼圖尺寸比例
    public boolean isLandscape=false; //相對於屏幕直、橫方向
    public float auto_wh_ratio=1.4f; //拼圖長寬比
    public float shrink_ratio=1.0f; //縮水多少，原1
    public float scale_ratio=1.0f; //背景圖縮放比例，原1
    /**
     * Gates the swap handler; set true in StartPuzzle2 and through setEnabled.
     */
    boolean isEnabled=false; //拼圖是否可執行位置對調
    //外部事件
    public interface OnPuzzleListener {
        void onReady();
        void onMove(int count);
        void onSuccess();
    }
    private OnPuzzleListener onPuzzleListener;

    /**
     * 遊戲狀態
     */
    public enum PuzzleState {
        /**
         * 未知
         */
        Null,
        /**
         * 初始外觀
         */
        Init,
        /**
         * 進行中
         */
        Start,
        /**
         * 暫停中
         */
        Pause,
        /**
         * 完成拼圖
         */
        Finish
    }
    /**
     * 設定拼圖資料
     * @param rows 幾橫列
     * @param columns 幾直行
     * @param targetBmp 目標圖
     */
    public void SetupPuzzle(int rows, int columns, Bitmap targetBmp)
    {
        Rows = rows;
        Columns = columns;
        // Piece count also decides whether a saved order can be restored, since RestoreData
        // rejects a stored list of another length.
        TotalPieces = Rows * Columns;
        TargetBmp = targetBmp;
    }
    /**
     * Posts rSetHintDelay; set to null by Dispose, after which ProcHint does nothing.
     */
    Handler hSetHintDelay = new Handler();
    public Puzzle_Jigsaw(Context context)
    {
        super(context);
        mContext = context;
    }
    public Puzzle_Jigsaw(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
    }
    public Puzzle_Jigsaw(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * With no target image nothing is built and the state stays as it was.
     */
    public void StartPuzzle()
    {
        if (TargetBmp == null)
        {
            return;
        }
        Init();
        ProcEvent();
    }

    void Init()
    {
        // Must run before the shuffle below: a restored order leaves aryPieceData non-null, so
        // GenPuzzleData is skipped and the saved game continues.
        RestoreData(); //取得儲存資料(純資料)
        MoveCardCount_Total = 0;

        this.setClipChildren(false);
        this.setClipToPadding(false);
        mDragGridView = new DragGridView(mContext);
        mDragGridView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        this.addView(mDragGridView);

        mDragGridView.setClipToPadding(false);
        mDragGridView.setClipChildren(false);
        mDragGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mDragGridView.setNumColumns(Columns);
        mDragGridView.setVerticalSpacing(VerticalSpacing);
        mDragGridView.setHorizontalSpacing(HorizontalSpacing);
        mDragGridView.myDragType = DragGridView.DragType.TwoItemExchange;
        mDragGridView.DragItemAlpha = 1;


        //產生亂數
        if (isTestMode)
        {
            // Test mode ignores any restored order and starts from the solved identity order 0, 1,
            // 2, ….
            aryPieceData = new Integer[TotalPieces];
            for (int i = 0; i< TotalPieces; i++) {
                aryPieceData[i]=i;
            }
        }
        else if(aryPieceData==null)
        {
            GenPuzzleData();
        }
        mPuzzleState = PuzzleState.Init;
    }
    /**
     * Shuffles tile numbers 0 to TotalPieces - 1. The loop counts positions from the start that
     * already hold their own index and stops at the first that doesn't; only when all of them
     * match, that is the shuffle came out already solved, does it draw again.
     */
    void GenPuzzleData() {
        aryPieceData = MyTools.GetRandomArray(0, TotalPieces - 1, TotalPieces, null);
        int SamePos=0;
        for(int i=0; i < aryPieceData.length; i++) {
            if(aryPieceData[i]==i) {
                SamePos++;
            }else{
                break;
            }
        }
        if(SamePos==aryPieceData.length) {
            //重來一次
            GenPuzzleData();
        }
    }

    /**
     * Checked by getView so that a refresh after Dispose blanks the tiles instead of cutting new
     * ones from recycled bitmaps.
     */
    boolean DisposeFlag=false;
    public void Dispose(){

        if(hSetHintDelay!=null){
            hSetHintDelay.removeCallbacksAndMessages(null);
            hSetHintDelay=null;
        }
        DisposeFlag=true;
        //先清掉Adapter資料
        if(mDragGridView!=null){
            // The flag is set first, so this refresh makes each visible tile clear its image
            // before the bitmaps below are recycled.
            ItemAdapter adapter=(ItemAdapter) mDragGridView.getAdapter();
            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }
        }

        if (TargetBmp!=null) { TargetBmp.recycle(); TargetBmp=null; }
        if (BackgroundBitmap!=null) { BackgroundBitmap.recycle(); BackgroundBitmap=null; }
        if (ForegroundBitmap!=null) { ForegroundBitmap.recycle(); ForegroundBitmap=null; }
        if (FinalBitmap!=null) { FinalBitmap.recycle(); FinalBitmap=null; }
        if(mDragGridView!=null){
            mDragGridView.Dispose();
        }

        System.gc();
    }
    public void setOnPuzzleListener(OnPuzzleListener listener){
        onPuzzleListener = listener;
    }

    void ProcEvent()
    {
        mDragGridView.setOnChangeListener(new DragGridView.OnChanageListener()
        {
            @Override
            public void onChange(int from, int to)
            {
                // Swaps are ignored before StartPuzzle2 enables the puzzle, while paused and after
                // finishing.
                if(!isEnabled) return;

                if (aryPieceData != null &&
                        from >= 0 && to >= 0 &&
                        to < aryPieceData.length &&
                        from < aryPieceData.length)
                {
                    // Exchanges the tiles at the two positions, mirroring the two-item exchange
                    // done by the grid.
                    int piece = aryPieceData[to];
                    aryPieceData[to] = aryPieceData[from];
                    aryPieceData[from] = piece;
                    MoveCardCount_Total++;
                    if (onPuzzleListener!=null){
                        onPuzzleListener.onMove(MoveCardCount_Total);
                    }

                    // A finishing move disables further swaps and skips the hint; any other move
                    // re-evaluates the hint; either way the adapter redraws from the new order.
                    if (isFinish()){
                        setEnabled(false);
                        mPuzzleState= PuzzleState.Finish;
                        if (onPuzzleListener!=null) { onPuzzleListener.onSuccess(); }
                    } else {
                        ProcHint();
                    }
                    ((ItemAdapter) mDragGridView.getAdapter()).notifyDataSetChanged();
                }else{
                    Log.d("from:to", from + ",to=" + to);
                }
            }
        });

    }
    /**
     * Every call first cancels any pending hint and hides the current one, so the five-second wait
     * restarts with each move.
     */
    void ProcHint(){
        if(!isHintEnabled) return;
        if(hSetHintDelay==null) return;

        if(rSetHintDelay==null || aryPieceData==null) return;

        isShowHintNow=false;
        hSetHintDelay.removeCallbacks(rSetHintDelay);
        //緊要關頭
        ArrayList<Integer> lstPiece=new ArrayList<>();
        // Collects the positions whose tile is misplaced; e.g. in a 3 × 3 game with tiles 4 and 5
        // swapped the list is [4, 5], size 2, which arms the hint.
        for(int i=0; i< aryPieceData.length; i++) {
            if(i!=aryPieceData[i]) lstPiece.add(i);
        }
        if(lstPiece.size()<=CloseToFinish_RemainPieces){
            hSetHintDelay.postDelayed(rSetHintDelay, CloseToFinish_DetectTime);
        }
    }
    /**
     * True when every position holds its own tile number; an empty array also counts as finished.
     */
    boolean isFinish(){
        boolean result=true;
        for (int i = 0; i< aryPieceData.length; i++) {
            if (i != aryPieceData[i]) {
                result=false;
                break;
            }
        }
        return result;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // StartPuzzle2 acts only in the Init state, so later focus changes after the first start
        // do nothing.
        if(hasWindowFocus){
            StartPuzzle2();
        }

    }
    /**
     * 依圖片大小設定拼圖尺寸
     */
    void StartPuzzle2(){
        // Uses the grid's laid-out size, which is only known once the view has been measured,
        // hence the call from focus change rather than from StartPuzzle.
        if(mPuzzleState== PuzzleState.Init){
            try{
                int w = mDragGridView.getWidth();
                int h = mDragGridView.getHeight();
                Log.d("StartPuzzle2", w+"x"+h);
                int dw=w;
                int dh=h;
                Bitmap newDrawable=null;
                // Height over width of the available area.
                float ratio=h/(float)w; //例：1.3333
                if(isAutoSize){
                    if(BackgroundBitmap==null){ shrink_ratio=1f; scale_ratio=1f; } //沒有背景圖時，全都是拼圖區
                    // Fits the area to auto_wh_ratio: e.g. 1000 × 1500 gives 1.5 ≥ 1.4, so h
                    // becomes 1400; a 1000 × 1200 area gives 1.2, so w becomes round(1200 / 1.4) =
                    // 857.
                    if(ratio>=auto_wh_ratio) h= Math.round(w * auto_wh_ratio); else w= Math.round(h / auto_wh_ratio);
                    dw=w;
                    dh=h;
                    //當仍採用相同高度時，用縮水多的決定尺寸，X-軸還是會留點空間
                    if(isLandscape) {
                        //縮 Width
                        int overW = (int)((1-shrink_ratio) * dw);
                        // Landscape shrinks the width: the removed part is split into equal left
                        // and right padding so the tiles sit centred.
                        mDragGridView.setPadding(overW/2, 0, overW/2, 0);
                        dw = dw-overW;
                        // Trims both sizes down to multiples of Columns and Rows so every tile
                        // gets the same whole-pixel size, e.g. 1000 becomes 999 for three columns.
                        dw=dw-dw % Columns;
                        dh=dh-dh % Rows;
                        if(BackgroundBitmap==null) {
                            newDrawable = MyTools.resizeBitmap(TargetBmp, dw, dh);
                        }else{ //背景圖縮放
                            // With a background, the target is fitted into the full area first and
                            // then shrunk by shrink_ratio along the width only.
                            Bitmap backgroundResize = MyTools.resizeBitmapFitXY(TargetBmp, w, h, scale_ratio, 1);
                            newDrawable = MyTools.shrinkBitmapByRatio(backgroundResize, shrink_ratio, 1f);
                        }
                    }else{
                        // Portrait shrinks the height instead: e.g. dh 1400 and shrink_ratio 0.5
                        // give overH 700, 350 pixels of padding above and below, and dh 700,
                        // trimmed to 699 for three rows.
                        int overH = (int)((1-shrink_ratio) * dh);
                        mDragGridView.setPadding(0, overH/2, 0, overH/2);
                        dh = dh-overH;
                        dw=dw-dw % Columns;
                        dh=dh-dh % Rows;
                        if(BackgroundBitmap==null) {
                            newDrawable = MyTools.resizeBitmap(TargetBmp, dw, dh);
                        }else{ //背景圖縮放
                            Bitmap backgroundResize = MyTools.resizeBitmapFitXY(TargetBmp, w, h, scale_ratio, 1);
                            newDrawable = MyTools.shrinkBitmapByRatio(backgroundResize, 1f, shrink_ratio);
                        }
                    }
                }else{
                    // Without auto size the whole grid area is used, only trimmed to whole tiles.
                    dw=dw-dw % Columns;
                    dh=dh-dh % Rows;
                    if(BackgroundBitmap==null) {
                        newDrawable = MyTools.resizeBitmap(TargetBmp, dw, dh);
                    }else{ //背景圖縮放
                        newDrawable = MyTools.resizeBitmapFitXY(TargetBmp, dw, dh, scale_ratio, 1);
                    }
                }
                Bitmap resBitmap=newDrawable;
                //背景圖
                if(BackgroundBitmap!=null) {
                    // The background is stretched to the trimmed size and the target drawn over
                    // it; the scaled copy is freed once merged.
                    Bitmap bg = Bitmap.createScaledBitmap(BackgroundBitmap, dw, dh, false);
                    resBitmap= MyTools.OverlayTwoBitmaps( bg, newDrawable,1f);
                    if(bg!=null) bg.recycle();
                } else {
                    resBitmap= newDrawable;
                }
                //沒有背景圖時newDrawable仍在使用，不可回收
                if(newDrawable!=null && newDrawable!=resBitmap) newDrawable.recycle();

                //前景圖
                if(ForegroundBitmap!=null) {
                    // The foreground is drawn over the result, and both inputs are freed because
                    // FinalBitmap is a new bitmap.
                    Bitmap fg = Bitmap.createScaledBitmap(ForegroundBitmap, dw, dh, false);
                    FinalBitmap= MyTools.OverlayTwoBitmaps( resBitmap, fg,1f);
                    if(fg!=null) fg.recycle();
                    if(resBitmap!=null) resBitmap.recycle(); //回收掉resBitmap
                } else {
                    FinalBitmap= resBitmap;
                }

                // A caller-supplied DataAdapter is kept, but the swap and hint code casts the
                // grid's adapter to ItemAdapter.
                if(DataAdapter==null) DataAdapter= new ItemAdapter();
                mDragGridView.setAdapter(DataAdapter);
                mPuzzleState= PuzzleState.Start;

                // The grid is set to the fitted size w × h, not to the trimmed dw × dh.
                mDragGridView.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
                // Moves are enabled only after FinalBitmap and the adapter exist, so no swap can
                // reach getView earlier.
                isEnabled=true;
                if (onPuzzleListener!=null) onPuzzleListener.onReady();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * Skipped in test mode or with an empty key.
     */
    public void SaveData() {
        if (isTestMode) return;
        if (SaveKey.isEmpty()) return;
        String strList=MyTools.JoinString(aryPieceData, ",");
        // A finished game stores an empty string, which RestoreData treats as nothing saved, so
        // the next start shuffles afresh.
        if(mPuzzleState==PuzzleState.Finish) strList="";

        mContext.getSharedPreferences(PREF_JIGSAW_PUZZLE_SP, Context.MODE_PRIVATE).edit()
                .putString(SaveKey, strList)//儲存(Key,Value)
                .commit();//確認儲存

    }
    /**
     * Parses the comma-joined order written by SaveData, e.g. "2,0,1,…".
     */
    public void RestoreData() {
        if (SaveKey.isEmpty()) return;
        String strList =mContext.getSharedPreferences(PREF_JIGSAW_PUZZLE_SP, Context.MODE_PRIVATE).getString(SaveKey, "");
        // Keeps the current aryPieceData when nothing is stored, or when the stored order is for
        // another piece count.
        if (strList.isEmpty()) return;
        String[] aryStr = strList.split("\\,");
        if (aryStr.length != TotalPieces) return;
        aryPieceData = MyTools.ConvertStringArrayToIntegerArray(aryStr);
    }
    /**
     * 暫停
     */
    public void Pause() {
        // Pause and Conutine only change the state and the move gate; the piece order and the hint
        // timer are left as they are.
        mPuzzleState= PuzzleState.Pause;
        setEnabled(false);
    }
    /**
     * 繼續
     */
    public void Conutine() {
        mPuzzleState= PuzzleState.Start;
        setEnabled(true);
    }

    /**
     * 位移功能啟用狀態
     * @param enabled 是否
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Requires the grid created by Init, since it forwards the flag to mDragGridView.
        isEnabled = enabled;
        mDragGridView.setEnabled(enabled);
    }
    public class ViewHolder
    {
        public int position; //item位置
        public ImageView ivItem;
        /**
         * 底版
         */
        public RelativeLayout rlGridItemRoot;
    }
    public class ItemAdapter extends BaseAdapter
    {
        /**
         * Tile size in pixels, from integer division of FinalBitmap by the grid size, e.g. 999 / 3
         * = 333.
         */
        int width_pieces =0, height_pieces=0;
        public ItemAdapter()
        {
            int w=FinalBitmap.getWidth();
            int h=FinalBitmap.getHeight();
            width_pieces =    Math.round(w/Columns);
            height_pieces =    Math.round(h/Rows);

        }
        @Override
        public int getCount()
        {
            return TotalPieces;
        }
        @Override
        public Object getItem(int position)
        {
            return position;
        }
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v;
            ViewHolder viewHolder = null;

            // Finds where the shown tile lies in FinalBitmap: with three columns, tile 5 is column
            // 2, row 1, so it is cut from (666, 333) for 333-pixel tiles.
            int col=aryPieceData[position] % Columns; //目前資料要放位置
            int row=aryPieceData[position] / Columns;
            //計算每一則的起點

            final int left = col* width_pieces;
            final int top = row* height_pieces;

            if (convertView == null)
            {
                viewHolder = new ViewHolder();
                 v = View.inflate(mContext, R.layout.jigsaw_grid_item, null);
                v.setLayoutParams(new AbsListView.LayoutParams(width_pieces, height_pieces));

                viewHolder.rlGridItemRoot=(RelativeLayout)v.findViewById(R.id.rlGridItemRoot);
                viewHolder.ivItem=(ImageView)v.findViewById(R.id.ivGridItem);
                v.setTag(viewHolder);

            }
            else
            {
                v = convertView;
                viewHolder = (ViewHolder) v.getTag();
            }
            viewHolder.position=position;
            // After Dispose the tile is blanked and its root dropped, and no bitmap is touched.
            if (DisposeFlag) {
                viewHolder.ivItem.setImageBitmap(null);
                viewHolder.rlGridItemRoot = null;
                return v;
            }
            if (FinalBitmap==null) { return v; }


             // Cuts a fresh tile bitmap on every bind, including recycled views.
             Bitmap bmpShift = Bitmap.createBitmap(FinalBitmap, left, top, width_pieces, height_pieces);

            viewHolder.ivItem.clearAnimation();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                viewHolder.rlGridItemRoot.setBackground(null);
            } else {
                viewHolder.rlGridItemRoot.setBackgroundDrawable(null);
            }
            //提示功能
            if (isShowHintNow && aryPieceData[position]!=position) {
                // The hint flashes a border only around positions whose tile is still misplaced.
                MyTools.addFlashBorderAnimation(mContext, viewHolder.rlGridItemRoot,600);
            }

            // The rounded copy replaces the cut tile, so the cut one is recycled; without rounding
            // the cut tile itself is shown and must stay alive.
            if (RoundCorner > 0) {
                //圓角處理
                viewHolder.ivItem.setImageBitmap(MyTools.RoundCornerImage(bmpShift, RoundCorner));
                bmpShift.recycle();
            } else {
                viewHolder.ivItem.setImageBitmap(bmpShift);
            }

            return v;
        }

    }
    /**
     * Fires after the quiet period, turns the hint on and redraws so getView adds the flashing
     * borders.
     */
    Runnable rSetHintDelay=new Runnable() {
        @Override
        public void run() {
            Log.d("rSetHintDelay","run");
            isShowHintNow=true;
            if(mDragGridView!=null && mDragGridView.getAdapter()!=null){
                ItemAdapter adapter=((ItemAdapter)mDragGridView.getAdapter());
                adapter.notifyDataSetChanged();
            }

        }
    };
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels any pending hint so it cannot fire while the view is off the window.
        if(hSetHintDelay!=null){
            hSetHintDelay.removeCallbacksAndMessages(null);
        }
        Log.d("onDetachedFromWindow","onDetachedFromWindow");
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-arms the hint on return to the window, if a target image is still set.
        if(TargetBmp!=null){
            ProcHint();
        }
        Log.d("onAttachedToWindow","onAttachedToWindow");

    }
}
