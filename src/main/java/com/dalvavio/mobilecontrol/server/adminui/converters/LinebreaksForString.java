/*
 * Renders multi-line text for HTML by turning each CRLF pair into a br tag. The base class then
 * applies the strict encoding policy unless the component's htmlEncoder attribute names another.
 */
package com.dalvavio.mobilecontrol.server.adminui.converters;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.FacesConverter;

/**
 * Presenting multi line strings with <br> line breaks.
 *
 *
 */
@FacesConverter(value = "linebreaksForString")
public class LinebreaksForString extends HtmlPolicyEncoderConverter {

    @Override
    public String convertAsString(final FacesContext context, final UIComponent parent, final Object value) {
        if (value == null) {
            return "";
        }

        // Only CRLF pairs are replaced, and a lone newline or carriage return stays in the text.
        return String.valueOf(value).replace("\r\n", "<br/>");
    }

    @Override
    protected String getDefaultPolicy() {
        return POLICY_STRICT;
    }
}
