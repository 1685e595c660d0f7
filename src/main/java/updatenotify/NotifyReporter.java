/*
 * saveNotifyState adds or removes one book's hash id in the saved comma list and keeps the other
 * ids in their order.
 */
package updatenotify;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps which books the user follows for update notices: "serialNotify" holds the hash codes of
 * bookId + user name, joined by commas (the reader reads it back when offline).
 */
public class NotifyReporter {
    static final String KEY = "serialNotify";

    public static void saveNotifyState(String bookId, boolean on) {
        String userName = Account.getInstance().getUserName();
        // Without a book id or a user name, nothing is stored.
        if (bookId == null || bookId.length() == 0 || userName == null || userName.length() == 0) {
            return;
        }
        String saved = SPHelperTemp.getInstance().getString(KEY, "");
        List<String> ids = new ArrayList<>(Arrays.asList(saved.split(",")));
        // An empty saved value splits into one empty string, which is dropped here so the joined
        // list gets no leading comma.
        ids.remove("");
        String id = String.valueOf((bookId + userName).hashCode());
        // Removing before adding keeps at most one copy: with saved "12,34" and id 34, on false
        // gives "12" and on true gives "12,34" again, with the id moved to the end.
        ids.remove(id);
        if (on) {
            ids.add(id);
        }
        StringBuilder joined = new StringBuilder();
        for (String one : ids) {
            joined.append(joined.length() == 0 ? "" : ",").append(one);
        }
        SPHelperTemp.getInstance().setString(KEY, joined.toString());
    }
}
