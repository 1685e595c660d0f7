/*
 * Sends share requests to QQ or Qzone through the Tencent SDK, choosing parameters by the
 * request's class and its mEnum target. authorize runs a QQ login whose result listener either
 * calls doShare or shareWithEdit, or reports failure. isQQInstalled also records from the network
 * type whether the share counts as local, which the book, image and note paths read. It therefore
 * has to run before doShare for that flag to be current, as it does in the login result. Every SDK
 * call reports back through qqListener. onActivityResult forwards activity results to it unless
 * disableResultHandling asked to skip one.
 */
package share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;

import b7.AlipayLoginListener;
import b7.AlipayLoginRequest;
import b7.QQLoginRunner;

import com.syhzx.wyxiaoshuo.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.torbedor.iReader.Platform.Share.MessageReq;
import com.torbedor.iReader.Platform.Share.MessageReqBook;
import com.torbedor.iReader.Platform.Share.MessageReqImage;
import com.torbedor.iReader.Platform.Share.MessageReqLink;
import com.torbedor.iReader.Platform.Share.MessageReqNote;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.ShareEnum;
import com.torbedor.iReader.Platform.Share.ShareUtil;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.MD5;

import java.util.ArrayList;

import od.BitmapUtil;
import util.StringUtils;
import ed.AppUtil;

public class QQShareHandler extends ShareHandler {

	public Tencent tencent;
	/**
	 * Set only by isQQInstalled, true when Device.getNetType returns 2 or 4; false until that call
	 * runs.
	 */
	public boolean isLocalShare;

	/**
	 * Every SDK call below casts context to Activity, so the context given here must be an
	 * Activity.
	 */
	public QQShareHandler(Context c, MessageReq req) {
		super(c, req);
		// The Tencent app id is looked up under the "qq" key from the application context, not
		// from c.
		String appId = AppUtil.getAppId(APP.getAppContext(), "qq");
		tencent = Tencent.createInstance(appId, c);
	}

	/**
	 * This is the single listener for every SDK call. Cancel recycles the shared Share state,
	 * completion reports success, and an error reports code 2 with the SDK message, or a fixed
	 * text when the error is null.
	 */
	public IUiListener qqListener = new IUiListener() {

		@Override
		public void onCancel() {
			Share.getInstance().recycle();
		}

		@Override
		public void onComplete(Object response) {
			onShareSuccess();
		}

		@Override
		public void onError(UiError e) {
			onShareFail(2, e == null ? "QQ分享有问题" : e.errorMessage);
		}
	};

	/**
	 * onCancel and onError do nothing, so only onResult moves a share forward after login.
	 */
	public AlipayLoginListener authListener = new AlipayLoginListener() {
		
		@Override
		public void onCancel() {

		}

		@Override
		public void onResult(boolean success, int resultCode) {
			// With QQ absent and authorization failed, the share fails with code 2. With QQ installed
			// the share goes ahead whatever the result. With QQ absent but success reported, the
			// share fails with code 2.
			if (!isQQInstalled() && !success) {
				
				onShareFail(2, context.getString(R.string.authorize_failure));
			} else {
				// Each isQQInstalled call here also refreshes isLocalShare just before doShare
				// reads it.
				if (isQQInstalled()) {
					// isHideEdit skips the edit screen and shares directly.
					if (req.isHideEdit) {
						doShare();
					} else {
						shareWithEdit();
					}
				} else {
					onShareFail(2, context.getString(R.string.authorize_failure));
				}
			}
		}
		
		@Override
		public void onError() {
			
		}
	};
	
	public IAccountChangeCallback accountListener = new IAccountChangeCallback() {
		
		@Override
		public boolean onBeforeAccountChange(String oldUserName, String newUserName) {
			// The change is allowed only when there was no previous user name or the name is
			// unchanged; e.g. blank to "a" is allowed, "a" to "b" is refused. onAfterAccountChange
			// always allows.
			if(StringUtils.isBlank(oldUserName)||(!StringUtils.isBlank(oldUserName)&& oldUserName.equals(newUserName))){
				return true;
			}else{
				return false;
			}
	    }
		
		@Override
		public boolean onAfterAccountChange(String oldUserName, String newUserName) {			
			return true;
		}
	};
	

	@Override
	public void authorize() {
		// The request carries both listeners; QQLoginRunner with "qq" starts the login, whose
		// outcome reaches authListener.onResult.
		AlipayLoginRequest request = new AlipayLoginRequest();
		request.setListener(authListener);
		request.setAccountListener(accountListener);
		new QQLoginRunner(request).run(context, "qq");
	}

	@Override
	public boolean isQQInstalled() {
		int netType =  Device.getNetType(context);
		isLocalShare = netType == 2 || netType == 4;
		return AppUtil.isInstalled(context, "qq");
	}

