package com.dalvavio.mobilecontrol.server.commons.clientapi.backend.winphonemdm;

import com.dalvavio.mobilecontrol.server.commons.tools.XMLTools;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.CertInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Holds an Application Enrollment Token as received, plus the enterprise ID and signing
 * certificate read out of its decoded XML.
 */
public class ApplicationEnrollmentToken implements Serializable {
  private static final long serialVersionUID = -6001211950281303292L;

  private String enrollmentToken;
  private String enterpriseId;
  private CertInfo enterpriseCertificateInfo;

  /**
   * constructor
   *
   * @param enrollmentToken AET string
   */
  public ApplicationEnrollmentToken(final String enrollmentToken) throws IOException {
    this.enrollmentToken = enrollmentToken;
    // The token string is Base64 of an XML document; the parser below reads the decoded bytes, not
    // the string.
    byte[] decodedToken = Base64.decodeBase64(enrollmentToken);

    Document doc = null;
    try {
      doc = XMLTools.getHardenedDocumentBuilderFactory().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(decodedToken)));
    } catch (Exception e) {
      throw new IOException("could not parse AET \"" + enrollmentToken + "\"", e);
    }
    // When several EnterpriseId elements carry a non-empty Value, the last one in document order
    // wins; empty values never overwrite an earlier one.
    if (doc != null) {
      NodeList nodeCandidates = doc.getElementsByTagName("EnterpriseId");
      int count = nodeCandidates.getLength();
      for (int i = 0; i < count; i++) {
        Node node = nodeCandidates.item(i);
        if (node.getNodeType() == Node.ELEMENT_NODE) {
          Element elem = (Element) node;
          String value = elem.getAttribute("Value");
          if (value != null && value.length() > 0) {
            this.enterpriseId = value;
          }
        }
      }
      // Each KeyInfo element overwrites the certificate, so the last one is kept; its last child's
      // text is taken as the encoded certificate.
      nodeCandidates = doc.getElementsByTagName("KeyInfo");
      count = nodeCandidates.getLength();
      for (int i = 0; i < count; i++) {
        Node node = nodeCandidates.item(i);
        if (node.getNodeType() == Node.ELEMENT_NODE) {
          Element element = (Element) node;
          Node theNode = element.getLastChild();
          try {
            enterpriseCertificateInfo = CertInfo.readCertificate(theNode.getTextContent());
          } catch (Exception e) {
            // Any failure reading the certificate aborts construction, so a constructed token
            // either has the certificate of its last KeyInfo or has no KeyInfo at all.
            throw new IOException("could not read certificate \"" + theNode.getTextContent() + "\"", e);
          }
        }
      }
    }
  }

  /**
   * utility method for reading a enrollment token from an input stream and convert it to an instance of this
   * class
   *
   * @param in input stream of AET XML file
   * @return instance of ApplicationEnrollmentToken with values from the stream
   * @throws IOException on errors
   */
  public static ApplicationEnrollmentToken readApplicationEnrollmentToken(final InputStream in) throws IOException {
    // Reads the whole stream into memory in 1 KB chunks and always closes the stream, even when
    // reading fails.
    byte[] buf = new byte[1024];
    ByteArrayOutputStream bout = new ByteArrayOutputStream();

    try {
      int read;
      while ((read = in.read(buf)) > 0) {
        bout.write(buf, 0, read);
      }
    } finally {
      in.close();
    }

    // The file content is treated as UTF-8 text and handed over as the Base64 token string.
    return new ApplicationEnrollmentToken(new String(bout.toByteArray(), StandardCharsets.UTF_8));
  }

  /**
   * Method to read an enrollment token from AETX file format. The EnrollmentToken is stored Base64 encoded and the
   * enterpriseId is available in additional data attributes.
   *
   * @param in input stream of AETX file
   * @return instance of ApplicationEnrollmentToken with values from the stream
   * @throws IOException on errors
   */
  public static ApplicationEnrollmentToken readApplicationEnrollmentTokenFromAETX(final InputStream in) throws IOException {
    // The AETX document is searched for a parm named EnrollmentToken; its value becomes the token
    // and the type attribute of a parent characteristic element becomes the enterprise ID.
    Document doc = null;
    try {
      doc = XMLTools.getHardenedDocumentBuilderFactory().newDocumentBuilder().parse(in);
    } catch (Exception e) {
      throw new IOException("could not parse aetx file", e);
    }
    String token = null;
    String enterpriseId = null;
    if (doc != null) {
      NodeList nodeCandidates = doc.getElementsByTagName("parm");
      int count = nodeCandidates.getLength();
      for (int i = 0; i < count; i++) {
        Node node = nodeCandidates.item(i);
        if (node.getNodeType() == Node.ELEMENT_NODE) {
          Element elem = (Element) node;
          String name = elem.getAttribute("name");
          if ("EnrollmentToken".equals(name)) {
            token = elem.getAttribute("value");
            // The cast assumes the parm's parent is an element; the name check follows only after
            // the cast.
            Element enterpriseElement = (Element) node.getParentNode();
            if ("characteristic".equals(enterpriseElement.getNodeName())) {
              if (enterpriseElement.getAttribute("type").length() > 0) {
                enterpriseId = enterpriseElement.getAttribute("type");
              }
            }
          }
        }
      }
    }
    // Both values are required; a missing token or enterprise ID fails with IOException before any
    // token parsing is attempted.
    if (token == null) {
      throw new IOException("enrollment token missing");
    }
    if (enterpriseId == null) {
      throw new IOException("enterpriseId missing");
    }
    ApplicationEnrollmentToken result = new ApplicationEnrollmentToken(token);
    // The enterprise ID from the AETX wrapper replaces any ID found inside the token XML.
    result.setEnterpriseId(enterpriseId);
    return result;
  }

  public String getEnrollmentToken() {
    return enrollmentToken;
  }

  public void setEnrollmentToken(final String enrollmentToken) {
    this.enrollmentToken = enrollmentToken;
  }

  public String getEnterpriseId() {
    return enterpriseId;
  }

  public void setEnterpriseId(final String enterpriseId) {
    this.enterpriseId = enterpriseId;
  }

  public CertInfo getEnterpriseCertificateInfo() {
    return enterpriseCertificateInfo;
  }

  /**
   * check whether the given enrollment token is less outdated than the other one
   *
   * @param other another ApplicationEnrollmentToken object that should be compared to this object
   * @return true if this object is better than the other one - the enterprise IDs must match and this object
   * must be valid longer than the other one.
   */
  public boolean isBetterThan(final ApplicationEnrollmentToken other) {
    // Any token beats no token.
    if (other == null) {
      return true;
    }
    // Throws NullPointerException if the other token has no enterprise ID; a differing ID never
    // counts as better.
    if (!other.enterpriseId.equals(this.enterpriseId)) {
      return false;
    }

    // Both tokens must carry certificate info, or this throws NullPointerException; only strictly
    // later expiry counts as better, equal dates return false.
    final Date otherValidTo = other.getEnterpriseCertificateInfo().getValidTo();
    return this.enterpriseCertificateInfo.getValidTo().after(otherValidTo);
  }
}
