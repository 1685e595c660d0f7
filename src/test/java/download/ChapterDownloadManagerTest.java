package download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bc.TtsModeHelper;
import bc.TtsState;
import bc.TtsStatus;
import downloadkey.DownloadKeys;
import updatenotify.NotifyReporter;

@RunWith(RobolectricTestRunner.class)
public class ChapterDownloadManagerTest {

    @Test
    public void chapterDownloadsAreFoundByChapterAndBookAndClearedByPriority() {
        String base = URL.URL_BASE;
        URL.setBase("http://127.0.0.1:9");
        ChapterDownloadManager manager = ChapterDownloadManager.getInstance();
        String ahead = manager.download(7, 42, 1);
        String waited = manager.startDownload(7, 43, 0);
        assertEquals(PATH.getChapPathName(7, 42), ahead);
        assertEquals(42, PATH.getChapIDByChapPathName(ahead));
        assertEquals(-1, PATH.getChapIDByChapPathName("/x/book.txt"));
        assertTrue(manager.isDownloading(ahead));
        assertTrue(manager.isDownloading(DownloadKeys.buildKey("7")));
        assertTrue(manager.isDownloading(DownloadKeys.buildAltKey("7")));
        assertFalse(manager.isDownloading(DownloadKeys.buildKey("8")));
        assertTrue(DownloadStatus.getInstance().isRunning());

        manager.clearBookTasks(7, 1);
        assertFalse(manager.isDownloading(ahead));
        assertTrue(manager.isDownloading(waited));

        manager.cancel(waited);
        assertFalse(manager.isDownloading(DownloadKeys.buildKey("7")));
        assertFalse(DownloadStatus.getInstance().isRunning());
        URL.setBase(base);
    }

    @Test
    public void updateNoticeStateIsSavedPerBookAndUser() {
        SPHelper.getInstance().setString("account_user_name", "reader1");
        Account.getInstance().load(APP.getAppContext(), null);
        String id12 = String.valueOf(("12" + "reader1").hashCode());
        String id13 = String.valueOf(("13" + "reader1").hashCode());

        NotifyReporter.saveNotifyState("12", true);
        NotifyReporter.saveNotifyState("12", true);
        NotifyReporter.saveNotifyState("13", true);
        assertEquals(id12 + "," + id13, SPHelperTemp.getInstance().getString("serialNotify", ""));

        NotifyReporter.saveNotifyState("12", false);
        assertEquals(id13, SPHelperTemp.getInstance().getString("serialNotify", ""));
    }

    @Test
    public void listenModeStaysAfterPlayingStopsUntilCleared() {
        TtsState.setPlayState(0);
        assertTrue(TtsModeHelper.isTtsMode());
        TtsState.setPlayState(-1);
        assertTrue(TtsModeHelper.isTtsMode());
        TtsStatus.setPlayState(1);
        assertTrue(TtsModeHelper.isTwsMode());
        TtsStatus.setPlayMode(-1);
        assertFalse(TtsModeHelper.isTwsMode() || TtsModeHelper.isTtsMode());
    }
}
