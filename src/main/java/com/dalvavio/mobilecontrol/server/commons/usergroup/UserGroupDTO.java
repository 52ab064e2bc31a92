package com.dalvavio.mobilecontrol.server.commons.usergroup;

import java.io.Serializable;

/**
 * A group a user belongs to: a cloud group (name and cloud id), an external group (LDAP DN or
 * azure "name (id)") or an internal user group (id).
 */
public class UserGroupDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String cloudId;

    /**
     * Which field is non-null tells the kind of group; nothing here stops several from being set.
     */
    private String externalUserGroupDN;

    private Long internalUserGroupId;

    /**
     * For a cloud group: name and cloud id are set through the setters afterwards.
     */
    public UserGroupDTO() {
    }

    // an external group
    public UserGroupDTO(String externalUserGroupDN) {
        // Sets only the DN; name, cloud id and internal group id stay null.
        this.externalUserGroupDN = externalUserGroupDN;
    }

    // an internal user group
    public UserGroupDTO(Long internalUserGroupId) {
        // Sets only the id. A literal new UserGroupDTO(null) does not compile, as it matches both
        // one-argument constructors; cast the null to choose one.
        this.internalUserGroupId = internalUserGroupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getExternalUserGroupDN() {
        return externalUserGroupDN;
    }

    public void setExternalUserGroupDN(String externalUserGroupDN) {
        this.externalUserGroupDN = externalUserGroupDN;
    }

    public Long getInternalUserGroupId() {
        return internalUserGroupId;
    }

    public void setInternalUserGroupId(Long internalUserGroupId) {
        this.internalUserGroupId = internalUserGroupId;
    }

    @Override
    public String toString() {
        return "UserGroupDTO [name=" + name + ", cloudId=" + cloudId + ", externalUserGroupDN=" + externalUserGroupDN
                + ", internalUserGroupId=" + internalUserGroupId + "]";
    }
}
