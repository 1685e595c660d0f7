package support;

/** Reading support of the reader (held in a field only). */
public class ReadSupport {
}
