/*
 * Builds the app's input component from attributes through Page and checks how the type and
 * allCaps attributes set up the underlying edit text.
 */
package com.dratalia.inspections.weex.Component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.text.SpannableString;
import android.text.method.DigitsKeyListener;

import com.dratalia.inspections.Page;
import com.taobao.weex.ui.view.WXEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WXCInputTest {

    private WXEditText input(Map<String, Object> attrs) throws Exception {
        try (Page page = new Page()) {
            // The page is closed before the view is returned; the checks only read the view's
            // settings.
            return ((WXCInput) page.component("input", attrs)).getHostView();
        }
    }

    @Test
    public void aNumberInputTakesOnlyDigitsAndDot() throws Exception {
        WXEditText number = input(Map.of("type", "number"));
        assertEquals(InputType.TYPE_CLASS_NUMBER, number.getInputType());
        DigitsKeyListener keys = (DigitsKeyListener) number.getKeyListener();
        // Filtering "-1a2.5" drops the minus sign and the letter and keeps the digits and the dot.
        assertEquals("12.5", keys.filter("-1a2.5", 0, 6, new SpannableString(""), 0, 0).toString());
        assertFalse(number.isAllCaps());
    }

    @Test
    public void allCapsAndOtherTypes() throws Exception {
        // allCaps is given as the string "true", which is how page attributes arrive.
        WXEditText phone = input(Map.of("type", "tel", "allCaps", "true"));
        assertTrue(phone.isAllCaps());
        assertEquals(InputType.TYPE_CLASS_PHONE, phone.getInputType());
        // Only number inputs get the digit filter.
        assertFalse(phone.getKeyListener() instanceof DigitsKeyListener);
    }
}
