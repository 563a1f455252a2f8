/*
 * Drives the activity's fragment back stack through each open mode and checks the resulting depth,
 * the shared title bar text and which fragment is visible. The page helper builds web fragments
 * whose title argument is also the text expected in the title view. The open helper flushes the
 * main looper after each call, so every transaction has finished before the next assertion. The
 * activity starts with one fragment of its own, and the history is compared against that first
 * entry.
 */
package com.example.paysdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.example.paysdk.R;
import com.example.paysdk.ui.HaiYouPayActivity;
import com.example.paysdk.ui.PP_WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StackFragmentActivityTest {

    /**
     * Each page carries a url and a title under the argument keys the fragment reads; the title
     * string is what the assertions later expect in the title view.
     */
    private static PP_WebFragment page(String title) {
        PP_WebFragment f = new PP_WebFragment();
        Bundle args = new Bundle();
        args.putString("extra.url", "https://api.paygateway.example/page/pay?order_id=" + title);
        args.putString("extra.title", title);
        f.setArguments(args);
        return f;
    }

    /** Opens as a tap would: the transaction runs before the next tap. */
    private static void open(StackFragmentActivity a, BaseFragment f, int mode) {
        a.openFragment(f, mode);
        // Without idling, the queued transaction would not have run yet, and fragmentSize, the
        // title and visibility would still show the previous state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openModesShapeTheHistory() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HaiYouPayActivity.class)
                .putExtra("sku", "gold_100").putExtra("money", 0.99).putExtra("currency", "USD");
        HaiYouPayActivity a = Robolectric.buildActivity(HaiYouPayActivity.class, intent).setup().get();
        BaseFragment first = a.current();
        TextView title = a.findViewById(R.id.platform_text_title);
        PP_WebFragment one = page("one"), two = page("two"), three = page("three");
        open(a, one, StackFragmentActivity.MODE_NORMAL);
        open(a, two, StackFragmentActivity.MODE_NORMAL);
        // The activity's own first fragment plus one and two makes three.
        assertEquals(3, a.fragmentSize());
        assertEquals("two", title.getText().toString());
        // one is already in the stack, so clearing to its top drops two above it and leaves first
        // and one.
        open(a, one, StackFragmentActivity.MODE_CLEAR_TOP);
        assertEquals(2, a.fragmentSize());
        assertSame(first, a.last(one));
        assertEquals("one", title.getText().toString());
        open(a, two, StackFragmentActivity.MODE_NORMAL);
        // MODE_CLEAR_SAME_CLASS removes the entries of three's class, here one and two, so only
        // first remains beneath three.
        open(a, three, StackFragmentActivity.MODE_CLEAR_SAME_CLASS);
        assertEquals(2, a.fragmentSize());
        assertSame(first, a.last(three));
        assertTrue(three.isVisible());
        assertFalse(first.isVisible());
        // back returns true when there was something to pop; idling lets the pop finish before
        // visibility is checked.
        assertTrue(a.back());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, a.current());
        assertTrue(first.isVisible());
        open(a, one, StackFragmentActivity.MODE_NORMAL);
        // CLEAR_ALL leaves a single entry, so the following back has nothing to pop and returns
        // false.
        open(a, first, StackFragmentActivity.MODE_CLEAR_ALL);
        assertEquals(1, a.fragmentSize());
        assertFalse(a.back());
    }
}
