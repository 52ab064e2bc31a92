/*
 * Models a root certificate payload and turns it into device commands for the CertificateStore
 * tree: one command to add the certificate and one to delete it again. Both commands build their
 * node path from the same certificate hash, so the hash has to be set before either list is
 * requested. The private helper wraps a single node, value, format and command type into a
 * one-parameter command. Equality and hashing use only the hash and the encoded content, so the
 * display name plays no part.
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
 * A trusted root certificate, installed into the system root store of the CertificateStore CSP
 * under its SHA-1 hash.
 */
public class RootCertificate extends Payload {

    private static final long serialVersionUID = 1L;

    /**
     * Base node that each certificate's hash is appended to; the trailing slash is needed because
     * the hash is concatenated directly after it.
     */
    static final String NODE_ROOT_STORE = "./Vendor/MSFT/CertificateStore/Root/System/";

    static final String SUFFIX_ENCODED_CERTIFICATE = "/EncodedCertificate";

    /**
     * Format tag sent with the add command, since the certificate value is carried as Base64 text.
     */
    private static final String FORMAT_B64 = "b64";

    @Element(required = false)
    private String certificateName;

    /**
     * Used as the node name under the root store, so it must be present for both the add and the
     * delete path.
     */
    @Element(required = false)
    private String certificateHash;

    // Base64 DER
    @Element(required = false)
    private String encodedCertificate;

    /**
     * Each new instance gets its own random UUID in upper case as its payload id.
     */
    public RootCertificate() {
        setPayloadUUID(UUID.randomUUID().toString().toUpperCase());
    }

    /**
     * With a hash of AB12 the single add command targets
     * ./Vendor/MSFT/CertificateStore/Root/System/AB12/EncodedCertificate and carries the Base64
     * certificate as its value.
     */
    @Override
    public List<OmaDmCommand> toOmaDmCommands(final Device device) {
        final List<OmaDmCommand> commands = new ArrayList<>();
        commands.add(command(NODE_ROOT_STORE + certificateHash + SUFFIX_ENCODED_CERTIFICATE, encodedCertificate,
                FORMAT_B64, "Add"));
        return commands;
    }

    /**
     * Deletes the whole hash node rather than only its EncodedCertificate leaf, and sends no value
     * or format.
     */
    @Override
    public List<OmaDmCommand> toOmaDmRemoveCommands(final Device device) {
        final List<OmaDmCommand> commands = new ArrayList<>();
        commands.add(command(NODE_ROOT_STORE + certificateHash, null, null, "Delete"));
        return commands;
    }

    /**
     * The parameter is put into a one-element array, so every command built here addresses exactly
     * one node.
     */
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

    public String getEncodedCertificate() {
        return encodedCertificate;
    }

    public void setEncodedCertificate(final String encodedCertificate) {
        this.encodedCertificate = encodedCertificate;
    }

    /**
     * Leaves out certificateName to stay consistent with equals, which ignores it too.
     */
    @Override
    public int hashCode() {
        return Objects.hash(certificateHash, encodedCertificate);
    }

    /**
     * Equal when the certificate (hash and content) is the same.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final RootCertificate other = (RootCertificate) obj;
        return Objects.equals(certificateHash, other.certificateHash)
                && Objects.equals(encodedCertificate, other.encodedCertificate);
    }
}
