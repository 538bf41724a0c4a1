/*
 * Runs a card quiz in which the question is a card's text in a chosen speech language, or an
 * image, and the answer is picked from four card pictures. Gen_QA_Data draws a question card that
 * is not among the last 15 asked, adds three other cards and puts the question card in a random
 * answer slot. StartPuzzle passes that data to the puzzle view 50 ms later. Listener events from
 * the view play sounds, update the right and wrong counters and, on success, start the next
 * question. The language button saves the chosen speech path under "QuizLangPath", which both the
 * question text and the speech file read.
 */
package my.card.lib.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import my.card.lib.R;
import my.card.lib.common.MyActivity;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.dialog.PickSpeechLangDialog;
import my.card.lib.puzzle.Puzzle_Quiz_B;
import my.card.lib.ui.AutofitTextView;

public class Quiz_Type_B extends MyActivity{
	ImageView ivBackButton;
	public Button btnLang;
	AutofitTextView tvRight;
	AutofitTextView tvWrong;
	public Puzzle_Quiz_B objQA;
	Puzzle_Quiz_B.QA_Data qa_data;
	public Quiz_Type_B() {
		QuizCount = 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ContentLayoutId = R.layout.act_quiz_main_b;
		super.onCreate(savedInstanceState);
		// A forced finish (no card data) skips the quiz, as Puzzle does.
		if (isFroceFinishCardActivty)
			return;

		Init();
		ProcEvent();

		// The first question is built here rather than in onStart, so it is made once per activity
		// creation.
		StartPuzzle();
	}
	@Override
	public void onStart() {
		super.onStart();
	}

	public void Init(){
		ivBackButton	= (ImageView)findViewById(R.id.ivBackButton);
		tvRight 		= (AutofitTextView)findViewById(R.id.tvRight);
		tvWrong 		= (AutofitTextView)findViewById(R.id.tvWrong);
		btnLang 		= (Button)findViewById(R.id.btnLang);
		btnLang.setText(getQuizLangName());
		objQA 			= (Puzzle_Quiz_B)findViewById(R.id.objQA);

		objQA.isSpeechEnabled = true;
		MyTools.addClickEffectToImageView(ivBackButton);
		MyTools.addClickEffectToView(btnLang);
	}

