/*
 * Base screen for browsing local storage: it keeps the current directory in currentPath, shows it
 * in a header text, and fills a file list adapter from background tasks that report back through
 * handler messages, which handleMessage applies. The back text, the toolbar navigation, the path
 * tree popup and search dialog results all lead to loadDirectory, which cancels earlier tasks and
 * drops their pending messages before starting a new one. A sort choice from the menu reorders the
 * adapter's list and is stored under "fileSortType", and every later load or search task is
 * started with that stored value. Dismissing the progress dialog or finishing the screen cancels
 * the running tasks.
 */
package com.torbedor.iReader.local.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYKeyListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.ui.window.IWindowMenu;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ma.FileItemClickListener;
import ma.FileListAdapter;
import ma.FileListCallback;
import ma.FileSearchCallback;

import me.PopupLayoutHelper;

import na.DirectoryLoadTask;
import na.FileLoadTask;
import na.ImageSearchTask;
import na.LocalSearchTask;

import oa.PathListAdapter;

import od.LocalPathUtil;

import ud.LocalMenuHelper;
import ud.PathTreePopup;

/**
 * Abstract screen base: subclasses supply setShelfMode and refreshData, and they must call
 * initViews and set fileAdapter and listView before the list can be filled or sorted.
 */
public abstract class ActivityLocalBase extends ActivityBase implements FileListCallback, FileSearchCallback {
    /**
     * Anchor below which the path tree popup drops down.
     */
    public LinearLayout headLayout;
    public TextView pathText;
    public TextView backText;
    /**
     * Empty until an "openPath" extra or an 807 message sets it; with "" getParentPath returns
     * null, because a File of "" has no parent, so navigateBack finishes the screen.
     */
    public String currentPath = "";
    public static final String SHELF_TAG = "ireader_torbedor_bookShelf";
    public ZYDialog pathDialog;
    public PathListAdapter pathAdapter;
    public LocalListView listView;
    public FileListAdapter fileAdapter;
    public boolean isSearchMode;
    /**
     * Sort type values, stored under "fileSortType"; showSortMenu maps menu ids 1, 2 and 3 onto
     * the constant with the same value.
     */
    public static final int SORT_BY_NAME = 1;
    public static final int SORT_BY_TIME = 2;
    public static final int SORT_BY_SIZE = 3;

    public static final int MODE_NORMAL = 1;
    public static final int MODE_SEARCH = 2;

    /**
     * Type filter passed to every loadDirectory call made by navigation, reload and the path tree.
     */
    public String[] fileTypes;
    public FileItem selectedItem;
    /**
     * Saved list position per directory path, read by onFilesLoaded; a path with no entry gives 0.
     */
    public Map<String, Integer> scrollPositions;
    /**
     * Set by an 809 message with arg1 1 and cleared by navigateBack; while it is set, 807 messages
     * do not change currentPath or the header text.
     */
    public boolean isImageSearching;
    public ZYDialog searchDialog;
    public ProgressDialogHelper progressHelper;
    public DirectoryLoadTask directoryTask;
    /**
     * Holds either a LocalSearchTask or an ImageSearchTask; loadDirectory sets it to null, so an
     * 806 from a directory scan reads its results from directoryTask.
     */
    public FileLoadTask searchTask;
    /**
     * Time of the last accepted click, in uptime milliseconds.
     */
    public long lastClickTime;
    /**
     * Posted after each 799 item is added, so the list redraws in a later pass of the handler
     * rather than inside the add.
     */
    public Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            fileAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Given to each DirectoryLoadTask. An accepted click sends 798 with the position, which shows
     * a progress message, then 799 with the item, which handleMessage adds to the adapter. Clicks
     * at 1000, 1200 and 1350 ms: 1200 is dropped (200 ≤ 300) and leaves lastClickTime at 1000, so
     * 1350 is accepted (350 > 300).
     */
    public FileItemClickListener fileClickListener = new FileItemClickListener() {
        @Override
        public void onItemClick(FileItem item, int position) {
            long clickTime = SystemClock.uptimeMillis();
            // ignore repeated clicks within 300 ms
            if (clickTime - lastClickTime > 300) {
                setDialogParam(1);
                Message m = getHandler().obtainMessage();
                m.arg1 = position;
                m.what = 798;
                getHandler().sendMessage(m);
                lastClickTime = clickTime;
                if (fileAdapter != null) {
                    Message msg = getHandler().obtainMessage();
                    msg.what = 799;
                    msg.obj = item;
                    msg.arg1 = position;
                    getHandler().sendMessage(msg);
                }
            }
        }
    };

