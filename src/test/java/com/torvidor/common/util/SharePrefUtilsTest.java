/*
 * Checks that SharePrefUtils stores each supported type natively and reads it back by the type of
 * the default. Other values are kept as their text, and the overload with a file name writes to
 * that named preferences file instead of the default one.
 */
package com.torvidor.common.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SharePrefUtilsTest {

    @Test
    public void eachValueIsStoredAsItsTypeAndReadBackByTheDefaultsType() {
        Context c = RuntimeEnvironment.getApplication();
        Set<String> set = Collections.singleton("s");
        // Each row is the key, the value stored, and the default used to read it back; the
        // default's type selects the getter.
        Object[][] cases = {{"i", 7, 0}, {"b", true, false}, {"f", 1.5f, 0f}, {"l", 180000L, 0L},
                {"set", set, Collections.emptySet()}, {"s", "text", ""}};
        for (Object[] kv : cases) {
            SharePrefUtils.put(c, (String) kv[0], kv[1]);
            assertEquals(kv[1], SharePrefUtils.get(c, (String) kv[0], kv[2]));
        }
        // Reading the default file directly with getInt shows that 7 was stored as an int, not as
        // text.
        assertEquals(7, c.getSharedPreferences(SharePrefUtils.DEF_PREF_NAME, 0).getInt("i", 0));
        // other types are kept as their text; an absent key and an unread type give the default
        SharePrefUtils.put(c, "d", 2.5d);
        // 2.5d is written as the string "2.5", so a String default reads it back as that text.
        assertEquals("2.5", SharePrefUtils.get(c, "d", ""));
        // A Double default is not one of the types read, so 2.0 comes back even though "2.5" is
        // stored.
        assertEquals(2.0d, SharePrefUtils.get(c, "d", 2.0d), 0);
        assertEquals(-1L, (long) SharePrefUtils.get(c, "absent", -1L));
        // "other" names the preferences file and "name" the key; the same key in the default file
        // is absent, so reading it there returns the default 0.
        SharePrefUtils.put(c, "other", "name", 3);
        assertEquals(3, (int) SharePrefUtils.get(c, "other", "name", 0));
        assertEquals(0, (int) SharePrefUtils.get(c, "name", 0));
    }
}
