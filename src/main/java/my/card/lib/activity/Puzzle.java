/*
 * Hosts one puzzle for a single card, either a flip puzzle (modes 2 and 4) or a jigsaw (modes 9,
 * 12 and 20). onCreate takes the last mode from preferences, lets a positive intent mode override
 * it, builds the views, wires the listeners, starts the chosen puzzle and stores the mode it
 * settled on. When a puzzle reports ready or solved, the card's speech plays through two
 * MediaPlayers, with the first-language clip optionally followed by the second-language clip. Once
 * the puzzle is solved, the end or failure of the last clip schedules a delayed close. The players
 * are created in onResume and released in onPause, and jigsaw progress is saved on pause unless
 * closing has already saved it.
 */
package my.card.lib.activity;

import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;

import my.card.lib.R;
import my.card.lib.common.MyActivity;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.common.VM_Card2;
import my.card.lib.puzzle.Puzzle_Flip;
import my.card.lib.puzzle.Puzzle_Jigsaw;
import my.card.lib.puzzle.Puzzle_Mode_v2_2;

public class Puzzle extends MyActivity {

	/**
	 * Delay in milliseconds between the last speech clip ending and the activity finishing.
	 */
	public static int Time_DelayClose = 800;
	public String PREF_CATE = "";
	public Puzzle_Flip objPuzzleFlip = null;
	public Puzzle_Jigsaw objPuzzleJigsaw = null;
	/**
	 * Used when neither preferences nor the intent supply a mode; the values match the cases in
	 * ProcPuzzle.
	 */
	public int Puzzle_Mode = 9;
	ImageButton ibtnClose = null;

	/**
	 * These listeners are built in ProcEvent during onCreate and attached in InitMediaPlayer from
	 * onResume, so they exist before any player is created.
	 */
	public MediaPlayer.OnCompletionListener Speech1_CompletionListener = null;
	public MediaPlayer.OnCompletionListener Speech2_CompletionListener = null;

	public MediaPlayer.OnErrorListener Speech1_OnErrorListener = null;
	public MediaPlayer.OnErrorListener Speech2_OnErrorListener = null;

	public MediaPlayer mpSpeech1;
	public MediaPlayer mpSpeech2;

	/**
	 * When non-empty, replaces the first-language path that app data would give for the card.
	 */
	public String PlaySoundFile_1 = "";
	public String PlaySoundFile_2 = "";

	public String FirstSpeechFilePath = "";
	public String SecSpeechFilePath = "";

	public boolean isPlaySound2 = false;
	/**
	 * When true, both ready and success play only the second-language clip.
	 */
	public boolean isPlaySound2Only = false;

	public int TargetNo = 0;
	public String CardType = "a";
	public String CardName = "";

	float puzzle_scale_ratio = 1.0f;
	float puzzle_width_scale_ratio = 1.0f;

	public String[] aryCardsData;

	public Puzzle_Mode_v2_2 ctlPuzzleMode;

	/**
	 * One on/off flag per mode slot, rewritten by InitPuzzleModes before it is handed to the mode
	 * control.
	 */
	public int[] aryPuzzleModesEnabled = new int[] { 1, 1, 1, 1, 1, };

	/**
	 * Set once the jigsaw has been saved and disposed, so onPause does not save it a second time.
	 */
	boolean CloseActivityFlag = false;

	/**
	 * True only for the speech started by ProcSuccess, where a second-language clip should follow
	 * the first.
	 */
	boolean mIsSpeech2 = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restored first so the saved mode is the default; getInt returns 0 for a missing key, so
		// the intent wins only with a positive value (saved 12 and intent 0 gives 12, intent 4
		// gives 4).
		RestoreData();

		Bundle bundle = this.getIntent().getExtras();
		TargetNo = bundle.getInt("CardNo");
		CardType = bundle.getString("CardType");
		int PM = bundle.getInt("PuzzleMode");
		Puzzle_Mode = PM > 0 ? PM : Puzzle_Mode;

		// A forced finish skips all view setup, and onResume skips creating players for the same
		// flag.
		if (isFroceFinishCardActivty)
			return;

		setContentView(R.layout.act_puzzle_v3);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		Init();
		ProcEvent();
		ProcPuzzle();

