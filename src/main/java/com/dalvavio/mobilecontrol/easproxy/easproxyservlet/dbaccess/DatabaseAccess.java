/*
 * Reads and writes device, user and ActiveSync data over JDBC, using a DataSource looked up once
 * through JNDI after construction. Each public method opens its own connection, turns off
 * auto-commit, runs prepared statements, and commits. On any exception it logs, rolls back and
 * returns a default value instead of throwing. Resources are always released in a finally block
 * through the null-safe close helpers. ActiveSyncIdResolver uses the user, device and property
 * lookups and the update. lookUpPermissionForActiveSyncId maps a device's stored EAS state to a
 * TrafficPermission.
 */
package com.dalvavio.mobilecontrol.easproxy.easproxyservlet.dbaccess;

import com.dalvavio.mobilecontrol.easproxy.easproxyservlet.permissioncache.TrafficPermission;
import com.dalvavio.mobilecontrol.server.commons.device.EASState;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Default;
import javax.inject.Named;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.jboss.logging.Logger;

@ApplicationScoped
@Default
@Named(value = "DatabaseAccess")
public class DatabaseAccess implements Serializable {

	/**
	 * default serial version id
	 */
	private static final long serialVersionUID = 8264561590791148325L;

	/**
	 * logger instance
	 */
	private static final Logger LOGGER = Logger.getLogger(DatabaseAccess.class);

	/**
	 * name of data source for database connection
	 */
	private static final String DATA_SOURCE_NAME = "java:/smc_jpa";

	/**
	 * Holds the column name "userid", which is read back from the user lookup below, despite the
	 * constant's name.
	 */
	protected static final String FIELD_USERNAME = "userid";
	protected static final String SELECT_USERID_BY_USERNAME = "SELECT " + FIELD_USERNAME + " FROM users WHERE displayname=?";

	protected static final String FIELD_EAS_STATE = "easstate";
	protected static final String FIELD_SSE_ONLY = "sse_only";
	/**
	 * The LIKE pattern matches every property key starting with "ActiveSync ID", which includes
	 * the plugin key. Only devices on the four listed platforms qualify. The scalar subquery
	 * repeats the same customer-0 "allowSSEOnly" value on every row, so it is only seen when at
	 * least one device matches.
	 */
	protected static final String SELECT_EAS_STATE_BY_ACTIVE_SYNC_ID = "Select d.easstate, (Select cp.value from customerproperty cp join customer c on (cp.customerid=c.customerid) where cp.propertykey='reap.general.allowSSEOnly' and c.customerid=0) as sse_only " +
			"from device d join deviceproperty dp on (d.deviceid=dp.deviceid) join os o on (d.osid=o.osid) " +
			"where dp.value=? " +
			"and dp.propertykey like 'ActiveSync ID%' " +
			"and o.platform in ('android', 'ios', 'windowsdesktop', 'windowsphone')";

	protected static final String FIELD_DEVICE_ID = "deviceid";
	/**
	 * Uses the same four-platform filter as the permission query, so devices on other platforms
	 * are never candidates for resolution.
	 */
	public static final String SELECT_DEVICE_IDS_FOR_USER = "Select d."+FIELD_DEVICE_ID+" from device d, os o where d.userid=? and d.osid=o.osid and o.platform in ('android', 'ios', 'windowsphone', 'windowsdesktop')";
	protected static final String FIELD_DEVICE_PROP_VALUE = "value";

	/**
	 * Reads both the plain and the plugin key, while insert and update write only the plain key.
	 * If a device has only the plugin key, an update changes zero rows and the plain key is inserted.
	 */
	protected static final String SELECT_ACTIVE_SYNC_PROPERTY = "SELECT "+FIELD_DEVICE_PROP_VALUE+" FROM deviceproperty WHERE deviceid=? AND (propertykey='ActiveSync ID' or propertykey='ActiveSync ID Plugin')";
	/**
	 * Matches key and value exactly; unlike the ActiveSync query, there is no platform filter
	 * here.
	 */
	protected static final String SELECT_DEVICE_IDS_FOR_DEVICE_PROPERTY = "SELECT deviceid FROM deviceproperty WHERE propertykey=? AND value=?";
	/**
	 * Always writes the plain "ActiveSync ID" key with fixed insertedby, type and tan values; the
	 * plugin key is never created here.
	 */
	protected static final String INSERT_ACTIVE_SYNC_PROPERTY = "INSERT INTO deviceproperty (deviceid, value, insertdate, propertykey, insertedby, type, tan) VALUES (?, ?, ?, 'ActiveSync ID', 'system', 'server', 0)";
	protected static final String UPDATE_ACTIVE_SYNC_PROPERTY = "UPDATE deviceproperty SET value=?, updatedate=? WHERE deviceid=? AND propertykey='ActiveSync ID'";
	/**
	 * data source for database connection
	 */
	private DataSource dataSource;