	@Override
	public void doShare() {
		// Books, notes and images go to their own methods. Links take the generic path with their
		// URL and image. Any other request type also takes it, with both left empty.
		if (req instanceof MessageReqBook) {
			MessageReqBook reqBook = (MessageReqBook) req;
			shareBookToQQ(reqBook);
		} else {
			String url = "";
			String imageUrl = "";
			if (req instanceof MessageReqLink) {
				MessageReqLink reqLink = (MessageReqLink) req;
				url = reqLink.mLinkURL;
				imageUrl = reqLink.mImageURL;
			} else if (req instanceof MessageReqNote) {
				MessageReqNote reqNote = (MessageReqNote) req;
				shareNoteToQQ(reqNote);
				return;
			} else if (req instanceof MessageReqImage) {
				MessageReqImage reqImage = (MessageReqImage) req;
				shareImageToQQ(reqImage);
				return;
			}
			Bundle params = new Bundle();
			params.putString("appName",
					context.getString(com.qq.e.R.string.app_name));
			// The summary falls back to mContent when mSummary is empty; the other share paths
			// build the same base bundle.
			params.putString("summary", StringUtils
					.isEmpty(req.mSummary) ? req.mContent
					: req.mSummary);
			params.putString("title", req.mTitle);

			// Qzone gets the default URL when blank and a list of zero or one image. Plain QQ gets
			// the image only if it starts with "http" in any case or names an existing file.
			if (req.mEnum == ShareEnum.QQ_ZONE) {
				if (StringUtils.isBlank(url)) {
					url = ShareUtil.getDefaultShareURL();
				}
				ArrayList<String> imageUrls = new ArrayList<String>();
				if(!StringUtils.isEmpty(imageUrl)){
					imageUrls.add(imageUrl);
				}
				params.putStringArrayList("imageUrl", imageUrls);
				params.putString("targetUrl", url);
				params.putInt("req_type", 1);
				tencent.shareToQzone((Activity) context, params, qqListener);
			} else {
				if(!StringUtils.isEmpty(imageUrl)){
					if (imageUrl.toLowerCase().startsWith("http")) {
						params.putString("imageUrl", imageUrl);
					}else if(FILE.isExist(imageUrl)){
						params.putString("imageUrl", imageUrl);
					}
				}
				if (StringUtils.isEmpty(url)) {
					url = ShareUtil.getDefaultShareURL();
				}
				params.putString("targetUrl", url);
				params.putInt("req_type", 1);
				params.putInt("cflag", 2);
				tencent.shareToQQ((Activity) context, params, qqListener);
			}
		}
	}

