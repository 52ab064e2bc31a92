/*
 * Runs the setup tool's main class in a child JVM against a scratch database named beside the
 * server's own, and checks its exit code as the database is built up step by step: no
 * mdm.properties, no database, no activated licence, then success. After the successful run it
 * reads the settings rows back and checks that the init timestamp and licence id were replaced,
 * that the key store password is stored with the current prefix and decrypts to its old value, and
 * that a file segment written under the customer-0 key decrypts with the key derived from the
 * rewritten rows. server() wraps the settings bean over a snapshot of those rows, so each key it
 * derives depends on when it is called.
 */
package com.dalvavio.mobilecontrol.jobs;

import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.setup.smc5.Main;

import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import static com.dalvavio.mobilecontrol.jobs.StartedProgram.DB_URL;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The setup tool (setup/smc5/Main) in a child JVM, on its own copy of the program's tables in the
 * database smc_setuptest: its exit codes, and the settings that the server reads after it ran.
 */
class SetupJobTest {

    private static final String SETUP_DB = DB_URL.replaceAll("/[^/]*$", "/") + "smc_setuptest";

    @Test
    void reencryptsTheSettingsWithANewKeyThatTheServerReads() throws Exception {
        Path dir = Files.createTempDirectory("setup");
        // An exit status is reduced to its low 8 bits, so the tool's -1 arrives as 255; the later
        // -2 and -3 arrive as 254 and 253.
        assertEquals(255, runSetup(dir), "-1 without mdm.properties");

        Files.writeString(dir.resolve("mdm.properties"), "url=" + SETUP_DB + "\ndriver=auto\nMDM_DB_USER=smc\nMDM_DB_PASS=smc\n");
        // This connects to the main database, because smc_setuptest may not exist yet; dropping it
        // gives the second run a missing database.
        try (Connection c = DriverManager.getConnection(DB_URL, "smc", "smc"); Statement s = c.createStatement()) {
            s.execute("DROP DATABASE IF EXISTS smc_setuptest");
        }
        assertEquals(254, runSetup(dir), "-2 without the database");

        try (Connection c = DriverManager.getConnection(DB_URL, "smc", "smc"); Statement s = c.createStatement()) {
            s.execute("CREATE DATABASE smc_setuptest");
            // LIKE copies only the table structure, so both tables start empty and the third run
            // finds no licence rows.
            s.execute("CREATE TABLE smc_setuptest.mdm_system LIKE mdm_system");
            s.execute("CREATE TABLE smc_setuptest.filesegment LIKE filesegment");
        }
        assertEquals(253, runSetup(dir), "-3 on a database whose licence was never activated");

        // the rows that a licence activation leaves, the key store password encrypted as the server stores it
        setting("config.core.LicenseId", "2f1d0c4e-aaaa-4bbb-8ccc-0123456789ab");
        setting("config.core.InitTimestamp", "1400000000000");
        // server() snapshots the rows at call time, so this key comes from the timestamp and
        // licence id inserted just above; inserting the password first would derive the key from
        // missing values.
        setting("config.core.SSLKeyStorePassword", AES.encryptAndEncode("keystore-secret".getBytes(StandardCharsets.UTF_8), server().generateAesKey()));
        // a file segment as the server stores it, under the MTA customer's key
        try (Connection c = DriverManager.getConnection(SETUP_DB, "smc", "smc"); PreparedStatement s = c.prepareStatement(
                "INSERT INTO filesegment (mdmfileid, segmentindex, segment) VALUES (1, 0, ?)")) {
            s.setBytes(1, AES.encrypt("segment".getBytes(StandardCharsets.UTF_8), server().generateCustomerSpecificKey(0L)));
            s.executeUpdate();
        }

        // Each settings() call re-reads the table, so these checks see what the tool wrote.
        assertEquals(0, runSetup(dir));
        assertNotEquals("1400000000000", settings().get("config.core.InitTimestamp"));
        assertNotEquals("2f1d0c4e-aaaa-4bbb-8ccc-0123456789ab", settings().get("config.core.LicenseId"));
        byte[] stored = Base64.getDecoder().decode(settings().get("config.core.SSLKeyStorePassword"));
        // Only the first seven bytes of the decoded value are compared, as a format prefix.
        assertEquals("_SMC_02", new String(stored, 0, 7, StandardCharsets.UTF_8), "setup writes the server's current format");
        // This snapshot is taken after the run, so the key comes from the rewritten timestamp and
        // licence id.
        assertEquals("keystore-secret", server().getCoreSSLKeyStorePassword(), "the server reads what setup wrote under the new key");
        try (Connection c = DriverManager.getConnection(SETUP_DB, "smc", "smc");
             ResultSet r = c.createStatement().executeQuery("SELECT segment FROM filesegment")) {
            assertTrue(r.next());
            assertEquals("segment", new String(AES.decrypt(r.getBytes(1), server().generateAesKey()), StandardCharsets.UTF_8),
                    "setup read the segment with the MTA key that the server derives");
        }
    }

    private static int runSetup(Path dir) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // This reuses the running JVM's executable and class path; the tool runs in dir, where
        // mdm.properties lies. Its combined output goes to out.log, so the child never waits on an
        // unread pipe.
        Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), Main.class.getName())
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.log").toFile()).start();
        return p.waitFor();
    }

    private static void setting(String key, String value) throws Exception {
        try (Connection c = DriverManager.getConnection(SETUP_DB, "smc", "smc"); PreparedStatement s = c.prepareStatement(
                "INSERT INTO mdm_system (tan, insertdate, insertedby, paramkey, value) VALUES (0, NOW(), 'test', ?, ?)")) {
            s.setString(1, key);
            s.setString(2, value);
            s.executeUpdate();
        }
    }

    private static Map<String, String> settings() throws Exception {
        Map<String, String> rows = new HashMap<>();
        try (Connection c = DriverManager.getConnection(SETUP_DB, "smc", "smc");
             ResultSet r = c.createStatement().executeQuery("SELECT paramkey, value FROM mdm_system")) {
            while (r.next()) {
                // If a paramkey repeats, the later row replaces the earlier one in the map.
                rows.put(r.getString(1), r.getString(2));
            }
        }
        return rows;
    }

    /** The server's settings bean, reading the rows of smc_setuptest in place of its cache. */
    private static MdmSystemConfiguration server() throws Exception {
        Map<String, String> rows = settings();
        // readConfiguration is overridden to read from the snapshot; an absent key yields null, as
        // with no activation.
        return new MdmSystemConfiguration() {
            @Override
            @SuppressWarnings("unchecked")
            protected <X> X readConfiguration(String key) {
                return (X) rows.get(key);
            }
        };
    }
}
