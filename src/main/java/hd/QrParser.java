/*
 * Sorts what the scanner read and turns the Data object of server replies into the small holder
 * classes. The format tests choose between the ISBN (EAN-13) path and the QR path. The text tests
 * sort QR content into server codes, LAN transfer pages and plain web links, in that order,
 * because every server or transfer address also passes isLinkUrl. The parse methods fill missing
 * fields with empty strings or zero instead of failing.
 */
package hd;

import com.google.zxing.BarcodeFormat;
import com.torbedor.iReader.app.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Sorts what the scanner read and parses the "Data" of the QR server's replies.
 */
public class QrParser {
    /** a WiFi-transfer page: http://<LAN IPv4>:<port>/... */
    private static final Pattern WIFI_URL = Pattern.compile("^http://\\d{1,3}(\\.\\d{1,3}){3}:\\d+(/.*)?$");

    public static boolean isIsbn(BarcodeFormat format) {
        return format == BarcodeFormat.EAN_13;
    }

    public static boolean isQrFormat(BarcodeFormat format) {
        return format == BarcodeFormat.QR_CODE;
    }

    /** a code of the app's own server, answered with {Action, Data} */
    public static boolean isDownloadUrl(String text) {
        // The trailing slash is required, so neither the bare base address nor a host that only
        // begins with the same text counts. A null base makes every text fail.
        return text != null && URL.URL_BASE != null && text.startsWith(URL.URL_BASE + "/");
    }

    public static boolean isWifiUrl(String text) {
        return text != null && WIFI_URL.matcher(text).matches();
    }

    public static boolean isLinkUrl(String text) {
        return text != null && (text.startsWith("http://") || text.startsWith("https://"));
    }

    /** Data {"List":[{Name, FileName, DownloadURL, ResourceName, Type, Source, BookType, ResourceId, ResourceType, ResourceVersion}]} */
    public static ArrayList<QrBookItem> parseDownloadList(JSONObject data) {
        // optJSONArray gives null when List is missing or is not an array. That null is returned
        // as it is, which a caller can tell apart from an empty list.
        JSONArray array = data.optJSONArray("List");
        if (array == null) {
            return null;
        }
        ArrayList<QrBookItem> list = new ArrayList<QrBookItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            // Entries that are not objects are skipped, so the result can be shorter than the
            // array.
            if (json != null) {
                list.add(parseBook(json));
            }
        }
        return list;
    }

    public static QrBookItem parseBook(JSONObject json) {
        QrBookItem item = new QrBookItem();
        item.bookName = json.optString("Name", "");
        // FileName falls back to the book name when it is absent.
        item.fileName = json.optString("FileName", item.bookName);
        item.downloadURL = json.optString("DownloadURL", "");
        item.resourceName = json.optString("ResourceName", "");
        // optInt yields 0 for a missing or non-numeric field, so zero also means absent for all
        // six numbers.
        item.type = json.optInt("Type");
        item.source = json.optInt("Source");
        item.bookType = json.optInt("BookType");
        item.resourceId = json.optInt("ResourceId");
        item.resourceType = json.optInt("ResourceType");
        item.resourceVersion = json.optInt("ResourceVersion");
        // The same JSONObject is kept, not a copy, so later changes to the reply show up here.
        item.data = json;
        return item;
    }

    /** Data {"Type": "inside" or other, "Url"} */
    public static QrLinkInfo parseLinkInfo(JSONObject data) {
        QrLinkInfo info = new QrLinkInfo();
        info.type = data.optString("Type", "");
        info.url = data.optString("Url", "");
        return info;
    }

    /** Data {"Message"}; null without a message */
    public static QrErrorInfo parseErrorInfo(JSONObject data) {
        String message = data.optString("Message", "");
        // A missing Message and an empty one both give null, so the caller needs its own fallback
        // text.
        if (message.length() == 0) {
            return null;
        }
        QrErrorInfo info = new QrErrorInfo();
        info.message = message;
        return info;
    }
}
