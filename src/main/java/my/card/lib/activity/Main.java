package my.card.lib.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import my.card.lib.R;
import my.card.lib.app.Constants;
import my.card.lib.common.MyActivity;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.common.VM_Card2;
import my.card.lib.dialog.MainMenu;
import my.card.lib.myappbar.MyAppBar;

/**
 * The main screen: the page picker and the buttons that open the cards, the two quizzes and the
 * memory game, the main menu and the bar of promoted apps. The screens it opens are started by the
 * app through the StartActivity_* hooks, which are empty here.
 */
public class Main extends MyActivity {

    public ImageButton ibtnMenu;
    public SeekBar sbPages;
    public Animation aSlideInLeft;
    // Set off by the lite line before onCreate; no Normal/VisualMemory chooser is shown here.
    public boolean isShowModeDialog;

    Button btnOpenBook, btnQuizA, btnQuizB, btnMHouse;
    TextView tvPageNo;

    //region Main-Life Cycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The main screen runs before any card data is set, so MyActivity must not quit it.
        isMainActivity = true;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_main);

        gv.Cards_Data_Array_ResId = R.array.cards_data;

        // RestoreData reads the preferences named by gv.CateID, so that field must be set before
        // this screen is created.
        RestoreData();

        Init();

        // InitAnim uses the buttons Init looked up; called before Init, they would still be null.
        InitAnim();

        // ProcEvent also needs the views from Init, so it must come after it.
        ProcEvent();
    }
    //endregion

    public void Init() {
        // Kept for the whole process, so a reload of this screen keeps its state.
        if (gv.vm_card == null)
            gv.vm_card = new VM_Card2(gv);

        // The config names the latest version of this app under the cid key.
        gv.UpdateFlag = MyTools.TryParseFloat(gv.mConfigManager.get(gv.CateID, ""), 0)
                > MyTools.TryParseFloat(MyTools.GetAppVerStr(this), 0);

        ibtnMenu = (ImageButton) findViewById(R.id.ibtnMenu);
        sbPages = (SeekBar) findViewById(R.id.sbPages);
        tvPageNo = (TextView) findViewById(R.id.tvPageNo);
        btnOpenBook = (Button) findViewById(R.id.btnOpenBook);
        btnQuizA = (Button) findViewById(R.id.btnQuizA);
        btnQuizB = (Button) findViewById(R.id.btnQuizB);
        btnMHouse = (Button) findViewById(R.id.btnMHouse);

        // Progress runs from 0 to one less than the card count, one step per page.
        sbPages.setMax(gv.objAppData.getTotalCardsCount(null) - 1);
        // The label is filled once here; after this, only onProgressChanged updates it.
        UpdatePageNo();

        gv.myAppBar = (MyAppBar) findViewById(R.id.myAppBar);
        gv.myAppBar.Start();

        gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_APP_START);
    }

    public void InitAnim() {
        aSlideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left2);
        // One Animation object is shared by the four buttons, so they slide in together.
        btnOpenBook.setAnimation(aSlideInLeft);
        btnQuizA.setAnimation(aSlideInLeft);
        btnQuizB.setAnimation(aSlideInLeft);
        btnMHouse.setAnimation(aSlideInLeft);
    }

    public void ProcEvent() {
        ibtnMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                new MainMenu(getContext()).ShowMainMenuDialog();
            }
        });

        sbPages.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                UpdatePageNo();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        btnOpenBook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The zero-based progress is sent, so the first page goes out as 0.
                bundle.putInt("PageNo", sbPages.getProgress());
                intent.putExtras(bundle);
                StartActivity_Card(intent);
                // This has to follow the start the hook makes; if the hook starts nothing, the
                // transition has nothing to apply to.
                overridePendingTransition(R.anim.slide_in_right2, R.anim.slide_out_left2);
            }
        });

        btnQuizA.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                StartActivity_QuizA(new Intent());
                overridePendingTransition(R.anim.slide_in_right2, R.anim.slide_out_left2);
            }
        });

        btnQuizB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                StartActivity_QuizB(new Intent());
                overridePendingTransition(R.anim.slide_in_right2, R.anim.slide_out_left2);
            }
        });

        btnMHouse.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                DoMHouseClick();
            }
        });
    }

    /** Opens the memory game. */
    public void DoMHouseClick() {
        StartActivity_GameMemory(new Intent());
        overridePendingTransition(R.anim.slide_in_right2, R.anim.slide_out_left2);
    }

    void UpdatePageNo() {
        // Shows one-based numbers: progress 0 with max 29 reads "1 / 30".
        tvPageNo.setText((sbPages.getProgress() + 1) + " / " + (sbPages.getMax() + 1));
    }

    //region Launch hooks: empty here, the app sets the class and starts it
    public void StartActivity_Card(Intent intent) {
    }

    public void StartActivity_QuizA(Intent intent) {
    }

    public void StartActivity_QuizB(Intent intent) {
    }

    public void StartActivity_GameMemory(Intent intent) {
    }
    //endregion

    //region Save/Restore Data
    // The counters Card.SaveData keeps; the promotion rules add them up.
    public void RestoreData() {
        // The preferences file is named after the category, so each category keeps its own
        // counters.
        SharedPreferences sp = getSharedPreferences(gv.CateID, MODE_PRIVATE);
        // A missing key reads 0, as on a first start.
        gv.PuzzleFinishCount = sp.getInt(Constants.PREF_PUZZLE_FINISH_COUNT, 0);
        gv.ClickSpeechCount = sp.getInt(Constants.PREF_CLICK_SPEECH_COUNT, 0);
    }
    //endregion
}
