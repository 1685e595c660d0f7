/*
 * Reuses the local file browser base with an image filter: it loads a folder list, opens folders
 * in place and, on an image tap, sets that image as the user theme's background before returning
 * its file URI. The two header buttons start a quick-path dialog and an image search; setShelfMode
 * opens a quick path by index and refreshData reloads the list.
 */
package com.torbedor.iReader.local.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.bookshelf.item.FileItem;

import java.io.File;

import ma.FileListAdapter;
import na.ImageSearchTask;
import oa.PathListAdapter;
import od.LocalPathUtil;
import com.torbedor.iReader.read.Config.ConfigChanger;
import theme.ThemeStyle;

/**
 * The reader's image picker: lists folders and images from the folder it is given (the storage
 * root when none); the tapped image becomes the reading background and the result's data.
 */
public class ActivityLocalImage extends ActivityLocalBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_image);
        listView = (LocalListView) findViewById(R.id.local_image_list);
        fileAdapter = new FileListAdapter(this);
        listView.setAdapter(fileAdapter);
        fileTypes = ImageSearchTask.IMAGE_TYPES;
        // currentPath may already be set before this point; only an empty one falls back to the
        // storage root.
        if (TextUtils.isEmpty(currentPath)) {
            currentPath = LocalPathUtil.getRootPath();
        }
        initViews();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileItem item = fileAdapter.getItem(position);
                if (item.mIsDir) {
                    open(item.mPath);
                } else {
                    // The changer is built with a null argument; the theme switches to the user
                    // style first, then the image is set and turned on.
                    ConfigChanger changer = new ConfigChanger(null);
                    changer.themeTo(ThemeStyle.USER);
                    changer.bgImgTo(item.mPath);
                    changer.useBgImg(true);
                    // The result carries the picked file as a file URI, so the caller need not
                    // read the config back.
                    setResult(RESULT_OK, new Intent().setData(Uri.fromFile(new File(item.mPath))));
                    finish();
                }
            }
        });
        findViewById(R.id.local_fast).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPathDialog();
            }
        });
        findViewById(R.id.local_image_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startImageSearch();
            }
        });
        loadDirectory(currentPath, fileTypes, false);
    }

    private void open(String path) {
        // Clears the search flag before loading, so the folder listing replaces any search
        // results.
        isImageSearching = false;
        loadDirectory(path, fileTypes, false);
    }

    /** Opens the quick path at index mode of the quick-path grid. */
    @Override
    public void setShelfMode(int mode) {
        // A fresh adapter is built on each call only to look up the path at that index; an index
        // out of range does nothing.
        PathListAdapter paths = new PathListAdapter(this);
        paths.setFileAdapter(fileAdapter);
        if (mode >= 0 && mode < paths.getCount()) {
            open(paths.getItem(mode));
        }
    }

    @Override
    public void refreshData() {
        reload();
    }
}
