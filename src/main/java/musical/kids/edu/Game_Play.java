/*
 * Memory-game play class whose onCreate and Init do nothing beyond calling the library base class.
 */
package musical.kids.edu;

import android.os.Bundle;

import my.card.lib.lite.Game_Memory_Play;

public class Game_Play extends Game_Memory_Play { 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void Init()
	{
		super.Init();
	}

}
