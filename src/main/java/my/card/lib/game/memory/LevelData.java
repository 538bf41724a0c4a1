package my.card.lib.game.memory;

/**
 * A level row of a memory game pack is "Difficulty|ColumnsRows" (e.g. "2|4x3"); these are the
 * field positions after splitting it on '|'.
 */
public class LevelData {
    /**
     * Index of "2" in the split "2|4x3".
     */
    public static final int xml_Difficulty = 0;
    public static final int xml_ColumnsRows = 1;
}
