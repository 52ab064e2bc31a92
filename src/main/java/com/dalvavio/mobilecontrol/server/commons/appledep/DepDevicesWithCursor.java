package com.dalvavio.mobilecontrol.server.commons.appledep;

import java.util.List;

/**
 * One page of a cursor-based device query; the cursor is only meaningful when moreToFollow is
 * true.
 */
public class DepDevicesWithCursor<T> {
    
    /**
     * 
     * list of (deleted) devices to be synced or sync cursor in case of further response pages
     */
    private List<T> depDevices;
    
    /**
     * 
     * cursor to fetch its following successor iff {@link #moreToFollow} value is set to {@code true}
     */
    private String cursor;

    /**
     * 
     * set to {@code true} iff there are "following" devices available
     */
    private Boolean moreToFollow;
    
    
    /**
     * The primitive argument is boxed, so isMoreToFollow() never returns null for objects built
     * here.
     */
    public DepDevicesWithCursor(List<T> depDevices, String cursor, boolean moreToFollow) {
        this.depDevices = depDevices;
        this.cursor = cursor;
        this.moreToFollow = moreToFollow;
    }
    

    public List<T> getDepDevices() {
        return depDevices;
    }


    public String getCursor() {
        return cursor;
    }


    public Boolean isMoreToFollow() {
        return moreToFollow;
    }

}
