package reader;

/** The reader that an open book (BookContext.setListener) reports to. */
public interface ReaderEventListener {
}
