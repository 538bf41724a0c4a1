/*
 * Maps fixed sound indexes to raw resources and plays them through the base class's resource pool,
 * which loads each sound on its first use.
 */
package my.card.lib.common;

import android.content.Context;

import java.util.HashMap;

import my.card.lib.R;

public class SoundManager extends SoundManager_Base {

	 private static SoundManager mSoundManager;
	 /**
	  * Single shared instance, built with the first context given.
	  */
	 public static SoundManager getInstance(Context c)
	 {
		 if(mSoundManager==null)
		 {
			 mSoundManager=new SoundManager(c);
		 }
		 return mSoundManager;
	 }
	 
	HashMap<Integer, Integer> mySoundPoolMap;
	public static int SOUNDPOOLSND_PRESS_BTN=0;
	public static int SOUNDPOOLSND_TURN_PAGE=1;
	public static int SOUNDPOOLSND_DIALOG_ENTER=2;
	public static int SOUNDPOOLSND_APP_START=3;
	public static int SOUNDPOOLSND_Fun_ONPEN=4;
	public static int SOUNDPOOLSND_YA=5;
	public static int SOUNDPOOLSND_WRONG=6;
	public static int SOUNDPOOLSND_RIGHT=7;
	public static int SOUNDPOOLSND_GETCOINS=8;
	
	
	public SoundManager(Context c) {
		super(c);
	}

	/**
	 * Called from the base constructor before this class's field initializers run. The pool sizes
	 * must therefore be set before super.Init, and mySoundPoolMap must have no initializer, or it
	 * would replace the map built here.
	 */
	@Override
	public void Init()
	{
		this.MaxSounds2=10;
		this.MaxSounds3=10;
		super.Init();
		mySoundPoolMap = new HashMap<Integer, Integer>();
		mySoundPoolMap.put(SOUNDPOOLSND_PRESS_BTN, R.raw.press_button);
		mySoundPoolMap.put(SOUNDPOOLSND_TURN_PAGE, R.raw.next3);
		mySoundPoolMap.put(SOUNDPOOLSND_DIALOG_ENTER, R.raw.swish1);
		mySoundPoolMap.put(SOUNDPOOLSND_APP_START, R.raw.app_start);
		mySoundPoolMap.put(SOUNDPOOLSND_Fun_ONPEN, R.raw.fun_open);		
		mySoundPoolMap.put(SOUNDPOOLSND_YA, R.raw.ya);
		mySoundPoolMap.put(SOUNDPOOLSND_WRONG, R.raw.wrong2);
		mySoundPoolMap.put(SOUNDPOOLSND_RIGHT, R.raw.right4);
		mySoundPoolMap.put(SOUNDPOOLSND_GETCOINS, R.raw.get_coins);

	}
	
	@Override
	public int playSound(int sound_idx)
	{
		// Unknown indexes return -1 without touching the pool.
		if(mySoundPoolMap.containsKey(sound_idx))
		{
			int id = super.playSound(mySoundPoolMap.get(sound_idx));
			return id;
		}
		else
		{
			return -1;
		}
	}

}
