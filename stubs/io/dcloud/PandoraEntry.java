package io.dcloud;

import android.app.Activity;

/** Stand-in for the DCloud HTML5+ runtime's launcher activity. */
public class PandoraEntry extends Activity {
}
