/*
 * Fills an ArrayAdapter of folder paths. The constructor adds the storage root and its camera,
 * pictures and downloads folders. setFileAdapter adds the parent folder of each listed file.
 * addDir is the single gate for both: it keeps only existing folders and skips a path already
 * present. getView shows only each path's last name, centered on one line.
 */
package oa;

import android.content.Context;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.bookshelf.item.FileItem;

import java.io.File;

import ma.FileListAdapter;
import od.LocalPathUtil;

/**
 * Quick paths: the storage root and its usual folders that exist, then the folders of the files
 * listed now (so the folders a scan found can be opened in one tap). Items are paths ending with "/".
 */
public class PathListAdapter extends ArrayAdapter<String> {

    public PathListAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
        String root = LocalPathUtil.getRootPath();
        String[] dirs = {"", Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DOWNLOADS};
        for (String dir : dirs) {
            addDir(new File(root + dir));
        }
    }

    private void addDir(File dir) {
        if (dir == null) {
            return;
        }
        // The trailing "/" makes every stored path end the same way, so getPosition finds
        // duplicates from either source.
        String path = dir.getAbsolutePath() + "/";
        if (dir.isDirectory() && getPosition(path) < 0) {
            add(path);
        }
    }

    public void setFileAdapter(FileListAdapter fileAdapter) {
        if (fileAdapter != null) {
            for (FileItem item : fileAdapter.getFileList()) {
                // For example, /sdcard/Books/a.txt adds "/sdcard/Books/". A file with no parent
                // gives null, and addDir skips it.
                addDir(new File(item.mPath).getParentFile());
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        // File drops the trailing slash, so "/sdcard/Books/" shows as "Books".
        view.setText(new File(getItem(position)).getName());
        view.setTextColor(view.getResources().getColor(R.color.local_text));
        return view;
    }
}
