package io.dcloud.common.DHInterface;

/** Stand-in for a page of the DCloud HTML5+ runtime; the runtime (the host) implements it. */
public interface IWebview {
    String getOriginalUrl();

    void evalJS(String js);
}
