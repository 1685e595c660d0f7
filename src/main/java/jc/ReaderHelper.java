package jc;

/** Reader helper (held in a field only). */
public class ReaderHelper {
}
