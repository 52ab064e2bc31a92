package com.dalvavio.mobilecontrol.server.clientapi.backend.winphonemdm;

import com.dalvavio.mobilecontrol.server.clientapi.backend.winphonemdm.management.ManagementPhaseState;
import com.dalvavio.mobilecontrol.server.commons.cache.CacheableAsString;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.OmaDmCommand;

import java.util.Map;

/**
 * Windows Device specific state
 */
public class WindowsMdmState extends CacheableAsString {

    /**
     * Needed because the state is cached and serialized; changing fields without keeping this id
     * compatible can break reading existing cached entries.
     */
    private static final long serialVersionUID = 2594064524360836539L;

    /**
     * A new state starts unauthenticated.
     */
    private int authState = AuthState.AUTH_STATE_UNAUTHENTICATED;
    /**
     * New states always begin at STATE_START, so a freshly created object is at the protocol
     * start.
     */
    private ProtocolState protocolState = ProtocolState.STATE_START;
    /**
     * Null until a management phase is set; the toString output then shows null.
     */
    private ManagementPhaseState mdmState;
    /**
     * MD5 digest is the default; createServerCred also accepts syncml:auth-basic and returns null
     * for any other value.
     */
    private String serverAuthType = "syncml:auth-md5";
    /**
     * Boxed Long so "no revision applied yet" can be told apart from a real id.
     */
    private Long activeManagedObjectRevisionId;
    private String scepChallenge;

    /**
     * Keyed by command id so replies can be matched to the commands sent; null until set, which
     * toString handles by leaving the size out.
     */
    private Map<String, OmaDmCommand> commandMap;

    private boolean firstSyncAfterEnrollment;

    /**
     * gets the auth state
     *
     * @return the auth state
     */
    public int getAuthState() {
        return authState;
    }

    /**
     * sets the auth state
     *
     * @param authState auth state to set
     */
    public void setAuthState(int authState) {
        this.authState = authState;
    }

    /**
     * gets the protocol state
     *
     * @return the protocol state
     */
    public ProtocolState getProtocolState() {
        return protocolState;
    }

    /**
     * sets the protocol state
     *
     * @param protocolState protocol state to set
     */
    public void setProtocolState(ProtocolState protocolState) {
        this.protocolState = protocolState;
    }

    /**
     * gets the MDM state
     *
     * @return current MDM state
     */
    public ManagementPhaseState getMdmState() {
        return mdmState;
    }

    /**
     * sets the MDM state
     *
     * @param mdmState mdm state to set
     */
    public void setMdmState(ManagementPhaseState mdmState) {
        this.mdmState = mdmState;
    }

    /**
     * gets the preferred server auth type
     *
     * @return the preferred server auth type
     */
    public String getServerAuthType() {
        return serverAuthType;
    }

    /**
     * sets the preferred server auth type
     *
     * @param serverAuthType type to set
     */
    public void setServerAuthType(String serverAuthType) {
        this.serverAuthType = serverAuthType;
    }

    /**
     * gets the command map
     *
     * @return the command map
     */
    public Map<String, OmaDmCommand> getCommandMap() {
        return commandMap;
    }

    /**
     * sets the command map
     *
     * @param commandMap command map to set
     */
    public void setCommandMap(Map<String, OmaDmCommand> commandMap) {
        this.commandMap = commandMap;
    }

    /**
     * gets the current version id of the managed object
     *
     * @return the current version id of the managed object
     */
    public Long getActiveManagedObjectRevisionId() {
        return activeManagedObjectRevisionId;
    }

    /**
     * sets the current version id of the managed object
     *
     * @param activeManagedObjectRevisionId version id to set
     */
    public void setActiveManagedObjectRevisionId(Long activeManagedObjectRevisionId) {
        this.activeManagedObjectRevisionId = activeManagedObjectRevisionId;
    }


    public boolean isFirstSyncAfterEnrollment() {
        return firstSyncAfterEnrollment;
    }

    public void setFirstSyncAfterEnrollment(boolean firstSyncAfterEnrollment) {
        this.firstSyncAfterEnrollment = firstSyncAfterEnrollment;
    }

    @Override
    public String toString() {
        // Only the map's size is printed, not its contents, to keep log lines short; the SCEP
        // challenge and first-sync flag are left out.
        StringBuilder sb = new StringBuilder();
        sb.append("WindowsMdmState [authState=")
                .append(authState)
                .append(", protocolState=")
                .append(protocolState)
                .append(", mdmState=")
                .append(mdmState)
                .append(", serverAuthType=")
                .append(serverAuthType)
                .append(", activeManagedObjectRevisionId=")
                .append(activeManagedObjectRevisionId);


        if (commandMap != null) {
            sb.append(", commandMap size=")
                    .append(commandMap.size());
        }
        sb.append("]");
        return sb.toString();
    }


    public String getScepChallenge() {
        return scepChallenge;
    }

    public void setScepChallenge(String scepChallenge) {
        this.scepChallenge = scepChallenge;
    }

}
