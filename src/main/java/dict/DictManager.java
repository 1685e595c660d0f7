package dict;

/** Dictionary manager of the reader (held in a field only). */
public class DictManager {
}
