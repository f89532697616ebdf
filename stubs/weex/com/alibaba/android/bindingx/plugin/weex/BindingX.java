/* Stand-in for the BindingX plug-in (not served): it has no expression engine, so nothing to register. */
package com.alibaba.android.bindingx.plugin.weex;

public class BindingX {
    /**
     * Registers nothing, unlike the plug-in's register, which adds its modules to the Weex engine.
     */
    public static void register() {
    }
}
