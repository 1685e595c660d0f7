package com.torbedor.iReader.Platform.Share;

/** Share of a web link. */
public class MessageReqLink extends MessageReq {

    public String mLinkURL;

    public MessageReqLink(String title, String content, String summary, String pos, String type, String linkUrl, String imageUrl) {
        super(title, content, summary, pos, type);
        mLinkURL = linkUrl;
        mImageURL = imageUrl;
    }
}
