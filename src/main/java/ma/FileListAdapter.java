/*
 * Backs a list view with a private list of FileItem rows. setData and setSearchResult replace the
 * list with a copy, and addItem appends to it. getView draws each row with a folder or file icon,
 * its name, and an info line. None of the mutators calls notifyDataSetChanged, so the owner of the
 * list view must call it after a change for the rows to redraw. getFileList hands out the live
 * list, so edits made through it show on the next redraw.
 */
package ma;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.bookshelf.item.FileItem;

import java.util.ArrayList;

/** The rows of the local file list: folders and files, each with its size and date. */
public class FileListAdapter extends BaseAdapter {
    private final Context mContext;
    private ArrayList<FileItem> mFileList = new ArrayList<FileItem>();

    public FileListAdapter(Context context) {
        mContext = context;
    }

    public ArrayList<FileItem> getFileList() {
        return mFileList;
    }

    /** Takes a fresh size and time of every row before a sort. */
    public void prepareSort() {
        for (FileItem item : mFileList) {
            item.refresh();
        }
    }

    public void setData(ArrayList<FileItem> list) {
        // The list is copied, so later edits to the caller's list leave the rows alone; null gives
        // an empty list.
        mFileList = list == null ? new ArrayList<FileItem>() : new ArrayList<FileItem>(list);
    }

    /** Clears every selection mark. */
    public void resetState() {
        for (FileItem item : mFileList) {
            item.mSelected = false;
        }
    }

    public void addItem(FileItem item) {
        // contains uses FileItem.equals, so an item equal to one already listed is dropped.
        if (item != null && !mFileList.contains(item)) {
            mFileList.add(item);
        }
    }

    /** A finished search or scan: its whole result list replaces the rows. */
    public void setSearchResult(ArrayList<FileItem> result) {
        setData(result);
    }

    @Override
    public int getCount() {
        return mFileList.size();
    }

    @Override
    public FileItem getItem(int position) {
        return mFileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused when the list passes a convertView, so every field below is set again on
        // each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.file_local_item, parent, false);
        }
        FileItem item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.file_item_icon)).setImageResource(item.mIsDir ? R.drawable.file_local_folder : R.drawable.file_local_file);
        ((TextView) convertView.findViewById(R.id.file_item_name)).setText(item.mName);
        String date = DateFormat.getDateFormat(mContext).format(item.mTime);
        ((TextView) convertView.findViewById(R.id.file_item_info)).setText(item.mIsDir ? date : Formatter.formatFileSize(mContext, item.mSize) + "  " + date);
        return convertView;
    }
}
