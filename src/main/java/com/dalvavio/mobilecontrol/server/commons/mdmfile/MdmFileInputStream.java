/*
 * Streams the content of one MdmFile, either from an S3 object stream or by decrypting its stored
 * segments one at a time. The constructor decides which. When getRdbmsPersistence() is false, it
 * resolves the S3ObjectDAO bean through the CDI BeanManager found in JNDI and keeps its stream as
 * streamDelegate, to which read, available, close, reset and markSupported then forward. Otherwise
 * segments are fetched from the getFileSegments() map by key 0, 1, 2 and so on, each decrypted
 * with AES into buffer. The stream ends when the next key has no entry, and the read methods share
 * the segment key, buffer position and totalRead counter.
 */
package com.dalvavio.mobilecontrol.server.commons.mdmfile;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.s3.S3ObjectDAO;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.util.Set;

import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class MdmFileInputStream extends InputStream implements Closeable {

    private static final Logger LOGGER = Logger.getLogger(
            MdmFileInputStream.class);
    private MdmFile mdmFile;
    /**
     * Key of the next segment to load, not of the one in buffer; each lookup post-increments it.
     */
    private int currentSegmentIndex;
    private FileSegment currentSegment;
    /**
     * Decrypted plaintext of the current segment. It is null before the first read and after
     * close, which makes the next read load a segment.
     */
    private byte[] buffer;
    private int currentBufferIndex;
    private byte[] decryptKey;
    /**
     * Counts bytes returned from the segment path only; available subtracts it from the file size.
     */
    private long totalRead = 0l;
    /**
     * Non-null only for a non-RDBMS file whose bean lookup succeeded; every forwarding branch
     * tests this field.
     */
    private InputStream streamDelegate;

    public MdmFileInputStream(Customer customer, MdmFile mdmFile,
                              byte[] decryptKey) {
        this.mdmFile = mdmFile;
        this.decryptKey = decryptKey;
        currentSegmentIndex = 0;
        if (!mdmFile.getRdbmsPersistence()) {
            S3ObjectDAO s3ObjectDAO;
            try {
                InitialContext initialContext = new InitialContext();
                BeanManager beanManager = (BeanManager) initialContext.lookup(
                        "java:comp/BeanManager");
                Set<Bean<?>> embeans = beanManager.getBeans(S3ObjectDAO.class,
                        new Annotation[]{});
                Bean<?> bean = beanManager.resolve(embeans);
                CreationalContext<?> creationalContext = beanManager
                        .createCreationalContext(bean);
                s3ObjectDAO = (S3ObjectDAO) beanManager
                        .getReference(bean, S3ObjectDAO.class,
                                creationalContext);
                // The S3 stream is opened here in the constructor, before any read.
                streamDelegate = s3ObjectDAO.getS3ObjectStream(customer,
                        mdmFile);
            } catch (NamingException e) {
                LOGGER.error("Could not find S3ObjectDAO in jndi context", e);
            }
        }
    }

    @Override
    public int read() throws IOException {
        if (streamDelegate != null) {
            return streamDelegate.read();
        }
        // The first read loads segment 0. If key 0 is absent, as for an empty file stored with no
        // segments, the stream fails with IOException instead of ending. That IOException is not
        // caught by the DecryptionException handler.
        if (buffer == null) {
            try {
                currentSegment = mdmFile.getFileSegments()
                        .get(currentSegmentIndex++);
                if (currentSegment == null) {
                    throw new IOException("the mdm file does not contain content");
                }
                buffer = AES.decrypt(currentSegment.getSegment(), decryptKey);
                currentBufferIndex = 0;
            } catch (DecryptionException e) {
                LOGGER.error("could not decrypt mdmfile segment", e);
                throw new IOException(e);
            }
        }
        // Once the buffer is used up, the next key is loaded, and a missing key means end of
        // stream. Example: two segments of 3 plaintext bytes each give bytes on calls 1 to 6, and
        // call 7 looks up key 2, finds nothing and returns -1.
        if (currentBufferIndex >= buffer.length) {
            try {
                currentSegment = mdmFile.getFileSegments()
                        .get(currentSegmentIndex++);
                if (currentSegment == null) {
                    return -1;
                }
                buffer = AES.decrypt(currentSegment.getSegment(), decryptKey);
                currentBufferIndex = 0;
            } catch (DecryptionException e) {
                LOGGER.error("could not decrypt mdmfile segment", e);
                throw new IOException(e);
            }
        }
        totalRead++;
        // Masking with 0xFF maps the signed byte to 0..255, so a 0xFF byte is not mistaken for the
        // -1 end marker.
        return buffer[currentBufferIndex++] & 0xFF;
    }

    @Override
    public int read(byte[] b) throws IOException {
        if (streamDelegate != null) {
            return streamDelegate.read(b);
        }
        int read = 0;
        if (buffer == null) {
            try {
                currentSegment = mdmFile.getFileSegments()
                        .get(currentSegmentIndex++);
                if (currentSegment == null) {
                    throw new IOException("the mdm file does not contain content");
                }
                buffer = AES.decrypt(currentSegment.getSegment(), decryptKey);
                currentBufferIndex = 0;
            } catch (DecryptionException e) {
                LOGGER.error("could not decrypt mdmfile segment", e);
                throw new IOException(e);
            }
        }
        if (currentBufferIndex >= buffer.length) {
            try {
                currentSegment = mdmFile.getFileSegments()
                        .get(currentSegmentIndex++);
                if (currentSegment == null) {
                    return -1;
                }
                buffer = AES.decrypt(currentSegment.getSegment(), decryptKey);
                currentBufferIndex = 0;
            } catch (DecryptionException e) {
                LOGGER.error("could not decrypt mdmfile segment", e);
                throw new IOException(e);
            }
        }
        if (b.length <= buffer.length - currentBufferIndex) {
            //remaining buffer is bigger or equal than b
            System.arraycopy(buffer, currentBufferIndex, b, 0, b.length);
            read = b.length;
            currentBufferIndex += read;
        } else {
            //remaining buffer is smaller than b
            System.arraycopy(buffer, currentBufferIndex, b, 0,
                    buffer.length - currentBufferIndex);
            read = buffer.length - currentBufferIndex;
            currentBufferIndex += read;
        }
        totalRead += read;
        return read;
    }

    @Override
    public int available() {
        // On the segment path this is the file size minus bytes already returned, cast to int. An
        // IOException from the S3 stream is logged and reported as 0.
        if (streamDelegate != null) {
            int available = 0;
            try {
                available = streamDelegate.available();
            } catch (IOException e) {
                LOGGER.error("Error occured while reading s3 stream ", e);
            }
            return available;
        } else {
            return (int) (mdmFile.getSize() - totalRead);
        }
    }

    @Override
    public void close() {
        if (streamDelegate != null) {
            try {
                streamDelegate.close();
            } catch (IOException e) {
                LOGGER.error("An error occured while closing s3 stream ", e);
            }
        } else {
            CommonUtilities.clearByteArrays(buffer);
            currentSegment = null;
            buffer = null;
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        if (streamDelegate != null) {
            streamDelegate.reset();
        } else {
            currentSegmentIndex = 0;
            totalRead = 0l;
        }
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (streamDelegate != null) {
            return streamDelegate.read(b, off, len);
        }
        byte[] tmp = new byte[len];
        int read = read(tmp);
        if (read > -1) {
            System.arraycopy(tmp, 0, b, off, read);
        }
        return read;
    }

    @Override
    public long skip(long n) throws IOException {
        throw new IOException(
                "mdm input stream does not support skip operation");
    }

    @Override
    public boolean markSupported() {
        //mark is only supported if the s3 delegate stream supports it
        if (streamDelegate != null) {
            return streamDelegate.markSupported();
        }
        return false;
    }

}
