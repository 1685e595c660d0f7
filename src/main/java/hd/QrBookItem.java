/*
 * Holds one book entry of a download reply. QrParser.parseBook fills it from the entry's fields
 * and also keeps the whole entry in data.
 */
package hd;

import org.json.JSONObject;

/**
 * One book of a "QRDownload" reply.
 */
public class QrBookItem {
    public String bookName;
    public String fileName;
    public String downloadURL;
    public String resourceName;
    public int type;
    public int source;
    public int bookType;
    public int resourceId;
    public int resourceType;
    public int resourceVersion;
    /** the book's own entry of the reply, handed on to the download engine */
    public JSONObject data;
}
