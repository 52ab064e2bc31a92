package com.dalvavio.mobilecontrol.server.commons.auditlog;

import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystem;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * This class provides the runner for the Consumer/Producer scheme of creating
 * {@link AuditLog} entries. Consumers are responsible for encrypting,
 * batching and signing all entries.
 *
 */
public class AuditLogEntryConsumer {

    private Logger LOGGER = Logger.getLogger(AuditLogEntryConsumer.class);
    public static final String VECTOR_DATA_DELIMITER = ":";
    private static final String CHECKSUM_ALGORITHM = "HmacSHA256";
    private static final String AUDIT_LOG_FAILED_AND_STOPPED = "audit log failed and stopped.";

    // for accessing the log entries in case of log aggregation action and store them into different part of the AuditLog
    private BlockingQueue<AuditLog> logEntries;
    // for accessing some config values
    private MdmSystemConfiguration config;
    // for storing the new aggregate form of the audit log
    private AuditLogDatabaseHandler auditLogDatabaseHandler;

    /**
     * Constructor using all fields
     *
     * @param logEntries               - Blocking queue to access {@link AuditLog} entries
     * @param config                   - Access to config values
     * @param auditLogDatabaseHandler- for storing the new aggregate form of the audit log
     */
    public AuditLogEntryConsumer(BlockingQueue<AuditLog> logEntries,
                                 MdmSystemConfiguration config, AuditLogDatabaseHandler auditLogDatabaseHandler) {
        this.logEntries = logEntries;
        this.config = config;
        this.auditLogDatabaseHandler = auditLogDatabaseHandler;
    }


    /**
     * Constructor using only config object
     *
     * @param config {@link MdmSystemConfiguration} object with external config tools
     */
    public AuditLogEntryConsumer(final MdmSystemConfiguration config) {
        this.config = config;
    }


    /**
     * Full wrapper for all checksum functions. Encrypts {@link AuditLog#logData}, then hashes
     * the {@link AuditLog#checksum} value.
     *
     * @param auditLogEntry - Actual audit log entry object.
     * @param encryptionKey - Byte array with key used for encrypting log data.
     * @param checksumKey   - Byte array with key used for creating hash.
     * @throws EncryptionException          on any data encryption error.
     * @throws UnsupportedEncodingException when string data cannot efficiently be stored in bytearray
     */
    public void createChecksumAndLog(final AuditLog auditLogEntry, final byte[] encryptionKey, final byte[] checksumKey) throws EncryptionException, UnsupportedEncodingException {
        // encrypt log data
        String logDataEnc = encryptSensitiveData(encryptionKey, auditLogEntry.getLogData());
        // The checksum is computed after this line, so it covers the encrypted log data rather
        // than the plain text; swapping the two steps would make stored entries fail verification.
        auditLogEntry.setLogData(logDataEnc);

        // This secures the objects against data alteration
        auditLogEntry.setChecksum(
                generateHMacChecksum(
                        checksumKey,
                        auditLogEntry.toStringNoChecksum()));

    }

    /**
     * Encrypts the given data and returns it Base64 encoded.
     *
     * @param encryptionKey - Key used for encrypting.
     * @param data - String to encrypt.
     * @return Base64 encoded encrypted data.
     * @throws EncryptionException          on any data encryption error.
     * @throws UnsupportedEncodingException when string data cannot efficiently be stored in bytearray
     */
    public String encryptSensitiveData(final byte[] encryptionKey, String data) throws EncryptionException, UnsupportedEncodingException {
        // UTF-8 is fixed so the same text always yields the same bytes, whatever the platform
        // default charset is.
        return Base64.encodeBase64String(AES.encrypt(data.getBytes(StandardCharsets.UTF_8), encryptionKey));
    }

    /**
     * Method to decrypt configuration values in encrypted form.
     *
     * @param mdmSystem The mdmsystem object to decrypt the value from.
     * @param key       An aes key to decrypt with.
     * @return String with decrypted value. Result may be an empty string, null is possible.
     */
    public String decryptCounterValue(final MdmSystem mdmSystem, final byte[] key) {
        String ret = null;

        // A missing object or an empty stored value returns null, and batchEntries then keeps the
        // counter at 0.
        if (mdmSystem != null && !StringUtils.isEmpty(mdmSystem.getValue())) {

            try {
                // A decryption failure is logged and swallowed, so the caller gets null and
                // restarts the counter from 0 instead of failing the batch.
                ret = new String(AES.decodeAndDecrypt(mdmSystem.getValue(), key), StandardCharsets.UTF_8);
            } catch (DecryptionException e) {
                LOGGER.fatal("could not decrypt config value for parameter \""
                        + mdmSystem.getParamKey() + "\"", e);
            }
        }

        return ret;
    }

