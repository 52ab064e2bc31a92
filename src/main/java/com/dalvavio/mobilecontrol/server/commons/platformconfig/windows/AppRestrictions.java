/*
 * Builds the app allow or deny policy as one XML string and wraps it in a single OMA-DM Replace on
 * the ApplicationRestrictions node. Applying writes the XML that toAppPolicyXml builds from the
 * GUID list and the allowList flag. Removing writes an empty string to the same node. Both paths
 * go through command, so they always target the same node with the chr format.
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
import org.simpleframework.xml.ElementList;

/**
 * Allow or deny list of Windows Phone apps (product GUIDs), sent as the AppPolicy XML of the
 * ApplicationRestrictions policy. Removing it sets an empty policy, which allows all apps.
 */
public class AppRestrictions extends Payload {

    private static final long serialVersionUID = 1L;

    static final String NODE_APPLICATION_RESTRICTIONS = "./Vendor/MSFT/PolicyManager/My/ApplicationManagement/ApplicationRestrictions";

    static final String APP_POLICY_NAMESPACE = "http://schemas.microsoft.com/phone/2013/policy";

    private static final String FORMAT_CHR = "chr";

    /**
     * Serialized as one "guid" element per entry; the list may be null or hold null entries, and
     * toAppPolicyXml skips both.
     */
    @ElementList(entry = "guid", required = false)
    private List<String> guids;

    /**
     * Defaults to false, so a payload that never sets it builds a Deny list.
     */
    @Element(required = false)
    private boolean allowList;

    /**
     * Each new payload gets its own upper-case random UUID; equals and hashCode ignore it.
     */
    public AppRestrictions() {
        setPayloadUUID(UUID.randomUUID().toString().toUpperCase());
    }

    @Override
    public List<OmaDmCommand> toOmaDmCommands(final Device device) {
        final List<OmaDmCommand> commands = new ArrayList<>();
        commands.add(command(toAppPolicyXml()));
        return commands;
    }

    @Override
    public List<OmaDmCommand> toOmaDmRemoveCommands(final Device device) {
        final List<OmaDmCommand> commands = new ArrayList<>();
        commands.add(command(""));
        return commands;
    }

    /**
     * e.g. &lt;AppPolicy Version="1" xmlns="..."&gt;&lt;Deny&gt;&lt;App ProductId="{GUID}"/&gt;&lt;/Deny&gt;&lt;/AppPolicy&gt;
     */
    String toAppPolicyXml() {
        // The same name opens and closes the list element, so the XML stays balanced.
        final String listElement = allowList ? "Allow" : "Deny";
        final StringBuilder sb = new StringBuilder();
        sb.append("<AppPolicy Version=\"1\" xmlns=\"").append(APP_POLICY_NAMESPACE).append("\">");
        sb.append('<').append(listElement).append('>');
        // A null list still yields an empty list element, e.g. <Deny></Deny>.
        if (guids != null) {
            for (final String guid : guids) {
                if (guid == null) {
                    continue;
                }
                // Braces are added only when missing: "1234" becomes "{1234}", and "{1234}" stays
                // as is.
                final String productId = guid.startsWith("{") ? guid : "{" + guid + "}";
                // Escaping keeps a GUID that holds a quote or an ampersand from breaking the
                // attribute.
                sb.append("<App ProductId=\"").append(StringEscapeUtils.escapeXml10(productId)).append("\"/>");
            }
        }
        sb.append("</").append(listElement).append('>');
        sb.append("</AppPolicy>");
        return sb.toString();
    }

    private static OmaDmCommand command(final String value) {
        final OmaDmCommandParameter param = new OmaDmCommandParameter();
        param.setNode(NODE_APPLICATION_RESTRICTIONS);
        param.setValue(value);
        param.setFormat(FORMAT_CHR);
        // Replace is used both to set the policy and to clear it with an empty value.
        param.setType("Replace");
        final OmaDmCommand cmd = new OmaDmCommand();
        cmd.setParameter(new OmaDmCommandParameter[] {param});
        return cmd;
    }

    public List<String> getGuids() {
        return guids;
    }

    public void setGuids(final List<String> guids) {
        this.guids = guids;
    }

    public boolean isAllowList() {
        return allowList;
    }

    public void setAllowList(final boolean allowList) {
        this.allowList = allowList;
    }

    @Override
    public int hashCode() {
        return Objects.hash(guids, allowList);
    }

    /**
     * The GUID lists are compared in order, so the same GUIDs in another order are not equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final AppRestrictions other = (AppRestrictions) obj;
        return allowList == other.allowList && Objects.equals(guids, other.guids);
    }
}
