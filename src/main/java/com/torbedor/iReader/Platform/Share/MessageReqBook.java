package com.torbedor.iReader.Platform.Share;

/** Share of a book: link to its page and its cover. */
public class MessageReqBook extends MessageReq {

    public String mLinkURL;
    /** Copy of the image where the receiving app can read it; null = use mImageURL. */
    public String mImageURLTmp;
    public String mBookFile;
    public String mAuthor;
    public String mBookName;
    public int mBookId;

    public MessageReqBook(String title, String content, String summary, String pos, String type,
                          String linkUrl, String imageUrl, String bookFile) {
        super(title, content, summary, pos, type);
        mLinkURL = linkUrl;
        mImageURL = imageUrl;
        mBookFile = bookFile;
    }

    public boolean hasImage() {
        return isLocal() || isNet();
    }
}
