package com.dalvavio.mobilecontrol.server.session.service.database;

import com.dalvavio.mobilecontrol.server.commons.database.DatabaseDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.OperationFailedException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.jboss.logging.Logger;

/**
 * The DatabaseService class.
 * 
 * This class is provides information about the configured database.
 *
 *
 */
@Dependent
@Interceptors({ DebugMethodCallInterceptor.class,
        ServiceExceptionInterceptor.class })
public class DatabaseService implements Serializable {
    /**
     * Serial version id.
     */
    private static final long serialVersionUID = 5705114033457348352L;

    /**
     * Logging object.
     */
    private static final Logger LOGGER = Logger
            .getLogger(DatabaseService.class);

    /**
     * String to identify the Microsoft SQL database.
     */
    private static final String MSSQL = "microsoft";

    /**
     * String to identify a MySQL database.
     */
    private static final String MYSQL = "mysql";

    /**
     * The session information.
     */
    @Inject
    private SessionInformation sessionInformation;

    /**
     * The system configuration.
     */
    @Inject
    private MdmSystemConfiguration config;

    /**
     * The database gateway.
     */
    @Inject
    private DatabaseDAO databaseGateway;

    /**
     * The core datasource.
     * 
     * This is set in the init method.
     */
    private DataSource dataSource;

    /**
     * The name of the database schema of the core datasource.
     * 
     * This is set in the init method.
     */
    private String schemaName;

    /**
     * The product name and version of the database of the core datasource.
     * 
     * This is set in the init method.
     */
    private String productName;

    /**
     * Initializer method. This method is called, after dependencies have been
     * injected.
     * 
     * It collects the information about the used database.
     */
    @PostConstruct
    public void init() {
        // check for MTA
        if (!sessionInformation.isMtaAccount()) {
            // Callers without an MTA account only get a log entry here; no exception is thrown, so
            // the bean is still created, but dataSource, schemaName and productName stay null.
            LOGGER.error("non mta \""
                    + sessionInformation.getLoggedInCustomerName() + ":"
                    + sessionInformation.obfuscateLoggedInUserName()
                    + "\" wants to query database meta data");
            // Returning instead of throwing keeps injection of this bean from failing for non-MTA
            // sessions. isMSSQL and isMYSQL would throw a NullPointerException on the null
            // productName, but getUsedSpaceInMb rejects such callers before reaching them.
            return;
        }

        // query the current datasource
        try {
            // The JNDI name comes from the system configuration, so the lookup follows whichever
            // core datasource is configured rather than a fixed name.
            final InitialContext context = new InitialContext();
            dataSource = (DataSource) context.lookup(config
                    .getCoreDatasourceJndiName());

            // query connection for database information
            final Connection connection = dataSource.getConnection();
            // The catalog of the connection is used as the schema name and is later passed to the
            // size queries of the gateway.
            schemaName = connection.getCatalog();
            productName = connection.getMetaData().getDatabaseProductName();
            // productName holds name and version joined by one space, for example "MySQL 5.7.30".
            // The type checks below only look for a substring, so the appended version does not
            // affect them.
            productName = productName + " "
                    + connection.getMetaData().getDatabaseProductVersion();
            // close() is skipped if getCatalog or a metadata call throws, because it is not in a
            // finally block.
            connection.close();

            LOGGER.debug("created databaseService schemaName:" + schemaName
                    + " productName:" + productName);
        } catch (NamingException | SQLException e) {
            // A failed lookup or query is only logged; init still completes and the fields read
            // before the failure keep their values, the rest stay null.
            LOGGER.error(String.format("%s: %s",
                    "could not create databaseService", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
        }
    }

    /**
     * Returns true if Microsoft SQL is used.
     * 
     * @return Returns true if Microsoft SQL is used.
     */
    public boolean isMSSQL() {
        // The check is case-insensitive and matches any product name containing "microsoft". It
        // throws a NullPointerException if init did not set productName.
        return productName.toLowerCase().contains(MSSQL);
    }

    /**
     * Returns true if MySQL is used.
     * 
     * @return Returns true if MySQL is used.
     */
    public boolean isMYSQL() {
        // The check is case-insensitive and matches any product name containing "mysql". It throws
        // a NullPointerException if init did not set productName.
        return productName.toLowerCase().contains(MYSQL);
    }

    /**
     * Returns the size of the used database in megabytes.
     * 
     * For database types other than MSSQL and MYSQL 0 is returned.
     * 
     * @return Returns the size of the used database in megabytes.
     * @throws OperationFailedException
     *             thrown if the size could not be queried.
     */
    public double getUsedSpaceInMb() throws OperationFailedException {
        // check for MTA
        if (!sessionInformation.isMtaAccount()) {
            LOGGER.error("non mta \""
                    + sessionInformation.getLoggedInCustomerName() + ":"
                    + sessionInformation.obfuscateLoggedInUserName()
                    + "\" wants to query database size");

            // Unlike init, this path throws, so a non-MTA caller never receives a size value.
            throw new SecurityException("non mta cannot query database size");
        }

        try {
            // MSSQL is tested first; a product name containing both strings is treated as MSSQL.
            if (isMSSQL()) {
                // if MSSQL
                List<Number> resultList = databaseGateway
                        .getMSsqlUsedSpace(schemaName);

                // An empty result for MSSQL is reported with the permissions the query needs on
                // the master schema, because missing rights show up as no rows rather than as an
                // error.
                if (resultList.isEmpty()) {
                    LOGGER.warn("size query did not return any result. "
                            + "The minimum permissions that are required are "
                            + "CREATE DATABASE, ALTER ANY DATABASE, or "
                            + "VIEW ANY DEFINITION on master scheme.");
                    throw new OperationFailedException(
                            "size query did not return any result");
                }

                // the size is in mega bytes already
                return resultList.get(0).doubleValue();
            } else if (isMYSQL()) {
                // if MYSQL
                List<Number> resultList = databaseGateway
                        .getMYsqlUsedSpace(schemaName);

                if (resultList.isEmpty()) {
                    LOGGER.warn("size query did not return any result.");
                    throw new OperationFailedException(
                            "size query did not return any result");
                }

                // the size is in mega bytes already
                return resultList.get(0).doubleValue();
            } else {
                // unknown database type -> unknown size
                return 0.0D;
            }
        } catch (OperationFailedException e) {
            // just forward
            throw e;
        } catch (PersistenceOperationException e) {
            // Persistence errors are logged with their cause but rethrown as the same
            // OperationFailedException message used for an empty result, so callers cannot tell
            // the two apart.
            LOGGER.error("could not query database size - database error", e);
            throw new OperationFailedException(
                    "size query did not return any result");
        }
    }

    /**
     * Returns the product name of the used database.
     * 
     * @return Returns the product name of the used database.
     */
    public String getProductName() {
        // Null if init returned early or failed before the metadata was read.
        return productName;
    }

    /**
     * Returns the schema name
     * 
     * @return the schema name.
     */
    public String getSchemaName() {
        // Null if init returned early or failed before the catalog was read.
        return schemaName;
    }
}
