/* Stand-in for the Weex SDK (a JS engine and renderer, not served): only what this app calls. */
package com.taobao.weex.ui.component;

import android.content.Context;
import android.text.InputType;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.view.WXEditText;
import com.taobao.weex.utils.WXUtils;

/** The input element: a WXEditText whose input type follows the element's type attribute. */
public class WXInput extends WXComponent<WXEditText> {
    public WXInput(WXSDKInstance instance, WXVContainer parent, boolean isLazy,
                   BasicComponentData basicComponentData) {
        super(instance, parent, isLazy, basicComponentData);
    }

    @Override
    protected WXEditText initComponentHostView(Context context) {
        WXEditText editText = new WXEditText(context);
        appleStyleAfterCreated(editText);
        return editText;
    }

    /**
     * Empty here; the real method styles the new text field from the element's styles.
     */
    protected void appleStyleAfterCreated(WXEditText editText) {
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        if ("type".equals(key)) {
            setType(WXUtils.getString(param, "text"));
            return true;
        }
        return super.setProperty(key, param);
    }

    public void setType(String type) {
        if (getHostView() == null || type == null) {
            return;
        }
        int inputType;
        switch (type) {
            case "number":
                inputType = InputType.TYPE_CLASS_NUMBER;
                break;
            case "password":
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case "tel":
                inputType = InputType.TYPE_CLASS_PHONE;
                break;
            // Here email, url, date and time all end as plain text, unlike the real component,
            // which gives each its own input type.
            default:
                inputType = InputType.TYPE_CLASS_TEXT;
        }
        getHostView().setRawInputType(inputType);
    }
}
