package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for the AppCompat activity, the type Cordova's CordovaInterface.getActivity() returns:
 * a plain Activity (the real one, served as an AAR, needs AppCompat's resources and generated R, which
 * this build does not make).
 */
public class AppCompatActivity extends Activity {
}
