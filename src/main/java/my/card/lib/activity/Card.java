/*
 * Runs the card-viewing screen: a gallery of card pages, each showing an image and up to two
 * language texts, with buttons for two speech tracks, a puzzle, a drawing overlay and a card menu.
 * onCreate calls RestoreData, Init, ProcEvent and AfterInit in that order. Init finds the views
 * and sets the gallery adapter. ProcEvent builds the listeners and attaches most of them, and the
 * media players created later in onResume pick up the completion and error listeners it built.
 * ViewAdapter renders each position either as a normal card through GetNormalCardView or, when
 * extra cards are configured, as the promotion page in the last slot. In visual-memory mode the
 * shared gv.vm_card object records per-card flags that decide which words are revealed, which hint
 * lights show and when finish effects and the all-puzzles message play.
 */
package my.card.lib.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.annotation.ColorInt;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;

import my.card.lib.EcoGallery.EcoGallery;
import my.card.lib.EcoGallery.EcoGalleryAdapterView;
import my.card.lib.R;
import my.card.lib.common.LangLib;
import my.card.lib.common.MyActivity;
import my.card.lib.common.MyTools;
import my.card.lib.common.VM_Card2;
import my.card.lib.dialog.MyAppsGridView;
import my.card.lib.ui.AutofitTextView;
import my.card.lib.ui.CNText;
import my.card.lib.ui.CardMenu3;
import my.card.lib.ui.ColorPicker.SpectrumDialog;
import my.card.lib.ui.DrawingView;
import my.card.lib.ui.MyGallery2;
import my.card.lib.ui.MyGridView;
import my.card.lib.ui.TWText;

/**
 * Several public methods here are empty or only fill an intent (StartActivity_Collection,
 * CardView_OtherProc1/2, RestoreData, ResetVMCard, ProcFun3ButtonClickEvent,
 * StartActivityForResult_Puzzle); because they are public and not final, a subclass can override
 * them to add behaviour.
 */
public class Card extends MyActivity {
    /**
     * Layout resource that getCardView inflates for every newly created card page; it must contain
     * the ids looked up in GetNormalCardView and ProcCardText (ivCard, tvCardNo, llFirstWord,
     * llSecondWord, tvCardText1, tvCardText2 and llCardRoot).
     */
    public int iCard_View = R.layout.card_view3;

    /**
     * Request code handed to StartActivityForResult_Puzzle; onActivityResult in this class only
     * acts on COLLECTION_CLICK_REQUEST.
     */
    public final int PUZZLE_ACTIVATION_REQUEST = 1;
    public final int COLLECTION_CLICK_REQUEST = 2;

    /**
     * When false, ViewAdapter.getView returns null for every position instead of building a page.
     */
    public boolean isRunGalleryGetView = true;
    /**
     * Set by AllPuzzleFinish and cleared by onFinishAnimationEnd, so the all-puzzles message is
     * held back until the running finish effect has ended.
     */
    boolean ShowFinishAllMsgFlag = false;
    /**
     * Read by CardClick: fun1 auto-play only happens when no visual-memory hint animation was
     * started by the same tap. The English-speech option is checked in the else branch.
     */
    public boolean isClickCardAutoPlayFun1 = true;
    public boolean isClickCardAutoPlayEngSpeech = false;
    /**
     * The ShowWord flags decide in ProcCardText whether a text area is shown at all. The Anim
     * flags decide whether the first speech click also plays the reveal animation.
     */
    public boolean isShowFirstWord = true;
    public boolean isShowSecondWord = true;
    public boolean isShowFirstWordAnim = true;
    public boolean isShowSecondWordAnim = true;

    public LinearLayout llButtonArea = null, llFunAreaHint;
    public ImageButton ibtnPrev = null;
    public ImageButton ibtnNext = null;
    public ImageButton ibtnCardSpeech1 = null;
    public ImageButton ibtnCardSpeech2 = null;
    public ImageButton ibtnPuzzle = null;
    public RelativeLayout rlCard = null;
    public RelativeLayout rlFun2 = null;
    public ImageButton ibFun2 = null;

    public ImageButton ibFun3 = null;

    public DrawingView myDrawView = null;
    public CardMenu3 myCardMenu = null;

    public ImageButton ibFun2_1 = null;

    public View.OnClickListener CardText1Click = null;
    public View.OnClickListener CardText2Click = null;
    public View.OnClickListener PrevBtnClick = null;
    public View.OnClickListener NextBtnClick = null;

    public EcoGalleryAdapterView.OnItemSelectedListener GallerySelected = null;
    public View.OnClickListener PuzzleBtnClick = null;
    public View.OnClickListener Speech1BtnClick = null;
    public View.OnClickListener Speech2BtnClick = null;
    public VM_Card2.OnFinishListener FinishListener = null;
    public View.OnClickListener CardClick = null;

    public MediaPlayer.OnCompletionListener Speech1_CompletionListener = null;
    public MediaPlayer.OnCompletionListener Speech2_CompletionListener = null;
    public MediaPlayer.OnErrorListener Speech1_OnErrorListener = null;
    public MediaPlayer.OnErrorListener Speech2_OnErrorListener = null;

    public View.OnClickListener ColorPickerClick = null;

    public VM_Card2.OnAnimationListener vm_AnimationListener = null;

    /**
     * Forced to false in onCreate before anything else runs, so only code that runs later in
     * creation, such as an overridden RestoreData or Init, can switch the second track to
     * text-to-speech before AfterInit reads it.
     */
    boolean isSupportText2TTS = false;

    /**
     * Asset descriptors opened per speech click. They are closed in the click handler's finally
     * block right after playback starts or fails.
     */
    public AssetFileDescriptor afd2;
    public AssetFileDescriptor afd1;

    /**
     * Created by InitMediaPlayer and nulled by ReleaseMediaPlayer; the speech click handlers
     * recreate them when they find null.
     */
    public MediaPlayer mpSpeech2;
    public MediaPlayer mpSpeech1;
    TextToSpeech tts2;
    TextToSpeech.OnInitListener ttsOnInitListener2;
    UtteranceProgressListener ttsOnProgressListener2;

    /**
     * The card gallery; its selected position is the current page index used by every handler
     * below.
     */
    public MyGallery2 g = null;

    /**
     * Word-reveal animations, loaded only in visual-memory mode and null otherwise; every use sits
     * behind the same mode check.
     */
    public Animation amCardText1;

    public Animation amCardText2;

    /**
     * Pointer animation assigned when the card-tap hint animation ends; the local amHint inside
     * CardClick shadows this field, hence the Card.this prefix there.
     */
    public Animation amHint;

    /**
     * Card records loaded once in Init; passed to every gv.objAppData lookup together with a page
     * index.
     */
    public String[] aryCardsData = null;

    final int FORWARD = 1;
    final int BACKWARD = 2;
    /**
     * Written by the Prev/Next handlers before they move the gallery; PuzzleBtnClick declares its
     * own local of the same name.
     */
    int selectedPos = 0;

    public int curPageIdxWhenFunClick = -1;

    /**
     * Set when the puzzle button starts its flow and cleared again in onResume.
     */
    public boolean isClickPuzzle = false;

    /**
     * Language id used in ProcCardText to pick a larger minimum font for Japanese or Korean text.
     */
    public String LangCode = "";

    public ImageButton ibtnHintStep1;
    public ImageButton ibtnHintStep2;
    public ImageButton ibtnHintStep3;

    /**
     * Page on which each speech track last started, so completion and error callbacks only reset
     * the button icon if the user is still on that page (Speech2's completion listener and the TTS
     * onDone do not check).
     */
    int curFirstSpeechPos = -1;
    int curSecondSpeechPos = -1;

    public boolean isMyDrawEnabled = false;

    /**
     * True while ViewAdapter.getView is building a page; CheckPreNextRunOrNot refuses Prev/Next
     * while it is set.
     */
    public boolean isCardRender = false;

    View PromoteView;
    /**
     * Set at the very start of onPause and cleared in onResume; puzzle, speech and delayed
     * hint-dialog code return early while it is true.
     */
    public boolean isOnPause = false;
    /**
     * Enables stopping speech 1 by pressing its button again, and stopping it when the gallery
     * changes page.
     */
    public boolean isSpeech1SupportStop = false;

    public Card() {
    }

    //region Card-Life Cycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The call order below matters: ProcEvent uses views found in Init and the animations Init
        // loads, and AfterInit needs tts2's listener from ProcEvent.
        Log.d("Card", "onCreate");

        isSupportText2TTS = false;

        super.onCreate(savedInstanceState);

        // When the base class asks for a forced finish, no layout is set and none of the setup
        // runs; onResume, onPause and onStop check the same flag.
        if (isFroceFinishCardActivty)
            return;

        setContentView(R.layout.act_card);

        RestoreData();

        Init();

        ProcEvent();

