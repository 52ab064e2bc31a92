/*
 * Sets and clears the single kiosk app of a device through the KioskModeApp node. Applying sends
 * one Add whose value is a small JSON object built from aumid. Removing sends one Delete of the
 * same node with no value and no format.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.windows;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.OmaDmCommand;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.OmaDmCommandParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.StringEscapeUtils;
import org.simpleframework.xml.Element;

/**
 * Kiosk mode of Windows 10: the app (its AUMID) that the AssignedAccess CSP runs as the only app.
 */
public class AssignedAccess extends Payload {

    private static final long serialVersionUID = 1L;

    static final String NODE_KIOSK_MODE_APP = "./Vendor/MSFT/AssignedAccess/KioskModeApp";

    private static final String FORMAT_CHR = "chr";

    /**
     * May be null; the JSON then carries an empty AUMID instead of the command being skipped.
     */
    @Element(required = false)
    private String aumid;

    /**
     * The random upper-case UUID is not part of equals or hashCode.
     */
    public AssignedAccess() {
        setPayloadUUID(UUID.randomUUID().toString().toUpperCase());
    }

    /**
     * One Add of KioskModeApp with the JSON value {"AUMID":"..."}.
     */
    @Override
    public List<OmaDmCommand> toOmaDmCommands(final Device device) {
        final List<OmaDmCommand> commands = new ArrayList<>();
        // escapeJson keeps quotes and backslashes in the AUMID from breaking the JSON; e.g. an
        // aumid of a"b gives {"AUMID":"a\"b"}, and null gives {"AUMID":""}.
        final String value = "{\"AUMID\":\"" + StringEscapeUtils.escapeJson(aumid == null ? "" : aumid) + "\"}";
        commands.add(command(value, FORMAT_CHR, "Add"));
        return commands;
    }

    @Override
    public List<OmaDmCommand> toOmaDmRemoveCommands(final Device device) {
        final List<OmaDmCommand> commands = new ArrayList<>();
        // A Delete needs no value or format, so both are passed as null.
        commands.add(command(null, null, "Delete"));
        return commands;
    }

    private static OmaDmCommand command(final String value, final String format, final String type) {
        final OmaDmCommandParameter param = new OmaDmCommandParameter();
        param.setNode(NODE_KIOSK_MODE_APP);
        param.setValue(value);
        param.setFormat(format);
        param.setType(type);
        final OmaDmCommand cmd = new OmaDmCommand();
        cmd.setParameter(new OmaDmCommandParameter[] {param});
        return cmd;
    }

    public String getAumid() {
        return aumid;
    }

    public void setAumid(final String aumid) {
        this.aumid = aumid;
    }

    @Override
    public int hashCode() {
        // Hashes only the AUMID, matching equals.
        return Objects.hashCode(aumid);
    }

    /**
     * Equality rests on the AUMID alone, so two payloads with different UUIDs but the same app are
     * equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return Objects.equals(aumid, ((AssignedAccess) obj).aumid);
    }
}
