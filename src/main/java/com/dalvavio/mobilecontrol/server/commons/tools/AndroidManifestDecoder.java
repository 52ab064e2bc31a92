package com.dalvavio.mobilecontrol.server.commons.tools;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helper to decode the Android Manifest data structure of an APK file to strings.<br>
 * <br>
 * In fact will find a name in the XML structure and the appropriate value/attribute for it <br>
 */
public final class AndroidManifestDecoder {

    /**
     * Private constructor prevent instantiation.
     */
    private AndroidManifestDecoder() {
    }

    /**
     * 8 Bit UTF-8 or 16 Bit UTF-16 encoding
     */
    private static final int UTF8_FLAG = 0x00000100;

    /**
     * If this bit is set a resource index is found in AXmlResourceMap and used as attribute name. In this case
     * mAttributeName contains this index
     */
    public static final int MASK_FLAG_RESOURCE = 0x1000000;

    private static final int SIZEOF_INT = 4;

    private static final int SIZEOF_DWORD = 4;

    /**
     * Marks the "end document tag" of the android manifest xml, counts 4 bytes (4 * byte)
     */
    private static final int END_DOC_TAG = 0x00100101;

    /**
     * Marks the "start tag" of the android manifest xml, counts 4 bytes (4 * byte)
     */
    private static final int START_TAG = 0x00100102;

    /**
     * Marks the "end tag" of the android manifest xml, counts 4 bytes (4 * byte)
     */
    private static final int END_TAG = 0x00100103;

    /**
     * This is the start of each of the string arrays
     */
    private static final int OFFSET_STRING_INDEX_TABLE = 0x24;

    private static final int OFFSET_END_OF_STRING_TABLE = 0x0C;

    private static final int OFFSET_NUMBER_OF_STRING_IN_TABLE = 0x10;

    /**
     * Length of the xml start tag
     */
    private static final int SIZEOF_XML_START_TAG = 0x24;

    /**
     * Offset of the stringindex tag name off the xml start tag data
     */
    private static final int OFFSET_STRINGINDEX_TAG_NAME = 0x14;

    /**
     * Offset of the attribute number of the start tag
     */
    private static final int OFFSET_NUMBER_OF_ATTRIBUTES = 0x1C;

    /**
     * Length of the xml end tag
     */
    private static final int SIZEOF_XML_END_TAG = 0x18;

    /**
     * Length of each attribute
     */
    private static final int SIZEOF_XML_ATTRIBUTE = 0x14;

    /**
     * Offset of the name of the attribute off the attribute in bytes
     */
    private static final int OFFSET_STRINGINDEX_ATTRIBUTE_NAME = 0x04;

    /**
     * Offset of the value of the attribute off the attribute in bytes
     */
    private static final int OFFSET_STRINGINDEX_ATTRIBUTE_VALUE = 0x08;

    /**
     * Offset of the integer value of the attribute off the attribute in bytes
     */
    private static final int OFFSET_INTEGER_ATTRIBUTE_VALUE = 0x10;

    /**
     * Offset of the flags of the attribute off the attribute in bytes
     */
    private static final int OFFSET_FLAG_ATTRIBUTE_VALUE = 0x0C;

    /**
     * Offset of the string chunk chunk flag
     */
    private static final int OFFSET_STRING_CHUNK_FLAG = 0x18;

    /**
     * Holds one matched attribute. foundId counts the matching start tags seen so far, starting at
     * 1, so attributes of the same node share an id.
     */
    public static class DataContainer {
        private final int mFoundId;
        private final String mName;
        private final String mData;
        private final int mFlags;

        public DataContainer(final int foundId, final String name, final String data,
                final int flags) {
            this.mName = name;
            this.mData = data;
            this.mFlags = flags;
            this.mFoundId = foundId;
        }

        public String getName() {
            return this.mName;
        }

        public String getData() {
            return this.mData;
        }

        public int getFlags() {
            return this.mFlags;
        }

        public int getFoundId() {
            return this.mFoundId;
        }
    }

    /**
     * Extracts a whole node from the XML stored datastructure XML structure.
     *
     * @param xml
     *            the xml structure in a byte array
     * @param nodeHierarchy
     *            the hierarchy in the xml data structure for example (manifest/application/provides/meta-data)
     * @return all attributes of the matching nodes
     */
    public static List<DataContainer> getXMLNode(final byte[] xml, final String nodeHierarchy) {
        // An empty path segment, as in "manifest//x", becomes an empty name that never matches a
        // tag.
        final String[] hierarchyInArray = nodeHierarchy.split("/");
        return getXMLData(xml, hierarchyInArray, null /* attribute */, true /* multipleStrings */);
    }

