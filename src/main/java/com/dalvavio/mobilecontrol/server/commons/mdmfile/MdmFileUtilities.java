/*
 * Turns an input stream into a new, unsaved MdmFile in one of two layouts, and checks that segment
 * keys form the run 0..n-1. Outside the cloud, the content is split into AES-encrypted segments
 * marked for database persistence. In the cloud, it becomes a single segment under
 * MdmFile.S3_FILE_SEGMENT_KEY with a random UUID as S3 location. Both layouts store the hex
 * SHA-256 of the plaintext as checksum.
 */
package com.dalvavio.mobilecontrol.server.commons.mdmfile;

import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;
import org.jboss.logging.Logger;

public class MdmFileUtilities {

    /**
     * Static helpers only; the private constructor keeps the class from being instantiated.
     */
    private MdmFileUtilities() {
    }

    public static MdmFile getMdmFileFromInputStream(InputStream in,
                                                    String fileName,
                                                    String contentType,
                                                    byte[] encryptionKey,
                                                    boolean isRunningInCloud) throws IOException, EncryptionException {
        MdmFile mdmFile = new MdmFile();
        mdmFile.setMimeType(contentType);
        mdmFile.setFileName(fileName);
        MessageDigest digest = DigestUtils.getSha256Digest();
        if(!isRunningInCloud) {
            // the content is stored as encrypted segments of up to 512 KiB
            byte[] buffer = new byte[524288];
            int read, segmentCounter = 0;
            long total = 0;
            // Each read yields one segment of whatever length the stream returned, up to 524288
            // bytes. Example: 1,200,000 bytes read in full blocks give segments 0, 1 and 2 of
            // 524288, 524288 and 151424 bytes. The stream is read to its end and is not closed
            // here.
            while ((read = in.read(buffer)) >= 0) {
                FileSegment segment = new FileSegment();
                // The trimmed copy ensures the digest and the encryption see only the bytes
                // actually read, not stale buffer content.
                byte[] tmpBuffer = new byte[read];
                System.arraycopy(buffer, 0, tmpBuffer, 0, read);
                digest.update(tmpBuffer);
                segment.setSegment(AES.encrypt(tmpBuffer,
                        encryptionKey));
                // Size is the plaintext byte count, and these counts sum to the file size set
                // below.
                segment.setSegmentSize((long) read);
                segment.setSegmentIndex(segmentCounter);
                mdmFile.addFileSegment(segment);
                total += read;
                segmentCounter++;
            }
            mdmFile.setSize(total);
            mdmFile.setChecksum(AdditionalStringUtils.byteToHexStr(digest.digest()));
            mdmFile.setRdbmsPersistence(true);
            mdmFile.setS3location("none");
        } else {
            byte[] data = IOUtils.toByteArray(in);
            FileSegment fileSegment = new FileSegment();
            // Raw bytes are stored without passing through AES; encryptionKey is not used in this
            // branch.
            fileSegment.setSegment(data);
            FileSegmentPK fileSegmentPK = new FileSegmentPK();
            fileSegmentPK.setSegmentIndex(MdmFile.S3_FILE_SEGMENT_KEY);
            fileSegment.setId(fileSegmentPK);
            mdmFile.addFileSegment(fileSegment);
            mdmFile.setSize((long)data.length);
            mdmFile.setRdbmsPersistence(false);
            mdmFile.setS3location(UUID.randomUUID().toString());
            // digest is still untouched in this branch, so the checksum covers exactly data.
            mdmFile.setChecksum(AdditionalStringUtils.byteToHexStr(digest.digest(data)));
        }
        return mdmFile;
    }

    /**
     * Valid when keys 0..size-1 are all present. Example: keys {0, 1, 3} give size 3 and get(2)
     * returns null, so the result is false; an empty map is valid.
     */
    public static boolean isSegmentOrderValid(MdmFile mdmFile, Logger logger) {
        Map<Integer, FileSegment> segments = mdmFile.getFileSegments();
        for(int i = 0; i < segments.size(); i++) {
            FileSegment segment = segments.get(i);
            if(segment == null) {
                logger.debug("Segment order is invalid. FileSegments need reset.");
                return false;
            }
        }
        return true;
    }
    
    /**
     * Each value must equal its position. Example: [0, 1, 2] is valid, [0, 2, 3] fails at position
     * 1, and [0, 0] fails too. A null element throws NullPointerException on unboxing.
     */
    public static boolean isSegmentOrderValid(List<Integer> indices) {
        for (int i = 0; i < indices.size(); i++) {
            Integer segmentIndex = indices.get(i);
            if (i != segmentIndex) {
                return false;
            }
        }
        return true;
    }
}
