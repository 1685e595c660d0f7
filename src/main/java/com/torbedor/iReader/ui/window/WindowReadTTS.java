/*
 * Builds and drives a text-to-speech control panel with two parts. The head bar holds a play entry
 * and buy and download buttons. The bottom panel holds a speed seek bar, a timer, machine,
 * real-person and AI voice choices, and an exit button. Callers supply data through init and the
 * isListenRead, isRelation and isAIRead setters before build, because build reads speed, supplier
 * and those flags to lay out the views; after build, setCheckText, setSpeed and setTimeout refresh
 * the views as state changes. Every user action goes out through the one TwsListener set with
 * setTwsListener, and with no listener set, clicks and seeks are dropped.
 */
package com.torbedor.iReader.ui.window;

import tts.TtsSettings;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.TwsVoiceTextView;
import com.torbedor.iReader.voice.util.TimeUtils;

import tws.TwsListener;

import plugin.PluginInstaller;

import util.StringUtils;
import od.DeviceConfig;

import playentry.PlayEntryUtil;

/**
 * Extends WindowBase and uses its inflater, title bar layout, animation flag and add methods. The
 * public view fields below are filled only in build, so they are null until build has run.
 */
public class WindowReadTTS extends WindowBase {

    public Line_SeekBar speedSeekBar;
    public LinearLayout timeoutLayout;
    public ImageView timeoutIcon;
    public TextView timeoutText;
    public LinearLayout machineModeLayout;
    public LinearLayout machineVoiceLayout;

    public TwsVoiceTextView machineVoiceView;
    public TextView moreVoiceView;
    public TextView downloadMachineVoiceView;

    public LinearLayout realPersonModeLayout;
    public TwsVoiceTextView realPersonReadView;

    public TwsVoiceTextView aiReadView;
    public LinearLayout exitLayout;

    public TextView supplierView;

    public View machineVoiceDivider;

    public ImageView backView;
    public RelativeLayout playTrendsLayout;
    public PlayTrendsView playTrendsView;

    public TextView downloadTingBookView;
    public TextView buyTingBookView;
    public TextView discountView;
    public FrameLayout buyLayout;

    /**
     * Starting seek bar progress, set by init and setSpeed. build passes it to the bar once, so a
     * later change shows only through setSpeed.
     */
    public int speed;
    /**
     * These flags are set through their setters. build shows the real-person row when any of them
     * is true, the AI entry only for isAIRead, and the real-person entry for isListenRead or
     * isRelation.
     */
    public boolean isListenRead;
    public boolean isRelation;
    public boolean isAIRead;

    public int spareState;

    public int spareIndex;
    /**
     * Timer length in milliseconds; zero or negative shows the default timer label instead of a
     * time.
     */
    public long timeoutMillis;
    /**
     * Only the value 1 makes build show the supplier label at first; changeVoiceUI later shows or
     * hides that label by read mode regardless of this value.
     */
    public int supplier;
    /**
     * Keys and display names are paired by index: setTtsText finds a key's position in the keys
     * array and reads the name at that position in the names array.
     */
    public String[] machineVoiceKeys;
    public String[] realPersonVoiceKeys;

    public String[] machineVoiceNames;
    public String[] realPersonVoiceNames;

    public String spareText;
    /**
     * The sole receiver of user actions; every handler checks it for null before forwarding.
     */
    public TwsListener twsListener;

    public ImageView listenRecommendIcon;

    public WindowReadTTS(Context context) {
        super(context);
    }

