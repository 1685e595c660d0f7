/*
 * Runs the app from a launcher start, or from the activity named by start.activity. AppHost plays
 * the system, and settle waits until the screens stop changing, tapping through any dialog that
 * appears. With start.book set, it then asks WelcomeActivity's handler to open that book the way
 * the welcome screen does, and waits again. When the app's threads are done, the last screen is
 * drawn into a PNG, by default target/start.png.
 */
package com.vellelor.iReader.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The start: runs the app as Android would and prints each screen.
 * mvn -q test -Dtest=StartApp [-Dstart.activity=<activity class>] [-Dstart.book=<book file>] [-Dstart.png=<file>]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a phone's screen
public class StartApp {

    @Test
    public void start() throws Exception {
        // the storage is mounted, with the public folders a device has
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage reports mounted and has these public folders, so app code that checks
        // the storage or writes there finds them.
        for (String folder : new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_DOWNLOADS, Environment.DIRECTORY_PICTURES}) {
            new File(Environment.getExternalStorageDirectory(), folder).mkdirs();
        }
        final AppHost host = new AppHost();
        host.print = true;
        // Empty by default, which means a launcher intent to WelcomeActivity; otherwise a plain
        // intent for the named class.
        String first = System.getProperty("start.activity", "");
        Intent intent = first.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(host.app, WelcomeActivity.class.getName())
                : new Intent().setClassName(host.app, first);
        host.launch(intent);
        settle(host);
        String book = System.getProperty("start.book", "");
        if (!book.isEmpty()) {
            // As the welcome screen opens a book: its handler's message 110.
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).get();
            Message msg = Message.obtain(welcome.getHandler3(), 110);
            Bundle data = new Bundle();
            data.putString("BookPathName", new File(book).getAbsolutePath());
            msg.setData(data);
            msg.sendToTarget();
            settle(host);
        }
        host.joinAppThreads();
        save(host.top(), new File(System.getProperty("start.png", "target/start.png")));
    }

    /** Runs until nothing new happens for 2 s; a dialog that holds up the start gets its confirm button (the user's tap). */
    private static void settle(final AppHost host) throws Exception {
        // A one-element array so the anonymous Callable can read the count that the loop updates.
        final int[] seen = {host.started.size()};
        // Stops after two 2 s runs in a row in which no activity started and no dialog showed. For
        // example, a shelf appearing at 1.2 s resets quiet to 0, and two timeouts then bring it to
        // 2, so the start ends at least 4 s after the last change.
        for (int quiet = 0; quiet < 2; ) {
            boolean moved = host.runUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return host.started.size() != seen[0] || AppHost.dialog() != null;
                }
            }, 2000);
            seen[0] = host.started.size();
            Dialog dialog = AppHost.dialog();
            // A dialog left up would hold up the start, so its positive button is tapped, or the
            // dialog is dismissed when it has none.
            if (dialog != null) {
                View button = dialog.findViewById(android.R.id.button1);
                System.out.println("dialog: " + AppHost.texts(dialog.getWindow().getDecorView(), new ArrayList<String>())
                        + (button == null ? "" : " -> user taps " + ((android.widget.TextView) button).getText()));
                if (button != null) {
                    button.performClick();
                } else {
                    dialog.dismiss();
                }
            }
            quiet = moved ? 0 : quiet + 1;
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The screen qualifiers give 360x640 dp at xxhdpi, which is 1080x1920 pixels. Drawing real
        // pixels relies on the NATIVE graphics mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // getAbsoluteFile gives the default relative path target/start.png a parent folder to
        // create.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("last screen " + activity.getClass().getName() + " saved to " + file.getAbsolutePath());
    }
}
