// Stand-in for the native layout/render engine: an ad slot in a page (this engine lays out none by itself).
package com.torbedor.iReader.JNI.ui;

public class JNIAdItem {
    public enum JNIAdItemType {
        AD_ITEM_PAGE_BETWEEN_PAGE(1), AD_ITEM_PAGE_PAGE_END(2);

        public final int value;

        JNIAdItemType(int value) {
            this.value = value;
        }
    }

    public int adId;
    public int adType;

    /** the slot's page is shown; subclasses of the app listen here */
    public void onShow() {
    }
}
