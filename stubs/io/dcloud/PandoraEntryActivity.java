package io.dcloud;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the DCloud HTML5+ runtime's entry activity (the runtime is a host program that
 * is not served). It only starts the runtime hook; the host opens the pages (see SDK).
 */
public class PandoraEntryActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onRuntimeCreate(savedInstanceState);
    }

    protected void onRuntimeCreate(Bundle savedInstanceState) {
    }
}
