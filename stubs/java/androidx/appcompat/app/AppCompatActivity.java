package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for the AppCompat activity, the type Cordova's CordovaInterface.getActivity() returns:
 * a plain Activity (the real one needs AppCompat's generated resources, which aapt here can't build).
 */
public class AppCompatActivity extends Activity {
}
