package talriren.erp.hotel.jpush;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by notification clicks: brings the app's own screen (the package's launch activity) to
 * the front and finishes.
 */
public class JPushActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            startActivity(launch);
        }
        finish();
    }
}
