package com.dalvavio.mobilecontrol.server.commons.tools.macospkg;

import com.dalvavio.mobilecontrol.server.commons.exception.PKGParseException;
import com.dalvavio.mobilecontrol.server.commons.tools.XMLTools;
import com.sprylab.xar.FileXarSource;
import com.sprylab.xar.XarEntry;
import com.sprylab.xar.XarHeader;
import com.sprylab.xar.XarSource;
import com.sprylab.xar.toc.TocFactory;
import com.sprylab.xar.toc.model.Data;
import com.sprylab.xar.toc.model.Encoding;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okio.Okio;
import okio.Source;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MacOsPkgTools {

    private static final String DISTRIBUTION_NAME = "Distribution";

    private static final String PACKAGEINFO_NAME = "PackageInfo";

    // XML elements
    private static final String ELEMENT_TITLE = "title";

    private static final String ELEMENT_PRODUCT = "product";

    private static final String ELEMENT_PKG_INFO = "pkg-info";

    private static final String ELEMENT_PKG_REF = "pkg-ref";

    private static final String ELEMENT_BUNDLE = "bundle";

    private static final String ELEMENT_BUNDLE_VERSION = "bundle-version";

    // XML attributes
    private static final String ATTRIBUTE_ID = "id";

    private static final String ATTRIBUTE_VERSION = "version";

    private static final String ATTRIBUTE_IDENTIFIER = "identifier";

    private static final String ATTRIBUTE_CFBUNDLEVERSION = "CFBundleVersion";

    /**
     * Reads the package metadata file from a XAR archive and fills name, identifier, version and
     * component items. Missing archive entries and parse errors are all rethrown as
     * PKGParseException.
     */
    public MacOsPkgData decodePkgData(File file) throws PKGParseException {
        try {
            final MacOsPkgData pkgData = new MacOsPkgData();
            final XarSource xar = createXarSource(file);

            // Distribution is preferred over PackageInfo if both are inside the archive
            XarEntry infoFile = null;
            infoFile = xar.getEntry(DISTRIBUTION_NAME); // may be null
            if (infoFile == null) {
                infoFile = xar.getEntry(PACKAGEINFO_NAME);
            }
            if (infoFile == null) {
                // Caught below and wrapped into PKGParseException like the other failures.
                throw new IllegalArgumentException("no package info file found");
            }

            Document doc = null;

            // BZIP2 encoded entries are unwrapped first, then read normally.
            if (Encoding.BZIP2 == getEncoding(xar, infoFile)) {
                // embedded try-with-resource needed so closing streams happens properly
                try (BZip2CompressorInputStream in = new BZip2CompressorInputStream(
                        Okio.buffer(getRawSource(xar, infoFile)).inputStream())) {
                    final DocumentBuilderFactory dbf = XMLTools.getHardenedDocumentBuilderFactory();
                    final DocumentBuilder db = dbf.newDocumentBuilder();
                    doc = db.parse(in);
                }
            }
            else {
                try (InputStream in = infoFile.getInputStream()) {
                    final DocumentBuilderFactory dbf = XMLTools.getHardenedDocumentBuilderFactory();
                    final DocumentBuilder db = dbf.newDocumentBuilder();
                    doc = db.parse(in);
                }
            }

            // Extraction order matters: each later step may overwrite identifier and version, so
            // pkg-info wins over product, and pkg-ref only fills them if still empty.
            if (doc != null) {
                doc.getDocumentElement().normalize();
                extractTitleData(pkgData, doc);
                extractPreoductData(pkgData, doc);
                extractPkgInfoData(pkgData, doc);
                extractPkgRefData(pkgData, doc);
            }

            return pkgData;
        }
        catch (final ParserConfigurationException | SAXException | IOException
                | IllegalArgumentException e) {
            throw new PKGParseException("could not parse XAR archive file", e);
        }
    }

    // The ToC record (encoding, heap offset and length) of a top-level entry, null if there is
    // none; XarEntry does not expose it.
    private static Data getTocData(final XarSource xar, final XarEntry entry) throws IOException {
        try (InputStream in = xar.getToCStream()) {
            for (final com.sprylab.xar.toc.model.File tocFile : TocFactory.fromInputStream(in).getFiles()) {
                if (entry.getName().equals(tocFile.getName())) {
                    return tocFile.getData();
                }
            }
            return null;
        } catch (final IOException e) {
            throw e;
        } catch (final Exception e) {
            throw new IOException("could not read the toc of the xar archive", e);
        }
    }

    private static Encoding getEncoding(final XarSource xar, final XarEntry entry) throws IOException {
        final Data data = getTocData(xar, entry);
        return data != null ? data.getEncoding() : null;
    }

    // The still encoded bytes of the entry: the heap starts behind the header and the compressed ToC.
    private static Source getRawSource(final XarSource xar, final XarEntry entry) throws IOException {
        final Data data = getTocData(xar, entry);
        final XarHeader header = xar.getHeader();
        return xar.getRange(header.getSize().longValue() + header.getTocLengthCompressed().longValue() + data.getOffset(),
                data.getLength());
    }

    /**
     * Kept protected so a subclass can supply a different XarSource.
     */
    protected XarSource createXarSource(final File file) {
        return new FileXarSource(file);
    }

    /**
     * Parse the PKG_REF data
     *
     * @param pkgData
     *         Reference to package data
     * @param doc
     *         XML structure of package info file
     */
    private void extractPkgRefData(MacOsPkgData pkgData, Document doc) {
        // List all PKG_REF elements
        final NodeList nodeList = doc.getElementsByTagName(ELEMENT_PKG_REF);
        // Check all PKG_REF elements with id attribute and with version attribute
        List<Element> pkgRefsIdVersion = selectPkgRefsWithAttributes(nodeList, true, true);
        for (Element tempElement : pkgRefsIdVersion) {
            // Only the first pkg-ref with both id and version sets identifier and version, and
            // only if no earlier step set an identifier.
            if (StringUtils.isEmpty(pkgData.getIdentifier())) {
                pkgData.setIdentifier(tempElement.getAttribute(ATTRIBUTE_ID));
                pkgData.setVersion(tempElement.getAttribute(ATTRIBUTE_VERSION));
            }
        }
        // Check all PKG_REF elements with id attribute and without version attribute.
        // These elements contain the IDs and versions of the installed components.
        List<Element> pkgRefsId = selectPkgRefsWithAttributes(nodeList, true, false);
        for (Element tempElement : pkgRefsId) {
            // Add installed components only if this is not the package identifier
            if (StringUtils.isNotEmpty(pkgData.getIdentifier())
                    && !pkgData.getIdentifier().equals(tempElement.getAttribute(ATTRIBUTE_ID))) {
                MacOsPkgDataItem dataItem = new MacOsPkgDataItem();
                Element bundleVersion = getElement(tempElement, ELEMENT_BUNDLE_VERSION);
                if (bundleVersion != null) {
                    Element bundle = getElement(bundleVersion, ELEMENT_BUNDLE);
                    // Items are only added when both bundle-version and a nested bundle element
                    // exist; otherwise the reference is ignored.
                    if (bundle != null) {
                        dataItem.setIdentifier(bundle.getAttribute(ATTRIBUTE_ID));
                        dataItem.setVersion(bundle.getAttribute(ATTRIBUTE_CFBUNDLEVERSION));
                        pkgData.addItem(dataItem);
                    }
                }
            }
        }
    }

    /**
     * Parse the PKG_INFO data
     *
     * @param pkgData
     *         Reference to package data
     * @param doc
     *         XML structure of package info file
     */
    private void extractPkgInfoData(MacOsPkgData pkgData, Document doc) {
        Element element = getElement(doc, ELEMENT_PKG_INFO);
        if (element != null) {
            pkgData.setIdentifier(element.getAttribute(ATTRIBUTE_IDENTIFIER));
            pkgData.setVersion(element.getAttribute(ATTRIBUTE_VERSION));
        }
    }

    /**
     * Parse the PRODUCT data
     *
     * @param pkgData
     *         Reference to package data
     * @param doc
     *         XML structure of package info file
     */
    private void extractPreoductData(MacOsPkgData pkgData, Document doc) {
        Element element = getElement(doc, ELEMENT_PRODUCT);
        if (element != null) {
            // Both attributes are required so identifier and version are always set together from
            // the same element.
            if (element.hasAttribute(ATTRIBUTE_ID) && element.hasAttribute(ATTRIBUTE_VERSION)) {
                pkgData.setIdentifier(element.getAttribute(ATTRIBUTE_ID));
                pkgData.setVersion(element.getAttribute(ATTRIBUTE_VERSION));
            }
        }
    }

    /**
     * Parse the TITLE data
     *
     * @param pkgData
     *         Reference to package data
     * @param doc
     *         XML structure of package info file
     */
    private void extractTitleData(MacOsPkgData pkgData, Document doc) {
        Element element = getElement(doc, ELEMENT_TITLE);
        if (element != null) {
            pkgData.setName(element.getTextContent());
        }
    }

    /**
     * Selects pkg-ref elements whose presence of id and version attributes exactly matches the
     * flags; with hasVersion false, elements that have a version are excluded.
     */
    private List<Element> selectPkgRefsWithAttributes(
            NodeList nodes, boolean hasId, boolean hasVersion) {
        List<Element> resultList = new ArrayList<Element>();
        Node node;
        Element element;
        for (int i = 0; i < nodes.getLength(); i++) {
            node = nodes.item(i);

            if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
                element = (Element) node;
                if (element.hasAttribute(ATTRIBUTE_ID) == hasId
                        && element.hasAttribute(ATTRIBUTE_VERSION) == hasVersion) {
                    resultList.add(element);
                }
            }
        }
        return resultList;
    }

    /**
     * This method can be used to get an Element from Document or Element root element.
     *
     * @param obj
     *         Document or Element root element
     * @param elementTag
     *         Element tag that will be enquired
     * @return Element if found, otherwise NULL
     */
    private Element getElement(Object obj, String elementTag) {
        if (obj instanceof Document) {
            return getElementFromDoc((Document) obj, elementTag);
        }
        else if (obj instanceof Element) {
            return getElementFromElement((Element) obj, elementTag);
        }
        return null;
    }

    private Element getElementFromDoc(Document doc, String elementTag) {
        final NodeList nodeList = doc.getElementsByTagName(elementTag);
        final Node node = nodeList.item(0);
        if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
            return (Element) node;
        }
        return null;
    }

    private Element getElementFromElement(Element element, String tagName) {
        NodeList nList = element.getElementsByTagName(tagName);
        Node nNode = nList.item(0);
        if (nNode != null && nNode.getNodeType() == Node.ELEMENT_NODE) {
            return (Element) nNode;
        }
        return null;
    }
}
