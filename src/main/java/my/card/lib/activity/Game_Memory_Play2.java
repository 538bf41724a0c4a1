package my.card.lib.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import my.card.lib.R;
import my.card.lib.activity.Game_Memory_Main2.CustPackDataPos;
import my.card.lib.app.AppData;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.game.memory.LevelData;

/**
 * The memory game's play of one level: a board of the level's columns x rows cards, face down.
 * A match is one card of each type in the pack's CardType for the same instrument ("a" its
 * picture, "t" its word in the game language), and a turn ends when the cards turned up differ,
 * when they make a match, or on the bomb. Each turn is a move; the stars compare the moves per
 * match with the pack's thresholds and are saved for the level pages.
 * CardSpec F: after a match the cards above fall down their column. CardSpec M: one card is a bomb,
 * and turning it over mixes the cards still on the board.
 */
public class Game_Memory_Play2 extends Game_Play_Base2 {
    final String LogTag = "Game_Memory_Play2";
    /**
     * Times in ms.
     */
    static final int PREVIEW_TIME = 3000;   // how long the faces show first, with Preview
    static final int SHOW_TIME = 1000;      // how long the cards of a turn stay up

    GlobalVariable gv;
    AppData objAppData;
    int PackIdx, LevelPos;
    boolean isPreview;
    String LangPath;

    int Columns, Rows, CardMatchs;
    String[] aryCardTypes;
    String CardSpec;
    /**
     * Index 0 holds the three-star threshold and index 2 the one-star threshold, as percent of
     * moves per match.
     */
    int[] aryStarScores = new int[3];   // StarScroe_3, StarScroe_2, StarScroe_1

    // The cards by cell, row after row; null where a cell is empty
    MemoryCard[] aryBoard;
    View[] aryCellViews;
    /**
     * Cells turned up in the current turn; the first one decides which instrument the turn is
     * after.
     */
    ArrayList<Integer> alOpenCells = new ArrayList<Integer>();
    int Moves = 0, Matches = 0, TotalMatches = 0;
    /**
     * No taps are taken until StartGame lets them through.
     */
    boolean isBusy = true;
    Handler mHandler = new Handler();

    View vRoot;
    LinearLayout llBoard, llGameOver;
    TextView tvMoves;
    ImageView[] ivStars;
    Button btnRestart, btnNextLevel, btnLevels;

    class MemoryCard {
        int CardIdx;        // index in the cards data; -1 for the bomb
        String CardType;

        MemoryCard(int cardIdx, String cardType) {
            CardIdx = cardIdx;
            CardType = cardType;
        }

