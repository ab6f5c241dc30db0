// Stand-in for the web-app runtime's page (webview) interface; the runtime is a host program and is not rebuilt here.
package io.dcloud.common.DHInterface;

import android.app.Activity;
import android.content.Context;

public interface IWebview {
    Context getContext();

    Activity getActivity();

    /** Hands a plug-in callback's result to the page. */
    void onCallback(String callbackId, String payload, int status, boolean keepCallback);
}
