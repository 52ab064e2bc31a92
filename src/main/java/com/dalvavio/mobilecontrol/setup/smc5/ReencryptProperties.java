/*
 * Rotates the stored key material: it reads the license id and init timestamp from mdm_system,
 * derives the old keys from them, creates a new timestamp and license id, re-encrypts the stored
 * secrets under the new key and finally stores the new id and timestamp. doWork fixes the order:
 * init fills the old and new key fields that the update methods share, then the SSL key store
 * password and every file segment are rewritten, and the mdm_system id and timestamp are replaced
 * last. All statements run on the caller's connection and nothing here commits, so the caller
 * decides whether the whole set persists.
 */
package com.dalvavio.mobilecontrol.setup.smc5;

import com.dalvavio.mobilecontrol.setup.tools.AES;
import com.dalvavio.mobilecontrol.setup.tools.DecryptionException;
import com.dalvavio.mobilecontrol.setup.tools.EncryptionException;
import com.dalvavio.mobilecontrol.setup.tools.Utility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

public class ReencryptProperties
{
    private static final String PROPERTY_LICENSEID = "config.core.LicenseId";
    private static final String PROPERTY_INIT_TIMESTAMP = "config.core.InitTimestamp";
    private static final String PROPERTY_SSLKEYSTORE_PASSWORD = "config.core.SSLKeyStorePassword";

    /**
     * Selects both columns, but only the value column at index 2 is read back.
     */
    private static final String STATEMENT_SETECT_SYSTEM_PROPERTY = "SELECT paramKey,value FROM mdm_system WHERE paramkey=?";
    private static final String STATEMENT_SETECT_ALL_FILESEGMENTS
            = "SELECT mdmfileid,segmentindex,segment FROM filesegment";
    private static final String STATEMENT_UPDATE_SYSTEM_PROPERTY = "UPDATE mdm_system SET value=? where paramKey=?";
    private static final String STATEMENT_UPDATE_FILESEGMENT
            = "UPDATE filesegment SET segment=? where mdmfileid=? and segmentindex=?";

    private Connection databaseCon = null;

    private String oldLicenseID = null;
    private String oldInitTimestamp = null;
    /**
     * Derived from the old timestamp and license id; used only to decrypt the stored SSL key store
     * password.
     */
    byte[] oldAesKey = null;
    byte[] oldAesInitVector = null;
    /**
     * Key for the customer id in MTA_CUSTOMER_ID, derived from the old id and timestamp; file
     * segments are decrypted with this key, not with oldAesKey.
     */
    byte[] mtaAesKey = null;

    private String newLicenseID = null;
    private String newInitTimestamp = null;
    /**
     * Derived from the new timestamp and license id; every rewritten value is encrypted with it.
     */
    byte[] newAesKey = null;
    byte[] newAesInitVector = null;

    /**
     * Customer id mixed into mtaAesKey, fixed at 0 here.
     */
    private Long MTA_CUSTOMER_ID = 0L;

    public ReencryptProperties(Connection databaseCon)
    {
        this.databaseCon = databaseCon;
    }

    public void doWork() throws Exception
    {
        init();
        updateSslKeyStore();
        updateFileSegments();
        updateMDMSystem();
    }

    /**
     * Errors here are printed and rethrown unchecked, so doWork fails and the caller does not
     * commit data encrypted with the new key while the old id and timestamp stay stored.
     */
    private void updateMDMSystem()
    {
        PreparedStatement stmt = null;
        try
        {
            stmt = databaseCon.prepareStatement(STATEMENT_UPDATE_SYSTEM_PROPERTY);
            stmt.setString(1, this.newInitTimestamp);
            stmt.setString(2, PROPERTY_INIT_TIMESTAMP);
            stmt.execute();

            // The same statement is reused: setting both parameters again replaces the values of
            // the first execute, so the second run targets the license id row.
            stmt.setString(1, this.newLicenseID);
            stmt.setString(2, PROPERTY_LICENSEID);
            stmt.execute();
        } catch (Exception e)
        {
            System.out.println("could not update mdm system props");
            e.printStackTrace();
            throw new IllegalStateException("could not update mdm system props", e);
        } finally
        {
            if ( stmt != null )
            {
                try
                {
                    stmt.close();
                } catch (final Throwable t)
                {
                    t.printStackTrace();
                }
            }
        }
    }

