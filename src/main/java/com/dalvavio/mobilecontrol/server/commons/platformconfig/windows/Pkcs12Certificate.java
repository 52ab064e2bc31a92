/*
 * Installs one PKCS#12 key store on a device as a series of Add commands under an install node
 * named after the payload UUID, and removes it with a single Delete of that node. getInstallNode
 * joins the target store prefix, the PFXCertInstall path and the UUID. Both apply and remove use
 * it, so the UUID and the target store must stay the same between the two calls. The optional
 * nodes, ContainerName and PFXCertPassword, are sent only when their conditions hold.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.windows;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.OmaDmCommand;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.OmaDmCommandParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.simpleframework.xml.Element;

/**
 * A client certificate (PKCS#12) installed through the PFXCertInstall node of the
 * ClientCertificateInstall CSP, in the user or device store, under the payload UUID. The blob is
 * sent last, as it starts the installation.
 */
public class Pkcs12Certificate extends Payload {

    private static final long serialVersionUID = 1L;

    /**
     * Starts with a slash because the TargetStore prefixes have none at their end.
     */
    static final String NODE_PFX_CERT_INSTALL = "/Vendor/MSFT/ClientCertificateInstall/PFXCertInstall/";

    /**
     * Picks the store root that the install node hangs under.
     */
    public enum TargetStore {
        USER("./User"),
        DEVICE("./Device");

        private final String nodePrefix;

        TargetStore(final String nodePrefix) {
            this.nodePrefix = nodePrefix;
        }

        public String getNodePrefix() {
            return nodePrefix;
        }
    }

    /**
     * Values of the KeyLocation node.
     */
    public enum KeyLocation {
        /**
         * toOmaDmCommands sends these integers, not the ordinals, so changing a number changes the
         * value the device receives.
         */
        TPM(1),
        TPM_OR_SOFTWARE(2),
        SOFTWARE(3),
        WINDOWS_HELLO(4);

        private final int value;

        KeyLocation(final int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @Element(required = false)
    private String certificateName;

    /**
     * Part of equals and hashCode but never sent to the device.
     */
    @Element(required = false)
    private String certificateHash;

    /**
     * Sent as plain chr text when set; null leaves out the PFXCertPassword node.
     */
    @Element(required = false)
    private String certificatePassword;

    // Base64 PKCS#12 key store
    @Element(required = false)
    private String encodedCertificate;

    /**
     * A payload that sets nothing goes to the user store with the software key location.
     */
    @Element(required = false)
    private TargetStore targetStore = TargetStore.USER;

    @Element(required = false)
    private KeyLocation keyLocation = KeyLocation.SOFTWARE;

    /**
     * Sent as "true" or "false" in the bool format.
     */
    @Element(required = false)
    private boolean keyExportable;

    /**
     * Sent only when keyLocation is WINDOWS_HELLO.
     */
    @Element(required = false)
    private String containerName;

    /**
     * The UUID names the install node, so each new payload installs under a node of its own.
     */
    public Pkcs12Certificate() {
        setPayloadUUID(UUID.randomUUID().toString().toUpperCase());
    }

    @Override
    public List<OmaDmCommand> toOmaDmCommands(final Device device) {
        // The trailing slash is added only here, so the remove path can name the bare install
        // node.
        final String base = getInstallNode() + "/";
        final List<OmaDmCommand> commands = new ArrayList<>();
        // e.g. SOFTWARE sends "3" and TPM sends "1".
        commands.add(command(base + "KeyLocation", Integer.toString(keyLocation.getValue()), "int", "Add"));
        // Both conditions must hold; a container name set with any other key location is dropped.
        if (keyLocation == KeyLocation.WINDOWS_HELLO && containerName != null) {
            commands.add(command(base + "ContainerName", containerName, "chr", "Add"));
        }
        commands.add(command(base + "PFXKeyExportable", Boolean.toString(keyExportable), "bool", "Add"));
        // 0: the password is sent in plain text (inside the TLS protected session)
        commands.add(command(base + "PFXCertPasswordEncryptionType", "0", "int", "Add"));
        if (certificatePassword != null) {
            commands.add(command(base + "PFXCertPassword", certificatePassword, "chr", "Add"));
        }
        // The Base64 text goes out as is in the b64 format, with no decoding here.
        commands.add(command(base + "PFXCertBlob", encodedCertificate, "b64", "Add"));
        return commands;
    }

    @Override
    public List<OmaDmCommand> toOmaDmRemoveCommands(final Device device) {
        final List<OmaDmCommand> commands = new ArrayList<>();
        // A single Delete of the install node itself, without the trailing slash used when adding.
        commands.add(command(getInstallNode(), null, null, "Delete"));
        return commands;
    }

    /**
     * e.g. USER with the UUID "AB12" gives
     * "./User/Vendor/MSFT/ClientCertificateInstall/PFXCertInstall/AB12".
     */
    String getInstallNode() {
        return targetStore.getNodePrefix() + NODE_PFX_CERT_INSTALL + payloadUUID;
    }

    private static OmaDmCommand command(final String node, final String value, final String format, final String type) {
        final OmaDmCommandParameter param = new OmaDmCommandParameter();
        param.setNode(node);
        param.setValue(value);
        param.setFormat(format);
        param.setType(type);
        final OmaDmCommand cmd = new OmaDmCommand();
        cmd.setParameter(new OmaDmCommandParameter[] {param});
        return cmd;
    }

    public String getCertificateName() {
        return certificateName;
    }

    public void setCertificateName(final String certificateName) {
        this.certificateName = certificateName;
    }

    public String getCertificateHash() {
        return certificateHash;
    }

    public void setCertificateHash(final String certificateHash) {
        this.certificateHash = certificateHash;
    }

    public String getCertificatePassword() {
        return certificatePassword;
    }

    public void setCertificatePassword(final String certificatePassword) {
        this.certificatePassword = certificatePassword;
    }

    public String getEncodedCertificate() {
        return encodedCertificate;
    }

    public void setEncodedCertificate(final String encodedCertificate) {
        this.encodedCertificate = encodedCertificate;
    }

    public TargetStore getTargetStore() {
        return targetStore;
    }

    public void setTargetStore(final TargetStore targetStore) {
        this.targetStore = targetStore;
    }

    public KeyLocation getKeyLocation() {
        return keyLocation;
    }

    public void setKeyLocation(final KeyLocation keyLocation) {
        this.keyLocation = keyLocation;
    }

    public boolean isKeyExportable() {
        return keyExportable;
    }

    public void setKeyExportable(final boolean keyExportable) {
        this.keyExportable = keyExportable;
    }

    public String getContainerName() {
        return containerName;
    }

    public void setContainerName(final String containerName) {
        this.containerName = containerName;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so the name and the password affect neither.
        return Objects.hash(payloadUUID, certificateHash, encodedCertificate, targetStore, keyLocation, keyExportable,
                containerName);
    }

    /**
     * Equal when installed under the same UUID with the same certificate and options.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final Pkcs12Certificate other = (Pkcs12Certificate) obj;
        return Objects.equals(payloadUUID, other.payloadUUID)
                && Objects.equals(certificateHash, other.certificateHash)
                && Objects.equals(encodedCertificate, other.encodedCertificate)
                && targetStore == other.targetStore
                && keyLocation == other.keyLocation
                && keyExportable == other.keyExportable
                && Objects.equals(containerName, other.containerName);
    }
}
