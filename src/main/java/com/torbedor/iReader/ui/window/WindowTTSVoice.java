/*
 * Two-row picker for the read-aloud voice. setCheckedTTS only stores the mode and voice ids;
 * changeMode then writes both labels and the check marks, so they are called in that order, and
 * until then the rows are blank. Taps are forwarded to the TtsController given in
 * setTtsController, which decides what happens next.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;

import tts.TtsController;

/** The voice list of read-aloud: the local and the online voice, the one of the mode (0 local, else online) checked. */
public class WindowTTSVoice extends WindowBase {

    private final TextView mLocalText;
    private final TextView mOnlineText;
    private int mMode;
    private String mVoiceLocal;
    private String mVoiceOnline;

    public WindowTTSVoice(Context context) {
        super(context);
        mLocalText = ReaderWindowViews.label(context, "");
        mOnlineText = ReaderWindowViews.label(context, "");
        addButtom(mLocalText);
        addButtom(mOnlineText);
    }

    public void setCheckedTTS(int mode, String voiceLocal, String voiceOnline) {
        // Any mode other than 0 is shown as online.
        mMode = mode;
        mVoiceLocal = voiceLocal;
        mVoiceOnline = voiceOnline;
    }

    /** A tap on a row asks the read-aloud controller for its mode: 0 local, 1 online. */
    public void setTtsController(final TtsController controller) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any view other than the local row, in practice the online row, asks for mode 1.
                controller.changeMode(view == mLocalText ? 0 : 1);
            }
        };
        mLocalText.setOnClickListener(listener);
        mOnlineText.setOnClickListener(listener);
    }

    /** Lists the voices set last, named as the listen panel names them, and checks the one of their mode. */
    public void changeMode() {
        mLocalText.setText(getContext().getString(R.string.window_tts_voice_local, TtsController.voiceName(mVoiceLocal)));
        mOnlineText.setText(getContext().getString(R.string.window_tts_voice_online, TtsController.voiceName(mVoiceOnline)));
        ReaderWindowViews.select(mLocalText, mMode == 0);
        // Example: mode 2 checks the online row and clears the local one.
        ReaderWindowViews.select(mOnlineText, mMode != 0);
    }
}
