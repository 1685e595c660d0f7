package readerui;

/** The reader's tips; the reader only keeps a field of this type. */
public class ReaderTipHelper {
}
