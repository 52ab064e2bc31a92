/*
 * Drives the sync session of a per-user macOS MDM agent. An Idle check-in is answered with a
 * profile-list command, and each later command result is routed by the command id held in the low
 * 64 bits of its CommandUUID. The profile-list result refreshes assigned-policy status. A remove
 * phase then sends one removal command if a policy must go, and a successful removal leads into an
 * install phase that sends one user-type policy install command. Install payloads are
 * personalized, with directory or cloud user data for network users, and then signed. When a
 * response is final, the device stores per-user agent data as JSON, schedules the next sync
 * trigger and asks the worker to trigger the device daemon.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm.macos;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteria;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaType;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServiceIOException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServicePreconditionException;
import com.dalvavio.mobilecontrol.server.commons.exception.MessagingException;
import com.dalvavio.mobilecontrol.server.commons.exception.PlaceholderReplacementException;
import com.dalvavio.mobilecontrol.server.commons.exception.ScepConnectionException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupException;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupResult;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupService;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.messaging.TriggerMessage;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;
import com.dalvavio.mobilecontrol.server.commons.tools.ProfilePersonalizer;
import com.dalvavio.mobilecontrol.server.commons.user.UserDTO;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SignatureException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.naming.NamingException;
import javax.ws.rs.core.Response;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;

/**
 * Stateless bean whose methods run without a transaction by default. handleMdmAgentRequest
 * overrides this with MANDATORY, so it must be called inside a caller's transaction, as
 * MacOsMdmBean does from its REQUIRES_NEW request handler.
 */
@Stateless
@TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
@LocalBean
public class MacOsMdmAgentSyncHandler extends AbstractMacOsMdmSyncHandler {
    private static final Logger LOGGER = Logger.getLogger(MacOsMdmAgentSyncHandler.class);

    /**
     * Used only in external user management mode. Each lookup connects for the device's customer
     * and closes the connection quietly afterwards, even when the lookup fails.
     */
    @Inject
    private LdapLookupService ldapLookupService;

    /**
     * Entry point for requests that carry a UserID. A status of Idle starts a session by asking
     * for the installed profile list, and any other status is treated as a command result.
     * Bookkeeping and the daemon trigger happen only when the handler reports a final response, so
     * intermediate steps of a session leave the last-seen data and agent user data untouched.
     */
    @TransactionAttribute(value = TransactionAttributeType.MANDATORY)
    public MacOsMdmResponse handleMdmAgentRequest(final Device device,
                                                  final NSDictionary dict,
                                                  final NSString status,
                                                  final String userId)
            throws ClientApiOperationException {
        LOGGER.trace("handleMdmAgentRequest()");

        // The component name embeds the user id, so each user's agent keeps its own entry in an
        // assigned object's active state and in the install-progress marker.
        final String componentName = "native macos mdm agent: " + userId;
        if (nsStringEquals(status, "Idle")) {
            return new MacOsMdmResponse(buildResponseOkMediaTypeApplicationXml(MacOsMdmCommandBuilder.createProfileListCommand()));
        } else {
            final MacOsMdmResponse response = handleCommandResult(device, dict, status.toString(), userId, componentName);
            if (response.isFinalResponse()) {
                device.setLastSeenDate(new Date());
                device.setProperty("Last MDM agent synchronization",
                                   String.valueOf(System.currentTimeMillis()),
                                   DevicePropertyType.device);

                this.scheduleNextMdmSyncTrigger(device);

                // Per-user agent data is a map keyed by user id inside one device property. This
                // user's entry is fetched, updated with the current time and user name, and put
                // back under the same key, and then the whole map is written back as JSON.
                final Map<String, Map> mdmAgentApnsData = DeviceUtils.loadMacOsMdmAgentApnsData(device);
                final Map<String, String> userSpecificMdmAgentData = this.retrieveUserSpecificMdmAgentData(userId,
                                                                                                          mdmAgentApnsData);

                userSpecificMdmAgentData.put("Last seen", String.valueOf(System.currentTimeMillis()));
                this.updateMdmAgentUserName(userSpecificMdmAgentData, dict);

                mdmAgentApnsData.put(userId, userSpecificMdmAgentData);

                device.setProperty("MDM agent user data",
                                   JSONTools.toJsonString(mdmAgentApnsData),
                                   DevicePropertyType.device);

                // Builds a daemon trigger message for this device, delayed by APNS_TRIGGER_DELAY.
                final TriggerMessage triggerMessage = TriggerMessage.buildMacOsMdmDaemonTriggerMessage(device.getDeviceId(),
                                                                                                       APNS_TRIGGER_DELAY);
                try {
                    messagingService.sendTriggerMessage(triggerMessage);
                } catch (MessagingException e) {
                    LOGGER.error(String.format("%s: %s",
                                               "could not send trigger message to worker for " + device,
                                               e.getMessage()));
                    LOGGER.debug("Stacktrace of caught error", e);
                }
            }
            return response;
        }
    }