    /**
     * Method for creating a HMAC-SHA256 hash for the object.
     *
     * @param checksumKey A byte array with a key for the hash function.
     * @param data        The data for producing the hash.
     * @return Checksum as Hex-String.
     */
    public String generateHMacChecksum(byte[] checksumKey, String data) {
        SecretKeySpec signingKey = null;
        try {
            // An empty or null key makes SecretKeySpec throw IllegalArgumentException, which is
            // rethrown below with the same message as an invalid key.
            signingKey = new SecretKeySpec(checksumKey, CHECKSUM_ALGORITHM);
            // Get an hmac_sha256 Mac instance and initialize with the signing key
            Mac mac = Mac.getInstance(CHECKSUM_ALGORITHM);
            mac.init(signingKey);

            // Compute the hmac on input data bytes
            byte[] byteArray = data.getBytes(StandardCharsets.UTF_8);
            byte[] rawHmac = mac.doFinal(byteArray);

            // Hex-encode the hmac
            return AdditionalStringUtils.byteToHexStr(rawHmac);
        } catch (InvalidKeyException | IllegalArgumentException e) {
            throw new IllegalArgumentException("Checksum creation key is invalid.", e);
        } catch (NoSuchAlgorithmException e) {
            // An unsupported HmacSHA256 is reported as IllegalStateException because it is a
            // platform fault, not a fault in the caller's input.
            throw new IllegalStateException("Checksum creation algorithm is not supported.", e);
        } finally {
            // remove key from memory
            signingKey = null;
        }
    }

    /**
     * Method for encrypting the current nodecounter value for storing it into the database, all in
     * one run. The encrypted value is set on the provided {@link MdmSystem} object.
     *
     * @param globalEncryptionKey      A AES-Key of using length.
     * @param nodeCounter              The current counter value.
     * @param nodeCounterMdmSystem     A filled or just created {@link MdmSystem} object with
     *                                 readily prepared key for node (globally unique).
     */
    public void encryptNodeCounter(byte[] globalEncryptionKey, Long nodeCounter, MdmSystem nodeCounterMdmSystem) {
        String encrypted = null;

        try {
            // The counter is stored as its decimal string, e.g. 42 becomes "42"; batchEntries only
            // reads it back if it matches digits only.
            encrypted =
                    AES.encryptAndEncode(String.valueOf(nodeCounter)
                            .getBytes(StandardCharsets.UTF_8), globalEncryptionKey);
            // On any failure the value is left unchanged, so save below stores the previous
            // counter value.
            nodeCounterMdmSystem.setValue(encrypted);
        } catch (EncryptionException e) {
            LOGGER.error(AUDIT_LOG_FAILED_AND_STOPPED, e);
        } catch (Exception e) {
            LOGGER.error(AUDIT_LOG_FAILED_AND_STOPPED, e);
        }
    }

    /**
     * Increments a nodeCounter and resets it if it gets more than Long max value.
     *
     * @param nodeCounter The counter to increment or reset.
     * @return The incremented or reset nodeCounter
     */
    public Long incrementOrResetCounter(Long nodeCounter) {
        Long returner = nodeCounter;
        // A null counter or one at Long.MAX_VALUE wraps to 0, so the stored counter never turns
        // negative.
        if (returner != null && returner < Long.MAX_VALUE) {
            returner++;
        } else {
            returner = 0L;
            try {
                // wait new millisecond to verify counter change
                Thread.sleep(10);
            } catch (InterruptedException e) {
                LOGGER.error("Counter overflow wait has been interrupted, that should never happen, because we want to verify different timestamps.", e);
            }
        }
        return returner;
    }


    /**
     * Provides list of entries to cache batched entries. Extending classes may override this
     * function to provide a different list.
     *
     * @param initialSize A number. Please provide initial size equal to max caching size.
     * @return A list of preferred objects. Default is {@link ArrayList}
     */
    public List<AuditLog> generateCachingList(int initialSize) {
        return new ArrayList<>(initialSize);
    }

