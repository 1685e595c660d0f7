package readassist;

/** Reading assistant of the reader (held in a field only). */
public class ReadAssistant {
}
