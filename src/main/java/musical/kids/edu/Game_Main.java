/*
 * Hands all setup to the library base class; its only behavior of its own is choosing the play
 * object.
 */
package musical.kids.edu;

import android.os.Bundle;

import my.card.lib.lite.Game_Memory_Play;
import my.card.lib.lite.Game_Memory_Main;

public class Game_Main extends Game_Memory_Main {
	
	@Override
  	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	@Override
	public void Init() {
		super.Init();		
	}
    
	/**
	 * Builds a new Game_Play on every call and never reuses one.
	 */
	@Override
	public Game_Memory_Play GetGameMemoryPlayFragment()
	{
		return new Game_Play();
	}
	
   

}
