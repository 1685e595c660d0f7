/*
 * Callback contract for the listen panel's buttons: one method per action, with a mode or a speed
 * passed where the button sets one.
 */
package tws;

/** Buttons of the listen panel (WindowReadTTS). */
public interface TwsListener {
    void onDownloadMachineVoice();

    void onMachineVoiceClick();

    /** 0 machine, 1 real person, 2 AI reading. */
    void onReadModeChange(int mode);

    void onExit();

    void onTimeoutClick();

    void onMoreVoice();

    void back();

    void onDownloadTingBook();

    void onBuyTingBook();

    void onSpeedChange(int speed);

    void onPlayViewClick();
}
