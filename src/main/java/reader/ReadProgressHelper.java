package reader;

/**
 * The reader's progress bar helper (the field the screen keeps for it; nothing uses it yet).
 */
public class ReadProgressHelper {
}
