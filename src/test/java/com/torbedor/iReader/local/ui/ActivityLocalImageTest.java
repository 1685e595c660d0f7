/*
 * Runs ActivityLocalImage over a small tree on Robolectric's external storage and checks listing,
 * sorting, navigation, scanning and picking an image. Each test opens the activity on a path
 * through the openPath extra. Folders load in background FileLoadTask threads that hand results to
 * the activity's handler, so drain joins those threads and idles the main looper before names
 * reads the adapter. The fixed modification times give the time order b.jpg, d.gif, a.png, c.png
 * and the size order d.gif, a.png, b.jpg, and the expected lists follow these orders.
 */
package com.torbedor.iReader.local.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.read.ui.ReaderTestBase;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import na.DirectoryLoadTask;
import na.FileLoadTask;
import na.ImageSearchTask;
import od.LocalPathUtil;

@RunWith(RobolectricTestRunner.class)
public class ActivityLocalImageTest {
    private File root;
    private File pics;
    private File sub;
    private ActivityLocalImage activity;

    private static void write(File f, int size, long time) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[size]);
        out.close();
        f.setLastModified(time);
    }

    /** Storage root/pics: a.png, b.jpg, d.gif, notes.txt, .hidden.png and sub/c.png; root/Pictures. */
    @Before
    public void setUp() throws Exception {
        // External storage is reported as mounted for the activity.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = new File(LocalPathUtil.getRootPath());
        pics = new File(root, "pics");
        sub = new File(pics, "sub");
        sub.mkdirs();
        // The Pictures folder gives the quick-path grid its second entry.
        new File(root, Environment.DIRECTORY_PICTURES).mkdirs();
        write(new File(pics, "a.png"), 20, 1000000L);
        write(new File(pics, "b.jpg"), 10, 3000000L);
        write(new File(pics, "d.gif"), 30, 2000000L);
        write(new File(pics, "notes.txt"), 5, 4000000L);
        // notes.txt and .hidden.png share the newest time and would lead the time order if listed;
        // the expected lists show that both are left out.
        write(new File(pics, ".hidden.png"), 5, 4000000L);
        write(new File(sub, "c.png"), 5, 500000L);
    }

    private void open(String path) throws Exception {
        // The activity reads its start folder from openPath; an empty value opens the storage
        // root.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLocalImage.class).putExtra("openPath", path);
        activity = Robolectric.buildActivity(ActivityLocalImage.class, intent).setup().get();
        drain();
    }

    /** Lets the running tasks end, then delivers their messages. */
    private void drain() throws Exception {
        // Either task may be null or never started; each running thread gets at most 5 s to end.
        for (FileLoadTask task : new FileLoadTask[]{activity.directoryTask, activity.searchTask}) {
            if (task != null && task.thread != null) {
                task.thread.join(5000);
            }
        }
        // The tasks post their results, so the list changes only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> names() {
        ArrayList<String> names = new ArrayList<String>();
        for (FileItem item : activity.fileAdapter.getFileList()) {
            names.add(item.mName);
        }
        return names;
    }

    @Test
    public void opensAFolderSortedByTimeAndRefusesAnUnreadableOne() throws Exception {
        open(pics.getPath());
        assertEquals(pics.getPath(), activity.pathText.getText().toString());
        // folders first, then the images newest first; no text file, no hidden file
        assertEquals(Arrays.asList("sub", "b.jpg", "d.gif", "a.png"), names());

        // Loading a missing folder shows a toast and leaves the four listed items in place.
        activity.loadDirectory(new File(root, "missing").getPath(), activity.fileTypes, false);
        assertEquals(APP.getString(R.string.file_no_can_read_dir), ShadowToast.getTextOfLatestToast());
        assertEquals(4, names().size());
    }

    @Test
    public void backGoesUpLeavesAnImageSearchAndFinishesAtTheTop() throws Exception {
        open(sub.getPath());
        activity.backText.performClick();
        drain();
        assertEquals(pics.getPath(), activity.currentPath);

        // A search task over the current list is registered as if a search were under way when
        // back is pressed.
        ImageSearchTask search = new ImageSearchTask(activity.fileAdapter.getFileList(), activity.getHandler());
        activity.searchTask = search;
        activity.isImageSearching = true;
        // Back during a search only ends the search mode and reloads the current folder; it does
        // not go up.
        activity.navigateBack();
        drain();
        // the search left behind ends without touching the reloaded folder
        search.start(2);
        search.thread.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isImageSearching);
        assertEquals(pics.getPath(), activity.currentPath);
        assertEquals(Arrays.asList("sub", "b.jpg", "d.gif", "a.png"), names());
        assertFalse(activity.isFinishing());

        // At "/" there is no parent to go to, so back finishes the activity.
        activity.currentPath = "/";
        activity.navigateBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pathTreeListsAncestorsUpToTheRootAndOpensOne() throws Exception {
        open(sub.getPath());
        activity.pathText.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.path_tree_list);
        // From sub the tree is expected to list three paths, and its first row is the storage
        // root.
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        drain();
        assertEquals(LocalPathUtil.getRootPath(), activity.currentPath);
        assertTrue(names().contains("pics"));
    }

    @Test
    public void sortMenuSortsAndStoresTheType() throws Exception {
        open(pics.getPath());
        activity.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
        WindowMenu menu = (WindowMenu) activity.mControl.getWindow(WindowControl.ID_MENU);
        ReaderTestBase.find(menu, APP.getString(R.string.local_sort_size)).performClick();
        // Size order: the folder first, then d with 30 bytes, a with 20, b with 10; the choice is
        // saved as fileSortType 3 and passed to the list view.
        assertEquals(Arrays.asList("sub", "d.gif", "a.png", "b.jpg"), names());
        // The default 2 differs from the expected 3, so a pass shows the value was really stored;
        // below, the default 0 plays the same role for 2.
        assertEquals(3, SPHelper.getInstance().getInt("fileSortType", 2));
        assertEquals(3, activity.listView.mSortType);

        // sortFiles re-sorts the listed items: by name a, b, d; by time b, d, a, which stores type
        // 2.
        activity.sortFiles(ActivityLocalBase.SORT_BY_NAME);
        assertEquals(Arrays.asList("sub", "a.png", "b.jpg", "d.gif"), names());
        activity.sortFiles(ActivityLocalBase.SORT_BY_TIME);
        assertEquals(Arrays.asList("sub", "b.jpg", "d.gif", "a.png"), names());
        assertEquals(2, SPHelper.getInstance().getInt("fileSortType", 0));
    }

    @Test
    public void scanMoreScansTheStorageForThePickedTypes() throws Exception {
        open(pics.getPath());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.onToolMenuItemClick(activity.mToolbar.getMenu().findItem(R.id.menu_local_image_scan_more_id));
        Dialog search = ShadowDialog.getLatestDialog();
        assertTrue(search instanceof ZYDialog);
        View panel = search.getWindow().getDecorView();
        ((CheckBox) ReaderTestBase.find(panel, "png")).setChecked(false);
        ReaderTestBase.find(panel, APP.getString(R.string.file_scan)).performClick();
        drain();
        assertFalse(search.isShowing());
        // The scan lists matches from the whole storage root, without folders, in time order b.jpg
        // then d.gif; the search panel and the progress dialog both close.
        assertEquals(LocalPathUtil.getRootPath(), activity.currentPath);
        assertEquals(Arrays.asList("b.jpg", "d.gif"), names());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void dismissingTheProgressCancelsTheScan() throws Exception {
        open(sub.getPath());
        // A task over the whole root, not yet started, becomes the directory task the progress
        // belongs to.
        DirectoryLoadTask task = new DirectoryLoadTask(root.getPath(), activity.getHandler(), null, true);
        activity.directoryTask = task;
        activity.showMessage("scan");
        // Dismissing the dialog from showMessage marks the task as cancelled.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(task.cancelled);
        // Starting the cancelled task afterwards does not replace the list, so sub's c.png stays.
        task.start(2);
        drain();
        assertEquals(Arrays.asList("c.png"), names());
    }

    @Test
    public void quickPathGridOpensTheChosenFolder() throws Exception {
        open(sub.getPath());
        activity.showPathDialog();
        ZYDialog dialog = (ZYDialog) ShadowDialog.getLatestDialog();
        GridView grid = (GridView) dialog.findViewById(R.id.gridview_label);
        // the storage root, Pictures, then the folder of the listed files
        assertEquals(3, grid.getAdapter().getCount());
        // Grid entries end in a slash, so the path is built the same way for getPosition and for
        // comparing currentPath.
        String pictures = new File(root, Environment.DIRECTORY_PICTURES).getPath() + "/";
        grid.performItemClick(null, activity.pathAdapter.getPosition(pictures), 0);
        drain();
        assertFalse(dialog.isShowing());
        assertEquals(pictures, activity.currentPath);
    }

    @Test
    public void readerPicksAnImageFoundBySearchingTheFolder() throws Exception {
        open("");
        assertEquals(LocalPathUtil.getRootPath(), activity.currentPath);
        activity.listView.performItemClick(null, names().indexOf("pics"), 0);
        drain();
        assertEquals(pics.getPath(), activity.currentPath);

        // The search lists every image in pics and its subfolders, without folders, newest first;
        // c.png from sub is the oldest, so it comes last.
        activity.findViewById(R.id.local_image_search).performClick();
        drain();
        assertTrue(activity.isImageSearching);
        assertEquals(Arrays.asList("b.jpg", "d.gif", "a.png", "c.png"), names());

        // Row 0 is b.jpg; picking it returns RESULT_OK with the file's Uri and finishes the
        // activity.
        activity.listView.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Uri.fromFile(new File(pics, "b.jpg")), shadowOf(activity).getResultIntent().getData());
        assertTrue(activity.isFinishing());
    }
}
