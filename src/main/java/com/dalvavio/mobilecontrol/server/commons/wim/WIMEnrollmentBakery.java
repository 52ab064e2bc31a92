/*
 * Assembles a complete Windows Imaging Format image in memory that carries the provisioning XML a
 * Windows client needs to enroll against this server. createEnrollmentImage first formats the
 * per-user XML documents. It then builds a fixed tree of seven directories and seven files through
 * createEntry, which sizes each directory entry and, for files, hashes the content in
 * prepareFileDataForStorage and queues only distinct content for writing. The image is laid out in
 * order: a reserved header area, the queued file bytes, a metadata block holding the security
 * block and every directory entry, the lookup table, and the UTF-16 XML description from
 * generateXML. The header is written last at position 0, because it records where the lookup table
 * and the XML block ended up.
 */
package com.dalvavio.mobilecontrol.server.commons.wim;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.wim.elements.DirEntry;
import com.dalvavio.mobilecontrol.server.commons.wim.elements.Header;
import com.dalvavio.mobilecontrol.server.commons.wim.elements.ResourceHeader;
import com.dalvavio.mobilecontrol.server.commons.wim.elements.ResourceHeaderShort;
import com.dalvavio.mobilecontrol.server.commons.wim.elements.SecurityBlock;
import com.dalvavio.mobilecontrol.server.commons.wim.tools.SeekableByteArrayChannel;
import com.dalvavio.mobilecontrol.server.commons.wim.tools.WindowsFileTime;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import javax.enterprise.context.ApplicationScoped;
import javax.interceptor.Interceptors;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * This class builds a dynamic Windows Imaging Format (.wim) byte array which holds the enrollment
 * informations for a windows client.
 */
@ApplicationScoped
@Interceptors(DebugMethodCallInterceptor.class)
public class WIMEnrollmentBakery implements Serializable {

    private static final long serialVersionUID = 2610573569542656579L;

    /**
     * Placeholder used to build the templates below for String.format; the templates contain no
     * other percent sign, so nothing needs doubling, and argument values are inserted verbatim.
     */
    private static final String S = "%s";
    /**
     * Content of Multivariant.xml; unlike MASTER_DATASTORE_XML, RUNTIME_XML and the three
     * formatted files, it is stored without the three-byte prefix.
     */
    private static final byte[] MULTIVARIANT_XML =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Elements Type=\"Multivariant\"><Element Index=\"0\"></Element></Elements>"
                    .getBytes(StandardCharsets.UTF_8);

    /**
     * Template for AnswerFile.xml, filled in order with the user, the base URL three times and the
     * escaped secret; the base URL is put directly before each fixed service path, so a URL ending
     * in a slash yields a double slash.
     */
    private static final String ANSWER_FILE_XML
            = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<Settings xmlns=\"urn:schemas-microsoft-com:windows-provisioning\">"
            + "<Customizations>"
            + "<Common>"
            + "<Workplace>"
            + "<Enrollments>"
            + "<UPN UPN=\"" + S + "\">"
            + "<AuthPolicy>OnPremise</AuthPolicy>"
            + "<DiscoveryServiceFullUrl>" + S
            + "/EnrollmentServer/Discovery.svc</DiscoveryServiceFullUrl>"
            + "<EnrollmentServiceFullUrl>" + S
            + "/EnrollmentServer/Service.svc</EnrollmentServiceFullUrl>"
            + "<PolicyServiceFullUrl>" + S
            + "/EnrollmentServer/PolicyService.svc</PolicyServiceFullUrl>"
            + "<Secret>" + S + "</Secret>"
            + "</UPN>"
            + "</Enrollments>"
            + "</Workplace>"
            + "</Common>"
            + "</Customizations>"
            + "</Settings>";

    /**
     * Content of CommonSettings.xml, also stored without the three-byte prefix.
     */
    private static final byte[] COMMON_SETTINGS_XML =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Elements Type=\"CommonSettings\"><Element Index=\"1\"></Element></Elements>"
                    .getBytes(StandardCharsets.UTF_8);