	public void ProcEvent(){

		ivBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}

		});

		objQA.setOnPuzzleListener(new Puzzle_Quiz_B.OnPuzzleListener() {

			public void onReady() {
				QuizCount++;
			}
			public void onSpeech(){
				QuestionSpeech();
			}
			// The events ending in 0 play sounds and update the counters. onSuccess then builds
			// the next question, while onFail does nothing, so the same question stays on screen.
			public void onSuccess0() {
				ProcSuccess();
			}
			public void onSuccess() {
				StartPuzzle();
			}

			public void onFail0() {
				ProcWrong();
			}
			public void onFail() {
			}
			public void QuestionClick() {

			}
		});

		btnLang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				PickSpeechLangDialog dialog = new PickSpeechLangDialog(getContext(), 1);
				// Preselects the dialog entry that matches the current quiz language path.
				int lang_index = gv.objAppData.getLangIdxByPath(getQuizLangPath());
				dialog.keepSelectedPos = lang_index;
				dialog.setOnSpeechLangDialogListener(new PickSpeechLangDialog.OnSpeechLangDialogListener() {
					@Override
					public void onLangSelected(int option) {
						gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
						String[] strSpeechPaths = getResources().getStringArray(R.array.SpeechLangPaths);
						if (strSpeechPaths != null && option >= 0 && option < strSpeechPaths.length) {
							gv.myDB.putString("QuizLangPath",strSpeechPaths[option]);
						}
						else {
							gv.myDB.putString("QuizLangPath",strSpeechPaths[option]);
						}
						btnLang.setText(getQuizLangName());
						// Only a text question depends on the language, so it is rebuilt for the
						// same QuestionIdx and redrawn while the card itself stays the same.
						if(objQA.getQuestionMode() == Puzzle_Quiz_B.QuestionMode.STRING){
							qa_data.strQuestion = getQuizQuestionString();
							objQA.ShowQuestion();
							objQA.isShowQuestionString = true;
							objQA.RefreshUI();
						}
					}

					@Override
					public void onClosed() {

					}
				});
				dialog.ShowDialog();
			}
		});
	}
	public void QuestionSpeech(){
		String ttsFilePath = getQuestionSpeechPath();
		// Nothing plays when no speech file path is found for the card.
		if(!ttsFilePath.isEmpty()) gv.mSoundManager.playSound2(getContext(), ttsFilePath);
	}
	public String getQuestionSpeechPath() {
		String strQuestion = gv.objAppData.getCardName(null, QuestionIdx, false);
		return gv.objAppData.getSpeechFilePath("",getQuizLangPath(),strQuestion);
	}
	String getQuizLangName(){
		// An empty stored path means no language has been chosen yet, so the card data's first
		// speech language is used.
		String strQuizLangP = gv.myDB.getString("QuizLangPath", "");
		if(strQuizLangP.isEmpty())
			return gv.objAppData.getCardSpeechLangName1(this);
		else
			return gv.objAppData.getSpeechLangNameByPath(this,strQuizLangP);
	}
	String getQuizLangPath(){
		String strQuizLangP = gv.myDB.getString("QuizLangPath", "");
		if(strQuizLangP.isEmpty())
			return gv.objAppData.getFirstLangPath();
		else
			return strQuizLangP;
	}
	public String getQuizQuestionString(){
		String strQuizLangP = getQuizLangPath();
		// An empty path falls back to the card's first text.
		if(strQuizLangP.isEmpty()) {
			return gv.objAppData.getCardText1(null,QuestionIdx);
		}
		else{
			String strCardText = gv.objAppData.getCardTextByPath(null,QuestionIdx,strQuizLangP);
			// Card texts for tw or cn paths may hold several names separated by semicolons, and
			// only the first is used. A tw name is then cut further by SplitTWNames down to its
			// first part. A path that contains both "tw" and "cn" is treated as tw.
			if(strQuizLangP.contains("tw")){
				String[] strText = strCardText.split("\\;");
				return gv.objAppData.SplitTWNames(strText[0])[0];
			}
			else if(strQuizLangP.contains("cn")){
				String[] strText = strCardText.split("\\;");
				return strText[0];
			}
			return strCardText;
		}
	}
	public void AfterStartPuzzle(){
	}
	public void StartPuzzle(){
		qa_data = Gen_QA_Data();
		qa_data.Score = 1;
		// AfterStartPuzzle runs right after the view starts; it is empty here.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				objQA.Start(true,qa_data);
				AfterStartPuzzle();
			}
		}, 50);
	}

	/**
	 * Returns null here, so a question in IMAGE mode carries no bitmap unless this method is
	 * overridden.
	 */
	public Bitmap getQuizQuestionImage(){
		return null;
	}

	/**
	 * Answer boxes get an empty title here.
	 */
	public String getAnsBoxTitle(int idx){
		return "";
	}

	public Bitmap getAnsBoxImage(int idx){
		String strName = gv.objAppData.getCardName(null,idx,false);
		String strType = gv.objAppData.GetPuzzleBgType(null, strName, "a");
		Bitmap bitmap = gv.objAppData.getCardBitmap(null,idx);
		// Cards whose puzzle background type is F get rounded corners with radius 16.
		if(strType.equals("F"))
			bitmap = MyTools.RoundCornerImage(bitmap, 16);//圓角度值
		return bitmap;
	}

	/**
	 * Number of recent question indexes that genQuestionIdx keeps out.
	 */
	final int KeepQuestionSize = 15;
	ArrayList<Integer> alKeepQuestion = new ArrayList<Integer>();
	int QuizCount = 0;
	/**
	 * Card index of the current question, -1 until Gen_QA_Data first runs; the language dialog and
	 * the speech lookup both read it.
	 */
	public int QuestionIdx = -1;
	Puzzle_Quiz_B.QA_Data Gen_QA_Data(){
		Puzzle_Quiz_B.QA_Data qhs_back = objQA.new QA_Data();
		int nCount = gv.objAppData.getTotalCardsCount(null);
		QuestionIdx = genQuestionIdx(nCount);


		qhs_back.Score = 1;

		switch (objQA.getQuestionMode()){
			case STRING:
				qhs_back.strQuestion = getQuizQuestionString();
				break;
			case IMAGE:
				qhs_back.bmpQuestion = getQuizQuestionImage();
				break;
		}

		// The array holds four distinct card indexes in 0..nCount-1, the question card among them;
		// it is swapped to arr[0].
		Integer[] arr = MyTools.GetRandomArray(0,nCount-1,4,QuestionIdx);
		// Arrays.asList is backed by arr, so the swap reorders arr itself.
		Collections.swap(Arrays.asList(arr), 0, Arrays.asList(arr).indexOf(QuestionIdx));

		int ansIdx = 0;
		//decide correct answer index
		qhs_back.CorrectAnsIdx = MyTools.GetRandom(0, 3);
		//generate answers; arr[0] is the question card, the rest are distractors
		for(int i = 0;i < 4; i++){
			if(i == qhs_back.CorrectAnsIdx) {
				qhs_back.bmpAnswers[i] = getAnsBoxImage(arr[0]);
				qhs_back.AnsTitles[i] = getAnsBoxTitle(arr[0]);
			}
			else {
				ansIdx = ansIdx + 1;
				qhs_back.bmpAnswers[i] = getAnsBoxImage(arr[ansIdx]);
				qhs_back.AnsTitles[i] = getAnsBoxTitle(arr[ansIdx]);
			}
		}
		return qhs_back;
	}

	/**
	 * Seed passed to GetRandom2. It is used before it is incremented and is reset once it passes
	 * 10, so it takes the values 0 through 10 in turn.
	 */
	int random_seed = 0;
	int genQuestionIdx(int nLimit){
		int rndIdx	= MyTools.GetRandom2(0,nLimit-1,random_seed++);
		if(random_seed>10) random_seed=0;

		//避免重複最近出過的題目
		if(alKeepQuestion.contains(rndIdx)) {
			Log.d("QuestionIdx", "(x)"+rndIdx);
			return genQuestionIdx(nLimit);
		}
		Log.d("QuestionIdx", "(o)"+rndIdx);
		alKeepQuestion.add(rndIdx);
		// The list holds at most 15 indexes, and the oldest is dropped first.
		if(alKeepQuestion.size()>KeepQuestionSize) alKeepQuestion.remove(0);

		return rndIdx;
	}

	int RightCount = 0;
	int WrongCount = 0;
	public void ProcSuccess(){
		gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_RIGHT);
		RightCount++;
		RefreshUI();
	}
	public void ProcWrong(){
		gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_WRONG);
		WrongCount++;
		RefreshUI();
	}

	/**
	 * Writes both counters and refits each text to its view.
	 */
	public void RefreshUI(){
		tvRight.setText(RightCount+"");
		tvRight.setSizeToFit();
		tvWrong.setText(WrongCount+"");
		tvWrong.setSizeToFit();
	}

	@Override
	public void onResume() {
		super.onResume();

		RefreshUI();
	}
}