    /**
     * Called by onFilesLoaded with the saved position for currentPath and by the path dialog with
     * the adapter position of the chosen entry.
     */
    public abstract void setShelfMode(int mode);

    public void onModeChanged(int mode) {

    }

    /**
     * Builds a tree of ancestor directories from currentPath upward and drops it below headLayout;
     * picking an entry loads that directory.
     */
    public View.OnClickListener pathClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String rootPath = LocalPathUtil.getRootPath();
            View pathView = PopupLayoutHelper.inflate(getApplicationContext(), R.layout.file_local_path_tree);
            final PathTreePopup pathTree = new PathTreePopup(pathView, null, getApplication(), isSearchMode);
            // A currentPath of "" or a deleted directory fails exists(), so the tree gets no
            // entries and position stays 0.
            File dir = new File(currentPath);
            int position = 0;
            int i = 1;
            boolean dirExists = false;
            if (dir != null && dir.exists()) {
                dirExists = true;
            }
            // walk up from the current directory, adding one tree entry per level
            while (dirExists) {
                String currPath = dir.getAbsolutePath();
                // getAbsolutePath has no trailing slash except for "/", so one is added before
                // comparing with "/" and rootPath.
                if (!currPath.endsWith("/")) {
                    currPath += "/";
                }
                if (currPath.equals("/")) {
                    break;
                }
                PathTreePopup.PathEntry entry = new PathTreePopup.PathEntry();
                entry.expanded = false;
                entry.name = dir.getName();
                entry.level = i;
                entry.path = currPath;
                pathTree.addEntry(entry, true);
                dir = dir.getParentFile();
                dirExists = dir != null && dir.exists();
                position = --i;
                if (currPath.equals(rootPath)) {
                    break;
                }
            }

