package com.torbedor.iReader.Platform.Share;

import com.torbedor.iReader.tools.FILE;

import java.util.ArrayList;

/** A share request: texts, target and the extra JSON records added for statistics. */
public class MessageReq {

    public String mTitle;
    public String mContent;
    public String mSummary;
    public String mPos;
    public String mType;
    /** the picture of the share: a file on this device or an http(s) address (a plain request has none) */
    public String mImageURL;
    public ShareEnum mEnum;
    public boolean isHideEdit;
    public ArrayList<String> mExtras = new ArrayList<String>();

    public MessageReq(String title, String content, String summary, String pos, String type) {
        mTitle = title;
        mContent = content;
        mSummary = summary;
        mPos = pos;
        mType = type;
    }

    public void add(String json) {
        mExtras.add(json);
    }

    /** The image is a file on this device. */
    public boolean isLocal() {
        return mImageURL != null && mImageURL.length() > 0 && !isNet() && FILE.isExist(mImageURL);
    }

    /** The image is an http(s) address. */
    public boolean isNet() {
        return mImageURL != null && mImageURL.toLowerCase().startsWith("http");
    }
}
