package musical.kids.edu;

import android.content.Intent;

/**
 * The app's start screen: the lite main screen, with the launch hooks of the screens it opens.
 */
public class Main extends my.card.lib.lite.Main {

    /**
     * Each hook only sets which screen the intent opens. The extras the lite main screen put on
     * the intent go along unchanged.
     */
    @Override
    public void StartActivity_Card(Intent intent) {
        intent.setClass(this, Card.class);
        startActivity(intent);
    }

    @Override
    public void StartActivity_QuizA(Intent intent) {
        intent.setClass(this, my.card.lib.activity.Quiz_Type_A.class);
        startActivity(intent);
    }

    @Override
    public void StartActivity_QuizB(Intent intent) {
        intent.setClass(this, my.card.lib.lite.Quiz_Type_B.class);
        startActivity(intent);
    }

    @Override
    public void StartActivity_GameMemory(Intent intent) {
        intent.setClass(this, Game_Main.class);
        startActivity(intent);
    }
}
