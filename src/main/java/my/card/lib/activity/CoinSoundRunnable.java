/*
 * Plays the SOUNDPOOLSND_GETCOINS sound through the given quiz activity's sound manager each time
 * it runs.
 */
package my.card.lib.activity;

import my.card.lib.common.SoundManager;

class CoinSoundRunnable implements Runnable {

    final Quiz_Type_A activity;
    CoinSoundRunnable(Quiz_Type_A activity) {
        this.activity = activity;
    }
    public void run() {
        activity.gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_GETCOINS);
    }
}
