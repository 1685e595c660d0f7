/*
 * Sets types to the six image extensions after the base constructor has run. It sends 809 ahead of
 * the base walk, so the screen switches mode before any result arrives.
 */
package na;

import android.os.Handler;

import com.torbedor.iReader.bookshelf.item.FileItem;

import java.util.ArrayList;

/** Gathers the images in and under the listed entries; 809 with arg1 1 enters image-search mode. */
public class ImageSearchTask extends LocalSearchTask {
    public static final String[] IMAGE_TYPES = {"jpg", "jpeg", "png", "bmp", "gif", "webp"};

    public ImageSearchTask(ArrayList<FileItem> sources, Handler handler) {
        super(sources, handler);
        types = IMAGE_TYPES;
    }

    @Override
    public void run() {
        send(809, 1, null);
        super.run();
    }
}
