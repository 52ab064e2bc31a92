/*
 * Edits the SCEP entries of one configuration. tmpScep is the entry in the form, and flat UI
 * fields (alternative subject type and value, two key-usage checkboxes) are mapped to and from its
 * fields. initDefault prepares a new entry and initScepForUuid loads an existing one, deriving the
 * UI fields from it. Before storing, setAlternativeNameForSave and setKeyUsageForSave write the UI
 * fields back into tmpScep, and addOrReplaceScep keeps it by UUID. calculateHash is also used by
 * RootCertContainer to fingerprint a certificate.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.base.sophoscontainer;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.scep.Scep;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

public class ScepContainer {
    
    /**
     * Key usage is stored as one string. setKeyUsageForSave and initScepForUuid map it both ways
     * to the two checkboxes, and "0" is written when neither is ticked.
     */
    private static final String VALUE_KEYUSAGE_SIGN = "1";
    private static final String VALUE_KEYUSAGE_ENCRYPT = "4";
    private static final String VALUE_KEYUSAGE_ENCRYPTANDSIGN = "5";

    private static final String VALUE_KEYTYPE_RSA = "RSA";
    
    /**
     * These serve both as select item values and as the state kept in alternativeSubjectType.
     */
    private static final String SCEP_ALTERNATIVE_SUBJECT_NAME_NONE = "none";
    private static final String SCEP_ALTERNATIVE_SUBJECT_NAME_URI = "uri";
    private static final String SCEP_ALTERNATIVE_SUBJECT_NAME_DNS = "dns";
    private static final String SCEP_ALTERNATIVE_SUBJECT_NAME_RFC822 = "rfc822";
    
    private static final String SCEP_KEY_SIZE_1024 = "1024";
    private static final String SCEP_KEY_SIZE_2048 = "2048";
    
    private List<Scep> scepList;
    private Scep tmpScep;
    
    private String alternativeSubjectType;
    private String subjectAltName;
    private boolean alternativeSubjectTypeNone;
    private boolean useDigitalSignature;
    private boolean useForKeyEncryption;
    private boolean configured;
    
    protected List<SelectItem> selectableAlternativeSubjectType;
    protected List<SelectItem> selectableKeySize;
    
    /**
     * A null list leaves tmpScep, the select lists and the list itself null and configured false.
     * A non-null list is kept as the same object that later methods change in place.
     */
    public ScepContainer(List<Scep> scepList, OsPlatform platform) {
        this.scepList = scepList;
        
        if (scepList != null) {
            this.initSelectables();
            this.initDefault(platform);
            this.configured = true;
        }

    }
    
    public void initSelectables() {
        selectableAlternativeSubjectType = new ArrayList<>();
        selectableAlternativeSubjectType.add(new SelectItem(SCEP_ALTERNATIVE_SUBJECT_NAME_NONE, 
            Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_none")));
        selectableAlternativeSubjectType.add(new SelectItem(SCEP_ALTERNATIVE_SUBJECT_NAME_RFC822, 
            Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_rfc822Name")));
        selectableAlternativeSubjectType.add(new SelectItem(SCEP_ALTERNATIVE_SUBJECT_NAME_DNS, 
            Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_dnsName")));
        selectableAlternativeSubjectType.add(new SelectItem(SCEP_ALTERNATIVE_SUBJECT_NAME_URI, 
            Utilities.getLocalizedMessage("config_appleiphone_editConfiguration_scep_alternativeSubjectName_settings_uniformResourceIdentifier")));
        
        selectableKeySize = new ArrayList<>();
        selectableKeySize.add(new SelectItem(SCEP_KEY_SIZE_1024, SCEP_KEY_SIZE_1024));
        selectableKeySize.add(new SelectItem(SCEP_KEY_SIZE_2048, SCEP_KEY_SIZE_2048));
    }
    
    /**
     * Each new entry gets a random UUID, RSA with 2048 as key size, and fixed URL and challenge
     * values. A subject is set only for iOS and Android; other platforms leave it unset.
     */
    public void initDefault(OsPlatform platform) {
        this.tmpScep = new Scep();
        this.tmpScep.setUuid(UUID.randomUUID().toString());

        // Also recreates the list after remove has set it to null on emptying it.
        if (this.scepList == null) {
            this.scepList = new ArrayList<>();
        }
        
        this.alternativeSubjectTypeNone = true;
        this.alternativeSubjectType = SCEP_ALTERNATIVE_SUBJECT_NAME_NONE;
        this.subjectAltName = null;
        this.useDigitalSignature = false;
        this.useForKeyEncryption = false;
        
        this.tmpScep.setKeyType(VALUE_KEYTYPE_RSA);
        this.tmpScep.setUrl("%_SCEPPROXYURL_%");
        this.tmpScep.setChallenge("%_CACHALLENGE_%");
        this.tmpScep.setKeySize(SCEP_KEY_SIZE_2048);
        
        if (OsPlatform.ios.equals(platform)) {
            this.tmpScep.setSubject("CN=%_DEVPROP(UDID)_%");
        } else if (OsPlatform.android.equals(platform)) {
            this.tmpScep.setSubject("CN=%_DEVPROP(serial_number)_%");
        }
    }
    
    /**
     * If no entry has the given UUID, tmpScep stays as it was. A null uuid throws.
     */
    public void initScepForUuid(String uuid) {
        for (Scep scep : this.scepList) {
            if (uuid.equals(scep.getUuid())) {
                this.tmpScep = scep;
            }
        }
        // The checks run in the order RFC822, DNS, URI, and later ones overwrite earlier ones, so
        // when several names are set the URI wins.
        this.alternativeSubjectType = SCEP_ALTERNATIVE_SUBJECT_NAME_NONE;
        
        if (tmpScep.getRfc822Name() != null) {
            this.subjectAltName = tmpScep.getRfc822Name();
            this.alternativeSubjectType = SCEP_ALTERNATIVE_SUBJECT_NAME_RFC822;
        }
        
        if (tmpScep.getdNSName() != null) {
            this.subjectAltName = tmpScep.getdNSName();
            this.alternativeSubjectType = SCEP_ALTERNATIVE_SUBJECT_NAME_DNS;
        }
        
        if (tmpScep.getUniformResourceIdentifier() != null) {
            this.subjectAltName = tmpScep.getUniformResourceIdentifier();
            this.alternativeSubjectType = SCEP_ALTERNATIVE_SUBJECT_NAME_URI;
        }
        
        this.alternativeSubjectTypeNone = false;
        if (this.alternativeSubjectType.equals(SCEP_ALTERNATIVE_SUBJECT_NAME_NONE)) {
            this.alternativeSubjectTypeNone = true;
        }
        
        // A null key usage leaves both checkboxes as they were from earlier state. For example "5"
        // ticks both, "1" ticks only signature, and "0" or any other value clears both.
        if (tmpScep.getKeyUsage() != null) {
            if (VALUE_KEYUSAGE_SIGN.equals(tmpScep.getKeyUsage())) {
                this.useForKeyEncryption = false;
                this.useDigitalSignature = true;
            } else if (VALUE_KEYUSAGE_ENCRYPT.equals(tmpScep.getKeyUsage())) {
                this.useForKeyEncryption = true;
                this.useDigitalSignature = false;
            } else if (VALUE_KEYUSAGE_ENCRYPTANDSIGN.equals(tmpScep.getKeyUsage())) {
                this.useForKeyEncryption = true;
                this.useDigitalSignature = true;
            } else {
                this.useForKeyEncryption = false;
                this.useDigitalSignature = false;
            }
        }
    }
    
    /**
     * Removes the first entry with that UUID. An emptied list becomes null, so addOrReplaceScep
     * would throw until initDefault creates a new list.
     */
    public void remove(String uuid) {
        boolean found = false;
        int index = 0;
        
        for (int i = 0; i < this.scepList.size(); i++) {
            if (scepList.get(i).getUuid().equals(uuid)) {
                index = i;
                found = true;
                break;
            }
        }
        
        if (found) {
            this.scepList.remove(index);
        }
        
        if (this.scepList.isEmpty()) {
            this.scepList = null;
        }
    }
    
    /**
     * Matches on UUID and appends the entry, so an edited SCEP moves to the end of the list.
     */
    public void addOrReplaceScep(Scep scep) {
        boolean found = false;
        int index = 0;
        
        for (int i = 0; i < this.scepList.size(); i++) {
            if (scepList.get(i).getUuid().equals(scep.getUuid())) {
                index = i;
                found = true;
                break;
            }
        }
        
        if (found) {
            this.scepList.remove(index);
        }
        
        this.scepList.add(scep);
    }
    
    /**
     * With a value present, only the field for the chosen type is written, and the other fields
     * are not cleared here. Type "none" with a value writes nothing. A null value clears all four
     * name fields, NT principal name included.
     */
    public void setAlternativeNameForSave() {
        if (this.subjectAltName != null) {
            if (SCEP_ALTERNATIVE_SUBJECT_NAME_RFC822.equals(this.alternativeSubjectType)) {
                tmpScep.setRfc822Name(this.subjectAltName);
            } else if (SCEP_ALTERNATIVE_SUBJECT_NAME_DNS.equals(this.alternativeSubjectType)) {
                tmpScep.setdNSName(this.subjectAltName);
            } else if (SCEP_ALTERNATIVE_SUBJECT_NAME_URI.equals(this.alternativeSubjectType)) {
                tmpScep.setUniformResourceIdentifier(this.subjectAltName);
            }
        } else {
            tmpScep.setRfc822Name(null);
            tmpScep.setdNSName(null);
            tmpScep.setUniformResourceIdentifier(null);
            tmpScep.setNtPrincipalName(null);
        }
    }
    
    /**
     * For example both ticked gives "5", only encryption gives "4", only signature gives "1",
     * neither gives "0".
     */
    public void setKeyUsageForSave() {
        if (this.useForKeyEncryption && this.useDigitalSignature) {
            tmpScep.setKeyUsage(VALUE_KEYUSAGE_ENCRYPTANDSIGN);
        } else if (this.useForKeyEncryption) {
            tmpScep.setKeyUsage(VALUE_KEYUSAGE_ENCRYPT);
        } else if (this.useDigitalSignature) {
            tmpScep.setKeyUsage(VALUE_KEYUSAGE_SIGN);
        } else {
            tmpScep.setKeyUsage("0");
        }
    }
    
    /**
     * Switching type clears the other name fields in tmpScep but keeps subjectAltName, so a typed
     * value carries over to the new type. Only "none" clears the value. An unknown value changes
     * nothing in tmpScep.
     */
    public void onSelectScepAlternativeSubjectType(ValueChangeEvent event) {

        String newValue = (String) event.getNewValue();

        this.alternativeSubjectTypeNone = false;
        if (newValue.equals(SCEP_ALTERNATIVE_SUBJECT_NAME_NONE)) {
            this.alternativeSubjectTypeNone = true;
            this.subjectAltName = null;
            
            this.tmpScep.setRfc822Name(null);
            this.tmpScep.setdNSName(null);
            this.tmpScep.setUniformResourceIdentifier(null);
            this.tmpScep.setNtPrincipalName(null);
        } else if (newValue.equals(SCEP_ALTERNATIVE_SUBJECT_NAME_DNS)) {
            this.tmpScep.setRfc822Name(null);
            this.tmpScep.setUniformResourceIdentifier(null);
            this.tmpScep.setNtPrincipalName(null);
        } else if (newValue.equals(SCEP_ALTERNATIVE_SUBJECT_NAME_RFC822)) {
            this.tmpScep.setdNSName(null);
            this.tmpScep.setUniformResourceIdentifier(null);
            this.tmpScep.setNtPrincipalName(null);
        } else if (newValue.equals(SCEP_ALTERNATIVE_SUBJECT_NAME_URI)) {
            this.tmpScep.setRfc822Name(null);
            this.tmpScep.setdNSName(null);
            this.tmpScep.setNtPrincipalName(null);
        }
    }
    
    /**
     * Decodes Base64, parses one X.509 certificate and returns the SHA-256 of its DER encoding as
     * 64 lowercase hex characters with no separators. Any failure, including bad Base64 content or
     * a parse error, comes back wrapped in a CertificateException.
     */
    public String calculateHash(String certValue) throws CertificateException {  
        
        byte[] decodedValue = Base64.decodeBase64(certValue);
        try (InputStream in = new ByteArrayInputStream(decodedValue)) { 
            CertificateFactory cf = CertificateFactory.getInstance("X.509");  
            X509Certificate cert = (X509Certificate)cf.generateCertificate(in);
            
            byte[] result =  DigestUtils.sha256(cert.getEncoded());
            StringBuilder sb = new StringBuilder(); 
            // two lowercase hex digits per byte, keeping leading zeros
            for (int i = 0; i < result.length; i++) { 
                // For example byte -1 masks to 255, plus 256 gives 511, hex "1ff", and
                // substring(1) leaves "ff".
                sb.append(Integer.toString((result[i] & 0xff) + 0x100, 16).substring(1)); 
            } 

            return sb.toString();
        } catch (Exception e) {
            throw new CertificateException("could not calculate certificate hash", e);
        }
    }
    
    /**
     * Removes by Scep.equals and, unlike remove(String), leaves an emptied list in place rather
     * than setting it to null.
     */
    public void onDeleteScep(Scep cert) {
        this.scepList.remove(cert);
    }

    public List<Scep> getScepList() {
        return scepList;
    }

    public void setScepList(List<Scep> scepList) {
        this.scepList = scepList;
    }

    public Scep getTmpScep() {
        return tmpScep;
    }

    public void setTmpScep(Scep tmpScep) {
        this.tmpScep = tmpScep;
    }

    public String getAlternativeSubjectType() {
        return alternativeSubjectType;
    }

    public void setAlternativeSubjectType(String alternativeSubjectType) {
        this.alternativeSubjectType = alternativeSubjectType;
    }

    public boolean isAlternativeSubjectTypeNone() {
        return alternativeSubjectTypeNone;
    }

    public void setAlternativeSubjectTypeNone(boolean alternativeSubjectTypeNone) {
        this.alternativeSubjectTypeNone = alternativeSubjectTypeNone;
    }

    public String getSubjectAltName() {
        return subjectAltName;
    }

    public void setSubjectAltName(String subjectAltName) {
        this.subjectAltName = subjectAltName;
    }

    public boolean isUseDigitalSignature() {
        return useDigitalSignature;
    }

    public void setUseDigitalSignature(boolean useDigitalSignature) {
        this.useDigitalSignature = useDigitalSignature;
    }

    public boolean isUseForKeyEncryption() {
        return useForKeyEncryption;
    }

    public void setUseForKeyEncryption(boolean useForKeyEncryption) {
        this.useForKeyEncryption = useForKeyEncryption;
    }

    public List<SelectItem> getSelectableAlternativeSubjectType() {
        return selectableAlternativeSubjectType;
    }

    public boolean isConfigured() {
        return configured;
    }

    public void setConfigured(boolean configured) {
        this.configured = configured;
    }

    public List<SelectItem> getSelectableKeySize() {
        return selectableKeySize;
    }

    public void setSelectableKeySize(List<SelectItem> selectableKeySize) {
        this.selectableKeySize = selectableKeySize;
    }
}
