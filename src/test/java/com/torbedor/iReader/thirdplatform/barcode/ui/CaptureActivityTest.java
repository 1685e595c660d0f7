/*
 * Runs the scanner activity under Robolectric with a local QrServer as the URL base. It feeds the
 * camera synthetic preview frames with codes drawn by zxing and checks what each code leads to: a
 * toast, a started activity, a dialog or scanning again. Decoding and network replies run off the
 * main thread, so waitFor polls the main looper until one of those kinds shows. Private camera and
 * decoder state is read by reflection from the CameraManager singleton and from the activity. A
 * test must call open before show; tearDown destroys the preview surface and stops the server.
 */
package com.torbedor.iReader.thirdplatform.barcode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.local.filelocal.LocalBookFragment;
import com.torbedor.iReader.tools.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

import bookshelf.BookShelfController;
import hd.CameraManager;
import mb.FragmentHostActivity;
import n6.WebActivity;
import server.QrServer;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    /**
     * The kinds waitFor can wait for. ARMED means the camera is previewing and a decode handler
     * exists.
     */
    private static final int TOAST = 0, STARTED = 1, DIALOG = 2, ARMED = 3;

    /**
     * Serves the replies to app codes and the book files. Its base becomes the app's URL base in
     * setUp.
     */
    private QrServer server;
    private ActivityController<CaptureActivity> controller;
    private CaptureActivity activity;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new QrServer();
        URL.setBase(server.getBase());
    }

    @After
    public void tearDown() {
        // Runs only if a test opened the screen. Destroying the preview surface through the
        // activity's callback lets its decode thread end, as the last test shows, so no decoder
        // keeps running into the next test.
        if (activity != null) {
            surfaceCallback().surfaceDestroyed(holder());
        }
        // A test that stops the server itself sets it to null, so it is not stopped twice.
        if (server != null) {
            server.stop();
        }
    }

    private void open(boolean cameraGranted) {
        // The camera permission must be granted before setup, because with it refused the screen
        // never creates its decode thread.
        if (cameraGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
        controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        activity = controller.get();
        // Reports a 320 by 470 surface to the activity's callback, as a real preview surface
        // would, then idles the main looper.
        holder().emitSurfaceChanged(PixelFormat.OPAQUE, 320, 470);
        idle();
    }

    private ShadowSurfaceView.FakeSurfaceHolder holder() {
        return shadowOf((SurfaceView) activity.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
    }

    private SurfaceHolder.Callback surfaceCallback() {
        // Takes the first registered callback, relying on the activity's callback being the only
        // one.
        return holder().getCallbacks().iterator().next();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so the field must be declared
        // there and not inherited.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static Camera camera() throws Exception {
        // The CameraManager singleton's private camera. It may be null, which armed checks before
        // asking anything else.
        return (Camera) field(CameraManager.getInstance(), "camera");
    }

    /** scanning is live: the camera previews and the next frame goes to the decoder */
    private static boolean armed() throws Exception {
        return camera() != null && shadowOf(camera()).isPreviewing() && field(CameraManager.getInstance(), "decodeHandler") != null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** lets the decoder, the HTTP thread and the main looper run until the kind of thing shows */
    private Object waitFor(int kind) throws Exception {
        // Runs up to 1000 rounds of idling plus a 10 ms sleep, about ten seconds in all, then
        // fails with the kind's number.
        for (int i = 0; i < 1000; i++) {
            idle();
            // For DIALOG a ProgressDialog counts as nothing, so a progress dialog shown first is
            // waited past until an alert with buttons appears.
            Object seen = kind == TOAST ? ShadowToast.getTextOfLatestToast()
                    : kind == STARTED ? shadowOf(app).peekNextStartedActivity()
                    : kind == DIALOG ? (ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog ? null : ShadowAlertDialog.getLatestAlertDialog())
                    : armed() ? Boolean.TRUE : null;
            if (seen != null) {
                return seen;
            }
            // Sleeping gives the decoder and HTTP threads real time to run, which idling the main
            // looper alone does not.
            Thread.sleep(10);
        }
        throw new AssertionError("nothing of kind " + kind);
    }

    /**
     * the camera delivers a 640x480 NV21 frame with the code drawn in the framing rectangle (text null: nothing).
     * zxing's detector misreads the perfect QR codes of a few texts, which a real camera would send again a
     * little different; such a code is drawn at the next error correction level instead.
     */
    private void show(String text, BarcodeFormat format) throws Exception {
        // The frame is delivered only once the scanner is armed, so a decoder is waiting for it.
        waitFor(ARMED);
        byte[] frame = null;
        // Levels are tried in zxing's order L, M, Q, H. Null text and non-QR formats stop at the
        // first frame, and if no level reads back, the last frame drawn is sent.
        for (ErrorCorrectionLevel level : ErrorCorrectionLevel.values()) {
            frame = frame(text, format, level);
            if (text == null || format != BarcodeFormat.QR_CODE || readable(frame)) {
                break;
            }
        }
        // The frame goes to the preview callback the app registered, as a single camera frame.
        shadowOf(camera()).invokePreviewCallback(frame);
    }

    private static byte[] frame(String text, BarcodeFormat format, ErrorCorrectionLevel level) throws Exception {
        // NV21 layout: 640*480 = 307200 luminance bytes, then 153600 interleaved chroma bytes,
        // 460800 bytes in all.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // Luminance 255 paints the frame white, and chroma 128 is neutral, so the image has no
        // colour.
        Arrays.fill(frame, 0, 640 * 480, (byte) 255);
        Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
        if (text != null) {
            // Drawing inside the framing rectangle of a 640x480 preview puts the code where the
            // scanner crops its luminance source.
            Rect rect = CameraManager.getInstance().getFramingRectInPreview(640, 480);
            boolean square = format == BarcodeFormat.QR_CODE;
            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            if (square) {
                hints.put(EncodeHintType.ERROR_CORRECTION, level);
            }
            // A QR code is a square whose side is the rectangle's height less 10. A linear code is
            // as wide as the rectangle less 20 and half its height. The centring below uses the
            // returned matrix's own size.
            BitMatrix code = new MultiFormatWriter().encode(text, format, square ? rect.height() - 10 : rect.width() - 20,
                    square ? rect.height() - 10 : rect.height() / 2, hints);
            // Centres the code on the rectangle: for example, a 200-wide matrix in a rectangle
            // centred at x 320 starts at column 220.
            int left = rect.centerX() - code.getWidth() / 2;
            int top = rect.centerY() - code.getHeight() / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        // Dark modules set luminance to 0, indexed row by row at 640 bytes a row;
                        // chroma is left neutral.
                        frame[(top + y) * 640 + left + x] = 0;
                    }
                }
            }
        }
        return frame;
    }

    /** zxing reads a code in the frame's framing rectangle, as the scanner's decoder does */
    private static boolean readable(byte[] frame) {
        try {
            new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(CameraManager.getInstance().buildLuminanceSource(frame, 640, 480))));
            return true;
        } catch (NotFoundException e) {
            return false;
        }
    }

    private void scanQr(String text) throws Exception {
        show(text, BarcodeFormat.QR_CODE);
    }

    private Intent started() throws Exception {
        waitFor(STARTED);
        // waitFor only peeks, so the intent is taken here, which clears it for the next started
        // call.
        return shadowOf(app).getNextStartedActivity();
    }

    private void click(int button) throws Exception {
        // Waits for a non-progress alert dialog, clicks the given button and idles so the button's
        // handler runs.
        AlertDialog dialog = (AlertDialog) waitFor(DIALOG);
        dialog.getButton(button).performClick();
        idle();
    }

    private void assertToastAndScanningAgain(String toast) throws Exception {
        // The toast must match, and the scanner must already be armed again by the time the toast
        // shows.
        assertEquals(toast, waitFor(TOAST));
        assertTrue(armed());
    }

    @Test
    public void opensFullScreenWithHintsBelowTheFrameAndScansOnceTheCameraIsAllowed() throws Exception {
        open(true);
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The hint and the torch sit 16 dp and 88 dp below the framing rectangle's bottom,
        // converted to pixels with Util.dipToPixel.
        int frameBottom = CameraManager.getInstance().getFramingRect().bottom;
        View hint = activity.findViewById(R.id.tvBarContent);
        View torch = activity.findViewById(R.id.rlFlashLight);
        assertEquals(frameBottom + Util.dipToPixel(activity, 16), ((RelativeLayout.LayoutParams) hint.getLayoutParams()).topMargin);
        assertEquals(frameBottom + Util.dipToPixel(activity, 88), ((RelativeLayout.LayoutParams) torch.getLayoutParams()).topMargin);
        assertEquals(View.VISIBLE, torch.getVisibility());
        assertTrue(armed());
    }

    @Test
    public void refusedCameraOffersTheSettingsAndFinishes() throws Exception {
        open(false);
        // Without the permission no decode thread exists, and the camera permission is requested
        // instead.
        assertNull(field(activity, "decodeThread"));
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        // The denial is delivered with the same request code the activity used, so the activity
        // matches it as its camera request.
        activity.onRequestPermissionsResult(code, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // The positive button of the resulting dialog leads to the app details settings page, and
        // the scanner finishes.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void isbnOpensTheBookPageAfterAFrameWithNothing() throws Exception {
        open(true);
        // A blank white frame decodes to nothing, so the scanner arms again and starts no
        // activity.
        show(null, null);
        waitFor(ARMED);
        assertNull(shadowOf(app).peekNextStartedActivity());
        show("9787020002207", BarcodeFormat.EAN_13);
        Intent intent = started();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        // An EAN-13 ISBN is appended to the barcode URL as an isbn query parameter.
        assertEquals(URL.BARCODE_URL + "&isbn=9787020002207", intent.getStringExtra("url"));
    }

    @Test
    public void appCodeWithABookListAddsTheBooksOnConfirm() throws Exception {
        String base = server.getBase();
        // The two files the list points to; the second entry also carries Type and Source fields.
        server.put("/book/a.txt", "first".getBytes());
        server.put("/book/b.txt", "second".getBytes());
        JSONArray list = new JSONArray()
                .put(new JSONObject().put("Name", "甲").put("FileName", "a.txt").put("DownloadURL", base + "/book/a.txt"))
                .put(new JSONObject().put("Name", "乙").put("FileName", "b.txt").put("DownloadURL", base + "/book/b.txt").put("Type", 1).put("Source", 5));
        server.putLookup("/qr/list", "QRDownload", new JSONObject().put("List", list));
        open(true);
        scanQr(base + "/qr/list");
        AlertDialog dialog = (AlertDialog) waitFor(DIALOG);
        // The message names the first book and the number of books, 2, placed between the shared
        // string resources.
        assertEquals(APP.getString(R.string.barcode_scan_data) + "《甲》" + APP.getString(R.string.barcode_deng) + "2" + APP.getString(R.string.barcode_add_bookshelf),
                shadowOf(dialog).getMessage().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("《甲》" + APP.getString(R.string.add_bookshelf_succ), ShadowToast.getTextOfLatestToast());
        // Confirming ends the screen with result code 10 while the files are still being fetched,
        // hence the polling below.
        assertEquals(10, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        File a = new File(PATH.getBookDir() + "a.txt");
        File b = new File(PATH.getBookDir() + "b.txt");
        // Polls up to 500 times at 10 ms, about five seconds, for both files to land in the book
        // directory.
        for (int i = 0; i < 500 && !(a.isFile() && b.isFile()); i++) {
            Thread.sleep(10);
        }
        assertTrue(a.isFile() && b.isFile());
        // Both downloaded paths must also be on the shelf.
        assertTrue(BookShelfController.getInstance().isOnShelf(a.getPath()) && BookShelfController.getInstance().isOnShelf(b.getPath()));
    }

    @Test
    public void appCodeRepliesOpenLinksShowErrorsAndOtherwiseScanAgain() throws Exception {
        String base = server.getBase();
        // Four lookup replies and one plain HTML page; what each one leads to is checked in turn
        // below.
        server.putLookup("/qr/in", "QRLink", new JSONObject().put("Type", "inside").put("Url", base + "/page"));
        server.putLookup("/qr/out", "QRLink", new JSONObject().put("Type", "outside").put("Url", base + "/out"));
        server.putLookup("/qr/err", "QRError", new JSONObject().put("Message", "已过期"));
        server.putLookup("/qr/new", "QRUnknown", new JSONObject());
        server.put("/qr/html", "<html><body>page</body></html>".getBytes());
        open(true);

        scanQr(base + "/qr/in");
        assertEquals(base + "/page", started().getStringExtra("url"));
        // After each launch the screen is paused and resumed, as on return from the opened page,
        // so scanQr can wait for scanning to be armed again.
        controller.pause().resume();
        scanQr(base + "/qr/out");
        // An outside link goes to ACTION_VIEW with the link as its data, not to the in-app web
        // page.
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(base + "/out"), browser.getData());
        controller.pause().resume();
        scanQr(base + "/qr/html");
        // A URL that answers with plain HTML is opened as a web page at that same URL.
        assertEquals(base + "/qr/html", started().getStringExtra("url"));
        controller.pause().resume();

        scanQr(base + "/qr/err");
        // An error reply's message is shown as a toast, word for word.
        assertToastAndScanningAgain("已过期");
        // Clearing toasts keeps waitFor(TOAST) from returning the previous one.
        ShadowToast.reset();
        scanQr(base + "/qr/new");
        // An unknown reply kind falls back to the barcode_get_error toast.
        assertToastAndScanningAgain(APP.getString(R.string.barcode_get_error));
    }

    @Test
    public void appCodeWithoutTheServerToastsAndScansAgain() throws Exception {
        // The code still points at the server's base, but nothing listens once the server stops.
        // Setting the field to null keeps tearDown from stopping it again.
        String code = server.getBase() + "/qr/1";
        server.stop();
        server = null;
        open(true);
        scanQr(code);
        assertToastAndScanningAgain(APP.getString(R.string.tip_net_error));
    }

    @Test
    public void plainTextOpensTheResultScreen() throws Exception {
        open(true);
        scanQr("你好, reader");
        Intent intent = started();
        assertEquals(ResultActivity.class.getName(), intent.getComponent().getClassName());
        // The result screen is built from the captured intent to check that the scanned text
        // reached it.
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        assertEquals("你好, reader", findText(result.findViewById(android.R.id.content)));
    }

    private static String findText(View view) {
        // A depth-first search that returns the first TextView's text, even an empty one, or null
        // if the tree has no TextView.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = findText(group.getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    @Test
    public void wifiCodeOpensTheLocalBookPageOnceStorageIsAllowed() throws Exception {
        // This code leads to the local book page rather than the link dialog.
        String code = "http://192.168.1.5:8080/";
        open(true);
        scanQr(code);
        // Without storage permission, the scan asks for READ_EXTERNAL_STORAGE and goes back to
        // scanning. The only started activity is the permission request itself.
        waitFor(ARMED);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).peekNextStartedActivity());

        // With storage granted, the same code starts FragmentHostActivity. Its LocalBookFragment,
        // tagged by its class name, gets the Wi-Fi flag and the scanned URL as arguments.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        scanQr(code);
        Intent intent = started();
        assertEquals(FragmentHostActivity.class.getName(), intent.getComponent().getClassName());
        FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        LocalBookFragment page = (LocalBookFragment) host.getSupportFragmentManager().findFragmentByTag(LocalBookFragment.class.getName());
        Bundle args = page.getArguments();
        assertTrue(args.getBoolean("IS_FROM_WIFISENDBOOK"));
        assertEquals(code, args.getString("WIFI_SERVER_URL"));
    }

    @Test
    public void otherLinkAsksThenOpensTheBrowserOrScansAgain() throws Exception {
        String link = "https://example.org/a";
        open(true);
        scanQr(link);
        // The dialog message wraps the link between the scan-link string and the open string.
        AlertDialog dialog = (AlertDialog) waitFor(DIALOG);
        assertEquals(APP.getString(R.string.barcode_scan_link) + link + APP.getString(R.string.barcode_open), shadowOf(dialog).getMessage().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        // With no app able to view the link, confirming shows the barcode_no_browser_open toast
        // and scans again.
        assertToastAndScanningAgain(APP.getString(R.string.barcode_no_browser_open));

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers an activity for ACTION_VIEW of the link, so the package manager resolves the
        // intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), browser);
        // Resetting drops the first dialog, so waitFor(DIALOG) waits for the new one.
        ShadowAlertDialog.reset();
        scanQr(link);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Uri.parse(link), started().getData());
    }

    @Test
    public void unsupportedFormatScansAgain() throws Exception {
        open(true);
        // Cleared so the BEvent check sees only the logs from this scan.
        ShadowLog.clear();
        show("ABC-123", BarcodeFormat.CODE_128);
        waitFor(ARMED);
        // The unsupported format is logged under the BEvent tag with sd0502, and scanning was
        // already armed again above.
        assertTrue(ShadowLog.getLogsForTag("BEvent").toString().contains("sd0502"));
    }

    @Test
    public void torchFollowsTheButtonAndIsOffWhenLeaving() throws Exception {
        open(true);
        Camera camera = camera();
        TextView label = (TextView) activity.findViewById(R.id.tvSwitch);
        // The torch starts off, and the label offers the open action.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertEquals(APP.getString(R.string.open), label.getText().toString());
        activity.findViewById(R.id.rlFlashLight).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals(APP.getString(R.string.close), label.getText().toString());
        activity.findViewById(R.id.rlFlashLight).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        // The torch is turned on a third time so the pause can show that leaving the screen turns
        // it off.
        activity.findViewById(R.id.rlFlashLight).performClick();
        controller.pause();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }

    @Test
    public void noCodeHintAfterTenSecondsAndBackFinishesWithoutIt() throws Exception {
        open(true);
        View hint = activity.findViewById(R.id.tvBarContent);
        View errorHint = activity.findViewById(R.id.tvBarErrorHint);
        // Ten seconds with no code swap the normal hint for the error hint.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, errorHint.getVisibility());
        assertEquals(View.INVISIBLE, hint.getVisibility());

        // The error hint shown above is hidden by the end: after the pause, the resume and the
        // back press, ten more seconds do not bring it back.
        controller.pause().resume();
        activity.findViewById(R.id.llreturn).performClick();
        assertTrue(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.INVISIBLE, errorHint.getVisibility());
    }

    @Test
    public void splitScreenIsRefused() throws Exception {
        open(true);
        shadowOf(activity).setInMultiWindowMode(true);
        // Entering multi-window mode shows the limit toast and finishes the scanner.
        activity.onMultiWindowModeChanged(true, new Configuration());
        assertEquals(APP.getString(R.string.tip_mulitwindow_mode_limit_m), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingClosesTheCameraTheDialogAndTheDecodeThread() throws Exception {
        open(true);
        Camera camera = camera();
        // Scanning a link leaves its confirm dialog open while the screen is left.
        scanQr("https://example.org/b");
        AlertDialog dialog = (AlertDialog) waitFor(DIALOG);
        // Pausing and stopping release the camera and dismiss the open dialog.
        controller.pause().stop();
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(dialog.isShowing());
        // The decode thread is read before the surface is destroyed, and it must end within two
        // seconds of that.
        Thread decoder = (Thread) field(activity, "decodeThread");
        surfaceCallback().surfaceDestroyed(holder());
        decoder.join(2000);
        assertFalse(decoder.isAlive());
    }
}
