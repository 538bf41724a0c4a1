/*
 * Plays short sound effects through Android SoundPool in two ways. Six fixed effects are loaded
 * from raw resources into one pool when the shared instance is built. Sounds from asset files are
 * loaded on first request into a second, lazily created pool keyed by asset path. getInstance
 * hands out one shared object, playSound and stopSound act on the first pool, and playSound2 fills
 * and plays from the second. destroy releases both pools and clears the shared instance, so the
 * next getInstance call builds and loads everything again; isSoundTurnedOff silences only
 * playSound.
 */
package my.card.lib.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;

import java.util.HashMap;

import my.card.lib.R;

public class SoundManager_old {
	/**
	 * Shared instance; getInstance creates it on first call and destroy sets it back to null.
	 */
	private static SoundManager_old mSoundManager;
    private SoundPool mSoundPool;
    public boolean isSoundTurnedOff = false;
    /**
     * Stream ID from the last playSound call; stopSound stops only this stream, so an earlier
     * overlapping sound keeps playing.
     */
    public int curPlayStreamID = 0;
    private SparseArray<Integer> mSoundPoolMap;
    public static final int maxSounds = 6;
    public SoundPool mSoundPool2;
    HashMap<String, Integer> mSoundPoolMap2 = new HashMap<String, Integer>();
	/**
	 * Size limit for the asset pool: once its map holds more than this many keys, playSound2 drops
	 * and rebuilds the pool.
	 */
	int MaxSounds2 = 10;
    
    public static  int SOUNDPOOLSND_PRESS_BTN = 0;
    public static int SOUNDPOOLSND_TURN_PAGE = 1;
    public static int SOUNDPOOLSND_DIALOG_ENTER = 2;
    public static int SOUNDPOOLSND_APP_START = 3;
    public static int SOUNDPOOLSND_Fun_ONPEN = 4;
    public static int SOUNDPOOLSND_YA = 5;
    
    public SoundManager_old(Context context){
    	mSoundPool = CreateSoundPool(maxSounds);
        
    	mSoundPoolMap = new SparseArray<Integer>();
   
        //load from raw resource
    	
        mSoundPoolMap.put(SOUNDPOOLSND_PRESS_BTN, mSoundPool.load(context, R.raw.press_button, 1));
        mSoundPoolMap.put(SOUNDPOOLSND_TURN_PAGE, mSoundPool.load(context, R.raw.next3, 1));        
        mSoundPoolMap.put(SOUNDPOOLSND_DIALOG_ENTER, mSoundPool.load(context, R.raw.swish1, 1));        
        mSoundPoolMap.put(SOUNDPOOLSND_APP_START, mSoundPool.load(context, R.raw.app_start, 1));        
        mSoundPoolMap.put(SOUNDPOOLSND_Fun_ONPEN, mSoundPool.load(context, R.raw.fun_open, 1));        
        mSoundPoolMap.put(SOUNDPOOLSND_YA, mSoundPool.load(context, R.raw.ya, 1));        
    }

    public static SoundManager_old getInstance(Context context)
    {
        if(mSoundManager == null) 
            mSoundManager = new SoundManager_old(context);
        
        return mSoundManager;        
    }
    
    public int playSound(int id){
    	if(isSoundTurnedOff) 
    		return -1;
        // SoundPool.play returns 0 when it cannot play, so callers get 0 on that failure and -1
        // when sound is turned off.
        curPlayStreamID = mSoundPool.play( mSoundPoolMap.get(id), 1f, 1f, 1, 0, 1f );
    	
        return curPlayStreamID;
    }
    
    public void stopSound()
    {
        mSoundPool.stop(curPlayStreamID);
    }
   
    public void destroy(){
    	if(mSoundManager != null) {
    		if(mSoundManager.mSoundPool != null){
    			mSoundManager.mSoundPool.release();
    			mSoundManager.mSoundPool = null;
    			mSoundManager.mSoundPoolMap = null;
    		}
    		if(mSoundManager.mSoundPool2 != null){
    			mSoundManager.mSoundPool2.release();
    			mSoundManager.mSoundPool2 = null;
    			mSoundManager.mSoundPoolMap2 = null;
    		}    		
    	}
    	mSoundManager = null;
    }    
    /**
    播放聲音2(不在啟動程式時載入全部)
    string soundKey取得聲音檔的key */
	public int playSound2(Context context, String soundKey) {
		int sound = -1;
		try {

			// A key seen before already has a sample in the pool, so it is played at once without
			// loading again.
			if (mSoundPoolMap2.containsKey(soundKey)) {
				sound = mSoundPoolMap2.get(soundKey);
				mSoundPool2.play(sound, 1f, 1f, 1, 0, 1f);

			} else {

				AssetFileDescriptor afd = context.getAssets().openFd(soundKey);
				// Worked case: new keys load one by one until the map holds 11; the 12th new key
				// finds size 11 > 10, so the pool and all its samples are dropped and the map
				// starts over.
				if(mSoundPoolMap2.size() > MaxSounds2){
					mSoundPool2.release();
					mSoundPool2 = null;
					mSoundPoolMap2.clear();
				}
				// The pool is null on the first new key and right after the reset above, so it is
				// created here with the listener that plays each sample once loaded.
				if(mSoundPool2 == null){
					mSoundPool2 = CreateSoundPool(MaxSounds2);
					// a newly loaded sound is played as soon as loading finishes
					mSoundPool2.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
						@Override
						public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
							mSoundPool2.play(sampleId, 1f, 1f, 1, 0, 1f);
						}
					});	
				}
				
				
				// load is asynchronous: the sample ID is stored and returned now, but the sound
				// only plays from the listener once decoding finishes.
				sound = mSoundPool2.load(afd, 1);
				mSoundPoolMap2.put(soundKey, sound);
				afd.close();
			}

		} catch (Exception ex) {
			// Any failure, such as a missing asset, leaves the map unchanged and makes the method
			// return -1.
			Log.e("playSound2()", ex.getMessage());
			sound = -1;
		}
		return sound;
	}

    @TargetApi(21)
	@SuppressWarnings("deprecation")
    SoundPool CreateSoundPool(int maxStreams) {
        // API 21 and later use the builder; older versions use the deprecated constructor on the
        // music stream.
        if (Build.VERSION.SDK_INT >= 21)
            return new SoundPool.Builder().setMaxStreams(maxStreams).build();
        return new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 1);
    }
    
    
}
