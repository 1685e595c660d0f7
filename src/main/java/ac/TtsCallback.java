/*
 * Callbacks the read-aloud controller sends to the reader: start, exit with its exit code, mode
 * and progress changes, show or dismiss requests, and status changes.
 */
package ac;

import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.read.Tws.TWSManager;

/** Events of read-aloud (TtsController) for the reader. */
public interface TtsCallback {
    void onStart();

    void onExit(TWSManager.ExitCode exitCode);

    void onModeChange(int mode);

    void onProgress(int progress);

    void onRequestShow();

    void onRequestDismiss();

    void onStatusChanged(TTSStatus newStatus);
}
