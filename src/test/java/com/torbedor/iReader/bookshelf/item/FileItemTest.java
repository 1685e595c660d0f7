/*
 * Sorts FileItem rows built from real files in a temporary folder with each comparator, and checks
 * that two rows for the same path are equal. It runs under plain JUnit, without Robolectric.
 */
package com.torbedor.iReader.bookshelf.item;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileItemTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The file holds size zero bytes, so its length is size; its modification time is set before
     * the FileItem is built, and the time order below follows these times.
     */
    private FileItem file(String name, int size, long time) throws Exception {
        File f = new File(tmp.getRoot(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[size]);
        out.close();
        f.setLastModified(time);
        return new FileItem(f);
    }

    private List<String> sorted(List<FileItem> items, Comparator<FileItem> c) {
        ArrayList<FileItem> list = new ArrayList<FileItem>(items);
        Collections.sort(list, c);
        ArrayList<String> names = new ArrayList<String>();
        for (FileItem item : list) {
            names.add(item.mName);
        }
        return names;
    }

    @Test
    public void comparatorsPutFoldersFirstThenOrderByNameTimeOrSize() throws Exception {
        File dir = tmp.newFolder("zdir");
        dir.setLastModified(1000000L);
        List<FileItem> items = Arrays.asList(file("b.png", 30, 3000000L), file("A.jpg", 10, 2000000L),
                new FileItem(dir), file("c.png", 20, 9000000L));
        // The folder comes first under every comparator, and names compare without regard to case,
        // so A.jpg precedes b.png.
        assertEquals(Arrays.asList("zdir", "A.jpg", "b.png", "c.png"), sorted(items, new FileItem.NameComparator()));
        // Newest first: c at 9000000, b at 3000000, A at 2000000.
        assertEquals(Arrays.asList("zdir", "c.png", "b.png", "A.jpg"), sorted(items, new FileItem.TimeComparator()));
        // Largest first: b with 30 bytes, c with 20, A with 10.
        assertEquals(Arrays.asList("zdir", "b.png", "c.png", "A.jpg"), sorted(items, new FileItem.SizeComparator()));
        // A row built again for the same path is the same row (804 removes by it).
        assertEquals(items.get(0), new FileItem(new File(tmp.getRoot(), "b.png")));
    }
}