    /**
     * Extracts the data out of the manifest data structure.
     *
     * @param xml
     *            the xml structure in a byte array
     * @param nodeHierarchy
     *            the hierarchy in the xml data structure for example (manifest/application/provides/meta-data)
     * @param attribute
     *            name of the attribute (to extract multiple data sets: meta-items and receivers)
     * @param multipleStrings
     *            do extract multiple values
     * @return the data
     */
    public static List<DataContainer> getXMLData(final byte[] xml, final String nodeHierarchy, final String attribute,
            final boolean multipleStrings) {

        final String[] hierarchyInArray = nodeHierarchy.split("/");
        return getXMLData(xml, hierarchyInArray, attribute, multipleStrings);
    }

    /**
     * Extracts the data out of the manifest data structure.
     *
     * @param xml
     *            the xml structure in a byte array
     * @param nodeHierarchy
     *            the hierarchy in the xml data structure for example { "manifest", "application", "provides",
     *            "meta-data }
     * @param attribute
     *            name of the attribute (to extract multiple data sets: meta-items and receivers)
     * @param multipleStrings
     *            do extract multiple values
     * @return the data
     */
    public static List<DataContainer> getXMLData(final byte[] xml, final String[] nodeHierarchy,
            final String attribute, final boolean multipleStrings) {

        final ArrayList<DataContainer> stringList = new ArrayList<>();
        // Data shorter than the header returns null, not an empty list; callers must handle both.
        if (xml == null || xml.length < OFFSET_STRING_INDEX_TABLE) {
            return null;
        }

        // All header fields are read as little-endian 32-bit ints.
        final int numberStrings = byteArrayToInteger(xml, OFFSET_NUMBER_OF_STRING_IN_TABLE);

        // Rejects a string count whose index table would run past the end of the data. For
        // example, 1000 bytes allow at most (1000 - 36) / 4 = 241 strings.
        if (numberStrings < 0 || numberStrings > (xml.length - OFFSET_STRING_INDEX_TABLE) / SIZEOF_INT) {
            return null;
        }

        // String flag
        final int flags = byteArrayToInteger(xml, OFFSET_STRING_CHUNK_FLAG);

        // The string data starts right after the index table. With 10 strings that is 0x24 + 40 =
        // 76.
        int offSetStringTable = OFFSET_STRING_INDEX_TABLE + numberStrings * SIZEOF_INT;

        // This is the value at offset 0x0C, used as the place to begin scanning for the first
        // START_TAG.
        int startSearch = byteArrayToInteger(xml, OFFSET_END_OF_STRING_TABLE);

        if (startSearch < 0 || startSearch > xml.length) {
            return null;
        }

        // The scan moves in 4-byte steps. If no START_TAG is found, the walk below begins at the
        // offset read above.
        for (int i = startSearch; i < xml.length - SIZEOF_DWORD; i += SIZEOF_DWORD) {
            // Search for the START_TAG
            if (byteArrayToInteger(xml, i) == START_TAG) {
                startSearch = i;
                break;
            }
        }

        int countHierachyEntriesFound = 0;
        int indexHierarchyToSearch = 0;
        final int numHierachyEntries = nodeHierarchy.length;

        int currentOffSet = startSearch;
        int tagIdendifier;
        int foundId = 0;
        // This walk is the tag loop: it requires a full dword at the offset and stops at
        // END_DOC_TAG or at any truncated tag.
        while (currentOffSet + SIZEOF_DWORD <= xml.length) {

            tagIdendifier = byteArrayToInteger(xml, currentOffSet);
            if (tagIdendifier == START_TAG) {
                // Reading the tag name and attribute count needs the whole 0x24-byte header.
                if (currentOffSet + SIZEOF_XML_START_TAG > xml.length) {
                    break;
                }

                final String name = getXmlString(flags, xml, offSetStringTable, currentOffSet
                        + OFFSET_STRINGINDEX_TAG_NAME);

                final int numbAttrs = byteArrayToInteger(xml, currentOffSet + OFFSET_NUMBER_OF_ATTRIBUTES);
                currentOffSet += SIZEOF_XML_START_TAG;

                // Stops when the declared attributes would not fit in the remaining bytes (20
                // bytes each).
                if (numbAttrs < 0 || numbAttrs > (xml.length - currentOffSet) / SIZEOF_XML_ATTRIBUTE) {
                    break;
                }

                // Matches only the current hierarchy level. The index stops at the last level, so
                // nested tags of the same name keep matching there.
                if (name != null && name.equals(nodeHierarchy[indexHierarchyToSearch])) {
                    countHierachyEntriesFound++;
                    if (countHierachyEntriesFound < numHierachyEntries) {
                        indexHierarchyToSearch++;
                    }
                    foundId++;

                    for (int i = 0; i < numbAttrs; i++) {
                        final String attrName = getXmlString(flags, xml, offSetStringTable, currentOffSet
                                + OFFSET_STRINGINDEX_ATTRIBUTE_NAME);

                        String attrValue = null;
                        // Attributes are collected only once every level of the path has been
                        // matched. Attributes of intermediate levels are just skipped.
                        if (countHierachyEntriesFound == numHierachyEntries) {
                            if (attribute == null || attribute.equals(attrName)) {

                                attrValue = getXmlString(flags, xml, offSetStringTable, currentOffSet
                                        + OFFSET_STRINGINDEX_ATTRIBUTE_VALUE);

                                final int flag = byteArrayToInteger(xml, currentOffSet + OFFSET_FLAG_ATTRIBUTE_VALUE);

                                // A null string means the index was negative, so the attribute
                                // holds no string and its integer value is reported in decimal
                                // text instead.
                                if (attrValue == null) {
                                    final int integerValue = byteArrayToInteger(xml, currentOffSet
                                            + OFFSET_INTEGER_ATTRIBUTE_VALUE);
                                    attrValue = Integer.toString(integerValue);
                                }

                                stringList.add(new DataContainer(foundId, attrName, attrValue, flag));

                                // In single-value mode the first match is returned at once.
                                if (!multipleStrings) {
                                    return stringList;
                                }
                            }
                        }
                        currentOffSet += SIZEOF_XML_ATTRIBUTE;
                    }
                } else {
                    // Skips the attributes of a non-matching tag without reading them.
                    for (int i = 0; i < numbAttrs; i++) {
                        currentOffSet += SIZEOF_XML_ATTRIBUTE;
                    }
                }
            } else if (tagIdendifier == END_TAG) {
                if (currentOffSet + SIZEOF_XML_END_TAG > xml.length) {
                    break;
                }

                final String name = getXmlString(flags, xml, offSetStringTable, currentOffSet
                        + OFFSET_STRINGINDEX_TAG_NAME);

                // An end tag counts only if its name equals the last matched level. The index
                // then steps back so that level is searched again.
                final int lastMatched = Math.min(countHierachyEntriesFound, numHierachyEntries) - 1;
                if (lastMatched >= 0 && nodeHierarchy[lastMatched].equals(name)) {
                    countHierachyEntriesFound--;
                    indexHierarchyToSearch = Math.min(countHierachyEntriesFound, numHierachyEntries - 1);
                }

                // Unknown data between tags is skipped one byte at a time until a known marker is
                // found.
                currentOffSet += SIZEOF_XML_END_TAG;
            } else if (tagIdendifier == END_DOC_TAG) {
                break;
            } else {
                // Skip Byte
                currentOffSet++;
            }
        } // end of while

        return stringList;
    }