    /**
     * Template for customizations.xml with seven placeholders: the uuid inside braces as package
     * ID, the user as both UPN and Name, the base URL three times and the escaped secret.
     */
    private static final String CUSTOMIZATIONS_XML
            = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<WindowsCustomizations>"
            + "<PackageConfig xmlns=\"urn:schemas-Microsoft-com:Windows-ICD-Package-Config.v1.0\">"
            + "<ID>{" + S + "}</ID>"
            + "<Name>DalvavioMobileEnrollment</Name>"
            + "<Version>1.0</Version>"
            + "<OwnerType>OEM</OwnerType>"
            + "<Rank>0</Rank>"
            + "</PackageConfig>"
            + "<Settings xmlns=\"urn:schemas-microsoft-com:windows-provisioning\">"
            + "<Customizations>"
            + "<Common>"
            + "<Workplace>"
            + "<Enrollments>"
            + "<UPN UPN=\"" + S + "\" Name=\"" + S + "\">"
            + "<AuthPolicy>OnPremise</AuthPolicy>"
            + "<DiscoveryServiceFullUrl>" + S
            + "/EnrollmentServer/Discovery.svc</DiscoveryServiceFullUrl>"
            + "<EnrollmentServiceFullUrl>"
            + S + "/EnrollmentServer/Service.svc</EnrollmentServiceFullUrl>"
            + "<PolicyServiceFullUrl>" + S
            + "/EnrollmentServer/PolicyService.svc</PolicyServiceFullUrl>"
            + "<Secret>" + S + "</Secret>"
            + "</UPN>"
            + "</Enrollments>"
            + "</Workplace>"
            + "</Common>"
            + "</Customizations>"
            + "</Settings>"
            + "</WindowsCustomizations>";

