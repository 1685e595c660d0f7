package reader;

/**
 * Auto scroll of the reader's pages (the field the screen keeps for it; nothing uses it yet).
 */
public class AutoScrollHelper {
}
