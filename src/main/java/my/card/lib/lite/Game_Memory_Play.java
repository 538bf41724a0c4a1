package my.card.lib.lite;

import my.card.lib.activity.Game_Memory_Play2;

/**
 * The lite build's memory game play: the board of Game_Memory_Play2.
 */
public class Game_Memory_Play extends Game_Memory_Play2 {
}