	private void shareBookToQQ(MessageReqBook reqBook) {
		// On a local network type a local cover is swapped for a remote one: the default store
		// cover for id 0, otherwise URL_COVER_DOWNLOAD followed by the id.
		if (isLocalShare && reqBook.isLocal()) {
			if (reqBook.mBookId == 0) {
				reqBook.mImageURL = ShareUtil.getDefualtCoverStore();
			} else if (reqBook.mBookId != 0) {
				reqBook.mImageURL = URL.URL_COVER_DOWNLOAD
						+ reqBook.mBookId;
			}
		}
		Bundle params = new Bundle();
		params.putString("appName",
				context.getString(com.qq.e.R.string.app_name));
		params.putString("summary", StringUtils
				.isEmpty(req.mSummary) ? req.mContent
				: req.mSummary);
		params.putString("title", req.mTitle);
		String url = "";
		if (StringUtils.isEmpty(reqBook.mLinkURL)) {
			url = ShareUtil.getDefaultShareURL();
		} else {
			url = reqBook.mLinkURL;
		}
		// QQ强制唯一
		url += "&uique=" + this.hashCode();
		// With hashCode 12345 the target becomes the URL plus "&uique=12345", so each handler
		// sends a distinct URL.
		if (req.mEnum == ShareEnum.QQ_ZONE) {
			if(!reqBook.hasImage()){
				reqBook.mImageURL = ShareUtil.getDefaultCoverPath();
			}
			// A local Qzone image is loaded at size 0, 0, saved to the cache under the MD5 of its
			// path and recycled. The request then points at the cached copy.
			if(reqBook.isLocal()){
				String MD5Path = PATH.getCacheDir() + MD5.getMD5(reqBook.mImageURL);
		        Bitmap temp = VolleyLoader.getInstance().get(reqBook.mImageURL, 0, 0);
		        BitmapUtil.saveBitmap(temp,MD5Path);
		        BitmapUtil.recycleBitmap(temp);
		        reqBook.mImageURL=MD5Path;
			}
			ArrayList<String> imageUrls = new ArrayList<String>();
			if(!StringUtils.isEmpty(reqBook.mImageURL)){
				imageUrls.add(reqBook.mImageURL);
			}
			params.putStringArrayList("imageUrl", imageUrls);
			params.putString("targetUrl", url);
			params.putInt("req_type",	1);
			tencent.shareToQzone((Activity) context, params, qqListener);
		} else {
			if(!reqBook.hasImage()){
				reqBook.mImageURL = ShareUtil.getDefaultCoverPath();
			}
			// On API 23 and up, mImageURLTmp is sent when it is set, else mImageURL.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				params.putString("imageUrl", reqBook.mImageURLTmp == null ? reqBook.mImageURL : reqBook.mImageURLTmp);
			}else{
				params.putString("imageUrl", reqBook.mImageURL);
			}
			params.putString("targetUrl", url);
			params.putInt("req_type", 1);
			params.putInt("cflag", 2);
			tencent.shareToQQ((Activity) context, params, qqListener);
		}
	}

	/**
	 * QQ分享图片
	 */
	private void shareImageToQQ(MessageReqImage reqImage) {
		// A local image cannot go out on a local network type, so the share fails with code 2
		// before any SDK call.
		if (isLocalShare && reqImage.isLocal()) {
			onShareFail(2,
					context.getString(R.string.share_qq_wap_fail));
			return;
		}
		Bundle params = new Bundle();
		params.putString("appName",
				context.getString(com.qq.e.R.string.app_name));
		params.putString("summary", StringUtils
				.isEmpty(req.mSummary) ? req.mContent
				: req.mSummary);
		params.putString("title", req.mTitle);
		String targetURL = reqImage.mLinkUrl;
		if (StringUtils.isBlank(targetURL)) {
			targetURL = ShareUtil.getDefaultShareURL();
		}		
		// The Qzone publish uses req_type 3 with the image list, passes targetURL as
		// imageLocalUrl, and adds an extMap bundle of two fixed texts.
		if (req.mEnum == ShareEnum.QQ_ZONE) {
			ArrayList<String> imageUrls = new ArrayList<String>();
			if(!StringUtils.isEmpty(reqImage.mImageURL)){
				imageUrls.add(reqImage.mImageURL);
			}
			params.putInt("req_type", 3);
			params.putStringArrayList("imageUrl", imageUrls);
			params.putString("imageLocalUrl", targetURL);
			// 调用时参数
			Bundle extMap = new Bundle();
			extMap.putString("hulian_extra_scene", "分享场景");
			extMap.putString("hulian_call_back", "回调信息");
			params.putBundle("extMap", extMap);
			tencent.publishToQzone((Activity) context, params, qqListener);
		} else {
			// Plain QQ uses req_type 5, with imageLocalUrl for a local image or imageUrl for a
			// network one. If the image is neither, no image and no req_type are set.
			if (reqImage.isLocal()) {
				params.putString("imageLocalUrl",
						reqImage.mImageURL);
				params.putInt("req_type", 5);
			} else if (reqImage.isNet()) {
				params.putString("imageUrl",
						reqImage.mImageURL);
				params.putInt("req_type", 5);
			}
			tencent.shareToQQ((Activity) context, params, qqListener);
		}
	}

	private void shareNoteToQQ(MessageReqNote reqNote) {
		// Same local-network rule as for images: a local note image fails with code 2.
		if (isLocalShare && reqNote.isLocal()) {
			onShareFail(2,
					context.getString(R.string.share_qq_wap_fail));
			return;
		}
		Bundle params = new Bundle();
		params.putString("appName",
				context.getString(com.qq.e.R.string.app_name));
		params.putString("summary", StringUtils
				.isEmpty(req.mSummary) ? req.mContent
				: req.mSummary);
		params.putString("title", req.mTitle);
		// The note's book URL is the target, with the default share URL when blank.
		String targetURL = reqNote.mBookUrl;
		if (StringUtils.isBlank(targetURL)) {
			targetURL = ShareUtil.getDefaultShareURL();
		}
		if (req.mEnum == ShareEnum.QQ_ZONE) {
			ArrayList<String> imageUrls = new ArrayList<String>();
			if(!StringUtils.isEmpty(reqNote.mImageURL)){
				imageUrls.add(reqNote.mImageURL);
			}
			params.putInt("req_type", 3);
			params.putStringArrayList("imageUrl", imageUrls);
			params.putString("imageLocalUrl", targetURL);
			// 调用时参数
			Bundle extMap = new Bundle();
			extMap.putString("hulian_extra_scene", "分享场景");
			extMap.putString("hulian_call_back", "回调信息");
			params.putBundle("extMap", extMap);
			tencent.publishToQzone((Activity) context, params, qqListener);
		} else {

			// Plain QQ always sends the note image as a local path with req_type 5, without
			// checking whether it is local.
			params.putString("imageLocalUrl", reqNote.mImageURL);
			params.putInt("req_type", 5);
			tencent.shareToQQ((Activity) context, params, qqListener);
		}
	}


	/**
	 * Cleared by disableResultHandling. onActivityResult skips forwarding while it is false and
	 * then sets it back, so only the next result is ignored.
	 */
	public boolean resultEnabled = true;

	/**
	 * 忽略下一次的分享结果回调
	 */
	public void disableResultHandling(){
		resultEnabled = false;
	}

	/**
	 * A result reaches the SDK only when tencent exists and handling is enabled. The flag is
	 * restored afterwards even when tencent is null.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (tencent != null) {
			if (resultEnabled) {
				Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
			}
		}
		if (!resultEnabled) {
			resultEnabled = true;
		}
	}
}
