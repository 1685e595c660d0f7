/*
 * A plain holder of public fields for a fee page; its nested types group each button's label, the
 * ad's name and link, and the recharge text and link.
 */
package com.torbedor.iReader.core.serializedEpub.bean;

/** What the chapter's fee page shows: amount, price, buttons, an ad and a recharge offer. */
public class FeePreInfo {
    public boolean mAutoBuySwitch;
    public String mAmount;
    public String mPrice;
    public FeeButton[] mFeeButtons;
    public AdInfo mAdInfo;
    public RechargeInfo mRechargeInfo;

    public static class FeeButton {
        public String mName;
    }

    public static class AdInfo {
        public String mName;
        public String mUrl;
    }

    public static class RechargeInfo {
        public String mDesc;
        public String mUrl;
    }
}