    public WindowReadTTS(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowReadTTS(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isNeedShadow() {
        return false;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
    }

    @Override
    public void build(int direction) {
        super.build(direction);

        enableAnimation();

        // 20dp side margin. The left side also adds the first value from
        // DeviceConfig.getScreenInsets(), so the content is shifted by that inset.
        int space = Util.dipToPixel(getResources(), 20);

        ViewGroup content = (ViewGroup) mInflater.inflate(R.layout.pop_read_tws, null);
        content.setPadding(DeviceConfig.getScreenInsets()[0] + space, 0, space, 0);

        speedSeekBar = (Line_SeekBar) content.findViewById(R.id.tws_speed);
        timeoutLayout = (LinearLayout) content.findViewById(R.id.ll_timeout);
        timeoutIcon = (ImageView) content.findViewById(R.id.tws_timeout);
        timeoutText = (TextView) content.findViewById(R.id.tws_timeout_str);
        machineModeLayout = (LinearLayout) content.findViewById(R.id.ll_tws_model_machine);
        machineVoiceLayout = (LinearLayout) content.findViewById(R.id.ll_tws_machine_voice);
        moreVoiceView = (TextView) content.findViewById(R.id.tws_more_voice);
        machineVoiceView = (TwsVoiceTextView) content.findViewById(R.id.tws_machine_voice);
        machineVoiceDivider = content.findViewById(R.id.tws_machine_voice_divider);

        downloadMachineVoiceView = (TextView) content.findViewById(R.id.tws_download_machine_voice);

        realPersonModeLayout = (LinearLayout) content.findViewById(R.id.ll_tws_mode_real_person);
        realPersonReadView = (TwsVoiceTextView) content.findViewById(R.id.tws_real_person_read);

        aiReadView = (TwsVoiceTextView) content.findViewById(R.id.tws_ai_read);
        exitLayout = (LinearLayout) content.findViewById(R.id.tws_exit);
        supplierView = (TextView) content.findViewById(R.id.supplier);

        // Made visible here, then possibly hidden below once isAnyReadModeOn is checked, so the
        // flags decide the final state.
        realPersonModeLayout.setVisibility(View.VISIBLE);

        if (supplier == 1) {
            content.findViewById(R.id.supplier).setVisibility(View.VISIBLE);
        }

        listenRecommendIcon = (ImageView) content.findViewById(R.id.iv_listen_recommend);

        // The recommendation icon stays visible until the per-user preference key is true. This
        // class only reads the key, so the icon changes only when the key is set somewhere else.
        if (!SPHelperTemp.getInstance().getBoolean("bookRelation_AI_recommend_has_showed_" + Account.getInstance().getUserName(), false)) {
            listenRecommendIcon.setVisibility(View.VISIBLE);
        } else {
            listenRecommendIcon.setVisibility(View.INVISIBLE);
        }

        // The labels at the two ends of the speed bar carry aliquot values -1 and 1, one for each
        // side.
        Aliquot slower = new Aliquot("慢", 0, 1, 14, getResources().getColor(R.color.color_A5FCFCFC));
        Aliquot faster = new Aliquot("快", 0, 0, 14, getResources().getColor(R.color.color_A5FCFCFC));

        slower.mAliquotValue = -1;
        faster.mAliquotValue = 1;

        // The bar starts at the speed field, so init must come before build for the first position
        // to match.
        speedSeekBar.initSeek(100, 1, speed, slower, faster, false);
        speedSeekBar.setmBackgroundDrawable(getResources().getDrawable(R.drawable.tws_seekbar_bg));
        speedSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.tws_seek_bar_progress_drawable));
        speedSeekBar.setThumb(getResources().getDrawable(R.drawable.tws_seekbar_thumb));
        if (isAnyReadModeOn()) {
            realPersonModeLayout.setVisibility(View.VISIBLE);
            machineVoiceDivider.setVisibility(View.VISIBLE);

            if (isAIRead) {
                aiReadView.setVisibility(View.VISIBLE);
            } else {
                aiReadView.setVisibility(View.GONE);
            }

            if (isListenRead || isRelation) {
                realPersonReadView.setVisibility(View.VISIBLE);
            } else {
                realPersonReadView.setVisibility(View.GONE);
            }
        } else {
            realPersonModeLayout.setVisibility(View.GONE);
            machineVoiceDivider.setVisibility(View.GONE);
        }

        // The head bar is inflated separately and handed to addTitleBar; the enter and close
        // animations below slide mTitleBarLayout.
        ViewGroup headViewGroup = (ViewGroup) mInflater.inflate(R.layout.read_tws_menu_head, null);
        backView = (ImageView) headViewGroup.findViewById(R.id.back);
        // The back arrow starts hidden; setBackButtonVisible turns it on.
        backView.setVisibility(GONE);
        playTrendsLayout = (RelativeLayout) headViewGroup.findViewById(R.id.rl_play_trends_view);
        playTrendsView = (PlayTrendsView) headViewGroup.findViewById(R.id.tws_play_view);
        initPlayTrendsView();

        downloadTingBookView = (TextView) headViewGroup.findViewById(R.id.tws_download_ting_book);
        buyTingBookView = (TextView) headViewGroup.findViewById(R.id.tws_buy_ting_book);
        discountView = (TextView) headViewGroup.findViewById(R.id.tws_discount);
        buyLayout = (FrameLayout) headViewGroup.findViewById(R.id.fl_buy);

        {
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            addTitleBar(headViewGroup, titleParams);
        }

        addButtom(content);

        // Machine voice controls depend on whether the TTS plugin is installed
        updatePluginState();

        // Draws the timer state from whatever timeoutMillis init stored.
        refreshTimeoutView();

        // One shared listener handles every click and tells views apart by identity. A new button
        // needs both a setOnClickListener call here and a branch in clickListener.
        moreVoiceView.setOnClickListener(clickListener);

        exitLayout.setOnClickListener(clickListener);

        realPersonReadView.setOnClickListener(clickListener);

        downloadMachineVoiceView.setOnClickListener(clickListener);

        speedSeekBar.setListenerSeek(speedSeekListener);

        timeoutLayout.setOnClickListener(clickListener);

        machineVoiceView.setOnClickListener(clickListener);

        backView.setOnClickListener(clickListener);

        downloadTingBookView.setOnClickListener(clickListener);

        buyTingBookView.setOnClickListener(clickListener);

        aiReadView.setOnClickListener(clickListener);
    }

