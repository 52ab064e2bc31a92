/*
 * Aggregates the Windows configuration payloads of one policy, single optional sections and lists
 * of repeated ones, and as a Payload it builds its own install and remove commands by
 * concatenating its sections' OMA-DM commands. fromXml and toXml convert it to and from XML text
 * through SafePersister and the Simple XML annotations. fromXml first scans the text for a DOCTYPE
 * and then picks the concrete subclass from the OS platform. The add and remove helpers create
 * lists lazily and match entries through each payload's equals. getAllPayloads exposes the same
 * sections as one flat collection.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.windows;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.windesktop.WindowsDesktopConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.winphone.WindowsPhoneConfig;
import com.dalvavio.mobilecontrol.server.commons.tools.XMLTools;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.OmaDmCommand;
import com.dalvavio.mobilecontrol.server.commons.xml.SafePersister;

import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Serializer;

/**
 * Container for the Windows configuration payloads, convertible to OmaDm commands and to and from xml.
 *
 * This is an abstract class whose concrete implementations exist for the different Windows platforms.
 */
public abstract class WindowsConfig extends Payload implements Serializable {

    private static final long serialVersionUID = -588192490777793692L;

    /**
     * Single-valued sections are optional elements that stay null when absent, and every builder
     * below skips a null section.
     */
    @Element(name = "passwordPolicy", required = false)
    private PasswordPolicy passwordPolicy;

    /**
     * inline=true places each easAccount entry directly under the root element without a wrapping
     * list element; the other inline lists work the same way.
     */
    @ElementList(entry = "easAccount", required = false, inline = true)
    private List<EasAccount> easAccounts;

    @ElementList(entry = "wifi", required = false, inline = true)
    private List<Wifi> wifis;

    @ElementList(entry = "rootCertificate", required = false, inline = true)
    private List<RootCertificate> rootCertificates;

    @ElementList(entry = "pkcs12Certificate", required = false, inline = true)
    private List<Pkcs12Certificate> pkcs12Certificates;

    @ElementList(entry = "imap", required = false, inline = true)
    private List<Imap> imaps;

    @Element(name = "restrictions", required = false)
    private Restrictions restrictions;

    @ElementList(name = "scep", required = false, inline = true)
    private List<Scep> sceps;

    @Element(name = "appRestrictions", required = false)
    private AppRestrictions appRestrictions;

    @Element(name = "assignedAccess", required = false)
    private AssignedAccess assignedAccess;

    @Element(name = "deviceGuard", required = false)
    private DeviceGuard deviceGuard;

    public WindowsConfig() {
        super();

        // Each new config gets a fresh upper-case random UUID as its payload UUID.
        final String uuid = UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID(uuid);
    }

    /**
     * Maps windowsphone to WindowsPhoneConfig and windowsdesktop to WindowsDesktopConfig, and
     * reads the text into that type.
     */
    public static WindowsConfig fromXml(final String data, final OsPlatform osPlatform) throws XMLStreamException {
        Serializer serializer = new SafePersister();
        try {
            // The DOCTYPE scan runs before the persister, so the persister never reads text that
            // declares one.
            rejectDoctype(data);
            if (OsPlatform.windowsphone.equals(osPlatform)) {
                return serializer.read(WindowsPhoneConfig.class, data);
            } else if (OsPlatform.windowsdesktop.equals(osPlatform)) {
                return serializer.read(WindowsDesktopConfig.class, data);
            } else {
                // Any other platform, null included, is refused. The catch below wraps this
                // exception, the doctype refusal and any persister error alike, so callers only
                // ever see XMLStreamException.
                throw new IllegalArgumentException("Unsupported platform: " + osPlatform);
            }
        } catch (Exception e) {
            throw new XMLStreamException("could not read windows config profile object from xml", e);
        }
    }

