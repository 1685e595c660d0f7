package feature;

/** Reading-state helper of the reader (held in a field only; not the web view's web.ReadStateHelper). */
public class ReadStateHelper {
}
