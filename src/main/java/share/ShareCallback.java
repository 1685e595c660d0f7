package share;

/** Result callback handed to a share card (the card only keeps it). */
public interface ShareCallback {
}
