/*
 * Holds one eagerly created ResumeNotifier shared through getInstance; calling its onResume has no
 * effect.
 */
package lifecycle;

/** Tells when the reader came back to the front. */
public class ResumeNotifier {
    private static final ResumeNotifier sInstance = new ResumeNotifier();

    public static ResumeNotifier getInstance() {
        return sInstance;
    }

    /** nothing here waits for the reader's return */
    public void onResume() {
    }
}
