/*
 * Builds the chapter-cache key by prefixing the book id, so "7" gives "chapter_cache_7".
 */
package j9;

/** Keys under which the chapter cache of an online book is downloaded. */
public class CacheKeyHelper {

    public static String getKey(String bookId) {
        return "chapter_cache_" + bookId;
    }
}
