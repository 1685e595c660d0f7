package reading;

/** The layers drawn over the reader's pages (bottom bar, ads). */
public class PageLayerManager {

    /** gives the page layers of a part of the reader */
    public interface PageLayerProvider {
    }
}
