package io.dcloud.application;

import android.app.Application;

/** Stand-in for the DCloud HTML5+ runtime's application class. */
public class DCloudApplication extends Application {
}
