/*
 * Builds the in-book search window. It reads a keyword, saves it in SPHelper, hides the keyboard
 * and starts the Searcher. The list adapter reads the searcher's item list live instead of copying
 * it, so the caller must call onSearchStart, onSearchChange and onSearchEnd or onSearchOK as the
 * search runs, and these redraw the list and status. loadSearchRecord refills the box with the
 * saved keyword.
 */
package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.read.Search.SearchItem;
import com.torbedor.iReader.read.Search.Searcher;

import java.util.List;

/**
 * The in-book search: a keyword box, the hits as the searcher finds them (mSearchBaseAdapter
 * gives the SearchItem of a row) and a status line. The last keyword searched is kept.
 */
public class WindowReadSearch extends WindowBase {
    private static final String KEY_LAST_KEYWORD = "read_search_last_keyword";

    public boolean mIsScreenPortrait = true;
    public final BaseAdapter mSearchBaseAdapter;

    private final Searcher mSearcher;
    private final EditText mInput;
    private final TextView mStatus;
    private final ListView mList;
    private final LinearLayout mBody;

    public WindowReadSearch(Activity activity, Searcher searcher) {
        super(activity);
        mSearcher = searcher;
        mBody = new LinearLayout(activity);
        mBody.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = ReaderWindowViews.row(activity);
        mInput = new EditText(activity);
        mInput.setSingleLine();
        mInput.setHint(R.string.window_search_hint);
        mInput.setTextColor(getResources().getColor(R.color.window_text));
        mInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, not only IME_ACTION_SEARCH, starts a search, and the event is
                // always consumed.
                search();
                return true;
            }
        });
        row.addView(mInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3));
        row.addView(ReaderWindowViews.button(activity, R.string.window_search_go, null, new OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        }));
        mBody.addView(row);
        mStatus = ReaderWindowViews.label(activity, "");
        mStatus.setVisibility(GONE);
        mBody.addView(mStatus);
        mSearchBaseAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // Counts the searcher's current list on each call, so hits added during a search
                // show after notifyDataSetChanged.
                return items().size();
            }

            @Override
            public Object getItem(int position) {
                List<SearchItem> items = items();
                // Returns null past the end, and getView then shows an empty row if the list
                // shrank between getCount and getView.
                return position < items.size() ? items.get(position) : null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Every row is a label, so a recycled view can be cast back to TextView.
                TextView view = convertView != null ? (TextView) convertView : ReaderWindowViews.label(parent.getContext(), "");
                SearchItem item = (SearchItem) getItem(position);
                view.setText(item == null ? "" : item.mSearchContent);
                return view;
            }
        };
        mList = new ListView(activity);
        mList.setAdapter(mSearchBaseAdapter);
        mBody.addView(mList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDisplayMetrics().heightPixels / 2));
        addButtom(mBody);
    }

    private List<SearchItem> items() {
        return mSearcher.getItems();
    }

    private void search() {
        String keyword = mInput.getText().toString().trim();
        // A keyword that is empty after trimming starts no search and is not saved.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // Saved before the search runs, so even a keyword with no hits is offered again by
        // loadSearchRecord.
        SPHelper.getInstance().setString(KEY_LAST_KEYWORD, keyword);
        hideInput();
        mSearcher.search(keyword);
    }

    public void hideInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
        }
    }

    /** Room kept under the content (the navigation bar of an immersive screen). */
    public void setContentPadding(int bottom) {
        mBody.setPadding(mBody.getPaddingLeft(), mBody.getPaddingTop(), mBody.getPaddingRight(), bottom);
    }

    /** Puts the keyword searched last back in the box. */
    public void loadSearchRecord() {
        String keyword = SPHelper.getInstance().getString(KEY_LAST_KEYWORD, "");
        mInput.setText(keyword);
        // Puts the cursor at the end of the restored keyword.
        mInput.setSelection(keyword.length());
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mList.setOnItemClickListener(listener);
    }

    public void onSearchStart() {
        mStatus.setText(R.string.window_search_searching);
        mStatus.setVisibility(VISIBLE);
        // Redraws the list at the start, so hits from an earlier search that the searcher no
        // longer holds disappear.
        mSearchBaseAdapter.notifyDataSetChanged();
    }

    public void onSearchChange() {
        mSearchBaseAdapter.notifyDataSetChanged();
    }

    /** The search ran to its end, or was stopped (cancel): the hits found are shown. */
    public void onSearchEnd(boolean cancel) {
        showResult();
    }

    /** The search stopped before its end: the hits found so far are shown. */
    public void onSearchOK() {
        showResult();
    }

    private void showResult() {
        mSearchBaseAdapter.notifyDataSetChanged();
        int count = items().size();
        // Zero hits shows the "none" text; otherwise the count is put into the count string, for
        // example 7 hits gives that string with 7.
        mStatus.setText(count == 0 ? getContext().getString(R.string.window_search_none)
                : getContext().getString(R.string.window_search_count, count));
        mStatus.setVisibility(VISIBLE);
    }
}
