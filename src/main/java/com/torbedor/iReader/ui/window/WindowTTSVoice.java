package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;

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
        mMode = mode;
        mVoiceLocal = voiceLocal;
        mVoiceOnline = voiceOnline;
    }

    /** Lists the voices set last and checks the one of their mode. */
    public void changeMode() {
        mLocalText.setText(getContext().getString(R.string.window_tts_voice_local, mVoiceLocal));
        mOnlineText.setText(getContext().getString(R.string.window_tts_voice_online, mVoiceOnline));
        ReaderWindowViews.select(mLocalText, mMode == 0);
        ReaderWindowViews.select(mOnlineText, mMode != 0);
    }
}