        boolean isBomb() {
            return CardIdx < 0;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gv = (GlobalVariable) getActivity().getApplication();
        objAppData = gv.objAppData;

        Bundle args = getArguments();
        PackIdx = args.getInt("PackIdx");
        LevelPos = args.getInt("LevelPos");
        isPreview = args.getBoolean("Preview");
        // Empty means no game language: word cards show the card's name and no speech is played.
        LangPath = args.getString("LangPath", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vRoot = inflater.inflate(R.layout.memory_play, container, false);
        Init();
        ProcEvent();
        return vRoot;
    }

    public void Init() {
        llBoard = (LinearLayout) vRoot.findViewById(R.id.llBoard);
        llGameOver = (LinearLayout) vRoot.findViewById(R.id.llGameOver);
        tvMoves = (TextView) vRoot.findViewById(R.id.tvMoves);
        ivStars = new ImageView[]{(ImageView) vRoot.findViewById(R.id.ivStar1),
                (ImageView) vRoot.findViewById(R.id.ivStar2), (ImageView) vRoot.findViewById(R.id.ivStar3)};
        btnRestart = (Button) vRoot.findViewById(R.id.btnRestart);
        btnNextLevel = (Button) vRoot.findViewById(R.id.btnNextLevel);
        btnLevels = (Button) vRoot.findViewById(R.id.btnLevels);

        // ':'-separated fields read by their CustPackDataPos ordinal. The three star thresholds
        // are consecutive fields starting at StarScroe_3.
        String[] sData = objAppData.getCustPackData(PackIdx).split("\\:");
        CardMatchs = Integer.parseInt(sData[CustPackDataPos.CardMatchs.ordinal()]);
        // Needs at least CardMatchs entries, since DealCards reads aryCardTypes[k] for each k
        // below CardMatchs.
        aryCardTypes = sData[CustPackDataPos.CardType.ordinal()].split("\\-");
        CardSpec = sData[CustPackDataPos.CardSpec.ordinal()];
        for (int i = 0; i < 3; i++)
            aryStarScores[i] = Integer.parseInt(sData[CustPackDataPos.StarScroe_3.ordinal() + i]);

        // ColumnsRows reads like "4x3": 4 columns, 3 rows
        String[] sLevel = objAppData.getPackLevelDataArray(PackIdx)[LevelPos].split("\\|");
        String[] sSize = sLevel[LevelData.xml_ColumnsRows].split("x");
        Columns = Integer.parseInt(sSize[0]);
        Rows = Integer.parseInt(sSize[1]);
        Log.d(LogTag, "Init() pack " + PackIdx + " level " + LevelPos + " " + Columns + "x" + Rows);

        DealCards();
        BuildBoard();
        StartGame();
    }

    public void ProcEvent() {
        btnRestart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                Dispose();
                if (mListener != null)
                    mListener.Restart();
            }
        });
        // The host clicks the next level's slot, which plays the button sound
        btnNextLevel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Dispose();
                if (mListener != null)
                    mListener.NextLevel();
            }
        });
        btnLevels.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                onBackPressed();
            }
        });
    }

    // As many matches as the cells hold (less the bomb's cell), each of other instruments
    void DealCards() {
        int cells = Columns * Rows;
        boolean hasBomb = CardSpec.contains("M");
        // Integer division. 4x3 with a bomb and CardMatchs 2 gives (12 - 1) / 2 = 5 matches: 10
        // cards and the bomb, and one cell stays empty.
        TotalMatches = (cells - (hasBomb ? 1 : 0)) / CardMatchs;

        ArrayList<MemoryCard> alCards = new ArrayList<MemoryCard>();
        // One card index for each match, taken from all the cards' indices.
        Integer[] aryCardIdx = MyTools.GetRandomArray(0, objAppData.getTotalCardsCount(null) - 1, TotalMatches, null);
        for (int idx : aryCardIdx) {
            for (int k = 0; k < CardMatchs; k++)
                alCards.add(new MemoryCard(idx, aryCardTypes[k]));
        }
        if (hasBomb)
            alCards.add(new MemoryCard(-1, ""));
        Collections.shuffle(alCards);

        aryBoard = new MemoryCard[cells];
        // Cells past the last card stay null, so empty cells are always the last ones and show as
        // invisible.
        for (int i = 0; i < alCards.size(); i++)
            aryBoard[i] = alCards.get(i);
    }

    void BuildBoard() {
        aryCellViews = new View[Columns * Rows];
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int r = 0; r < Rows; r++) {
            LinearLayout llRow = new LinearLayout(getContext());
            // Height 0 with weight 1, so the rows share the board's height equally.
            llBoard.addView(llRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            for (int c = 0; c < Columns; c++) {
                // Cells are row after row: with 4 columns, row 1 column 2 is cell 6.
                final int cell = r * Columns + c;
                View v = inflater.inflate(R.layout.memory_card, llRow, false);
                llRow.addView(v);
                v.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        CardClick(cell);
                    }
                });
                aryCellViews[cell] = v;
            }
        }
    }

    // With Preview the faces show first, and the cards take no taps until they turn down
    void StartGame() {
        UpdateMoves();
        ShowBoard(isPreview);
        if (isPreview) {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    ShowBoard(false);
                    // Taps are let through only once the faces have turned down.
                    isBusy = false;
                }
            }, PREVIEW_TIME);
        } else {
            isBusy = false;
        }
    }

    void ShowBoard(boolean faceUp) {
        for (int i = 0; i < aryBoard.length; i++)
            ShowCard(i, faceUp);
    }

    void ShowCard(int cell, boolean faceUp) {
        View v = aryCellViews[cell];
        MemoryCard card = aryBoard[cell];
        if (card == null) {
            v.setVisibility(View.INVISIBLE);
            return;
        }
        v.setVisibility(View.VISIBLE);
        ImageView ivCard = (ImageView) v.findViewById(R.id.ivCard);
        TextView tvCard = (TextView) v.findViewById(R.id.tvCard);
        // Both are cleared first, because after falling or mixing a cell may hold a different card
        // than before.
        ivCard.setImageDrawable(null);
        tvCard.setText("");
        if (!faceUp) {
            v.setBackgroundResource(R.drawable.memory_card_back);
            return;
        }

        v.setBackgroundResource(R.drawable.memory_card_face);
        if (card.isBomb())
            ivCard.setImageResource(R.drawable.bomb_a);
        else if (card.CardType.equals("t"))
            tvCard.setText(getCardWord(card.CardIdx));
        else
            ivCard.setImageBitmap(objAppData.getCardBitmap(gv.CateID, "cards_" + card.CardType,
                    objAppData.getCardName(null, card.CardIdx, false)));
    }

    // The word in the game language as far as the ';' (in tw without its phonetic), or the card's
    // name when no game language is set
    String getCardWord(int cardIdx) {
        if (LangPath.isEmpty())
            return objAppData.getCardName(null, cardIdx, false);

        String sText = objAppData.getCardTextByPath(null, cardIdx, LangPath).split("\\;")[0];
        if (LangPath.contains("tw"))
            sText = objAppData.SplitTWNames(sText)[0];
        return sText;
    }

    void CardClick(int cell) {
        // Ignores taps while a turn is showing, on empty cells, and on a card already up in this
        // turn.
        if (isBusy || aryBoard[cell] == null || alOpenCells.contains(cell))
            return;

        gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
        alOpenCells.add(cell);
        ShowCard(cell, true);

        MemoryCard card = aryBoard[cell];
        // The bomb is checked first; its CardIdx of -1 would otherwise count as a miss.
        if (card.isBomb())
            EndTurnOnBomb();
        else if (card.CardIdx != aryBoard[alOpenCells.get(0)].CardIdx)
            EndTurnOnMiss();
        else if (alOpenCells.size() == CardMatchs)
            EndTurnOnMatch(card.CardIdx);
    }

    // Ends the turn: the cards turned up are kept for the runnable, and the taps wait for it
    ArrayList<Integer> EndTurn() {
        // Every turn that ends counts as a move, misses and bombs included.
        Moves++;
        UpdateMoves();
        isBusy = true;
        // Copied because alOpenCells is cleared before the delayed runnable reads the cells.
        ArrayList<Integer> alCells = new ArrayList<Integer>(alOpenCells);
        alOpenCells.clear();
        return alCells;
    }

    void EndTurnOnMiss() {
        final ArrayList<Integer> alCells = EndTurn();
        gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_WRONG);
        mHandler.postDelayed(new Runnable() {
            public void run() {
                for (int cell : alCells)
                    ShowCard(cell, false);
                isBusy = false;
            }
        }, SHOW_TIME);
    }

    void EndTurnOnMatch(int cardIdx) {
        final ArrayList<Integer> alCells = EndTurn();
        gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_RIGHT);
        if (!LangPath.isEmpty())
            gv.mSoundManager.playSound2(getContext(),
                    objAppData.getSpeechFilePath("", LangPath, objAppData.getCardName(null, cardIdx, true)));
        mHandler.postDelayed(new Runnable() {
            public void run() {
                // Cells are emptied before falling, so FallCards closes the gaps.
                for (int cell : alCells)
                    aryBoard[cell] = null;
                if (CardSpec.contains("F"))
                    FallCards();
                ShowBoard(false);

                Matches++;
                // Taps stay blocked once the last match is made. The bomb, and any empty cell, are
                // not counted.
                if (Matches == TotalMatches)
                    GameOver();
                else
                    isBusy = false;
            }
        }, SHOW_TIME);
    }

    void EndTurnOnBomb() {
        final ArrayList<Integer> alCells = EndTurn();
        gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_WRONG);
        mHandler.postDelayed(new Runnable() {
            public void run() {
                // Cards turned up in this turn are mixed too and then shown face down.
                MixCards();
                ShowBoard(false);
                isBusy = false;
            }
        }, SHOW_TIME);
    }

    // Each column's cards drop to its bottom and keep their order
    void FallCards() {
        for (int c = 0; c < Columns; c++) {
            // bottom is the lowest row in this column that is still free.
            int bottom = Rows - 1;
            for (int r = Rows - 1; r >= 0; r--) {
                MemoryCard card = aryBoard[r * Columns + c];
                if (card != null) {
                    // Emptied before the card is written back, because when r equals bottom the
                    // card stays in its own cell and must not be lost. Top to bottom, A, B, empty
                    // becomes empty, A, B.
                    aryBoard[r * Columns + c] = null;
                    aryBoard[bottom * Columns + c] = card;
                    bottom--;
                }
            }
        }
    }

    // The cards still on the board change places among their cells
    void MixCards() {
        ArrayList<Integer> alCells = new ArrayList<Integer>();
        ArrayList<MemoryCard> alCards = new ArrayList<MemoryCard>();
        for (int i = 0; i < aryBoard.length; i++) {
            if (aryBoard[i] != null) {
                alCells.add(i);
                alCards.add(aryBoard[i]);
            }
        }
        // Only cells holding a card take part, so empty cells stay empty.
        Collections.shuffle(alCards);
        for (int i = 0; i < alCells.size(); i++)
            aryBoard[alCells.get(i)] = alCards.get(i);
    }

    void UpdateMoves() {
        tvMoves.setText(getString(R.string.memory_moves, Moves));
    }

    // The moves per match, in percent, against StarScroe_3, StarScroe_2 and StarScroe_1
    int getStars() {
        for (int i = 0; i < 3; i++) {
            // The first threshold met wins. With 6 matches and StarScroe_3 at 150, up to 9 moves
            // earn 3 stars, since 9 * 100 <= 150 * 6.
            if (Moves * 100 <= aryStarScores[i] * TotalMatches)
                return 3 - i;
        }
        return 0;
    }

    void GameOver() {
        int stars = getStars();
        objAppData.setCustPackLevelScore(PackIdx, LevelPos, stars);
        gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_YA);

        for (int i = 0; i < 3; i++)
            ivStars[i].setImageResource(i < stars ? R.drawable.memory_star : R.drawable.memory_star_off);
        // Shown only when the pack has a level after this one.
        btnNextLevel.setVisibility(LevelPos + 1 < objAppData.getPackTotalLevels(PackIdx) ? View.VISIBLE : View.GONE);
        llGameOver.setVisibility(View.VISIBLE);
    }

    @Override
    public void Dispose() {
        // Drops the pending preview and turn runnables, so they don't change the board after a
        // restart or after the player leaves. isBusy then blocks any further taps.
        mHandler.removeCallbacksAndMessages(null);
        isBusy = true;
    }

    @Override
    public void onDestroy() {
        Dispose();
        super.onDestroy();
    }
}
