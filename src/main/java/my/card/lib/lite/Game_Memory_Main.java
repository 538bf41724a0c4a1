package my.card.lib.lite;

import my.card.lib.activity.Game_Memory_Main2;

/**
 * The lite build's memory game screen: the level pages and the play of Game_Memory_Main2.
 */
public class Game_Memory_Main extends Game_Memory_Main2 {
}
