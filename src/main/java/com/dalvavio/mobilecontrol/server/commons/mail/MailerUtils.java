/*
 * Builds javax.mail MimeBodyPart objects for outgoing mail: inline PNG images (a product logo and
 * a QR code) that an HTML body can reference by content ID, and attachments for an error text, an
 * error JSON, a provisioning package and a zipped device log. Every method follows the same steps:
 * create a new part, set disposition, file name and content ID, then wrap the bytes in a
 * ByteArrayDataSource behind a DataHandler. Each call returns a new part, which fits the
 * MimeBodyPart array accepted by Mailer.sendHtmlMail.
 */
package com.dalvavio.mobilecontrol.server.commons.mail;

import com.dalvavio.mobilecontrol.server.commons.tools.qrcode.QRCodeUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.util.ByteArrayDataSource;

/**
 * Utility class for Mailer.
 */
public class MailerUtils {

    /**
     * Standard SMTP ports: 587 for submission upgraded with STARTTLS, 465 for a connection that is
     * TLS from the start, and 25 for plain SMTP.
     */
    public static final int SMTP_PORT_TLS   = 587;
    public static final int SMTP_PORT_SSL   = 465;
    public static final int SMTP_PORT_PLAIN = 25;


    /**
     * Only static helpers live here, so the private constructor blocks instantiation.
     */
    private MailerUtils() {
    }

    public static MimeBodyPart getProductLogoAsMimeBodyPart(byte[] productLogoBytes) throws MessagingException {
        MimeBodyPart prodLogoPart = new MimeBodyPart();
        // Inline disposition asks the mail client to show the image in the body instead of listing
        // it as a file.
        prodLogoPart.setDisposition("inline");
        prodLogoPart.setFileName("product.png");
        // MIME requires angle brackets around a Content-ID; the HTML body refers to this image as
        // cid:product-logo, without the brackets.
        prodLogoPart.setContentID("<product-logo>");
        DataSource dsProd = new ByteArrayDataSource(productLogoBytes, "image/png");
        prodLogoPart.setDataHandler(new DataHandler(dsProd));
        return prodLogoPart;
    }

    public static MimeBodyPart getStringAsMimeBodyPart(String s) throws MessagingException {
        // The string is encoded as UTF-8 before it is wrapped, so non-ASCII characters keep their
        // UTF-8 byte form.
        byte[] txtBytes = s.getBytes(StandardCharsets.UTF_8);
        MimeBodyPart txtFile = new MimeBodyPart();
        txtFile.setDisposition("attachment");
        txtFile.setFileName("error-events.txt");
        txtFile.setContentID("<error-event-text>");
        DataSource dsProd = new ByteArrayDataSource(txtBytes, "text/html");
        txtFile.setDataHandler(new DataHandler(dsProd));
        return txtFile;
    }

    public static MimeBodyPart getJsonStringAsMimeBodyPart(String s) throws MessagingException {
        byte[] jsonBytes = s.getBytes(StandardCharsets.UTF_8);
        MimeBodyPart jsonFile = new MimeBodyPart();
        jsonFile.setDisposition("attachment");
        jsonFile.setFileName("error.json");
        jsonFile.setContentID("<error-json>");
        // The JSON is labelled as generic binary content (application/octet-stream), not as
        // application/json.
        DataSource dsProd = new ByteArrayDataSource(jsonBytes, "application/octet-stream");
        jsonFile.setDataHandler(new DataHandler(dsProd));
        return jsonFile;
    }

    public static MimeBodyPart getQRCodeAsMimeBodyPart(String qrCodeUrl)
            throws IOException, MessagingException {
        MimeBodyPart qrCodePart = new MimeBodyPart();
        qrCodePart.setDisposition("inline");
        qrCodePart.setFileName("qr-code.png");
        qrCodePart.setContentID("<qr-code-content>");
        // QRCodeUtils turns the URL text into PNG image bytes, which become the inline image with
        // content ID qr-code-content.
        byte[] qrCodeData = QRCodeUtils.createPNGQRCode(qrCodeUrl, 210, 210, 0);
        DataSource ds = new ByteArrayDataSource(qrCodeData, "image/png");
        qrCodePart.setDataHandler(new DataHandler(ds));
        return qrCodePart;
    }

    public static MimeBodyPart getPpkgFileAsMimeBodyPart(byte[] ppkgFileBytes)
            throws MessagingException {
        MimeBodyPart ppkgFilePart = new MimeBodyPart();
        // MimeBodyPart.ATTACHMENT holds the same "attachment" value that the text and JSON parts
        // set as a literal.
        ppkgFilePart.setDisposition(MimeBodyPart.ATTACHMENT);
        ppkgFilePart.setFileName("DalvavioMobile.ppkg");
        ppkgFilePart.setContentID("<ppkg-file>");
        DataSource ppkgDataSource = new ByteArrayDataSource(ppkgFileBytes, "application/octet-stream");
        ppkgFilePart.setDataHandler(new DataHandler(ppkgDataSource));
        return ppkgFilePart;
    }

    public static MimeBodyPart getLogFileAsMimeBodyPart(byte[] logFileBytes)
            throws MessagingException {
        MimeBodyPart logFilePart = new MimeBodyPart();
        logFilePart.setDisposition(MimeBodyPart.ATTACHMENT);
        logFilePart.setFileName("DeviceLogs.zip");
        logFilePart.setContentID("<log-file>");
        DataSource logFileDataSource = new ByteArrayDataSource(logFileBytes, "application/octet-stream");
        logFilePart.setDataHandler(new DataHandler(logFileDataSource));
        return logFilePart;
    }
}