		// Stores the mode after InitPuzzleModes has replaced it with the one the mode control
		// accepted.
		SaveData();
	}

	@Override
	public void onBackPressed() {
		// Back key is ignored; the close button closes the puzzle
	}

	public void Init() {
		FirstSpeechFilePath = gv.objAppData.getFirstLangPath();
		SecSpeechFilePath = gv.objAppData.getSecLangPath();

		this.showBackAnimationFlag = false;

		ctlPuzzleMode = (Puzzle_Mode_v2_2) findViewById(R.id.cPuzzleMode);
		objPuzzleFlip = (Puzzle_Flip) findViewById(R.id.PuzzleFlip);
		objPuzzleJigsaw = (Puzzle_Jigsaw) findViewById(R.id.PuzzleJigsaw);
		ibtnClose = (ImageButton) findViewById(R.id.ibPuzzleClose);

		MyTools.addClickEffectToImageView(ibtnClose);

		// Second-language speech is used only when a second language path is set.
		if (gv.objAppData.getSecLangPath().equals(""))
			isPlaySound2 = false;
		else
			isPlaySound2 = true;

		// The card data array is loaded only if it has not already been set.
		if (aryCardsData == null)
			aryCardsData = this.getResources().getStringArray(gv.Cards_Data_Array_ResId);

		CardName = gv.objAppData.getCardName(aryCardsData, TargetNo, false);

		InitPuzzleModes();
	}

	void InitPuzzleModes() {
		// The first N slots are enabled and the rest disabled; for example, a count of 3 over five
		// slots gives 1,1,1,0,0.
		int supportPuzzleModesCount = gv.objAppData.GetSupportPuzzleModes(null, CardName, CardType);

		for (int i = 0; i < Puzzle_Mode_v2_2.aryModeValue.length; i++) {

			if (i < supportPuzzleModesCount)
				aryPuzzleModesEnabled[i] = 1;
			else
				aryPuzzleModesEnabled[i] = 0;
		}

		ctlPuzzleMode.SetPuzzleModesEnabled(aryPuzzleModesEnabled);
		ctlPuzzleMode.SetPuzzleMode(Puzzle_Mode);
		// Reads the mode back from the control so that later steps use the value it settled on,
		// not the one requested.
		Puzzle_Mode = ctlPuzzleMode.PuzzleMode;
	}

	public void ProcPuzzle() {
		switch (Puzzle_Mode) {
		case 2:
		case 4:

			objPuzzleJigsaw.setVisibility(View.GONE);
			objPuzzleFlip.setVisibility(View.VISIBLE);

			// The flip puzzle gets its mode and speech settings before Start is called.
			objPuzzleFlip.PuzzleMode = Puzzle_Mode;
			objPuzzleFlip.isPlaySound2Only = isPlaySound2Only;
			objPuzzleFlip.FirstSpeechFilePath = FirstSpeechFilePath;
			objPuzzleFlip.SecSpeechFilePath = SecSpeechFilePath;

			StartFlipPuzzle();
			break;

		case 9:
		case 12:
		case 20:

			objPuzzleFlip.setVisibility(View.GONE);
			objPuzzleJigsaw.setVisibility(View.VISIBLE);

			JigsawPuzzleSetup();
			StartJigsawPuzzle();
			break;
		}
	}

	public void StartFlipPuzzle() {
		objPuzzleFlip.Start(aryCardsData, TargetNo, CardType);
	}

	public void JigsawPuzzleSetup() {

		try {
			puzzle_scale_ratio = gv.objAppData.GetPuzzleScaleRatio(null, CardName, CardType);
			puzzle_width_scale_ratio = gv.objAppData.GetPuzzleShrinkRatio(null, CardName, CardType);
			objPuzzleJigsaw.RoundCorner = 0;

			// Built from category, card type and card name; any exception from here to SetupPuzzle
			// is caught and the activity finishes.
			Bitmap bitmap = MyTools.getBitmapFromAsset(this, gv.CateID + "/images/cards_" + CardType + "/" + CardName + ".png");

			// Short images are turned upright and the puzzle is shown in landscape
			boolean isRotated = false;
			// Images under 310 px tall are rotated 90 degrees, and both the mode control and the
			// jigsaw switch to landscape.
			if (bitmap.getHeight() < 310) {
				bitmap = MyTools.RotateBitmap(bitmap, 90);

				ctlPuzzleMode.isLandscape = true;
				ctlPuzzleMode.RefreshUI();

				objPuzzleJigsaw.isLandscape = true;
				isRotated = true;
			} else {
				objPuzzleJigsaw.isLandscape = false;
			}

			String sBgType = gv.objAppData.GetPuzzleBgType(null, CardName, CardType);

			int BgResId = -1;
			int FgCornerResId = -1;
			int PuzzleWidth = 3;
			int PuzzleHeight = 3;
			int RoundCorner = 5;

			// Sets the grid and corner radius per mode: 9 gives 3x3 with 20, 12 gives 4x3 with 15,
			// and 20 gives 5x4 with 10. Background type "F" chooses white or no foregrounds, while
			// in mode 20 without "F" the background depends on rotation and there is no
			// foreground.
			switch (Puzzle_Mode) {
			case 9:
				PuzzleWidth = 3;
				PuzzleHeight = 3;
				RoundCorner = 20;

				if (sBgType.equals("F")) {
					BgResId = R.drawable.jigsaw_puzzle_bg_w;
					FgCornerResId = -1;
				} else {
					BgResId = R.drawable.jigsaw_puzzle_bg_w;
					FgCornerResId = R.drawable.jigsaw_puzzle_fg_corner_b;
				}

				break;

			case 12:
				PuzzleWidth = 4;
				PuzzleHeight = 3;
				RoundCorner = 15;

				if (sBgType.equals("F")) {
					BgResId = R.drawable.jigsaw_puzzle_bg_w;
					FgCornerResId = R.drawable.jigsaw_puzzle_fg_corner_w;
				} else {
					BgResId = R.drawable.jigsaw_puzzle_bg_w;
					FgCornerResId = R.drawable.jigsaw_puzzle_fg_corner_b;
				}

				break;

			case 20:
				PuzzleWidth = 5;
				PuzzleHeight = 4;
				RoundCorner = 10;

				if (sBgType.equals("F")) {
					BgResId = R.drawable.jigsaw_puzzle_bg_w;
					FgCornerResId = R.drawable.jigsaw_puzzle_fg_w;
				} else {
					if (isRotated)
						BgResId = R.drawable.jigsaw_puzzle_bg_h;
					else
						BgResId = R.drawable.jigsaw_puzzle_bg_v;
					FgCornerResId = -1;
				}

				break;
			}

			// Without a chosen background bitmap, the jigsaw falls back to a fixed background
			// resource.
			if (BgResId > 0) {
				objPuzzleJigsaw.BackgroundBitmap = BitmapFactory.decodeResource(getResources(), BgResId);
			} else {
				objPuzzleJigsaw.BackgroundResId = R.drawable.jigsaw_puzzle_bg_12;
			}

			if (FgCornerResId > 0) {
				objPuzzleJigsaw.ForegroundBitmap = BitmapFactory.decodeResource(getResources(), FgCornerResId);
			}

			// In visual memory mode, a card whose state is Black is shown blacked out.
			if (gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory) {
				if (gv.vm_card.GetCardState(CardName.toLowerCase()) == VM_Card2.CardImageStates.Black) {
					bitmap = MyTools.setBitmapToBlack(bitmap);
				}
			}

			objPuzzleJigsaw.isTestMode = gv.objAppData.isTestMode();
			// The key combines the lowercased name and the grid, e.g. "name:4x3", so each grid
			// size keeps its own saved progress.
			objPuzzleJigsaw.SaveKey = CardName.toLowerCase() + ":" + PuzzleWidth + "x" + PuzzleHeight;
			objPuzzleJigsaw.isHintEnabled = true;
			objPuzzleJigsaw.scale_ratio = puzzle_scale_ratio;
			objPuzzleJigsaw.shrink_ratio = puzzle_width_scale_ratio;
			objPuzzleJigsaw.isAutoSize = true;
			objPuzzleJigsaw.RoundCorner = RoundCorner;
			objPuzzleJigsaw.SetupPuzzle(PuzzleWidth, PuzzleHeight, bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	public void StartJigsawPuzzle() {
		objPuzzleJigsaw.StartPuzzle();
	}

	public void ProcEvent() {
		ibtnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);

				CloseActivity();
			}
		});

		// Picking another mode rebuilds the activity with that mode rather than switching puzzles
		// in place.
		ctlPuzzleMode.setOnModeChangeListener(new Puzzle_Mode_v2_2.OnModeChangeListener() {

			@Override
			public void onModeChange(int PuzzMode) {

				reload(PuzzMode);
			}
		});

		objPuzzleFlip.setOnPuzzleListener(new Puzzle_Flip.OnPuzzleListener() {
			@Override
			public void onReady() {

				// The flip puzzle speaks as soon as it is ready, while the jigsaw waits 500 ms
				// first.
				if (isPlaySound2Only) {
					Speech2();
				} else
					Speech(false);
			}

			@Override
			public void onSuccess(int CardIndex) {

				ProcSuccess(CardIndex);
			}
		});

		objPuzzleJigsaw.setOnPuzzleListener(new Puzzle_Jigsaw.OnPuzzleListener() {
			@Override
			public void onReady() {

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {

						if (isPlaySound2Only) {
							Speech2();
						} else
							Speech(false);
					}
				}, 500);
			}

			@Override
			public void onSuccess() {
				ProcSuccess(TargetNo);
			}

			@Override
			public void onMove(int step) {

				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_TURN_PAGE);
			}
		});

		// The player is reset so it can take a new data source. After success, with a second
		// language set, the second clip follows; otherwise a finished puzzle closes after the
		// delay.
		Speech1_CompletionListener = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {

				mediaPlayer.reset();

				if (mIsSpeech2 && isPlaySound2) {
					Speech2();
				} else {
					if (gv.PuzzleFinish)
						DelayClose();
				}
			}
		};

		Speech2_CompletionListener = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {

				mediaPlayer.reset();

				if (gv.PuzzleFinish)
					DelayClose();
			}
		};

		// Both players are recreated because the failed one cannot be reused. Returning true tells
		// MediaPlayer the error was handled, so the completion listener is not also called. The
		// chaining matches the completion path.
		Speech1_OnErrorListener = new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {

				Log.e("Speech1_OnErrorListener", "(" + what + "," + extra + ")");

				ReleaseMediaPlayer();
				InitMediaPlayer();

				if (mIsSpeech2 && isPlaySound2) {
					Speech2();
				} else {
					if (gv.PuzzleFinish)
						DelayClose();
				}

				return true;
			}
		};

		Speech2_OnErrorListener = new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {

				Log.e("Speech2_OnErrorListener", "(" + what + "," + extra + ")");

				ReleaseMediaPlayer();
				InitMediaPlayer();

				if (gv.PuzzleFinish)
					DelayClose();

				return true;
			}
		};
	}

	/**
	 * Saves and disposes the jigsaw, then writes the new mode into the intent extras so that the
	 * recreated activity's onCreate picks it up.
	 */
	void reload(int PuzzMode) {

		PrepareCloseActivity();

		Bundle bundle = getIntent().getExtras();
		bundle.putInt("PuzzleMode", PuzzMode);
		getIntent().replaceExtras(bundle);

		super.reload();
	}

	/**
	 * Hides the close button and locks the mode control so the user cannot leave during the
	 * success speech. It also sets the shared finish state that the speech listeners check before
	 * closing.
	 */
	public void ProcSuccess(int CardIndex) {

		ibtnClose.setVisibility(View.INVISIBLE);
		ctlPuzzleMode.setClickable(false);

		gv.PuzzleFinishCount++;
		gv.PuzzleFinish_CardIDX = CardIndex;
		gv.PuzzleFinish = true;

		// Marks the puzzle as finished for this card in visual memory mode.
		if (gv.vm_card != null)
			if (gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory) {
				gv.vm_card.SetCardKeyValue(CardName.toLowerCase(), VM_Card2.FinishPuzzle, true);
			}

		if (gv.onPuzzleFinishListener != null)
			gv.onPuzzleFinishListener.onFinish(CardIndex);

		if (isPlaySound2Only) {
			Speech2();
		} else
			Speech(true);
	}

	/**
	 * Only jigsaw modes hold progress to save and resources to dispose.
	 */
	void PrepareCloseActivity() {
		CloseActivityFlag = true;

		switch (Puzzle_Mode) {
		case 9:
		case 12:
		case 20:
			if (objPuzzleJigsaw != null) {
				objPuzzleJigsaw.SaveData();
				objPuzzleJigsaw.Dispose();
			}
			break;
		}
	}

	public void CloseActivity() {

		PrepareCloseActivity();
		finish();
	}

	/**
	 * Posts to a Handler on the current thread, so CloseActivity runs after Time_DelayClose.
	 */
	void DelayClose() {

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				CloseActivity();
			}
		}, Time_DelayClose);
	}

	AssetFileDescriptor afd;

	/**
	 * Any failure, such as a missing asset or a player in the wrong state, falls into the same
	 * chaining as a normal completion, so a silent card still closes after success.
	 */
	void Speech(boolean isLang2) {

		mIsSpeech2 = isLang2;

		try {
			String speech1FilePath = gv.objAppData.getSpeech1FilePath(aryCardsData, TargetNo, FirstSpeechFilePath);

			if (!PlaySoundFile_1.isEmpty()) {
				speech1FilePath = PlaySoundFile_1;
			}

			afd = getAssets().openFd(speech1FilePath);

			// The asset is read through its descriptor, offset and length, since it is a slice of
			// the application package.
			mpSpeech1.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			// The player keeps its own copy of the descriptor, so the file is closed now.
			afd.close();

			mpSpeech1.prepare();
			mpSpeech1.start();
		} catch (Exception ex) {

			if (isLang2 && isPlaySound2) {
				Speech2();
			} else {
				if (gv.PuzzleFinish) {
					DelayClose();
				}
			}
		}
	}

	/**
	 * Uses the override path when one is set, and otherwise asks app data for the second-language
	 * clip.
	 */
	void Speech2() {

		try {
			String speech2FilePath = "";

			if (PlaySoundFile_2.isEmpty())
				speech2FilePath = gv.objAppData.getSpeech2FilePath(aryCardsData, TargetNo, SecSpeechFilePath);
			else
				speech2FilePath = PlaySoundFile_2;

			afd = getAssets().openFd(speech2FilePath);

			mpSpeech2.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();

			mpSpeech2.prepare();
			mpSpeech2.start();
		} catch (Exception e) {

			if (gv.PuzzleFinish) {
				DelayClose();
			}
		}
	}

	/**
	 * Replaces both player references without releasing them, so callers release first, as the
	 * error listeners and onPause do.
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
	 * Both fields are nulled after release, so repeated calls are harmless.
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

	@Override
	public void onResume() {
		super.onResume();

		if (isFroceFinishCardActivty)
			return;

		InitMediaPlayer();
	}

	@Override
	public void onPause() {

		ReleaseMediaPlayer();

		// The flip puzzle is paused only when the activity was set up normally.
		if (!isFroceFinishCardActivty)
			if (objPuzzleFlip != null) {
				objPuzzleFlip.onPause();
			}

		// A jigsaw that was not closed through PrepareCloseActivity saves its progress here, so
		// leaving the app keeps the board.
		if (!CloseActivityFlag) {
			switch (Puzzle_Mode) {
			case 9:
			case 12:
			case 20:
				if (objPuzzleJigsaw != null) {
					objPuzzleJigsaw.SaveData();
				}
				break;
			}
		}

		super.onPause();

		Log.d("Puzzle.java", "onPause");
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	/**
	 * Preferences are stored per category id, and the key holds the mode last used in that
	 * category.
	 */
	public void RestoreData() {
		SharedPreferences runState = getSharedPreferences(gv.CateID, MODE_PRIVATE);

		Puzzle_Mode = runState.getInt("PuzzleMode_v3", Puzzle_Mode);
	}

	public void SaveData() {

		SharedPreferences runState = getSharedPreferences(gv.CateID, MODE_PRIVATE);
		runState.edit().putInt("PuzzleMode_v3", Puzzle_Mode).commit();
	}
}