    /**
     * Routes a command result by the command id in the low 64 bits of CommandUUID: 5 is the
     * profile list, 2001 a policy removal and 2002 a policy install. For a removal, the high 64
     * bits hold the assigned object id. For example, CommandUUID
     * 00000000-0000-002a-0000-0000000007d1 gives command id 2001 and assigned object 42. A missing
     * CommandUUID is rejected with 400 Bad Request, and UUID.fromString throws
     * IllegalArgumentException for a malformed string.
     */
    protected MacOsMdmResponse handleCommandResult(final Device device,
                                                   final NSDictionary dict,
                                                   final String status,
                                                   final String userId,
                                                   final String componentName)
            throws ClientApiOperationException {
        LOGGER.trace("handleCommandResult()");

        final NSString commandUuid = getElementFromNsDict(dict, "CommandUUID", NSString.class);
        if (commandUuid == null) {
            throw new ClientApiOperationException("could not find command uuid in apple MDM request",
                                                  Response.status(Response.Status.BAD_REQUEST).build());
        }

        final UUID commandUUID = UUID.fromString(commandUuid.toString());
        // the least significant bits of the command uuid carry the command id
        final long commandId = commandUUID.getLeastSignificantBits();
        if (commandId == 5L) {
            return this.handleCommandResultProfileList(device, dict, status, userId, componentName);
        } else if (commandId == 2001L) {
            return this.handleCommandResultRemoveAssignedPolicy(device, dict, status, commandUUID, userId, componentName);
        } else if (commandId == 2002L) {
            return this.handleCommandResultInstallAssignedPolicy(device, dict, status, commandUUID, componentName);
        } else {
            // An unknown id does not fail the request. An empty response is returned, which the
            // log treats as the end of the sync session.
            LOGGER.error("could not handle macOS mdm agent command result with unknown command id " + commandId +
                         ", end sync session");
            return new MacOsMdmResponse();
        }
    }

    /**
     * Parses the installed profile identifiers from the result, updates assigned-policy status
     * from them, and then moves on to the removal phase.
     */
    protected MacOsMdmResponse handleCommandResultProfileList(final Device device,
                                                              final NSDictionary dict,
                                                              final String status,
                                                              final String userId,
                                                              final String componentName) {
        LOGGER.trace("handleCommandResultProfileList()");

        final List<String> installedProfileIds = this.parseProfileListCommandResult(dict, status);
        this.updateAssignedPolicyStatus(device, installedProfileIds, componentName);

        return this.startPhaseRemoveAssignedPolicy(device, userId, componentName);
    }

    /**
     * Removal comes before installation. At most one removal command is sent per round trip, and
     * the session goes straight to the install phase only when nothing needs removing.
     */
    protected MacOsMdmResponse startPhaseRemoveAssignedPolicy(final Device device,
                                                              final String userId,
                                                              final String componentName) {
        final Optional<AssignedObject> toRemove = this.checkAssignedMacOsPolicyToRemove(device, componentName);
        if (toRemove.isPresent()) {
            return this.createRemoveAssignedObjectCommand(device, toRemove.get(), componentName);
        } else {
            return this.startPhaseInstallAssignedPolicy(device, userId, componentName);
        }
    }

    /**
     * Only policies of the user type are considered here. When none is pending, an empty response
     * is returned.
     */
    protected MacOsMdmResponse startPhaseInstallAssignedPolicy(final Device device,
                                                               final String userId,
                                                               final String componentName) {
        LOGGER.trace("startPhaseInstallAssignedPolicy()");

        final Optional<AssignedObject> toInstall = this.checkAssignedMacOsPolicyToInstall(device,
                                                                                          MacOsPolicyType.user,
                                                                                          componentName);
        if (toInstall.isPresent()) {
            return this.createInstallAssignedObjectCommand(device, toInstall.get(), userId, componentName);
        } else {
            return new MacOsMdmResponse();
        }
    }

