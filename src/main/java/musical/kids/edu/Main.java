package musical.kids.edu;

import android.content.Intent;

/**
 * The app's start screen: the lite main screen, with the launch hooks of the screens it opens.
 */
public class Main extends my.card.lib.lite.Main {

    @Override
    public void StartActivity_Card(Intent intent) {
        intent.setClass(this, Card.class);
        startActivity(intent);
    }
}
