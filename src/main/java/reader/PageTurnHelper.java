package reader;

/**
 * Turns the reader's pages for the reader screen (the field the screen keeps for it; nothing uses it yet).
 */
public class PageTurnHelper {
}
