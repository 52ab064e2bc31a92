package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The stored result of a central export: the encrypted export JSON, the salt of its key and the
 * server version (major.minor) bound to the encryption.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CentralExportContainerJSON {

    /**
     * Jackson writes a byte array as a Base64 string and reads it back the same way.
     */
    private byte[] salt;

    private String encrypted;

    /**
     * The major.minor version bound to the encryption.
     */
    private String version;

    public byte[] getSalt() {
        return salt;
    }

    public void setSalt(byte[] salt) {
        this.salt = salt;
    }

    public String getEncrypted() {
        return encrypted;
    }

    public void setEncrypted(String encrypted) {
        this.encrypted = encrypted;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