    public void setTwsListener(TwsListener listener) {
        twsListener = listener;
    }

    /**
     * Picks the key array by speakerMode (0 for machine, anything else for real person), finds the
     * key's index and writes the matching name into machineVoiceView for both modes. Example: keys
     * of length 4 and names of length 3 with the key found at 3 gives 3 % 3 = 0, the first name. A
     * key that is not found falls back to index 0.
     */
    public void setTtsText(int speakerMode, String machineVoiceKey, String realPersonVoiceKey) {
        int index;

        if (speakerMode == 0) {
            index = findVoiceIndex(machineVoiceKey, machineVoiceKeys);
        } else {
            index = findVoiceIndex(realPersonVoiceKey, realPersonVoiceKeys);
        }

        // The index lookup tolerates null keys, but names are read by index, so the method leaves
        // the view unchanged until both name arrays are set.
        if (machineVoiceNames == null || realPersonVoiceNames == null)
            return;

        String textStr = speakerMode == 0
                ? machineVoiceNames[index % machineVoiceNames.length]
                : realPersonVoiceNames[index % realPersonVoiceNames.length];
        machineVoiceView.setText(textStr);
    }

    /**
     * Only stores values and redraws nothing. Run it before build, or follow it with setSpeed,
     * setTimeout and setCheckText so the visible views catch up.
     */
    public void init(
            int speed,
            int timeoutMillis,
            String[] machineVoiceKeys,
            String[] machineVoiceNames,
            String[] realPersonVoiceKeys,
            String[] realPersonVoiceNames,
            int supplier) {
        this.speed = speed;
        this.timeoutMillis = timeoutMillis;
        this.machineVoiceKeys = machineVoiceKeys;
        this.realPersonVoiceKeys = realPersonVoiceKeys;
        this.machineVoiceNames = machineVoiceNames;
        this.realPersonVoiceNames = realPersonVoiceNames;
        this.supplier = supplier;
    }

