/*
 * File helpers for chapter-end recommendations. Covers are stored in the cover directory under the
 * MD5 of their URL, and cached replies go where CoverImageLoader.getCacheFilePath puts them.
 */
package recommend;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.net.HttpChannel;

/** Files of the chapter-end recommendations: the fetched covers and the cached reply. */
public class ChapterRecommendHelper {

    /** Fetches a cover to its file, unless it is there already. */
    public static void download(String url, String path) {
        // An existing file skips the fetch, so a cover is downloaded once per path. A null or
        // empty URL is ignored.
        if (url == null || url.length() == 0 || FILE.isExist(path)) {
            return;
        }
        new HttpChannel().download(url, path);
    }

    public static String getCoverPath(String url) {
        // Hashing the URL gives a fixed-length name, so the same URL always maps to the same file.
        return PATH.getCoverDir() + MD5.getMD5(url);
    }

    public static boolean writeFile(byte[] data, String path) {
        return FILE.writeFile(data, path);
    }

    /** The cached reply of this key: the file loadLocalRecommend reads back. */
    public static String getDataPath(String key) {
        return CoverImageLoader.getCacheFilePath(key);
    }
}
