// Stand-in for the web-app runtime's callback helper; the runtime is a host program and is not rebuilt here.
package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;

public class JSUtil {
    public static final int OK = 1;
    public static final int ERROR = 2;

    public static void execCallback(IWebview webview, String callbackId, String payload, int status, boolean keepCallback) {
        webview.onCallback(callbackId, payload, status, keepCallback);
    }
}
