/*
 * Builds the OMA DM commands that provision, re-trigger or delete a SCEP certificate enrollment
 * node under ./Vendor/MSFT/CertificateStore/My/SCEP/ on a Windows device, using settings bound
 * from XML through Simple framework @Element annotations. Each getCommand helper builds a
 * one-parameter OmaDmCommand that addresses <base><nodeId>/Install/<element>, and the
 * toOmaDmCommands methods join these into an ordered list. That list adds the id node first, then
 * the install values, and ends with an exec on Enroll. The node id is derived from the payload
 * UUID, so all commands from one instance address the same device node.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.windows;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.OmaDmCommand;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.OmaDmCommandParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Element;

/**
 * A Payload whose fields hold one SCEP enrollment profile and whose methods turn them into add,
 * exec and delete commands against a single node named after the payload UUID.
 */
public class Scep extends Payload {

    private static final long serialVersionUID = -2219335694587981279L;
    
    private static final String CMD_ADD = "add";

    private static final String CMD_DELETE = "delete";

    private static final String CMD_EXEC = "exec";

    private static final String FORMAT_INT = "int";

    private static final String FORMAT_CHR = "chr";

    private static final String FORMAT_NODE = "node";

    private static final String	NODE_CERTIFICATE_STORE_SCEP = "./Vendor/MSFT/CertificateStore/My/SCEP/";

	private static final String	SUFFIX_NODE_CERTIFICATE_STORE_SCEP_INSTALL = "/Install";

	private static final String	ELEMENT_INSTALL_SERVERURL = "/ServerURL";
	
	private static final String ELEMENT_INSTALL_CHALLENGE = "/Challenge";
	
	private static final String ELEMENT_INSTALL_EKUMAPPING = "/EKUMapping";
	
	private static final String ELEMENT_INSTALL_KEYUSAGE = "/KeyUsage";
	
	private static final String ELEMENT_INSTALL_SUBJECTNAME = "/SubjectName";
	
	private static final String ELEMENT_INSTALL_KEYPROTECTION = "/KeyProtection";
	
	private static final String ELEMENT_INSTALL_RETRYDELAY = "/RetryDelay";
	
	private static final String	ELEMENT_INSTALL_RETRYCOUNT = "/RetryCount";
	
	private static final String	ELEMENT_INSTALL_KEYLENGTH = "/KeyLength";
	
	private static final String	ELEMENT_INSTALL_HASHALGORITHM = "/HashAlgorithm";
	
	private static final String	ELEMENT_INSTALL_CATHUMBPRINT = "/CAThumbprint";
	
	private static final String ELEMENT_INSTALL_SUBJECTALTERNATIVENAMES = "/SubjectAlternativeNames";
	
	private static final String ELEMENT_INSTALL_ENROLL = "/Enroll";

    public static final int VALUE_KEYUSAGE_SIGN = 0x00000020; 
    
    public static final int VALUE_KEYUSAGE_ENCRYPT = 0x00000080;
    
    /**
     * 0xA0 is the bitwise OR of the sign flag 0x20 and the encrypt flag 0x80. Like every key usage
     * value, it is sent as a decimal integer, so this one reaches the device as "160".
     */
    public static final int VALUE_KEYUSAGE_ENCRYPTANDSIGN = 0x000000A0;
    
    /**
     * The three key protection codes 1, 2 and 3 are written to the device unchanged, and this
     * class does no range check on them.
     */
    public static final int VALUE_KEYPROTECTION_TPM = 1;
    
    public static final int VALUE_KEYPROTECTION_TPM_IF_SUPPORTED = 2;
    
    public static final int VALUE_KEYPROTECTION_NO_TPM= 3;
    
    /**
     * <br>Can be one of the following:
     * <ul>
     * 	<li>SHA-1
     *  <li>SHA-2
     *  <li>SHA-3
     * </ul>
     * 
     */
    public static final String VALUE_HASHALGORITHM_SHA1 = "SHA-1";
    