        AfterInit();
    }

    /**
     * Drives the first-card hint lights in visual-memory mode. Step -1 hides them all and returns
     * false. Any other step returns true only while the hint tour is active, which needs page 0,
     * visual-memory mode, the hint not yet recorded as seen and the card image not yet in its
     * original state. Step 1 also hides the lights and clicks the card image, which runs CardClick
     * and lights the next pending hint. Example: on the first card with nothing clicked, step 0
     * returns true, and step 1 hides the lights, taps the card and returns true.
     */
    boolean ProcFirstInHint(int step) {
        boolean isOk = false;

        ibtnHintStep1.clearAnimation();
        ibtnHintStep2.clearAnimation();
        ibtnHintStep3.clearAnimation();

        if (step == -1) {
            ibtnHintStep1.setVisibility(View.INVISIBLE);
            ibtnHintStep3.setVisibility(View.INVISIBLE);
            // A hint light set to GONE (no second language) is left GONE rather than turned
            // INVISIBLE, so later checks can tell the two cases apart.
            if (ibtnHintStep2.getVisibility() != View.GONE)
                ibtnHintStep2.setVisibility(View.INVISIBLE);

            return false;
        }

        //是否為VM且為第1張
        else if (step >= 0 && g.getSelectedItemPosition() == 0 &&
                gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory) {

            //已看過則不再提示
            if (gv.objAppData.hasShowFirstInVMHint()) {
                return false;
            }

            String cardName = gv.objAppData.getCardName(aryCardsData, g.getSelectedItemPosition(), true);

            //已是原圖就隱藏提示, 並記錄已看過
            if (gv.vm_card.GetCardState(cardName) == VM_Card2.CardImageStates.Org) {
                ibtnHintStep1.setVisibility(View.INVISIBLE);
                ibtnHintStep3.setVisibility(View.INVISIBLE);
                if (ibtnHintStep2.getVisibility() != View.GONE)
                    ibtnHintStep2.setVisibility(View.INVISIBLE);
                gv.objAppData.setFirstInVMHint(true);
                return false;
            }

            if (step == 1) {
                ibtnHintStep1.setVisibility(View.INVISIBLE);
                ibtnHintStep3.setVisibility(View.INVISIBLE);
                if (ibtnHintStep2.getVisibility() != View.GONE)
                    ibtnHintStep2.setVisibility(View.INVISIBLE);

                //執行點卡片圖片
                View v = g.getSelectedView();
                ImageView iivCard = (ImageView) v.findViewById(R.id.ivCard);
                iivCard.performClick();
            }

            isOk = true;
        }

        return isOk;
    }

    /**
     * Only adds CardType to the bundle and swaps it into the intent's extras; the bundle already
     * holds CardNo from PuzzleBtnClick, and no activity is started by this method.
     */
    public void StartActivityForResult_Puzzle(Intent intent, Bundle bd, int requestCode) {
        bd.putString("CardType", "a");
        intent.replaceExtras(bd);
    }

    public void StartActivity_Collection(Intent intent) {
    }

    /**
     * Runs last in onCreate, after ProcEvent has built ttsOnInitListener2, so the TTS engine
     * reports its init result to a ready listener.
     */
    public void AfterInit() {
        if (isSupportText2TTS)
            tts2 = new TextToSpeech(Card.this, ttsOnInitListener2);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (g != null) {
                // getInt returns 0 when PageNo is absent, so any extras without that key open the
                // first card.
                int pageNo = extras.getInt("PageNo");
                g.setSelection(pageNo);
            }
        }
    }

    /**
     * Must run after ProcEvent: the four listener fields are read at this moment, and if they were
     * still null the players would have no completion or error handling.
     */
    public void InitMediaPlayer() {
        mpSpeech1 = new MediaPlayer();
        mpSpeech2 = new MediaPlayer();
        mpSpeech1.setOnCompletionListener(Speech1_CompletionListener);
        mpSpeech2.setOnCompletionListener(Speech2_CompletionListener);

        mpSpeech1.setOnErrorListener(Speech1_OnErrorListener);
        mpSpeech2.setOnErrorListener(Speech2_OnErrorListener);
    }

    /**
     * Stops and frees both players and nulls the fields, which makes the speech click handlers
     * rebuild them on next use.
     */
    public void ReleaseMediaPlayer() {
        if (mpSpeech1 != null) {
            mpSpeech1.stop();
            mpSpeech1.release();
            mpSpeech1 = null;
        }

        if (mpSpeech2 != null) {
            mpSpeech2.stop();
            mpSpeech2.release();
            mpSpeech2 = null;
        }
    }

    @SuppressWarnings("deprecation")
    void InitPromoteView() {
        //最後的頁面, 為廣告欄
        PromoteView = getCardRootLayout(null, View.inflate(this, R.layout.promote_card_4, null));

        LinearLayout llPromoteCard = (LinearLayout) (PromoteView.findViewById(R.id.llPromoteCard));

        ImageView ibClose = (ImageView) llPromoteCard.findViewById(R.id.ibClose);
        ibClose.setVisibility(View.GONE);

        //將更多應用變為 gridview
        if (gv.myAppBar != null) {
            MyGridView mgvMyApps = (MyGridView) llPromoteCard.findViewById(R.id.mgvMyApps);
            if (mgvMyApps.getAdapter() == null && mgvMyApps != null) {
                // Set while the app grid gets its adapter; GallerySelected clears it again after
                // the next selection change.
                g.isStopOnLayoutEvent = true;
                mgvMyApps.setAdapter(gv.myAppBar.GetMyPromoteAppsGridViewAdapter(this, false));
                mgvMyApps.setOnItemClickListener(gv.myAppBar.AppItemClickListener);
            }
        }
    }

    /**
     * Called from onCreate after RestoreData. It looks up the views, fills aryCardsData, sets the
     * gallery adapter and then opens the card menu, which reads the adapter's count.
     */
    public void Init() {
        LangCode = LangLib.GetLanguageId(this);

        llButtonArea = (LinearLayout) findViewById(R.id.llFunArea);

        llFunAreaHint = (LinearLayout) findViewById(R.id.llFunAreaHint);

        ibtnPrev = (ImageButton) findViewById(R.id.ibtnLeft);
        ibtnNext = (ImageButton) findViewById(R.id.ibtnRight);

        ibtnCardSpeech1 = (ImageButton) findViewById(R.id.ibtnCardSpeech1);
        ibtnCardSpeech2 = (ImageButton) findViewById(R.id.ibtnCardSpeech2);

        ibtnPuzzle = (ImageButton) findViewById(R.id.ibtnPuzzle);

        rlFun2 = (RelativeLayout) findViewById(R.id.rlFun2);
        ibFun2 = (ImageButton) findViewById(R.id.ibFun2);
        ibFun2_1 = (ImageButton) findViewById(R.id.ibFun2_1);

        ibFun3 = (ImageButton) findViewById(R.id.ibFun3);

        rlCard = (RelativeLayout) findViewById(R.id.rlCard);
        myDrawView = (DrawingView) findViewById(R.id.myDrawView);
        myCardMenu = (CardMenu3) findViewById(R.id.myCardMenu);
        myDrawView.setEnabled(false);

        ibtnHintStep1 = (ImageButton) findViewById(R.id.ibtnHintStep1);
        ibtnHintStep2 = (ImageButton) findViewById(R.id.ibtnHintStep2);
        ibtnHintStep3 = (ImageButton) findViewById(R.id.ibtnHintStep3);

        MyTools.addClickEffectToImageView(ibFun2_1);

        // With no second-language path the second speech button and its hint light are set to
        // GONE, which UpdateFunBar and ProcFirstInHint then leave untouched.
        if (gv.objAppData.getSecLangPath().equals("")) {
            ibtnCardSpeech2.setVisibility(View.GONE);

            //隱藏第二語言提示燈號
            ibtnHintStep2.setVisibility(View.GONE);
        }

        aryCardsData = gv.objAppData.GetDataArray();

        // Reference the Gallery view
        g = (MyGallery2) findViewById(R.id.gallery1);

        g.setCallbackDuringFling(false);

        g.setUnselectedAlpha(1.0f);

        int gallerySpace = MyTools.GetPixFromDipResource(getContext(), R.dimen.CardGallerySpace);
        g.setSpacing(gallerySpace);

        // The adapter must be in place before InitCardMenu, because CardMenuVisible asks the
        // adapter for its count.
        g.setAdapter(new ViewAdapter(this));
        InitCardMenu();

        if (isMyDrawEnabled)
            ibFun2.setVisibility(View.VISIBLE);

        // Fill before and after keeps each word area at the animation's end state once it
        // finishes, instead of snapping back.
        if (gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory) {
            amCardText1 = AnimationUtils.loadAnimation(getContext(), R.anim.text_in_left);
            amCardText1.setFillEnabled(true);
            amCardText1.setFillBefore(true);
            amCardText1.setFillAfter(true);

            amCardText2 = AnimationUtils.loadAnimation(getContext(), R.anim.text_in_left);
            amCardText2.setFillEnabled(true);
            amCardText2.setFillBefore(true);
            amCardText2.setFillAfter(true);
        }

        // Delayed by 700 ms; ShowVMHintDialog checks isOnPause itself, so a pause within that
        // window skips the dialog.
        ProcVMHintDialog();
    }

    public void ProcVMHintDialog() {
        if (gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory) {
            // delay dialog show time
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    ShowVMHintDialog(getContext());
                }
            }, 700);
        }
    }

    /**
     * Opens the menu at once without animation, then closes it with animation after 1.5 s; nothing
     * happens on the promotion page or when the menu is not allowed.
     */
    public void InitCardMenu() {
        if (CardMenuVisible(g.getSelectedItemPosition())) {
            //先開啟menu, 稍後再關閉
            SetCardMenuState(true, false);
            Handler myHandler = new Handler();
            myHandler.postDelayed(new Runnable() {
                public void run() {
                    SetCardMenuState(false, true);
                }
            }, 1500);
        }
    }

    /**
     * Besides answering, this sets the menu's visibility: GONE when the menu is not allowed,
     * otherwise VISIBLE. Example: 20 cards plus one extra page gives a count of 21, so position 20
     * returns false while the menu stays VISIBLE.
     */
    public boolean CardMenuVisible(int position) {
        //不可顯示時隱藏menu; 廣告頁不開啟menu
        if (!myCardMenu.Visibleable) {
            myCardMenu.setVisibility(View.GONE);
            return false;
        }

        myCardMenu.setVisibility(View.VISIBLE);

        return !(gv.AdditionCardsCount > 0 && position == g.getAdapter().getCount() - 1);
    }

    /**
     * Builds every listener object and attaches the button, gallery and vm_card ones at the end.
     * CardClick and the text listeners are attached per page in GetNormalCardView and
     * ProcCardText, and the media-player listeners through InitMediaPlayer.
     */
    public void ProcEvent() {
        ibFun2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ProcFun2ButtonClickEvent(v);
            }
        });

        ibFun3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ProcFun3ButtonClickEvent(v);
            }
        });

        // Tapping the card image. In visual-memory mode it looks for actions still pending on this
        // card, in the order speech 1, speech 2, puzzle, attaches a blink animation to each
        // pending button, and on the first card lights at most one hint step: the first pending
        // one whose earlier steps are not showing.
        CardClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetCardMenuState(false, false);

                boolean isPlaySpeech = false;
                String cardName = gv.objAppData.getCardName(aryCardsData, g.getSelectedItemPosition(), true);

                if (gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory) {
                    Animation amHint = AnimationUtils.loadAnimation(getContext(), R.anim.hint);
                    amHint.setFillEnabled(true);
                    amHint.setFillBefore(true);
                    amHint.setFillAfter(false);

                    //判斷紅點位置, 依序決定動畫位置
                    if (ibtnCardSpeech1.getVisibility() == View.VISIBLE &&
                            !gv.vm_card.GetCardKeyValue(cardName, VM_Card2.ClickSpeech1, false)) {
                        isPlaySpeech = true;
                        if (g.getSelectedItemPosition() == 0 && ProcFirstInHint(0))
                            ibtnHintStep1.setVisibility(View.VISIBLE);

                        ibtnCardSpeech1.setAnimation(amHint);
                    }

                    if (ibtnCardSpeech2.getVisibility() == View.VISIBLE &&
                            !gv.vm_card.GetCardKeyValue(cardName, VM_Card2.ClickSpeech2, false)) {
                        isPlaySpeech = true;

                        if (g.getSelectedItemPosition() == 0 && ProcFirstInHint(0) &&
                                ibtnHintStep1.getVisibility() == View.INVISIBLE)
                            ibtnHintStep2.setVisibility(View.VISIBLE);

                        ibtnCardSpeech2.setAnimation(amHint);
                    }

                    if (ibtnPuzzle.getVisibility() == View.VISIBLE &&
                            !gv.vm_card.GetCardKeyValue(cardName, VM_Card2.FinishPuzzle, false)) {
                        isPlaySpeech = true;

                        if (g.getSelectedItemPosition() == 0 && ProcFirstInHint(0) &&
                                ibtnHintStep1.getVisibility() == View.INVISIBLE &&
                                (ibtnHintStep2.getVisibility() == View.INVISIBLE || ibtnHintStep2.getVisibility() == View.GONE))
                            ibtnHintStep3.setVisibility(View.VISIBLE);

                        ibtnPuzzle.setAnimation(amHint);
                    }

                    // Any pending action plays the page sound and the blink. When the blink ends
                    // on an active first-card tour, the point_move animation goes to whichever
                    // hint lights are visible and the hint area is shown again.
                    if (isPlaySpeech) {
                        ibtnCardSpeech1.setVisibility(View.INVISIBLE);
                        llFunAreaHint.setVisibility(View.INVISIBLE);

                        gv.mSoundManager.playSound(gv.mSoundManager.SOUNDPOOLSND_TURN_PAGE);

                        amHint.setAnimationListener(
                                new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        if (g.getSelectedItemPosition() == 0 && ProcFirstInHint(0)) {
                                            Card.this.amHint = AnimationUtils.loadAnimation(getContext(), R.anim.point_move);

                                            if (ibtnHintStep1.getVisibility() == View.VISIBLE)
                                                ibtnHintStep1.setAnimation(Card.this.amHint);
                                            if (ibtnHintStep2.getVisibility() == View.VISIBLE)
                                                ibtnHintStep2.setAnimation(Card.this.amHint);
                                            if (ibtnHintStep3.getVisibility() == View.VISIBLE)
                                                ibtnHintStep3.setAnimation(Card.this.amHint);

                                            Card.this.amHint.startNow();

                                            if (g.getSelectedItemPosition() == 0 && ProcFirstInHint(0))
                                                llFunAreaHint.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }
                                }
                        );

                        amHint.startNow();
                        ibtnCardSpeech1.setVisibility(View.VISIBLE);
                    }

                }

                // The else-if is reached both when fun1 auto-play is off and when a hint blink was
                // just started, so in the second case the English speech can still auto-play.
                if (isClickCardAutoPlayFun1 && !isPlaySpeech) {
                    View selectedView = g.getSelectedView();
                    if (selectedView != null) {
                        ImageButton ibFun1 = (ImageButton) selectedView.findViewById(R.id.ibFun1);
                        if (ibFun1 != null)
                            if (ibFun1.getVisibility() == View.VISIBLE)
                                ibFun1.performClick();
                    }
                } else if (isClickCardAutoPlayEngSpeech) {
                    if (ibtnCardSpeech1.isEnabled())
                        ibtnCardSpeech1.performClick();
                }
            }
        };

        // Blocked while a page is being rendered. From the first card it wraps to the last slot
        // (the promotion page when one exists) with animation.
        PrevBtnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPos = g.getSelectedItemPosition();

                //卡片繪製中不換頁
                if (!CheckPreNextRunOrNot(selectedPos))
                    return;

                SetCardMenuState(false, false);

                gv.mSoundManager.playSound(gv.mSoundManager.SOUNDPOOLSND_TURN_PAGE);

                if (selectedPos == 0)
                    g.setSelection(g.getAdapter().getCount() - 1, true);
                else
                    g.movePrevious();
            }
        };

        // From the last slot it wraps to card 0 without animation; otherwise it moves one page
        // forward.
        NextBtnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPos = g.getSelectedItemPosition();

                //卡片繪製中不換頁
                if (!CheckPreNextRunOrNot(selectedPos))
                    return;

                SetCardMenuState(false, false);

                gv.mSoundManager.playSound(gv.mSoundManager.SOUNDPOOLSND_TURN_PAGE);

                if (selectedPos < g.getCount() - 1)
                    g.moveNext();
                else
                    g.setSelection(0, false);
            }
        };

        // Runs on each page change: stops speech 1 if allowed, refreshes the button bar and menu,
        // hides the hint lights and turns drawing on or off for the page. Any exception is
        // swallowed, which skips the remaining steps, including the isStopOnLayoutEvent reset.
        GallerySelected = new EcoGalleryAdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int idx, long id) {
                Log.d("GallerySelected", "pos=" + idx);

                try {
                    //當螢幕轉換時 停止播放 Speech
                    if (isSpeech1SupportStop && mpSpeech1.isPlaying()) {
                        mpSpeech1.stop();
                        mpSpeech1.reset();
                    }

                    UpdateFunBar(idx);

                    //顯示卡片選單
                    CardMenuVisible(idx);

                    ProcFirstInHint(-1);

                    if (isMyDrawEnabled) {
                        // Extra pages sit after the normal cards. Example: with a count of 21 and
                        // one extra card, idx 20 > 21 - 1 - 1 = 19, so drawing is turned off
                        // there.
                        if (idx > g.getAdapter().getCount() - 1 - gv.AdditionCardsCount) {
                            ibFun2.setVisibility(View.INVISIBLE);
                            ibFun2_1.clearAnimation();
                            ibFun2_1.setVisibility(View.INVISIBLE);
                            myDrawView.setEnabled(false);
                        } else {
                            ibFun2.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ibFun2.setVisibility(View.INVISIBLE);
                        ibFun2_1.clearAnimation();
                        ibFun2_1.setVisibility(View.INVISIBLE);
                        myDrawView.setEnabled(false);
                    }

                    g.isStopOnLayoutEvent = false;
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(EcoGalleryAdapterView<?> arg0) {
            }

        };

        // Ignored while paused or on the promotion page. Otherwise it resets both speech icons,
        // clears and turns off any drawing, and disables the puzzle button until onResume makes it
        // clickable again.
        PuzzleBtnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOnPause)
                    return;

                int selectedPos = g.getSelectedItemPosition();

                if (!CheckPuzzleRunOrNot(selectedPos))
                    return;

                gv.mSoundManager.playSound(gv.mSoundManager.SOUNDPOOLSND_PRESS_BTN);

                ibtnCardSpeech1.setImageResource(R.drawable.speech_b);
                if (ibtnCardSpeech2.getVisibility() == View.VISIBLE)
                    ibtnCardSpeech2.setImageResource(R.drawable.speech_o);

                isClickPuzzle = true;

                //若開起畫點狀態, 則清除畫點及關閉畫點
                if (myDrawView.isEnabled()) {
                    myDrawView.Clear();
                    myDrawView.setEnabled(false);
                    ibFun2.setImageResource(R.drawable.pen_off);
                    ibFun2_1.clearAnimation();
                    ibFun2_1.setVisibility(View.INVISIBLE);
                }

                ibtnPuzzle.setClickable(false);

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("CardNo", g.getSelectedItemPosition());
                gv.PuzzleFinish_CardIDX = -1; //將過關位置改為 -1, 以免再次進入時繪出過關效果
                intent.putExtras(bundle);
                StartActivityForResult_Puzzle(intent, bundle, PUZZLE_ACTIVATION_REQUEST);
            }
        };

        // After a word-reveal animation ends, the adapter is told to redraw so each page is
        // rebuilt from the updated vm_card flags; it is attached only in visual-memory mode, when
        // the animations exist.
        Animation.AnimationListener galleryRefreshListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ((ViewAdapter) g.getAdapter()).notifyDataSetChanged();
                Log.d("AnimationListener", "onAnimationEnd");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };

        if (gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory) {
            amCardText1.setAnimationListener(galleryRefreshListener);
            amCardText2.setAnimationListener(galleryRefreshListener);
        }

        // Tapping a card text works like pressing the matching speech button, but only while that
        // button is enabled.
        CardText1Click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ibtnCardSpeech1.isEnabled())
                    ibtnCardSpeech1.performClick();
            }
        };

        CardText2Click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ibtnCardSpeech2.isEnabled())
                    ibtnCardSpeech2.performClick();
            }
        };

        // Starts speech 1 when it is idle and the page is a real card. In that case the click
        // counter rises, the page is recorded, the asset is opened and the icon becomes a stop
        // sign. Otherwise, if stopping is supported, it stops and resets the player.
        Speech1BtnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOnPause)
                    return;

                // The player may have been nulled by onPause, so it is rebuilt before isPlaying is
                // called on it.
                if (mpSpeech1 == null) {
                    InitMediaPlayer();
                }

                final int cardNo = g.getSelectedItemPosition();

                SetCardMenuState(false, false);

                if (!mpSpeech1.isPlaying() && CheckSpeechRunOrNot(cardNo)) {
                    gv.ClickSpeechCount++;

                    //test for display click speech count
                    if (gv.objAppData.isTestMode()) {
                        MyTools.ShowToastMsg(getContext(), "^" + gv.ClickSpeechCount + "," + gv.PuzzleFinishCount, Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
                    }

                    curFirstSpeechPos = cardNo;

                    try {
                        String files2play = GetSpeech1FilePath(cardNo);

                        afd1 = getAssets().openFd(files2play);
                        ibtnCardSpeech1.setImageResource(R.drawable.stop_b);

                        final String cardName = gv.objAppData.getCardName(aryCardsData, cardNo, true);

                        if (gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory) {
                            // The reveal animation runs only on the first speech-1 click for this
                            // card; the flag is stored before play8, so it stays set even if
                            // playback then throws.
                            if (isShowFirstWordAnim && !gv.vm_card.GetCardKeyValue(cardName, VM_Card2.ClickSpeech1, false)) {
                                LinearLayout llFirstWord = (LinearLayout) g.getSelectedView().findViewById(R.id.llFirstWord);
                                llFirstWord.setVisibility(View.VISIBLE);
                                llFirstWord.startAnimation(amCardText1);
                            }
                            gv.vm_card.SetCardKeyValue(cardName, VM_Card2.ClickSpeech1, true);
                        }
                        MyTools.play8(mpSpeech1, afd1);
                    } catch (Exception ex) {
                        MyTools.ShowDialog1(getContext(), "mpSpeech1 Error", ex.toString());
                    } finally {
                        // The player keeps its own copy of the descriptor once its data source is
                        // set, so the file is closed here whether playback starts or fails.
                        try {
                            afd1.close();
                        } catch (Exception ex) {
                        }
                    }
                } else {
                    if (isSpeech1SupportStop) {
                        mpSpeech1.stop();
                        mpSpeech1.reset();
                        ibtnCardSpeech1.setImageResource(R.drawable.speech_b);
                    }
                }
            }
        };

        // reset returns the player to its idle state so the next click can set a new data source.
        Speech1_CompletionListener = new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                try {
                    mp.reset();

                    //目前頁面在播發音時, 才修改為原圖
                    if (g.getSelectedItemPosition() == curFirstSpeechPos) {
                        ibtnCardSpeech1.setImageResource(R.drawable.speech_b);
                    }

                    // The click handler has already closed the file descriptor; closing it
                    // again does nothing.
                    afd1.close();
                    // Finishing speech moves the first-card hint tour on to its next step.
                    ProcFirstInHint(1);
                } catch (Exception ex) {
                    Log.e("mpSpeech1-onCompletion", ex.toString());
                }
            }
        };

        // Returning true marks the error as handled, so the MediaPlayer does not also call the
        // completion listener. Both players are then released and rebuilt, which also stops speech
        // 2.
        Speech1_OnErrorListener = new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ibtnCardSpeech1.setImageResource(R.drawable.speech_b);

                ReleaseMediaPlayer();
                InitMediaPlayer();

                return true;
            }
        };

        // Same flow as speech 1, but with no stop-on-repeat branch: pressing while speech 2 is
        // playing does nothing.
        Speech2BtnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOnPause)
                    return;

                if (mpSpeech2 == null)
                    InitMediaPlayer();

                int cardNo = g.getSelectedItemPosition();

                SetCardMenuState(false, false);

                if (!mpSpeech2.isPlaying() && CheckSpeechRunOrNot(cardNo)) {
                    gv.ClickSpeechCount++;

                    //test for display click speech count
                    if (gv.objAppData.isTestMode()) {
                        MyTools.ShowToastMsg(getContext(), "^" + gv.ClickSpeechCount + "," + gv.PuzzleFinishCount, Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
                    }

                    curSecondSpeechPos = cardNo;

                    try {
                        String file_2 = GetSpeech2FilePath(cardNo);

                        afd2 = getAssets().openFd(file_2);
                        ibtnCardSpeech2.setImageResource(R.drawable.stop_o);

                        final String cardName = gv.objAppData.getCardName(aryCardsData, cardNo, true);

                        if (gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory) {
                            if (isShowSecondWordAnim && !gv.vm_card.GetCardKeyValue(cardName, VM_Card2.ClickSpeech2, false)) {
                                LinearLayout llSecondWord = (LinearLayout) g.getSelectedView().findViewById(R.id.llSecondWord);

                                llSecondWord.setVisibility(View.VISIBLE);
                                llSecondWord.startAnimation(amCardText2);
                                Log.d("llSecondWord", "startAnimation(amCardText2)");
                            }

                            gv.vm_card.SetCardKeyValue(cardName, VM_Card2.ClickSpeech2, true);
                        }

                        // With TTS on, the second language is spoken from the card text. afd2 is
                        // still opened here, and closed below in either case.
                        if (isSupportText2TTS) {
                            TTS_Speak(2, gv.objAppData.getPureCardText2(null, cardNo));
                        } else {
                            MyTools.play8(mpSpeech2, afd2);
                        }
                    } catch (Exception ex) {
                        MyTools.ShowDialog1(getContext(), "mpSpeech2 Error", ex.toString());
                    } finally {
                        try {
                            afd2.close();
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        };

        // Unlike speech 1, the icon is reset without checking which page is now showing.
        Speech2_CompletionListener = new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                try {
                    mp.reset();

                    ibtnCardSpeech2.setImageResource(R.drawable.speech_o);

                    afd2.close();
                    ProcFirstInHint(1);
                } catch (Exception ex) {
                    Log.e("mpSpeech2-onCompletion", ex.toString());
                }
            }
        };

        // Resets the icon only if the page that started the track is still showing, then rebuilds
        // both players as speech 1's error path does.
        Speech2_OnErrorListener = new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (g.getSelectedItemPosition() == curSecondSpeechPos) {
                    ibtnCardSpeech2.setImageResource(R.drawable.speech_o);
                }

                ReleaseMediaPlayer();
                InitMediaPlayer();

                return true;
            }
        };

        //vm
        vm_AnimationListener = new VM_Card2.OnAnimationListener() {
            @Override
            public void onAnimationStart() {
                // While a vm_card finish effect plays, onFinishAnimationStart hides the menu and
                // drawing controls and makes the gallery and buttons unclickable;
                // onFinishAnimationEnd undoes this.
                onFinishAnimationStart();

                //VM專用程式碼
                ibtnHintStep3.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd() {
                onFinishAnimationEnd();
            }
        };
        // Called by vm_card when a card is finished. It first advances the hint tour, then checks
        // whether every card is done; AllPuzzleFinish only raises a flag, and the message appears
        // when the finish effect ends.
        FinishListener = new VM_Card2.OnFinishListener() {
            @Override
            public void onFinish() {
                //顯示完提示動畫, 則將提示隱藏起來
                ProcFirstInHint(1);

                //VM全通關檢查
                if (!gv.vm_card.isFinishAllPuzzles) {
                    if (isFinishAllPuzzleCheck())
                        AllPuzzleFinish();
                }
            }
        };

        // A configuration change can add or drop the second language, so the speech-2 button, its
        // hint light and the TTS language are updated before all pages redraw.
        myCardMenu.setOnCardMenuChangeListener(new CardMenu3.OnCardMenuChangeListener() {
            @Override
            public void onCardConfigChange() {
                if (gv.objAppData.getSecLangPath().equals("")) {
                    ibtnCardSpeech2.setVisibility(View.GONE);
                    ibtnHintStep2.setVisibility(View.GONE); //隱藏第二語言提示燈號
                } else {
                    //換另一語言時, 再次設定tts語言
                    InitTTSLang();

                    ibtnCardSpeech2.setVisibility(View.VISIBLE);
                    ibtnHintStep2.setVisibility(View.INVISIBLE);
                }

                ProcFirstInHint(-1);
                ((ViewAdapter) g.getAdapter()).notifyDataSetChanged();
            }

            @Override
            public void onOpenCollection() {
                OpenCollActivity();
            }

            @Override
            public void onOpenMoreApp() {
                gv.mSoundManager.playSound(gv.mSoundManager.SOUNDPOOLSND_PRESS_BTN);

                //開所有應用dialog
                final MyAppsGridView mMyApps = new MyAppsGridView(Card.this.getContext());
                mMyApps.ShowDialog(false);
            }

            @Override
            public void onGoHome() {
                // Going home behaves exactly like the system back button.
                onBackPressed();
            }
        });

        ColorPickerClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gv.mSoundManager.playSound(gv.mSoundManager.SOUNDPOOLSND_PRESS_BTN);

                //開啟調色盤
                int savedLineStyle = gv.myDB.getInt("DrawView_LineStyle", -1);
                // -1 marks "never saved", in which case the default index from resources is used.
                if (savedLineStyle == -1)
                    savedLineStyle = Card.this.getResources().getInteger(R.integer.Card_DrawView_LineStyle_DefaultIdx);

                new SpectrumDialog.Builder(Card.this.getContext())
                        .setColors(R.array.drawview_paint_colors)
                        .setSelectedColor(myDrawView.getPaintColor())
                        .setSupportLinePicker(true)
                        .setSelectedLineStyle(savedLineStyle)
                        .setDismissOnColorSelected(false)
                        .setOutlineWidth(2)
                        .setOnSelectedResultListener(new SpectrumDialog.OnSelectedResultListener() {
                            @Override
                            public void onSelectedResult(boolean selected, @ColorInt int color, int lineStyle) {
                                gv.mSoundManager.playSound(gv.mSoundManager.SOUNDPOOLSND_PRESS_BTN);
                                // The colour and line style are applied and saved only when the
                                // user confirmed a choice; the same keys are read again when
                                // drawing is switched on.
                                if (selected) {
                                    myDrawView.setPaintColor(color);

                                    myDrawView.setLineStyle(gv.objAppData.getDrawViewPaintLineStyle(lineStyle));

                                    gv.myDB.putInt("DrawView_PaintColor", color);
                                    gv.myDB.putInt("DrawView_LineStyle", lineStyle);
                                }
                            }
                        })
                        .build()
                        .show(getFragmentManager(), "ColorPickerDialog");
            }
        };

        // Runs when the TTS engine finishes starting. On success it sets the second-language
        // locale and attaches the progress listener; on failure it only logs.
        ttsOnInitListener2 = new TextToSpeech.OnInitListener() {
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    InitTTSLang();

                    if (isSupportText2TTS)
                        if (ttsOnProgressListener2 != null)
                            tts2.setOnUtteranceProgressListener(ttsOnProgressListener2);
                } else {
                    Log.e("error", "TTS(2) Initilization Failed!");
                }

            }
        };

        ttsOnProgressListener2 = new UtteranceProgressListener() {
            @Override
            public void onStart(String s) {
                Log.d("tts:onStart", s);
            }

            @Override
            public void onDone(String s) {
                Log.d("tts:onDone", s);
                // The engine calls back on its own thread, so the views are updated on the UI
                // thread. Unlike onError, this resets the icon without checking which page is
                // current.
                runOnUiThread(new Runnable() {
                    public void run() {
                        ibtnCardSpeech2.setImageResource(R.drawable.speech_o);
                        ProcFirstInHint(1);
                    }
                });
            }

            @Override
            public void onError(String s) {
                Log.d("tts:onError", s);
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Mirrors Speech2_OnErrorListener: the icon is only reset if the page that
                        // started the utterance is still showing.
                        if (g.getSelectedItemPosition() == curSecondSpeechPos) {
                            ibtnCardSpeech2.setImageResource(R.drawable.speech_o);
                        }
                    }
                });
            }
        };

        //----------------------------------------

        ibtnCardSpeech1.setOnClickListener(Speech1BtnClick);
        // These button listeners exist only after the assignments above, so this attach block has
        // to stay at the end of ProcEvent.
        ibtnCardSpeech2.setOnClickListener(Speech2BtnClick);

        ibtnPrev.setOnClickListener(PrevBtnClick);
        ibtnNext.setOnClickListener(NextBtnClick);

        ibtnPuzzle.setOnClickListener(PuzzleBtnClick);

        g.setOnItemSelectedListener(GallerySelected);

        // vm_card calls back into this activity on finish.
        gv.vm_card.setOnFinishListener(FinishListener);

        ibFun2_1.setOnClickListener(ColorPickerClick);
    }

    /**
     * Does nothing unless text-to-speech is enabled and the engine exists. An unsupported or
     * missing language is only logged, so speak calls may then be silent.
     */
    void InitTTSLang() {
        if (isSupportText2TTS) {
            if (tts2 != null) {
                Locale curLangLocale = gv.objAppData.getCardText2LangLocale();
                int result = tts2.setLanguage(curLangLocale);
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.e("error", "TTS(2) This Language is not supported");
                }
            }
        }
    }

    /**
     * Clearing isOnPause and the layout-stop flag before super.onResume lets callbacks fired
     * during resume act normally.
     */
    @Override
    public void onResume() {
        Log.d("Card", "onResume");

        isOnPause = false;
        g.isStopOnLayoutEvent = false;

        super.onResume();

        // Players are rebuilt on every resume, before the forced-finish check, because onPause
        // released them.
        InitMediaPlayer();

        if (isFroceFinishCardActivty)
            return;

        ibtnPuzzle.setClickable(true);

        RestoreData();

        isClickPuzzle = false;

        // 保持螢幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Refreshing the button bar and redrawing every page picks up state changed elsewhere,
        // such as a puzzle finished in another screen, since CheckAndPlayFinishEffect runs during
        // page rendering.
        UpdateFunBar(g.getSelectedItemPosition());

        ((ViewAdapter) g.getAdapter()).notifyDataSetChanged(); //重新繪製卡片
    }

    @Override
    public void onStop() {
        Log.d("Card", "onStop");
        super.onStop();

        if (isFroceFinishCardActivty)
            return;
    }

    /**
     * Always hides the more-apps button; the panel is opened or closed only when the menu is
     * visible, so the promotion page and a hidden menu are left alone.
     */
    public void SetCardMenuState(boolean open, boolean animate) {
        //初始化更多應用按鈕
        myCardMenu.ibtnMoreApp.setVisibility(View.INVISIBLE);

        if (myCardMenu.getVisibility() == View.VISIBLE)
            myCardMenu.mainPanel.setOpen(open, animate);
    }

    @Override
    public void onPause() {
        Log.d("Card", "onPause");

        // Set before anything else so that delayed runnables and click handlers stop reacting from
        // this point on.
        isOnPause = true;
        g.isStopOnLayoutEvent = true;

        super.onPause();

        if (isFroceFinishCardActivty) {
            return;
        }

        SetCardMenuState(false, false);

        // Releasing the players here stops any speech in progress; SaveData then stores the
        // current page and counters.
        ReleaseMediaPlayer();
        SaveData();
        ((ViewAdapter) g.getAdapter()).notifyDataSetChanged(); //重新繪製卡片
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("Card", "onDestroy");

        if (isFroceFinishCardActivty) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == COLLECTION_CLICK_REQUEST && resultCode == Activity.RESULT_OK) {
            // The collection screen returns the chosen card in CardNo; the gallery jumps there
            // with animation and the menu is closed.
            int cardID = data.getIntExtra("CardNo", -1);
            g.setSelection(cardID, true);
            SetCardMenuState(false, false);
        }
    }

    /**
     * Normal cards plus extra pages. Example: 20 cards and 1 extra card give 21, with the
     * promotion page at index 20.
     */
    public int GetTotalCards() {
        return gv.objAppData.getTotalCardsCount(aryCardsData) + gv.AdditionCardsCount;
    }
    //endregion

    //region ViewAdapter

    public class ViewAdapter extends BaseAdapter {
        public Context mContext;

        public ViewAdapter(Context c) {
            mContext = c;
        }

        /**
         * The page count comes from GetTotalCards, so it includes the promotion slot when extra
         * cards exist.
         */
        public int getCount() {
            return GetTotalCards();
        }

        /**
         * Items and ids are just the position; pages are built from aryCardsData by position.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.d("getView", "position=" + position);

            // isCardRender stays true while this method runs. If isRunGalleryGetView is false, the
            // early return leaves it true, and Prev/Next stay blocked until a later getView
            // completes.
            isCardRender = true;

            if (!isRunGalleryGetView)
                return null;

            View cardView = null;

            //最後一頁為廣告卡
            if (gv.AdditionCardsCount > 0 && position == g.getAdapter().getCount() - 1) {
                // The last slot is rebuilt as a fresh promotion view on every call, and the
                // recycled view is not reused.
                isCardRender = false;

                InitPromoteView();
                cardView = PromoteView;
            } else {
                cardView = GetNormalCardView(convertView, position);

                isCardRender = false;
            }

            return cardView;
        }
    }

    public void CardView_OtherProc1(int position, View cardView) {
    }

    public void CardView_OtherProc2(int position, View cardView) {
    }

    /**
     * Wraps a page in a FrameLayout sized to fill the gallery. A given recycled root is reused,
     * and a child, when passed, replaces whatever the root held before.
     */
    public FrameLayout getCardRootLayout(View convertView, View childView) {
        FrameLayout cardRootLayout;

        if (convertView == null) {
            cardRootLayout = new FrameLayout(this);
            cardRootLayout.setLayoutParams(new EcoGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            cardRootLayout = (FrameLayout) convertView;
        }

        if (childView != null) {
            cardRootLayout.removeAllViews();
            cardRootLayout.addView(childView);
        }

        return cardRootLayout;
    }

    /**
     * A recycled view is reused only if it contains llCardRoot. A view without it, such as the
     * promotion page, causes a fresh card layout to be inflated.
     */
    public View getCardView(View convertView) {
        View cardView = null;
        boolean isCreateNewView = false;

        if (convertView != null) {
            View cardRootLayout = convertView.findViewById(R.id.llCardRoot);
            if (cardRootLayout == null) //從廣告頁換回來時 convertView 不是卡片版面
            {
                isCreateNewView = true;
            }
        } else {
            isCreateNewView = true;
        }

        if (isCreateNewView) {
            Log.i("getCardView", "CreateNewView");

            cardView = getCardRootLayout(null, View.inflate(this, iCard_View, null));
        } else {
            Log.i("getCardView", "convertView (Old)");
            cardView = convertView;
        }

        return cardView;
    }

    /**
     * Builds one normal card page. Positions at or beyond the normal card count get the bare
     * layout with nothing filled in.
     */
    public View GetNormalCardView(View convertView, int position) {
        Log.d("LogTest", "GetNormalCardView=" + position);

        View cardView = getCardView(convertView);

        if (position >= gv.objAppData.getTotalCardsCount(aryCardsData))
            return cardView;

        TextView tvCardNo = (TextView) cardView.findViewById(R.id.tvCardNo);
        ImageView ivCard = (ImageView) cardView.findViewById(R.id.ivCard);

        // Shows a one-based page label, for example position 2 in a 20-card array gives "3 / 20".
        tvCardNo.setText((position + 1) + " / " + aryCardsData.length);

        try {
            // The card-tap listener is attached here on each bind, because pages are built lazily.
            ivCard.setOnClickListener(CardClick);

            String cardName = gv.objAppData.getCardName(aryCardsData, position, true);

            CardView_OtherProc1(position, cardView);

            ivCard.setImageBitmap(GetCardImage(position));

            ProcCardText(1, cardView, position);
            ProcCardText(2, cardView, position);

            //VM依卡片狀態更換圖片及背景
            if (gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory) {
                gv.vm_card.SetCardImage(ivCard, cardName);
                final LinearLayout cardBg = (LinearLayout) cardView.findViewById(R.id.llCardBg);

                // In visual-memory mode the card image and background follow the card's stored
                // state; a state outside the three cases keeps whatever background the layout
                // already had.
                switch (gv.vm_card.GetCardState(cardName)) {
                    case Org:
                        cardBg.setBackgroundResource(R.drawable.card_bg_candy);
                        break;
                    case Black:
                        cardBg.setBackgroundResource(R.drawable.card_bg_q2);
                        break;
                    case GrayScale:
                        cardBg.setBackgroundResource(R.drawable.card_bg_2);
                        break;
                }
            }

            //check and show VM finish effect
            CheckAndPlayFinishEffect(position, cardView);

            CardView_OtherProc2(position, cardView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return cardView;
    }

    /**
     * Fills one language area: idx 1 is the first language, and any other idx is the second. The
     * area is hidden (GONE) when that language is switched off or the text is empty. Otherwise the
     * text is shown with a Taiwanese view, a Chinese view or the plain text view, chosen by the
     * language path.
     */
    public void ProcCardText(int idx, View vGridItem, int pos) {
        String text, langPath;

        int textColorResId;

        View.OnClickListener textClickListener = null;

        //不同卡片模式顯示不同(一般不用做更改)
        LinearLayout llCardTextArea_Copy = null;
        AutofitTextView tvCardTextArea_Copy = null;

        if (idx == 1) {
            textColorResId = R.color.blue;
            llCardTextArea_Copy = (LinearLayout) vGridItem.findViewById(R.id.llFirstWord);
            tvCardTextArea_Copy = (AutofitTextView) vGridItem.findViewById(R.id.tvCardText1);

            text = GetCardText1(pos);

            Log.d("LogTest", "TextName1=" + text);

            llCardTextArea_Copy.clearAnimation();

            if ((!isShowFirstWord || text.equals(""))) {
                llCardTextArea_Copy.setVisibility(View.GONE);
                return;
            }

            llCardTextArea_Copy.setVisibility(View.VISIBLE);

            langPath = gv.objAppData.getFirstLangPath();

            textClickListener = CardText1Click;
        } else {
            textColorResId = R.color.orange2;
            llCardTextArea_Copy = (LinearLayout) vGridItem.findViewById(R.id.llSecondWord);
            tvCardTextArea_Copy = (AutofitTextView) vGridItem.findViewById(R.id.tvCardText2);

            text = GetCardText2(pos);

            llCardTextArea_Copy.clearAnimation();

            if ((!isShowSecondWord || text.equals(""))) {
                llCardTextArea_Copy.setVisibility(View.GONE);
                return;
            }

            llCardTextArea_Copy.setVisibility(View.VISIBLE);

            langPath = gv.objAppData.getSecLangPath();

            textClickListener = CardText2Click;
        }

        //移除前一次加入的文字控制項
        if (llCardTextArea_Copy.getChildCount() > 1) {
            // Views built below are appended after the layout's own child, so on a recycled page
            // index 1 holds the view added on the previous bind; removing it stops views piling
            // up.
            llCardTextArea_Copy.removeViewAt(1);
        }

        // The checks run in order, so a path containing both "tw" and "cn" gets the TWText view.
        if (langPath.contains("tw")) { //直接加入新控制項(TWText)
            tvCardTextArea_Copy.setVisibility(View.GONE);

            TWText tWText = ProcTWText(idx, text);
            tWText.setOnClickListener(textClickListener);
            tWText.TextColor = getResources().getColor(textColorResId);
            tWText.PinYin_TextColor = getResources().getColor(textColorResId);
            tWText.Phonetic_TextColor = getResources().getColor(textColorResId);
            tWText.Init();
            llCardTextArea_Copy.addView(tWText);
        } else if (langPath.contains("cn")) { //直接加入新控制項(CNText)
            tvCardTextArea_Copy.setVisibility(View.GONE);

            CNText cnText = ProcCNText(idx, text);
            cnText.TextColor = getResources().getColor(textColorResId);
            cnText.PinYin_TextColor = getResources().getColor(textColorResId);
            cnText.Init();
            cnText.setOnClickListener(textClickListener);
            llCardTextArea_Copy.addView(cnText);
        } else { //一般顯示文字(英文,韓文等)
            tvCardTextArea_Copy.setVisibility(View.VISIBLE);
            tvCardTextArea_Copy.setOnClickListener(textClickListener);
            tvCardTextArea_Copy.setText(text);
            // The minimum font size is chosen by UI language: the larger SEC size for Japanese or
            // Korean, otherwise the English size, set in pixels.
            int minFontSize = (LangCode.contains("ja") || LangCode.contains("ko")) ? getResources().getDimensionPixelSize(R.dimen.Name_SEC_Size) : getResources().getDimensionPixelSize(R.dimen.Name_EN_Size);
            tvCardTextArea_Copy.setTextSize(TypedValue.COMPLEX_UNIT_PX, minFontSize);
        }

        //VM - 重要
        if (gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory) {
            // In visual-memory mode a word stays hidden until its speech has been clicked on this
            // card. INVISIBLE keeps its space, so the reveal animation does not shift the layout.
            llCardTextArea_Copy.clearAnimation();
            String key1 = "";

            if (isShowFirstWord && idx == 1)
                key1 = VM_Card2.ClickSpeech1;
            else if (isShowSecondWord && idx == 2)
                key1 = VM_Card2.ClickSpeech2;

            if (!key1.equals("")) {
                String cardName = gv.objAppData.getCardName(aryCardsData, pos, true);
                if (gv.vm_card.GetCardKeyValue(cardName, key1, false))
                    llCardTextArea_Copy.setVisibility(View.VISIBLE);
                else
                    llCardTextArea_Copy.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Splits the text on ';': the first part goes to SplitTWNames, and the optional second part is
     * the pinyin. The menu's show mode for this language slot picks which secondary text is passed
     * to TWText.
     */
    public TWText ProcTWText(int idx, String text) {
        String[] splitCardText = text.split("\\;"); // 0->["詞彙,拼音","代碼"]
        String[] twNames = gv.objAppData.SplitTWNames(splitCardText[0]);
        String PinYin = "";
        if (splitCardText.length > 1)
            PinYin = splitCardText[1];

        CardMenu3.ShowMode curShowMode = myCardMenu.showMode_LangTW1;
        if (idx == 2)
            curShowMode = myCardMenu.showMode_LangTW2;

        TWText tWText = null;

        if (curShowMode == CardMenu3.ShowMode.Phonetic) {
            // Example: phonetic text with fewer than 6 space-separated tokens gets 30 px of left
            // padding.
            tWText = new TWText(getContext(), twNames[0], twNames[1], curShowMode);

            // for no Phonetic table
            if (twNames[0].split("\\ ").length < 6)
                tWText.setPadding(30, 0, 0, 0);

        } else if (curShowMode == CardMenu3.ShowMode.PinYin) {
            tWText = new TWText(getContext(), twNames[0], PinYin, curShowMode);
        } else {
            tWText = new TWText(getContext(), twNames[0], "", curShowMode);
        }

        return tWText;
    }

    public CNText ProcCNText(int idx, String text) {
        String[] splitCardText = text.split("\\;"); // 0->["詞彙,拼音","代碼"]

        CardMenu3.ShowMode shMode = myCardMenu.showMode_LangCN1;
        if (idx == 2)
            shMode = myCardMenu.showMode_LangCN2;

        // Unlike ProcTWText this expects both parts of the ';'-separated text, using the second as
        // the pinyin.
        return new CNText(getContext(), splitCardText[0], splitCardText[1], shMode);
    }

    /**
     * These public wrappers are the single place where card text, images and speech paths are
     * fetched, so overriding them changes what every page shows and plays.
     */
    public String GetCardText1(int pos) {
        return gv.objAppData.getCardText1(aryCardsData, pos);
    }

    public String GetCardText2(int pos) {
        return gv.objAppData.getCardText2(aryCardsData, pos);
    }

    public Bitmap GetCardImage(int pos) {
        return gv.objAppData.getCardBitmap(aryCardsData, pos);
    }

    public String GetSpeech1FilePath(int pos) {
        return gv.objAppData.getSpeech1FilePath(aryCardsData, pos);
    }

    public String GetSpeech2FilePath(int pos) {
        return gv.objAppData.getSpeech2FilePath(aryCardsData, pos);
    }

    /**
     * Skipped when the context is null or the activity is paused, since it can be reached from a
     * delayed runnable.
     */
    public void ShowVMHintDialog(final Context context) {
        if (context == null || isOnPause)
            return;

        gv.mSoundManager.playSound(gv.mSoundManager.SOUNDPOOLSND_DIALOG_ENTER);

        final Dialog mDialog = new Dialog(context, R.style.NoTitleDialog);
        mDialog.setContentView(R.layout.vm_hint);

        //dialog 跳出框
        LinearLayout llDialog = (LinearLayout) mDialog.findViewById(R.id.llDialog);

        //第二語言 hint
        ImageView ivSpeech2 = (ImageView) mDialog.findViewById(R.id.ivSpeech2);

        //開始
        Button btnGo = (Button) mDialog.findViewById(R.id.btnGo);

        //重置
        Button btnReset = (Button) mDialog.findViewById(R.id.btnReset);

        //底線
        btnGo.setPaintFlags(btnGo.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        btnReset.setPaintFlags(btnReset.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        //開始不用判定, 恆為可按, 而重置畫面則依狀況動態顯示
        if (gv.vm_card.isDirty()) {
            // Reset is enabled only when vm_card reports changes to undo; otherwise it is disabled
            // and drawn at 30% alpha.
            btnReset.setEnabled(true);
        } else {
            btnReset.setEnabled(false);
            btnReset.setAlpha(0.3f);
        }

        //無二語系版主可隱藏
        if (gv.objAppData.getSecLangPath().equals("")) {
            ivSpeech2.setVisibility(View.GONE);
        }

        // Go and a tap on the dialog background both call cancel, so both run this listener: it
        // restores vm_card data, redraws all pages and 700 ms later advances the hint tour.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                gv.mSoundManager.playSound(gv.mSoundManager.SOUNDPOOLSND_DIALOG_ENTER);
                gv.vm_card.RestoreData();
                ((ViewAdapter) g.getAdapter()).notifyDataSetChanged();

                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ProcFirstInHint(1);
                    }
                }, 700);
            }
        });

        llDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.cancel();
            }
        });

        btnGo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.cancel();
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gv.mSoundManager.playSound(gv.mSoundManager.SOUNDPOOLSND_PRESS_BTN);
                ShowResetDataConfirmDialog();
                // dismiss, unlike cancel, does not run the cancel listener, so choosing Reset
                // skips the restore and redraw above and leaves that work to the confirmation
                // dialog.
                mDialog.dismiss();
            }
        });

        mDialog.setCancelable(true);
        mDialog.show();
    }

    public void ShowResetDataConfirmDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.WarnningTitle)
                .setMessage(R.string.VMResetConfirmMsg)
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Confirming clears all visual-memory progress, runs the ResetVMCard hook,
                        // re-arms the first-card hint tour and redraws every page; NO does
                        // nothing.
                        gv.vm_card.ResetData();
                        ResetVMCard();

                        gv.objAppData.setFirstInVMHint(false);

                        ((ViewAdapter) g.getAdapter()).notifyDataSetChanged();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }

    public void ResetVMCard() {
    }

    /**
     * Runs for every normal page render. A puzzle just finished on this position plays one of
     * three effects and clears PuzzleFinish, so it plays only once. Otherwise the card named as
     * the latest first finish plays the (1, 1) effect, once.
     */
    public void CheckAndPlayFinishEffect(int pos, View v) {

        //VM - specify onAnimationListener
        gv.vm_card.setOnAnimationListener(vm_AnimationListener);

        String cardName = gv.objAppData.getCardName(aryCardsData, pos, true);

        // First finish uses the (3, 3) effect; a later finish uses (2, 2) while the card is still
        // grayscale, else (-1, -1).
        if (gv.PuzzleFinish && pos == gv.PuzzleFinish_CardIDX) {
            if (gv.vm_card.FirstFinish) {
                gv.vm_card.PlayFinishEffect(g, 3, 3);
                gv.vm_card.FirstFinish = false;
            } else {
                if (gv.vm_card.GetCardState(cardName) == VM_Card2.CardImageStates.GrayScale)
                    gv.vm_card.PlayFinishEffect(g, 2, 2);
                else
                    gv.vm_card.PlayFinishEffect(g, -1, -1);
            }
            gv.PuzzleFinish = false;
        } else if (gv.vm_card.FirstFinish && (cardName.equals(gv.vm_card.Latest_FirstFinish_CardName))) {
            gv.vm_card.PlayFinishEffect(g, 1, 1);
            gv.vm_card.FirstFinish = false;
        }
    }

    public void onFinishAnimationStart() {
        if (myCardMenu.getVisibility() == View.VISIBLE)
            myCardMenu.setVisibility(View.INVISIBLE);

        if (ibFun2.getVisibility() == View.VISIBLE)
            rlFun2.setVisibility(View.INVISIBLE);

        // The gallery and all action buttons stay locked until onFinishAnimationEnd turns them
        // back on.
        g.isEnabled = false;

        ibtnPrev.setClickable(false);
        ibtnNext.setClickable(false);
        ibtnCardSpeech1.setClickable(false);
        ibtnCardSpeech2.setClickable(false);
        ibtnPuzzle.setClickable(false);
    }

    public void onFinishAnimationEnd() {
        CardMenuVisible(g.getSelectedItemPosition());

        // Unlike the start handler, which hides rlFun2 only when ibFun2 was visible, this always
        // shows it again.
        rlFun2.setVisibility(View.VISIBLE);

        if (isMyDrawEnabled)
            ibFun2.setVisibility(View.VISIBLE);

        g.isEnabled = true;

        ibtnPrev.setClickable(true);
        ibtnNext.setClickable(true);
        ibtnCardSpeech1.setClickable(true);
        ibtnCardSpeech2.setClickable(true);
        ibtnPuzzle.setClickable(true);

        // The deferred all-puzzles flow: it clears the flag so it runs once, opens the collection,
        // and shows the message and sound 1.2 s later; errors in that delayed step are ignored.
        if (ShowFinishAllMsgFlag && gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory) {
            ShowFinishAllMsgFlag = false;

            OpenCollActivity();

            // delay show-time
            Handler h2 = new Handler();
            h2.postDelayed(new Runnable() {
                public void run() {
                    try {
                        MyTools.ShowToastMsg(Card.this.getContext(), R.string.FinishAllPuzzleMsg, Toast.LENGTH_LONG, Gravity.CENTER, 0, 100);
                        MyTools.play_resid(getContext(), R.raw.finish_all_puzzles);
                    } catch (Exception ex) {

                    }
                }
            }, 1200); // delay show-time
            gv.mMyLogManager.Log_VMAllPass();
        }
    }

    /**
     * Records completion in vm_card at once; the message waits for onFinishAnimationEnd.
     */
    public void AllPuzzleFinish() {
        gv.vm_card.setFinishAllPuzzles(true);

        //先不播, 等後面顯示完圖後, 再播出
        ShowFinishAllMsgFlag = true;
    }

    public void OpenCollActivity() {
        gv.mSoundManager.playSound(gv.mSoundManager.SOUNDPOOLSND_PRESS_BTN);

        // Cleared so that returning from the collection does not replay a finish effect for an
        // earlier puzzle.
        gv.PuzzleFinish_CardIDX = -1;

        Intent intent = new Intent();
        //轉場無需動畫
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        Bundle bundle = new Bundle();
        bundle.putString("FROM", "CARD_MENU");
        intent.putExtras(bundle);
        StartActivity_Collection(intent);
    }

    /**
     * Returns true at once if completion was already recorded. Otherwise every normal card must
     * pass isFinishCheck; with zero cards the loop is skipped and the result is true.
     */
    public boolean isFinishAllPuzzleCheck() {
        //若已完成過, 則不再執行
        if (gv.vm_card.isFinishAllPuzzles)
            return true;

        //判斷每一題是否都已過關
        for (int i = 0; i < gv.objAppData.getTotalCardsCount(aryCardsData); i++) {
            String cardName = gv.objAppData.getCardName(aryCardsData, i, true);
            if (!gv.vm_card.isFinishCheck(cardName))
                return false;
        }
        return true;
    }

    /**
     * Speech and puzzle are refused only on the promotion slot. Example: with a total of 21 and
     * extra cards, position 20 returns false.
     */
    public boolean CheckSpeechRunOrNot(int pos) {
        return !(gv.AdditionCardsCount > 0 && pos == GetTotalCards() - 1);
    }

    public boolean CheckPuzzleRunOrNot(int pos) {
        return !(gv.AdditionCardsCount > 0 && pos == GetTotalCards() - 1);
    }

    /**
     * The position is ignored; paging is refused only while a page is being rendered.
     */
    public boolean CheckPreNextRunOrNot(int pos) {
        return !isCardRender;
    }

    /**
     * Speaks through the second TTS engine only; any idx other than 2 does nothing. QUEUE_FLUSH
     * drops any utterance still queued.
     */
    public void TTS_Speak(int idx, String text) {
        HashMap<String, String> params = new HashMap<>();
        // Audio goes to the alarm stream, and the text itself serves as the utterance id, which is
        // the string the progress listener logs.
        params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_ALARM));
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, text);

        if (idx == 2)
            tts2.speak(text, TextToSpeech.QUEUE_FLUSH, params);
    }

    /**
     * On the promotion slot the puzzle and speech buttons are hidden. On other pages only
     * INVISIBLE buttons are shown again, so a speech-2 button set to GONE for lack of a second
     * language stays GONE.
     */
    public void UpdateFunBar(int pos) {
        if (gv.AdditionCardsCount > 0 && pos == g.getAdapter().getCount() - 1) {
            if (ibtnPuzzle.getVisibility() == View.VISIBLE)
                ibtnPuzzle.setVisibility(View.INVISIBLE);
            if (ibtnCardSpeech1.getVisibility() == View.VISIBLE)
                ibtnCardSpeech1.setVisibility(View.INVISIBLE);
            if (ibtnCardSpeech2.getVisibility() == View.VISIBLE)
                ibtnCardSpeech2.setVisibility(View.INVISIBLE);
        } else {
            if (ibtnNext.getVisibility() == View.INVISIBLE)
                ibtnNext.setVisibility(View.VISIBLE);
            if (ibtnPrev.getVisibility() == View.INVISIBLE)
                ibtnPrev.setVisibility(View.VISIBLE);
            if (ibtnPuzzle.getVisibility() == View.INVISIBLE)
                ibtnPuzzle.setVisibility(View.VISIBLE);
            if (ibtnCardSpeech1.getVisibility() == View.INVISIBLE)
                ibtnCardSpeech1.setVisibility(View.VISIBLE);
            if (ibtnCardSpeech2.getVisibility() == View.INVISIBLE)
                ibtnCardSpeech2.setVisibility(View.VISIBLE);
        }

        // The last slot shows a restart icon on Next, matching NextBtnClick's wrap to card 0.
        if (pos == g.getAdapter().getCount() - 1) {
            ibtnNext.setImageResource(R.drawable.restart);
        } else {
            ibtnNext.setImageResource(R.drawable.right);
        }

        ibtnPrev.setImageResource(R.drawable.left);
        ibtnPrev.setEnabled(true);
        ibtnPrev.setAlpha(1.0f);
        // Card 0 shows a go-to-end icon on Prev. In visual-memory mode it is disabled and dimmed
        // until the first-card hint tour has been recorded as seen.
        if (pos == 0) {
            ibtnPrev.setImageResource(R.drawable.gotoend);

            //in first card disable it until first in vm hint pass
            if (gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory && !gv.objAppData.hasShowFirstInVMHint()) {
                ibtnPrev.setAlpha(0.25f);
                ibtnPrev.setEnabled(false);
            }
        }

        // All action icons return to their idle images, which clears any stop icon left from the
        // previous page.
        ibtnPuzzle.setImageResource(R.drawable.puzzle);
        ibtnCardSpeech1.setImageResource(R.drawable.speech_b);
        ibtnCardSpeech2.setImageResource(R.drawable.speech_o);
    }

    //endregion

    //region Save/Restore Data
    public void RestoreData() {
    }

    /**
     * Stores the current page, the music-stream volume and the two visual-memory counters in a
     * private preferences file named by R.string.cid. Each value is written with its own
     * synchronous commit.
     */
    public void SaveData() {
        final String PREFERENCE_FILE_KEY = getString(R.string.cid);

        final int cardNo = g.getSelectedItemPosition();

        SharedPreferences sp = getSharedPreferences(PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);

        sp.edit().putInt("CurrentCardIndex", cardNo).commit();

        AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // The volume is read from the music stream after the audio mode has been set; the
        // device's own mode is put back afterwards.
        int saveMode = mAudioManager.getMode();
        mAudioManager.setMode(AudioManager.MODE_IN_CALL);
        int curVolInt = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setMode(saveMode);
        sp.edit().putInt("Sound_Volume", curVolInt).commit();

        //VM
        sp.edit().putInt("PuzzleFinishCount", gv.PuzzleFinishCount).commit();
        // The counters are saved as they stand in gv, including clicks counted by the speech
        // handlers.
        sp.edit().putInt("ClickSpeechCount", gv.ClickSpeechCount).commit();
    }

    //endregion

    public void ProcFun3ButtonClickEvent(View v) {
    }

    /**
     * Toggles drawing. Any existing drawing is cleared on every press. Switching off slides the
     * colour button away and hides ibFun3; switching on applies the saved colour and line style
     * and slides the colour button in.
     */
    public void ProcFun2ButtonClickEvent(View v) {
        myDrawView.Clear();

        gv.mSoundManager.playSound(gv.mSoundManager.SOUNDPOOLSND_Fun_ONPEN);

        if (myDrawView.isEnabled()) {
            myDrawView.setEnabled(false);
            ibFun2.setImageResource(R.drawable.pen_off);
            ibFun3.setVisibility(View.INVISIBLE);

            ibFun2_1.setClickable(false);
            MyTools.addMoveAnimation(ibFun2_1, 500, 0, 0, 0, -1.5f);

            ibFun2_1.setVisibility(View.INVISIBLE);
        } else {
            // -999 marks "no saved colour", in which case indigo 500 is used; a line style of -1
            // falls back to the resource default, as in ColorPickerClick.
            int savedColor = gv.myDB.getInt("DrawView_PaintColor", -999);
            if (savedColor == -999)
                savedColor = MyTools.getColorFromResId(getContext(), R.color.md_indigo_500);

            int savedLineStyle = gv.myDB.getInt("DrawView_LineStyle", -1);
            if (savedLineStyle == -1)
                savedLineStyle = Card.this.getResources().getInteger(R.integer.Card_DrawView_LineStyle_DefaultIdx);

            myDrawView.setPaintColor(savedColor);
            myDrawView.setLineStyle(gv.objAppData.getDrawViewPaintLineStyle(savedLineStyle));
            myDrawView.setEnabled(true);

            ibFun2.setImageResource(R.drawable.pen_on2);

            MyTools.addMoveAnimation(ibFun2_1, 500, 0, 0, -1.5f, 0);
            ibFun2_1.setVisibility(View.VISIBLE);
            ibFun2_1.setClickable(true);
        }
    }

    /**
     * Returning false means touches no view handled are not consumed by the activity.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
