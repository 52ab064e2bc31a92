/*
 * Runs the migration as a command-line step: it loads database settings from mdm.properties in the
 * working directory, settles a driver class name, opens one JDBC connection with auto-commit off
 * and hands it to ReencryptProperties.doWork. The whole re-encryption is committed once on success
 * or rolled back on any exception, so stored data and stored key inputs change together or not at
 * all. Each stage ends the process through System.exit with its own code: 0 on success, -1 for
 * config, -2 for connection and -3 for migration failures.
 */
package com.dalvavio.mobilecontrol.setup.smc5;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

/**
 *
 * main class for database migration. reads properties file, connects to database and runs reencrypting
 *
 *
 */
public class Main
{
    // properties file with database access information
    private static final String PROPERTIES_FILE = "mdm.properties";

    // key for properties value: database url
    private static final String KEY_DATABASE_URL = "url";
    // key for properties value: driver class
    private static final String KEY_DRIVER_CLASS = "driver";
    // key for properties value: username
    private static final String KEY_DATABASE_USERNAME = "MDM_DB_USER";
    // key for properties value: password
    private static final String KEY_DATABASE_PASSWORD = "MDM_DB_PASS";

    // default driver class value used to identify auto detection
    private static final String DRIVER_CLASS_AUTO = "auto";
    // identifiers for driver class detection
    private static final String DRIVER_CLASS_MYSQL = "com.mysql.jdbc.Driver";
    /**
     * These identifiers are matched as substrings of the lower-cased URL, and the MySQL one is
     * tested first, so a URL containing both names picks the MySQL class.
     */
    private static final String DRIVER_CLASS_MYSQL_IDENTIFIER = "mysql";
    private static final String DRIVER_CLASS_MARIADB_IDENTIFIER = "mariadb";
    private static final String DRIVER_CLASS_MSSQL = "com.microsoft.sqlserver.jdbc.SQLServerDriver";

    private static final String DRIVER_CLASS_MARIA_DB = "org.mariadb.jdbc.Driver";

    /**
     * Process exit codes, one per stage that can fail, so the value alone tells config, connection
     * and migration failures apart.
     */
    private static final int ERROR_CODE_NO_ERROR = 0;
    private static final int ERROR_CODE_CONFIG_FAILED = -1;
    private static final int ERROR_CODE_CONNECTION_FAILED = -2;
    private static final int ERROR_CODE_MIGRATION_FAILED = -3;

    public static void main(String[] args)
    {
        // required parameters from properties file
        String className = "";
        String databaseUrl = "";
        String username = "";
        String password = "";

        System.out.println("read config");

        System.out.println("SMC init setup migrator V1.1");

        // try to read properties file and collect required variables
        InputStream in = null;
        try
        {
            in = new FileInputStream( PROPERTIES_FILE );
            Properties props = new Properties();
            props.load(in);

            // getProperty falls back to the given default, so a missing key yields an empty string
            // rather than null and reaches DriverManager unchanged.
            className = props.getProperty(KEY_DRIVER_CLASS, "");
            databaseUrl = props.getProperty(KEY_DATABASE_URL, "");
            username = props.getProperty(KEY_DATABASE_USERNAME, "");
            password = props.getProperty(KEY_DATABASE_PASSWORD, "");

            System.out.println("db url: " + databaseUrl);
            System.out.println("class name: " + className);

            // detect database type
            if ( className == null || className.isEmpty() || className.toLowerCase().equals(DRIVER_CLASS_AUTO) )
            {
                if ( databaseUrl.toLowerCase().contains(DRIVER_CLASS_MYSQL_IDENTIFIER) )
                {
                    className = DRIVER_CLASS_MYSQL;
                }
                else if ( databaseUrl.toLowerCase().contains(DRIVER_CLASS_MARIADB_IDENTIFIER) )
                {
                    className = DRIVER_CLASS_MARIA_DB;
                }
                else
                {
                    className = DRIVER_CLASS_MSSQL;
                }
            }
            System.out.println("used class name: " + className);

        } catch (final Exception e)
        {
            System.err.println("could not read config file");
            e.printStackTrace();
            // System.exit does not return, so the finally block below and the rest of main are
            // skipped on this path.
            System.exit( ERROR_CODE_CONFIG_FAILED );
        } finally
        {
            if ( in != null )
            {
                try
                {
                    in.close();
                } catch (final Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        System.out.println("start migration");
        Connection databaseCon = null;

        try
        {
            // create database connection
            try
            {
                databaseCon = DriverManager.getConnection( databaseUrl, username, password );
                // With auto-commit off, every statement run by doWork belongs to one transaction
                // that only the commit or rollback below ends; with it on, each update would
                // persist alone, and a failure midway would leave rows encrypted under a key that
                // the stored license id and timestamp no longer produce.
                databaseCon.setAutoCommit(false);
            } catch (final Exception e)
            {
                System.err.println("failed to connect to db");
                e.printStackTrace();
                System.exit( ERROR_CODE_CONNECTION_FAILED );
            }

            try
            {
                ReencryptProperties encrypter = new ReencryptProperties(databaseCon);
                encrypter.doWork();

                databaseCon.commit();

                System.out.println("migration finished");

            } catch (final Exception se)
            {
                System.err.println("failed to migrate database");
                se.printStackTrace();
                try
                {
                    // Undoes every update doWork made, restoring the old ciphertexts together with
                    // the old license id and timestamp.
                    databaseCon.rollback();
                } catch (final Exception re)
                {
                    System.err.println("could not rollback transaction");
                    re.printStackTrace();
                }

                System.exit( ERROR_CODE_MIGRATION_FAILED );
            }
        } finally
        {
            // databaseCon is null only if getConnection threw, and that path has already exited.
            if ( databaseCon != null )
            {
                try
                {
                    databaseCon.close();
                } catch (final Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        // Reached only after a successful commit.
        System.exit( ERROR_CODE_NO_ERROR );
    }

}
