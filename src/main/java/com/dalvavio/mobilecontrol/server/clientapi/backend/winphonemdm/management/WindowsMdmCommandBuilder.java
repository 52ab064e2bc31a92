/*
 * Builds the OMA-DM SyncML commands that a Windows device receives in a server response: applying
 * and removing policy settings, wipe, lock, PIN reset, location, unenrollment, inventory reads and
 * app install or uninstall. Each public entry point reads the session state in the WindowsMdmDTO,
 * such as the config to apply or remove, the active transition and the reported OS version, and
 * appends commands to the response SyncBody. Every command takes its id either from the session's
 * generator or from a fixed number. The policy and device-action builders also record each id with
 * its OmaDmCommand in the session command map, so later device replies can be tied back to what
 * was sent. The apply and remove builders compare the two configs, so a setting found unchanged in
 * both is neither deleted nor sent again.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.winphonemdm.management;

import com.dalvavio.mobilecontrol.server.clientapi.backend.winphonemdm.WindowsMdmDTO;
import com.dalvavio.mobilecontrol.server.clientapi.backend.winphonemdm.WindowsMdmUtilities;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.ActiveAssignedObject;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.installedcertificate.InstalledCertificate;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppType;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.AppRestrictions;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.AssignedAccess;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.DeviceGuard;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.EasAccount;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Imap;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.PasswordPolicy;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Pkcs12Certificate;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Restrictions;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.RootCertificate;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Scep;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Wifi;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.WindowsConfig;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.CertInfo;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.OmaDmCommand;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.OmaDmCommandParameter;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.SyncMLStatusCodes;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.AbstractCommand;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Add;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Atomic;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Data;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Delete;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Exec;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Get;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Item;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.ItemizedCommand;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Meta;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Replace;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Sequence;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.SyncBody;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.SyncML;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Target;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Methods used for building response commands.
 *
 */

@Stateless
@Interceptors(DebugMethodCallInterceptor.class)
public class WindowsMdmCommandBuilder {

    private static final Logger LOGGER = Logger.getLogger(WindowsMdmCommandBuilder.class);

    //days are converted to milliseconds
    private static final Long PFN_AGE_IN_DAYS = 29L * 24 * 3600 * 1000; //29 days

    /**
     * The only instance field of this stateless bean. It supplies the customer-specific key that
     * decrypts an installed profile during unenrollment, and the configured push PFN that
     * createGetInformationCommands writes to devices.
     */
    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    /**
     * Policy manager nodes read in one Get when the device reports Windows Phone 8.1 or higher but
     * is not a Windows 10 phone, which includes Windows 10 desktops. The ?list=StructData suffix
     * requests the whole subtree of each node. The list is wrapped as unmodifiable, so callers
     * cannot change this shared static.
     */
    public static final List<String> POLICY_MANAGER_TARGETS_WP81 = Collections.unmodifiableList(Arrays.asList(
            "./Vendor/MSFT/PolicyManager/Device/AboveLock?list=StructData",
            "./Vendor/MSFT/PolicyManager/Device/Accounts?list=StructData",
            "./Vendor/MSFT/PolicyManager/Device/ApplicationManagement?list=StructData",
            "./Vendor/MSFT/PolicyManager/Device/Browser?list=StructData",
            "./Vendor/MSFT/PolicyManager/Device/Camera?list=StructData",
            "./Vendor/MSFT/PolicyManager/Device/Connectivity?list=StructData",
            "./Vendor/MSFT/PolicyManager/Device/DeviceLock?list=StructData",
            "./Vendor/MSFT/PolicyManager/My/DeviceLock?list=StructData",
            "./Vendor/MSFT/PolicyManager/Device/Experience?list=StructData",
            "./Vendor/MSFT/PolicyManager/Device/Search?list=StructData",
            "./Vendor/MSFT/PolicyManager/Device/Security?list=StructData",
            "./Vendor/MSFT/PolicyManager/Device/System?list=StructData",
            "./Vendor/MSFT/PolicyManager/Device/WiFi?list=StructData",
            "./Vendor/MSFT/PolicyManager/Device/Settings?list=StructData",
            "./Vendor/MSFT/PolicyManager/Device/Security/RequireDeviceEncryption"));

    /**
     * Variant used for Windows 10 phones. It starts with the Policy/Result DeviceLock node and
     * leaves out the PolicyManager/Device/DeviceLock entry. Apart from that it matches the 8.1
     * list entry for entry, in the same order.
     */
    public static final List<String> POLICY_MANAGER_TARGETS_WM10 = Collections.unmodifiableList(Arrays.asList(
            "./Device/Vendor/MSFT/Policy/Result/DeviceLock?list=StructData",
            "./Vendor/MSFT/PolicyManager/Device/AboveLock?list=StructData",
            "./Vendor/MSFT/PolicyManager/Device/Accounts?list=StructData",
            "./Vendor/MSFT/PolicyManager/Device/ApplicationManagement?list=StructData",
            "./Vendor/MSFT/PolicyManager/Device/Browser?list=StructData",
            "./Vendor/MSFT/PolicyManager/Device/Camera?list=StructData",
            "./Vendor/MSFT/PolicyManager/Device/Connectivity?list=StructData",
            "./Vendor/MSFT/PolicyManager/My/DeviceLock?list=StructData",
            "./Vendor/MSFT/PolicyManager/Device/Experience?list=StructData",
            "./Vendor/MSFT/PolicyManager/Device/Search?list=StructData",
            "./Vendor/MSFT/PolicyManager/Device/Security?list=StructData",
            "./Vendor/MSFT/PolicyManager/Device/System?list=StructData",
            "./Vendor/MSFT/PolicyManager/Device/WiFi?list=StructData",
            "./Vendor/MSFT/PolicyManager/Device/Settings?list=StructData",
            "./Vendor/MSFT/PolicyManager/Device/Security/RequireDeviceEncryption"));

    /**
     * Add all commands required for applying configured profile to device to the response document
     *
     * @param response    document to add the command(s) to
     * @param device      device for which the response is built
     * @param windowsMdmDto interim state for current OMA-DM session.
     * @return true if at least one command for applying profile settings was added; false otherwise
     */
    public boolean createApplyProfileCommands(SyncML response, Device device, WindowsMdmDTO windowsMdmDto) {

        // Set to true as soon as any command reaches the body. It decides whether the trailing
        // status Gets from createImportantCommands are appended, and it is the value returned.
        boolean commandsCreated = false;

        // Every apply builder reads getWindowsConfigToApply() without its own null check. This
        // early exit is what keeps them from failing when there is nothing to apply.
        if(windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply() == null) {
            LOGGER.debug("no profile to apply for device \"" + device + "\", skipping");
            return false;
        }

        // When force update is set, only the SCEP builder runs; it receives the flag itself. Every
        // other setting variable stays null, so no other policy commands are sent in that case.
        boolean forceUpdate = isForceUpdate(device);

        SyncBody respBody = response.getSyncBody();

        Sequence passcodeCommands = null;

        // All builders run before anything is added to the body, and each draws its ids from the
        // shared generator at the time it runs. The ids therefore follow the build order, while
        // the body follows the add order further down. For example, SCEP is built after Wi-Fi but
        // added to the body before Exchange.
        if (!forceUpdate)
            passcodeCommands = createPasscodePolicyCommands(device, windowsMdmDto);

        Sequence restrictionCommands = null;
        if (!forceUpdate)
            restrictionCommands = createRestrictionPolicyCommands(device, windowsMdmDto);

        Sequence rootCertificateCommands = null;
        if (!forceUpdate)
            rootCertificateCommands = createRootCertificatePolicyCommands(device, windowsMdmDto);

        Add assignedAccessCommands = null;

        if (!forceUpdate)
            assignedAccessCommands = createAssignedAccessPolicyCommands(device, windowsMdmDto);

        //create commands for import pkcs12 certificates
        List<AbstractCommand> clientCertificateCommands = null;
        if (!forceUpdate)
            clientCertificateCommands = createClientCertificatePolicyCommands(device, windowsMdmDto);

        Sequence deviceGuardCommands = null;
        if (!forceUpdate)
            deviceGuardCommands = createDeviceGuardPolicyCommands(device, windowsMdmDto);

        List<AbstractCommand> appRestrictionCommands = null;

        if (!forceUpdate)
            appRestrictionCommands = createAppRestrictionsPolicyCommands(device, windowsMdmDto);

        List<AbstractCommand> exchangeAccountCommands = null;
        if (!forceUpdate)
            exchangeAccountCommands = createExchangePolicyCommands(device, windowsMdmDto);


        List<AbstractCommand> wifiCommands = null;

        if (!forceUpdate)
            wifiCommands = createWifiPolicyCommands(device, windowsMdmDto);

        // SCEP commands are built even under force update, and the flag is passed on so the
        // payload decides what to emit. This builder returns an empty list, never null, which is
        // why its result is iterated below without a null check.
        List<AbstractCommand> scepCommands = createScepPolicyCommands(device, windowsMdmDto, forceUpdate);

        List<AbstractCommand> imapCommands = null;
        if (!forceUpdate)
            imapCommands = createImapPolicyCommands(device, windowsMdmDto);

        if (passcodeCommands != null) {
            respBody.addCommand(passcodeCommands);
            // The passcode Sequence id is stored as a server-side device property under a fixed
            // name. The remove path stores its own id under a separate name, so both ids can sit
            // on the device record at the same time.
            device.setPropertyNumber("Install passcode sequence command id", passcodeCommands.getCmdID(), DevicePropertyType.server);
            commandsCreated = true;
        }

        if (restrictionCommands != null) {
            respBody.addCommand(restrictionCommands);
            commandsCreated = true;
        }

        if (rootCertificateCommands != null) {
            respBody.addCommand(rootCertificateCommands);
            commandsCreated = true;
        }

        if (assignedAccessCommands != null) {
            respBody.addCommand(assignedAccessCommands);
            commandsCreated = true;
        }

        // The client certificate, Exchange, Wi-Fi, app restriction and IMAP builders return lists
        // of containers, so each element goes into the body on its own. An empty list leaves
        // commandsCreated unchanged.
        if (clientCertificateCommands != null) {
            for (AbstractCommand clientCertificateCommand : clientCertificateCommands) {
                respBody.addCommand(clientCertificateCommand);
                commandsCreated = true;
            }
        }

        if (deviceGuardCommands != null) {
            respBody.addCommand(deviceGuardCommands);
            commandsCreated = true;
        }

        // No null check is needed here because the SCEP builder always returns a list.
        for (AbstractCommand scepCommand : scepCommands) {
            respBody.addCommand(scepCommand);
            commandsCreated = true;
        }

        if (exchangeAccountCommands != null) {
            for (AbstractCommand exchangeCommands : exchangeAccountCommands) {
                respBody.addCommand(exchangeCommands);
                commandsCreated = true;
            }
        }

        if (wifiCommands != null) {
            for(AbstractCommand wifiCommand : wifiCommands) {
                respBody.addCommand(wifiCommand);
                commandsCreated = true;
            }
        }

        if (appRestrictionCommands != null) {
            for (AbstractCommand appRestrictionCommand : appRestrictionCommands) {
                respBody.addCommand(appRestrictionCommand);
                commandsCreated = true;
            }
        }

        if (imapCommands != null) {
            for (AbstractCommand imapCommand : imapCommands) {
                respBody.addCommand(imapCommand);
                commandsCreated = true;
            }
        }

        //if any command has been created, create also the important side commands like getting certificates or exchange accounts
        if (commandsCreated)
            createImportantCommands(respBody, windowsMdmDto);

        return commandsCreated;
    }

    /**
     * Check if the ActiveAssignedObject for the device has set force update to true
     *
     * @param device
     * @return
     */
    public boolean isForceUpdate(Device device) {
        // Scans every assigned object, and each later match overwrites the earlier one. Within one
        // object the desktop-client key is checked after the phone-client key, so the desktop
        // entry wins when both are present. Example: object A holds a phone entry with force true
        // and object B a desktop entry with force false; B is found last, so the result is false.
        ActiveAssignedObject activeForNativeWindows = null;
        for (AssignedObject assignedObject : device.getAssignedObjects()) {
            if (assignedObject.getActiveAssignedObjects().containsKey("native windows phone client")) {
                activeForNativeWindows = assignedObject.getActiveAssignedObjects().get("native windows phone client");
            }
            if (assignedObject.getActiveAssignedObjects().containsKey("native windows desktop client")) {
                activeForNativeWindows = assignedObject.getActiveAssignedObjects().get("native windows desktop client");
            }
        }

        // A device with no entry under either client key counts as not forced.
        return (activeForNativeWindows != null && activeForNativeWindows.getForceUpdate());
    }

