/*
 * Extends Weex's text input with two attributes read once in the constructor. Type "number"
 * restricts the edit text to digits and a dot, and allCaps shows text upper-cased. Both are
 * applied once the edit text has been created and styled by the base class.
 */
package com.dratalia.inspections.weex.Component;

import android.text.InputType;
import android.text.method.DigitsKeyListener;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXInput;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.view.WXEditText;
import com.taobao.weex.utils.WXUtils;

public class WXCInput extends WXInput {

  private boolean isNumber = false;
  private boolean textAllCaps = false;

  public WXCInput(WXSDKInstance instance, WXVContainer parent, boolean isLazy,
      BasicComponentData basicComponentData) {
    super(instance, parent, isLazy, basicComponentData);
    // Attributes are read only here, so later attribute updates do not change either flag.
    if (getAttrs().containsKey("type")) {
      isNumber = "number".equals(WXUtils.getString(getAttrs().get("type"), ""));
    }
    if (getAttrs().containsKey("allCaps")) {
      textAllCaps = WXUtils.getBoolean(getAttrs().get("allCaps"),false);
    }
  }

  @Override public void setType(String type) {

        // For number inputs the base handling of "number" is skipped, so the input type and key
        // listener set in appleStyleAfterCreated are what apply. Any other type still reaches the
        // base class.
        if (isNumber && "number".equals(type)) {
            return;
        }
       super.setType(type);
  }

  @Override protected void appleStyleAfterCreated(WXEditText wxEditText) {
    super.appleStyleAfterCreated(wxEditText);
    if (wxEditText != null && isNumber) {
      setType("number");
      wxEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
      // The listener filters single characters only, so "12.5" can be typed but "-" and ","
      // cannot, and repeated dots are not blocked.
      wxEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
    }
    if (wxEditText != null && textAllCaps) {
      wxEditText.setAllCaps(true);
    }
  }

}
