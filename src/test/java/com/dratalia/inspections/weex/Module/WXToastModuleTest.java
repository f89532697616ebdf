/*
 * Checks the toast module's dialogs. showLoading shows a progress dialog that dismisses itself
 * after 15 seconds and then answers its callback once. hideLoading swaps the message and dismisses
 * after the given seconds without sending that answer. showToast dismisses after its seconds or
 * when the page is destroyed. Robolectric's clock is advanced with idleFor, so each check brackets
 * a deadline from both sides.
 */
package com.dratalia.inspections.weex.Module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;

import com.dratalia.inspections.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WXToastModuleTest {

    private static ProgressDialog dialog() {
        // Toasts and loading both use a ProgressDialog; this returns null when no dialog was shown
        // during the test.
        return (ProgressDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void loadingHidesItselfAfter15SecondsAndCallsBackOnce() throws Exception {
        try (Page page = new Page()) {
            Page.Callback done = new Page.Callback();
            page.call("toast", "showLoading", "loading", done);
            assertTrue(dialog().isShowing());
            assertEquals("loading", shadowOf(dialog()).getMessage());
            Page.idleFor(14900);
            assertTrue(dialog().isShowing());
            Page.idleFor(200);
            assertFalse(dialog().isShowing());
            // The long wait shows that the callback is not answered a second time.
            Page.idleFor(30000);
            assertEquals(1, done.answers.size());
        }
    }

    @Test
    public void hideLoadingDismissesAfterItsSecondsWithoutTheCallback() throws Exception {
        try (Page page = new Page()) {
            Page.Callback done = new Page.Callback();
            page.call("toast", "showLoading", "saving", done);
            // 2 is the delay in seconds before the dialog closes.
            page.call("toast", "hideLoading", "saved", 2);
            assertEquals("saved", shadowOf(dialog()).getMessage());
            Page.idleFor(1900);
            assertTrue(dialog().isShowing());
            Page.idleFor(200);
            assertFalse(dialog().isShowing());
            Page.idleFor(30000);
            // Hiding cancels the timeout, so the loading callback never answers.
            assertTrue(done.answers.isEmpty());

            Page.Callback again = new Page.Callback();
            page.call("toast", "showLoading", "loading", again);
            // A new loading after a hide still gets its own 15-second timeout and its own answer.
            Page.idleFor(15000);
            assertEquals(1, again.answers.size());
        }
    }

    @Test
    public void aToastHidesAfterItsSecondsAndOnDestroy() throws Exception {
        Page page = new Page();
        page.call("toast", "showToast", "hello", 3);
        Page.idleFor(2900);
        assertTrue(dialog().isShowing());
        Page.idleFor(200);
        assertFalse(dialog().isShowing());

        page.call("toast", "showToast", "bye", 60);
        assertTrue(dialog().isShowing());
        // Destroying the page dismisses the toast long before its 60 seconds are up.
        page.close();
        assertFalse(dialog().isShowing());
    }

    @Test
    public void aFinishingActivityShowsNothing() throws Exception {
        try (Page page = new Page()) {
            // Once the activity is finishing, neither call shows a dialog.
            page.activity.finish();
            page.call("toast", "showToast", "late", 3);
            page.call("toast", "showLoading", "late", new Page.Callback());
            assertNull(dialog());
        }
    }
}