    /**
     * A linear search that returns the first matching position, so a duplicated key resolves to
     * its earliest slot. Example: key b in [a, b, b] returns 1. A null key, a null array or no
     * match returns 0.
     */
    private int findVoiceIndex(String selectKey, String[] allVoiceKey) {
        int index = 0;
        // A null input counts as length zero, so the loop is skipped and 0 is returned.
        int allVoiceKeyLength = selectKey != null && allVoiceKey != null ? allVoiceKey.length : 0;

        for (int i = 0; i < allVoiceKeyLength; i++) {

            if (allVoiceKey[i].equals(selectKey)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * readMode 3 highlights the machine voice and shows the supplier label, 2 highlights the AI
     * entry, and any other value highlights the real-person entry. On each call exactly one of the
     * three views gets the highlight color and selected style.
     */
    public void changeVoiceUI(int readMode) {
        boolean machineVoice = (readMode == 3);
        if (machineVoice) {
            machineVoiceView.setTextColor(getResources().getColor(R.color.color_FFE8554D));
            machineVoiceView.setTwsStyle(true, true);
            realPersonReadView.setTextColor(getResources().getColor(R.color.menu_read_tws_normal_text_color));
            realPersonReadView.setTwsStyle(false, false);
            aiReadView.setTextColor(getResources().getColor(R.color.menu_read_tws_normal_text_color));
            aiReadView.setTwsStyle(false, false);
            supplierView.setVisibility(View.VISIBLE);
        } else {
            // 其他
            machineVoiceView.setTextColor(getResources().getColor(R.color.menu_read_tws_normal_text_color));
            machineVoiceView.setTwsStyle(true, false);
            if (readMode == 2) {
                aiReadView.setTextColor(getResources().getColor(R.color.color_FFE8554D));
                aiReadView.setTwsStyle(false, true);
                realPersonReadView.setTextColor(getResources().getColor(R.color.menu_read_tws_normal_text_color));
                realPersonReadView.setTwsStyle(false, false);
            } else {
                aiReadView.setTextColor(getResources().getColor(R.color.menu_read_tws_normal_text_color));
                aiReadView.setTwsStyle(false, false);
                realPersonReadView.setTextColor(getResources().getColor(R.color.color_FFE8554D));
                realPersonReadView.setTwsStyle(false, true);
            }
            supplierView.setVisibility(View.GONE);
        }
    }

    /**
     * Updates both the field and the bar; the bar exists only after build.
     */
    public void setSpeed(int speed) {
        this.speed = speed;
        speedSeekBar.setProgress(speed);
    }

    /**
     * Stores the value and redraws the timer. Only a positive timeout with manul true is reported,
     * in whole minutes. Example: 1800000 ms gives 1800000 / 60 / 1000 = 30.
     */
    public void setTimeout(long timeout, boolean manul) {
        timeoutMillis = timeout;
        refreshTimeoutView();
        if (timeout > 0 && manul) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("set", String.valueOf(timeout / 60 / 1000));
            BEvent.event("TTS_timing_select", map);
        }
    }

    public void setBackButtonVisible(boolean visible) {
        backView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sends each click to one TwsListener call by comparing the clicked view with the fields.
     * Real-person read sends mode 1 when isListenRead is true and 0 otherwise; AI read sends 2.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns early when Util.inQuickClick reports a quick repeat, before the listener
            // check.
            if (Util.inQuickClick())
                return;

            if (twsListener == null)
                return;

            if (v == downloadMachineVoiceView) {
                twsListener.onDownloadMachineVoice();
            } else if (v == machineVoiceView) {
                twsListener.onMachineVoiceClick();
            } else if (v == realPersonReadView) {
                twsListener.onReadModeChange(isListenRead ? 1 : 0);
            } else if (v == exitLayout) {
                twsListener.onExit();
            } else if (v == timeoutLayout) {
                twsListener.onTimeoutClick();
                // The timer click is also logged as an event after it is handed to the listener.
                BEvent.event("TTS_timing");
            } else if (v == moreVoiceView) {
                twsListener.onMoreVoice();
            } else if (v == backView) {
                twsListener.back();
            } else if (v == downloadTingBookView) {
                twsListener.onDownloadTingBook();
            } else if (v == buyTingBookView) {
                twsListener.onBuyTingBook();
            } else if (v == aiReadView) {
                twsListener.onReadModeChange(2);
            }
        }
    };

    /**
     * Only onSeek forwards the new speed to onSpeedChange; adjust has an empty body.
     */
    public ListenerSeek speedSeekListener = new ListenerSeek() {
        @Override
        public void onSeek(View view, int speed, int progress) {
            if (twsListener != null) {
                twsListener.onSpeedChange(speed);
            }
        }

        @Override
        public void adjust(View view, int speed, int progress) {

        }
    };

    /**
     * True while any of the four voice arrays is still null, as it is before init supplies them.
     */
    public boolean unInit() {
        return machineVoiceKeys == null || realPersonVoiceKeys == null
                || machineVoiceNames == null || realPersonVoiceNames == null;
    }

    /**
     * Checks the tts plugin's install state only when build calls it, so a later install is not
     * reflected until this runs again.
     */
    private void updatePluginState() {
        setVoiceModeVisible(new PluginInstaller("plugin_tts").isInstall(0.0, false));
    }

    private boolean isAnyReadModeOn() {
        return isListenRead || isRelation || isAIRead;
    }

    /**
     * Posts the change to the application handler instead of applying it inline, so the views
     * switch when the handler runs the task. When installed, the voice row and more-voices link
     * are shown and the download link is hidden; when not installed, the reverse.
     */
    private void setVoiceModeVisible(final boolean isVisible) {
        Handler handler = IreaderApplication.getInstance().getHandler();

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isVisible) {
                    machineVoiceLayout.setVisibility(VISIBLE);
                    moreVoiceView.setVisibility(VISIBLE);
                    downloadMachineVoiceView.setVisibility(GONE);
                } else {
                    machineVoiceLayout.setVisibility(GONE);
                    moreVoiceView.setVisibility(GONE);

                    downloadMachineVoiceView.setVisibility(VISIBLE);
                }
            }
        });
    }

    /**
     * Both branches set the same icon; only the text and color differ. A positive value is
     * formatted by TimeUtils.timeToMediaString.
     */
    private void refreshTimeoutView() {
        if (timeoutMillis <= 0) {
            timeoutText.setText(getResources().getString(R.string.menu_window_tws_timing));
            timeoutText.setTextColor(getResources().getColor(R.color.color_font_light_555555));
            timeoutIcon.setImageResource(R.drawable.icon_tts_timeout);
            timeoutIcon.setVisibility(View.VISIBLE);
        } else {
            timeoutText.setText(TimeUtils.timeToMediaString(timeoutMillis));
            timeoutText.setTextColor(getResources().getColor(R.color.color_dark_text_secondary));
            timeoutIcon.setImageResource(R.drawable.icon_tts_timeout);
            timeoutIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pairs the name update with the highlight. speakerMode and readMode are separate inputs, so
     * the shown name follows speakerMode while the highlight follows readMode.
     */
    public void setCheckText(int speakerMode, String machineVoiceKey, String realPersonVoiceKey, int readMode) {
        setTtsText(speakerMode, machineVoiceKey, realPersonVoiceKey);
        changeVoiceUI(readMode);
    }

    /**
     * Sets up the play entry view, sends its clicks through the same quick-click guard and
     * listener as the panel, and binds it through PlayEntryUtil; onCloseAnimation unbinds it.
     */
    private void initPlayTrendsView() {
        playTrendsView.setTag(R.id.playentryview_jump_activity, new Object());
        playTrendsView.setApplyTheme(false);
        // The cover radius is 19dp converted to pixels, minus one pixel.
        playTrendsView.setmMaxCoverRadius(Util.dipToPixel(getResources(), 19) - 1);

        playTrendsView.setEventListener(new PlayTrendsView.IEventListener() {
            @Override
            public void onClick() {
                if (Util.inQuickClick())
                    return;
                if (twsListener != null) {
                    twsListener.onPlayViewClick();
                }
            }

            // The play layout is revealed only when the entry first becomes visible, and that
            // moment also runs the tip check.
            @Override
            public void onFirstVisible() {
                playTrendsLayout.setVisibility(VISIBLE);
                showTipPopWindow();
            }
        });

        PlayEntryUtil.bindPlayEntry(playTrendsView);
    }

    @Override
    public void onEnterAnimation() {
        // Ignored while an animation is running, so the title bar is not restarted mid-slide.
        if (animing) return;

        Animation uiAnimation;
        uiAnimation =
                AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top);
        mTitleBarLayout.startAnimation(uiAnimation);
        super.onEnterAnimation();
    }

    /**
     * Both paths unbind the play entry and end with the base close animation. With the title bar
     * already hidden, the play layout is hidden at once; otherwise it is hidden when the slide-out
     * ends, so it stays on screen during the slide.
     */
    @Override
    public void onCloseAnimation() {
        if (animing) return;

        if (mTitleBarLayout.getVisibility() != VISIBLE) {
            PlayEntryUtil.unbindPlayEntry(playTrendsView);
            playTrendsLayout.setVisibility(GONE);
            super.onCloseAnimation();
            return;
        }

        PlayEntryUtil.unbindPlayEntry(playTrendsView);
        Animation uiAnimation = AnimationUtils
                .loadAnimation(getContext(), R.anim.slide_out_top);
        mTitleBarLayout.startAnimation(uiAnimation);
        uiAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (playTrendsLayout != null) {
                    playTrendsLayout.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        super.onCloseAnimation();
    }

    public void setIsListenRead(boolean isListenRead) {
        this.isListenRead = isListenRead;
    }

    public void setIsRelation(boolean isRelation) {
        this.isRelation = isRelation;
    }

    public void setIsAIRead(boolean isAIRead) {
        this.isAIRead = isAIRead;
    }

    /**
     * Sets only the top padding and resets left, right and bottom to zero.
     */
    public void setBarPadding(int paddingTop) {
        mTitleBarLayout.setPadding(0, paddingTop, 0, 0);
    }

    public void setTitleBarVisible(boolean isVisible) {
        if (isVisible) {
            mTitleBarLayout.setVisibility(VISIBLE);
        } else {
            mTitleBarLayout.setVisibility(GONE);
        }
    }

    public void setDiscountDesc(String desc) {
        if (!StringUtils.isEmpty(desc)) {
            discountView.setText(desc);
            discountView.setVisibility(VISIBLE);
        } else {
            discountView.setVisibility(GONE);
        }
    }

    public void isShowBuyButton(boolean isShow) {
        buyLayout.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * The null checks allow a call before build. The call forces the real-person row and divider
     * visible whatever the read-mode flags say.
     */
    public void showRealPersonVoice() {
        if (realPersonModeLayout != null) {
            realPersonModeLayout.setVisibility(VISIBLE);
        }

        if (machineVoiceDivider != null) {
            machineVoiceDivider.setVisibility(VISIBLE);
        }
    }

    /**
     * Shows a five-second hint under the play layout. The stored flag is set true on every call,
     * so after the first call the popup never appears again. When not in listen-read mode, the
     * flag is set without showing anything.
     */
    public void showTipPopWindow() {
        if (!isListenRead) {
            SPHelper.getInstance().setBoolean("tws_show_same_audio_tip", true);
            return;
        }

        // Requires the flag to be unset and the TTS settings mode to be 3.
        if (!SPHelper.getInstance().getBoolean("tws_show_same_audio_tip", false)
                && TtsSettings.getInstance().getTwsMode() == 3) {
            final PopupWindow popup = new PopupWindow(PluginRely.getAppContext());
            popup.setWidth(LayoutParams.WRAP_CONTENT);
            popup.setHeight(LayoutParams.WRAP_CONTENT);

            TextView tipsTextView = new TextView(PluginRely.getAppContext());
            tipsTextView.setText(getResources().getString(R.string.tws_enter_same_name_audio));
            tipsTextView.setTextColor(getResources().getColor(R.color.white));
            tipsTextView.setTextSize(12);
            tipsTextView.setGravity(Gravity.CENTER);
            Drawable background = getResources().getDrawable(R.drawable.icon_tws_pop_window);
            tipsTextView.setBackground(background);

            LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textViewParams.gravity = Gravity.CENTER;
            tipsTextView.setLayoutParams(textViewParams);
            popup.setContentView(tipsTextView);
            popup.setOutsideTouchable(true);
            popup.setFocusable(true);
            // A transparent background drawable is set alongside the outside-touchable and
            // focusable settings.
            popup.setBackgroundDrawable(new ColorDrawable(0x00000000));

            if (playTrendsLayout != null) {
                // Showing waits 50 ms and checks playTrendsLayout again. The offsets are -2dp
                // horizontally and 8dp down from the anchor's bottom-left corner.
                playTrendsLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (playTrendsLayout != null) {
                            popup.showAsDropDown(playTrendsLayout, Util.dipToPixel(getResources(), -2), Util.dipToPixel(getResources(), 8));
                        }
                    }
                }, 50);
            }

            popup.update();
            Handler handler = IreaderApplication.getInstance().getHandler();

            // Dismisses after 5000 ms only if the popup is still showing, since an outside touch
            // may already have closed it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (popup != null && popup.isShowing()) {
                        popup.dismiss();
                    }
                }
            }, 5000);
        }

        SPHelper.getInstance().setBoolean("tws_show_same_audio_tip", true);
    }
}
