/*
 * Resolves a SCEP request path to the customer SCEP settings used by the servlet.
 * getCustomerSpecificScepData pulls exactly one lowercase UUID out of the path through
 * parseUUIDFromString and splits it into a device id and an insert time in seconds. It loads the
 * device by id, checks the insert time, and reads the customer's properties. Paths containing
 * /duo/ use the duo.scep properties with a built-in default URL, and all other paths use
 * scep.serverURL, which may be absent. The results are returned in a ScepCustomerInfo holder.
 */
package com.dalvavio.mobilecontrol.server.scep;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.jboss.logging.Logger;

/**
 * Utilities for the SCEP server URL handling
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class ScepUtilsBean {
    private static final Logger LOGGER = Logger.getLogger(ScepUtilsBean.class);

    @PersistenceContext
    private EntityManager em;

    /**
     * Get customer specific SCEP configuration data.
     * This is relevant for normal SCEP requests and requests on the /duo/ path.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public ScepCustomerInfo getCustomerSpecificScepData(String requestedPath) throws
            ScepServerUrlNotFoundException {
        // For 00000000-0000-000a-0000-000000000064 the high 64 bits give deviceId 10 and the low
        // 64 bits give insertDate 100.
        UUID uuid = parseUUIDFromString(requestedPath);

        Long deviceId = uuid.getMostSignificantBits();
        Long insertDate = uuid.getLeastSignificantBits();

        boolean duo = requestedPath.contains("/duo/");
        LOGGER.debug(
                "trying to find device with deviceId=\"" + deviceId + "\" and insert date=\"" + insertDate + "\"");

        // Looked up by primary key; an id alone is not enough, because the insert date must match
        // as well.
        Device device = em.find(Device.class, deviceId);
        if (device == null) {
            throw new ScepServerUrlNotFoundException("could not find matching device with deviceId=\"" +
                    deviceId + "\" and insert date \"" + insertDate + "\"");
        }
        // Milliseconds are truncated to seconds. A device inserted at 100500 ms matches insertDate
        // 100, and one at 101000 ms does not.
        if (device.getInsertDate().getTime() / 1000 != insertDate) {
            throw new ScepServerUrlNotFoundException(
                    "device's insert date does not match \"" + insertDate + "\", device=\"" + device + "\"");
        }

        Customer customer = device.getDeviceGroup().getCustomer();
        // The proxy flag uses true as its default for both paths.
        if (duo) {
            // requests on the /duo/ path
            return new ScepCustomerInfo(
                    CustomerUtils.getPropertyValueOrDefault(customer, "duo.scep.serverURL",
                            "https://ca-service.example/SCEP/api/scep"),
                    BooleanParser.isValueTrueOrDefault(customer.getPropertyValue("duo.scep.useHttpProxy"), true),
                    customer);
        }
        // normal SCEP
        return new ScepCustomerInfo(
                customer.getPropertyValue("scep.serverURL"),
                BooleanParser.isValueTrueOrDefault(customer.getPropertyValue("scep.useHttpProxy"), true),
                customer);
    }

    /**
     * The pattern accepts only lowercase hex, so a path with an uppercase UUID fails. A path
     * holding two UUIDs is also rejected rather than guessed.
     */
    private UUID parseUUIDFromString(String string) throws ScepServerUrlNotFoundException {
        String regex = "[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}";
        Pattern pattern = Pattern.compile(regex);

        List<String> matchingSequences = new ArrayList<>();
        Matcher matcher = pattern.matcher(string);
        while (matcher.find()) {
            matchingSequences.add(matcher.group());
        }
        if (matchingSequences.isEmpty()) {
            throw new ScepServerUrlNotFoundException("could not find any sequences matching the UUID pattern");
        }
        if (matchingSequences.size() > 1) {
            throw new ScepServerUrlNotFoundException(
                    "found \"" + matchingSequences.size() + "\" sequences matching the UUID pattern: \"" +
                            matchingSequences + "\"");
        }
        return UUID.fromString(matchingSequences.get(0));
    }

    /**
     * Value holder passed from the bean to the servlet: the CA URL, which may be null on the
     * normal path, whether to use the core HTTP proxy, and the customer whose trust store is used
     * for HTTPS.
     */
    static class ScepCustomerInfo {
        String scepUrl;
        boolean useHttpProxy;
        Customer customer;

        public ScepCustomerInfo(String scepUrl, boolean useHttpProxy, Customer customer) {
            this.scepUrl = scepUrl;
            this.useHttpProxy = useHttpProxy;
            this.customer = customer;
        }

        public String getScepUrl() {
            return scepUrl;
        }

        public boolean isUseHttpProxy() {
            return useHttpProxy;
        }

        public Customer getCustomer() {
            return customer;
        }
    }
}
