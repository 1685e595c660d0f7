/*
 * Sends share requests through Share.onShare to QQ and QZone and checks the extras of the Activity
 * started for Tencent.REQUEST_SHARE. Answers are then fed back through Share.onActivityResult and
 * through a QQShareHandler of its own, and Results records each status that reaches the request's
 * ShareStatus. installQQ fakes an installed QQ in the package manager and is also used by
 * BookShareStatusTest.
 */
package share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.syhzx.wyxiaoshuo.R;
import com.tencent.tauth.Tencent;
import com.torbedor.iReader.Platform.Share.MessageReq;
import com.torbedor.iReader.Platform.Share.MessageReqBook;
import com.torbedor.iReader.Platform.Share.MessageReqImage;
import com.torbedor.iReader.Platform.Share.MessageReqNote;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.ShareEnum;
import com.torbedor.iReader.Platform.Share.ShareStatus;
import com.torbedor.iReader.Platform.Share.ShareUtil;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QQShareHandlerTest {

    /** Records the results that reach the share's status. */
    static class Results extends ShareStatus {
        /**
         * Each entry is the type and the message joined by a colon, such as "0:null".
         */
        final List<String> got = new ArrayList<String>();

        @Override
        public void onShareStatus(MessageReq req, int type, String msg) {
            got.add(type + ":" + msg);
            // super still runs, so ShareStatus's own handling proceeds as it would in the app.
            super.onShareStatus(req, type, msg);
        }
    }

    private Activity activity;
    private Results status;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        status = new Results();
    }

    /**
     * A package named Tencent.QQ_PACKAGE in Robolectric's package manager is enough for the share
     * code to find QQ.
     */
    static void installQQ(Activity activity) {
        PackageInfo qq = new PackageInfo();
        qq.packageName = Tencent.QQ_PACKAGE;
        shadowOf(activity.getPackageManager()).installPackage(qq);
    }

    private MessageReqBook book() {
        MessageReqBook req = new MessageReqBook("Moby Dick", "I am reading", "I am reading 《Moby Dick》", "shelf",
                ShareUtil.getTypeBook(), "http://127.0.0.1/share/12?p=1", ShareUtil.getDefaultCoverPath(), "/books/moby.txt");
        req.mBookId = 12;
        // With isHideEdit set, onShare starts QQ at once, so there is no edit dialog to confirm,
        // unlike in BookShareStatusTest.
        req.isHideEdit = true;
        return req;
    }

    /**
     * Takes the next Activity started for a result, checks that it carries Tencent.REQUEST_SHARE,
     * and returns its extras.
     */
    private Bundle sent() {
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Tencent.REQUEST_SHARE, sent.requestCode);
        return sent.intent.getExtras();
    }

    @Test
    public void qqInstalled_bookGoesToQQ_andItsAnswerReachesTheStatus() {
        installQQ(activity);
        MessageReqBook req = book();
        Share.getInstance().onShare(activity, ShareEnum.QQ, req, status);
        Bundle p = sent();
        // A book sent to QQ gets req_type 1, and the summary is the constructor's third text.
        // targetUrl keeps the request URL and appends uique as a further parameter.
        assertEquals(1, p.getInt("req_type"));
        assertEquals("Moby Dick", p.getString("title"));
        assertEquals("I am reading 《Moby Dick》", p.getString("summary"));
        assertTrue(p.getString("targetUrl").startsWith("http://127.0.0.1/share/12?p=1&uique="));
        assertEquals(req.mImageURL, p.getString("imageUrl"));

        // a disabled handler skips exactly one answer
        QQShareHandler handler = new QQShareHandler(activity, req);
        // With its handling disabled, this handler hears the answer but records nothing.
        handler.disableResultHandling();
        handler.onActivityResult(Tencent.REQUEST_SHARE, Activity.RESULT_OK, new Intent());
        assertTrue(status.got.isEmpty());
        // The same answer routed through Share does reach the status: type 0 with a null message,
        // followed by the success toast.
        Share.getInstance().onActivityResult(Tencent.REQUEST_SHARE, Activity.RESULT_OK, new Intent());
        assertEquals(Arrays.asList("0:null"), status.got);
        assertEquals(APP.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qzoneNote_cancelled_andPictureWithoutImage_fails() {
        installQQ(activity);
        MessageReqNote note = new MessageReqNote("Note", "excerpt", "", "reading", ShareUtil.getTypeNote(), ShareUtil.getDefaultCoverPath());
        note.isHideEdit = true;
        Share.getInstance().onShare(activity, ShareEnum.QQ_ZONE, note, status);
        Bundle p = sent();
        // QZone gets req_type 3, the image as a one-item list, and URL_SHARE_BASE as
        // imageLocalUrl.
        assertEquals(3, p.getInt("req_type"));
        assertEquals(Arrays.asList(note.mImageURL), p.getStringArrayList("imageUrl"));
        assertEquals(URL.URL_SHARE_BASE, p.getString("imageLocalUrl"));
        // A cancelled answer with no Intent records nothing.
        Share.getInstance().onActivityResult(Tencent.REQUEST_SHARE, Activity.RESULT_CANCELED, null);
        assertTrue(status.got.isEmpty());

        // This is an image request whose image path is empty.
        MessageReqImage image = new MessageReqImage("t", "c", "", "reading", "image", "", null);
        image.isHideEdit = true;
        Share.getInstance().onShare(activity, ShareEnum.QQ, image, status);
        // Exactly one status arrives, of type 2, without any answer being fed back.
        assertEquals(1, status.got.size());
        assertTrue(status.got.get(0).startsWith("2:"));
    }
}
