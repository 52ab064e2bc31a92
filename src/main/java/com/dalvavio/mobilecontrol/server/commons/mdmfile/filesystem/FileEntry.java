/*
 * Holds what the server needs to read one encrypted temporary copy of an MDM file: the copy's
 * path, its own AES key and IV, the MDM file id, how many streams are currently reading it, and
 * when it was last opened. FileSystemDAO creates these entries and changes the counter and access
 * time while holding its entry map's lock.
 */
package com.dalvavio.mobilecontrol.server.commons.mdmfile.filesystem;

import java.util.Date;

import org.bouncycastle.util.Arrays;

/**
 * This bean represents a MDM file in file system as secure MDM files
 */
public class FileEntry {

	private String  filePath;
	private byte[]  decryptionKey;
	private byte[]  initVector;
	private int     numberOfOpenStreams;
	/**
	 * Stays null until FileSystemDAO sets it on the first open.
	 */
	private Date    lastAccess;
	private Long 	mdmFileId;

	public FileEntry(String filePath, byte[] decryptionKey,
			byte[] iv, Long mdmFileId) {
		this.filePath = filePath;
		// Key and IV are copied, so later changes to the caller's arrays do not reach the entry.
		this.decryptionKey = Arrays.clone(decryptionKey);
		this.initVector = Arrays.clone(iv);
		this.mdmFileId = mdmFileId;
		numberOfOpenStreams = 0;
	}

	public byte[] getInitVector()
	{
		return initVector;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(final String filePath) {
		this.filePath = filePath;
	}

	public byte[] getDecryptionKey() {
		return decryptionKey;
	}

	public void setDecryptionKey(final byte[] decryptionKey) {
		this.decryptionKey = decryptionKey;
	}

	public int getNumberOfOpenStreams() {
		return numberOfOpenStreams;
	}

	public void setNumberOfOpenStreams(final int numberOfOpenStreams) {
		this.numberOfOpenStreams = numberOfOpenStreams;
	}

	public Date getLastAccess() {
		return lastAccess;
	}

	public void setLastAccess(final Date lastAccess) {
		this.lastAccess = lastAccess;
	}

	public Long getMdmFileId() {
		return mdmFileId;
	}

	public void setMdmFileId(final Long mdmFileId) {
		this.mdmFileId = mdmFileId;
	}
}
