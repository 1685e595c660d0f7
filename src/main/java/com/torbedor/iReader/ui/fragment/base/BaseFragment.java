package com.torbedor.iReader.ui.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.window.WindowControl;

/**
 * A fragment with a presenter, the host's window control and a handler whose messages go to
 * handleMessage. The host activity hands it its key and touch events and its messages.
 */
public abstract class BaseFragment<P extends FragmentPresenter> extends Fragment {
    public P mPresenter;
    public WindowControl mControl;
    private Handler mHandler;
    private boolean mStoped;

    public void setPresenter(P presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = getActivity();
        mControl = activity instanceof ActivityBase ? ((ActivityBase) activity).mControl : new WindowControl(activity);
    }

    public Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    return BaseFragment.this.handleMessage(msg);
                }
            });
        }
        return mHandler;
    }

    /** a message for this screen; true when it was handled */
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        mStoped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        mStoped = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
    }

    public boolean isStoped() {
        return mStoped;
    }

    public boolean isFinishing() {
        return getActivity() == null || getActivity().isFinishing();
    }

    public void setResult(int resultCode, Intent data) {
        if (getActivity() != null) {
            getActivity().setResult(resultCode, data);
        }
    }

    public void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /** back was pressed; true when the fragment took it */
    public boolean onBackPress() {
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    /** the host may handle swipe gestures over this fragment */
    public boolean enableGesture() {
        return true;
    }

    /** night mode was switched */
    public void onNightChanged() {
    }

    public void showProgressDialog(String msg, APP.DialogCancelListener listener, Object tag) {
        APP.showProgressDialog(msg, listener, tag);
    }

    public void hideProgressDialog() {
        APP.hideProgressDialog();
    }
}