    /**
     * Refuses a policy that declares a DOCTYPE, so no DTD or external entity of the text is
     * resolved when it is read.
     */
    protected static void rejectDoctype(final String data) throws XMLStreamException {
        // Reads the text once with its own StAX reader from XMLTools, apart from the persister's
        // later read.
        final XMLInputFactory factory = XMLTools.getHardenedXmlInputFactory();
        final XMLStreamReader reader = factory.createXMLStreamReader(new StringReader(data));
        try {
            // Walks every event to the end and refuses only a DTD event; malformed text also makes
            // next throw, so ill-formed input fails here before it reaches the persister.
            while (reader.hasNext()) {
                if (reader.next() == XMLStreamConstants.DTD) {
                    throw new XMLStreamException("doctype declarations are not allowed in windows config policies");
                }
            }
        } finally {
            // Closed in finally, so the reader is released whether the scan finishes, finds a DTD
            // or fails.
            reader.close();
        }
    }

    public static String toXml(final WindowsConfig profile) throws XMLStreamException {
        StringWriter sw = new StringWriter();
        try {
            Serializer s = new SafePersister();
            // Serializes the config into memory; any persister error is rethrown as
            // XMLStreamException.
            s.write(profile, sw);
        } catch (Exception e) {
            throw new XMLStreamException("could not write windows config profile object to xml", e);
        } finally {
            try {
                // StringWriter.close has no effect, so the written text stays readable afterwards.
                sw.close();
            } catch (Exception e1) {
                // ignore
            }
        }
        // Reached only when writing succeeded, because a failure has already thrown.
        return sw.toString();
    }

    /**
     * Concatenates each present section's commands in a fixed order: password policy, root
     * certificates, PKCS#12 certificates, EAS accounts, Wi-Fi, restrictions, SCEP, app
     * restrictions, IMAP, assigned access, device guard. Entries of a list keep their list order.
     * A null section is skipped, and a payload that returns an empty list adds nothing.
     */
    @Override
    public List<OmaDmCommand> toOmaDmCommands(Device device) {

        List<OmaDmCommand> commands = new ArrayList<>();

        if (passwordPolicy != null) {
            commands.addAll(passwordPolicy.toOmaDmCommands(device));
        }

        if (rootCertificates != null) {
            for (RootCertificate rootCertificate : rootCertificates) {
                commands.addAll(rootCertificate.toOmaDmCommands(device));
            }
        }

        if (pkcs12Certificates != null) {
            for (Pkcs12Certificate pkcs12Certificate : pkcs12Certificates) {
                commands.addAll(pkcs12Certificate.toOmaDmCommands(device));
            }
        }

        if (easAccounts != null) {
            for (EasAccount easAccount : easAccounts) {
                commands.addAll(easAccount.toOmaDmCommands(device));
            }
        }

        if (wifis != null) {
            for (Wifi wifi : wifis) {
                commands.addAll(wifi.toOmaDmCommands(device));
            }
        }

        if (restrictions != null) {
            commands.addAll(restrictions.toOmaDmCommands(device));
        }

        if (sceps != null) {
            for (Scep scep : sceps) {
                commands.addAll(scep.toOmaDmCommands(device));
            }
        }

        if (appRestrictions != null) {
            commands.addAll(appRestrictions.toOmaDmCommands(device));
        }

        if (imaps != null) {
            for (Imap imap : imaps) {
                commands.addAll(imap.toOmaDmCommands(device));
            }
        }

        if (assignedAccess != null) {
            commands.addAll(assignedAccess.toOmaDmCommands(device));
        }

        if (deviceGuard != null) {
            commands.addAll(deviceGuard.toOmaDmCommands(device));
        }

        return commands;
    }

