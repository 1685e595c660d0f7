// Stand-in for the read-aloud (TTS) voice engine of the speech plug-in: the device's own engine,
// android.speech.tts.TextToSpeech, speaks the page shown; when a page is read the page turns and the
// next one is spoken, up to a fee page or a page with no text (a chapter on its way is waited for).
// It keeps the engine's play state (play, pause, stop) and tells the reader through its callback as
// the plug-in would, the voice mode the user picks too.
package tts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.tools.LOG;

import ac.TtsCallback;
import app.reader.chapter.BookContext;
import bc.TtsModeHelper;

public class TtsController {
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** the voice engine, made on the first start; it can speak once it reported its start-up */
    private TextToSpeech mTts;
    private boolean mTtsReady;
    /** the utterance being spoken (one page), and a count to name the next */
    private String mUtteranceId;
    private int mUtterances;
    private LayoutCore mCore;
    private TtsCallback mCallback;
    private boolean mCallbackEnabled = true;
    private TTSStatus mStatus = TTSStatus.Stop;
    private boolean mActive;
    private boolean mNotifyEnabled = true;
    /** speech was asked to start and waits for the chapter's text */
    private boolean mWaitingText;
    /** the engine's position speech reached, for the page to follow */
    private String mPendingPosition;

    /** book: the book read aloud */
    public TtsController(Context context, LayoutCore core, BookContext book) {
        mContext = context;
        mCore = core;
    }

    public void setLayoutCore(LayoutCore core) {
        mCore = core;
    }

    public void setTtsCallback(TtsCallback callback) {
        mCallback = callback;
    }

    public void setListener(TtsCallback callback) {
        mCallback = callback;
    }

    public void setCallbackEnabled(boolean enabled) {
        mCallbackEnabled = enabled;
    }

    public void setNotifyEnabled(boolean enabled) {
        mNotifyEnabled = enabled;
    }

    private void setStatus(TTSStatus status) {
        if (mStatus == status) {
            return;
        }
        mStatus = status;
        if (mCallback != null && mCallbackEnabled && mNotifyEnabled) {
            mCallback.onStatusChanged(status);
        }
    }

    public TTSStatus getStatus() {
        return mStatus;
    }

    public boolean isStatus(TTSStatus status) {
        return mStatus == status;
    }

    public boolean isInStatus(TTSStatus status) {
        return mStatus == status;
    }

    public boolean isPlaying() {
        return mStatus == TTSStatus.Play;
    }

    /** 0 stopped, 1 playing, 2 paused (TTSStatus order) */
    public int getSpeakState() {
        return mStatus.ordinal();
    }

    /** the speaking speed (the settings' 0-100) */
    public int speed = ConfigMgr.getInstance().getReadConfig().mTTSSpeed;

    /** the new pace is heard at once: the page is spoken again from its start */
    public void setSpeed(int speed) {
        this.speed = speed;
        if (mStatus == TTSStatus.Play) {
            speakPage();
        }
    }

    /** the reader is in read-aloud mode */
    public void setActive(boolean active) {
        mActive = active;
    }

    public boolean isActive() {
        return mActive;
    }

    /** the reader asks speech to start; it is waiting for its first playing state */
    public void setPlaying(boolean playing) {
        mWaitingText = playing;
    }

    public boolean isBusy() {
        return mStatus == TTSStatus.Play || mWaitingText;
    }

    /** speech starts on the page shown; without its text it waits for onTextDownloaded */
    public void start() {
        if (mCore == null) {
            return;
        }
        String text = mCore.getPageContent();
        if (text == null || text.length() == 0) {
            mWaitingText = true;
            return;
        }
        mWaitingText = false;
        mActive = true;
        if (mCallback != null && mCallbackEnabled) {
            mCallback.onStart();
        }
        setStatus(TTSStatus.Play);
        speakPage();
    }

    /** the speaking rate of the settings' 1-100: 50 is the voice's own pace */
    private static float rate(int speed) {
        return 0.25f + speed * 0.015f;
    }

