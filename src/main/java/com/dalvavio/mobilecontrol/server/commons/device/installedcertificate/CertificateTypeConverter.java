/*
 * Maps CertificateType to and from a String column by giving the shared base converter three
 * things: the enum constants, the constant to use as unknown, and the enum class. Because
 * autoApply is true, JPA applies it to every CertificateType entity attribute without a per-field
 * @Convert.
 */
package com.dalvavio.mobilecontrol.server.commons.device.installedcertificate;

import com.dalvavio.mobilecontrol.server.commons.AbstractAttributeConverter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply=true)
public class CertificateTypeConverter extends AbstractAttributeConverter<CertificateType> implements AttributeConverter<CertificateType, String> {

    @Override
    public CertificateType[] getValues() { return CertificateType.values(); }

    @Override
    public CertificateType getUnknown() { return CertificateType.unknown; }

    @Override
    public Class<CertificateType> getEnumClass() { return CertificateType.class; }
}
