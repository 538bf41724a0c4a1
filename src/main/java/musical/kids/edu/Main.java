package musical.kids.edu;

/**
 * The app's start screen: the lite main screen, with the launch hooks of the screens it opens.
 */
public class Main extends my.card.lib.lite.Main {
}
