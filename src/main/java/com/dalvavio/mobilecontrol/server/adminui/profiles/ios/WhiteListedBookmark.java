/*
 * Mutable holder of one bookmark entry: a URL, a bookmark path and a title. The constructor sets
 * all three, and each can be changed through its setter.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.ios;

public class WhiteListedBookmark {

    private String url;
    private String bookmarkPath;
    private String title;

    /**
     * Stores the three strings as passed, with no null or format checks.
     */
    public WhiteListedBookmark(String url, String bookmarkPath, String title) {
        this.url = url;
        this.bookmarkPath = bookmarkPath;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBookmarkPath() {
        return bookmarkPath;
    }

    public void setBookmarkPath(String bookmarkPath) {
        this.bookmarkPath = bookmarkPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
