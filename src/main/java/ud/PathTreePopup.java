/*
 * A focusable drop-down listing the PathEntry rows of mEntries, each indented by how far its level
 * sits below the first row's level. The adapter reads mEntries directly, so addEntry changes the
 * data at once, but rows redraw only after refresh. Clicking a row hands its PathEntry to the
 * current listener, and scrollToLevel moves the list to the first row at a given depth or deeper.
 */
package ud;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;

import java.util.ArrayList;

/** A drop-down of a folder and its ancestors, the outermost first, each indented by its level. */
public class PathTreePopup extends PopupWindow {

    /**
     * One row: name is the text shown and level its depth; this popup never reads expanded or
     * path.
     */
    public static class PathEntry {
        public boolean expanded;
        public String name;
        public int level;
        public String path;
    }

    public interface PathItemClickListener {
        void onItemClick(PathEntry item);
    }

    private final ArrayList<PathEntry> mEntries = new ArrayList<PathEntry>();
    private final ListView mListView;
    private final ArrayAdapter<PathEntry> mAdapter;
    private PathItemClickListener mListener;

    public PathTreePopup(View contentView, PathItemClickListener listener, Context context, boolean searchMode) {
        // Full width, height fitted to the content; the last argument makes the popup focusable.
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mListener = listener;
        setOutsideTouchable(true);
        // The content view must hold a ListView with id path_tree_list, or the cast or the
        // setAdapter call below fails.
        mListView = (ListView) contentView.findViewById(R.id.path_tree_list);
        mAdapter = new ArrayAdapter<PathEntry>(context, android.R.layout.simple_list_item_1, mEntries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                PathEntry entry = mEntries.get(position);
                // The indent is 24 px plus 24 per level below the first row: with a first row at
                // level 1, a row at level 3 gets 24 + 2 * 24 = 72 px. A row is drawn only when the
                // list is non-empty, so get(0) exists.
                view.setPadding(24 + (entry.level - mEntries.get(0).level) * 24, 0, 24, 0);
                // The name replaces the adapter's default text, which would be the entry's
                // toString.
                view.setText(entry.name);
                view.setTextColor(view.getResources().getColor(R.color.local_text));
                return view;
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is read at click time, so one set later through
                // setPathItemClickListener takes effect; when it is null, the click is dropped.
                if (mListener != null) {
                    mListener.onItemClick(mEntries.get(position));
                }
            }
        });
    }

    /** atTop puts the entry above the others (the caller adds a folder's ancestors walking up). */
    public void addEntry(PathEntry entry, boolean atTop) {
        if (atTop) {
            // Inserting at 0 keeps the outermost-first order when entries arrive walking up from
            // the folder.
            mEntries.add(0, entry);
        } else {
            mEntries.add(entry);
        }
    }

    public void setPathItemClickListener(PathItemClickListener listener) {
        mListener = listener;
    }

    public void refresh() {
        mAdapter.notifyDataSetChanged();
    }

    /** Shows the first entry at or below level. */
    public void scrollToLevel(int level) {
        for (int i = 0; i < mEntries.size(); i++) {
            if (mEntries.get(i).level >= level) {
                // If no entry reaches the level, the list stays where it is.
                mListView.setSelection(i);
                return;
            }
        }
    }
}
