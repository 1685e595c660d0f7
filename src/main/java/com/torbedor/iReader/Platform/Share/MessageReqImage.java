package com.torbedor.iReader.Platform.Share;

/** Share of a picture. */
public class MessageReqImage extends MessageReq {

    public String mLinkUrl;

    public MessageReqImage(String title, String content, String summary, String pos, String type, String imageUrl, String linkUrl) {
        super(title, content, summary, pos, type);
        mImageURL = imageUrl;
        mLinkUrl = linkUrl;
    }
}
