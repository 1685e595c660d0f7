/*
 * Carries a link reply's type and address, each an empty string when the reply lacks it.
 */
package hd;

/**
 * "QRLink" reply: a link to open inside the app ("inside") or in a browser.
 */
public class QrLinkInfo {
    public String type;
    public String url;
}
