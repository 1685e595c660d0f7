/*
 * Runs a full-screen camera scanner: it decodes frames on a DecodeThread and acts on each decoded
 * barcode. A surface callback asks for camera permission and then calls startPreview, which opens
 * the driver, starts the decode thread, starts a 30 ms viewfinder redraw loop and requests the
 * first frame. Decoded results come back as message 7003 to onHandleMessage, and
 * handleDecodeResult routes them by format: ISBN codes go to a web page, and download QR codes go
 * to an HTTP request whose JSON handleQrResponse turns into a confirm dialog, a link or an error
 * toast. The fields state, flagPreviewing and isTorchOff are shared by every path, and each
 * pauseScanning is expected to be followed later by restartPreview.
 */
package com.torbedor.iReader.thirdplatform.barcode.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.local.filelocal.LocalBookFragment;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.dialog.ListenerDialogEvent;
import com.torbedor.iReader.ui.view.AlphaImageView;
import com.torbedor.net.HttpChannel;

import bookshelf.BookShelfController;
import hd.CameraManager;
import hd.DecodeThread;
import hd.QrBookItem;
import hd.QrErrorInfo;
import hd.QrLinkInfo;
import hd.QrParser;
import download.QrDownloadManager;
import http.HttpListener;
import http.HttpTask;
import mb.ActivityRouter;
import n6.WebRouter;
import od.DeviceConfig;
import web.WebLauncher;
import p6.PermissionHelper;
import z1.DecodeResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity opens the camera and does the actual scanning on a background
 * thread. It draws a viewfinder to help the user place the barcode correctly.
 */
public class CaptureActivity extends ActivityBase
{
    /**
     * PREVIEW keeps the 7001 frame-request loop alive. SUCCESS is set once a result is decoded,
     * and DONE is set by pauseScanning and closeCamera. Any value other than PREVIEW ends the loop
     * at its next 7001 reply.
     */
    private enum ScanState
    {
        PREVIEW, SUCCESS, DONE
    }

    /**
     * True means the torch is off. The value is passed unchanged to setTorch and
     * updateFlashLightUi, and it is forced back to true by resetState, pauseScanning, closeCamera
     * and startPreview.
     */
    private boolean isTorchOff = true;
    /**
     * Kept in step with the preview surface's lifetime by PreviewSurfaceCallback, and passed to
     * the viewfinder on every redraw.
     */
    private boolean surfaceCreated = false;
    /**
     * True while the camera preview is meant to be running; the viewfinder reads it on each
     * redraw.
     */
    private boolean flagPreviewing = false;
    /**
     * Holds the result of the last handleQrResponse call. A later network-error event skips the
     * restart and the toast when it is true. onResume clears it.
     */
    private boolean isResultHandled = false;

    /**
     * Taken from getHandler in onCreate and used only to time the error hint; all scan messages go
     * through APP.getCurrHandler() instead.
     */
    private Handler handler;

    private ScanState state;

    /**
     * Only resetState assigns these two fields, and always to null; they are handed unchanged to
     * each new DecodeThread.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;

    private ViewfinderView viewfinderView;

    /**
     * A new instance is made in every startPreview. Its handler receives frames tagged 7005, and
     * closeCamera sends it 7006 before joining it.
     */
    private DecodeThread decodeThread;

    private TextView tvSwitch;

    private SurfaceView previewView;

    private LinearLayout flashLightLayout;
    private ImageView flashLightIcon;

    private LinearLayout returnLayout;
    private AlphaImageView backIcon;

    private TextView tvBarContent;
    private TextView tvBarErrorHint;

    private SurfaceHolder surfaceHolder;

    /**
     * Holds the one outstanding QR info request. A new request cancels the previous one, and
     * cancelling the progress dialog cancels it too.
     */
    private HttpChannel httpChannel;

    @Override
    public int getStatusBarBgColor()
    {
        return Color.TRANSPARENT;
    }

    @Override
    public int getContentPaddingTop()
    {
        return 0;
    }

    @Override
    public boolean isEnableGuesture()
    {
        return false;
    }
    
