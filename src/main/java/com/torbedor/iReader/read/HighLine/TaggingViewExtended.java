/*
 * Shows annotation HTML as white text and replaces each link span with a click span that hands its
 * URL to a listener instead of opening it. load() posts a measurement to the view's queue. The
 * measurement works out a width capped at mMaxWidth, measures the height at that width and reports
 * both through OnLoadListener. Listeners must be set before a click or before the posted
 * measurement runs; until then, clicks and the result are ignored.
 */
package com.torbedor.iReader.read.HighLine;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

/**
 * The rich text of an annotation (HTML, links open through OnClickLinkListener). load() measures
 * it once it sits in a window and reports its size through OnLoadListener.
 */
public class TaggingViewExtended extends TextView {
    private final int mMaxWidth;
    private OnClickLinkListener mLinkListener;
    private OnLoadListener mLoadListener;

    public interface OnClickLinkListener {
        void onClickLink(String url);
    }

    public interface OnLoadListener {
        void onLoad(int width, int height);
    }

    public TaggingViewExtended(Context context, String content, int maxWidth, int paddingH, int paddingV) {
        super(context);
        mMaxWidth = maxWidth;
        setTextColor(Color.WHITE);
        setTextSize(15);
        setLinkTextColor(0xFF6FB8FF);
        // Null content becomes empty text.
        Spanned html = Html.fromHtml(content == null ? "" : content);
        SpannableStringBuilder text = new SpannableStringBuilder(html);
        // Each link's range is read before its span is removed and is reused for the new span. The
        // listener is looked up at click time, so setting it later still takes effect.
        for (final URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (mLinkListener != null) {
                        mLinkListener.onClickLink(span.getURL());
                    }
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
        // Without LinkMovementMethod, ClickableSpans receive no taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setOnClickLinkListener(OnClickLinkListener listener) {
        mLinkListener = listener;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mLoadListener = listener;
    }

    /** Measures the text (no wider than the maximum) after the current layout pass. */
    public void load() {
        post(new Runnable() {
            @Override
            public void run() {
                // The width adds the compound padding, is then capped and kept at least 1. Text of
                // 250 plus padding of 20 with a maximum of 240 gives 240, and the text wraps.
                int width = Math.max(1, Math.min(mMaxWidth,
                        (int) Math.ceil(Layout.getDesiredWidth(getText(), getPaint()))
                                + getCompoundPaddingLeft() + getCompoundPaddingRight()));
                // An exact width with an unspecified height yields the full height of the wrapped
                // text.
                measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                if (mLoadListener != null) {
                    mLoadListener.onLoad(width, getMeasuredHeight());
                }
            }
        });
    }
}