    /**
     * Returns the desired string from the Android binary XML format.
     *
     * @param xml
     *            the binary data of the xml file
     * @param offStingTable
     *            offset begin of the string table
     * @param index
     *            the offset of the string index
     * @return the string, null if no string is referenced or empty String if failed
     */
    private static String getXmlString(final int flags, final byte[] xml, final int offStingTable, final int index) {

        // its index string
        final int offSetInStringIndexTable = byteArrayToInteger(xml, index);

        // A negative index, such as 0xFFFFFFFF, means no string, which the caller tells apart from
        // "".
        if (offSetInStringIndexTable < 0) {
            return null;
        }

        // The number of strings is derived from the table offset: (offStingTable - 0x24) / 4.
        if (offSetInStringIndexTable >= (offStingTable - OFFSET_STRING_INDEX_TABLE) / SIZEOF_INT) {
            return "";
        }

        final int stringOffset = byteArrayToInteger(xml,
                OFFSET_STRING_INDEX_TABLE + offSetInStringIndexTable * SIZEOF_INT);

        // The offset is relative to the start of the string data and must land inside the array.
        if (stringOffset < 0 || stringOffset >= xml.length - offStingTable) {
            return "";
        }

        final int offInStringTable = offStingTable + stringOffset;

        // return normal string
        return getXmlStringFromStringTableByOffSet(flags, xml, offInStringTable);
    }