    /**
     * Posted 10 seconds after every resume. If it runs, the prompt text is swapped for the error
     * hint. It is removed once an ISBN or QR code is handled, and on finish.
     */
    private Runnable errorHintRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            toggleHint(true);
        }
    };

    /**
     * Redraws the viewfinder and re-posts itself every 30 ms for as long as a current handler
     * exists. Callers remove it before posting it so that only one loop runs; closeCamera removes
     * it to stop the loop.
     */
    private Runnable viewfinderRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            viewfinderView.drawViewfinder(surfaceCreated, flagPreviewing);
            if(APP.getCurrHandler() != null)
                APP.getCurrHandler().postDelayed(this, 30);
        }
    };

    @Override
    public void onCreate(Bundle icicle)
    {
    	// Window features and flags are set before super.onCreate and setContentView, because
    	// requestWindowFeature throws once content has been set.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(icicle);
        LOG.E("dalongTest", "onCreate");

		setContentView(R.layout.barcode_capture_act);

		// On tablets the top bar gets an extra 24 dp top margin.
		if(DeviceConfig.isTablet)
		{
			RelativeLayout.LayoutParams paramTop = (RelativeLayout.LayoutParams) findViewById(R.id.ll_top).getLayoutParams();
			paramTop.topMargin = Util.dipToPixel2(24);
		}
		handler = getHandler();		
        resetState();

        initViews();
        setListeners();
        BEvent.event("search02");
    }

    /**
     * Resource lookups from this activity go to the application's Resources rather than to the
     * activity context's own.
     */
    @Override
    public Resources getResources() {
        return IreaderApplication.getInstance().getResources();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Also called from onMultiWindowModeChanged, so the scanner closes whether it starts in
        // split screen or is moved into it later.
        checkMultiWindow();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        LOG.E("dalongTest", "onDestroy");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        LOG.E("dalongTest", "onStop");
        tryDismissDialog();
    }

    @Override
    public void onPause()
    {
        // Stops the preview and torch, puts the normal prompt back, then closes the camera driver;
        // onResume opens it again.
        super.onPause();
        LOG.E("dalongTest", "onPause");
		pauseScanning();
		toggleHint(false);
		CameraManager.getInstance().closeDriver();
    }
    
    /**
     * Full teardown, run when the preview surface is destroyed. The state becomes DONE first so
     * that a late 7001 reply requests no more frames. The preview stops before the decode thread
     * is told to quit, and the queued result messages are removed after the join, so no result
     * from this session is handled later. Every exception is logged and swallowed.
     */
    private void closeCamera()
    {
        try
        {
			// quit the scan view
			state = ScanState.DONE;
			isTorchOff = true;
			flagPreviewing = false;
			// Passing true here means switch the torch off.
			setTorch(true);
			CameraManager.getInstance().stopPreview();
            if (decodeThread != null)
            {
                try
                {
                    // Sends 7006 to the decode thread's own handler, then join blocks the UI
                    // thread until that thread's run method returns.
                    Message quit = Message.obtain(decodeThread.getHandler(), 7006);
                    quit.sendToTarget();
                    decodeThread.join();
                }
                catch (InterruptedException e)
                {
                    LOG.e(e);
                }
                catch (Exception e)
                {
                    LOG.e(e);
                }
			}

			if (APP.getCurrHandler() != null)
			{
				// Be absolutely sure we don't send any queued up messages
				APP.getCurrHandler().removeMessages(7003);
				APP.getCurrHandler().removeMessages(7004);
                APP.getCurrHandler().removeCallbacks(viewfinderRunnable);
				APP.getCurrHandler().removeMessages(7011);
			}
			CameraManager.getInstance().closeDriver();

        }
        catch (Exception e)
        {
            LOG.e(e);
        }

    }

	@Override
	public void onResume()
	{
		super.onResume();
		// A fresh session starts with no QR response handled.
		isResultHandled = false;
		LOG.E("dalongTest", "onResume");
		// Restarts the 10-second error-hint timer for this session.
		if (handler != null)
			handler.postDelayed(errorHintRunnable, 10000);
		openCamera(surfaceHolder);
		restartPreview();
        try
        {
            // When runtime permissions apply and the camera permission is missing,
            // PermissionHelper's stored state is reset. Any Throwable from the helper is logged so
            // that resume still completes.
            if (PermissionHelper.needsRuntimePermission() && PermissionHelper.lacksPermission("android.permission.CAMERA"))
            {
                PermissionHelper.resetPermissionState();
            }
        }
        catch (Throwable e)
        {
            LOG.e(e);
        }
	}

    private void checkMultiWindow()
    {
        // isInMultiWindowMode exists only from API 24, hence the version check. The isFinishing
        // check keeps the toast and finish from running twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode() && !isFinishing())
        {
            APP.showToast(R.string.tip_mulitwindow_mode_limit_m);
            finish();
        }
    }

    @Override
    public void finish()
    {
        // Adds the slide-out transition and stops a pending error hint from firing after the
        // screen closes.
        super.finish();
        PluginUtil.activityRightInRightOut(this);
        cancelErrorHint();
    }

    @Override
    public void onHandleMessage(Message msg)
    {
        // 7003 carries a DecodeResult from the decoder. 7004 re-arms the decoder. 7001 is the
        // reply to a frame request. 7011 asks for a flashlight UI refresh.
        switch (msg.what)
        {
            case 7003:
                APP.removeMessage(7003);
                // Moving out of PREVIEW makes the next 7001 reply stop requesting frames;
                // restartPreview sets PREVIEW again.
                state = ScanState.SUCCESS;
                handleDecodeResult((DecodeResult) msg.obj, null);
                TaskMgr.getInstance().addFeatureTask(6);
                break;
            case 7004:
                if (decodeThread != null)
                {
                    state = ScanState.PREVIEW;
                    CameraManager.getInstance().setDecodeHandler(decodeThread.getHandler(), 7005);
                }
                break;
            case 7001:
                if (state == ScanState.PREVIEW)
                    CameraManager.getInstance().requestPreviewFrame(APP.getCurrHandler(), 7001);
                break;
            case 7011:
                // Shows the action that is available: when isTorchOff is true the icon and label
                // offer to switch the light on.
                updateFlashLightUi(isTorchOff);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig)
    {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        checkMultiWindow();
    }

    /**
     * Registering the surface callback here is what starts the permission and preview flow. The
     * labels and the flashlight button are then placed relative to the camera's framing rectangle.
     */
    private void initViews()
    {
        previewView = (SurfaceView) findViewById(R.id.preview_view);
        surfaceHolder = previewView.getHolder();
        surfaceHolder.addCallback(new PreviewSurfaceCallback());
        // This surface type is ignored on API 11 and later, where the buffers are set up
        // automatically.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        returnLayout = (LinearLayout) findViewById(R.id.llreturn);
        backIcon = findViewById(R.id.ivBack);
        backIcon.setColorFilter(0xFFFCFCFC);

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        flashLightIcon = (ImageView) findViewById(R.id.ivFlashLight);
        flashLightLayout = (LinearLayout) findViewById(R.id.rlFlashLight);
        tvBarContent = (TextView) findViewById(R.id.tvBarContent);
        tvBarErrorHint = (TextView) findViewById(R.id.tvBarErrorHint);
        tvSwitch = (TextView) findViewById(R.id.tvSwitch);

        flashLightLayout.setVisibility(View.INVISIBLE);

        // Both labels sit Util.dipToPixel(..., 16) below the frame's bottom edge and the
        // flashlight sits Util.dipToPixel(..., 88) below it. For example, with frame.bottom at 900
        // and 48 returned for 16, the label's topMargin is 948. When no frame is available, all
        // three are hidden.
        Rect frame = CameraManager.getInstance().getFramingRect();
        if (frame != null)
        {
            tvBarContent.setVisibility(View.VISIBLE);
            // The casts assume a RelativeLayout parent; when a view has no layout params yet, new
            // ones are created.
            LayoutParams layoutParam = (LayoutParams) tvBarContent.getLayoutParams();
            if (layoutParam == null)
            {
                layoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            layoutParam.topMargin = frame.bottom + Util.dipToPixel(getApplicationContext(), 16);
            tvBarContent.setLayoutParams(layoutParam);

            layoutParam = (LayoutParams) tvBarErrorHint.getLayoutParams();
            if (layoutParam == null)
            {
                layoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            layoutParam.topMargin = frame.bottom + Util.dipToPixel(getApplicationContext(), 16);
            tvBarErrorHint.setLayoutParams(layoutParam);

            flashLightLayout.setVisibility(View.VISIBLE);
            layoutParam = (LayoutParams) flashLightLayout.getLayoutParams();
            if (layoutParam == null)
            {
                layoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            layoutParam.topMargin = frame.bottom + Util.dipToPixel(getApplicationContext(), 88);
            flashLightLayout.setLayoutParams(layoutParam);

        }
        else
        {
            tvBarContent.setVisibility(View.INVISIBLE);
            tvBarErrorHint.setVisibility(View.INVISIBLE);
            flashLightLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Puts the scan settings back to their defaults; it runs once in onCreate, before any preview
     * starts.
     */
    private void resetState()
    {
        flagPreviewing = false;
        decodeFormats = null;
        characterSet = null;
        isTorchOff = true;
    }

    private void setListeners()
    {
        returnLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        flashLightLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Flips the flag, then updates the icon and applies the torch from that same
                // value, so the UI and the hardware follow one source.
                isTorchOff = !isTorchOff;
                updateFlashLightUi(isTorchOff);
                setTorch(isTorchOff);
            }
        });
    }

    private void cancelErrorHint()
    {
        // Removes a pending error hint. Both the ISBN path and the QR path call it, so the hint
        // never appears after a successful scan.
        if (handler != null && errorHintRunnable != null)
            handler.removeCallbacks(errorHintRunnable);
    }

    /**
     * 处理扫描结果
     */
    public void handleDecodeResult(DecodeResult result, Bitmap barcode)
    {
    	// Dispatches on the barcode format. An ISBN opens URL.BARCODE_URL with "&isbn=" plus the
    	// text, so the text 123 gives BARCODE_URL&isbn=123. QR text is classed as a download,
    	// Wi-Fi, link or plain text. Any other format simply resumes scanning.
    	BEvent.event("sd0502");
        String text = result.getText();
        BarcodeFormat format = result.getFormat();
        if (QrParser.isIsbn(format))
        {
            //ISBN码
            cancelErrorHint();
            String url = URL.BARCODE_URL + "&isbn=" + text;
            WebRouter.open(this,url,false);
        }
        else if(QrParser.isQrFormat(format))
        {
            cancelErrorHint();
            LOG.E("TAG",text);
            if(QrParser.isDownloadUrl(text))
            {
                // indexOf greater than 0 needs the marker after the first character; a text that
                // begins with it takes the request path instead. Login codes open in-app without
                // pausing the scan.
                if(text.indexOf("qr.EinkLogin")>0)//二维码墨水屏登录
                {
                    WebRouter.open(this,text,false);
                }
                else
                {
                    // Scanning stays paused until the dialog is cancelled or the response handling
                    // restarts the preview.
                    pauseScanning();
                    APP.showProgressDialog(APP.getString(R.string.barcode_processing), dialogCancelListener, null);
                    requestQrInfo(text);
                }
            }
            else if(QrParser.isWifiUrl(text))
            {
                // Without storage permission the scanner resumes and nothing else happens.
                if (!PermissionHelper.hasStoragePermission(this)) { restartPreview(); return; }
                Bundle args = new Bundle();
                args.putBoolean("IS_FROM_WIFISENDBOOK", true);
                args.putString("WIFI_SERVER_URL", text);
                ActivityRouter.startFragment(true, this, ActivityRouter.fragmentTag(LocalBookFragment.class.getSimpleName()), args, -1, true);
            }
            else if (QrParser.isLinkUrl(text))
            {
                // The scanned text is passed as the dialog's extra argument, so
                // qrLinkDialogListener receives it as others.
                pauseScanning();
                String message = APP.getString(R.string.barcode_scan_link)
                        + text + APP.getString(R.string.barcode_open);
                APP.showDialog(APP.getString(R.string.ask_tital), message,
                        R.array.alert_btn_d, qrLinkDialogListener, text);
            }
            else
            {
                // Any QR text that matches no known kind is shown as-is in ResultActivity.
                Intent intent = new Intent(this, ResultActivity.class);
                intent.putExtra("content", text);
                APP.startActivity(intent);
            }
        }
        else
        {
            restartPreview();
        }
    }

    private ListenerDialogEvent qrLinkDialogListener = new ListenerDialogEvent()
    {
        // Tries the browser only for eventType 1 with a true issucess and a non-null URL. Every
        // other combination, and a failed browser launch, restarts the preview so that scanning
        // resumes.
        @Override
        public void onEvent(int eventType, Object issucess, Object others, int position)
        {
            if (eventType == 1)
            {
                // For eventType 1, issucess is cast to Boolean.
                boolean isNext = (Boolean) issucess;
                if (isNext)
                {
                    if (others != null)
                    {
                        String url = (String) others;
                        boolean isSucess = APP.openURLByBrowser(url);
                        if (isSucess == false)
                        {
                            APP.showToast(APP.getString(R.string.barcode_no_browser_open));
                            restartPreview();
                        }
                    }
                    else
                    {
                        restartPreview();
                    }
                }
                else
                {
                    restartPreview();
                }

            }
            else
            {
                restartPreview();
            }
        }
    };

    /**
     * 网络请求弹出框的取消监听器
     */
    private APP.DialogCancelListener dialogCancelListener = new APP.DialogCancelListener()
    {
        @Override
        public void onCancel(Object dialog)
        {
            if (httpChannel != null)
            {
                httpChannel.cancel();
            }
            restartPreview();

        }
    };

    /**
     * 请求二维码内容
     */
    private void requestQrInfo(final String url)
    {
        if (httpChannel != null)
        {
            httpChannel.cancel();
        }
        httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new HttpListener()
        {

            @Override
            public void onHttpEvent(HttpTask task, int event, Object obj)
            {
                switch (event)
                {
                    case 0:
                    {
                        APP.hideProgressDialog();
                        if (!isResultHandled)
                        {
                            restartPreview();
                            APP.showToast(APP.getString(R.string.tip_net_error));
                        }
                        break;
                    }
                    case 5:
                    {
                        APP.hideProgressDialog();
                        String json = (String) obj;
                        isResultHandled = handleQrResponse(url, json);
                        if (!isResultHandled)
                        {
                            APP.showToast(APP.getString(R.string.barcode_get_error));
                        }
                        break;
                    }
                }
            }
        });
        String requestUrl = URL.appendURLParam(url);
        LOG.E("dalongTest", "request qr url:" + requestUrl);
        httpChannel.getUrlString(requestUrl);
    }

    /**
     * 是否显示扫描错误提示
     * @param isShow
     */
    private void toggleHint(boolean isShow)
    {
        // Guards against being called before initViews has looked up the views.
        if (tvBarContent == null || tvBarErrorHint == null)
            return;

        // The prompt and the error hint are shown one at a time, each in the place of the other.
        tvBarContent.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
        tvBarErrorHint.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }
    
    /**
     * 重新开始预览和解码
     */
    private void restartPreview()
    {
		// Undoes pauseScanning. It restarts the viewfinder loop, removing before posting to avoid
		// a double loop, refreshes the flashlight UI and restarts the camera preview. It then sets
		// PREVIEW and, when a decode thread exists, re-arms it and sends one frame request to
		// restart the 7001 loop.
		flagPreviewing = true;		
		if (APP.getCurrHandler() != null)
		{
			APP.getCurrHandler().removeCallbacks(viewfinderRunnable);
			APP.getCurrHandler().post(viewfinderRunnable);
				
			APP.getCurrHandler().removeMessages(7011);
			APP.getCurrHandler().sendEmptyMessage(7011);
		}
		CameraManager.getInstance().startPreview();
		
		state = ScanState.PREVIEW;
	    if (decodeThread != null)
        {
            CameraManager.getInstance().setDecodeHandler(decodeThread.getHandler(), 7005);
            CameraManager.getInstance().requestPreviewFrame(APP.getCurrHandler(), 7001);
        }
    }

    /**
     * 处理二维码请求返回的数据，返回是否已处理
     */
    private boolean handleQrResponse(final String oldUrl, String json)
    {
        // Returns true when the response was acted on. Every path that returns false, and the
        // QRError path, has already restarted the preview. A QRDownload or QRLink result leaves
        // scanning paused. Action is compared case-insensitively, and both Action and Data must be
        // present.
        if (TextUtils.isEmpty(json))
        {
            restartPreview();
            return false;
        }
        try
        {
            JSONObject originJson = new JSONObject(json);
            String action = originJson.optString("Action", "");
            JSONObject data = originJson.optJSONObject("Data");
            if (TextUtils.isEmpty(action) || data == null)
            {
                restartPreview();
                return false;
            }
            if ("QRDownload".equalsIgnoreCase(action))
            {
                ArrayList<QrBookItem> list = QrParser.parseDownloadList(data);
                if (list != null && list.size() > 0)
                {
                    // With three books the tip reads barcode_scan_data, then 《first name》,
                    // barcode_deng, 3 and barcode_add_bookshelf. A single book uses barcode_zhe
                    // instead of a count.
                    String bookName = "《" + PATH.getBookNameNoQuotation(list.get(0).bookName) + "》";
                    String tip = APP.getString(R.string.barcode_scan_data);
                    if (list.size() == 1)
                    {
                        tip += bookName + APP.getString(R.string.barcode_zhe) + APP.getString(R.string.barcode_add_bookshelf);
                    }
                    else
                    {
                        tip += bookName + APP.getString(R.string.barcode_deng) + list.size() + APP.getString(R.string.barcode_add_bookshelf);
                    }
                    showDownloadConfirm(list, tip);
                }
                else
                {
                    restartPreview();
                    return false;
                }
            }
            else if ("QRLink".equalsIgnoreCase(action))
            {
                QrLinkInfo info = QrParser.parseLinkInfo(data);
                if (info == null || TextUtils.isEmpty(info.type))
                {
                    restartPreview();
                    return false;
                }
                // A type of "inside" opens in-app through WebRouter. Any other non-empty type goes
                // to WebLauncher.openUrl.
                if (info.type.equals("inside"))
					WebRouter.open(this,info.url,false);
                else
					WebLauncher.openUrl(getApplicationContext(), info.url);
            }
            else if ("QRError".equalsIgnoreCase(action))
            {
                // The preview restarts before parsing, so scanning resumes even when the error
                // body cannot be read.
                restartPreview();
                QrErrorInfo err = QrParser.parseErrorInfo(data);
                if (err == null)
                {
                    return false;
                }
                APP.showToast(err.message);
            }
            else
            {
                restartPreview();
                return false;
            }
            return true;
        }
        catch (JSONException e)
        {
            LOG.e(e);
            // When the body is not JSON but looks like HTML, the scanned URL itself is opened
            // in-app and counts as handled.
            if (Util.isHtmlSource(json))
            {
				WebRouter.open(this,oldUrl,false);
                return true;
            }
            else
            {
                restartPreview();
                return false;
            }
        }
    }
    
    /**
     * 显示扫描书籍下载提示
     * @param msg
     */
    private void showDownloadConfirm(final ArrayList<QrBookItem> list, String msg)
    {
        // Every dialog event restarts the preview first. Only eventType 1 with a true issucess
        // walks the list, and afterwards the activity sets result 10 and finishes.
        APP.showDialog(APP.getString(R.string.ask_tital), msg, R.array.alert_btn_d, new ListenerDialogEvent()
        {

            @Override
            public void onEvent(int eventType, Object issucess, Object others, int position)
            {
                restartPreview();
                if (eventType == 1)
                {
                    boolean isNext = (Boolean) issucess;
                    if (isNext)
                    {
                        for (int i = 0; i < list.size(); i++)
                        {
                            QrBookItem item = list.get(i);
                            // p3>=16020003 且类型匹配时交给新引擎下载，否则按原方式下载并加入书架
                            if (Integer.parseInt(PluginRely.getP3()) >= 16020003 && item.type == 1 && item.source == 5)
                            {
                                // Each such item is wrapped on its own as
                                // {"Action":"QRDownload","Data":item.data} and submitted; an error
                                // while building or submitting it is logged and the loop goes on.
                                JSONObject json = new JSONObject();
                                try
                                {
                                    json.put("Action", "QRDownload");
                                    json.put("Data", item.data);
                                    QrDownloadManager.getInstance().submitRequest(json);
                                }
                                catch (Exception e)
                                {
                                    LOG.e(e);
                                }
                            }
                            else
                            {
                                // The legal file name under the book directory is the key used for
                                // every shelf and database check below.
                                String fullPath = PATH.getBookDir() + Util.getLegalFileName(item.fileName);
                                if (!BookShelfController.getInstance().isOnShelf(fullPath))
                                {
                                    String downloadURL = item.downloadURL;
                                    LOG.E("dalongTest", "downloadURL:" + downloadURL);
                                    // An item with no download URL is skipped without a toast.
                                    if (!TextUtils.isEmpty(downloadURL))
                                    {
                                        // Deletes any leftover file, its cache file and its
                                        // database record at that path, so the download starts
                                        // clean.
                                        FILE.delete(fullPath);
                                        FILE.delete(PATH.getBookCachePathNamePostfix(fullPath));
                                        DBAdapter.getInstance().deleteBook(fullPath);

                                        int bookType = item.bookType;
                                        downloadURL = URL.appendURLParam(downloadURL);
                                        HashMap<String, Object> params = new HashMap<>();
                                        // DRM auth is off and the book version is 0 for every
                                        // item; the resource fields come from the parsed item.
                                        params.put("getDRMAuth", false);
                                        params.put("bookVersion", 0);
                                        params.put("resourceName", item.resourceName);
                                        params.put("resourceId", item.resourceId);
                                        params.put("resourceType", item.resourceType);
                                        params.put("resourceVersion", item.resourceVersion);
                                        BookShelfController.getInstance().startDownload(bookType, fullPath, 0, "", downloadURL, params);

                                        String str = "《" + PATH.getBookNameNoQuotation(item.bookName) + "》";
                                        APP.showToast(str + APP.getString(R.string.add_bookshelf_succ));
                                    }
                                }
                                else
                                {
                                    // A book that is already on the shelf is restored only when it
                                    // has not been downloaded, and the success toast is shown in
                                    // both cases.
                                    if (!BookShelfController.getInstance().isDownloaded(fullPath))
                                    {
                                        BookShelfController.getInstance().restoreBook(fullPath);
                                    }
                                    String str = "《" + PATH.getBookNameNoQuotation(item.bookName) + "》";
                                    APP.showToast(str + APP.getString(R.string.add_bookshelf_succ));
                                }
                            }
                        }
                        // Result 10 is set even when no item was added.
                        setResult(10);
                        finish();
                    }
                }

            }
        }, null);
    }
    
    /**
     * 暂停扫描
     */
    private void pauseScanning()
    {
        try
		{
			// quit the scan view
			state = ScanState.DONE;		
			isTorchOff = true;	
			flagPreviewing = false;		
			if (APP.getCurrHandler() != null)
			{
				APP.getCurrHandler().sendEmptyMessage(7011);
				APP.getCurrHandler().removeMessages(7003);
				APP.getCurrHandler().removeMessages(7004);
				APP.getCurrHandler().sendEmptyMessage(7011);
			}
			setTorch(isTorchOff);
			CameraManager.getInstance().stopPreview();
		}
        catch (Exception e)
        {
            LOG.e(e);
        }
    }
        
    /**
     * 打开相机
     * @param surfaceHolder
     */
    private void openCamera(SurfaceHolder surfaceHolder)
    {
        // Any failure to open the driver becomes a toast, and the activity keeps running.
        try
        {
            CameraManager.getInstance().openDriver(surfaceHolder);
        }
        catch (IOException e)
        {
            APP.showToast(APP.getString(R.string.barcode_camera_error));
        }
        catch (Exception e)
        {
            APP.showToast(APP.getString(R.string.barcode_camera_error));
        }
    }

    /**
     * The preview starts from surfaceChanged, not surfaceCreated, once the permission request runs
     * its first runnable. The other two runnables each log an event with tg 1 or 0, reset
     * PermissionHelper's state and finish; the tg 1 runnable opens the app settings first.
     * surfaceDestroyed tears the camera down fully.
     */
    private class PreviewSurfaceCallback implements SurfaceHolder.Callback {
	    @Override
	    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
	        surfaceCreated = true;

            PermissionHelper.requestPermission("5", "android.permission.CAMERA", APP.getString(R.string.zz_tip_msg_permission_request_camera), new Runnable()
            {

                @Override
                public void run()
                {
                    startPreview(holder);
                }
            }
            , null, new Runnable()
            {
                @Override
                public void run()
                {
                    PermissionHelper.openAppSettings(APP.getCurrActivity(), APP.getPackageName());
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("tg", "1");
                    map.put("pos", "5");
                    BEvent.event("usPe_popup_click", map);
                    PermissionHelper.resetPermissionState();
                    finish();
                }
            }, new Runnable()
            {
                @Override
                public void run()
                {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("tg", "0");
                    map.put("pos", "5");
                    BEvent.event("usPe_popup_click", map);
                    PermissionHelper.resetPermissionState();
                    finish();
                }
            }
            );
	    }

	    @Override
	    public void surfaceCreated(SurfaceHolder holder) {
	        surfaceCreated = true;
	    }

	    @Override
	    public void surfaceDestroyed(SurfaceHolder holder) {
	        surfaceCreated = false;
	        closeCamera();
	    }
	}

    /**
     * 开始预览
     * @param surfaceHolder
     */
    private void startPreview(SurfaceHolder surfaceHolder)
	{
		openCamera(surfaceHolder);
		BEvent.event("sd0501");
		isTorchOff = true;
		flagPreviewing = true;
		// 启动扫描线程
		decodeThread = new DecodeThread(decodeFormats, characterSet);
		decodeThread.start();
		if (APP.getCurrHandler() != null)
		{
			APP.getCurrHandler().removeCallbacks(viewfinderRunnable);
			APP.getCurrHandler().post(viewfinderRunnable);
			
			APP.getCurrHandler().removeMessages(7011);
			APP.getCurrHandler().sendEmptyMessage(7011);
		}
		CameraManager.getInstance().startPreview();	
		setTorch(isTorchOff);
		if (decodeThread != null)
		{
			state = ScanState.PREVIEW;								
			CameraManager.getInstance().setDecodeHandler(decodeThread.getHandler(), 7005);
			CameraManager.getInstance().requestPreviewFrame(APP.getCurrHandler(), 7001);
		}
	}

    /**
     * 切换闪光灯
     */
    private void setTorch(boolean isOff)
    {
        // False switches the torch on and true switches it off; an exception is logged and
        // ignored.
        try
        {
            if(!isOff)
            {
                CameraManager.getInstance().startTorch();
            }
            else
            {
                CameraManager.getInstance().stopTorch();
            }
        }
        catch (Exception e)
        {
            LOG.e(e);
        }        
    }

    /**
     * 设置手电筒状态
     * @param isOff
     */
    private void updateFlashLightUi(boolean isOff)
    {
        // A true isOff shows the light_on icon with the open label, which offers to switch the
        // light on. Exceptions, such as views not yet found, are logged and ignored.
        try
        {
            if (isOff)
            {
                flashLightIcon.setImageResource(R.drawable.barcode_light_on);
                tvSwitch.setText(APP.getString(R.string.open));
            }
            else
            {
                flashLightIcon.setImageResource(R.drawable.barcode_light_off);
                tvSwitch.setText(APP.getString(R.string.close));
            }
        }
        catch (Exception e)
        {
            LOG.e(e);
        }
    }
}