    private void init() throws Exception
    {
        // A key absent from mdm_system comes back as null, and a null license id or timestamp
        // makes generateAesKey throw a NullPointerException, which stops doWork before any update.
        this.oldLicenseID = getMDMSystemProperty( PROPERTY_LICENSEID );
        this.oldInitTimestamp = getMDMSystemProperty( PROPERTY_INIT_TIMESTAMP );

        this.oldAesKey = Utility.generateAesKey( this.oldInitTimestamp, this.oldLicenseID );
        this.oldAesInitVector = Utility.getAesInitVector( this.oldLicenseID );

        // Set before any of the AES calls made by the later steps of doWork.
        AES.setLegacyIV(this.oldAesInitVector);

        this.mtaAesKey = Utility.generateCustomerSpecificKey( this.MTA_CUSTOMER_ID, this.oldInitTimestamp, this.oldLicenseID );

        // The new timestamp is the current time as a decimal count of milliseconds; with a fresh
        // random UUID as license id, it feeds the same derivation used for the old key.
        this.newInitTimestamp = String.valueOf( (new Date()).getTime() );
        this.newLicenseID = UUID.randomUUID().toString();
        this.newAesKey = Utility.generateAesKey( this.newInitTimestamp, this.newLicenseID );
    }

    private void updateSslKeyStore() throws Exception
    {
        String sslKeyStorePassword = getMDMSystemProperty( PROPERTY_SSLKEYSTORE_PASSWORD );
        try
        {
            // The stored value is decrypted with the old key and re-encrypted with the new one,
            // then written back to the same mdm_system row.
            byte[] decodedDecrypted = AES.decodeAndDecrypt( sslKeyStorePassword, this.oldAesKey );
            String encryptedEncoded = AES.encryptAndEncode( decodedDecrypted, this.newAesKey );

            PreparedStatement stmt = databaseCon.prepareStatement(STATEMENT_UPDATE_SYSTEM_PROPERTY);
            stmt.setString(1, encryptedEncoded);
            stmt.setString(2, PROPERTY_SSLKEYSTORE_PASSWORD);
            stmt.execute();
        } catch (final DecryptionException de)
        {
            // Each failure is logged with its stage and rethrown unchanged, so doWork fails and
            // the caller rolls back.
            System.out.println("could not decrypt sslkeystore");
            throw de;
        } catch (final EncryptionException ee)
        {
            System.out.println("could not encrypt sslkeystore");
            throw ee;
        } catch (final SQLException e)
        {
            System.out.println("could not update sslkeystore");
            throw e;
        }
    }

    private void updateFileSegments() throws Exception
    {
        ResultSet result = null;
        PreparedStatement stmt = null;
        try
        {
            stmt = databaseCon.prepareStatement(STATEMENT_SETECT_ALL_FILESEGMENTS);
            result = stmt.executeQuery();
            // Each row is decrypted with mtaAesKey and re-encrypted with newAesKey, then updated
            // in place by its id and segment index while the result set of the select is still
            // open.
            while ( result.next() )
            {
                // Id and index are read and written back as strings, leaving any type conversion
                // to the driver.
                String mdmFielId = result.getString(1);
                String segementIndex = result.getString(2);
                byte[] segment = result.getBytes(3);

                byte[] decryptedSegment = AES.decrypt( segment, this.mtaAesKey );
                byte[] newEncryptedSegment = AES.encrypt( decryptedSegment, this.newAesKey );

                stmt = databaseCon.prepareStatement( STATEMENT_UPDATE_FILESEGMENT );
                stmt.setBytes(1, newEncryptedSegment);
                stmt.setString(2, mdmFielId);
                stmt.setString(3, segementIndex);
                stmt.execute();
            }
        } catch (final Exception se)
        {
            // A failure on any single row is rethrown, so the caller rolls back the segments
            // already rewritten.
            System.err.println("could not update filesegemnts");
            throw se;
        } finally
        {
            if ( result  != null )
            {
                try
                {
                    result.close();
                } catch (final Throwable t)
                {
                    t.printStackTrace();
                }
            }
            if ( stmt != null )
            {
                try
                {
                    stmt.close();
                } catch (final Throwable t)
                {
                    t.printStackTrace();
                }
            }
        }
    }


    /**
     * Returns the value column of the first row whose paramkey matches, or null when none does;
     * the result set and statement are closed on every path, and close errors are only printed.
     */
    private String getMDMSystemProperty( String paramKey ) throws Exception
    {
        ResultSet result = null;
        PreparedStatement stmt = null;
        String value = null;
        try
        {
            stmt = databaseCon.prepareStatement( STATEMENT_SETECT_SYSTEM_PROPERTY );
            stmt.setString(1, paramKey);
            result = stmt.executeQuery();

            if ( result.next() )
            {
                value = result.getString(2);
            }
        } catch (final Exception e)
        {
            System.err.println("could not get content from db: " + paramKey);
            throw e;
        } finally
        {
            if ( result  != null )
            {
                try
                {
                    result.close();
                } catch (final Throwable t)
                {
                    t.printStackTrace();
                }
            }
            if ( stmt != null )
            {
                try
                {
                    stmt.close();
                } catch (final Throwable t)
                {
                    t.printStackTrace();
                }
            }
        }

        return value;
    }
}