	/**
	 * Runs once after the application-scoped bean is constructed. If the JNDI lookup fails, the
	 * failure is only logged and dataSource stays null, so every later call ends in its catch
	 * block with its default result.
	 */
	@PostConstruct
	public void init() {
		LOGGER.debug("init()");
		try {
			InitialContext context = new InitialContext();
			dataSource = (DataSource) context.lookup(DATA_SOURCE_NAME);

		} catch (Exception e) {
			LOGGER.fatal("could not obtain data source for data base connection", e);
		}
	}

	/**
	 * updates or insert the active sync id for the device with given device id
	 * @param deviceId
	 * @param activeSyncId
	 */
	public void updateActiveSyncIdForDevice(Long deviceId, String activeSyncId) {
		LOGGER.debug("updateActiveSyncIdForDevice()");

		Connection connection = null;
		PreparedStatement stmt = null;
		PreparedStatement excStmt = null;
		ResultSet result = null;
		try {
			connection = dataSource.getConnection();
			// The select and the following update or insert share one transaction, so the single
			// commit below makes them take effect together.
			connection.setAutoCommit(false);
			// A scrollable result set is requested because result.first() is used instead of
			// next().
			stmt = connection.prepareStatement(SELECT_ACTIVE_SYNC_PROPERTY, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);

			stmt.setLong(1, deviceId);
			result = stmt.executeQuery();

			boolean updated = false;
			// first() is false when the device has neither key, and then the insert path runs
			// directly.
			if (result.first()) {
				// update
				excStmt = connection.prepareStatement(UPDATE_ACTIVE_SYNC_PROPERTY);
				excStmt.setString(1, activeSyncId);
				excStmt.setDate(2, new Date(System.currentTimeMillis()));
				excStmt.setLong(3, deviceId);
				// executeUpdate returns the number of changed rows; zero means only the plugin key
				// exists, because the update touches only the plain key.
				updated = excStmt.executeUpdate() != 0;
			}

			if (!updated) {
				// insert: no key exists yet, or only the plugin key exists and the update changed
				// no row
				closeStatement(excStmt);
				excStmt = connection.prepareStatement(INSERT_ACTIVE_SYNC_PROPERTY);
				excStmt.setLong(1, deviceId);
				excStmt.setString(2, activeSyncId);
				excStmt.setDate(3, new Date(System.currentTimeMillis()));
				excStmt.executeUpdate();
			}
			// Nothing is committed on failure; the catch block rolls back both the select's
			// transaction and any partial write.
			connection.commit();
		} catch (Exception e) {
			LOGGER.error("could not update active sync id for device with device id " + deviceId, e);
			try {
				if (connection != null && !connection.isClosed()) {
					connection.rollback();
				}
			} catch (SQLException sqle) {
				LOGGER.error("could not rollback transaction", sqle);
				// Leaving from the catch block still runs the finally block, so the connection and
				// statements are closed in every path.
				return;
			}
		} finally {
			closeResultSet(result);
			closeStatement(stmt);
			closeStatement(excStmt);
			closeConnection(connection);
		}

	}

	/**
	 * checks the 'active sync id property' for the specified device id
	 * @param deviceId
	 * @return the property value, or null if none was found
	 */
	public String getActiveSyncPropertyValue(Long deviceId) {
		LOGGER.debug("getActiveSyncPropertyValue()");

		String value = null;
		Connection connection = null;
		PreparedStatement stmt = null;
		ResultSet result = null;

		try {
			connection = dataSource.getConnection();
			// Auto-commit is disabled even for this read, and the commit below only ends the
			// transaction.
			connection.setAutoCommit(false);
			stmt = connection.prepareStatement(SELECT_ACTIVE_SYNC_PROPERTY, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);

			stmt.setLong(1, deviceId);
			result = stmt.executeQuery();

			// Only the first row is read. When a device has both the plain and the plugin key, the
			// query has no ORDER BY, so the database's row order decides which value is returned.
			if (result.first()) {
				value = result.getString(FIELD_DEVICE_PROP_VALUE);
			}
			connection.commit();
		} catch (Exception e) {
			LOGGER.error("could not get active sync id for device with device id " + deviceId, e);
			try {
				if (connection != null && !connection.isClosed()) {
					connection.rollback();
				}
			} catch (SQLException sqle) {
				LOGGER.error("could not rollback transaction", sqle);
				// Returns null here, because value is set only after a successful read.
				return value;
			}
		} finally {
			closeResultSet(result);
			closeStatement(stmt);
			closeConnection(connection);
		}

		return value;

	}