    public static final String VALUE_HASHALGORITHM_SHA2 = "SHA-2";
    
    public static final String VALUE_HASHALGORITHM_SHA3 = "SHA-3";
    
    public static final String VALUE_STATUS_FINISHED = "1";

    public static final String VALUE_STATUS_PENDING = "2";
    
    public static final String VALUE_STATUS_UNKNOWN = "32";
    
    public static final String VALUE_STATUS_ACTIONFAILED = "16";
    
    // RFC822name -- E
    public static final String VALUE_SUBJECTALTERNATIVENAME_TYPE_RFC822 = "2";
    
    // DNSName -- DNS
    public static final String VALUE_SUBJECTALTERNATIVENAME_TYPE_DNS = "3";
    
    // Uniform Resource Locator (URL) -- URI
    public static final String VALUE_SUBJECTALTERNATIVENAME_TYPE_URL = "7";
    
    // registeredID -- 
    public static final String VALUE_SUBJECTALTERNATIVENAME_TYPE_REGISTERED_ID = "9";
    
    // user principle name
    public static final String VALUE_SUBJECTALTERNATIVENAME_TYPE_USER_PRINCIPLE_NAME = "11";

    /**
     * Fields marked required=true must be present in the XML that Simple deserializes into this
     * object, or the read fails. Optional fields keep their initializer value when the element is
     * absent.
     */
    @Element(required = true)
    private String displayName;
    
    @Element(required = true)
    private String serverURL;
    
    @Element(required = true)
    private String challenge;
    
    @Element(required = true)
    private String ekuMapping;
    
    @Element(required = true)
    private int keyUsage;
    
    @Element(required = true)
    private String subjectName;
    
    /**
     * This default, VALUE_KEYPROTECTION_TPM_IF_SUPPORTED, is used when the XML omits the element.
     */
    @Element(required = false)
    private int keyProtection = VALUE_KEYPROTECTION_TPM_IF_SUPPORTED;
    
    /**
     * The defaults 5 and 3 apply when the XML has no RetryDelay or RetryCount element. They are
     * sent as int-format values like the other numeric settings.
     */
    @Element(required = false)
    private int retryDelay = 5;
    
    @Element(required = false)
    private int retryCount = 3;
    
    @Element(required = true)
    private int keyLength;
    
    @Element(required = true)
    private String hashAlgorithm;
    
    @Element(required = true)
    private String caThumbprint;
    
    /**
     * This is optional. When it is null or empty, no SubjectAlternativeNames command is generated.
     */
    @Element(required = false)
    private String subjectAlternativeNames;

    /**
     * Each construction sets a fresh random UUID, uppercased, as the payload UUID. Because
     * getNodeId derives from it, a new instance addresses a new device node unless the payload
     * UUID is set again afterwards.
     */
    public Scep() {
        String uuid = UUID.randomUUID().toString().toUpperCase();
        this.setPayloadUUID(uuid);
    }

    /**
     * Generates the OMA DM commands that create the scep node,
     * set all its install values and trigger the enrollment.
     */
    @Override
    public List<OmaDmCommand> toOmaDmCommands(Device device) {

    	List<OmaDmCommand> commands = new ArrayList<>();
        // The interior id node is added before any Install child beneath it. Enroll is appended
        // last so the device runs enrollment only after every install value in the list has been
        // set.
        commands.add(getScepAddIdNodeCommand());
        
        commands.add(this.getCommandScepAddCaThumbprint());
        commands.add(this.getCommandScepAddChallenge());
        commands.add(this.getCommandScepAddEkuMapping());
        commands.add(this.getCommandScepAddHashAlgorithm());
        commands.add(this.getCommandScepAddKeyLength());
        commands.add(this.getCommandScepAddKeyProtection());
        commands.add(this.getCommandScepAddKeyUsage());
        commands.add(this.getCommandScepAddRetryCount());
        commands.add(this.getCommandScepAddRetryDelay());
        commands.add(this.getCommandScepAddServerUrl());
        commands.add(this.getCommandScepAddSubjectName());
        
        // StringUtils.isNotEmpty is false for both null and "", so an unset or blank value adds no
        // command rather than an empty string value.
        if (StringUtils.isNotEmpty(this.subjectAlternativeNames)) {
        	commands.add(this.getCommandScepAddSubjectAlternativeNames());
        }
        commands.add(this.getCommandScepAddEnroll());
        
        return commands;
    }
    
