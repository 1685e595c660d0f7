package w8;

/** State of a serialized book that the font window is handed. */
public class SerialBookManager {
}
