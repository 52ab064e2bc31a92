/*
 * Lists the kinds of installed certificate, including an unknown constant.
 */
package com.dalvavio.mobilecontrol.server.commons.device.installedcertificate;

public enum CertificateType {
    root,
    identity,
    unknown
}