    /**
     * Content of MasterDatastore.xml; its path names RunTime.xml, the file stored under the Prov
     * directory of the tree.
     */
    private static final byte[] MASTER_DATASTORE_XML =
            ArrayUtils.addAll(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF},
                    ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                            + "<ConfigurationSourceList Version=\"1.0\">"
                            + "<ConfigurationSource Name=\"RunTime\""
                            + " Path=\"$(_prov)\\RunTime.xml\">"
                            + "<EventList><Event Name=\"RunTime\" />"
                            + "</EventList></ConfigurationSource>"
                            + "</ConfigurationSourceList>")
                            .getBytes(StandardCharsets.UTF_8));

    /**
     * Template for Workplace_0.provxml; same argument order as ANSWER_FILE_XML, with the user as
     * the characteristic type.
     */
    private static final String WORKPLACE_0_PROVXML
            = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>"
            + "<wap-provisioningdoc>"
            + "<characteristic type=\"Provisioning\">"
            + "<characteristic type=\"Enrollments\">"
            + "<characteristic type=\"" + S + "\">"
            + "<parm name=\"AuthPolicy\" value=\"0\" datatype=\"integer\" />"
            + "<parm name=\"DiscoveryServiceFullUrl\" value=\"" + S
            + "/EnrollmentServer/Discovery.svc\" datatype=\"string\" />"
            + "<parm name=\"EnrollmentServiceFullURL\" value=\"" + S
            + "/EnrollmentServer/Service.svc\" datatype=\"string\" />"
            + "<parm name=\"PolicyServiceFullURL\" value=\"" + S
            + "/EnrollmentServer/PolicyService.svc\" datatype=\"string\" />"
            + "<parm name=\"Secret\" value=\"" + S
            + "\" datatype=\"string\" /></characteristic></characteristic>"
            + "</characteristic>"
            + "</wap-provisioningdoc>";

    /**
     * Content of RunTime.xml; it names Workplace_0.provxml, which sits under Prov/RunTime in the
     * tree.
     */
    private static final byte[] RUNTIME_XML =
            ArrayUtils.addAll(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF},
                    ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                            + "<ConfigurationSource Version=\"1.0\">"
                            + "<ConfigurationSet Type=\"provxml\" SettingsGroup=\"Workplace\""
                            + " Data=\"$(_prov)\\RunTime\\Workplace_0.provxml\" />"
                            + "</ConfigurationSource>")
                            .getBytes(StandardCharsets.UTF_8));

    /**
     * Image description stored as the image's XML block; generateXML fills its nine placeholders
     * in order: image bytes, package ID, directory count, file count, total file bytes, then the
     * high and low timestamp parts twice.
     */
    private static final String PPKG_META
            = "<WIM>"
            + "<TOTALBYTES>" + S + "</TOTALBYTES>"
            + "<IMAGE INDEX=\"1\">"
            + "<NAME>DalvavioMobileEnrollment</NAME>"
            + "<DESCRIPTION/>"
            + "<AUTHOR>DalvavioMobile</AUTHOR>"
            + "<VERSION>1.0</VERSION>"
            + "<ALTITUDE>2000</ALTITUDE>"
            + "<RESETCLEAR>0</RESETCLEAR>"
            + "<PACKAGEID>{" + S + "}</PACKAGEID>"
            + "<DIRCOUNT>" + S + "</DIRCOUNT>"
            + "<FILECOUNT>" + S + "</FILECOUNT>"
            + "<TOTALBYTES>" + S + "</TOTALBYTES>"
            + "<HARDLINKBYTES>0</HARDLINKBYTES>"
            + "<CREATIONTIME><HIGHPART>" + S + "</HIGHPART>"
            + "<LOWPART>" + S + "</LOWPART></CREATIONTIME>"
            + "<LASTMODIFICATIONTIME><HIGHPART>" + S + "</HIGHPART>"
            + "<LOWPART>" + S + "</LOWPART></LASTMODIFICATIONTIME>"
            + "<WIMBOOT>0</WIMBOOT>"
            + "</IMAGE>"
            + "</WIM>";

    // count of resources and directories
    private static final String FILE_COUNT = "7";
    /**
     * Both counts match the tree built in createEnrollmentImage: seven directories (root,
     * CommonSettings, Multivariant, 1, 0, Prov, RunTime) and seven files, so they must change
     * whenever entries are added or removed.
     */
    private static final String DIR_COUNT = "7";

    /**
     * Creates a byte array holding the enrollment informations needed by a windows client. The wim file has some
     * places where data get stored/placed at. This routine will create the headers and the data blocks.
     *
     * @param user   the user name for enrollment, already XML-escaped by the caller.
     * @param secret the enrollment secret; it is XML-escaped here.
     * @param fqdn   the server base url, the enrollment service paths get appended to it.
     * @param uuid   a valid uuid
     * @return a byte array
     * @throws WIMEnrollmentBakeryException if any thing goes wrong
     */
    public byte[] createEnrollmentImage(final String user, final String secret,
                                        final String fqdn, final String uuid)
            throws WIMEnrollmentBakeryException {
        // Keyed by the hash code of each file's SHA-1 digest; holds one resource header per
        // distinct file content and later becomes the lookup table.
        final Map<Integer, ResourceHeader> lookupTable = new HashMap<>();
        // Distinct file contents in creation order; they are written to the image in this order.
        final Queue<FileBytesWithHeader> writeQueue = new LinkedList<>();
        // Every entry, files and directories alike, in creation order; entries are serialized back
        // to back, so this order must match the offsets computed below.
        final Queue<DirEntry> entryMetaDataQueue = new LinkedList<>();

        // The channel's underlying array becomes the returned image; any IOException from it is
        // wrapped in WIMEnrollmentBakeryException.
        try (SeekableByteArrayChannel destChannel = new SeekableByteArrayChannel()) {

            // prepare the raw xml data
            final String escapedSecret = StringEscapeUtils.escapeXml11(secret);
            // Only the secret is escaped here; the user is expected escaped by the caller and fqdn
            // goes in as is. Each formatted document is UTF-8 encoded and gets the same three-byte
            // prefix as the static XML files.
            final byte[] answerFileXmlData =
                    ArrayUtils.addAll(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF},
                            String.format(ANSWER_FILE_XML, user, fqdn, fqdn, fqdn, escapedSecret)
                                    .getBytes(StandardCharsets.UTF_8));
            final byte[] customizationXmlData =
                    ArrayUtils.addAll(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF},
                            String.format(CUSTOMIZATIONS_XML, uuid, user, user, fqdn,
                                    fqdn, fqdn, escapedSecret).getBytes(StandardCharsets.UTF_8));
            final byte[] workplacaeXmlData =
                    ArrayUtils.addAll(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF},
                            String.format(WORKPLACE_0_PROVXML, user, fqdn, fqdn, fqdn, escapedSecret)
                                    .getBytes(StandardCharsets.UTF_8));

            // running offset of the directory entries; each directory's children list ends with 8 bytes.
            final AtomicLong finisedTotalBytes = new AtomicLong(0L);
            // Size of the gap left after each run of sibling entries; the first entry is also
            // placed at 8 within the metadata block.
            final int DIR_ATT_OFFSET = 8;
            // Reserves the header area at the start of the image; file data is written from here
            // and the header is filled in at the end.
            destChannel.position(Header.LENGTH);
            int offset = DIR_ATT_OFFSET;
            // Offsets are positions inside the metadata block built below. The root has an empty
            // name, so its length stays at the base 104 bytes.
            final DirEntry rootDir = this.createEntry("", offset, null,
                    finisedTotalBytes, lookupTable, entryMetaDataQueue, writeQueue);
            // Each directory's children form one consecutive run followed by an 8-byte gap. With
            // the root at 8 and 104 bytes long, its children start at 8 + 104 + 8 = 120.
            offset += rootDir.getLength() + DIR_ATT_OFFSET;
            rootDir.setChildrenOffset(offset);
            // Root's children are CommonSettings and Multivariant; the full tree is
            // CommonSettings/{1/AnswerFile.xml, CommonSettings.xml}, Multivariant/{0,
            // Multivariant.xml}, with 0 holding customizations.xml, MasterDatastore.xml and
            // Prov/{RunTime/Workplace_0.provxml, RunTime.xml}.
            final DirEntry commonSettingsDir = this.createEntry("CommonSettings", offset, null,
                    finisedTotalBytes, lookupTable, entryMetaDataQueue, writeQueue);
            offset += commonSettingsDir.getLength();
            final DirEntry multivariantDir = this.createEntry("Multivariant", offset, null,
                    finisedTotalBytes, lookupTable, entryMetaDataQueue, writeQueue);
            offset += multivariantDir.getLength() + DIR_ATT_OFFSET;
            // CommonSettings' children start after Multivariant and the gap that closes the root's
            // run.
            commonSettingsDir.setChildrenOffset(offset);
            final DirEntry oneDir = this.createEntry("1", offset, null, finisedTotalBytes,
                    lookupTable, entryMetaDataQueue, writeQueue);
            offset += oneDir.getLength();
            final DirEntry commonSettingsXml = this.createEntry("CommonSettings.xml", offset,
                    COMMON_SETTINGS_XML, finisedTotalBytes, lookupTable,
                    entryMetaDataQueue, writeQueue);
            offset += commonSettingsXml.getLength() + DIR_ATT_OFFSET;
            multivariantDir.setChildrenOffset(offset);
            final DirEntry zeroDir = this.createEntry("0", offset, null, finisedTotalBytes,
                    lookupTable, entryMetaDataQueue, writeQueue);
            offset += zeroDir.getLength();
            final DirEntry multiVariantXml = this.createEntry("Multivariant.xml", offset,
                    MULTIVARIANT_XML, finisedTotalBytes, lookupTable,
                    entryMetaDataQueue, writeQueue);
            offset += multiVariantXml.getLength() + DIR_ATT_OFFSET;
            oneDir.setChildrenOffset(offset);
            final DirEntry answerFileXml = this.createEntry("AnswerFile.xml", offset,
                    answerFileXmlData, finisedTotalBytes, lookupTable,
                    entryMetaDataQueue, writeQueue);
            offset += answerFileXml.getLength() + DIR_ATT_OFFSET;
            // The 0 directory has three children, customizations.xml, MasterDatastore.xml and
            // Prov, so no gap follows the first two.
            zeroDir.setChildrenOffset(offset);
            final DirEntry customizationXml = this.createEntry("customizations.xml", offset,
                    customizationXmlData, finisedTotalBytes, lookupTable,
                    entryMetaDataQueue, writeQueue);
            offset += customizationXml.getLength();
            final DirEntry masterDatastoreXml = this.createEntry("MasterDatastore.xml", offset,
                    MASTER_DATASTORE_XML, finisedTotalBytes, lookupTable,
                    entryMetaDataQueue, writeQueue);
            offset += masterDatastoreXml.getLength();
            final DirEntry provDir = this.createEntry("Prov", offset, null,
                    finisedTotalBytes,
                    lookupTable,
                    entryMetaDataQueue, writeQueue);
            offset += provDir.getLength() + DIR_ATT_OFFSET;
            provDir.setChildrenOffset(offset);
            final DirEntry runTimeDir = this.createEntry("RunTime", offset, null,
                    finisedTotalBytes, lookupTable,
                    entryMetaDataQueue, writeQueue);
            offset += runTimeDir.getLength();
            final DirEntry runTimeXml = this.createEntry("RunTime.xml", offset, RUNTIME_XML,
                    finisedTotalBytes, lookupTable,
                    entryMetaDataQueue, writeQueue);
            offset += runTimeXml.getLength() + DIR_ATT_OFFSET;
            runTimeDir.setChildrenOffset(offset);
            final DirEntry workplace0Xml = this.createEntry("Workplace_0.provxml", offset,
                    workplacaeXmlData, finisedTotalBytes, lookupTable,
                    entryMetaDataQueue, writeQueue);
            // The final gap closes the last run; offset now equals the full size of the metadata
            // block.
            offset += workplace0Xml.getLength() + DIR_ATT_OFFSET;

            // write data
            long resourcesOffset = destChannel.position();
            // Only distinct contents are queued, so duplicate files take space once; each resource
            // header receives its absolute image offset before its bytes are written.
            for (final FileBytesWithHeader res : writeQueue) {
                res.getRes().getHeaderShort().setOffset(resourcesOffset);
                // remaining() is read before the write, which consumes the buffer.
                resourcesOffset += res.getBuffer().remaining();
                // Adds each queued file's size; duplicates already added theirs in
                // prepareFileDataForStorage, so the total covers all seven files.
                finisedTotalBytes
                        .addAndGet(res.getRes().getHeaderShort().getOrigSize());
                // copies the bytes from the queued ByteBuffers
                destChannel.write(res.getBuffer());
            }

            // set the resource header
            final ResourceHeaderShort headerShort = new ResourceHeaderShort();
            headerShort.setFlag((byte) 0x2);
            // The metadata block starts right after the last file's bytes.
            headerShort.setOffset(destChannel.position());
            headerShort.setSize(offset);
            headerShort.setOrigSize(headerShort.getSize());

            final ResourceHeader metaData = new ResourceHeader();
            metaData.init();
            metaData.setHeaderShort(headerShort);

            // Allocated at exactly the total from the layout above; little-endian order applies to
            // every value the blocks write.
            ByteBuffer buffer = ByteBuffer.allocateDirect(offset)
                    .order(ByteOrder.LITTLE_ENDIAN);
            final SecurityBlock securityBlock = new SecurityBlock();
            securityBlock.init();
            // The security block comes first, then every entry in creation order.
            securityBlock.write(buffer);
            for (final DirEntry entry : entryMetaDataQueue) {
                entry.write(buffer);
            }
            // Resets position to 0 and limit to capacity, so the digest covers the whole block.
            buffer.clear();
            final MessageDigest md = DigestUtils.getSha1Digest();
            md.update(buffer);
            // Digesting consumed the buffer; clearing again lets the channel write the whole
            // block.
            buffer.clear();

            metaData.setHash(md.digest());
            // Equals offset, the size already set on headerShort.
            final long metaSize = buffer.capacity();

            // copies all stuff at one time
            destChannel.write(buffer);

            metaData.getHeaderShort().setSize(metaSize);
            metaData.getHeaderShort().setCompressed(false);

            // write the lookup (offset) table
            final long lookUpOffset = destChannel.position();
            // Describes where the lookup table sits; its size is known only after the headers are
            // written.
            final ResourceHeaderShort offsetTable = new ResourceHeaderShort();
            offsetTable.setOffset(lookUpOffset);
            // Room for one header per distinct file plus one for the metadata block; the seven
            // files here all differ, which gives eight headers.
            buffer = destChannel
                    .map((int) destChannel.position(),
                            (lookupTable.size() + 1) * ResourceHeader.LENGTH)
                    .order(ByteOrder.LITTLE_ENDIAN);
            for (final ResourceHeader res : lookupTable.values()) {
                res.write(buffer);
            }
            // The metadata header goes last, after the file headers in HashMap iteration order.
            metaData.write(buffer);
            // The mapped buffer's position is taken as an absolute image offset: it marks both the
            // end of the table, giving its size, and the start of the XML block.
            final long lookUpEnd = buffer.position();
            final long offsetTableSize = lookUpEnd - offsetTable.getOffset();

            // after prepared offset table.
            offsetTable.setSize(offsetTableSize);
            offsetTable.setOrigSize(offsetTable.getSize());
            offsetTable.setFlag((byte) 0x2);

            final Header header = new Header();
            header.init();
            header.setNoCompressionFlags();
            header.setOffsetTable(offsetTable);

            // prepare xml stuff.
            final byte[] rawXmlData = generateXML((int) lookUpEnd, finisedTotalBytes.get())
                    .getBytes("UnicodeLittle");
            // The XML above is encoded with Java's UnicodeLittle charset, UTF-16 little-endian
            // with a byte-order mark, and is placed right after the lookup table; the size passed
            // to generateXML is the image length up to that point.
            final ResourceHeaderShort xmlData = new ResourceHeaderShort();
            xmlData.setFlag((byte) 0x2);
            xmlData.setOffset(lookUpEnd);
            xmlData.setSize(rawXmlData.length);
            xmlData.setOrigSize(xmlData.getSize());
            header.setXmlData(xmlData);

            buffer = destChannel.map((int) lookUpEnd, rawXmlData.length);
            buffer.put(rawXmlData);

            // Written last, since it needs the lookup table and XML locations; it fills the area
            // reserved at the start.
            buffer = destChannel.map(0, Header.LENGTH)
                    .order(ByteOrder.LITTLE_ENDIAN);
            header.write(buffer);

            return destChannel.getUnderlyingBytes();
        } catch (final IOException e) {
            throw new WIMEnrollmentBakeryException(e);
        }
    }

    /**
     * Hashes a file entry's content, stores the digest on the entry, then either counts it against
     * an existing resource or creates and queues a new one. Two files with equal bytes share one
     * stored copy whose reference count is raised.
     */
    private void prepareFileDataForStorage(final DirEntry entry,
                                           final Map<Integer, ResourceHeader> lookupTable,
                                           final Queue<FileBytesWithHeader> writeQueue,
                                           final AtomicLong finisedTotalBytes) {
        final long size = entry.getFileLength();
        final MessageDigest md = DigestUtils.getSha1Digest();
        final byte[] hash = md.digest(entry.getFileData().array());
        // store hash
        entry.setHash(hash);

        final int hashCode = Arrays.hashCode(hash);
        final ResourceHeader res = new ResourceHeader();
        final ResourceHeader existent = lookupTable.putIfAbsent(hashCode, res);
        if (existent != null) {
            existent.incrRefCount();
            // A duplicate is not queued, so its size is added to the total here instead of in the
            // write loop.
            finisedTotalBytes.addAndGet(size);
            return;
        }
        final ResourceHeaderShort header = new ResourceHeaderShort();
        res.setHash(hash);
        res.setHeaderShort(header);

        // queue the buffer itself; its bytes are written to the image later.
        writeQueue.add(new FileBytesWithHeader(entry.getFileData(), res));

        // Sizes are set after queuing; the queued pair holds this same header object, so the write
        // loop still sees them.
        header.setSize(size);
        header.setOrigSize(size);
        header.setCompressed(false);
    }

    /**
     * Builds one entry, with null fileData marking a directory, and appends it to
     * entryMetaDataQueue; files are also registered for storage. The caller must add the returned
     * entry's length to its running offset.
     */
    private DirEntry createEntry(final String fileName, final int offset,
                                 final byte[] fileData,
                                 final AtomicLong finisedTotalBytes,
                                 final Map<Integer, ResourceHeader> lookupTable,
                                 final Queue<DirEntry> entryMetaDataQueue,
                                 final Queue<FileBytesWithHeader> writeQueue)
            throws UnsupportedEncodingException {
        // directory entry.
        int len = 104;
        final boolean isDirectory = fileData == null;
        final DirEntry entry = new DirEntry(isDirectory, fileData);
        entry.init();
        entry.setOffset(offset);
        entry.setAttribute(isDirectory ? DirEntry.FILE_ATTRIBUTE_DIRECTORY : 0);
        // Only the root is created with an empty name; it gets no name bytes.
        if (StringUtils.isNotEmpty(fileName)) {
            entry.setFileName(fileName);
            // Name bytes plus two more; the unit of getFileNameLength comes from DirEntry.
            len += entry.getFileNameLength() + 2;
        }

        // Rounds to a multiple of 8 by adding 6 and clearing the low three bits: a base-only entry
        // gives 104 + 6 = 110, masked to 104; a length of 114 gives 120.
        len += 0x6;
        len &= 0xFFFFFFF8;
        entry.setLength(len);

        if (isDirectory) {
            // Directories get a zeroed 20-byte hash, the size of a SHA-1 digest, and no stored
            // resource.
            entry.setHash(new byte[20]);
        } else {
            prepareFileDataForStorage(entry, lookupTable, writeQueue,
                    finisedTotalBytes);
        }
        // Queue order is serialization order, so calls must follow the offset layout.
        entryMetaDataQueue.add(entry);

        return entry;
    }

    /**
     * Pairs a file's content buffer with its resource header so the write loop can record the
     * offset where the bytes land.
     */
    private static class FileBytesWithHeader {
        private ByteBuffer buffer;
        private ResourceHeader res;

        public FileBytesWithHeader(final ByteBuffer buffer, final ResourceHeader res) {
            this.buffer = buffer;
            this.res = res;
        }

        public ByteBuffer getBuffer() {
            return buffer;
        }

        public ResourceHeader getRes() {
            return res;
        }

    }

    /**
     * Fills PPKG_META. totalBytes is the image size before the XML block and finisedTotalBytes the
     * summed size of all files; every call uses a fresh random UUID as package ID, separate from
     * the uuid given to createEnrollmentImage.
     */
    private String generateXML(final int totalBytes, final long finisedTotalBytes) {

        // Get 64bit windows timestamp
        final long time = WindowsFileTime.fromJavaTime(System.currentTimeMillis());

        // Splits the 64-bit file time into 32-bit halves as uppercase hex without leading zeros;
        // for 0x0000000500000A0B the high part is 0x5 and the low part 0xA0B.
        final String lowPart = "0x" + Long.toHexString(time & 0xffffffffL).toUpperCase();
        final String hiPart = "0x" + Long.toHexString(time >> 32 & 0xFFFFFFFFL).toUpperCase();

        // The same timestamp serves as both creation and modification time.
        return String.format(PPKG_META,
                String.valueOf(totalBytes),
                UUID.randomUUID().toString(),
                DIR_COUNT,
                FILE_COUNT,
                String.valueOf(finisedTotalBytes),
                hiPart, lowPart,
                hiPart, lowPart);
    }
}
