/**
 * The application object piece of the game keeps a reference to; the MIDlet itself is
 * FOOTBALL2009.
 */
public class GameApp {
}
