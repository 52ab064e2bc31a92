/*
 * Serves decrypted MDM file content as streams. On a central backend it returns a stream from S3.
 * Otherwise it copies the database segments into a temp file encrypted under a fresh random key
 * and returns a stream that decrypts that file. Each file id maps to one FileEntry whose
 * open-stream count rises on open and falls on close, and the last close deletes the file.
 * Bean-managed concurrency lets calls run in parallel, so all map access synchronizes on the map.
 * A scheduled sweep expires idle entries and deletes any unreferenced file.
 */
package com.dalvavio.mobilecontrol.server.commons.mdmfile.filesystem;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.s3.S3ObjectDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.ManagedSecureRandom;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.Schedule;
import javax.ejb.Singleton;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.bouncycastle.crypto.io.CipherOutputStream;
import org.bouncycastle.crypto.modes.AEADBlockCipher;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.jboss.logging.Logger;

/**
 * This DAO manages MDM files which are stored in a temp file system directory.
 * An open InputStream reads the file from (temp) file system.
 */
@ApplicationScoped
@Singleton
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
@Interceptors({ DebugMethodCallInterceptor.class })
public class FileSystemDAO implements Serializable {

	private static final long serialVersionUID = 2942037958274506765L;

	private static final Logger LOGGER = Logger.getLogger(FileSystemDAO.class);

	@Inject
	MdmSystemConfiguration config;

	@Inject
	private SystemProperties systemProperties;
	
	@Inject
	private S3ObjectDAO s3ObjectDAO;

	@PersistenceContext
	EntityManager em;

	File                  	smcFileDir = null;
	File					smcTmpDir = null;
	// Keyed by MDM file id; all reads and changes, including the entries' counters, happen while
	// holding this map's monitor.
	Map<Long, FileEntry> 	smcFileEntries;

	public FileSystemDAO() {
	}

	@PostConstruct
	public void init() {
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		LOGGER.debug("tmp file data directory is \"" + SystemProperties.SMC_FILEDATA_DIR + "\"");
		smcFileDir = new File(SystemProperties.SMC_FILEDATA_DIR);
		smcFileDir.mkdirs();
		smcTmpDir = new File(SystemProperties.SMC_TMPDATA_DIR);
		smcTmpDir.mkdirs();
		smcFileEntries = new HashMap<>();
		// The map is still empty here, so the sweep deletes every file left in the data directory
		// by an earlier run.
		clearSmcFileDir();
		clearTmpDir();
	}

	@PreDestroy
	public void preDestroy() {
		// Only the map is emptied; files left on disk are removed by the startup sweep.
		smcFileEntries.clear();
	}

	public InputStream openInputStream(final Customer customer, final MdmFile mdmFile, final byte[] decryptionKey) throws IOException {
		if (!systemProperties.isCentralBackend()) {
			//not a central backend: return stream from temporary file
			FileEntry entry;
			// The lock also covers the whole database copy in createNewFileEntry, so a concurrent
			// open of the same id waits and then reuses the finished entry instead of building a
			// second file.
			synchronized (smcFileEntries) {
				entry = smcFileEntries.get(mdmFile.getMdmFileId());
				if (entry == null) {
					entry = createNewFileEntry(mdmFile, decryptionKey);
					smcFileEntries.put(mdmFile.getMdmFileId(), entry);
				}
				// update access data of the entry
				entry.setLastAccess(new Date());
				entry.setNumberOfOpenStreams(entry.getNumberOfOpenStreams() + 1);
			}
			return new FileSystemFileInputStream(this, entry);
		}
		else {
			//Central Backend: return stream from S3 storage
			final InputStream inputStream = s3ObjectDAO.getS3ObjectStream(customer, mdmFile);
			return inputStream;
		}
	}

	void closeInputStream(final FileEntry entry) throws IOException {
		LOGGER.debug("closeInputStream()");
		synchronized (smcFileEntries) {
			// Example: two open streams give a count of 2; the first close leaves 1 and keeps the
			// file, the second reaches 0, deletes the file and drops the entry.
			entry.setNumberOfOpenStreams(entry.getNumberOfOpenStreams() - 1);
			if (entry.getNumberOfOpenStreams() < 1) {
				File tmpFile = new File(entry.getFilePath());
				if (!tmpFile.delete())
					LOGGER.error("could not delete unused tmp file \"" + entry.getFilePath() + "\"");
				smcFileEntries.remove(entry.getMdmFileId());
			}

		}
	}
	
