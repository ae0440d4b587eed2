package io.dcloud.feature.internal.sdk;

import io.dcloud.common.DHInterface.IWebview;

import java.util.ArrayList;

/**
 * Stand-in for the DCloud HTML5+ runtime's SDK entry: the runtime's own list of open pages,
 * handed out itself, so the pages the host opens are the ones the app finds.
 */
public class SDK {
    private static final ArrayList<IWebview> webviews = new ArrayList<IWebview>();

    public static ArrayList<IWebview> obtainAllIWebview() {
        return webviews;
    }
}