    /**
     * Builds a Sequence holding one Replace per OmaDmCommand of the password policy. Returns null
     * when there is no policy, when the config being removed holds an equal policy, or when the
     * payload yields no commands. The remove builder also leaves an equal policy alone, so an
     * unchanged policy is neither deleted nor resent. Requires a non-null config to apply.
     */
    protected Sequence createPasscodePolicyCommands(Device device, WindowsMdmDTO windowsMdmDto){
        PasswordPolicy payload = windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply().getPasswordPolicy();
        if(payload != null ){

            // Equality is the payload's own equals; the config to remove may be null, in which
            // case every configured policy is sent.
            if(windowsMdmDto.getWindowsMdmParams().getWindowsConfigToRemove()!= null &&
                    payload.equals(windowsMdmDto.getWindowsMdmParams().getWindowsConfigToRemove().getPasswordPolicy())){
                LOGGER.debug("passcode policy is the same as in the old policy, skipping configuration");
                return null;
            }

            // The Sequence id is drawn before any child exists, so an empty result still uses up
            // one id from the generator before null is returned.
            Sequence sequence = new Sequence(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());

            // toOmaDmCommands receives the device, so the payload can shape its node list per
            // device. Each resulting command gives exactly one Replace built from its first
            // parameter; any further parameters are ignored here.
            List<OmaDmCommand> omaDmCommands = payload.toOmaDmCommands(device);
            for(OmaDmCommand omaDmCommand : omaDmCommands){
                OmaDmCommandParameter[] params = omaDmCommand.getParameter();
                Replace replace = new Replace(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
                Item item = new Item();

                Meta meta = new Meta();
                meta.setFormat(params[0].getFormat());
                item.setMeta(meta);
                item.setTarget(new Target(params[0].getNode()));
                item.setData(new Data(params[0].getValue()));

                replace.addItem(item);
                sequence.addCommand(replace);

                // The map is keyed by the child Replace id, not the Sequence id, so each Replace
                // id leads to the OmaDmCommand it carries.
                windowsMdmDto.getWindowsMdmState().getCommandMap().put(replace.getCmdID().toString(), omaDmCommand);
            }

            // An empty Sequence is never returned, so callers can treat null as meaning there is
            // nothing to send.
            if(sequence.getCommandCount() > 0 ){
                return sequence;
            }

        }
        return null;
    }

    /**
     * Same shape as the passcode builder, with two differences. Each OmaDmCommand must have
     * exactly one parameter; others are logged and skipped. On devices below Windows Phone 8.1,
     * the storage-card restriction is also filtered against the last card state reported by the
     * device.
     */
    protected Sequence createRestrictionPolicyCommands(Device device, WindowsMdmDTO windowsMdmDto){
        Restrictions payload = windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply().getRestrictions();
        if(payload != null ){

            if(windowsMdmDto.getWindowsMdmParams().getWindowsConfigToRemove()!= null &&
                    payload.equals(windowsMdmDto.getWindowsMdmParams().getWindowsConfigToRemove().getRestrictions())){
                LOGGER.debug("restrictions payload is the same as in the old policy, skipping configuration");
                return null;
            }

            Sequence sequence = new Sequence(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());

            List<OmaDmCommand> omaDmCommands = payload.toOmaDmCommands(device);
            for (OmaDmCommand omaDmCommand : omaDmCommands) {
                OmaDmCommandParameter[] params = omaDmCommand.getParameter();
                // Commands with zero or several parameters are dropped with a warning. The
                // passcode builder, by contrast, simply uses the first parameter.
                if (params.length != 1) {
                    LOGGER.warn("found command with " + params.length + " parameters. Skipping this because it " +
                            "must be exactly one param for command \"" + omaDmCommand + "\"");
                    continue;
                }

                // Node and value are copied into locals because the storage check below and the
                // Replace both use them.
                String locUri = params[0].getNode();
                String newValue = params[0].getValue();

                /* below Windows Phone 8.1 the storage restriction is only sent if the device has a
                storage card slot and the value differs from the current state */

                if (!WindowsMdmUtilities.isWinPhone81OrHigher(windowsMdmDto.getWindowsMdmParams().getOsVersion())
                        && locUri.equals("./Vendor/MSFT/Storage/Disable")) {
                    // The card state comes from the device property "Storage card status". The
                    // value "unavailable" means there is no slot, and the command is dropped. The
                    // value "disabled" sets storageCardDisabled. A missing property leaves both
                    // flags false after a warning.
                    boolean storageCardDisabled = false;
                    boolean storageCardUnavailable = false;

                    String storageCardStatus = device.getPropertyValue("Storage card status");
                    if (storageCardStatus == null) {
                        LOGGER.warn("could not find property \"Storage card status\" for " +
                                "device \"" + device + "\"");
                    } else {
                        storageCardUnavailable = storageCardStatus.equals("unavailable");
                        if (!storageCardUnavailable) {
                            storageCardDisabled = storageCardStatus.equals("disabled");
                        }
                    }

                    // Worked cases: status "disabled" with new value "true" match, so nothing is
                    // sent. A missing status with value "false" also matches (false equals false)
                    // and is skipped. Status "enabled" with value "true" differ, so the Replace is
                    // sent.
                    if (storageCardUnavailable) {
                        LOGGER.debug("skipping storage restriction because the device does not support sdcards");
                        continue;
                    } else if (Boolean.valueOf(newValue).equals(storageCardDisabled)) {
                        LOGGER.debug("skipping storage restriction because the restriction value (" + storageCardDisabled
                                + ") is already set on the device");
                        continue;
                    }
                }


                // Reached for every single-parameter restriction except a storage restriction
                // filtered out above. Target and data come from the locals copied from the first
                // parameter.
                Replace replace = new Replace(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
                Item item = new Item();

                Meta meta = new Meta();
                meta.setFormat(params[0].getFormat());
                item.setMeta(meta);
                item.setTarget(new Target(locUri));
                item.setData(new Data(newValue));

                replace.addItem(item);
                sequence.addCommand(replace);

                // As in the passcode builder, each Replace id maps to the OmaDmCommand it came
                // from.
                windowsMdmDto.getWindowsMdmState().getCommandMap().put(replace.getCmdID().toString(), omaDmCommand);
            }

            if(sequence.getCommandCount() > 0 ){
                return sequence;
            }

        }
        return null;
    }

    /**
     * Adds the root certificates that the device does not already report, judged only by
     * fingerprint. A policy certificate whose hash is among the installed fingerprints is skipped;
     * the config to remove is not consulted. Each OmaDmCommand becomes one Add with one item per
     * parameter. The Sequence is returned only if at least one Add was created.
     */
    protected Sequence createRootCertificatePolicyCommands(Device device, WindowsMdmDTO windowsMdmDto) {
        Set<String> installedCertificateHashes = new HashSet<>();
        Set<InstalledCertificate> installedCertificates = device.getInstalledCertificates();
        // create a set that contains SHA1 fingerprints of installed rootcertificates on device
        for (InstalledCertificate installedCertificate : installedCertificates) {
            // The comparison is exact string equality in a HashSet. The fingerprint format stored
            // for installed certificates must therefore match getCertificateHash() character for
            // character, including case.
            installedCertificateHashes.add(installedCertificate.getFingerprint());
        }


        // Drawn before the null check on the certificate list, so a config without root
        // certificates still uses up an id and then returns null.
        Sequence sequence = new Sequence(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
        List<RootCertificate> rootCertificatesToApply = windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply().getRootCertificates();

        if (rootCertificatesToApply != null) {
            for (RootCertificate payload : rootCertificatesToApply) {

                // A certificate already on the device produces no commands at all, not even for
                // its other parameters.
                if (installedCertificateHashes.contains(payload.getCertificateHash())) {
                    LOGGER.debug("root certificate with SHA-1 fingerprint \"" + payload.getCertificateHash() + "\" is already installed on the device");
                    continue;
                }

                List<OmaDmCommand> omaDmCommands = payload.toOmaDmCommands(device);

                for (OmaDmCommand omaDmCommand : omaDmCommands) {
                    OmaDmCommandParameter[] params = omaDmCommand.getParameter();

                    // One Add per OmaDmCommand, so a command with several parameters travels as
                    // one multi-item Add.
                    Add add = new Add(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
                    for (OmaDmCommandParameter omaDmCommandParameter : params) {
                        Item item = new Item();

                        Meta meta = new Meta();
                        item.setMeta(meta);
                        item.setTarget(new Target(omaDmCommandParameter.getNode()));
                        meta.setFormat(omaDmCommandParameter.getFormat());
                        String dataContent = omaDmCommandParameter.getValue();

                        // A null or empty value leaves the item without a Data element, instead of
                        // sending an empty one.
                        if (dataContent != null && dataContent.length() > 0) {
                            item.setData(new Data(dataContent));
                        }
                        add.addItem(item);
                    }
                    sequence.addCommand(add);
                    // The map records the OmaDmCommand once per Add, so a multi-item Add reports
                    // back as a single policy command.
                    windowsMdmDto.getWindowsMdmState().getCommandMap().put(add.getCmdID().toString(), omaDmCommand);
                }
            }
        }

        if (sequence.getCommandCount() > 0) {
            return sequence;
        }

        return null;
    }

    /**
     * Creates one Atomic command per pkcs12 certificate to add it to the certificate store.
     * @param device
     * @return
     */
    protected List<AbstractCommand> createClientCertificatePolicyCommands(Device device, WindowsMdmDTO windowsMdmDto){
        // Never returns null; a missing certificate list yields an empty list. The caller still
        // null-checks the result.
        List<Pkcs12Certificate> certificatesToApply = windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply().getPkcs12Certificates();
        List<AbstractCommand> commandList = new ArrayList<AbstractCommand>();
        if(certificatesToApply != null) {
            for(Pkcs12Certificate payload : certificatesToApply){

                // A certificate equal to one in the config being removed counts as still installed
                // and is skipped. The remove builder makes the mirror check against the config to
                // apply, so such a certificate is neither deleted nor imported again.
                boolean stillInstalled = false;
                if (windowsMdmDto.getWindowsMdmParams().getWindowsConfigToRemove() != null && CollectionUtils.isNotEmpty(windowsMdmDto.getWindowsMdmParams().getWindowsConfigToRemove().getPkcs12Certificates())) {
                    for (Pkcs12Certificate toRemove : windowsMdmDto.getWindowsMdmParams().getWindowsConfigToRemove().getPkcs12Certificates()) {
                        if (toRemove.equals(payload)) {
                            stillInstalled = true;
                            break;
                        }
                    }
                }
                if (stillInstalled) {
                    LOGGER.debug("Client certificate \"" + stillInstalled + "\" is identical in the policy that was removed is therefore still applied");
                    continue;
                }

                // One Atomic per certificate wraps all its Adds, so under SyncML Atomic rules they
                // succeed or fail together. The Atomic is added to the list even if the payload
                // produced no commands.
                Atomic atomic = new Atomic(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());

                List<OmaDmCommand> omaDmCommands = payload.toOmaDmCommands(device);
                for(OmaDmCommand omaDmCommand : omaDmCommands){
                    OmaDmCommandParameter[] params = omaDmCommand.getParameter();
                    // Each OmaDmCommand becomes one Add, with items following its parameters in
                    // order.
                    Add add = new Add(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
                    for (OmaDmCommandParameter omaDmCommandParameter : params) {
                        Item item = new Item();

                        Meta meta = new Meta();
                        item.setMeta(meta);
                        item.setTarget(new Target(omaDmCommandParameter.getNode()));
                        meta.setFormat(omaDmCommandParameter.getFormat());
                        String dataContent = omaDmCommandParameter.getValue();

                        if (dataContent != null && dataContent.length() > 0) {
                            item.setData(new Data(params[0].getValue()));
                        }
                        add.addItem(item);
                    }
                    atomic.addCommand(add);
                    windowsMdmDto.getWindowsMdmState().getCommandMap().put(add.getCmdID().toString(), omaDmCommand);
                }
                commandList.add(atomic);
            }
        }
        return commandList;
    }

    /**
     * Creates a list with an atomic command to apply the app restrictions
     *
     * @param device Target device
     * @param windowsMdmDto states
     * @return List of Atomic Commands
     */
    protected List<AbstractCommand> createAppRestrictionsPolicyCommands(Device device, WindowsMdmDTO windowsMdmDto) {
        // Below Windows Phone 8.1 nothing is produced. Every exit of this builder returns a list,
        // including the equal-to-removed case, so it never returns null.
        if (!WindowsMdmUtilities.isWinPhone81OrHigher(windowsMdmDto.getWindowsMdmParams().getOsVersion())) {
            //return empty list so there is no need to check if command list is null
            return new ArrayList<AbstractCommand>();
        }

        List<AbstractCommand> policySequences = new ArrayList<AbstractCommand>();
        AppRestrictions payload = windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply().getAppRestrictions();

        if (payload != null) {

            if (windowsMdmDto.getWindowsMdmParams().getWindowsConfigToRemove() != null &&
                    payload.equals(windowsMdmDto.getWindowsMdmParams().getWindowsConfigToRemove().getAppRestrictions())) {
                LOGGER.debug("app restrictions ares the same as in the old policy, skipping configuration");
                return new ArrayList<AbstractCommand>();
            }

            // A single Atomic holds one Replace per OmaDmCommand. Unlike the other list builders,
            // it is added to the result even if the payload yields no commands.
            Atomic container = new Atomic(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());

            List<OmaDmCommand> omaDmCommands = payload.toOmaDmCommands(device);
            for (OmaDmCommand omaDmCommand : omaDmCommands) {
                OmaDmCommandParameter[] params = omaDmCommand.getParameter();
                Replace replace = new Replace(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
                Item item = new Item();

                Meta meta = new Meta();
                meta.setFormat(params[0].getFormat());
                // The Meta carries the type text/plain in addition to the parameter's format, the
                // same as in the matching remove builder.
                meta.setType("text/plain");
                item.setMeta(meta);
                item.setTarget(new Target(params[0].getNode()));
                item.setData(new Data(params[0].getValue()));

                replace.addItem(item);
                container.addCommand(replace);

                windowsMdmDto.getWindowsMdmState().getCommandMap().put(replace.getCmdID().toString(), omaDmCommand);
            }

            policySequences.add(container);
        }

        return policySequences;
    }

    /**
     * Returns a single Add for assigned access on Windows 10 or higher. Returns null when the OS
     * is older, no payload is set, or the config being removed has an equal payload. Only the
     * first OmaDmCommand and its first parameter are used. An empty command list from the payload
     * would throw IndexOutOfBoundsException at get(0).
     */
    protected Add createAssignedAccessPolicyCommands(Device device, WindowsMdmDTO windowsMdmDto) {
        if (!WindowsMdmUtilities.isWin10OrHigher(windowsMdmDto.getWindowsMdmParams().getOsVersion())) {
            return null;
        }

        AssignedAccess payload = windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply().getAssignedAccess();
        if (payload == null) {
            return null;
        }

        if (windowsMdmDto.getWindowsMdmParams().getWindowsConfigToRemove() != null &&
                payload.equals(windowsMdmDto.getWindowsMdmParams().getWindowsConfigToRemove().getAssignedAccess())) {
            LOGGER.debug("assigned access is the same as in the old policy, skipping configuration");
            return null;
        }

        Add add = new Add(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());

        List<OmaDmCommand> omaDmCommands = payload.toOmaDmCommands(device);
        OmaDmCommandParameter[] params = omaDmCommands.get(0).getParameter();
        Item item = new Item();

        Meta meta = new Meta();
        meta.setFormat(params[0].getFormat());
        item.setMeta(meta);
        item.setTarget(new Target(params[0].getNode()));
        item.setData(new Data(params[0].getValue()));

        add.addItem(item);

        // The OmaDmCommand at index zero is the object the map records for the Add id.
        windowsMdmDto.getWindowsMdmState().getCommandMap().put(add.getCmdID().toString(), omaDmCommands.get(0));

        return add;
    }

    /**
     * Windows 10 or higher only. Otherwise it follows the restriction builder: any OmaDmCommand
     * whose parameter count is not exactly one is skipped, and null is returned when nothing is
     * left.
     */
    protected Sequence createDeviceGuardPolicyCommands(Device device, WindowsMdmDTO windowsMdmDto){
        if (!WindowsMdmUtilities.isWin10OrHigher(windowsMdmDto.getWindowsMdmParams().getOsVersion())) {
            return null;
        }

        DeviceGuard payload = windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply().getDeviceGuard();
        if(payload == null ){
            return null;
        }

        if(windowsMdmDto.getWindowsMdmParams().getWindowsConfigToRemove()!= null &&
                payload.equals(windowsMdmDto.getWindowsMdmParams().getWindowsConfigToRemove().getDeviceGuard())){
            LOGGER.debug("device guard is the same as in the old policy, skipping configuration");
            return null;
        }

        // The id is drawn before filtering, so a payload whose commands are all skipped still uses
        // up one id.
        Sequence sequence = new Sequence(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());

        List<OmaDmCommand> omaDmCommands = payload.toOmaDmCommands(device);
        for (OmaDmCommand omaDmCommand : omaDmCommands) {
            OmaDmCommandParameter[] params = omaDmCommand.getParameter();
            if (params.length != 1) {
                LOGGER.warn("found command with " + params.length + " parameters. Skipping this because it " +
                        "must be exactly one param for command \"" + omaDmCommand + "\"");
                continue;
            }

            Replace replace = new Replace(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
            Item item = new Item();

            Meta meta = new Meta();
            meta.setFormat(params[0].getFormat());
            item.setMeta(meta);
            item.setTarget(new Target(params[0].getNode()));
            item.setData(new Data(params[0].getValue()));

            replace.addItem(item);
            sequence.addCommand(replace);

            windowsMdmDto.getWindowsMdmState().getCommandMap().put(replace.getCmdID().toString(), omaDmCommand);
        }

        if(sequence.getCommandCount() > 0 ){
            return sequence;
        }
        return null;
    }

    /**
     * Creates one atomic command per account: replace commands for changed properties if the account
     * already exists on the device, add/replace commands for creating it otherwise.
     *
     * @param device Target device
     * @param windowsMdmDto states
     * @return List of Atomic Commands
     */
    protected List<AbstractCommand> createExchangePolicyCommands(Device device, WindowsMdmDTO windowsMdmDto) {
        // Builds one Atomic per configured EAS account and keeps only the Atomics that received at
        // least one command.
        List<AbstractCommand> policySequences = new ArrayList<>();
        List<EasAccount> accounts = windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply().getEasAccounts();
        if (accounts != null) {
            for (EasAccount easAccount : accounts) {
                // The Atomic id is drawn for every account, including those that end up empty and
                // are dropped.
                Atomic accountContainer = new Atomic(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
                List<OmaDmCommand> omaDmCommands = easAccount.toOmaDmCommands(device);

                // The account counts as present when its payload UUID is among the account ids
                // collected from the device. If that id collection is null, every account goes
                // down the create path.
                if (windowsMdmDto.getWindowsMdmParams().getDeviceEASAccounts() != null &&
                        windowsMdmDto.getWindowsMdmParams().getDeviceEASAccounts().contains(easAccount.getPayloadUUID())) {
                    //device already has some account -> generate replace commands
                    //Check in Get-Results if item is already on device with same value and skip if identical
                    LOGGER.debug("EAS account \"" + easAccount.getPayloadUUID() + "\" already exists on device; generating update commands");
                    // Update path: nothing is sent unless the earlier account Get returned status
                    // 200. For each parameter, the device result with the same LocURI is looked
                    // up. User-configured nodes are ignored, equal values are skipped, and a
                    // differing value produces a Replace carrying the policy value.
                    for (OmaDmCommand omaDmCommand : omaDmCommands) {
                        OmaDmCommandParameter[] params = omaDmCommand.getParameter();
                        // Holds at most one Replace per OmaDmCommand. Each differing parameter
                        // overwrites it, and a differing password node sets it back to null, so
                        // after the loop it reflects the last parameter that differed. Replaces
                        // built and then overwritten have already used up their ids.
                        ItemizedCommand command = null;
                        for (OmaDmCommandParameter param : params) {
                            //status success - check exchange results for properties
                            if (windowsMdmDto.getWindowsMdmParams().getStatusForEasAccounts() != null &&
                                    Integer.toString(SyncMLStatusCodes.STATUS_200_OK).equals(windowsMdmDto.getWindowsMdmParams().getStatusForEasAccounts().getData().getContent())) {
                                // Results are matched by exact LocURI equality with the
                                // parameter's node; a node the device did not return produces
                                // nothing.
                                for (Item itemResult : windowsMdmDto.getWindowsMdmParams().getResultItemsForEasAccounts()) {
                                    if (itemResult.getSource().getLocURI().equals(param.getNode())) {
                                        if (!WindowsMdmUtilities.isUserConfiguredItems(itemResult.getSource().getLocURI())) {
                                            // item URI exists and it is a managed property (no user configuratable property)
                                            if (!param.getValue().equals(itemResult.getData().getContent())) {
                                                // found property as result but it has another value -> do a replace
                                                if (param.getNode().endsWith("/Password")) {
                                                    //skip password because we cant read it out
                                                    command = null;
                                                } else {
                                                    command = new Replace(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
                                                    Item item = new Item();
                                                    Meta meta = new Meta();
                                                    item.setMeta(meta);
                                                    item.setTarget(new Target(param.getNode()));
                                                    meta.setFormat(param.getFormat());
                                                    String dataContent = param.getValue();

                                                    if (dataContent != null && dataContent.length() > 0) {
                                                        item.setData(new Data(param.getValue()));
                                                    }
                                                    command.addItem(item);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Only a surviving Replace is added and recorded. Its id maps to the whole
                        // OmaDmCommand, not just to the parameter that differed.
                        if (command != null) {
                            accountContainer.addCommand(command);
                            windowsMdmDto.getWindowsMdmState().getCommandMap().put(command.getCmdID().toString(), omaDmCommand);
                        }
                    }
                } else {
                    //device does not have this account -> Create Add commands
                    LOGGER.debug("EAS account \"" + easAccount.getPayloadUUID() + "\" does not exist on device; generating create commands");
                    // Create path: every parameter becomes its own command, so one OmaDmCommand
                    // can map several ids to the same object.
                    for (OmaDmCommand omaDmCommand : omaDmCommands) {
                        OmaDmCommandParameter[] params = omaDmCommand.getParameter();
                        for (OmaDmCommandParameter param : params) {
                            AbstractCommand command;
                            // The parameter type "Add", in any letter case, gives an Add; any
                            // other type, including null, gives a Replace.
                            if ("Add".equalsIgnoreCase(param.getType())) {
                                command = new Add(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
                            } else {
                                command = new Replace(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
                            }

                            // The parameter type is overwritten with getCommandName() of the
                            // chosen command, so the recorded OmaDmCommand shows the command that
                            // was actually sent.
                            param.setType(((ItemizedCommand) command).getCommandName());

                            Item item = new Item();

                            Meta meta = new Meta();
                            item.setMeta(meta);

                            item.setTarget(new Target(param.getNode()));
                            meta.setFormat(param.getFormat());
                            String dataContent = param.getValue();

                            if (dataContent != null && dataContent.length() > 0) {
                                item.setData(new Data(dataContent));
                            }

                            // Masking happens after the Data was built from the real value. The
                            // device still receives the password, while the OmaDmCommand kept in
                            // the command map holds "*****". Moving this step above setData would
                            // send the mask to the device instead.
                            if(param.getNode().endsWith("/Password")){
                                param.setValue("*****");
                            }
                            ((ItemizedCommand) command).addItem(item);
                            accountContainer.addCommand(command);
                            windowsMdmDto.getWindowsMdmState().getCommandMap().put(((ItemizedCommand) command).getCmdID().toString(), omaDmCommand);
                         }
                    }
                }
                // Accounts that produced nothing, for example because every managed value already
                // matches, are left out of the list.
                if ( accountContainer.getCommandCount() > 0 ) {
                    policySequences.add(accountContainer);
                }
            }
        }
        return policySequences;
    }

    /**
     * Returns an empty list below Windows Phone 8.1. Otherwise it builds one Atomic per Wi-Fi
     * payload, with a plain Replace for every parameter of every OmaDmCommand. No comparison is
     * made against the config to remove or the device state, and values are always wrapped in
     * Data, even when null or empty.
     */
    protected List<AbstractCommand> createWifiPolicyCommands(Device device, WindowsMdmDTO windowsMdmDto){

        if (!WindowsMdmUtilities.isWinPhone81OrHigher(windowsMdmDto.getWindowsMdmParams().getOsVersion())) {
            //return empty list so there is no need to check if command list is null
            return new ArrayList<AbstractCommand>();
        }

        List<AbstractCommand> policySequences = new ArrayList<>();
        List<Wifi> wifis = windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply().getWifis();

        if(wifis != null){
            for (Wifi wifi : wifis ){
                Atomic accountContainer = new Atomic(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());

                // Every parameter of every command becomes its own Replace inside this Wi-Fi's
                // Atomic.
                List<OmaDmCommand> omaDmCommands = wifi.toOmaDmCommands(device);
                for(OmaDmCommand omaDmCommand : omaDmCommands){
                    OmaDmCommandParameter[] params = omaDmCommand.getParameter();
                    for(OmaDmCommandParameter param : params){
                        //just create replace commands for each property
                        ItemizedCommand command = new Replace(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
                        Item item = new Item();

                        Meta meta = new Meta();
                        item.setMeta(meta);

                        item.setTarget(new Target(param.getNode()));
                        meta.setFormat(param.getFormat());
                        item.setData(new Data(param.getValue()));

                        command.addItem(item);
                        accountContainer.addCommand(command);

                        // Every Replace built from one OmaDmCommand maps to that same object, so
                        // several ids can point at it.
                        windowsMdmDto.getWindowsMdmState().getCommandMap().put(command.getCmdID().toString(), omaDmCommand);
                    }

                }
                // This check runs after the per-command loop, so each wifi is added to the list once.
                if ( accountContainer.getCommandCount() > 0 ) {
                    policySequences.add(accountContainer);
                }
            }
        }

        return policySequences;
    }

    /**
     * Like the Wi-Fi builder, but the command kind for each parameter follows its type: "exec",
     * "add" or "replace", matched exactly in lower case. Any other type is logged and that
     * parameter is dropped before an id is drawn. The forceUpdate flag is handed to the payload,
     * which decides which commands to emit.
     */
    protected List<AbstractCommand> createScepPolicyCommands(Device device, WindowsMdmDTO windowsMdmDto, boolean forceUpdate){

        if (!WindowsMdmUtilities.isWinPhone81OrHigher(windowsMdmDto.getWindowsMdmParams().getOsVersion())) {
            //return empty list so there is no need to check if command list is null
            return new ArrayList<AbstractCommand>();
        }

        List<AbstractCommand> policySequences = new ArrayList<>();
        List<Scep> sceps = windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply().getSceps();

        if(sceps != null){
            for (Scep scep : sceps ){
                // One Atomic per SCEP payload; it is dropped below if no parameter produced a
                // command.
                Atomic accountContainer = new Atomic(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());

                List<OmaDmCommand> omaDmCommands = scep.toOmaDmCommands(device, forceUpdate);

                for(OmaDmCommand omaDmCommand : omaDmCommands){
                    OmaDmCommandParameter[] params = omaDmCommand.getParameter();
                    for(OmaDmCommandParameter param : params){
                        ItemizedCommand command;
                        if(param.getType().equals("exec")){
                            command = new Exec(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
                        }else if(param.getType().equals("add")){
                            command = new Add(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
                        }else if (param.getType().equals("replace")){
                            command = new Replace(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
                        }else{
                            LOGGER.error("encountered unexpected operation type " + param.getType() + " for SCEP policy creation");
                            continue;
                        }

                        //create a command of the parameter's operation type for each property
                        Item item = new Item();
                        item.setTarget(new Target(param.getNode()));
                        if(!(command instanceof Exec)){
                            // exec commands carry no format
                            Meta meta = new Meta();
                            meta.setFormat(param.getFormat());
                            item.setMeta(meta);
                        }

                        // Unlike the account builders, only null skips the Data element here; an
                        // empty string is still sent as empty Data.
                        if(param.getValue() != null){
                            //some nodes have no value
                            item.setData(new Data(param.getValue()));
                        }

                        command.addItem(item);
                        accountContainer.addCommand(command);

                        // Exec, Add and Replace ids are all recorded, each against the
                        // OmaDmCommand whose parameter produced it.
                        windowsMdmDto.getWindowsMdmState().getCommandMap().put(command.getCmdID().toString(), omaDmCommand);
                    }


                }
                if ( accountContainer.getCommandCount() > 0 ) {
                    policySequences.add(accountContainer);
                }
            }
        }

        return policySequences;
    }

    /**
     * Same update-or-create logic as the Exchange builder, driven by the IMAP account ids read
     * from the device and by the IMAP Get status and results. The secret node ending in
     * /AUTHSECRET takes the role of the password: it is never replaced on update and is masked in
     * the recorded command on create.
     */
    protected List<AbstractCommand> createImapPolicyCommands(Device device, WindowsMdmDTO windowsMdmDto) {
        List<AbstractCommand> policySequences = new ArrayList<>();
        List<Imap> imaps = windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply().getImaps();

        if (imaps != null) {
            for (Imap imap : imaps) {
                Atomic accountContainer = new Atomic(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());

                List<OmaDmCommand> omaDmCommands = imap.toOmaDmCommands(device);
                // Presence is decided by payload UUID alone; a null id collection sends every
                // account down the create path.
                if (windowsMdmDto.getWindowsMdmParams().getDeviceImapAccounts() != null &&
                        windowsMdmDto.getWindowsMdmParams().getDeviceImapAccounts().contains(imap.getPayloadUUID())) {
                    //device already has this account -> Generate update commands
                    //Check in Get-Results if item is already on device with same value and skip if identical
                    LOGGER.debug("IMAP account \"" + imap.getPayloadUUID() + "\" already exists on device; generating update commands");
                    for (OmaDmCommand omaDmCommand : omaDmCommands) {
                        OmaDmCommandParameter[] params = omaDmCommand.getParameter();
                        // As in the Exchange path, only the last differing parameter's Replace
                        // survives for each OmaDmCommand, and a differing secret clears it.
                        ItemizedCommand command = null;
                        for (OmaDmCommandParameter param : params) {
                            //status success -> get account properties
                            if (windowsMdmDto.getWindowsMdmParams().getStatusForImapAccounts() != null &&
                                    Integer.toString(SyncMLStatusCodes.STATUS_200_OK).equals(windowsMdmDto.getWindowsMdmParams().getStatusForImapAccounts().getData().getContent())) {
                                for (Item itemResult : windowsMdmDto.getWindowsMdmParams().getResultItemsForImapAccounts()) {
                                    if (itemResult.getSource().getLocURI().equals(param.getNode())) {
                                        if (!WindowsMdmUtilities.isUserConfiguredItems(itemResult.getSource().getLocURI())) {
                                            // item URI exists and it is a managed property (no user configuratable property)
                                            if (!param.getValue().equals(itemResult.getData().getContent())) {
                                                // found property as result but it has another value -> do a replace
                                                if (param.getNode().endsWith("/AUTHSECRET")) {
                                                    //skip password because we cant read it out
                                                    command = null;
                                                } else {
                                                    command = new Replace(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
                                                    Item item = new Item();
                                                    Meta meta = new Meta();
                                                    item.setMeta(meta);
                                                    item.setTarget(new Target(param.getNode()));
                                                    meta.setFormat(param.getFormat());
                                                    String dataContent = param.getValue();

                                                    if (dataContent != null && dataContent.length() > 0) {
                                                        item.setData(new Data(param.getValue()));
                                                    }
                                                    command.addItem(item);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (command != null) {
                            accountContainer.addCommand(command);
                            windowsMdmDto.getWindowsMdmState().getCommandMap().put(command.getCmdID().toString(), omaDmCommand);
                        }
                    }
                } else {
                    //account does not exist -> Generate create commands
                    LOGGER.debug("IMAP account \"" + imap.getPayloadUUID() + "\" does not exist on device; generating create commands");
                    // Each parameter becomes an Add or a Replace by the same case-insensitive rule
                    // as for Exchange, and its type is rewritten to match.
                    for (OmaDmCommand omaDmCommand : omaDmCommands) {
                        OmaDmCommandParameter[] params = omaDmCommand.getParameter();
                        for (OmaDmCommandParameter param : params) {
                            AbstractCommand command;
                            if ("Add".equalsIgnoreCase(param.getType())) {
                                command = new Add(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
                            } else {
                                command = new Replace(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
                            }

                            param.setType(((ItemizedCommand) command).getCommandName());

                            Item item = new Item();

                            Meta meta = new Meta();
                            item.setMeta(meta);

                            item.setTarget(new Target(param.getNode()));
                            meta.setFormat(param.getFormat());
                            String dataContent = param.getValue();

                            if (dataContent != null && dataContent.length() > 0) {
                                item.setData(new Data(dataContent));
                            }

                            if(param.getNode().endsWith("/AUTHSECRET")){
                                //mask the secret in the remembered command
                                param.setValue("*****");
                            }
                            ((ItemizedCommand) command).addItem(item);
                            accountContainer.addCommand(command);
                            windowsMdmDto.getWindowsMdmState().getCommandMap().put(((ItemizedCommand) command).getCmdID().toString(), omaDmCommand);
                        }
                    }
                }
                // An IMAP account whose update path found no differing value contributes nothing.
                if ( accountContainer.getCommandCount() > 0 ) {
                    policySequences.add(accountContainer);
                }
            }
        }
        return policySequences;
    }

    /**
     * Add all commands required for removing the currently installed profile settings to the
     * response document
     *
     * @param response    document to add the command(s) to
     * @param device      device for which the response is built
     * @param windowsMdmDto interim state for current OMA-DM session.
     * @return true if at least one command for removing profile settings was added; false otherwise
     */
    public boolean createRemoveProfileCommands(SyncML response, Device device, WindowsMdmDTO windowsMdmDto) {

        // Stays false when every remove builder comes back empty; it decides whether the status
        // Gets are appended at the end.
        boolean commandsCreated = false;

        // All remove builders read getWindowsConfigToRemove() directly, so this check must stay
        // before them. None of them depends on force update, unlike the apply path.
        if(windowsMdmDto.getWindowsMdmParams().getWindowsConfigToRemove() == null) {
            LOGGER.debug("no profile to remove for device \"" + device + "\", skipping");
            return false;
        }

        SyncBody respBody = response.getSyncBody();

        // All remove builders run first and draw their ids in this order. The body order below
        // differs: passcode, restrictions, the account and network lists, certificates, app
        // restrictions, assigned access, then device guard.
        Atomic passcodeCommand = createPasscodePolicyRemoveCommand(device, windowsMdmDto);
        Atomic appRestrictionsCommand = createAppRestrictionsPolicyRemoveCommand(device, windowsMdmDto);
        Delete assignedAccessCommands = createAssignedAccessPolicyRemoveCommand(device, windowsMdmDto);
        Sequence restrictionCommand = createRestrictionsPolicyRemoveCommand(device, windowsMdmDto);
        Sequence rootCertificateCommands = createRootCertificatePolicyRemoveCommand(windowsMdmDto);
        Sequence clientCertificateCommands = createClientCertificatePolicyRemoveCommand(device, windowsMdmDto);
        Sequence deviceGuardCommands = createDeviceGuardPolicyRemoveCommand(device, windowsMdmDto);


        List<AbstractCommand> exchangeAccountCommands = createExchangePolicyRemoveCommands(device, windowsMdmDto);
        List<AbstractCommand> wifiCommands = createWifiPolicyRemoveCommands(device, windowsMdmDto);
        List<AbstractCommand> scepCommands = createScepPolicyRemoveCommands(device, windowsMdmDto);
        List<AbstractCommand> imapCommands = createImapPolicyRemoveCommands(device, windowsMdmDto);

        if(passcodeCommand != null) {
            respBody.addCommand(passcodeCommand);
            // Stored under a different property name from the install id, so a later status for
            // either passcode container can be told apart.
            device.setPropertyNumber("Remove passcode sequence command id", passcodeCommand.getCmdID(), DevicePropertyType.server);
            commandsCreated = true;
        }
        if(restrictionCommand != null){
            respBody.addCommand(restrictionCommand);
            commandsCreated = true;
        }

        // The list builders never return null, so their results are iterated without checks.
        for(AbstractCommand exchangeCommands : exchangeAccountCommands){
            respBody.addCommand(exchangeCommands);
            commandsCreated = true;
        }
        for(AbstractCommand wifiCommand : wifiCommands){
            respBody.addCommand(wifiCommand);
            commandsCreated = true;
        }

        for(AbstractCommand scepCommand : scepCommands){
            respBody.addCommand(scepCommand);
            commandsCreated = true;
        }

        for(AbstractCommand imapCommand : imapCommands){
            respBody.addCommand(imapCommand);
            commandsCreated = true;
        }

        if (rootCertificateCommands != null) {
            respBody.addCommand(rootCertificateCommands);
            commandsCreated = true;
        }

        if (clientCertificateCommands != null) {
            respBody.addCommand(clientCertificateCommands);
            commandsCreated = true;
        }

        if (appRestrictionsCommand != null) {
            respBody.addCommand(appRestrictionsCommand);
            commandsCreated = true;
        }

        if (assignedAccessCommands != null) {
            respBody.addCommand(assignedAccessCommands);
            commandsCreated = true;
        }

        if(deviceGuardCommands != null){
            respBody.addCommand(deviceGuardCommands);
            commandsCreated = true;
        }

        //if any command has been created, create also the important side commands like getting certificates or exchange accounts
        if (commandsCreated)
            createImportantCommands(respBody, windowsMdmDto);

        return commandsCreated;
    }

    /**
     * Creates an atomic delete command since this will only contain delete commands and
     * no condition has to be fulfilled for removing any setting - thus atomic is appropriate.
     *
     * @return Atomic command for removing the passcode policy, or null if nothing is to be removed
     */
    protected Atomic createPasscodePolicyRemoveCommand(Device device, WindowsMdmDTO windowsMdmDto){
        // Turns each of the payload's remove commands into a Delete on its first parameter's node,
        // with no Meta or Data. Returns null when the config to apply holds an equal policy, which
        // leaves the policy in place, or when nothing is produced. Requires a non-null config to
        // remove.
        PasswordPolicy payload = windowsMdmDto.getWindowsMdmParams().getWindowsConfigToRemove().getPasswordPolicy();
        if(payload != null ){

            if(windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply() != null &&
                    payload.equals(windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply().getPasswordPolicy())){
                LOGGER.debug("passcode policy is the same as in the new policy, leaving it as is");
                return null;
            }

            // The container is an Atomic despite the variable name, so under SyncML rules the
            // deletes succeed or fail as one unit.
            Atomic sequence = new Atomic(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());

            List<OmaDmCommand> omaDmCommands = payload.toOmaDmRemoveCommands(device);
            for(OmaDmCommand omaDmCommand : omaDmCommands){
                OmaDmCommandParameter[] params = omaDmCommand.getParameter();
                Delete delete = new Delete(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());

                Item item = new Item();
                item.setTarget(new Target(params[0].getNode()));

                delete.addItem(item);
                sequence.addCommand(delete);
                // Each Delete id maps to the remove command it came from, not to the policy as a
                // whole.
                windowsMdmDto.getWindowsMdmState().getCommandMap().put(delete.getCmdID().toString(), omaDmCommand);

            }

            if(sequence.getCommandCount() > 0 ){
                return sequence;
            }
        }
        return null;
    }

    /**
     * Creates an atomic replace command for allowing access to all apps and their data.
     *
     * @return Atomic command for removing the app restrictions, or null if nothing is to be removed
     */
    protected Atomic createAppRestrictionsPolicyRemoveCommand(Device device, WindowsMdmDTO windowsMdmDto){
        // Removal is expressed as Replace commands carrying the values the payload gives for
        // removal, not as Deletes. Unlike the apply builder, no OS version check is made here.
        AppRestrictions payload = windowsMdmDto.getWindowsMdmParams().getWindowsConfigToRemove().getAppRestrictions();
        if(payload != null ){

            if(windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply() != null &&
                    payload.equals(windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply().getAppRestrictions())){
                LOGGER.debug("app restrictions are the same as in the new policy, leaving it as is");
                return null;
            }

            Atomic atomic = new Atomic(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());

            List<OmaDmCommand> omaDmCommands = payload.toOmaDmRemoveCommands(device);
            for(OmaDmCommand omaDmCommand : omaDmCommands){
                OmaDmCommandParameter[] params = omaDmCommand.getParameter();
                Replace replace = new Replace(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());

                Item item = new Item();

                Meta meta = new Meta();
                meta.setFormat(params[0].getFormat());
                // The Meta carries format plus type text/plain, matching the apply side for the
                // same nodes.
                meta.setType("text/plain");

                item.setMeta(meta);
                item.setTarget(new Target(params[0].getNode()));
                item.setData(new Data(params[0].getValue()));

                replace.addItem(item);
                atomic.addCommand(replace);

                windowsMdmDto.getWindowsMdmState().getCommandMap().put(replace.getCmdID().toString(), omaDmCommand);

            }

            if(atomic.getCommandCount() > 0 ){
                return atomic;
            }
        }
        return null;
    }

    /**
     * Builds a single Delete on the first parameter of the first remove command. Returns null when
     * nothing was configured or the config to apply keeps an equal payload. No OS check is made,
     * and an empty remove-command list would throw at get(0).
     */
    protected Delete createAssignedAccessPolicyRemoveCommand(Device device, WindowsMdmDTO windowsMdmDto){
        AssignedAccess payload = windowsMdmDto.getWindowsMdmParams().getWindowsConfigToRemove().getAssignedAccess();
        if(payload == null ){
            return null;
        }

        if(windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply()!= null &&
                payload.equals(windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply().getAssignedAccess())){
            LOGGER.debug("assigned access is the same as in the new policy, leaving it as is");
            return null;
        }

        List<OmaDmCommand> omaDmCommands = payload.toOmaDmRemoveCommands(device);
        OmaDmCommandParameter[] params = omaDmCommands.get(0).getParameter();

        Delete delete = new Delete(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());

        Item item = new Item(new Target(params[0].getNode()));

        delete.addItem(item);

        // The first remove command is recorded as the map entry for this Delete.
        windowsMdmDto.getWindowsMdmState().getCommandMap().put(delete.getCmdID().toString(), omaDmCommands.get(0));

        return delete;
    }


    /**
     * Creates a sequence command with delete commands for the restrictions to remove.
     * The storage restriction is skipped if the device has no sd card slot or already has the value.
     *
     * @return Sequence command for removing the restrictions, or null if nothing is to be removed
     */
    protected Sequence createRestrictionsPolicyRemoveCommand(Device device, WindowsMdmDTO windowsMdmDto){
        // Deletes each restriction node from the removed config. Everything is skipped when the
        // config to apply holds equal restrictions.
        Restrictions payload = windowsMdmDto.getWindowsMdmParams().getWindowsConfigToRemove().getRestrictions();
        if(payload != null ){
            if(windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply() != null &&
                    payload.equals(windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply().getRestrictions())){
                LOGGER.debug("restrictions payload is the same as in the new policy, leaving it as is");
                return null;
            }

            //get current sd card slot status of device (exists sd card slot?, enabled or disabled)
            // and (if slot present) check if this restriction can be removed
            boolean hasSdCardSlot = false;
            // A card slot is assumed only when the device answered the restriction Get with status
            // 200. The reported Storage/Disable value then sets currentlySdCardDisabled through
            // Boolean.parseBoolean, which reads anything other than "true" (any case) as false.
            // Without status 200, both flags stay false, which drops the storage entry below.
            Boolean currentlySdCardDisabled = false;
            if(windowsMdmDto.getWindowsMdmParams().getStatusForRestrictions() != null &&
                    Integer.toString(SyncMLStatusCodes.STATUS_200_OK).equals(windowsMdmDto.getWindowsMdmParams().getStatusForRestrictions().getData().getContent())){
                hasSdCardSlot = true;
                for(Item item : windowsMdmDto.getWindowsMdmParams().getResultItemsForRestrictions()){
                    if(item.getSource().getLocURI().equals("./Vendor/MSFT/Storage/Disable")){
                        currentlySdCardDisabled = Boolean.parseBoolean(item.getData().getContent());
                    }
                }
            }

            Sequence sequence = new Sequence(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());


            // Only the first parameter of each remove command is used for the node and the value.
            List<OmaDmCommand> omaDmCommands = payload.toOmaDmRemoveCommands(device);
            for (OmaDmCommand omaDmCommand : omaDmCommands) {
                OmaDmCommandParameter[] params = omaDmCommand.getParameter();
                String locUri = params[0].getNode();
                String newValue = params[0].getValue();

                // if the current value of the restriction on the device is not equal to the default value of the restriction, do replacing command. Otherwise skip the command
                if (locUri.equals("./Vendor/MSFT/Storage/Disable")) {
                    // Worked cases: with no 200 status there is no slot, and the storage command
                    // is dropped. Reported "true" with removal value "true" is skipped as already
                    // set. Reported "false" with removal value "true" goes on to a Delete of the
                    // storage node, like any other restriction.
                    if(!hasSdCardSlot){
                        LOGGER.debug("skipping storage restriction because the device does not support sdcards");
                        continue;
                    }else if(currentlySdCardDisabled.equals(Boolean.valueOf(newValue))){
                        LOGGER.debug("skipping storage restriction because the restriction value (" + currentlySdCardDisabled + ") is already set on the device");
                        continue;
                    }
                }

                // all other restrictions are deleted
                Delete delete = new Delete(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
                // Every restriction that passes the filter, the storage node included, is removed
                // by a Delete with no Meta or Data.
                Item item = new Item();

                item.setTarget(new Target(locUri));
                delete.addItem(item);
                sequence.addCommand(delete);
                windowsMdmDto.getWindowsMdmState().getCommandMap().put(delete.getCmdID().toString(), omaDmCommand);
            }

            if (sequence.getCommandCount() > 0) {
                return sequence;
            }
        }
        return null;
    }

    /**
     * Creates a sequence command with delete commands to remove the deviceGuard object.
     *
     * @param device device for which the response is built
     * @param windowsMdmDto interim state for current OMA-DM session.
     * @return A sequence command for removing the payload, if there is a loc uri to delete
     */
    protected Sequence createDeviceGuardPolicyRemoveCommand(Device device, WindowsMdmDTO windowsMdmDto){
        // No Windows version check is made here; a Device Guard payload in the config to remove is
        // enough.
        DeviceGuard payload = windowsMdmDto.getWindowsMdmParams().getWindowsConfigToRemove().getDeviceGuard();

        if(payload != null ){

            if(windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply()!= null &&
                    payload.equals(windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply().getDeviceGuard())){
                LOGGER.debug("device guard payload is the same as in the new policy, leaving it as is");
                return null;
            }

            // Drawn only after the equality check, but before the payload's commands are known.
            Sequence sequence = new Sequence(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());

            List<OmaDmCommand> omaDmCommands = payload.toOmaDmRemoveCommands(device);
            for(OmaDmCommand omaDmCommand : omaDmCommands){
                OmaDmCommandParameter[] params = omaDmCommand.getParameter();
                Delete delete = new Delete(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
                Item item = new Item();

                item.setTarget(new Target(params[0].getNode()));

                delete.addItem(item);
                sequence.addCommand(delete);
                windowsMdmDto.getWindowsMdmState().getCommandMap().put(delete.getCmdID().toString(), omaDmCommand);
            }

            if(sequence.getCommandCount() > 0 ){
                return sequence;
            }
        }
        return null;
    }


    /**
     * Creates sequence command to remove root certificates.
     * Access URI to the store need the SHA1 hash of the certificate.
     *
     * @return A sequence command with delete Items for each root certificate to remove
     */
    protected Sequence createRootCertificatePolicyRemoveCommand(WindowsMdmDTO windowsMdmDto) {
        // Each root certificate yields two Deletes built from its hash, one for the CA store and
        // one for the ROOT store. A certificate is skipped when getCertificateHashToNode() has no
        // entry for its hash; the value found there is only used for that presence test. Unlike
        // the other remove builders, no comparison with the config to apply is made.
        List<RootCertificate> certificates = windowsMdmDto.getWindowsMdmParams().getWindowsConfigToRemove().getRootCertificates();

        if (certificates != null) {
            // The id is drawn even when every certificate is skipped and null is returned.
            Sequence sequence = new Sequence(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
            for (RootCertificate rootCertificate : certificates) {

                String locUri = windowsMdmDto.getWindowsMdmParams().getCertificateHashToNode().get(rootCertificate.getCertificateHash());

                if(locUri == null){
                    LOGGER.warn("Could not find node for certificate \"" + rootCertificate.getCertificateHash() + "\", skipping this removal command");
                    continue;
                }

                Delete delete = new Delete(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
                delete.addItem(new Item(new Target("./Vendor/MSFT/CertificateStore/CA/" + rootCertificate.getCertificateHash())));

                // These deletes come from no payload command, so a new OmaDmCommand with the
                // target node and type "Delete" is recorded for each id. The CA and ROOT deletes
                // get separate objects.
                OmaDmCommand omaDmCmd = new OmaDmCommand();
                OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];
                params[0] = new OmaDmCommandParameter();
                params[0].setNode("./Vendor/MSFT/CertificateStore/CA/" + rootCertificate.getCertificateHash());
                params[0].setType("Delete");

                omaDmCmd.setParameter(params);
                windowsMdmDto.getWindowsMdmState().getCommandMap().put(delete.getCmdID().toString(), omaDmCmd);


                sequence.addCommand(delete);

                // The variable is reused for the second, ROOT-store Delete, which draws the next
                // id.
                delete = new Delete(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
                delete.addItem(new Item(new Target("./Vendor/MSFT/CertificateStore/ROOT/" + rootCertificate.getCertificateHash())));

                omaDmCmd = new OmaDmCommand();
                params = new OmaDmCommandParameter[1];
                params[0] = new OmaDmCommandParameter();
                params[0].setNode("./Vendor/MSFT/CertificateStore/ROOT/" + rootCertificate.getCertificateHash());
                params[0].setType("Delete");

                omaDmCmd.setParameter(params);
                sequence.addCommand(delete);
                windowsMdmDto.getWindowsMdmState().getCommandMap().put(delete.getCmdID().toString(), omaDmCmd);
            }

            if (sequence.getCommandCount() > 0) {
                return sequence;
            }
        }
        return null;
    }



    /**
     * Creates a sequence command for deleting Pkcs12certificates.
     * @param device
     * @param windowsMdmDto
     * @return  Sequence with a delete command for every pkcs12 certificate that should be removed.
     */
    protected Sequence createClientCertificatePolicyRemoveCommand(Device device, WindowsMdmDTO windowsMdmDto){
        // Mirror of the apply-side equality check: a certificate equal to one in the config to
        // apply is left on the device. Each remove command becomes a Delete on its first
        // parameter's node. All are collected in one Sequence, which is returned only when
        // non-empty.
        List<Pkcs12Certificate> certificates = windowsMdmDto.getWindowsMdmParams().getWindowsConfigToRemove().getPkcs12Certificates();
        if(certificates != null){
            // Drawn once for the whole list, before any certificate is checked.
            Sequence sequence = new Sequence(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());

            for(Pkcs12Certificate certificate : certificates){
                boolean doNotRemove = false;
                if (windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply() != null && CollectionUtils.isNotEmpty(windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply().getPkcs12Certificates())) {
                    for (Pkcs12Certificate toApply : windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply().getPkcs12Certificates()) {
                        if (toApply.equals(certificate)) {
                            doNotRemove = true;
                            break;
                        }
                    }
                }

                if (doNotRemove) {
                    LOGGER.debug("Client certificate \"" + certificate + "\" is identical in the config to apply, skipping removal");
                    continue;
                }

                List<OmaDmCommand> omaDmCommands = certificate.toOmaDmRemoveCommands(device);
                for (OmaDmCommand omaDmCommand : omaDmCommands) {
                    Delete delete = new Delete(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
                    // Only the first parameter's node is targeted; the whole remove command is
                    // what the map records.
                    delete.addItem(new Item(new Target(omaDmCommand.getParameter()[0].getNode())));
                    windowsMdmDto.getWindowsMdmState().getCommandMap().put(delete.getCmdID().toString(), omaDmCommand);

                    sequence.addCommand(delete);
                }
            }

            if(sequence.getCommandCount() > 0 ){
                return sequence;
            }

        }
        return null;
    }

    protected List<AbstractCommand> createWifiPolicyRemoveCommands(Device device, WindowsMdmDTO windowsMdmDto){

        List<AbstractCommand> policySequences = new ArrayList<AbstractCommand>();
        // A Wi-Fi payload is kept when the config to apply has one with the same payload UUID and
        // the same WLAN profile name. Any other difference still leads to deletion. The apply path
        // sends Replaces for every configured Wi-Fi anyway.
        List<Wifi> accounts = windowsMdmDto.getWindowsMdmParams().getWindowsConfigToRemove().getWifis();
        if(accounts != null){

            for (Wifi wifi : accounts){
                boolean doNotRemove = false;
                if (windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply() != null && CollectionUtils.isNotEmpty(windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply().getWifis())) {
                    for (Wifi acc : windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply().getWifis()) {
                        // The loop does not break on a match; further matches only set the same
                        // flag again.
                        if (acc.getPayloadUUID().equals(wifi.getPayloadUUID())
                                && acc.getWlanProfile().getName().equals(wifi.getWlanProfile().getName()) ) {
                            doNotRemove = true;
                        }
                    }
                }

                if (doNotRemove) {
                    LOGGER.debug("Wifi \"" + wifi + "\" is also contained in the config to apply, skipping removal");
                    continue;
                }

                // One Atomic per Wi-Fi removed. It holds one Delete per remove command, with one
                // item per parameter, and is dropped when empty.
                Atomic accountContainer = new Atomic(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
                List<OmaDmCommand> omaDmCommands = wifi.toOmaDmRemoveCommands(device);

                for(OmaDmCommand omaDmCommand : omaDmCommands){
                    OmaDmCommandParameter[] params = omaDmCommand.getParameter();
                    Delete delete = new Delete(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());

                    for (OmaDmCommandParameter omaDmCommandParameter : params) {
                        Item item = new Item();
                        item.setTarget(new Target(omaDmCommandParameter.getNode()));
                        delete.addItem(item);
                    }
                    accountContainer.addCommand(delete);
                    windowsMdmDto.getWindowsMdmState().getCommandMap().put(delete.getCmdID().toString(), omaDmCommand);
                }

                if ( accountContainer.getCommandCount() > 0 ) {
                    policySequences.add(accountContainer);
                }
            }
        }
        return policySequences;
    }

    protected List<AbstractCommand> createExchangePolicyRemoveCommands(Device device, WindowsMdmDTO windowsMdmDto){

        List<AbstractCommand> policySequences = new ArrayList<AbstractCommand>();
        // An account survives only when the config to apply holds one with the same UUID, email
        // address, user name, server name and SSL flag; the log message calls these the
        // unchangeable properties. Other property differences are left to the apply path, whose
        // update branch replaces differing values of an account already on the device.
        List<EasAccount> accounts = windowsMdmDto.getWindowsMdmParams().getWindowsConfigToRemove().getEasAccounts();
        if(accounts != null){

            for (EasAccount easAccount : accounts){
                boolean doNotRemove = false;
                if (windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply() != null && CollectionUtils.isNotEmpty(windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply().getEasAccounts())) {
                    for (EasAccount acc : windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply().getEasAccounts()) {
                        if (acc.getPayloadUUID().equals(easAccount.getPayloadUUID())
                                && acc.getEmailAddress().equals(easAccount.getEmailAddress())
                                && acc.getUserName().equals(easAccount.getUserName())
                                && acc.getServerName().equals(easAccount.getServerName())
                                && acc.isUseSSL() == easAccount.isUseSSL()
                                ) {
                            doNotRemove = true;
                        }
                    }
                }

                if (doNotRemove) {
                    LOGGER.debug("EAS account \"" + easAccount + "\" (with the unchangeable properties being identical) is also contained in the config to apply, skipping removal");
                    continue;
                }

                // Each removed account gets its own Atomic, so all of its deletes succeed or fail
                // together.
                Atomic accountContainer = new Atomic(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
                List<OmaDmCommand> omaDmCommands = easAccount.toOmaDmRemoveCommands(device);

                for(OmaDmCommand omaDmCommand : omaDmCommands){
                    OmaDmCommandParameter[] params = omaDmCommand.getParameter();
                    Delete delete = new Delete(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());

                    for (OmaDmCommandParameter omaDmCommandParameter : params) {
                        Item item = new Item();
                        item.setTarget(new Target(omaDmCommandParameter.getNode()));
                        delete.addItem(item);
                    }
                    accountContainer.addCommand(delete);
                    windowsMdmDto.getWindowsMdmState().getCommandMap().put(delete.getCmdID().toString(), omaDmCommand);
                }

                if ( accountContainer.getCommandCount() > 0 ) {
                    policySequences.add(accountContainer);
                }
            }
        }
        return policySequences;
    }

    protected List<AbstractCommand> createImapPolicyRemoveCommands(Device device, WindowsMdmDTO windowsMdmDto){

        List<AbstractCommand> policySequences = new ArrayList<AbstractCommand>();
        // Only the payload UUID decides here: any IMAP account whose UUID also appears in the
        // config to apply is kept, whatever its other properties.
        List<Imap> imaps = windowsMdmDto.getWindowsMdmParams().getWindowsConfigToRemove().getImaps();
        if(imaps != null){

            for (Imap imap : imaps){
                boolean doNotRemove = false;
                if (windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply() != null && windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply().getImaps() != null && !windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply().getImaps().isEmpty()) {
                    for (Imap payload : windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply().getImaps()) {
                        // Unlike Exchange, no server, user or address fields are compared; changes
                        // to those are left to the apply path's update branch.
                        if (payload.getPayloadUUID().equals(imap.getPayloadUUID())
                                ) {
                            doNotRemove = true;
                        }
                    }
                }

                if (doNotRemove) {
                    LOGGER.debug("Imap account \"" + imap.getPayloadUUID() + "\" (with the unchangeable properties being identical) is also contained in the config to apply, skipping removal");
                    continue;
                }

                Atomic accountContainer = new Atomic(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
                List<OmaDmCommand> omaDmCommands = imap.toOmaDmRemoveCommands(device);

                for(OmaDmCommand omaDmCommand : omaDmCommands){
                    OmaDmCommandParameter[] params = omaDmCommand.getParameter();
                    Delete delete = new Delete(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());

                    for (OmaDmCommandParameter omaDmCommandParameter : params) {
                        Item item = new Item();
                        item.setTarget(new Target(omaDmCommandParameter.getNode()));
                        delete.addItem(item);
                    }
                    accountContainer.addCommand(delete);
                    windowsMdmDto.getWindowsMdmState().getCommandMap().put(delete.getCmdID().toString(), omaDmCommand);
                }

                if ( accountContainer.getCommandCount() > 0 ) {
                    policySequences.add(accountContainer);
                }
            }
        }
        return policySequences;
    }

    protected List<AbstractCommand> createScepPolicyRemoveCommands(Device device, WindowsMdmDTO windowsMdmDto){

        List<AbstractCommand> policySequences = new ArrayList<AbstractCommand>();
        // A SCEP payload is kept only when the config to apply has one equal in UUID, CA
        // thumbprint, hash algorithm, key length, protection and usage, retry count and delay,
        // server URL, subject alternative names and subject name. Any difference deletes it, and
        // the apply path then sends its SCEP commands.
        List<Scep> sceps = windowsMdmDto.getWindowsMdmParams().getWindowsConfigToRemove().getSceps();
        if(sceps != null){

            for (Scep scep : sceps){
                boolean doNotRemove = false;
                if (windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply() != null && CollectionUtils.isNotEmpty(windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply().getSceps())) {
                    for (Scep s : windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply().getSceps()) {
                        if (s.getPayloadUUID().equals(scep.getPayloadUUID())
                                && s.getCaThumbprint().equals(scep.getCaThumbprint())
                                && s.getHashAlgorithm().equals(scep.getHashAlgorithm())
                                && s.getKeyLength() == scep.getKeyLength()
                                && s.getKeyProtection() == scep.getKeyProtection()
                                && s.getKeyUsage() == scep.getKeyUsage()
                                && s.getRetryCount() == scep.getRetryCount()
                                && s.getRetryDelay() == scep.getRetryDelay()
                                && s.getServerURL().equals(scep.getServerURL())
                                && equalsScepSubjectAlternativeNames(s,scep)
                                && s.getSubjectName().equals(scep.getSubjectName())
                                ) {
                            doNotRemove = true;
                        }
                    }
                }

                if (doNotRemove) {
                    LOGGER.debug("SCEP payload \"" + scep + "\" (with the unchangeable properties being identical) is also contained in the config to apply, skipping removal");
                    continue;
                }

                // Each removed SCEP payload gets its own Atomic of Deletes, built from the
                // payload's remove commands.
                Atomic accountContainer = new Atomic(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
                List<OmaDmCommand> omaDmCommands = scep.toOmaDmRemoveCommands(device);

                for(OmaDmCommand omaDmCommand : omaDmCommands){
                    OmaDmCommandParameter[] params = omaDmCommand.getParameter();
                    Delete delete = new Delete(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());

                    for (OmaDmCommandParameter omaDmCommandParameter : params) {
                        Item item = new Item();
                        item.setTarget(new Target(omaDmCommandParameter.getNode()));
                        delete.addItem(item);
                    }
                    accountContainer.addCommand(delete);
                    windowsMdmDto.getWindowsMdmState().getCommandMap().put(delete.getCmdID().toString(), omaDmCommand);
                }

                if ( accountContainer.getCommandCount() > 0 ) {
                    policySequences.add(accountContainer);
                }
            }
        }
        return policySequences;
    }

    /**
     * Add all commands necessary for a wipe command.
     *
     * @param response SyncML document to add the command(s) to
     * @param windowsMdmDto interim state for current OMA-DM session.
     * @param deviceOsVersion device os verions
     */
    public void createWipeCommands(SyncML response, WindowsMdmDTO windowsMdmDto, String deviceOsVersion) {
        // Acts only when the active transition is a wipe; otherwise the response is left
        // untouched.
        LOGGER.debug("createWipeCommands()");
        SyncBody respBody = response.getSyncBody();

        if(windowsMdmDto.getWindowsMdmParams().getActiveTransition() != null &&
                windowsMdmDto.getWindowsMdmParams().getActiveTransition().getTransitionType() == TransitionType.wipe) {

            // The Exec takes the next generated id before the target is chosen.
            Exec wipeCommand = new Exec(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());

            // URL of basic wipe function for all devices. OS versions >= 10.0.15063 use a different URL
            String wipeCommandTargetByOsVersion = "./Vendor/MSFT/RemoteWipe/doWipe";

            try {
                // compareOsVersions returns 1, 0 or -1, so 10.0.15063 itself and anything later
                // selects doWipeProtected. Example: "10.0.17134" against "10.0.15063" first
                // differs at the third part, and 17134 > 15063 gives 1. A null or non-numeric
                // version throws, and the catch keeps the doWipe target.
                if (compareOsVersions(deviceOsVersion, "10.0.15063") >= 0) {
                    wipeCommandTargetByOsVersion = "./Vendor/MSFT/RemoteWipe/doWipeProtected";
                }
            } catch (Exception e) {
                LOGGER.error("Cannot parse os version of device for wipe action. Use legacy wipe target/command instead.");
                LOGGER.debug(e.getMessage());
            }
            wipeCommand.addItem(new Item(new Target(wipeCommandTargetByOsVersion)));
            respBody.addCommand(wipeCommand);

            //Note: no data element for wipe as no information is available

            OmaDmCommand omaCmd = new OmaDmCommand();
            OmaDmCommandParameter[] omaParams = new OmaDmCommandParameter[1];
            omaParams[0] = new OmaDmCommandParameter();
            omaParams[0].setNode(wipeCommandTargetByOsVersion);
            omaCmd.setParameter(omaParams);

            // The recorded OmaDmCommand has only the node set, matching the Exec, which carries no
            // Data.
            windowsMdmDto.getWindowsMdmState().getCommandMap().put(wipeCommand.getCmdID().toString(), omaCmd);
        }
    }

    /**
     * Compares Windows OS version.
     *
     * <p>Example <code>15063.254.0.0</code> with <code>10.0</code></p>
     * @param version1 first version string
     * @param version2 second version string
     * @return 0 if vers1 = vers2, 1 vers1 > vers2: -1 if vers1 < vers2
     */
    protected Integer compareOsVersions(String version1, String version2){

        // Splits on literal dots. The regex escape is needed because a bare "." matches every
        // character and would yield an empty array.
        List<String> vals1 = new ArrayList<>(Arrays.asList(version1.split("\\.")));
        List<String> vals2 = new ArrayList<>(Arrays.asList(version2.split("\\.")));

        //fill the smaller version with 0
        while(vals1.size() != vals2.size()){
            // Pads the shorter list with "0" until both lengths match. For example, "10.0" against
            // "10.0.15063" is compared as 10.0.0 against 10.0.15063.
            if(vals1.size() < vals2.size()){
                vals1.add("0");
            }else{
                vals2.add("0");
            }
        }

        int i = 0;
        // Stops at the first position whose strings differ. The comparison here is textual, so
        // "010" and "10" count as different and are then compared numerically, giving 0.
        while (i < vals1.size() && i<vals2.size() && vals1.get(i).equals(vals2.get(i))){
            i++;
        }
        //now i is the index of the first finding of an asymetric string or both strings has ended (equal strings)
        if (i < vals1.size() && i<vals2.size()) {
            // Integer.valueOf throws NumberFormatException on a non-numeric part; the wipe caller
            // catches it and falls back.
            int diff = Integer.valueOf(vals1.get(i)).compareTo(Integer.valueOf(vals2.get(i)));
            return Integer.signum(diff);
        }
        // Reached only when every part matched textually. After padding the sizes are equal, so
        // this always yields 0.
        return Integer.signum(vals1.size() - vals2.size());
    }

    /**
     * Create an unenroll command that will unenroll the device and remove the settings
     * of its installed profile (settings: eas accounts, scep, certificates, ...)
     *
     * @param response SyncML document to add the command(s) to
     * @param device
     * @param windowsMdmDto interim state for current OMA-DM session.
     */
    public void createUnenrollCommands(SyncML response, Device device, WindowsMdmDTO windowsMdmDto){
        SyncBody respBody = response.getSyncBody();

        // && binds tighter than ||, so this runs for an active decommission transition, or
        // whenever the device is already decommissioned regardless of any transition. The null
        // check only guards the transition test.
        if(windowsMdmDto.getWindowsMdmParams().getActiveTransition() != null &&
                windowsMdmDto.getWindowsMdmParams().getActiveTransition().getTransitionType() == TransitionType.decommission ||
                device.getManagedState() == ManagedState.decommissioned){

            // All removal commands and the final unenroll Exec share one Sequence, so under SyncML
            // rules the device processes them in order and the removals come before the unenroll.
            Sequence sequence = new Sequence(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());

            Set<InstalledProfile> installedProfiles = device.getInstalledProfiles();

            // With more than one installed profile no settings are removed, and with none there is
            // nothing to remove. Both cases still fall through to the unenroll Exec.
            if (installedProfiles.size() > 1) {
                //this should never happen
                LOGGER.error("device \"" + device + "\" has " + installedProfiles.size() + " profiles installed, " +
                        "but should be at most one. Will not remove any settings during unenrollment.");
            } else if (installedProfiles.size() == 1) {

                // The customer id of the device group's customer selects the decryption key.
                Customer customer = device.getDeviceGroup().getCustomer();
                byte[] decryptionKey = new byte[0];
                WindowsConfig config = null;

                try {
                    // The installed profile payload is decrypted with a customer-specific key and
                    // parsed for the device's platform. Any failure is logged and leaves config
                    // null, so only the unenroll Exec is sent.
                    decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(customer.getCustomerId());
                    byte[] decryptedPayload = AES.decodeAndDecrypt(installedProfiles.iterator().next().getPayload(), decryptionKey);
                    config = WindowsConfig.fromXml(new String(decryptedPayload, StandardCharsets.UTF_8), device.getOs().getPlatform());
                } catch (Exception e) {
                    LOGGER.error("could not parse WindowsPhoneConfig or WindowsDesktopConfig from installed profile \"" +
                            installedProfiles.iterator().next() +  "\" for device \"" + device +
                            "\". Will not remove any settings during unenrollment.", e);
                } finally {
                    // Runs on success and on failure alike and clears the key bytes. If key
                    // generation threw, the initial empty array is what gets cleared.
                    CommonUtilities.clearByteArrays(new byte[][]{decryptionKey});
                }

                if (config != null) {

                    // EAS accounts, the device-lock provider and the storage-card setting are
                    // removed here only on devices below Windows Phone 8.1. The settings handled
                    // after this block are removed on every version.
                    if (!WindowsMdmUtilities.isWinPhone81OrHigher(windowsMdmDto.getWindowsMdmParams().getOsVersion())) {
                        List<EasAccount> easAccounts = config.getEasAccounts();
                        if (easAccounts != null) {
                            for(EasAccount eas : easAccounts){
                                //create delete commands for eas account
                                Delete delete = new Delete(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
                                // %7B and %7D are percent-encoded curly braces, which wrap the
                                // account UUID in the node name.
                                Item item = new Item(new Target("./Vendor/MSFT/ActiveSync/Accounts/%7B" + eas.getPayloadUUID() + "%7D"));
                                delete.addItem(item);
                                sequence.addCommand(delete);
                            }
                        }

                        if(config.getPasswordPolicy() != null){
                            Delete delete = new Delete(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
                            // The provider node name is the device's OmaDmServerId property value.
                            Item item = new Item(new Target("./Vendor/MSFT/DeviceLock/Provider/" + device.getPropertyValue("OmaDmServerId")));
                            delete.addItem(item);
                            sequence.addCommand(delete);
                        }

                        // A Replace setting Storage/Disable back to false is sent only when the
                        // installed restrictions disallowed the storage card and the device
                        // reports the card as "disabled". An unavailable, enabled or unknown card
                        // gets nothing.
                        if(config.getRestrictions() != null && config.getRestrictions().getAllowStorageCard() != null && !config.getRestrictions().getAllowStorageCard()){
                            //if in current restrictions no sdcard slot is allowed, then include this replacing command to go back to default(= enabled)

                            //get current sd card slot status of device (exists sd card slot?, enabled or disabled)
                            // and (if slot present) check if this restriction can be removed
                            boolean storageCardDisabled = false;
                            boolean storageCardUnavailable = false;

                            String storageCardStatus = device.getPropertyValue("Storage card status");
                            if(storageCardStatus != null){
                                storageCardUnavailable = storageCardStatus.equals("unavailable");
                                if(!storageCardUnavailable){
                                    storageCardDisabled = storageCardStatus.equals("disabled");
                                }
                            }
                            if(storageCardDisabled){
                                Replace replace = new Replace(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
                                Item item = new Item(new Target("./Vendor/MSFT/Storage/Disable"));
                                item.setData(new Data("false"));

                                Meta meta = new Meta();
                                meta.setFormat("bool");
                                item.setMeta(meta);

                                replace.addItem(item);
                                sequence.addCommand(replace);
                            }
                        }
                    }

                    // App restrictions are lifted by replacing the restriction node with empty chr
                    // data, instead of deleting it.
                    if(config.getAppRestrictions() != null){
                        //create replace commands to allow all apps and their data
                        Replace replace = new Replace(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
                        Item item = new Item(new Target("./Vendor/MSFT/PolicyManager/My/ApplicationManagement/ApplicationRestrictions"));
                        item.setData(new Data(""));

                        Meta meta = new Meta();
                        meta.setFormat("chr");
                        item.setMeta(meta);

                        replace.addItem(item);
                        sequence.addCommand(replace);

                    }

                    // Scep
                    List<Scep> sceps = config.getSceps();
                    if (sceps != null) {
                        for(Scep scep : sceps){
                            //create delete commands for scep account
                            Delete delete = new Delete(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
                            // SCEP nodes are addressed by the payload's node id, not by its UUID.
                            Item item = new Item(new Target("./Vendor/MSFT/CertificateStore/My/SCEP/" + scep.getNodeId()));
                            delete.addItem(item);
                            sequence.addCommand(delete);
                        }
                    }

                    // root certificates
                    List<RootCertificate> rootCertificates = config.getRootCertificates(); // SHA1 hashes
                    // Each root certificate is deleted from the ROOT store first and then from the
                    // CA store, the reverse of the order used by the remove builder.
                    if (config.getRootCertificates() != null) {
                        for(RootCertificate cert : rootCertificates){
                            // create delete commands for certificates in ROOT store
                            Delete deleteRoot = new Delete(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
                            Item itemRoot = new Item(new Target("./Vendor/MSFT/CertificateStore/ROOT/" + cert.getCertificateHash()));
                            deleteRoot.addItem(itemRoot);
                            sequence.addCommand(deleteRoot);

                            // create delete commands for certificates in CA store
                            Delete deleteCa = new Delete(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
                            Item itemCa = new Item(new Target("./Vendor/MSFT/CertificateStore/CA/" + cert.getCertificateHash()));
                            deleteCa.addItem(itemCa);
                            sequence.addCommand(deleteCa);
                        }
                    }

                    // client certificates
                    List<Pkcs12Certificate> pkcs12Certificates = config.getPkcs12Certificates();
                    if (pkcs12Certificates != null) {
                        for (Pkcs12Certificate cert : pkcs12Certificates) {
                            List<OmaDmCommand> omaDmCommands = cert.toOmaDmRemoveCommands(device);
                            for (OmaDmCommand omaDmCommand : omaDmCommands) {
                                Delete delete = new Delete(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
                                delete.addItem(new Item(new Target(omaDmCommand.getParameter()[0].getNode())));
                                // Of the removal commands built in this method, only the client
                                // certificate Deletes are recorded in the command map; the other
                                // removals go out without an entry.
                                windowsMdmDto.getWindowsMdmState().getCommandMap().put(delete.getCmdID().toString(), omaDmCommand);

                                sequence.addCommand(delete);
                            }
                        }
                    }

                    // Imap
                    List<Imap> imapAccounts = config.getImaps();
                    if (imapAccounts != null) {
                        for (Imap imap : imapAccounts) {
                            Delete delete = new Delete(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
                            // IMAP accounts live under the EMAIL2 node, named by the braced
                            // payload UUID.
                            Item item = new Item(new Target("./Vendor/MSFT/EMAIL2/%7B" + imap.getPayloadUUID() + "%7D"));
                            delete.addItem(item);
                            sequence.addCommand(delete);
                        }
                    }
                }
            }

            // The unenroll Exec is always the last command in the Sequence and carries the
            // OmaDmServerId value as its data. It is added even when no profile could be read.
            Exec unenrollCommand = new Exec(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
            Item item = new Item();
            item.setTarget(new Target("./Vendor/MSFT/DMClient/Unenroll"));
            item.setData(new Data(device.getPropertyValue("OmaDmServerId")));
            unenrollCommand.addItem(item);

            sequence.addCommand(unenrollCommand);
            respBody.addCommand(sequence);

            OmaDmCommand omaCmd = new OmaDmCommand();
            OmaDmCommandParameter[] omaParams = new OmaDmCommandParameter[1];
            omaParams[0] = new OmaDmCommandParameter();
            omaParams[0].setNode("./Vendor/MSFT/DMClient/Unenroll");
            omaParams[0].setValue(device.getPropertyValue("OmaDmServerId"));
            omaCmd.setParameter(omaParams);

            // The unenroll id is recorded with an OmaDmCommand holding both the node and the
            // server id value.
            windowsMdmDto.getWindowsMdmState().getCommandMap().put(unenrollCommand.getCmdID().toString(), omaCmd);


        }
    }


    /**
     * Creates all commands necessary for a Lock command.
     *
     * @param response SyncML document to add the command(s) to
     * @param windowsMdmDto interim state for current OMA-DM session.
     */
    public void createLockCommands(SyncML response, WindowsMdmDTO windowsMdmDto){

        SyncBody respBody = response.getSyncBody();


        // Only a lock transition produces anything: a single Exec on RemoteLock/Lock without Data,
        // recorded with an OmaDmCommand that has only the node set.
        if((windowsMdmDto.getWindowsMdmParams().getActiveTransition() != null &&
                windowsMdmDto.getWindowsMdmParams().getActiveTransition().getTransitionType() == TransitionType.lock)){


            Exec lockCommand = new Exec(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
            lockCommand.addItem(new Item(new Target("./Vendor/MSFT/RemoteLock/Lock")));
            respBody.addCommand(lockCommand);

            //no data element for lock
            OmaDmCommand omaCmd = new OmaDmCommand();
            OmaDmCommandParameter[] omaParams = new OmaDmCommandParameter[1];
            omaParams[0] = new OmaDmCommandParameter();
            omaParams[0].setNode("./Vendor/MSFT/RemoteLock/Lock");
            omaCmd.setParameter(omaParams);

            windowsMdmDto.getWindowsMdmState().getCommandMap().put(lockCommand.getCmdID().toString(), omaCmd);


        }
    }


    /**
     * Creates a sequence command for a lock&reset command.
     * It will exec lock first and then ask for the new reseted pin
     *
     * @param response SyncML document to add the command(s) to
     * @param windowsMdmDto interim state for current OMA-DM session.
     */
    public void createResetLockCodeCommands(SyncML response, WindowsMdmDTO windowsMdmDto){
        SyncBody respBody = response.getSyncBody();


        // For an unlock transition, a Sequence runs the LockAndResetPIN Exec and then the Get for
        // NewPINValue. Inside a Sequence the Get is processed after the Exec, so it reads the PIN
        // after the reset.
        if((windowsMdmDto.getWindowsMdmParams().getActiveTransition() != null &&
                windowsMdmDto.getWindowsMdmParams().getActiveTransition().getTransitionType() == TransitionType.unlock)){



            Sequence sequence = new Sequence(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());

            //lock commands
            Exec lockCommand = new Exec(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
            lockCommand.addItem(new Item(new Target("./Vendor/MSFT/RemoteLock/LockAndResetPIN")));
            sequence.addCommand(lockCommand);

            //ask for pin
            Get newPinGet = new Get(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
            newPinGet.addItem(new Item(new Target("./Vendor/MSFT/RemoteLock/NewPINValue")));
            sequence.addCommand(newPinGet);

            respBody.addCommand(sequence);

            OmaDmCommand omaCmd = new OmaDmCommand();
            OmaDmCommandParameter[] omaParams = new OmaDmCommandParameter[1];
            omaParams[0] = new OmaDmCommandParameter();
            omaParams[0].setNode("./Vendor/MSFT/RemoteLock/LockAndResetPIN");
            omaCmd.setParameter(omaParams);
            // Both children are recorded under their own ids, each with an OmaDmCommand that has
            // only the node set; the Sequence id itself is not recorded.
            windowsMdmDto.getWindowsMdmState().getCommandMap().put(lockCommand.getCmdID().toString(), omaCmd);

            OmaDmCommand omaCmdGet = new OmaDmCommand();
            OmaDmCommandParameter[] omaParamsGet = new OmaDmCommandParameter[1];
            omaParamsGet[0] = new OmaDmCommandParameter();
            omaParamsGet[0].setNode("./Vendor/MSFT/RemoteLock/NewPINValue");
            omaCmdGet.setParameter(omaParamsGet);
            windowsMdmDto.getWindowsMdmState().getCommandMap().put(newPinGet.getCmdID().toString(), omaCmdGet);

        }
    }

    /**
     * Creates a get command for retrieving geolocation properties.
     *
     * @param response SyncML document to add the command(s) to
     * @param windowsMdmDto interim state for current OMA-DM session.
     */
    public void createRemoteFindCommands(SyncML response, WindowsMdmDTO windowsMdmDto) {
        SyncBody respBody = response.getSyncBody();


        if((windowsMdmDto.getWindowsMdmParams().getActiveTransition() != null &&
                windowsMdmDto.getWindowsMdmParams().getActiveTransition().getTransitionType() == TransitionType.locate)){

            // The Sequence id comes from the generator, but the six location Gets use the fixed
            // ids 9 to 14, so every locate response carries these same numbers.
            Sequence sequence = new Sequence(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());

            Get latitudeCommand = new Get(9L);
            latitudeCommand.addItem(new Item(new Target("./Vendor/MSFT/RemoteFind/Location/Latitude")));
            sequence.addCommand(latitudeCommand);

            Get longitudeCommand = new Get(10L);
            longitudeCommand.addItem(new Item(new Target("./Vendor/MSFT/RemoteFind/Location/Longitude")));
            sequence.addCommand(longitudeCommand);

            Get altitudeCommand = new Get(11L);
            altitudeCommand.addItem(new Item(new Target("./Vendor/MSFT/RemoteFind/Location/Altitude")));
            sequence.addCommand(altitudeCommand);

            Get accuracyCommand = new Get(12L);
            accuracyCommand.addItem(new Item(new Target("./Vendor/MSFT/RemoteFind/Location/Accuracy")));
            sequence.addCommand(accuracyCommand);

            Get altitudeAccuracyCommand = new Get(13L);
            altitudeAccuracyCommand.addItem(new Item(new Target("./Vendor/MSFT/RemoteFind/Location/AltitudeAccuracy")));
            sequence.addCommand(altitudeAccuracyCommand);

            Get ageCommand = new Get(14L);
            ageCommand.addItem(new Item(new Target("./Vendor/MSFT/RemoteFind/Location/Age")));
            sequence.addCommand(ageCommand);

            respBody.addCommand(sequence);

            // One shared OmaDmCommand for the parent Location node is stored under all six ids, so
            // any of the replies maps back to the same locate request.
            OmaDmCommand omaCmdGet = new OmaDmCommand();
            OmaDmCommandParameter[] omaParamsGet = new OmaDmCommandParameter[1];
            omaParamsGet[0] = new OmaDmCommandParameter();
            omaParamsGet[0].setNode("./Vendor/MSFT/RemoteFind/Location");
            omaCmdGet.setParameter(omaParamsGet);
            windowsMdmDto.getWindowsMdmState().getCommandMap().put(latitudeCommand.getCmdID().toString(), omaCmdGet);
            windowsMdmDto.getWindowsMdmState().getCommandMap().put(longitudeCommand.getCmdID().toString(), omaCmdGet);
            windowsMdmDto.getWindowsMdmState().getCommandMap().put(altitudeCommand.getCmdID().toString(), omaCmdGet);
            windowsMdmDto.getWindowsMdmState().getCommandMap().put(accuracyCommand.getCmdID().toString(), omaCmdGet);
            windowsMdmDto.getWindowsMdmState().getCommandMap().put(altitudeAccuracyCommand.getCmdID().toString(), omaCmdGet);
            windowsMdmDto.getWindowsMdmState().getCommandMap().put(ageCommand.getCmdID().toString(), omaCmdGet);

        }
    }

    /**
     * Add all commands required to get information about a device
     *
     * @param response document to add the command(s) to
     * @param device device for which the response is built
     * @param finalize indicates whether this is the final get, getting only status codes which are known already
     * @param windowsMdmDto remembers outgoing commands for a newly created session
     * @param tmpConfig required for final get for getting status codes of profile settings (in case of SCEP)
     */
    public void createGetInformationCommands(SyncML response, Device device, boolean finalize, WindowsMdmDTO windowsMdmDto, WindowsConfig tmpConfig) {
        SyncBody respBody = response.getSyncBody();

        // create a get command with some target elements
        String[] targets ={
                "./DevDetail/Ext/Microsoft/DeviceName",
                "./DevDetail/Ext/Microsoft/CommercializationOperator",
                "./DevDetail/Ext/Microsoft/SMBIOSSerialNumber",
                "./DevDetail/Ext/Microsoft/TotalStorage",
                "./DevDetail/Ext/Microsoft/TotalRAM",
                "./DevDetail/Ext/WLANMACAddress",
                "./DevDetail/Ext/WlanIPv4Address",
                "./DevDetail/Ext/DeviceHardwareData",
                "./DevDetail/SwV",
                "./DevDetail/OEM",
                "./DevDetail/DevTyp",
                "./DevInfo/Lang",
                "./DevInfo/DevId",
                "./Vendor/MSFT/DeviceStatus/CellularIdentities?list=StructData",
                "./Vendor/MSFT/DeviceStatus/Antivirus/SignatureStatus",
                "./Vendor/MSFT/DeviceStatus/Antivirus/Status",
                "./Vendor/MSFT/DeviceStatus/Antispyware/SignatureStatus",
                "./Vendor/MSFT/DeviceStatus/Antispyware/Status",
                "./Vendor/MSFT/DeviceStatus/Firewall/Status"
        };

        // One Get collects all base inventory nodes as separate items. Desktop platforms append
        // eight more items to the same Get before it is added to the body.
        Get getCommand = new Get(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
        for(String target : targets){
            Item targetItem = new Item();
            targetItem.setTarget(new Target(target));
            getCommand.addItem(targetItem);
        }

        if (device.getOs().isWinDesktopPlatform()) {
            String[] targetsDesktop = {
                    "./Vendor/MSFT/DeviceStatus/NetworkIdentifiers?list=StructData",
                    "./Vendor/MSFT/WindowsLicensing/Edition",
                    "./Vendor/MSFT/Defender/Health/ComputerState",
                    "./Vendor/MSFT/Defender/Health/DefenderEnabled",
                    "./Vendor/MSFT/Defender/Health/SignatureOutOfDate",
                    "./Vendor/MSFT/DeviceStatus/Compliance/EncryptionCompliance",
                    "./Vendor/MSFT/Defender/Health/RtpEnabled",
                    "./Vendor/MSFT/Defender/Health/NisEnabled"
            };
            for(String target : targetsDesktop){
                Item targetItem = new Item();
                targetItem.setTarget(new Target(target));
                getCommand.addItem(targetItem);
            }
        }
        respBody.addCommand(getCommand);

        //create Get command for plain txt properties from dm client node
        String providerId = device.getPropertyValue("OmaDmServerId");

        // Each DMClient provider node is read in its own Get. The provider path segment is the
        // OmaDmServerId property inserted with %s, so a missing property puts the text "null" in
        // the path.
        Get getDMClientConfigCommand1 = new Get(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
        getDMClientConfigCommand1.addItem(new Item(new Target(String.format("./Vendor/MSFT/DMClient/Provider/%s/ExchangeID", providerId))));
        respBody.addCommand(getDMClientConfigCommand1);

        Get getDMClientConfigCommand2 = new Get(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
        getDMClientConfigCommand2.addItem(new Item(new Target(String.format("./Vendor/MSFT/DMClient/Provider/%s/Push/ChannelURI", providerId))));
        respBody.addCommand(getDMClientConfigCommand2);

        Get getDMClientConfigCommand3 = new Get(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
        getDMClientConfigCommand3.addItem(new Item(new Target(String.format("./Vendor/MSFT/DMClient/Provider/%s/Push/PFN", providerId))));
        respBody.addCommand(getDMClientConfigCommand3);

        Get getDMClientConfigCommand4 = new Get(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
        getDMClientConfigCommand4.addItem(new Item(new Target(String.format("./Vendor/MSFT/DMClient/Provider/%s/Push/Status", providerId))));
        respBody.addCommand(getDMClientConfigCommand4);

        // Certificate stores are read under the fixed id 2, the same id that
        // createImportantCommands uses for its identical Get.
        Get getCertsCommand = new Get(2L);
        getCertsCommand.addItem(new Item(new Target("./Vendor/MSFT/CertificateStore/ROOT?list=StructData")));
        getCertsCommand.addItem(new Item(new Target("./Vendor/MSFT/CertificateStore/CA?list=StructData")));
        getCertsCommand.addItem(new Item(new Target("./Vendor/MSFT/CertificateStore/My/User?list=StructData")));
        respBody.addCommand(getCertsCommand);

        // client certificates are only queried on windows 10 desktop
        if (WindowsMdmUtilities.isWin10OrHigher(windowsMdmDto.getWindowsMdmParams().getOsVersion()) && device.getOs().getPlatform() == OsPlatform.windowsdesktop) {
            // On Windows 10 desktop, both the user and the device PFX install trees are listed in
            // one Get.
            Get getPkcs12Certs = new Get(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
            getPkcs12Certs.addItem(new Item(new Target("./User/Vendor/MSFT/ClientCertificateInstall/PFXCertInstall?list=StructData")));
            getPkcs12Certs.addItem(new Item(new Target("./Device/Vendor/MSFT/ClientCertificateInstall/PFXCertInstall?list=StructData")));
            respBody.addCommand(getPkcs12Certs);
        }

        // Below Windows Phone 8.1, settings are read from the DeviceLock, Storage and registry
        // nodes. From 8.1 on they are read from the policy manager lists and the SCEP status nodes
        // instead.
        if (!WindowsMdmUtilities.isWinPhone81OrHigher(windowsMdmDto.getWindowsMdmParams().getOsVersion())) {

            Get getDeviceLockCommand = new Get(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
            getDeviceLockCommand.addItem(new Item(new Target("./Vendor/MSFT/DeviceLock?list=StructData")));
            getDeviceLockCommand.addItem(new Item(new Target("./Vendor/MSFT/DeviceLock/Provider?list=StructData")));
            respBody.addCommand(getDeviceLockCommand);

            // The storage Get uses fixed id 3, the same id as the storage Get in
            // createImportantCommands.
            Get getRestrictionCommand = new Get(3L);
            getRestrictionCommand.addItem(new Item(new Target("./Vendor/MSFT/Storage/Disable")));
            respBody.addCommand(getRestrictionCommand);

            // device encryption status
            Get getDeviceEncryptionCommands = new Get(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
            getDeviceEncryptionCommands.addItem(new Item(new Target("./Vendor/MSFT/Registry/HKLM/Software/Microsoft/DeviceEncryption/Enabled")));
            respBody.addCommand(getDeviceEncryptionCommands);
        } else {
            Get getPolicyManagerDevice = new Get(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
            // Windows 10 phones get the WM10 list. Everything else at 8.1 or above, including
            // Windows 10 desktops, gets the 8.1 list.
            if (WindowsMdmUtilities.isWin10OrHigher(windowsMdmDto.getWindowsMdmParams().getOsVersion())
                    && device.getOs().isWinPhonePlatform()) {
                for (String target : POLICY_MANAGER_TARGETS_WM10) {
                    Item targetItem = new Item();
                    targetItem.setTarget(new Target(target));
                    getPolicyManagerDevice.addItem(targetItem);
                }
            } else  {
                for (String target : POLICY_MANAGER_TARGETS_WP81) {
                    Item targetItem = new Item();
                    targetItem.setTarget(new Target(target));
                    getPolicyManagerDevice.addItem(targetItem);
                }
            }
            respBody.addCommand(getPolicyManagerDevice);


            // Get scep status
            // In the initial get, scep nodes of pending profile are considered if there are any, since status field may have been set already through an apply of the SCEP profile
            if (!finalize && tmpConfig != null && CollectionUtils.isNotEmpty(tmpConfig.getSceps())){
                // Before finalize, SCEP status nodes come from tmpConfig, the pending profile; on
                // the final Get they come from the config to apply. Both cases use fixed id 5 and
                // add nothing when the chosen list is empty or missing.
                Get getScepCommands = new Get(5L);
                for(Scep s : tmpConfig.getSceps()){
                    getScepCommands.addItem(new Item(new Target("./Vendor/MSFT/CertificateStore/My/SCEP/" + s.getNodeId() + "/Status")));
                }
                respBody.addCommand(getScepCommands);

            } // In the final get, current profile settings are considered to check the status of SCEP profiles
            else if (finalize && windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply() != null &&
                    CollectionUtils.isNotEmpty(windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply().getSceps())){
                Get getScepCommands = new Get(5L);
                for (Scep s : windowsMdmDto.getWindowsMdmParams().getWindowsConfigToApply().getSceps()) {
                    getScepCommands.addItem(new Item(new Target("./Vendor/MSFT/CertificateStore/My/SCEP/" + s.getNodeId() + "/Status")));
                }
                respBody.addCommand(getScepCommands);
            }
        }

        //if AET exists, check if token is expired
        if(windowsMdmDto.getWindowsMdmParams().getAet() != null && OsPlatform.windowsdesktop != device.getOs().getPlatform()){
            // Only for non-desktop devices with an AET: the token is replaced when the stored "WP
            // AET Expiry" is absent or differs from the string form of the certificate's
            // getValidTo().getTime(). Example: a stored "1700000000000" against a token value of
            // 1800000000000 differs, so a Replace with fixed id 6 writes the enrollment token.
            CertInfo certInfo = windowsMdmDto.getWindowsMdmParams().getAet().getEnterpriseCertificateInfo();
            if(certInfo == null){
                LOGGER.warn("could not load certificate info from AET");
            } else {
                String validTo = device.getPropertyValue("WP AET Expiry");
                if( validTo == null || !validTo.equals(String.valueOf(certInfo.getValidTo().getTime()))){
                    //device does not have stored expiry property or token expiration is newer than the one that device uses
                    LOGGER.debug("AET for device \"" + device + "\" needs to be replaced, found a newer token (device has \"" + validTo +"\", token has \"" + certInfo.getValidTo().getTime() + "\")");
                    Replace replaceAetCommand = new Replace(6L);
                    Item item = new Item();
                    Meta meta = new Meta();
                    meta.setFormat("chr");
                    item.setMeta(meta);
                    item.setTarget(new Target("./Vendor/MSFT/EnterpriseAppManagement/" + windowsMdmDto.getWindowsMdmParams().getAet().getEnterpriseId() + "/EnrollmentToken"));
                    item.setData(new Data(windowsMdmDto.getWindowsMdmParams().getAet().getEnrollmentToken()));

                    replaceAetCommand.addItem(item);
                    respBody.addCommand(replaceAetCommand);
                }
            }
        }

        //always add Replace command for EntDMID property
        Replace replaceEntDMID = new Replace(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
        // Sent on every call: the EntDMID node under the OmaDmServerId provider receives the
        // server's device id as chr text.
        Item entDMIdItem = new Item();
        Meta entDMIdMeta = new Meta();
        entDMIdMeta.setFormat("chr");
        entDMIdItem.setMeta(entDMIdMeta);
        entDMIdItem.setTarget(new Target("./Vendor/MSFT/DMClient/Provider/" + device.getPropertyValue("OmaDmServerId") + "/EntDMID"));
        entDMIdItem.setData(new Data(String.valueOf(device.getDeviceId())));
        replaceEntDMID.addItem(entDMIdItem);
        respBody.addCommand(replaceEntDMID);


        //set push pfn in the device, if needed
        if(WindowsMdmUtilities.isWinPhone81OrHigher(windowsMdmDto.getWindowsMdmParams().getOsVersion())
                && StringUtils.isNotEmpty(mdmSystemConfiguration.getCoreWinPhonePushPFN()) ){

            // the device has just updated from windows phone 8.x to windows 10, or the stored PFN is too old
            if(WindowsMdmUtilities.isWin10OrHigher(windowsMdmDto.getWindowsMdmParams().getOsVersion())
                    && device.getOs().getVersion().startsWith("8.") || pfnOlderThanXDays(device)){
                // Reached when the reported OS is Windows 10 or later while the device record's OS
                // version still begins with "8.", or when pfnOlderThanXDays is true. && binds
                // before ||, so the age test applies on any version. Removing the three push
                // properties makes the check below send a fresh PFN.
                LOGGER.debug("device \"" + device + "\" has just updated from " + device.getOs().getVersion() + " to " + windowsMdmDto.getWindowsMdmParams().getOsVersion() + " or PFN is older than 15 days, recreating WNS push data");
                device.removeProperty("Push PFN");
                device.removeProperty("Push status");
                device.removeProperty("Push channel URI");
            }

            // A Replace with fixed id 7 goes out whenever the stored PFN is missing or differs
            // from the configured one. After the removal above, it is always missing.
            String currentPFN = device.getPropertyValue("Push PFN");
            if( currentPFN == null || !currentPFN.equals(mdmSystemConfiguration.getCoreWinPhonePushPFN())){
                LOGGER.debug("Push PFN for device \"" + device + "\" needs to be replaced");
                Replace replacePushPFNCommand = new Replace(7L);
                Item item = new Item();
                Meta meta = new Meta();
                meta.setFormat("chr");
                item.setMeta(meta);
                item.setTarget(new Target(String.format("./Vendor/MSFT/DMClient/Provider/%s/Push/PFN", device.getPropertyValue("OmaDmServerId"))));
                item.setData(new Data(mdmSystemConfiguration.getCoreWinPhonePushPFN()));

                replacePushPFNCommand.addItem(item);
                respBody.addCommand(replacePushPFNCommand);
            }
        }

        // Device Guard reads are appended last, after all other information commands.
        addGetCommandsForDeviceGuard(respBody, device, tmpConfig, windowsMdmDto);
    }

    /**
     * Get Virtualization Based Security properties. Do only get, if it there is a device guard config, which should be applied
     *
     * @param respBody SyncBody object, where the get commands should be added
     * @param device device, which the get command is directed to
     * @param tmpConfig config, which should be applied
     * @param windowsMdmDto interim state for current OMA-DM session.
     */
    protected void addGetCommandsForDeviceGuard(SyncBody respBody, Device device, WindowsConfig tmpConfig, WindowsMdmDTO windowsMdmDto) {

        // Only desktop devices whose pending config carries a Device Guard payload get this Get,
        // which reads three DeviceGuard policy nodes in one command.
        if(device.getOs().isWinDesktopPlatform() && tmpConfig != null && tmpConfig.getDeviceGuard() != null) {
            String[] targets = {
                    "./Device/Vendor/MSFT/Policy/Config/DeviceGuard/EnableVirtualizationBasedSecurity",
                    "./Device/Vendor/MSFT/Policy/Config/DeviceGuard/LsaCfgFlags",
                    "./Device/Vendor/MSFT/Policy/Config/DeviceGuard/RequirePlatformSecurityFeatures"
            };

            Get getCommand = new Get(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
            for (String target : targets) {
                Item targetItem = new Item();
                targetItem.setTarget(new Target(target));
                getCommand.addItem(targetItem);
            }
            respBody.addCommand(getCommand);
        }
    }



    /**
     * Create uninstall commands for uninstalling given application
     *  @param response SyncML document to add the command(s) to
     * @param windowsMdmDto interim state for current OMA-DM session.
     */
    public void createUninstallAppCommands(SyncML response, WindowsMdmDTO windowsMdmDto) {
        SyncBody respBody = response.getSyncBody();

        // Reads appType and appIdentifier from the active transition. "win32" addresses the MSI
        // node by the identifier in braces, while "store" and "nonstore" address the modern app
        // nodes. Any other or missing type still adds the Delete with fixed id 20, but with no
        // item.
        if (windowsMdmDto.getWindowsMdmParams().getActiveTransition() != null && windowsMdmDto.getWindowsMdmParams().getActiveTransition().getTransitionType() == TransitionType.uninstall_app) {

            String appStatus = windowsMdmDto.getWindowsMdmParams().getActiveTransition().getPropertyValue("appType");
            String appId = windowsMdmDto.getWindowsMdmParams().getActiveTransition().getPropertyValue("appIdentifier");

            Delete deleteAppCmd = new Delete(20L);
            if ("win32".equals(appStatus)) {
                deleteAppCmd.addItem(new Item(new Target("./Device/Vendor/MSFT/EnterpriseDesktopAppManagement/MSI/%7B" + appId + "%7D")));
            } else if ("store".equals(appStatus)) {
                deleteAppCmd.addItem(new Item(new Target("./User/Vendor/MSFT/EnterpriseModernAppManagement/AppManagement/AppStore/" + appId)));
            } else if ("nonstore".equals(appStatus)) {
                deleteAppCmd.addItem(new Item(new Target("./User/Vendor/MSFT/EnterpriseModernAppManagement/AppManagement/NonStore/" + appId)));
            }

            respBody.addCommand(deleteAppCmd);
        }
    }

    /**
     * Create install commands for installing a given application
     *
     * Currently only creates commands for installing windesktopWin32Link or for windesktopAppStoreLink.
     *
     * @param response SyncML document to add the command(s) to
     * @param windowsMdmDto interim state for current OMA-DM session.
     * @param appRevision current app revision, which will be installed
     */
    public void createInstallAppCommands(SyncML response, WindowsMdmDTO windowsMdmDto, AppRevision appRevision) {
        SyncBody respBody = response.getSyncBody();
        // Dispatches on the revision's app type. Only the two link types produce commands; any
        // other type adds nothing.
        if (windowsMdmDto.getWindowsMdmParams().getActiveTransition() != null && windowsMdmDto.getWindowsMdmParams().getActiveTransition().getTransitionType() == TransitionType.install_app) {

            if (AppType.windesktopWin32Link.equals(appRevision.getAppType())) {
                createInstallCommandsForWinDesktop32Link(respBody, windowsMdmDto, appRevision);
            } else if (AppType.windesktopAppStoreLink.equals(appRevision.getAppType())) {
                createInstallCommandsForWinDesktopAppStoreLink(respBody, windowsMdmDto, appRevision);
            }
        }
    }

    /**
     * Sends an Add that creates the StoreInstall node for the product family name. It then sends
     * an Exec with fixed id 21 on the same node, whose XML data names the product id and the SKU.
     */
    private void createInstallCommandsForWinDesktopAppStoreLink(SyncBody respBody, WindowsMdmDTO windowsMdmDto, AppRevision appRevision) {
        String productId = appRevision.getIdentifier();

        String productFamilyName = appRevision.getPropertyValue("WindowsFamilyName");
        String skuid = appRevision.getPropertyValue("WindowsSkuid");

        Add addAppCmd = new Add(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
        addAppCmd.addItem(new Item(new Target(String.format("./User/Vendor/MSFT/EnterpriseModernAppManagement/AppInstallation/%s/StoreInstall", productFamilyName))));
        respBody.addCommand(addAppCmd);

        // Fixed id 21 is shared with the Win32 install Exec; only one of the two is built per
        // call.
        Exec execCmdApp = new Exec(21L);
        Item itemExecApp = new Item(new Target(String.format("./User/Vendor/MSFT/EnterpriseModernAppManagement/AppInstallation/%s/StoreInstall", productFamilyName)));
        // values are escaped so they cannot break the XML
        itemExecApp.setData(new Data(String.format("<Application id=\"%s\" flags=\"0\" skuid=\"%s\"/>",
                StringEscapeUtils.escapeXml10(productId), StringEscapeUtils.escapeXml10(skuid))));

        // The payload is declared as XML format with plain-text type.
        Meta execMeta = new Meta();
        execMeta.setFormat("xml");
        execMeta.setType("text/plain");
        itemExecApp.setMeta(execMeta);
        execCmdApp.addItem(itemExecApp);

        respBody.addCommand(execCmdApp);
    }

    /**
     * Same Add-then-Exec pattern for an MSI. The job XML carries the product id in braces, the
     * version, the download URL, the SHA-256 file hash and the MSI command line. It uses fixed
     * enforcement values of timeout 5, retry count 3 and retry interval 1.
     */
    private void createInstallCommandsForWinDesktop32Link(SyncBody respBody, WindowsMdmDTO windowsMdmDto, AppRevision appRevision) {
        String appId = appRevision.getIdentifier();
        String appLink = appRevision.getFileUrl();

        String fileHash = appRevision.getPropertyValue("SHA256FileHash");
        String commandLine = appRevision.getPropertyValue("WinDesktopMsiCommandLine");

        Add addAppCmd = new Add(windowsMdmDto.getWindowsMdmParams().getCmdIdGen().next());
        addAppCmd.addItem(new Item(new Target("./Device/Vendor/MSFT/EnterpriseDesktopAppManagement/MSI/%7B" + appId + "%7D/DownloadInstall")));
        respBody.addCommand(addAppCmd);

        Exec execCmdApp = new Exec(21L);
        Item itemExecApp = new Item(new Target("./Device/Vendor/MSFT/EnterpriseDesktopAppManagement/MSI/%7B" + appId + "%7D/DownloadInstall"));
        // values are escaped so they cannot break the XML
        itemExecApp.setData(new Data(String.format("<MsiInstallJob id=\"{%s}\"><Product Version=\"%s\"><Download><ContentURLList>" +
                "<ContentURL>%s</ContentURL></ContentURLList></Download><Validation><FileHash>%s</FileHash></Validation><Enforcement>" +
                "<CommandLine>%s</CommandLine><TimeOut>5</TimeOut><RetryCount>3</RetryCount>" +
                "<RetryInterval>1</RetryInterval></Enforcement></Product></MsiInstallJob>",
                StringEscapeUtils.escapeXml10(appId), appRevision.getVersion(), StringEscapeUtils.escapeXml10(appLink),
                StringEscapeUtils.escapeXml10(fileHash), StringEscapeUtils.escapeXml10(commandLine))));

        Meta execMeta = new Meta();
        execMeta.setFormat("xml");
        execMeta.setType("text/plain");
        itemExecApp.setMeta(execMeta);
        execCmdApp.addItem(itemExecApp);

        respBody.addCommand(execCmdApp);
    }

    /**
     * Determines if device PFN is older than PFN_AGE_IN_DAYS
     *
     * @param device
     * @return true if pfn older than given date, false otherwise
     */
    protected boolean pfnOlderThanXDays(Device device) {
        LOGGER.debug("pfnOlderThanXDays()");

        // The reference is now minus 29 days. Example: with now at 3,000,000,000,000 ms the
        // reference is 2,997,494,400,000, and an update date of 2,997,000,000,000 is at or below
        // it, so the PFN counts as old.
        long referenceTimestamp = System.currentTimeMillis() - PFN_AGE_IN_DAYS;

        long pfnTimestamp = 0;
        // No stored PFN means there is nothing to age out, so the result is false; a PFN without
        // an update date is treated as old.
        if(StringUtils.isBlank(device.getPropertyValue("Push PFN"))){
            //only check for age if pfn exists
            return false;
        }

        if(StringUtils.isBlank(device.getPropertyValue("Push PFN update date"))){
            // pfn exists but no update date -> pfn is old
            return true;
        }else{
            // A non-numeric update date throws NumberFormatException to the caller.
            pfnTimestamp = Long.valueOf(device.getPropertyValue("Push PFN update date"));
            if(pfnTimestamp <= referenceTimestamp){
                return true;
            }
            return false;
        }
    }

    /**
     * Creates side commands which should always be added with a newly created session.
     * These will get important status information (e.g. success)
     *
     * @param com SyncBody element of a current Document
     * @param windowsMdmDto remembers currently outgoing commands
     */
    private void createImportantCommands(SyncBody com, WindowsMdmDTO windowsMdmDto) {
        // Fixed id 4 for the ActiveSync account list read that follows every policy change.
        Get getExchangeAccountsCommands = new Get(4L);
        getExchangeAccountsCommands.addItem(new Item(new Target("./Vendor/MSFT/ActiveSync/Accounts?list=StructData")));
        com.addCommand(getExchangeAccountsCommands);

        // device lock and storage properties are only queried on devices below windows phone 8.1
        if (!WindowsMdmUtilities.isWinPhone81OrHigher(windowsMdmDto.getWindowsMdmParams().getOsVersion())) {

            // The device lock and storage Gets are the same as those in
            // createGetInformationCommands, and the storage Get reuses fixed id 3.
            Get getDeviceLockCommand = new Get(windowsMdmDto.getCmdIdGen().next());
            getDeviceLockCommand.addItem(new Item(new Target("./Vendor/MSFT/DeviceLock?list=StructData")));
            getDeviceLockCommand.addItem(new Item(new Target("./Vendor/MSFT/DeviceLock/Provider?list=StructData")));
            com.addCommand(getDeviceLockCommand);

            Get getRestrictionCommand = new Get(3L);
            getRestrictionCommand.addItem(new Item(new Target("./Vendor/MSFT/Storage/Disable")));
            com.addCommand(getRestrictionCommand);
        }

        // Same certificate store Get as in createGetInformationCommands, with the same fixed id 2.
        Get getCertsCommand = new Get(2L);
        getCertsCommand.addItem(new Item(new Target("./Vendor/MSFT/CertificateStore/ROOT?list=StructData")));
        getCertsCommand.addItem(new Item(new Target("./Vendor/MSFT/CertificateStore/CA?list=StructData")));
        getCertsCommand.addItem(new Item(new Target("./Vendor/MSFT/CertificateStore/My/User?list=StructData")));
        com.addCommand(getCertsCommand);
    }

    /**
     * Compares two ScepSubjectAlternativeNames
     *
     * @param s1 first ScepSubjectAlternativeName
     * @param s2 second ScepSubjectAlternativeName
     * @return true of the two subjectAlternativeNames are equal, false otherwise
     */
    private boolean equalsScepSubjectAlternativeNames(Scep s1, Scep s2){
        // Two null values count as equal and exactly one null as different. Otherwise the values'
        // own equals decides.
        if(s1.getSubjectAlternativeNames() == null && s2.getSubjectAlternativeNames() != null){
            return false;
        }else if(s1.getSubjectAlternativeNames() != null && s2.getSubjectAlternativeNames() == null){
            return false;
        } else if(s1.getSubjectAlternativeNames() == null && s2.getSubjectAlternativeNames() == null){
            return true;
        }

        return s1.getSubjectAlternativeNames().equals(s2.getSubjectAlternativeNames());
    }

    /**
     * Adds up to four inventory Gets: Win32 programs with fixed id 16 when the DTO lists any, then
     * the AppStore (18), NonStore (17) and System (19) app management nodes, all read at device
     * scope.
     */
    public void createAppDetailsCommands(SyncML response, WindowsMdmDTO windowsMdmDto) {

        //Add Win32Apps
        createWin32AppDetailsCommands(response, windowsMdmDto.getWin32Apps());

        //Add AppStore results
        Get getAppStore = new Get(18L);
        getAppStore.addItem(new Item(new Target("./Device/Vendor/MSFT/EnterpriseModernAppManagement/AppManagement/AppStore")));
        response.getSyncBody().addCommand(getAppStore);

        //Add NonStore results
        Get getNonStore = new Get(17L);
        getNonStore.addItem(new Item(new Target("./Device/Vendor/MSFT/EnterpriseModernAppManagement/AppManagement/NonStore")));
        response.getSyncBody().addCommand(getNonStore);

        //Add System results
        Get getAppSystem = new Get(19L);
        getAppSystem.addItem(new Item(new Target("./Device/Vendor/MSFT/EnterpriseModernAppManagement/AppManagement/System")));
        response.getSyncBody().addCommand(getAppSystem);
    }

    /**
     * The Win32 ids arrive as one string separated by "/". Each id yields three items, so "a/b"
     * gives six items in a single Get. Null or empty input adds nothing.
     */
    private void createWin32AppDetailsCommands(SyncML response, String win32Apps) {

        if(StringUtils.isEmpty(win32Apps)){
            return;
        }

        String[] apps = win32Apps.split("/");

        Get getWin32Apps = new Get(16L);

        for(String id : apps) {
            getWin32Apps.addItem(new Item(new Target("./Vendor/MSFT/Win32AppInventory/Win32InstalledProgram/" + id + "/MsiProductCode")));
            getWin32Apps.addItem(new Item(new Target("./Vendor/MSFT/Win32AppInventory/Win32InstalledProgram/" + id + "/Name")));
            getWin32Apps.addItem(new Item(new Target("./Vendor/MSFT/Win32AppInventory/Win32InstalledProgram/" + id + "/Version")));
        }

        response.getSyncBody().addCommand(getWin32Apps);
    }
}
