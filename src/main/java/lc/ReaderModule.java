package lc;

/** A module of the reader that the reader screen holds (its field readerModule). */
public class ReaderModule {
}
