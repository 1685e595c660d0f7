package chapter;

/** Chapter helper of the reader (held in a field only). */
public class ChapterHelper {
}
