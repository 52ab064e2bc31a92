package com.dalvavio.mobilecontrol.server.commons.user;

import java.io.Serializable;

// Google user id of a managed Google Play account with the user's email and name (JPQL constructor result).
public class AfwGoogleIdContainer implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * All fields are final; an instance never changes after the query builds it.
     */
    private final String googleUserId;

    private final String email;

    private final String userName;

    /**
     * JPQL constructor results bind by position, so this parameter order must match the order in
     * the select clause.
     */
    public AfwGoogleIdContainer(String googleUserId, String email, String userName) {
        this.googleUserId = googleUserId;
        this.email = email;
        this.userName = userName;
    }

    public String getGoogleUserId() {
        return googleUserId;
    }

    public String getEmail() {
        return email;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public String toString() {
        return "AfwGoogleIdContainer [googleUserId=" + googleUserId + ", email=" + email + ", userName=" + userName + "]";
    }
}