    /**
     * Generates the OMA DM commands for this scep object.
     * If forceUpdate is true, only the challenge is set again before
     * the enrollment is triggered; otherwise the full configuration is generated.
     */
    public List<OmaDmCommand> toOmaDmCommands(Device device, boolean forceUpdate) {

    	// When forceUpdate is true, the list holds just two commands: Challenge, then Enroll. This
    	// resends a challenge to an existing node and triggers enrollment again without re-adding
    	// the node or the other values. When it is false, the list matches the one-argument
    	// overload in content and order.
    	List<OmaDmCommand> commands = new ArrayList<>();
    	
        if (!forceUpdate) {
        	commands.add(getScepAddIdNodeCommand());
        	commands.add(this.getCommandScepAddCaThumbprint());
        }
        commands.add(this.getCommandScepAddChallenge());
        
        if (!forceUpdate) {
	        commands.add(this.getCommandScepAddEkuMapping());
	        commands.add(this.getCommandScepAddHashAlgorithm());
	        commands.add(this.getCommandScepAddKeyLength());
	        commands.add(this.getCommandScepAddKeyProtection());
	        commands.add(this.getCommandScepAddKeyUsage());
	        commands.add(this.getCommandScepAddRetryCount());
	        commands.add(this.getCommandScepAddRetryDelay());
	        commands.add(this.getCommandScepAddServerUrl());
	        commands.add(this.getCommandScepAddSubjectName());
        }
        
        // The subject alternative names are skipped on a forced update, even when they are set.
        if (!forceUpdate && StringUtils.isNotEmpty(this.subjectAlternativeNames)) {
        	commands.add(this.getCommandScepAddSubjectAlternativeNames());
        }
        commands.add(this.getCommandScepAddEnroll());
        
        return commands;
    }

    @Override
    public List<OmaDmCommand> toOmaDmRemoveCommands(Device device) {

        List<OmaDmCommand> commands = new ArrayList<>();

        // A single delete on the id node is enough, because the Install values written by the add
        // commands all sit beneath that node.
        commands.add(this.getScepRemoveCommand());

        return commands;
    }

    /**
     * Represents the id node: the payload UUID without dashes.
     */
    public String getNodeId() {

    	// Removing the dashes gives a 32-character id. For example,
    	// "1B4E28BA-2FA1-11D2-883F-0016D3CCA427" becomes "1B4E28BA2FA111D2883F0016D3CCA427". The
    	// payload UUID must be non-null here.
    	return this.getPayloadUUID().replace("-", "");
    }
    
    OmaDmCommand getCommandScepAddEnroll() {
    	OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params =  new OmaDmCommandParameter[1];

        params[0] = new OmaDmCommandParameter();
        // The full path is ./Vendor/MSFT/CertificateStore/My/SCEP/<nodeId>/Install/Enroll. This
        // exec command sets no format and no value, which differs from the add commands.
        params[0].setNode(NODE_CERTIFICATE_STORE_SCEP + this.getNodeId() + SUFFIX_NODE_CERTIFICATE_STORE_SCEP_INSTALL + ELEMENT_INSTALL_ENROLL);
        params[0].setType(CMD_EXEC);
       
        omaDmCmd.setParameter(params);
        
        return omaDmCmd;
    }
    
    OmaDmCommand getCommandScepAddSubjectAlternativeNames() {
    	OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params =  new OmaDmCommandParameter[1];

        params[0] = new OmaDmCommandParameter();
        // The string is passed through as stored, so any encoding of several names into one value
        // must already be in the field.
        params[0].setNode(NODE_CERTIFICATE_STORE_SCEP + this.getNodeId() + SUFFIX_NODE_CERTIFICATE_STORE_SCEP_INSTALL + ELEMENT_INSTALL_SUBJECTALTERNATIVENAMES);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_ADD);
        params[0].setValue(this.subjectAlternativeNames);
       
