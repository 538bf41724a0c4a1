package my.card.lib.game.memory;

/**
 * What a level slot shows: its difficulty, its size ("4x3") and the stars won on it.
 */
public class LevelDataBase {
    public String Difficulty = "";
    public String LevelInfo = "";
    /**
     * Shown in the slot as a plain number.
     */
    public int Score = 0;
}
