/*
 * Links an ActiveSync id to a device record when exactly one candidate device still has no
 * ActiveSync id. resolveActiveSyncId picks one of two lookups based on the resolver property. The
 * first gathers every device of every user whose display name equals the user name. The second
 * finds devices whose given property has the user name as its value. Both lookups keep only
 * devices whose stored ActiveSync value is empty, and only a single survivor is written back
 * through DatabaseAccess.updateActiveSyncIdForDevice.
 */
package com.dalvavio.mobilecontrol.easproxy.easproxyservlet;

import com.dalvavio.mobilecontrol.easproxy.easproxyservlet.dbaccess.DatabaseAccess;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

import java.util.ArrayList;
import java.util.List;

import javax.enterprise.context.RequestScoped;
import javax.enterprise.inject.Default;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@RequestScoped
@Default
@Named(value = "ActiveSyncIdResolver")
public class ActiveSyncIdResolver {

	private static final Logger LOGGER = Logger.getLogger(ActiveSyncIdResolver.class);

	@Inject
	@Default
	DatabaseAccess dbAccess;

	/**
	 * Returns true once a single matching device was found and the update was issued.
	 * updateActiveSyncIdForDevice logs its own database errors and does not rethrow them, so true
	 * does not prove the row was written.
	 */
	public boolean resolveActiveSyncId(String username, String activeSyncId, String activeSyncIdResolverProperty) {
		Long deviceId;
		String logInfo;
		// An empty property or the literal "sAMAccountName" selects the user-name lookup; any
		// other value is used as a device property key, and the user name becomes the value that
		// must match.
		if (StringUtils.isEmpty(activeSyncIdResolverProperty) || "sAMAccountName".equals(activeSyncIdResolverProperty)) {
			logInfo = "user name \"" + AdditionalStringUtils.obfuscate(username) + "\"";
			LOGGER.info("trying to resolve active sync id \"" + activeSyncId + "\" with user name \"" + AdditionalStringUtils.obfuscate(username) + "\"");
			deviceId = findMatchingDevice(username);
		} else {
			logInfo = "device property key \"" + activeSyncIdResolverProperty + "\" and value \"" + AdditionalStringUtils.obfuscate(username) + "\"";
			LOGGER.info("trying to resolve active sync id \"" + activeSyncId + "\" with device property key \"" + activeSyncIdResolverProperty + "\" and value \"" + AdditionalStringUtils.obfuscate(username) + "\"");
			deviceId = findMatchingDevice(username, activeSyncIdResolverProperty);
		}

		// A null result covers no user, no device, and more than one candidate alike; the log does
		// not tell these cases apart.
		if (deviceId == null) {
			LOGGER.info("could not resolve active sync id \"" + activeSyncId + " and " + logInfo);
			return false;
		} else {
			LOGGER.info("update active sync id for device with id " + deviceId + " set value to \"" + activeSyncId + "\"");
			dbAccess.updateActiveSyncIdForDevice(deviceId, activeSyncId);
			return true;
		}

	}

	/**
	 * Matches against the users table's displayname column, so several users can share one name.
	 */
	private Long findMatchingDevice(String username) {
		List<Long> userIds = dbAccess.getUserIdsByUsername(username);
		// CollectionUtils.isEmpty is also true for null, although DatabaseAccess returns an empty
		// list rather than null.
		if (CollectionUtils.isEmpty(userIds)) {
			LOGGER.info("could not find a distinct user with user name \"" + AdditionalStringUtils.obfuscate(username) + "\"");
			return null;
		}
		List<Long> deviceIdsWithoutactiveSync = new ArrayList<Long>();
		// Devices of all users with the same display name are pooled into one candidate list
		// before the uniqueness check.
		for (Long userId : userIds) {
			List<Long> deviceIds = dbAccess.getDevicesForUser(userId);
			LOGGER.info("user with name \"" + AdditionalStringUtils.obfuscate(username) + "\" and id \"" + userId + "\" has " + deviceIds.size() + " devices");
			for (Long deviceId : deviceIds) {
				String activeSyncId = dbAccess.getActiveSyncPropertyValue(deviceId);
				// A null or empty stored value both count as "no ActiveSync id yet"; devices that
				// already have one are never overwritten here.
				if (StringUtils.isEmpty(activeSyncId)) {
					deviceIdsWithoutactiveSync.add(deviceId);
				}
			}
		}
		LOGGER.info("found " + deviceIdsWithoutactiveSync.size() + " devices without active sync id for user with name \"" + AdditionalStringUtils.obfuscate(username) + "\"");
		// Example: three devices, two already holding ids and one empty, give a single candidate
		// that is returned. Two empty devices give null, so nothing is written.
		if (deviceIdsWithoutactiveSync.size() == 1) {
			return deviceIdsWithoutactiveSync.get(0);
		} else {
			return null;
		}
	}

	private Long findMatchingDevice(String username, String activeSyncIdResolverProperty) {
		// The user name is passed as the property value and the resolver property as the key,
		// matching the parameter order of getDeviceByActiveSyncIdResolverProperty.
		List<Long> deviceIds = dbAccess.getDeviceByActiveSyncIdResolverProperty(username, activeSyncIdResolverProperty);
		LOGGER.info("found " + deviceIds.size() + " devices with device property key \"" + activeSyncIdResolverProperty + "\" and value \"" + AdditionalStringUtils.obfuscate(username) + "\"");
		List<Long> deviceIdsWithoutactiveSync = new ArrayList<Long>();
		for (Long deviceId : deviceIds) {
			String activeSyncId = dbAccess.getActiveSyncPropertyValue(deviceId);
			if (StringUtils.isEmpty(activeSyncId)) {
				deviceIdsWithoutactiveSync.add(deviceId);
			}
		}
		LOGGER.info("found " + deviceIdsWithoutactiveSync.size() + " devices without active sync id for device property key  \"" + activeSyncIdResolverProperty + "\" with value \"" + AdditionalStringUtils.obfuscate(username) + "\"");
		if (deviceIdsWithoutactiveSync.size() == 1) {
			return deviceIdsWithoutactiveSync.get(0);
		} else {
			return null;
		}
	}

}
