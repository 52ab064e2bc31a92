/*
 * Decrypts a temp file written by FileSystemDAO as it is read, using the key and IV held in its
 * FileEntry; read, skip, reset and available go straight to the decrypting stream. Closing reports
 * back to the DAO, so the shared open-stream count drops and the last reader's close deletes the
 * file.
 */
package com.dalvavio.mobilecontrol.server.commons.mdmfile.filesystem;

import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.crypto.io.CipherInputStream;
import org.bouncycastle.crypto.modes.AEADBlockCipher;

/**
 * This class decrypts the file during reading it.
 */
public class FileSystemFileInputStream extends InputStream {
	
	private InputStream 	cipherIn;
	private FileSystemDAO 	fileSystemDAO;
	private FileEntry 		fileEntry;
	private boolean 		closed;

	public FileSystemFileInputStream(final FileSystemDAO fileSystemDAO, final FileEntry fileEntry) throws IOException {
		AEADBlockCipher cipher = AES.getSmc02Cipher(fileEntry.getDecryptionKey(), fileEntry.getInitVector(), null, false);
		cipherIn = new CipherInputStream(new FileInputStream(fileEntry.getFilePath()), cipher);
		this.fileSystemDAO = fileSystemDAO;
		this.fileEntry = fileEntry;
	}

	@Override
	public void close() throws IOException {
		if (closed) {
			return;
		}
		// The flag is set before closing, so a close that throws is not repeated by a later call.
		closed = true;
		// Only the first close decrements the shared count, so the file is not deleted under
		// another open stream.
		try {
			// The finally block lowers the DAO count even if closing the cipher stream fails.
			cipherIn.close();
		} finally {
			fileSystemDAO.closeInputStream(fileEntry);
		}
	}

	@Override
	public int read()
			throws IOException {
		return cipherIn.read();
	}

	@Override
	public int read(byte[] b) throws IOException {
		return cipherIn.read(b);
	}

	@Override
	public int available() throws IOException {
		return cipherIn.available();
	}

	@Override
	public synchronized void reset() throws IOException {
		cipherIn.reset();
	}	

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return cipherIn.read(b, off, len);
	}

	@Override
	public long skip(long n) throws IOException {
		return cipherIn.skip(n);
	}

	@Override
	public boolean markSupported() {
		return cipherIn.markSupported();
	}	
}