    /**
     * Follows the install order except that IMAP comes before app restrictions; each payload
     * builds its delete commands from its own current state.
     */
    @Override
    public List<OmaDmCommand> toOmaDmRemoveCommands(Device device) {

        List<OmaDmCommand> commands = new ArrayList<>();

        if (passwordPolicy != null) {
            commands.addAll(passwordPolicy.toOmaDmRemoveCommands(device));
        }

        if (rootCertificates != null) {
            for (RootCertificate rootCertificate : rootCertificates) {
                commands.addAll(rootCertificate.toOmaDmRemoveCommands(device));
            }
        }

        if (pkcs12Certificates != null) {
            for (Pkcs12Certificate pkcs12Certificate : pkcs12Certificates) {
                commands.addAll(pkcs12Certificate.toOmaDmRemoveCommands(device));
            }
        }

        if (easAccounts != null) {
            for (EasAccount easAccount : easAccounts) {
                commands.addAll(easAccount.toOmaDmRemoveCommands(device));
            }
        }

        if (wifis != null) {
            for (Wifi wifi : wifis) {
                commands.addAll(wifi.toOmaDmRemoveCommands(device));
            }
        }

        if (restrictions != null) {
            commands.addAll(restrictions.toOmaDmRemoveCommands(device));
        }

        if (sceps != null) {
            for (Scep scep : sceps) {
                commands.addAll(scep.toOmaDmRemoveCommands(device));
            }
        }

        if (imaps != null) {
            for (Imap imap : imaps) {
                commands.addAll(imap.toOmaDmRemoveCommands(device));
            }
        }

        if (appRestrictions != null) {
            commands.addAll(appRestrictions.toOmaDmRemoveCommands(device));
        }

        if (assignedAccess != null) {
            commands.addAll(assignedAccess.toOmaDmRemoveCommands(device));
        }

        if (deviceGuard != null) {
            commands.addAll(deviceGuard.toOmaDmRemoveCommands(device));
        }



        return commands;
    }

    /**
     * The list is created on first add, so a section that was never touched stays null and the
     * command builders skip it.
     */
    public void addEasAccount(EasAccount easAccount) {
        if (easAccounts == null) {
            easAccounts = new ArrayList<>();
        }

        easAccounts.add(easAccount);
    }

    /**
     * Removes only the first element equal to the argument under that type's equals; if no list
     * exists there is nothing to remove. The list stays non-null even after its last entry is
     * removed.
     */
    public void removeEasAccount(EasAccount easAccount) {
        if (easAccounts == null) {
            return;
        }

        easAccounts.remove(easAccount);
    }

    public void addWifi(Wifi wifi) {
        if (wifis == null) {
            wifis = new ArrayList<>();
        }

        wifis.add(wifi);
    }

    /**
     * Wifi equality includes the payload UUID, so the argument must carry the same UUID as the
     * stored entry for it to be removed.
     */
    public void removeWifi(Wifi wifi) {
        if (wifis == null) {
            return;
        }

        wifis.remove(wifi);
    }

    /**
     * Same lazy creation as addEasAccount; adding the same object twice stores it twice.
     */
    public void addPkcs12Certificate(Pkcs12Certificate pkcs12Certificate) {
        if (pkcs12Certificates == null) {
            pkcs12Certificates = new ArrayList<>();
        }
        pkcs12Certificates.add(pkcs12Certificate);
    }

    public void addRootCertificate(RootCertificate rootCertificate) {
        if (rootCertificates == null) {
            rootCertificates = new ArrayList<>();
        }

        rootCertificates.add(rootCertificate);
    }

    public void addScep(Scep scep) {
        if (sceps == null) {
            sceps = new ArrayList<>();
        }

        sceps.add(scep);
    }

    public void addImap(Imap imap) {
        if (imaps == null) {
            imaps = new ArrayList<>();
        }

        imaps.add(imap);
    }

    /**
     * Same rule as removeEasAccount: the first equal entry goes, and a missing list is a no-op.
     */
    public void removeRootCertificate(RootCertificate rootCertificate) {
        if (rootCertificates == null) {
            return;
        }
        rootCertificates.remove(rootCertificate);
    }


    public void removePkcs12Certificate(Pkcs12Certificate pkcs12Certificate) {
        if (pkcs12Certificates == null) {
            return;
        }
        pkcs12Certificates.remove(pkcs12Certificate);
    }

