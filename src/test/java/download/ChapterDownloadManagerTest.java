/*
 * Checks how ChapterDownloadManager keeps track of chapter downloads in one run. It queues two
 * chapters of book 7 with different third arguments and looks them up by chapter path and by book
 * key. It then removes them in two steps. The assertions follow the call order, because each step
 * changes the manager's state and DownloadStatus.
 */
package download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import downloadkey.DownloadKeys;

@RunWith(RobolectricTestRunner.class)
public class ChapterDownloadManagerTest {

    @Test
    public void chapterDownloadsAreFoundByChapterAndBookAndClearedByPriority() {
        String base = URL.URL_BASE;
        // Every request in this test goes to this local base, and the saved value is put back as
        // the last step.
        URL.setBase("http://127.0.0.1:9");
        ChapterDownloadManager manager = ChapterDownloadManager.getInstance();
        // download returns the chapter's local path, which also serves as the task's key. The
        // third argument is what clearBookTasks matches later: 1 here, and 0 for waited.
        String ahead = manager.download(7, 42, 1);
        String waited = manager.startDownload(7, 43, 0);
        assertEquals(PATH.getChapPathName(7, 42), ahead);
        // The path maps back to chapter id 42, while a path not shaped like a chapter path gives
        // -1.
        assertEquals(42, PATH.getChapIDByChapPathName(ahead));
        assertEquals(-1, PATH.getChapIDByChapPathName("/x/book.txt"));
        assertTrue(manager.isDownloading(ahead));
        // A book is found by either key form built from its id as text, and book 8 has no task.
        assertTrue(manager.isDownloading(DownloadKeys.buildKey("7")));
        assertTrue(manager.isDownloading(DownloadKeys.buildAltKey("7")));
        assertFalse(manager.isDownloading(DownloadKeys.buildKey("8")));
        // The status reports running while a task remains.
        assertTrue(DownloadStatus.getInstance().isRunning());

        // Only book 7's task whose third argument was 1 is removed, so waited, started with 0,
        // stays.
        manager.clearBookTasks(7, 1);
        assertFalse(manager.isDownloading(ahead));
        assertTrue(manager.isDownloading(waited));

        manager.cancel(waited);
        // Once the last task is cancelled, no book key matches and the status is no longer
        // running.
        assertFalse(manager.isDownloading(DownloadKeys.buildKey("7")));
        assertFalse(DownloadStatus.getInstance().isRunning());
        URL.setBase(base);
    }
}
