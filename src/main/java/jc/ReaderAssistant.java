package jc;

/** Reading assistant of the reader (held in a field only). */
public class ReaderAssistant {
}
