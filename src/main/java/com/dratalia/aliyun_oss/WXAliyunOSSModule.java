/*
 * A Weex module with no methods beyond those of WXModule.
 */
package com.dratalia.aliyun_oss;

import com.taobao.weex.common.WXModule;

public class WXAliyunOSSModule extends WXModule {
}
