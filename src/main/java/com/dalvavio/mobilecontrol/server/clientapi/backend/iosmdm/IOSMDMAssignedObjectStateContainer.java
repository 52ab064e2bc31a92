package com.dalvavio.mobilecontrol.server.clientapi.backend.iosmdm;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.dalvavio.mobilecontrol.server.commons.cache.CacheableAsString;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Business object that is used in cache to store the IOSMDMAssignedObjectState's of a device.
 */
public class IOSMDMAssignedObjectStateContainer extends CacheableAsString {

    private static final long serialVersionUID = 2484677749609573543L;

    /**
     * Values expected in IOSMDMAssignedObjectState.state.
     */
    public static final String STATE_INSTALL_USER_POLICY = "install_user_policy";
    public static final String STATE_REMOVE_USER_POLICY = "remove_user_policy";

    /**
     * Entries are removed as they are handled, so the cached list shrinks over the session.
     */
    protected List<IOSMDMAssignedObjectState> iosMDMAssignedObjectStates;

    // for Jackson deserialzation
    public IOSMDMAssignedObjectStateContainer() {
    }

    public IOSMDMAssignedObjectStateContainer (List<IOSMDMAssignedObjectState> iosMDMAssignedObjectStates) {
        // The list is kept as given, not copied; later removals change the caller's list too.
        this.iosMDMAssignedObjectStates = iosMDMAssignedObjectStates;
    }

    /**
     * @return true if the container list contains objects which have not yet been handled
     */
    @JsonIgnore
    public boolean hasMoreObjectsToHandle () {
        // False for both a null list and an empty one, so a container built by the no-arg
        // constructor reports nothing to handle.
        return CollectionUtils.isNotEmpty(iosMDMAssignedObjectStates);
    }

    /**
     * @return the first IOSMDMAssignedObjectState in the container list and removes it from the list
     */
    @JsonIgnore
    public IOSMDMAssignedObjectState getAndRemoveNextAssignedObjectToHandle () {
        // Takes from the front, so entries are handled in list order. Throws when the list is
        // empty, or NPE when it is null; check hasMoreObjectsToHandle first. The list must be
        // modifiable.
        return iosMDMAssignedObjectStates.remove(0);
    }

    public List<IOSMDMAssignedObjectState> getIosMDMAssignedObjectStates () {
        return iosMDMAssignedObjectStates;
    }

    /**
     * Business Class for combining assigned objects ids with their state code.
     */
    public static class IOSMDMAssignedObjectState {
        private Long assignedObjectId;
        private String state;
        private String profileIdentifier;

        public Long getAssignedObjectId () {
            return assignedObjectId;
        }

        public void setAssignedObjectId (Long assignedObjectId) {
            this.assignedObjectId = assignedObjectId;
        }

        public String getState () {
            return state;
        }

        public void setState (String state) {
            this.state = state;
        }

        public String getProfileIdentifier () {
            return profileIdentifier;
        }

        public void setProfileIdentifier (String profileIdentifier) {
            this.profileIdentifier = profileIdentifier;
        }
    }
}