    /**
     * Returns the string, position by on the string table offset.
     *
     * @param xml
     *            the binary data of the xml file
     * @param strOff
     *            the offset off the string
     * @return the string or empty String if failed
     */
    private static String getXmlStringFromStringTableByOffSet(final int flags, final byte[] xml,
            final int strOff) {
        String strReturn = null;
        try {
            int offset;
            // The first length is a character count, and its prefix is 1 or 2 bytes wide for
            // UTF-8, or 2 or 4 bytes wide for UTF-16.
            int characterCount = decodeLength(flags, xml, strOff);
            offset = strOff + computeLengthOffset(flags, characterCount);

            int length;
            if (isUTF8(flags)) {
                // UTF-8 strings carry a second prefix with the byte length. That length, not the
                // character count, sizes the decode.
                length = decodeLength(flags, xml, offset);
                offset += computeLengthOffset(flags, length);
            } else {
                // UTF-16 uses 2 bytes per code unit. For example, 5 characters make 10 bytes.
                length = characterCount * 2;
            }

            strReturn = new String(xml, offset, length, isUTF8(flags) ? Charset.forName("UTF-8") : Charset
                    .forName("UTF-16LE"));
        } catch (final Exception ex) {
            return "";
        }
        return strReturn;
    }

    private static int computeLengthOffset(final int flags, final int length) {
        if (isUTF8(flags)) {
            // Lengths of 128 and above use the two-byte form. For example, 200 needs 2 bytes and
            // 100 needs 1.
            return length >= 128 ? 2 : 1;
        }
        // The result is in bytes: 2 for lengths below 32768, otherwise 4.
        return 2 * (length >= 32768 ? 2 : 1);
    }

    private static boolean isUTF8(final int flags) {
        return (flags & UTF8_FLAG) != 0;
    }

    private static int decodeLength(final int flags, final byte[] xml, final int strOff) {
        if (isUTF8(flags)) {
            return decodeLengthUTF8(xml, strOff);
        }
        return decodeLengthUTF16(xml, strOff);
    }

    private static short getUnsignedByte(final byte[] xml, final int position) {
        return (short) (xml[position] & 0x00FF);
    }

    private static int decodeLengthUTF8(final byte[] xml, final int strOff) {
        int length = getUnsignedByte(xml, strOff);

        if ((length & 0x80) != 0) {
            // The high bit marks a two-byte length. For example, bytes 0x81 0x05 give (0x01 << 8)
            // | 0x05 = 261.
            length = (length & 0x7F) << 8 | getUnsignedByte(xml, strOff + 1);
        }

        return length;
    }

    private static int decodeLengthUTF16(final byte[] xml, final int strOff) {
        int length = shortLittleEndian2BigEndian(xml, strOff) & 0xFFFF;

        if ((length & 0x8000) != 0) {
            // The high bit of the first unit marks a 31-bit length spread over two 16-bit units.
            length = (length & 0x7FFF) << 16 | shortLittleEndian2BigEndian(xml, strOff + 2) & 0xFFFF;
        }

        return length;
    }

    private static int shortLittleEndian2BigEndian(final byte[] xml, final int off) {
        final int sizeofShort = 2;
        final ByteBuffer bbuf = ByteBuffer.allocate(sizeofShort);

        bbuf.order(ByteOrder.LITTLE_ENDIAN);
        bbuf.put(xml, off, sizeofShort);
        return bbuf.getShort(0);
    }

    /**
     * This throws if fewer than 4 bytes remain after off; callers check bounds first.
     */
    private static int byteArrayToInteger(final byte[] xml, final int off) {
        final ByteBuffer bbuf = ByteBuffer.allocate(SIZEOF_INT);
        bbuf.order(ByteOrder.LITTLE_ENDIAN);
        bbuf.put(xml, off, SIZEOF_INT);
        return bbuf.getInt(0);
    }
}
