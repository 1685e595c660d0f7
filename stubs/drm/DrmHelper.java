// Stand-in for the DRM module: no book is protected by it here.
package drm;

public class DrmHelper {
    public static boolean isDrmBook(int bookId) {
        return false;
    }
}