    public void removeScep(Scep scep) {
        if (sceps == null) {
            return;
        }
        sceps.remove(scep);
    }

    public void removeImap(Imap imap) {
        if (imaps == null) {
            return;
        }
        imaps.remove(imap);
    }

    public PasswordPolicy getPasswordPolicy() {
        return passwordPolicy;
    }

    public void setPasswordPolicy(PasswordPolicy passwordPolicy) {
        this.passwordPolicy = passwordPolicy;
    }

    public List<EasAccount> getEasAccounts() {
        return easAccounts;
    }

    /**
     * Stores the caller's list itself, not a copy, so later add and remove calls change that list,
     * and passing null clears the section.
     */
    public void setEasAccounts(List<EasAccount> easAccounts) {
        this.easAccounts = easAccounts;
    }

    /**
     * Returns the live list, or null if none was ever set or added.
     */
    public List<Wifi> getWifis() {
        return wifis;
    }

    public void setWifis(List<Wifi> wifis) {
        this.wifis = wifis;
    }

    public List<RootCertificate> getRootCertificates() {
        return rootCertificates;
    }

    public void setRootCertificates(List<RootCertificate> rootCertificates) {
        this.rootCertificates = rootCertificates;
    }

    public List<Pkcs12Certificate> getPkcs12Certificates() {
        return pkcs12Certificates;
    }

    public void setPkcs12Certificates(List<Pkcs12Certificate> pkcs12Certificates) {
        this.pkcs12Certificates = pkcs12Certificates;
    }

    public Restrictions getRestrictions() {
        return restrictions;
    }

    public void setRestrictions(Restrictions restrictions) {
        this.restrictions = restrictions;
    }

    public List<Scep> getSceps() {
        return sceps;
    }

    public void setSceps(List<Scep> scep) {
        this.sceps = scep;
    }

    public List<Imap> getImaps() {
        return imaps;
    }

    public void setImaps(List<Imap> imap) {
        this.imaps = imap;
    }

    public AppRestrictions getAppRestrictions() {
        return appRestrictions;
    }

    public void setAppRestrictions(AppRestrictions appRestrictions) {
        this.appRestrictions = appRestrictions;
    }

    public AssignedAccess getAssignedAccess() {
        return assignedAccess;
    }

    public void setAssignedAccess(AssignedAccess assignedAccess) {
        this.assignedAccess = assignedAccess;
    }

    public DeviceGuard getDeviceGuard() {
        return deviceGuard;
    }

    public void setDeviceGuard(DeviceGuard deviceGuard) {
        this.deviceGuard = deviceGuard;
    }

    /**
     * Builds a new flat list of the present payload objects themselves, not copies, in an order
     * that differs from the command order: password policy and restrictions first, then EAS,
     * Wi-Fi, PKCS#12, root certificates, IMAP, SCEP, app restrictions, assigned access and device
     * guard. Changing the returned list leaves this config's own lists untouched.
     */
    public Collection<Payload> getAllPayloads() {
        List<Payload> payloads = new ArrayList<>();

        if (passwordPolicy != null) {
            payloads.add(passwordPolicy);
        }

        if (restrictions != null) {
            payloads.add(restrictions);
        }

        if (easAccounts != null) {
            // addAll keeps each list's order and any duplicates it holds.
            payloads.addAll(easAccounts);
        }

        if (wifis != null) {
            payloads.addAll(wifis);
        }

        if (pkcs12Certificates != null) {
            payloads.addAll(pkcs12Certificates);
        }

        if (rootCertificates != null) {
            payloads.addAll(rootCertificates);
        }

        if (imaps != null) {
            payloads.addAll(imaps);
        }

        if (sceps != null) {
            payloads.addAll(sceps);
        }

        if (appRestrictions != null) {
            payloads.add(appRestrictions);
        }

        if (assignedAccess != null) {
            payloads.add(assignedAccess);
        }

        if (deviceGuard != null) {
            payloads.add(deviceGuard);
        }

        return payloads;
    }

}