	/**
	 * retrieves the user ids for a given user name (displayname)
	 * 
	 * @param username
	 * @return list of user ids
	 */
	public List<Long> getUserIdsByUsername(String username) {
		LOGGER.debug("getUserId()");

		Connection connection = null;
		PreparedStatement stmt = null;
		ResultSet result = null;
		List<Long> resultIds = new ArrayList<Long>();

		try {
			connection = dataSource.getConnection();
			connection.setAutoCommit(false);
			stmt = connection.prepareStatement(SELECT_USERID_BY_USERNAME, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			stmt.setString(1, username);

			result = stmt.executeQuery();
			// Collects every user with the given display name, in result order, so callers must
			// handle zero, one or many ids.
			while (result.next()) {
				resultIds.add(result.getLong(FIELD_USERNAME));
			}
			// Returns an empty list rather than null both when no user matches and when the query
			// fails.
			connection.commit();
		} catch (Exception e) {
			LOGGER.error("could not query user with user name '" + AdditionalStringUtils.obfuscate(username) + "'", e);
			try {
				if (connection != null && !connection.isClosed()) {
					connection.rollback();
				}
			} catch (SQLException sqle) {
				LOGGER.error("could not rollback transaction", sqle);
				return resultIds;
			}
		} finally {
			closeResultSet(result);
			closeStatement(stmt);
			closeConnection(connection);
		}

		return resultIds;
	}

	/**
	 * retrieves all devices for a given user id
	 * 
	 * @param userId
	 * @return list of device ids
	 */
	public List<Long> getDevicesForUser(Long userId) {
		LOGGER.debug("getDevicesForUser()");

		Connection connection = null;
		PreparedStatement stmt = null;
		ResultSet result = null;
		List<Long> resultIds = new ArrayList<Long>();
		
		// Device ids come back in whatever order the database yields them; the resolver only
		// counts them, so order does not matter there.
		try {
			connection = dataSource.getConnection();
			connection.setAutoCommit(false);
			stmt = connection.prepareStatement(SELECT_DEVICE_IDS_FOR_USER, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);

			stmt.setLong(1, userId);
			result = stmt.executeQuery();

			while (result.next()) {
				resultIds.add(result.getLong(FIELD_DEVICE_ID));
			}
			connection.commit();
		} catch (Exception e) {
			LOGGER.error("could not query devices for user with id '" + userId + "'", e);
			try {
				if (connection != null && !connection.isClosed()) {
					connection.rollback();
				}
			} catch (SQLException sqle) {
				LOGGER.error("could not rollback transaction", sqle);
				return resultIds;
			}
		} finally {
			closeResultSet(result);
			closeStatement(stmt);
			closeConnection(connection);
		}

		return resultIds;
	}

	/**
	 * retrieves all deviceids for a given device property key and value
	 * @param value
	 * @param devicePropertyKey
	 * @return list of device ids
	 */
	public List<Long> getDeviceByActiveSyncIdResolverProperty(String value, String devicePropertyKey) {
		LOGGER.debug("getDeviceByActiveSyncIdResolverProperty()");

		Connection connection = null;
		PreparedStatement stmt = null;
		ResultSet result = null;
		List<Long> resultIds = new ArrayList<Long>();
		
		try {
			connection = dataSource.getConnection();
			connection.setAutoCommit(false);
			stmt = connection.prepareStatement(SELECT_DEVICE_IDS_FOR_DEVICE_PROPERTY, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);

			// Parameter order follows the SQL text, key first and then value, which is the reverse
			// of this method's parameter order.
			stmt.setString(1, devicePropertyKey);
			stmt.setString(2, value);
			result = stmt.executeQuery();

			while (result.next()) {
				resultIds.add(result.getLong(FIELD_DEVICE_ID));
			}
			connection.commit();
		} catch (Exception e) {
			LOGGER.error("could not query devices for device property key '" + devicePropertyKey + "' and value '" + value + "'", e);
			try {
				if (connection != null && !connection.isClosed()) {
					connection.rollback();
				}
			} catch (SQLException sqle) {
				LOGGER.error("could not rollback transaction", sqle);
				return resultIds;
			}
		} finally {
			closeResultSet(result);
			closeStatement(stmt);
			closeConnection(connection);
		}

		return resultIds;
	}

	/**
	 * check permission for requested device (by active sync id)
	 * 
	 * @param activeSyncId
	 * @return TrafficPermission
	 */
	public TrafficPermission lookUpPermissionForActiveSyncId(String activeSyncId) {
		LOGGER.debug("lookUpPermissionForActiveSyncId()");

		// Starts as denied, and this value is returned unchanged only if control leaves through an
		// unexpected path before the mapping below.
		TrafficPermission permission = TrafficPermission.TRAFFIC_DENIED;
		Connection connection = null;
		PreparedStatement stmt = null;
		ResultSet result = null;

		try {
			connection = dataSource.getConnection();
			connection.setAutoCommit(false);
			stmt = connection.prepareStatement(SELECT_EAS_STATE_BY_ACTIVE_SYNC_ID, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			stmt.setString(1, activeSyncId);

			result = stmt.executeQuery();
			EASState resultState = null;
			boolean sseOnly = false;
			// A null activeSyncId throws here, and the catch block turns that into INTERNAL_ERROR.
			boolean startsWithSophPrefix = activeSyncId.startsWith("soph");

			// Only the first matching device is consulted when several devices share the same
			// ActiveSync id value.
			if (result.first()) {
				// EASState.valueOf throws for text that names no constant, which also ends in
				// INTERNAL_ERROR rather than UNKNOWN_ACTIVE_SYNC_ID.
				resultState = EASState.valueOf(result.getString(FIELD_EAS_STATE));
				sseOnly = BooleanParser.isValueTrue(result.getString(FIELD_SSE_ONLY));
			}

			connection.commit();

			// The SSE-only check runs before the state check, so it overrides an allowed state.
			// Example: sse_only true, id "abc" and ALLOWED_BY_ADMIN give TRAFFIC_DENIED. An id
			// starting with "soph" continues to the state mapping.
			if (sseOnly && !startsWithSophPrefix) {
				permission = TrafficPermission.TRAFFIC_DENIED;
			} else if (EASState.ALLOWED_BY_ADMIN.equals(resultState) || EASState.ALLOWED_BY_COMPLIANCE.equals(resultState)) {
				permission = TrafficPermission.TRAFFIC_ALLOWED;
			} else if (EASState.DENIED_BY_ADMIN.equals(resultState) || EASState.DENIED_BY_COMPLIANCE.equals(resultState)) {
				permission = TrafficPermission.TRAFFIC_DENIED;
			} else {
				// Reached when no row matched, leaving resultState null, or when the stored state
				// is none of the four allowed or denied constants.
				permission = TrafficPermission.UNKNOWN_ACTIVE_SYNC_ID;
			}

		} catch (Exception e) {
			LOGGER.error("could not lookup active sync id '" + activeSyncId + "'", e);
			// A query or mapping failure is reported as INTERNAL_ERROR, distinct from both denied
			// and unknown, and it is returned after the finally block runs.
			permission = TrafficPermission.INTERNAL_ERROR;
			try {
				if (connection != null && !connection.isClosed()) {
					connection.rollback();
				}
			} catch (SQLException sqle) {
				LOGGER.error("could not rollback transaction", sqle);
				return permission;
			}
		} finally {
			closeResultSet(result);
			closeStatement(stmt);
			closeConnection(connection);
		}

		return permission;
	}

	/**
	 * close database connection
	 *
	 * @param connection
	 */
	protected void closeConnection(Connection connection) {
		// All three close helpers accept null, so each finally block can call them whether or not
		// the resource was ever opened; a close failure is only logged.
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				LOGGER.error("could not close database connection", e);
			}
		}
	}

	/**
	 * closes result set
	 * 
	 * @param resultSet
	 */
	protected void closeResultSet(ResultSet resultSet) {
		if (resultSet != null) {
			try {
				resultSet.close();
			} catch (SQLException e) {
				LOGGER.error("could not close result set", e);
			}
		}
	}

	/**
	 * close statement
	 * 
	 * @param statement
	 */
	protected void closeStatement(Statement statement) {
		if (statement != null) {
			try {
				statement.close();
			} catch (SQLException e) {
				LOGGER.error("could not close statement", e);
			}
		}
	}
}
