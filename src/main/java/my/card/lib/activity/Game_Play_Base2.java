package my.card.lib.activity;

import android.support.v4.app.Fragment;

/**
 * The base of a memory game play shown inside Game_Memory_Main2: it holds the listener through
 * which the play asks its host to close it, to start the level again or to go to the next level.
 */
public class Game_Play_Base2 extends Fragment implements Game_Memory_Main2.IOnBackPressed {

    /**
     * Dispose asks the host to close the play, Restart to start the level again and NextLevel to
     * move on.
     */
    public interface onMemoryPlayEventListener {
        void Dispose();
        void Restart();
        void NextLevel();
    }

    // Null when the fragment was made again by the FragmentManager and no host set it
    onMemoryPlayEventListener mListener;

    public void SetMemoryPlayEventListener(onMemoryPlayEventListener listener) {
        mListener = listener;
    }

    /**
     * Stops what the play still has running; the host calls it before it replaces the play.
     */
    public void Dispose() {
    }

    /**
     * Back during the play ends the play, not the screen.
     */
    @Override
    public boolean onBackPressed() {
        // The play stops its own work before the host is told, since the host may replace the play
        // right after.
        Dispose();
        if (mListener != null)
            mListener.Dispose();
        // True is returned even with no listener set, so the play always claims the back press.
        return true;
    }
}