    /**
     * errorCode stays -1 unless the status is Error, and the success check decides from both
     * values. On success, the assigned object whose id matches the high 64 bits of the command
     * UUID loses this agent's active entry. That object is dropped from the device once no
     * component holds it. If no object matches, the device is left as is and the install phase
     * still runs. On failure, an empty response is returned.
     */
    protected MacOsMdmResponse handleCommandResultRemoveAssignedPolicy(final Device device,
                                                                       final NSDictionary dict,
                                                                       final String status,
                                                                       final UUID commandUUID,
                                                                       final String userId,
                                                                       final String componentId) {
        LOGGER.trace("handleRemoveAssignedPolicyResult()");

        int errorCode = -1;
        if ("Error".equals(status)) {
            errorCode = this.extractErrorCodeFromResult(dict);
        }

        final MacOsMdmResponse response;
        if (this.checkRemoveProfileCommandIsSuccessfully(status, errorCode)) {
            LOGGER.debug("remove profile command successful for " + device);

            final Long assignedObjectId = commandUUID.getMostSignificantBits();
            final Optional<AssignedObject> toRemove = device.getAssignedObjects().stream()
                                                            .filter(ao -> ao.getAssignedObjectId().equals(
                                                                    assignedObjectId))
                                                            .findFirst();
            if (toRemove.isPresent()) {
                final AssignedObject assignedObject = toRemove.get();
                assignedObject.getActiveAssignedObjects().remove(componentId);
                if (assignedObject.getActiveAssignedObjects().isEmpty()) {
                    device.getAssignedObjects().remove(assignedObject);
                }
            }

            response = this.startPhaseInstallAssignedPolicy(device, userId, componentId);
        } else {
            LOGGER.error("could not remove installed macOS policy from " + device +
                         ", status is " + status +
                         ", error code is " + errorCode);
            response = new MacOsMdmResponse();
        }
        return response;
    }

    /**
     * Always builds from the latest revision of the assigned managed object, which must be a macOS
     * policy revision or an IllegalArgumentException is thrown. The currently-applying marker is
     * set only after the signed command has been built. If personalization or signing fails, the
     * error code is recorded for this component and an empty response is returned instead.
     */
    protected MacOsMdmResponse createInstallAssignedObjectCommand(final Device device,
                                                                  final AssignedObject toInstall,
                                                                  final String userId,
                                                                  final String componentName) {
        LOGGER.debug("create install profile command for " + device + " and " + toInstall);

        final ManagedObjectRevision revision = this.managedObjectRevisionService.getLastRevision(toInstall.getAssigned()
                                                                                                          .getManagedObjectId());
        if (revision instanceof MacOsPolicyRevision) {
            try {
                final byte[] profileData = this.personalizeAndSignProfileData((MacOsPolicyRevision) revision,
                                                                              device,
                                                                              userId);
                final String cmdPlist = MacOsMdmCommandBuilder.createInstallAssignedProfileCommand(
                        toInstall.getAssignedObjectId(),
                        profileData);

                toInstall.setActiveRevision(componentName + " - currently applying", revision);

                return new MacOsMdmResponse(buildResponseOkMediaTypeApplicationXml(cmdPlist));
            } catch (PlaceholderReplacementException | LdapLookupException | IOException | SignatureException |
                     ScepConnectionException e) {
                ExceptionConstants.handleKnownException(this.getLogger(),
                                                        e,
                                                        "could not generate mobile config to apply macos user policy revision " +
                                                        toInstall);
                this.setErrorCodeForAssignedObject(toInstall, componentName, e);
                return new MacOsMdmResponse();
            }
        } else {
            throw new IllegalArgumentException("assigned object revision is not instance of macOS policy revision");
        }

    }

    /**
     * The outcome is recorded by the inherited result handler, and an empty response is returned
     * whatever the status.
     */
    protected MacOsMdmResponse handleCommandResultInstallAssignedPolicy(final Device device,
                                                                        final NSDictionary dict,
                                                                        final String status,
                                                                        final UUID commandUUID,
                                                                        final String componentName) {
        LOGGER.trace("handleInstallAssignedPolicyResult()");

        this.handleInstallAssignedObjectResult(device, dict, status, commandUUID, componentName);
        return new MacOsMdmResponse();
    }

