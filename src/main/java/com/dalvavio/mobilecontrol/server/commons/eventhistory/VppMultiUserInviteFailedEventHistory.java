/*
 * Entity subtype of EventHistory, stored under its own discriminator value, that holds three
 * counts: totalUsers, invitationFailCount and emailFailCount. It is built from a base EventHistory
 * plus the three counts.
 */
package com.dalvavio.mobilecontrol.server.commons.eventhistory;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("VppMultiUserInviteFailedEventHistory")
public class VppMultiUserInviteFailedEventHistory extends EventHistory {

    /**
     * A primitive int, so an instance made with the no-argument constructor starts at zero, not
     * null.
     */
    @Column(name = "totalusers", nullable = true)
    private int totalUsers;

    @Column(name = "invitationfailcount", nullable = true)
    private int invitationFailCount;

    @Column(name = "emailfailcount", nullable = true)
    private int emailFailCount;

    private static final long serialVersionUID = 112894682903102784L;

    public VppMultiUserInviteFailedEventHistory() {
        super();
    }

    /**
     * Passes eventHistory to the EventHistory constructor, then stores the three counts as given,
     * with no range checks and no check of how they relate to each other.
     */
    public VppMultiUserInviteFailedEventHistory(EventHistory eventHistory, int totalUsers, int invitationFailCount,
                                                int emailFailCount) {
        super(eventHistory);

        this.totalUsers = totalUsers;
        this.invitationFailCount = invitationFailCount;
        this.emailFailCount = emailFailCount;
    }

    public int getTotalUsers() {
        return this.totalUsers;
    }

    public void setTotalUsers(int totalUsers) {
        this.totalUsers = totalUsers;
    }

    public int getInvitationFailCount() {
        return this.invitationFailCount;
    }

    public void setInvitationFailCount(int invitationFailCount) {
        this.invitationFailCount = invitationFailCount;
    }

    public int getEmailFailCount() {
        return this.emailFailCount;
    }

    public void setEmailFailCount(int emailFailCount) {
        this.emailFailCount = emailFailCount;
    }
}