        omaDmCmd.setParameter(params);
        
        return omaDmCmd;
    }

    OmaDmCommand getCommandScepAddCaThumbprint() {
    	OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params =  new OmaDmCommandParameter[1];

        params[0] = new OmaDmCommandParameter();
        params[0].setNode(NODE_CERTIFICATE_STORE_SCEP + this.getNodeId() + SUFFIX_NODE_CERTIFICATE_STORE_SCEP_INSTALL + ELEMENT_INSTALL_CATHUMBPRINT);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_ADD);
        // The thumbprint is uppercased before it is sent, so "ab12" is written as "AB12".
        // caThumbprint must be non-null, because toUpperCase is called on it.
        params[0].setValue(this.caThumbprint.toUpperCase());
 
        omaDmCmd.setParameter(params);
        
        return omaDmCmd;
    }
    
    OmaDmCommand getCommandScepAddHashAlgorithm() {
    	OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params =  new OmaDmCommandParameter[1];

        params[0] = new OmaDmCommandParameter();
        params[0].setNode(NODE_CERTIFICATE_STORE_SCEP + this.getNodeId() + SUFFIX_NODE_CERTIFICATE_STORE_SCEP_INSTALL + ELEMENT_INSTALL_HASHALGORITHM);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_ADD);
        // The string is sent as given, with no check against the SHA-1, SHA-2 and SHA-3 constants.
        params[0].setValue(this.hashAlgorithm);
      
        omaDmCmd.setParameter(params);
        
        return omaDmCmd;
    }
    
    OmaDmCommand getCommandScepAddKeyLength() {
    	OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params =  new OmaDmCommandParameter[1];

        params[0] = new OmaDmCommandParameter();
        params[0].setNode(NODE_CERTIFICATE_STORE_SCEP + this.getNodeId() + SUFFIX_NODE_CERTIFICATE_STORE_SCEP_INSTALL + ELEMENT_INSTALL_KEYLENGTH);
        // Numeric settings use the int format and are converted with String.valueOf. For example,
        // keyLength 2048 is sent as "2048".
        params[0].setFormat(FORMAT_INT);
        params[0].setType(CMD_ADD);
        params[0].setValue(String.valueOf(this.keyLength));
      
        omaDmCmd.setParameter(params);
        
        return omaDmCmd;
    }
    
    OmaDmCommand getCommandScepAddRetryCount() {
    	OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params =  new OmaDmCommandParameter[1];

        params[0] = new OmaDmCommandParameter();
        params[0].setNode(NODE_CERTIFICATE_STORE_SCEP + this.getNodeId() + SUFFIX_NODE_CERTIFICATE_STORE_SCEP_INSTALL + ELEMENT_INSTALL_RETRYCOUNT);
        params[0].setFormat(FORMAT_INT);
        params[0].setType(CMD_ADD);
        params[0].setValue(String.valueOf(this.retryCount));
        
        omaDmCmd.setParameter(params);
        
        return omaDmCmd;
    }
    
    OmaDmCommand getCommandScepAddRetryDelay() {
    	OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params =  new OmaDmCommandParameter[1];

        params[0] = new OmaDmCommandParameter();
        params[0].setNode(NODE_CERTIFICATE_STORE_SCEP + this.getNodeId() + SUFFIX_NODE_CERTIFICATE_STORE_SCEP_INSTALL + ELEMENT_INSTALL_RETRYDELAY);
        params[0].setFormat(FORMAT_INT);
        params[0].setType(CMD_ADD);
        params[0].setValue(String.valueOf(this.retryDelay));
        
        omaDmCmd.setParameter(params);
        
        return omaDmCmd;
    }
    
    OmaDmCommand getCommandScepAddKeyProtection() {
    	OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params =  new OmaDmCommandParameter[1];

        params[0] = new OmaDmCommandParameter();
        params[0].setNode(NODE_CERTIFICATE_STORE_SCEP + this.getNodeId() + SUFFIX_NODE_CERTIFICATE_STORE_SCEP_INSTALL + ELEMENT_INSTALL_KEYPROTECTION);
        params[0].setFormat(FORMAT_INT);
        params[0].setType(CMD_ADD);
        // When the XML omitted KeyProtection, this sends "2", the TPM-if-supported default.
        params[0].setValue(String.valueOf(this.keyProtection));
        
        omaDmCmd.setParameter(params);
        
        return omaDmCmd;
    }

    OmaDmCommand getCommandScepAddSubjectName() {
    	OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params =  new OmaDmCommandParameter[1];

        params[0] = new OmaDmCommandParameter();
        params[0].setNode(NODE_CERTIFICATE_STORE_SCEP + this.getNodeId() + SUFFIX_NODE_CERTIFICATE_STORE_SCEP_INSTALL + ELEMENT_INSTALL_SUBJECTNAME);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_ADD);
        params[0].setValue(this.subjectName);
       
        omaDmCmd.setParameter(params);
        
        return omaDmCmd;
    }
    
    OmaDmCommand getCommandScepAddKeyUsage() {
    	OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params =  new OmaDmCommandParameter[1];

        params[0] = new OmaDmCommandParameter();
        params[0].setNode(NODE_CERTIFICATE_STORE_SCEP + this.getNodeId() + SUFFIX_NODE_CERTIFICATE_STORE_SCEP_INSTALL + ELEMENT_INSTALL_KEYUSAGE);
        params[0].setFormat(FORMAT_INT);
        params[0].setType(CMD_ADD);
        // keyUsage is an int bit mask sent in decimal. For example, VALUE_KEYUSAGE_SIGN (0x20) is
        // sent as "32".
        params[0].setValue(String.valueOf(this.keyUsage));
        
        omaDmCmd.setParameter(params);
        
        return omaDmCmd;
    }
    
    OmaDmCommand getCommandScepAddEkuMapping() {
    	OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params =  new OmaDmCommandParameter[1];

        params[0] = new OmaDmCommandParameter();
        params[0].setNode(NODE_CERTIFICATE_STORE_SCEP + this.getNodeId() + SUFFIX_NODE_CERTIFICATE_STORE_SCEP_INSTALL + ELEMENT_INSTALL_EKUMAPPING);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_ADD);
        params[0].setValue(this.ekuMapping);
        
        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }
    
    OmaDmCommand getCommandScepAddChallenge() {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];

        params[0] = new OmaDmCommandParameter();
        params[0].setNode(NODE_CERTIFICATE_STORE_SCEP + this.getNodeId() + SUFFIX_NODE_CERTIFICATE_STORE_SCEP_INSTALL + ELEMENT_INSTALL_CHALLENGE);
        // Challenge is the only install value that both overloads of toOmaDmCommands always send.
        // This is what lets a forced update replace it.
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_ADD);
        params[0].setValue(this.challenge);

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    OmaDmCommand getCommandScepAddServerUrl() {
        OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params = new OmaDmCommandParameter[1];

        params[0] = new OmaDmCommandParameter();
        params[0].setNode(NODE_CERTIFICATE_STORE_SCEP + this.getNodeId() + SUFFIX_NODE_CERTIFICATE_STORE_SCEP_INSTALL + ELEMENT_INSTALL_SERVERURL);
        params[0].setFormat(FORMAT_CHR);
        params[0].setType(CMD_ADD);

        if (this.serverURL.endsWith("/")) {
            params[0].setValue(this.serverURL.substring(0, this.serverURL.length() -1));
        } else {
            params[0].setValue(this.serverURL);
        }

        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    /**
     * Generates OMA DM Command for the delete scep configuration node
     * with prefixed id node.
     */
    private OmaDmCommand getScepRemoveCommand() {
        
    	OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params =  new OmaDmCommandParameter[1];

        params[0] = new OmaDmCommandParameter();
        // The path has no /Install suffix, so the delete targets the id node itself.
        params[0].setNode(NODE_CERTIFICATE_STORE_SCEP + this.getNodeId());
        params[0].setType(CMD_DELETE);
        
        omaDmCmd.setParameter(params);
        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }
    
    /**
     * OMA DM Command for adding a new node with
     * the id node of this payload.
     */
    OmaDmCommand getScepAddIdNodeCommand() {
        
    	OmaDmCommand omaDmCmd = new OmaDmCommand();
        OmaDmCommandParameter[] params =  new OmaDmCommandParameter[1];

        params[0] = new OmaDmCommandParameter();
        params[0].setNode(NODE_CERTIFICATE_STORE_SCEP + this.getNodeId());
        params[0].setType(CMD_ADD);
        // The node format marks an interior node with no value, which the Install leaves are then
        // added under.
        params[0].setFormat(FORMAT_NODE);
        
        omaDmCmd.setParameter(params);
        omaDmCmd.setParameter(params);

        return omaDmCmd;
    }

    public String getServerURL() {
        return serverURL;
    }

    /**
     * The URL is stored as given. A trailing slash is stripped only when
     * getCommandScepAddServerUrl builds its command.
     */
    public void setServerURL(String serverURL) {
        this.serverURL = serverURL;
    }

    public String getChallenge() {
        return challenge;
    }

    /**
     * A changed challenge reaches the device only when commands are generated again.
     * toOmaDmCommands(device, true) resends just this value and Enroll.
     */
    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    public String getEkuMapping() {
        return ekuMapping;
    }

    public void setEkuMapping(String ekuMapping) {
        this.ekuMapping = ekuMapping;
    }

    public int getKeyUsage() {
        return keyUsage;
    }

    /**
     * Combine the VALUE_KEYUSAGE flags bitwise here. The sum is sent as a decimal integer.
     */
    public void setKeyUsage(int keyUsage) {
        this.keyUsage = keyUsage;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public int getKeyProtection() {
        return keyProtection;
    }

    /**
     * Values are not checked against the three VALUE_KEYPROTECTION constants.
     */
    public void setKeyProtection(int keyProtection) {
        this.keyProtection = keyProtection;
    }

    public int getRetryDelay() {
        return retryDelay;
    }

    /**
     * The value is copied into the RetryDelay command as a decimal int without any range check.
     */
    public void setRetryDelay(int retryDelay) {
        this.retryDelay = retryDelay;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * The value is copied into the RetryCount command as a decimal int without any range check.
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getKeyLength() {
        return keyLength;
    }

    /**
     * The value is sent unchanged as an int-format value, and no check is made on allowed key
     * sizes.
     */
    public void setKeyLength(int keyLength) {
        this.keyLength = keyLength;
    }

    public String getHashAlgorithm() {
        return hashAlgorithm;
    }

    /**
     * The value is sent as a plain string, for example "SHA-2", and the VALUE_HASHALGORITHM
     * constants give the expected spellings.
     */
    public void setHashAlgorithm(String hashAlgorithm) {
        this.hashAlgorithm = hashAlgorithm;
    }

    public String getCaThumbprint() {
        return caThumbprint;
    }

    /**
     * The case is stored as given here. getCommandScepAddCaThumbprint uppercases the value when it
     * builds its command.
     */
    public void setCaThumbprint(String caThumbprint) {
        this.caThumbprint = caThumbprint;
    }
    
    public String getSubjectAlternativeNames() {
		return subjectAlternativeNames;
	}

	/**
	 * Setting null or "" leaves the SubjectAlternativeNames command out of non-forced command
	 * lists.
	 */
	public void setSubjectAlternativeNames(String subjectAlternativeNames) {
		this.subjectAlternativeNames = subjectAlternativeNames;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * The display name is kept with the profile and its XML. None of the command builders shown
	 * here writes it to the device.
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
