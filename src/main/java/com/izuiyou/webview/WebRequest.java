/*
 * An immutable title and URL pair, Serializable so it can be put in an Intent or Bundle. create
 * does the same as the constructor.
 */
package com.izuiyou.webview;

import java.io.Serializable;

/**
 * A page to open in the app's web view: its title and URL.
 */
public class WebRequest implements Serializable {
    public final String title;
    public final String url;

    public WebRequest(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public static WebRequest create(String title, String url) {
        return new WebRequest(title, url);
    }
}
