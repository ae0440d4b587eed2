package android.support.v4.app;

import android.app.Activity;

/** Stand-in for the Android support library's FragmentActivity, which ACRA's dialog class extends. */
public class FragmentActivity extends Activity {
}
