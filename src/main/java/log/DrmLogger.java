/*
 * Collects trace lines in one shared in-memory buffer and appends them to a log file on demand.
 * Each log call sends the line to LOG under "chapFee" and adds it to the buffer. flush writes the
 * buffer to getLogPath and empties it. Both methods lock the same instance, so lines logged during
 * a flush wait until the write ends.
 */
package log;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.LOG;

import java.io.FileWriter;
import java.io.IOException;

/**
 * The fee/DRM trace ("chapFee,..." lines): kept in memory, flush() appends them to the fee log
 * file in the cache folder.
 */
public class DrmLogger {
    private static final DrmLogger sInstance = new DrmLogger();
    private final StringBuilder mLines = new StringBuilder();

    public static DrmLogger instance() {
        return sInstance;
    }

    public static String getLogPath() {
        return PATH.getCacheDir() + "chapfee.log";
    }

    public synchronized void log(String line) {
        LOG.D("chapFee", line);
        mLines.append(line).append('\n');
    }

    public synchronized void flush() {
        if (mLines.length() == 0) {
            return;
        }
        java.io.File file = new java.io.File(getLogPath());
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(mLines.toString());
        } catch (IOException e) {
            LOG.e(e);
        }
        // The buffer is emptied after every attempt, whether the write succeeded or not, so no
        // line is appended twice.
        mLines.setLength(0);
    }
}
