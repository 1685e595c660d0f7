// Stand-in for the reading-error report service: chapter errors are recorded to LOG only.
package monitor;

import com.torbedor.iReader.tools.LOG;

import java.util.Map;

public class ReadErrorReporter {
    private static final ReadErrorReporter INSTANCE = new ReadErrorReporter();

    public static ReadErrorReporter getInstance() {
        return INSTANCE;
    }

    public void reportChapterError(Map<String, String> info) {
        LOG.E("ReadErrorReporter", "chapter error " + info);
    }

    public void log(String msg) {
        LOG.I("ReadErrorReporter", msg);
    }
}
