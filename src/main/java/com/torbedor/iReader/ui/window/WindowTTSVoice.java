package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;

/** The voice list of read-aloud: shows the mode (0 local voices, else online) and the chosen voice. */
public class WindowTTSVoice extends WindowBase {

    private final TextView mVoiceText;
    private int mMode;
    private String mVoiceLocal;
    private String mVoiceOnline;

    public WindowTTSVoice(Context context) {
        super(context);
        mVoiceText = ReaderWindowViews.label(context, "");
        addButtom(mVoiceText);
    }

    public void setCheckedTTS(int mode, String voiceLocal, String voiceOnline) {
        mMode = mode;
        mVoiceLocal = voiceLocal;
        mVoiceOnline = voiceOnline;
    }

    /** Shows the voices of the mode set last. */
    public void changeMode() {
        mVoiceText.setText(getContext().getString(mMode == 0 ? R.string.window_tts_voice_local : R.string.window_tts_voice_online,
                mMode == 0 ? mVoiceLocal : mVoiceOnline));
    }
}
