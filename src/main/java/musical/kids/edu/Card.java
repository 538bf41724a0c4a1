package musical.kids.edu;

import android.content.Intent;
import android.os.Bundle;

/**
 * The app's card screen: the lite card screen, with the launch hooks of the screens it opens.
 */
public class Card extends my.card.lib.lite.Card {

    /**
     * The lite card screen's own launch steps run first; this screen then sends the intent on to
     * the lite puzzle screen.
     */
    @Override
    public void StartActivityForResult_Puzzle(Intent intent, Bundle bundle, int requestCode) {
        super.StartActivityForResult_Puzzle(intent, bundle, requestCode);
        intent.setClass(this, my.card.lib.lite.Puzzle.class);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void StartActivity_Collection(Intent intent) {
        intent.setClass(this, my.card.lib.lite.Coll.class);
        // Started for a result: the collection hands back the chosen card as "CardNo", and the
        // card screen moves to it.
        startActivityForResult(intent, COLLECTION_CLICK_REQUEST);
    }
}