    /** speaks the page shown; the engine is made and started first when there is none */
    private void speakPage() {
        if (mTts == null) {
            mTts = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status != TextToSpeech.SUCCESS) {
                        LOG.E("TtsController", "no voice engine: " + status);
                        APP.showToast("No voice engine can read aloud here");
                        stop(BID.TTSStopBy.notRecord, true);
                        return;
                    }
                    mTtsReady = true;
                    if (mStatus == TTSStatus.Play) {
                        speakPage();
                    }
                }
            });
            mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }

                @Override
                public void onDone(final String utteranceId) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPageRead(utteranceId);
                        }
                    });
                }

                @Override
                public void onError(String utteranceId) {
                    LOG.E("TtsController", "the voice engine failed on " + utteranceId);
                }
            });
            return;
        }
        if (!mTtsReady || mCore == null) {
            return;
        }
        mTts.setSpeechRate(rate(speed));
        mUtteranceId = "page" + (++mUtterances);
        mTts.speak(mCore.getPageContent(), TextToSpeech.QUEUE_FLUSH, null, mUtteranceId);
    }

    /** the page was read to its end: the page turns and the next one is read, at the book's end speech stops */
    private void onPageRead(String utteranceId) {
        if (mStatus != TTSStatus.Play || !utteranceId.equals(mUtteranceId) || mCore == null) {
            return;
        }
        if (mCore.onNextPage(0, 0)) {
            readOn();
        } else {
            onPlayEnd();
        }
    }

    /**
     * the page shown is spoken; a fee page (a preview cannot be read aloud) or a page with no text
     * ends speech, but for a chapter still on its way speech waits (onTextDownloaded)
     */
    private void readOn() {
        String text = mCore.getPageContent().trim();
        if (mCore.isHtmlFeePageCur() || text.isEmpty() && !mCore.isChapLoading(mCore.getChapIndexCur())) {
            onPlayEnd();
        } else if (text.isEmpty()) {
            mWaitingText = true;
        } else {
            speakPage();
        }
    }

    private void silence() {
        mUtteranceId = null;
        if (mTts != null) {
            mTts.stop();
        }
    }

    public void onTextDownloaded() {
        if (mWaitingText) {
            mWaitingText = false;
            if (mStatus == TTSStatus.Play) {
                readOn();
            } else {
                start();
            }
        }
    }

    public void pause() {
        if (mStatus == TTSStatus.Play) {
            silence();
            setStatus(TTSStatus.Pause);
        }
    }

    /** speech goes on from the start of the page shown */
    public void resume() {
        if (mStatus == TTSStatus.Pause) {
            setStatus(TTSStatus.Play);
            speakPage();
        }
    }

    /** the engine stopped or paused on its own: speech is paused */
    public void onStopOrPause() {
        pause();
    }

    public void stop() {
        boolean active = mActive;
        mWaitingText = false;
        mActive = false;
        silence();
        setStatus(TTSStatus.Stop);
        if (active && mCallback != null && mCallbackEnabled) {
            mCallback.onExit(TWSManager.ExitCode.NORMAL);
        }
    }

    /** notify: the reader is told (its callback hears the stop) */
    public void stop(BID.TTSStopBy by, boolean notify) {
        boolean enabled = mCallbackEnabled;
        mCallbackEnabled = notify;
        stop();
        mCallbackEnabled = enabled;
    }

    public void stopReading(BID.TTSStopBy by, boolean notify) {
        stop(by, notify);
    }

    /** the book's text ended */
    public void onPlayEnd() {
        stop(BID.TTSStopBy.reachEnd, true);
    }

    public void onSpeedNotSupported(boolean notify) {
        if (notify) {
            APP.showToast("This voice cannot change its speed");
        }
    }

    /** the engine's speech message: str1 is the position speech reached */
    public void onJniMessage(JNIMessageStrs strs, int arg1, int arg2) {
        if (strs != null && strs.str1 != null && strs.str1.length() > 0) {
            mPendingPosition = strs.str1;
        }
    }

    public boolean hasPendingPosition() {
        return mPendingPosition != null;
    }

    /** the page goes to where speech is */
    public void syncPosition() {
        if (mPendingPosition != null && mCore != null) {
            mCore.onGotoPosition(mPendingPosition);
        }
        mPendingPosition = null;
    }

    /** the user touched the page: speech keeps going */
    public void onUserTouch() {
        LOG.D("TtsController", "touch while " + mStatus);
    }

    /** the user picked the voice of a mode (0 local, 1 online): the reader keeps it; speech under way goes on with the device's voice */
    public void changeMode(int mode) {
        if (mCallback != null && mCallbackEnabled) {
            mCallback.onModeChange(mode);
        }
    }

    /** the volume keys set the speech volume while speech plays */
    public boolean interceptsVolumeKeys() {
        return mStatus == TTSStatus.Play;
    }

    public void release() {
        mWaitingText = false;
        mStatus = TTSStatus.Stop;
        silence();
        if (mTts != null) {
            mTts.shutdown();
            mTts = null;
            mTtsReady = false;
        }
    }

    public void destroy() {
        release();
        mCallback = null;
    }

    // What the listen window shows (WindowReadTTS.init): the timer, the voices and their supplier.
    // The plug-in's voice list is not here: each list holds the voice the settings name.

    /** the listen timer's remaining ms */
    public int getPlayMode() {
        TtsModeHelper.refreshTimeout();
        return (int) TtsModeHelper.timeout;
    }

    /** the name of a voice of the settings */
    public static String voiceName(String voice) {
        return voice == null || voice.length() == 0 ? "default" : voice;
    }

    /** keys of the machine voices */
    public String[] getLocalVoice() {
        return new String[]{voiceName(ConfigMgr.getInstance().getReadConfig().mTTSVoiceL)};
    }

    /** names of the machine voices */
    public String[] getOnlineVoice() {
        return getLocalVoice();
    }

    /** keys of the human voices */
    public String[] getVoiceType() {
        return new String[]{voiceName(ConfigMgr.getInstance().getReadConfig().mTTSVoiceO)};
    }

    /** names of the human voices */
    public String[] getTimerMode() {
        return getVoiceType();
    }

    /** the voices' supplier: 0, the device's own engine */
    public int getTimerValue() {
        return 0;
    }

    public boolean isVoiceDownloaded() {
        return false;
    }

    public String getVoiceName() {
        Config_Read config = ConfigMgr.getInstance().getReadConfig();
        return voiceName(config.mTTSMode == 0 ? config.mTTSVoiceL : config.mTTSVoiceO);
    }

    public void showLowVersionDialog() {
        APP.showToast("The read-aloud plug-in is too old to read this book");
    }

    public void showUpdateDialog() {
        APP.showToast("A new read-aloud plug-in is available");
    }
}
