/*
 * Builds the scan panel in code: getView lays out one ticked check box per entry of
 * ImageSearchTask.IMAGE_TYPES, then a scan button. Pressing the button hands the labels of the
 * ticked boxes to the FileSearchCallback set through setListener. The callback is read at click
 * time, so it may be set before or after getView.
 */
package ud;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.syhzx.wyxiaoshuo.R;

import java.util.ArrayList;

import ma.FileSearchCallback;
import na.ImageSearchTask;

/** The "scan more" panel: one check box per file type (all checked) and a button that scans. */
public class LocalMenuHelper {
    private final Context mContext;
    private FileSearchCallback mListener;

    public LocalMenuHelper(Context context, boolean isSearchMode) {
        mContext = context;
    }

    public void setListener(FileSearchCallback listener) {
        mListener = listener;
    }

    public View getView() {
        // Each call builds a fresh panel with fresh boxes, so ticks from an earlier panel are not
        // carried over.
        LinearLayout panel = new LinearLayout(mContext);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundResource(R.color.local_panel_bg);
        // These paddings are in pixels, not density-independent units.
        panel.setPadding(24, 16, 24, 16);
        final ArrayList<CheckBox> boxes = new ArrayList<CheckBox>();
        for (String type : ImageSearchTask.IMAGE_TYPES) {
            CheckBox box = new CheckBox(mContext);
            box.setText(type);
            box.setChecked(true);
            boxes.add(box);
            panel.addView(box);
        }
        Button scan = new Button(mContext);
        scan.setText(R.string.file_scan);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Labels keep the boxes' order; with none ticked, the callback still runs, with an
                // empty array.
                ArrayList<String> types = new ArrayList<String>();
                for (CheckBox box : boxes) {
                    if (box.isChecked()) {
                        types.add(box.getText().toString());
                    }
                }
                if (mListener != null) {
                    mListener.onSearchResult(types.toArray(new String[types.size()]));
                }
            }
        });
        panel.addView(scan);
        return panel;
    }
}
