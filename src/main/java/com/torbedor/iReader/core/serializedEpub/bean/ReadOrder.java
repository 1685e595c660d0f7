/*
 * Groups a chapter order's download, charging and fee-page parts with the fetched preview text,
 * all as public fields set elsewhere.
 */
package com.torbedor.iReader.core.serializedEpub.bean;

/** The server's order of one chapter of a serialized book: what it costs and how it downloads. */
public class ReadOrder {
    public DownloadInfo downloadInfo;
    public ChargingInfo chargingInfo;
    public FeePreInfo mFeePreInfo;
    /** The pre-read (preview) text fetched for the chapter, or "fee_preview_load_error". */
    public String mPreReadValue;
}
