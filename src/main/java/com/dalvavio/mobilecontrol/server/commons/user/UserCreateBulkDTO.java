package com.dalvavio.mobilecontrol.server.commons.user;

import java.util.List;

/**
 * This class is used to bulk create users.
 *
 */
public class UserCreateBulkDTO {

    /**
     * List of the users to create.
     */
    private List<UserCreateDTO> items;

    public UserCreateBulkDTO() {
    }

    /**
     * The list is stored as given, without a copy.
     */
    public UserCreateBulkDTO(List<UserCreateDTO> items) {
        this.items = items;
    }

    public List<UserCreateDTO> getItems() {
        return items;
    }

    public void setItems(List<UserCreateDTO> items) {
        this.items = items;
    }
}