    /**
     * Delivers the current time based on a UTC calendar.
     *
     * @return Current time in millis, based on and comparable to UTC time.
     */
    public long getCurrentTimeMillis() {
        // This is equal to System.currentTimeMillis(), since epoch millis do not depend on the
        // time zone.
        return Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
    }

    /**
     * Wrapper for batch running. It will take entries as per config value
     * and encrypt them accordingly. Final insertion into database will be done by {@link AuditLogDatabaseHandler}.
     * In case of any failures, caching will stop and data be discarded. Failures will be logged.
     */
    public void batchEntries() {

        // The configured value sets both the most entries taken per run and the initial capacity
        // of the list; intValue truncates values above Integer.MAX_VALUE.
        Long amountToBatch = config.getCoreAuditLogBatchMaxAmount();

        // Configuration variables
        byte[] globalEncryptionKey = null;
        byte[] logEncryptionKey = null;
        byte[] checksumEncryptionKey = null;
        String nodeName = null;

        // Counter storage
        Long nodeCounter = 0L;
        MdmSystem nodeCounterMdmSystem = null;

        try {
            nodeName = config.getJbossNodeName();
            globalEncryptionKey =  config.generateAesKey();
            logEncryptionKey = config.getCoreAuditLogKeyAsByteArray();
            checksumEncryptionKey = config.getCoreAuditLogChecksumKeyAsByteArray();

            // The counter is kept per node under a key that ends with the node name, so each node
            // numbers its own entries independently.
            nodeCounterMdmSystem = auditLogDatabaseHandler.load("config.core.auditLogNodeCounter." + nodeName);
            if (nodeCounterMdmSystem == null) {
                nodeCounterMdmSystem = new MdmSystem();
                nodeCounterMdmSystem.setParamKey("config.core.auditLogNodeCounter." + nodeName);
            } else {
                String nodeCounterStr = decryptCounterValue(nodeCounterMdmSystem, globalEncryptionKey);

                // Anything other than plain digits, including a negative or empty value, is
                // ignored and counting starts at 0.
                if (nodeCounterStr != null && nodeCounterStr.matches("\\d+")) {
                    nodeCounter = Long.valueOf(nodeCounterStr);
                }
            }

            // Entries to save into the database
            List<AuditLog> entriesToBatch = generateCachingList(amountToBatch.intValue());

            for (int i = 0; i < amountToBatch; i++) {
                // poll does not block, so a run takes at most amountToBatch entries and ends early
                // once the queue is empty.
                AuditLog entry = logEntries.poll();

                // As we do not use poll with waiting time, we stop batching and save what we got so far.
                if (entry == null) {
                    break;
                }

                // Fill and encrypt new log entry
                entry.setNodeName(nodeName);
                // The counter is set before the checksum step, so it is part of the signed content
                // of the entry.
                entry.setCounter(nodeCounter);
                entry.setInsertDate(getCurrentTimeMillis());

                createChecksumAndLog(entry, logEncryptionKey, checksumEncryptionKey);

                // Add to batch list for saving into database
                entriesToBatch.add(entry);

                // Increment or reset counter
                nodeCounter = incrementOrResetCounter(nodeCounter);

            }

            // An empty run writes nothing, and the stored counter stays as it was.
            if (!entriesToBatch.isEmpty()) {

                // Save batch to database
                encryptNodeCounter(globalEncryptionKey, nodeCounter, nodeCounterMdmSystem);
                // The entries and the next counter value are passed in one call so they can be
                // stored together; the counter saved is the one for the next entry, not the last
                // one used.
                auditLogDatabaseHandler.save(entriesToBatch, nodeCounterMdmSystem);
            }

        } catch (Exception e) {
            // Any failure drops the entries already polled in this run; they are not put back on
            // the queue.
            LOGGER.error(AUDIT_LOG_FAILED_AND_STOPPED, e);
        } finally {
            nodeCounter = 0L;
            nodeName = null;
            nodeCounterMdmSystem = null;

            // Clear keys from memory
            CommonUtilities.clearByteArrays(logEncryptionKey, checksumEncryptionKey, globalEncryptionKey);
        }

    }
}
