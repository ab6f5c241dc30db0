// Stand-in for the web-app runtime's application class; the runtime is a host program and is not rebuilt here.
package io.dcloud.application;

import android.app.Application;

public class DCloudApplication extends Application {
}
