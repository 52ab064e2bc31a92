package com.dalvavio.mobilecontrol.server.commons.user;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// One page of users returned by the user service and the number of users matching the filter.
public class UserListDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts empty rather than null so an unset page reads as no users; setItems(null) can still
     * make it null.
     */
    private List<UserDTO> items = new ArrayList<>();

    /**
     * Counts all users matching the filter, so it can exceed the number of items on this page.
     */
    private int filtered;

    public List<UserDTO> getItems() {
        return items;
    }

    public void setItems(List<UserDTO> items) {
        this.items = items;
    }

    public int getFiltered() {
        return filtered;
    }

    public void setFiltered(int filtered) {
        this.filtered = filtered;
    }

    @Override
    public String toString() {
        return "UserListDTO [items=" + items + ", filtered=" + filtered + "]";
    }
}

