package com.dalvavio.mobilecontrol.server.worker.windowsappnotify.mpns;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The tile part of a MPNS notification: the title and count shown on the app's tile.
 */
@Root(name = "Tile", strict = false)
public class MPNSTileNotification {

    /**
     * The namespace prefix is part of each element name. Both elements are optional, so a null
     * title or count is not written.
     */
    @Element(name = MPNSNotification.PREFIX + ":Title", required = false)
    private String title;

    @Element(name = MPNSNotification.PREFIX + ":Count", required = false)
    private Integer count;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
