/*
 * Checks three Util helpers the reader relies on: the query string for report requests, the short
 * form of large counts, and the mapping of hardware keys to page-turn codes for the native layer.
 */
package com.torbedor.iReader.tools;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** What the reader posts and shows: sorted report parameters, counts, page keys. */
@RunWith(RobolectricTestRunner.class)
public class UtilReaderTest {

    @Test
    public void reportParameters_goInKeyOrder_encoded() {
        Map<String, String> params = new HashMap<>();
        params.put("cname", "第1章 a&b");
        params.put("bid", "12");
        params.put("btype", "1");
        // Keys come out in ascending order whatever the HashMap order is, and values are
        // form-encoded as UTF-8, so the space becomes + and the & inside the value becomes %26.
        assertEquals("bid=12&btype=1&cname=%E7%AC%AC1%E7%AB%A0+a%26b", Util.getSortedParamStr(params));
    }

    @Test
    public void counts_fromTenThousand_inUnitsOfTenThousand() {
        assertEquals("9999", Util.getFormatNum(9999));
        // The unit switches at 10000, so 9999 stays plain, 10000 becomes 1.0 with the unit, and
        // 12345 shows one decimal, 1.2.
        assertEquals("1.0万", Util.getFormatNum(10000));
        assertEquals("1.2万", Util.getFormatNum(12345));
    }

    @Test
    public void volumeKeys_turnPages() {
        assertEquals(Util.JNI_KEY_PREV, Util.getJNIKeyEventCode(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(Util.JNI_KEY_NEXT, Util.getJNIKeyEventCode(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
        // A volume key maps to a page code on both key-down and key-up, and a key-up is reported
        // as action 1.
        assertEquals(1, Util.getJNIKeyEventAction(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(Util.JNI_KEY_NONE, Util.getJNIKeyEventCode(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }
}