            pathTree.setPathItemClickListener(new PathTreePopup.PathItemClickListener() {

                @Override
                public void onItemClick(PathTreePopup.PathEntry item) {
                    pathTree.dismiss();
                    // Falls back to the book directory if the chosen path no longer exists.
                    // currentPath is set here before loading, while the other loadDirectory
                    // callers wait for 807 to set it.
                    String currentPath = "";
                    File file = new File(item.path);
                    if (file.exists()) {
                        currentPath = item.path;
                    } else {
                        currentPath = PATH.getBookDir();
                    }
                    ActivityLocalBase.this.currentPath = currentPath;
                    pathText.setText(ActivityLocalBase.this.currentPath);
                    pathText.invalidate();
                    loadDirectory(ActivityLocalBase.this.currentPath, fileTypes, false);
                }

            });
            pathTree.refresh();
            pathTree.scrollToLevel(position);
            pathTree.showAsDropDown(headLayout);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because onFilesLoaded reads it; it must exist before any load completes.
        scrollPositions = new HashMap<String, Integer>();
        Intent intent = getIntent();
        if (intent != null && intent.getStringExtra("openPath") != null) {
            currentPath = intent.getStringExtra("openPath");
        }
        isSearchMode = false;
        progressHelper = new ProgressDialogHelper(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A placeholder item so the system offers a menu at all; onMenuOpened then shows the
        // custom WindowMenu and returns false, so the system menu itself is not shown.
        menu.add("menu");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void openOptionsMenu() {
        super.openOptionsMenu();
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        showSortMenu();
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The window control gets each key first; a key it consumes never reaches the activity's
        // own handling.
        if (mControl.dispathKey(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void finish() {
        // Pending message 3 is dropped so it is not handled after the screen closes, and the
        // running tasks are cancelled so they post nothing more to it.
        getHandler().removeMessages(3);
        clearThreads();
        super.finish();
    }

    private void showSortMenu() {
        // When the control reports the menu cannot be shown, the open menu window is closed
        // instead, so a second menu press hides it.
        if (!mControl.canShowMenu()) {
            mControl.dissmiss(WindowControl.ID_MENU);
            return;
        }
        if (!mControl.canOpenMenu()) {
            return;
        }
        WindowMenu menu = new WindowMenu(getApplicationContext());
        menu.setCol(4);
        menu.setMenus(IMenu.initLoaclMenu());
        menu.setIWindowMenu(new IWindowMenu() {

            @Override
            public void onLongClickItem(MenuItem item, View v) {

            }

            @Override
            public void onClickItem(MenuItem item, View v) {
                if (item == null) {
                    return;
                }
                switch (item.mId) {
                    case 2:
                        listView.setSortType(SORT_BY_TIME);// 设置当前的排序方式
                        sortFiles(SORT_BY_TIME);
                        break;
                    case 1:
                        listView.setSortType(SORT_BY_NAME);
                        sortFiles(SORT_BY_NAME);
                        break;
                    case 3:
                        listView.setSortType(SORT_BY_SIZE);
                        sortFiles(SORT_BY_SIZE);
                        break;
                }
            }
        });
        mControl.show(WindowControl.ID_MENU, menu);
    }

    public void dismissProgress() {
        progressHelper.dismissDialog();
    }

    /**
     * Reorders the adapter's list in place, redraws it and stores the type. If the adapter is null
     * nothing is stored. Choosing time while the stored type is already time returns at once, with
     * no redraw and no store. Stored 1 and a time pick sorts by TimeComparator and stores 2. Name
     * and size call prepareSort before sorting; time does not. Any other value sorts nothing but
     * is still redrawn and stored.
     */
    public synchronized void sortFiles(int type) {
        if (fileAdapter == null) {
            return;
        }
        switch (type) {
            case SORT_BY_TIME:
                int storedType = SPHelper.getInstance().getInt("fileSortType", SORT_BY_TIME);
                if (storedType == SORT_BY_TIME) {
                    return;
                }

                ArrayList<FileItem> files = fileAdapter.getFileList();
                if (files != null) {
                    Collections.sort(files, new FileItem.TimeComparator());
                }
                break;

            case SORT_BY_NAME:
                fileAdapter.prepareSort();
                files = fileAdapter.getFileList();
                if (files != null) {
                    Collections.sort(files, new FileItem.NameComparator());
                }
                break;
            case SORT_BY_SIZE:
                fileAdapter.prepareSort();
                files = fileAdapter.getFileList();
                if (files != null) {
                    Collections.sort(files, new FileItem.SizeComparator());
                }
                break;
        }
        fileAdapter.notifyDataSetChanged();
        SPHelper.getInstance().setInt("fileSortType", type);
    }

    /**
     * Replaces the adapter data with the loaded list, resets the adapter state, then passes the
     * saved position for currentPath (0 if none) to setShelfMode.
     */
    public void onFilesLoaded(ArrayList<FileItem> fileList) {
        setDialogParam(1);
        if (fileAdapter != null) {
            fileAdapter.setData(fileList);
            fileAdapter.resetState();
            fileAdapter.notifyDataSetChanged();
        }
        Integer positionObj = scrollPositions.get(currentPath);
        int position = positionObj == null ? 0 : positionObj.intValue();
        setShelfMode(position);
    }

    /**
     * Leaving image-search mode reloads currentPath instead of going up. Otherwise a parent that
     * is null, "" or "/" ends the screen: "/sdcard" has parent "/", so back from there finishes.
     * Any other parent is loaded, and 807 later sets currentPath to it.
     */
    public void navigateBack() {
        String parentPath = getParentPath();
        if (isImageSearching) {
            loadDirectory(currentPath, fileTypes, false);
            isImageSearching = false;
        } else if (parentPath == null || parentPath.equals("") || parentPath.equals("/")) {
            finish();
        } else {
            loadDirectory(parentPath, fileTypes, false);
        }
    }

    public void clearAdapterData() {
        if (fileAdapter != null) {
            fileAdapter.setData(null);
        }
    }

    /**
     * Returns null when currentPath has no parent or the parent is missing or unreadable, so
     * navigateBack treats all of these as the top.
     */
    public synchronized String getParentPath() {
        File currentFile = new File(currentPath);
        File parentFile = currentFile.getParentFile();
        if (parentFile == null || (parentFile != null && !parentFile.exists())
                || (parentFile != null && !parentFile.canRead())) {
            return null;
        }
        return parentFile.getAbsolutePath();
    }

    /**
     * Needs a content view with these ids already set; otherwise the lookups return null and
     * setText throws.
     */
    public void initViews() {
        headLayout = (LinearLayout) findViewById(R.id.file_local_head_fast);
        pathText = (TextView) findViewById(R.id.local_path);
        pathText.setText(currentPath);
        backText = (TextView) findViewById(R.id.local_back);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });
        pathText.setOnClickListener(pathClickListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The hardware back key ends the screen rather than going up a directory; only the
            // back text and the toolbar navigation go up.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void hideProgress() {
        progressHelper.dismissDialog();
    }

    /**
     * Dismissing this progress dialog, by the user or by code, cancels both running tasks through
     * clearThreads.
     */
    public void showMessage(String s) {
        progressHelper.showDialog(s, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                clearThreads();
            }
        });
    }

    /**
     * Only the message text reaches the dialog, as a String.
     */
    public void showMessage(CharSequence message) {
        progressHelper.showDialog(message.toString(), new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                clearThreads();
            }
        });
    }

    /**
     * Cancels both tasks but keeps the references, so 806 can still read resultList from them.
     */
    private void clearThreads() {
        LOG.I("LOG", "------------clearThread----------------");
        if (searchTask != null) {
            searchTask.cancel();
        }
        if (directoryTask != null) {
            directoryTask.cancel();
        }
    }

    public void startLocalSearch() {
        // Dropping pending 802 messages and cancelling the earlier search keep its results from
        // reaching the new search. The search also uses the stored sort type, defaulting to 2.
        getHandler().removeMessages(802);
        if (searchTask != null) {
            searchTask.cancel();
        }
        searchTask = null;
        searchTask = new LocalSearchTask(fileAdapter.getFileList(), getHandler());
        int sortType = SPHelper.getInstance().getInt("fileSortType", SORT_BY_TIME);
        searchTask.start(sortType);
    }

    /**
     * Same steps as startLocalSearch, but it searches the adapter's current list with an
     * ImageSearchTask.
     */
    public void startImageSearch() {
        getHandler().removeMessages(802);
        if (searchTask != null) {
            searchTask.cancel();
        }
        searchTask = null;
        searchTask = new ImageSearchTask(fileAdapter.getFileList(), getHandler());
        int sortType = SPHelper.getInstance().getInt("fileSortType", SORT_BY_TIME);
        searchTask.start(sortType);
    }

    /**
     * Reloads currentPath with the current type filter, without a scan.
     */
    public void reload() {
        setDialogParam(1);
        loadDirectory(currentPath, fileTypes, false);// 刷新
    }

    /**
     * Pending 802 and 799 messages are dropped and the previous tasks are cancelled, so items from
     * an earlier directory or search are not added to the new list. currentPath is not set here; the handler
     * sets it on 807.
     */
    public void loadDirectory(String path, String[] types, boolean isScan) {
        getHandler().removeMessages(802);
        getHandler().removeMessages(799);
        if (directoryTask != null) {
            directoryTask.cancel();
        }

        // If storage is unavailable or the directory is missing or unreadable, a toast is shown
        // and the method returns before clearing the list, so the old items stay visible; the
        // earlier directory task has already been cancelled.
        File dir = new File(path);
        if (!LocalPathUtil.isStorageAvailable() || !dir.exists() || !dir.canRead()) {
            APP.showToast(R.string.file_no_can_read_dir);
            return;
        }
        clearAdapterData();
        if (searchTask != null) {
            searchTask.cancel();
        }
        searchTask = null;
        directoryTask = null;
        // isScan is true only when onSearchResult starts a scan from the root path with the chosen
        // file types.
        directoryTask = new DirectoryLoadTask(path, getHandler(), types, isScan);
        directoryTask.setItemClickListener(fileClickListener); // 设置点击
        int sortType = SPHelper.getInstance().getInt("fileSortType", SORT_BY_TIME);// 排序设置
        directoryTask.start(sortType);
    }

    /**
     * Applies task messages on the handler thread. Codes 799 and 803 add an item, 804 removes one,
     * 807 sets the path and 798, 809, 805 and 806 drive the progress dialog. Any unknown code goes
     * to the superclass.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = true;
        switch (msg.what) {
            case 799:
                // Unlike 803 and 804, 799, 810 and 806 use fileAdapter without a null check, so
                // they expect the adapter to be set.
                FileItem item = (FileItem) msg.obj;
                fileAdapter.addItem(item);
                getHandler().post(notifyRunnable);
                break;
            case 807:
                if (!isImageSearching) {
                    currentPath = (String) msg.obj;
                    pathText.setText(currentPath);
                    pathText.invalidate();
                }
                break;
            case 803:
                // Builds a fresh, unselected item from the file path sent by the task.
                FileItem addedItem = new FileItem(new File((String) msg.obj));
                addedItem.mSelected = false;
                if (fileAdapter != null) {
                    fileAdapter.addItem(addedItem);
                    fileAdapter.notifyDataSetChanged();
                }
                break;
            case 804:
                // Removes the entry that the list treats as equal to a new item built from the
                // path.
                FileItem removedItem = new FileItem(new File((String) msg.obj));
                if (fileAdapter != null) {
                    if (fileAdapter.getFileList() != null) {
                        fileAdapter.getFileList().remove(removedItem);
                    }
                    fileAdapter.notifyDataSetChanged();
                }
                break;
            case 810:
                fileAdapter.notifyDataSetChanged();
                break;
            case 809:
                String path = (String) msg.obj;
                int flag = msg.arg1;
                // arg1 1 enters image-search mode and shows the image tip; it returns here so the
                // path is not shown over the tip.
                if (flag == 1) {
                    isImageSearching = true;
                    String tip = getResources().getString(R.string.tip_serch_image);
                    showMessage(tip);
                    return true;
                }
                showMessage(path);
                break;
            case 813:
                break;
            case 798:
                // The position from the click is put into a formatted string; the image subclass
                // uses its own string resource.
                if (this instanceof ActivityLocalImage) {
                    showMessage(Html.fromHtml(String.format(APP.getString(R.string.file_search_curr_image), msg.arg1)));
                } else {
                    showMessage(Html.fromHtml(String.format(APP.getString(R.string.file_search_curr), msg.arg1)));
                }
                break;
            case 806:
                // A search task or a scan of the directory task ends with 806.
                fileAdapter.setSearchResult((searchTask != null ? searchTask : directoryTask).resultList);
                fileAdapter.notifyDataSetChanged();
                progressHelper.dismissDialog();
                break;
            case 805:
                // arg1 is the count placed into the added-to-shelf tip.
                CharSequence tipText = Html.fromHtml(String.format(APP.getString(R.string.file_tip_add2shelf), msg.arg1));
                APP.showToast(tipText);
                progressHelper.dismissDialog();
                break;
            default:
                handled = false;
                break;
        }

        if (handled)
            return true;
        return super.handleMessage(msg);
    }

    public abstract void refreshData();

    /**
     * The search dialog is closed even when nothing was chosen. A null or empty result starts
     * nothing; otherwise a scan from the root path uses the result as the file types.
     */
    @Override
    public void onSearchResult(String[] result) {
        if (searchDialog != null && searchDialog.isShowing()) {
            searchDialog.dismiss();
        }
        if (result == null || result.length == 0) {
            return;
        }
        loadDirectory(LocalPathUtil.getRootPath(), result, true);
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.file_title_manager);
        mToolbar.inflateMenu(R.menu.menu_local_image);
    }

    @Override
    public void onNavigationClick(View v) {
        navigateBack();
    }

    /**
     * Does nothing while the dialog is showing. The dismiss listener sets the dialog and adapter
     * to null, so each new call builds a fresh adapter linked to the current fileAdapter.
     */
    @Override
    public void showPathDialog() {
        if (null != pathDialog && pathDialog.isShowing()) {
            return;
        }
        if (pathDialog == null) {
            pathAdapter = new PathListAdapter(APP.getAppContext());
            pathAdapter.setFileAdapter(fileAdapter);
            View popLayout = createPathView(pathAdapter);
            pathDialog = ZYDialog.newDialog(this).setBackgroundResource(R.color.transparent).setGravity(Gravity.CENTER).setContent(popLayout).setOnZYItemClickListener(new OnZYItemClickListener() {
                @Override
                public void onItemClick(ZYDialog dialog, AdapterView<?> parent, View view, int position, long id) {

                    // The chosen entry's position, looked up by its path, is passed to
                    // setShelfMode.
                    String path = pathAdapter.getItem(position);
                    int type = pathAdapter.getPosition(path);
                    pathDialog.dismiss();
                    setShelfMode(type);
                }
            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    pathDialog = null;
                    pathAdapter = null;
                }
            }).setCanceledOnTouchOutside(true).create();
            pathDialog.show();
        }
    }

    /**
     * Builds the grid for the path dialog with 5 dp spacing on both axes; 7 columns in landscape,
     * 4 in portrait, and the grid default for any other orientation.
     */
    private View createPathView(PathListAdapter adapter) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(APP.getAppContext()).inflate(R.layout.file_grid_fast, null);
        int hSpace = Util.dipToPixel(this, 5);
        int vSpace = Util.dipToPixel(this, 5);
        GridView gridView = (GridView) layout.findViewById(R.id.gridview_label);
        gridView.setVerticalSpacing(vSpace);
        gridView.setHorizontalSpacing(hSpace);
        gridView.setGravity(Gravity.CENTER);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setAdapter(adapter);
        if (APP.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridView.setNumColumns(7);
        } else if (APP.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridView.setNumColumns(4);
        }
        ZYDialog.setTagOnZYItemClick(gridView);
        return layout;
    }

    @Override
    public boolean onToolMenuItemClick(android.view.MenuItem item) {
        // A quick repeat tap is consumed without doing anything.
        if (Util.inQuickClick()) {
            return true;
        }
        if (item.getItemId() == R.id.menu_local_image_scan_more_id) {
            showSearchDialog();
        }
        return true;
    }

    /**
     * Opens a translucent dialog at the top right, shifted 8 dp from the edge and placed at the
     * title bar height; releasing the menu key closes it. The dismiss listener sets it to null, so
     * the next call builds it again.
     */
    private void showSearchDialog() {
        LocalMenuHelper menuHelper = new LocalMenuHelper(getApplicationContext(), isSearchMode);
        menuHelper.setListener(this);
        if (searchDialog == null) {
            searchDialog = ZYDialog.newDialog(this).setTheme(R.style.search_Dialog).setWindowFormat(PixelFormat.TRANSLUCENT).setAnimationId(R.style.pop_top_in_animation).setGravity(Gravity.TOP | Gravity.RIGHT).setTransparent(true).setDimAmount(0.5f).setWindowWidth(ViewGroup.LayoutParams.WRAP_CONTENT).setContent(menuHelper.getView()).setOffsetX(Util.dipToPixel2(this, 8)).setOffsetY(getResources().getDimensionPixelSize(R.dimen.general_titlebar_height)).setOnZYKeyCallbackListener(new OnZYKeyListener() {
                @Override
                public boolean onKeyCallback(ZYDialog dialog, int keyCode, KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && KeyEvent.ACTION_UP == event.getAction()) {
                        searchDialog.dismiss();
                        return true;
                    }
                    return false;
                }
            }).create();
            searchDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    searchDialog = null;
                }
            });
        }
        searchDialog.show();
    }
}