    /**
     * Decodes the stored profile as UTF-8 text and, for network users whose profile contains user
     * placeholders, fills those first. It then runs the general personalization, re-encodes the
     * text as UTF-8 and signs the bytes for the device.
     */
    protected byte[] personalizeAndSignProfileData(final MacOsPolicyRevision policyRevision,
                                                   final Device device,
                                                   final String userId)
            throws PlaceholderReplacementException,
                   LdapLookupException,
                   IOException,
                   SignatureException, ScepConnectionException {
        byte[] profileData = this.profileTools.getProfileData(policyRevision);
        final StringBuilder data = new StringBuilder(new String(profileData, StandardCharsets.UTF_8));

        if (this.isNetworkUser(device, userId) &&
            ProfilePersonalizer.containsUserPropsPlaceholder(data)) {
            this.replaceUserPlaceholderForNetworkUser(device, userId, data);
        }

        this.profileTools.personalizeData(data, device, policyRevision, Optional.empty());
        profileData = data.toString().getBytes(StandardCharsets.UTF_8);

        return this.signPolicyData(device, profileData);
    }

    /**
     * Looks up the user by GUID according to the customer's user management mode. External mode
     * reads username and email from LDAP, and cloud mode uses the exchange login and email from
     * the user service. For any other mode both values stay empty strings, so the placeholders are
     * replaced with empty values. A NamingException becomes an LdapLookupException, and cloud
     * service errors become a PlaceholderReplacementException.
     */
    protected void replaceUserPlaceholderForNetworkUser(final Device device,
                                                        final String userId,
                                                        final StringBuilder data)
            throws PlaceholderReplacementException, LdapLookupException {
        final Customer customer = device.getDeviceGroup().getCustomer();

        String username = "";
        String email = "";
        if ("external".equals(CustomerUtils.getUserManagementMode(customer))) {
            try {
                this.ldapLookupService.connect(customer);
                final LdapLookupResult result = this.ldapLookupService.getDetailedByGuid(userId, null);

                username = result.getUsername();
                email = result.getEmail();
            } catch (NamingException e) {
                throw new LdapLookupException("could not lookup user with guid \"" + userId + "\"", e);
            } finally {
                this.ldapLookupService.closeQuietly();
            }
        } else if ("cloud".equals(CustomerUtils.getUserManagementMode(customer))) {
            try {
                final UserDTO userByGuid = this.userService.getUserByGuid(customer.getCustomerId(), userId);
                username = userByGuid.getExchangeLogin();
                email = userByGuid.getEmail();
            } catch (ExternalServiceIOException | ExternalServicePreconditionException e) {
                throw new PlaceholderReplacementException("Could not query user by guid", e);
            }
        }

        ProfilePersonalizer.replaceUserPropsPlaceholder(data, username, email);
    }

    /**
     * A user counts as a network user when the "Network user" value in that user's stored agent
     * data parses as true.
     */
    protected boolean isNetworkUser(final Device device, final String userId) {
        final Map<String, Map> mdmAgentApnsData = DeviceUtils.loadMacOsMdmAgentApnsData(device);
        final Map<String, String> userSpecificMdmAgentData = this.retrieveUserSpecificMdmAgentData(userId,
                                                                                                   mdmAgentApnsData);

        return BooleanParser.isValueTrue(MapUtils.getString(userSpecificMdmAgentData, "Network user"));
    }

    /**
     * The default offset is one day. If the active compliance set has a macOS maximum sync gap
     * other than -1, the offset is 95% of that gap, and a non-numeric value falls back to one day.
     * For example, a gap of 86400000 ms gives an offset of 82080000 ms, which is 22.8 hours. The
     * resulting absolute time, in epoch milliseconds, is stored as a server-side device property.
     */
    protected void scheduleNextMdmSyncTrigger(final Device device) {
        long offset = TimeUnit.DAYS.toMillis(1);
        final ComplianceCriteriaSet criteriaSet = DeviceUtils.getActiveComplianceCriteriaSet(device);
        final ComplianceCriteria criterion = criteriaSet.getComplianceCriteria(
                ComplianceCriteriaType.general_max_client_sync_gap,
                OsPlatform.macos);
        if (criterion != null && !"-1".equals(criterion.getValue())) {
            final long maxDiff = NumberUtils.toLong(criterion.getValue(), TimeUnit.DAYS.toMillis(1));
            offset = (long) (maxDiff * 0.95);
        }

        final long nextMdmSyncTrigger = System.currentTimeMillis() + offset;
        LOGGER.debug("next scheduled macOS mdm sync trigger for " + device + " is at " + new Date(nextMdmSyncTrigger));

        device.setProperty("Next macOS MDM Sync Trigger",
                           String.valueOf(nextMdmSyncTrigger),
                           DevicePropertyType.server);
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }
}
