// Stand-in for the ad SDK's reading-page ad loader: no ad is ever available, so loading finds none.
package readad;

import android.support.v4.app.Fragment;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.tools.LOG;

import app.reader.chapter.BookContext;

public class ReadAdManager {

    public void setRenderConfig(RenderConfig config) {
    }

    public void init(Fragment fragment, BookContext book, LayoutCore core, int bookId) {
    }

    /** no fill: nothing is loaded */
    public void loadAd(int bookId) {
        LOG.D("ReadAdManager", "no ad for book " + bookId);
    }
}
