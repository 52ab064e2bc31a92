/*
 * Composite primary key of an installed certificate, built from a fingerprint and a device id, so
 * the same fingerprint may appear once per device. Equality and the hash code use both parts, as
 * JPA expects of an embedded id.
 */
package com.dalvavio.mobilecontrol.server.commons.device.installedcertificate;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Composite key of an installed certificate: one fingerprint per device.
 */
@Embeddable
public class InstalledCertificatePK implements Serializable {

    private static final long serialVersionUID = -6404392512436186907L;

    @Column(name = "fingerprint", nullable = false)
    private String fingerprint;

    @Column(name = "deviceid", nullable = false)
    private Long deviceId;

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(fingerprint, deviceId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        InstalledCertificatePK other = (InstalledCertificatePK) obj;
        return Objects.equals(fingerprint, other.fingerprint) && Objects.equals(deviceId, other.deviceId);
    }

    @Override
    public String toString() {
        return "InstalledCertificatePK [fingerprint=" + fingerprint + ", deviceId=" + deviceId + "]";
    }
}
