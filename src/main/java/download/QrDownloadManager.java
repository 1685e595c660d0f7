package download;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

import java.util.HashMap;

import bookshelf.BookShelfController;
import hd.QrBookItem;
import hd.QrParser;

/**
 * The download engine of the newer clients.
 */
public class QrDownloadManager {
    private static final QrDownloadManager sInstance = new QrDownloadManager();

    public static QrDownloadManager getInstance() {
        return sInstance;
    }

    /** {"Action":"QRDownload","Data":<one book of the QR reply>}: puts the book on the shelf and downloads it */
    public void submitRequest(JSONObject request) {
        JSONObject data = request.optJSONObject("Data");
        if (data == null || !"QRDownload".equals(request.optString("Action"))) {
            return;
        }
        QrBookItem item = QrParser.parseBook(data);
        String path = PATH.getBookDir() + Util.getLegalFileName(item.fileName);
        if (!BookShelfController.getInstance().isOnShelf(path)) {
            BookShelfController.getInstance().startDownload(item.bookType, path, 0, "", URL.appendURLParam(item.downloadURL), new HashMap<String, Object>());
        }
    }
}
