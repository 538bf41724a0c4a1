/*
 * Plays short sounds through two SoundPools that load each sound on first request and cache its
 * sound ID. Pool 2 is keyed by asset file name, pool 3 by resource ID. A first request only starts
 * loading, and the load-complete listener then plays the sound and records the stream ID. Later
 * requests play the cached ID at once. When a cache holds more entries than its limit, the whole
 * pool is released and rebuilt, and after Release both play methods return -1 until Init or ReInit
 * runs.
 */
package my.card.lib.common;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;

public class SoundManager_Base {

	/**
	 * Static, so muting applies to every instance; only playSound checks it, not playSound2.
	 */
	public static boolean isSoundTurnedOff;

	public SoundPool mSoundPool2;
	HashMap<String, Integer> mSoundPoolMap2;
	public int MaxSounds2=10;
	public int curPlayStreamID2=0;

	public SoundPool mSoundPool3;
	public HashMap<Integer, Integer> mSoundPoolMap3;
	public int MaxSounds3=10;
	public int curPlayStreamID3=0;
	
	/**
	 * Plays each sound as soon as it finishes loading, which is how a first request becomes
	 * audible.
	 */
	SoundPool.OnLoadCompleteListener Sound2LoadCompleteListener = 
			            new SoundPool.OnLoadCompleteListener() {
	 
			@Override
			public void onLoadComplete(SoundPool soundPool, int Id,
					                                           int status) {
				curPlayStreamID2 = mSoundPool2.play(Id, 1f, 1f, 1, 0, 1f);
			}
		 };


	SoundPool.OnLoadCompleteListener Sound3LoadCompleteListener =
			new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int Id,
										   int status) {
					curPlayStreamID3 = mSoundPool3.play(Id, 1f, 1f, 1, 0, 1f);
					Log.d("onLoadComplete3", "" + curPlayStreamID3);
				}
			};

	@SuppressWarnings("deprecation")
	public SoundPool CreateSoundPool(int MaxSound)
	{
		SoundPool result;
		// From API 21 the builder is used; older versions use the deprecated constructor on the
		// music stream.
		if (Build.VERSION.SDK_INT >= 21)
		{
			result=new SoundPool.Builder().setMaxStreams(MaxSound).build();
		}
		else
		{
			result=new SoundPool(MaxSound, AudioManager.STREAM_MUSIC, 1);
		}
		return result;
	}


	public Context mContext;
	
	 public SoundManager_Base(Context c)	
     {
		mContext=c;
		// Init can be overridden and runs here, before any subclass field initializers.
		Init();
     }

	public void Init()
	{
		// A limit of 0 or less leaves that pool and its map null.
		if(MaxSounds2>0) {
			mSoundPool2 = CreateSoundPool(MaxSounds2);
			mSoundPool2.setOnLoadCompleteListener(Sound2LoadCompleteListener);
			mSoundPoolMap2 = new HashMap<String, Integer>();
		}

		if(MaxSounds3>0)
		{
			mSoundPool3 = CreateSoundPool(MaxSounds3);
			mSoundPool3.setOnLoadCompleteListener(Sound3LoadCompleteListener);
			mSoundPoolMap3 = new HashMap<Integer, Integer>();
		}
	}
	
	/**
	 * Stops only the last stream recorded for each pool; earlier overlapping streams keep playing.
	 */
	public void stopSound() 
	{
		if(mSoundPool2!=null)
		{
			mSoundPool2.stop(curPlayStreamID2);
		}
		Log.d("stopSound3", "" + curPlayStreamID3);
		if(mSoundPool3!=null)
		{
			mSoundPool3.stop(curPlayStreamID3);
		}
	}
	
	public void ReInit()
	{
		Release();
		Init();
	}
 	
		public void Release()
   	    {
			if(mSoundPool2!=null)
			{
				mSoundPool2.release();
				mSoundPool2=null;
			}
			mSoundPoolMap2=null;

			if(mSoundPool3!=null)
			{
				mSoundPool3.release();
				mSoundPool3=null;
			}
			mSoundPoolMap3=null;
   	    }
		
	 /**
	  * Returns the cached sound ID when the sound was loaded before, otherwise the ID from load.
	  * It returns -1 when muted, after Release, or on an error.
	  */
	 public int playSound(int sound_idx) 
	 {
		 if(this.isSoundTurnedOff==true)
	     {
	         return -1;
	     }

           int load_streamID=-1;
		   if(mSoundPool3==null) {return load_streamID;}
		   int LoSoundID=-1;
           try 
           {
			   if (mSoundPoolMap3.containsKey(sound_idx))
			   {
					   LoSoundID = mSoundPoolMap3.get(sound_idx);
					   curPlayStreamID3 = mSoundPool3.play(LoSoundID, 1f, 1f, 1, 0, 1f);
					   return LoSoundID;
			   }
			   
			   
			   // The size is checked before the new entry is added. With a limit of 10, the pool
			   // is rebuilt when a twelfth distinct sound is requested, since 11 cached entries
			   // exceed 10.
			   if (mSoundPoolMap3.size() > MaxSounds3 )
			   {
				   mSoundPool3.release();
				   mSoundPool3 = null;
				   mSoundPoolMap3.clear();
			   }
			   
			   if (mSoundPool3 == null)
			   {
				   mSoundPool3 = CreateSoundPool(MaxSounds3);
				   mSoundPool3.setOnLoadCompleteListener(Sound3LoadCompleteListener);
			   }
			   
	           load_streamID = mSoundPool3.load(mContext, sound_idx, 1);
	           // Caching the new ID sends the next request for this resource down the play branch
	           // above.
	           mSoundPoolMap3.put(sound_idx, load_streamID);
        	} 
           	catch (Exception e) 
           	{
           		Log.e("playSound3()", e.getMessage());
           	}

		   return load_streamID;
	    }
	 
 	public int playSound2(Context c, String FileName) 
 	{
		if(mSoundPool2==null) return -1;
 		int LoSoundID=-1;
 		try {
				if (mSoundPoolMap2.containsKey(FileName))
				{
						 LoSoundID = mSoundPoolMap2.get(FileName);
						curPlayStreamID2 = mSoundPool2.play(LoSoundID, 1f, 1f, 1, 0, 1f);
						return LoSoundID;
				}

	             // The asset is opened before the size check, so a missing file throws and returns
	             // -1 without touching the pool.
	             AssetFileDescriptor Filedescriptor=c.getAssets().openFd(FileName);
	        	
	            if (mSoundPoolMap2.size() > MaxSounds2 )
	            {
	            	mSoundPool2.release();
	            	mSoundPool2 = null;
	                mSoundPoolMap2.clear();
	            }

	            if (mSoundPool2 == null)
	            {
	    			mSoundPool2 = CreateSoundPool(MaxSounds2);
	                mSoundPool2.setOnLoadCompleteListener(Sound2LoadCompleteListener);
	            }
	 			
	            int SoundID=-1;
	            SoundID = mSoundPool2.load(Filedescriptor, 1);
	 			mSoundPoolMap2.put(FileName, SoundID);
	 			LoSoundID = SoundID;
	 			// The descriptor is closed only after load has been called on it.
	 			Filedescriptor.close();
 			} 
 			catch (Exception e) 
 			{
 				Log.e("playSound2()", e.getMessage());
 			}

 			return LoSoundID;
 	}

	
}