	private FileEntry createNewFileEntry(final MdmFile mdmFile, byte[] mdmFileDecryptionKey) throws IOException {
		LOGGER.debug("createNewFileEntry()");
		// A new 32-byte key and 16-byte IV for each copy, so the temp file does not depend on the
		// database key.
		byte[]       decryptionKey = new byte[32];
		byte[]       initVector = new byte[16];
		FileEntry    entry;
		File         tmpFile;
		OutputStream out;
		final SecureRandom rng = ManagedSecureRandom.getInstance();
		rng.nextBytes(decryptionKey);
		rng.nextBytes(initVector);
		tmpFile = File.createTempFile("smcData_", ".tmp", smcFileDir);
		entry = new FileEntry(tmpFile.getAbsolutePath(), decryptionKey, initVector, mdmFile.getMdmFileId());
		AEADBlockCipher cipher = AES.getSmc02Cipher(decryptionKey, initVector, null, true);
		// On any failure the temp file stays on disk without an entry, so the next sweep deletes
		// it.
		try {
			// Each stored segment is decrypted with the caller's key and re-encrypted through the
			// cipher as it is written; closing the stream at the end of the block completes the
			// encryption.
			try (OutputStream out1 = new BufferedOutputStream(new CipherOutputStream(new FileOutputStream(tmpFile), cipher), 10240)){
				out = out1;
				TypedQuery<byte[]> tq1 = em.createNamedQuery("MdmFile.selectSegmentData", byte[].class);
				tq1.setParameter("param1", mdmFile.getMdmFileId());
				long transfered = 0;
				int currentIndex = 0;
				// Segments are fetched by index from 0 until the decrypted byte count reaches the
				// file size; e.g. size 25000 with 10000-byte segments reads indices 0, 1 and 2,
				// and size 0 queries nothing.
				while (transfered < mdmFile.getSize())
				{
					tq1.setParameter("param2", currentIndex);
					byte[] result = tq1.getSingleResult();
					em.clear();
					result = AES.decrypt(result, mdmFileDecryptionKey);
					out.write(result);
					out.flush();
					transfered += result.length;
					currentIndex++;
				}
			} // try with Resources - out is closed in any case
		}
		catch (Exception e) {
			//catch is necessary because query.getSingleResult() may throw exceptions
			throw new IOException("could not write encrypted file system file for " + mdmFile, e);
		}
		return entry;
	}

	// Runs every three minutes at second 35, is not kept across restarts, and is also called once
	// from init.
	@Schedule(minute="*/3", second="35", hour="*", persistent=false)
	private void clearSmcFileDir() {
		synchronized (smcFileEntries) {
			// The configured age is in milliseconds; e.g. 600000 at time T drops entries last
			// opened before T minus 600000.
			final long maxLastAccess = System.currentTimeMillis() - config.getConfigFileSystemMaxAccessAge();
			Collection<FileEntry> entries = smcFileEntries.values();
			Iterator<FileEntry> iterator = entries.iterator();
			while (iterator.hasNext()) {
				FileEntry entry = iterator.next();
				if (entry.getLastAccess().getTime() < maxLastAccess) {
					LOGGER.info("last access for file \"" + entry.getFilePath() + "\" is older than " + new Date(maxLastAccess) + " deleting file on file system");
					iterator.remove();
				}
			}
			// Every file in the data directory that no remaining entry points to is deleted,
			// including the files of entries just expired.
			File[] fileList = smcFileDir.listFiles();
			if (fileList != null) {
				for (File file : fileList) {
					boolean found = false;
					// loop over all entries and check if the file is in the map of entries
					for (FileEntry entry : smcFileEntries.values()) {
						if (file.getAbsolutePath().equals(entry.getFilePath())) {
							found = true;
							break;
						}
					}
					if (!found) {
						LOGGER.info("delete unused file \"" + file.getAbsolutePath() + "\"");
						if (!file.delete()) {
							LOGGER.error("could not delete unused tmp file \"" + file.getAbsolutePath() + "\"");
						}
					}
				}
			}
		}
	}

	// Only builds a unique path from a random UUID; no file is created.
	public String getTmpFilePath() {
		return smcTmpDir.getPath() + File.separator + UUID.randomUUID().toString();
	}

	public void deleteTmpFile(final File file) {
        // The parent path is compared case-insensitively with the tmp directory's absolute path,
        // and any other location is refused.
        if (!(file.getParent().equalsIgnoreCase(smcTmpDir.getAbsolutePath()))) {
            throw new IllegalArgumentException("Can only delete tmp files");
        }
		if (file.delete()) {
			LOGGER.info("Deleted " + file.getName());
		} else {
			LOGGER.info("Failed deleting " + file.getName());
		}
	}

	void clearTmpDir() {
		LOGGER.info("Clearing SMC temp folder");
		if (smcTmpDir != null) {
			File[] listFiles = smcTmpDir.listFiles();
			if (listFiles != null) {
				for (File file : listFiles) {
					// Only regular files are deleted; subdirectories stay.
					if (file != null && file.isFile()) {
						deleteTmpFile(file);
					}
				}
			}
		}
	}
}
