/* Stand-in for the Weex SDK (a JS engine and renderer, not served): only what this app calls. */
package com.taobao.weex.ui.action;

import java.util.HashMap;
import java.util.Map;

/** What the renderer knows of a component before it is built: its ref, type and attributes. */
public class BasicComponentData {
    private final Map<String, Object> mAttributes = new HashMap<>();

    /**
     * This stub drops ref, componentType and parentRef, which the real class stores.
     */
    public BasicComponentData(String ref, String componentType, String parentRef) {
    }

    public void addAttr(Map<String, Object> attrs) {
        mAttributes.putAll(attrs);
    }

    public Map<String, Object> getAttrs() {
        return mAttributes;
    }
}
