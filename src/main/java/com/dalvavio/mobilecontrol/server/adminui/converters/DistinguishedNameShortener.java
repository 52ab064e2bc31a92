/*
 * Reduces an X.500 distinguished name string to one readable attribute value for display. It
 * prefers the common name, then the organization, then the organizational unit. The string is
 * parsed with Bouncy Castle, and the first value of the first matching attribute is returned with
 * its escape backslashes stripped. Text that fails to parse comes back unchanged, and a name with
 * none of the three attributes yields an empty string.
 */
package com.dalvavio.mobilecontrol.server.adminui.converters;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

import org.apache.commons.lang3.ArrayUtils;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

/**
 * Convert DistinguishedName String to its CN|O|OU attribute
 *
 *
 */

@FacesConverter(value = "distinguishedNameShortener")
public class DistinguishedNameShortener implements Converter {

    @Override
    public Object getAsObject(FacesContext context, UIComponent component, String value) {
        /*
         * no-op
         */
        return null;
    }


    @Override
    public String getAsString(FacesContext context, UIComponent component, final Object value) {
        if (value == null) {
            return null;
        }

        if (!(value instanceof String)) {
            return value.toString();
        }

        X500Name dn = null;

        try {
            // Parsing uses the default X.500 style, and any exception here means the text is shown
            // exactly as it came in.
            dn = new X500Name((String) value);
        } catch (final Exception e) {
            return (String)value;
        }

        RDN[] rdns = null;

        // The assignment inside each condition keeps the looked-up RDNs for the return line, so
        // only the first non-empty attribute type is used.
        if (ArrayUtils.isNotEmpty(rdns = dn.getRDNs(BCStyle.CN))) {
            // valueToString escapes special characters with backslashes, and the regex then
            // removes every backslash, so "CN=Mail\, Relay,O=Example" displays as "Mail, Relay".
            return IETFUtils.valueToString(rdns[0].getFirst().getValue()).replaceAll("\\\\", "");
        } else if (ArrayUtils.isNotEmpty(rdns = dn.getRDNs(BCStyle.O))) {
            return IETFUtils.valueToString(rdns[0].getFirst().getValue()).replaceAll("\\\\", "");
        } else if (ArrayUtils.isNotEmpty(rdns = dn.getRDNs(BCStyle.OU))) {
            return IETFUtils.valueToString(rdns[0].getFirst().getValue()).replaceAll("\\\\", "");
        }

        return "";
    }

}
