/*
 * Handles uploading and removing the target exchange file, a signed migration JWT, for the current
 * customer. `init` reads any JWT already stored for the customer and fills the display fields from
 * its issue time and `customerName` claim, treating a processing failure as no JWT. An upload is
 * validated against the central migration key provider, and its `serverVersion` claim must equal
 * the local major.minor version. On a match, the raw text is encrypted with a customer-specific
 * key and saved as a customer property. Upload and removal both drop the cached central redirect
 * URL.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup.centralexport;

import com.auth0.jwt.interfaces.DecodedJWT;
import com.dalvavio.mobilecontrol.server.adminui.customer.CustomerProvider;
import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.cache.CacheContainer;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.exception.MigrationJwtProcessingException;
import com.dalvavio.mobilecontrol.server.commons.jwk.CentralMigrationJsonWebKeyProvider;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;

import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.event.FileUploadEvent;
import org.primefaces.model.file.UploadedFile;

@ViewScoped
@Named("centralExportSelectTargetBean")
public class CentralExportSelectTargetBean implements Serializable {
	
	private static final long serialVersionUID = -3138270470748954703L;
	
	private static final Logger LOGGER = Logger.getLogger(CentralExportSelectTargetBean.class);
	
	@Inject
	private MdmSystemConfiguration mdmSystemConfiguration;
	
	@Inject
	private CentralExportSecurityContext securityContext;

	@Inject
	private CustomerProvider customerProvider;
	
	@Inject
	private LocaleChanger localeChanger;
	
	@Inject
	private CentralMigrationJsonWebKeyProvider publicKeyProvider;
	
	@Inject
	private CentralExportDAO centralExportDAO;

	@Inject
	private CacheContainer redirectUrlCacheContainer;

	private boolean targetVersionMismatch;
	private String targetVersionMismatchMsg;
	private boolean uploadedJwt;
	private String creationTimestamp;
	private String centralCustomerName;
	private boolean targetFileInvalid;

	@PostConstruct
	public void init() {
		LOGGER.debug("init()");
		// `customerProvider` is initialised first because its `get()` feeds the JWT decryption
		// just below.
		customerProvider.init();
		try {
			initValues(CustomerUtils.decryptValidatedMigrationJwt(mdmSystemConfiguration, publicKeyProvider, customerProvider.get()));
		} catch (MigrationJwtProcessingException e) {
			LOGGER.error("Error proccesing migration JWT, will be treated as non existing JWT");
		}
	}

	/**
	 * init web page values with the passed JWT
	 * @param trustedJwt
	 * 						the JWT which describes the export
	 * 						or null if no JWT exists
	 */
	void initValues(DecodedJWT trustedJwt) {
		// A null token resets the display to the no-file state with empty timestamp and name.
		if (trustedJwt == null) {
			uploadedJwt = false;
			creationTimestamp = StringUtils.EMPTY;
			centralCustomerName = StringUtils.EMPTY;
		} else {
			// The issue time is formatted with `localeChanger`'s `getPatternBoth` pattern and its
			// current locale.
			creationTimestamp = Utilities.getLocalizedDate(trustedJwt.getIssuedAt(), localeChanger.getPatternBoth(), localeChanger.getCurrentLocale());
			centralCustomerName = trustedJwt.getClaim("customerName").asString();
			uploadedJwt = true;
		}
	}

	public void onUploadTargetExchangeFile(FileUploadEvent event) {
		LOGGER.debug("onDataUpload()");

		// Uses the same check as the export tab with `methodCallByUi` false, so an upload arriving
		// when the tab would be hidden is ignored.
		if (!securityContext.checkShowCentralExportTab(false)) {
			return;
		}
		
		UploadedFile targetExchangeFile = event.getFile();
		
		// no file uploaded
		if( targetExchangeFile == null ) {
			LOGGER.error("onDataUpload() - uploadedFile is null");
			Utilities.addGlobalMessageToContext("file_size_0", FacesMessage.SEVERITY_ERROR);
			return;
		}
		
		// file is empty
		if ( targetExchangeFile.getSize() == 0 ) {
			LOGGER.error("onDataUpload() - uploadedFile is null");
			Utilities.addGlobalMessageToContext("file_size_0", FacesMessage.SEVERITY_ERROR);
			return;
		}
		
		// file is not empty, process it
		byte[] aesKey = null;
		try {
			
			String jwtStringPlain = IOUtils.toString(targetExchangeFile.getInputStream(), StandardCharsets.UTF_8);

			// ensure the provided JWS is valid
			DecodedJWT trustedJwt = CustomerUtils.validateMigrationJwt(jwtStringPlain, publicKeyProvider);

			String localSmcVersion = mdmSystemConfiguration.getSmcVersionMajorMinor();
			String centralSmcVersion = trustedJwt.getClaim("serverVersion").asString();

			// Exact string comparison: a local 5.2 against a central 5.3 sets the mismatch message
			// and resets the display fields, without saving anything.
			if ( !localSmcVersion.equals( centralSmcVersion ) ) {
				targetVersionMismatch = true;
				targetVersionMismatchMsg = Utilities.getLocalizedMessage("central_export_target_version_mismatch",
						new String[] { localSmcVersion, centralSmcVersion });
				initValues(null);
				return;
			}

			targetVersionMismatch = false;
			targetVersionMismatchMsg = null;
			targetFileInvalid = false;
			initValues(trustedJwt);

			aesKey = mdmSystemConfiguration.generateCustomerSpecificKey(customerProvider.getCustomerId());
			// The received JWT text, not the decoded token, is what gets encrypted and stored.
			String cipherText = AES.encryptAndEncode(jwtStringPlain.getBytes(StandardCharsets.UTF_8), aesKey);

			customerProvider.save(customer -> {
				// The unique flag is generated only once; later uploads keep the existing value
				// while the JWT property is overwritten.
				if (StringUtils.isBlank(customerProvider.getPropertyValue("centralexport.uniqueflag"))) {
					customer.setProperty("centralexport.uniqueflag", UUID.randomUUID().toString());
				}
				customer.setProperty("centralimport.migrationjwt", cipherText);
			});

			// Removes this customer's entry, keyed `centralRedirectUrl` plus the customer id, from
			// the string cache.
			redirectUrlCacheContainer.getCache("mdmSystemConfigStringCache", String.class).remove("centralRedirectUrl" + customerProvider.getCustomerId());

			// Any existing export record for the customer is deleted once a new target JWT is
			// stored.
			centralExportDAO.deleteByCustomerId( customerProvider.getCustomerId() );
		} catch (IOException | MigrationJwtProcessingException e) {
			ExceptionConstants.handleKnownException(LOGGER, e, "Failed to read uploaded bytes");
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			targetFileInvalid = true;
			return;
		} catch (EncryptionException e) {
			ExceptionConstants.handleKnownException(LOGGER, e, "Failed to encrypt JWT");
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			targetFileInvalid = true;
			return;
		} catch (Exception e) {
			ExceptionConstants.handleKnownException(LOGGER, e, "Failed to upload JWT");
			Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
			return;
		} finally {
			// Wipes the customer key on every exit, including the early version-mismatch return.
			CommonUtilities.clearByteArrays(aesKey);
		}
	}
	
	public void onRemoveTargetExchangeFile() {
		LOGGER.debug("onRemoveTargetExchangeFile()");
		if (!securityContext.checkShowCentralExportTab(false)) {
			return;
		}
		// Only the stored JWT property is deleted; the unique flag property stays on the customer.
		customerProvider.save(customer -> customer.deleteProperty("centralimport.migrationjwt"));
		targetFileInvalid = false;
		uploadedJwt = false;
		redirectUrlCacheContainer.getCache("mdmSystemConfigStringCache", String.class).remove("centralRedirectUrl" + customerProvider.getCustomerId());
	}

	public String getCustomerName() {
		return centralCustomerName;
	}

	public String getCreationTimestamp() {
		return creationTimestamp;
	}

	public boolean isTargetFileUploaded() {
		return uploadedJwt;
	}

	public boolean isTargetVersionMismatch() {
		return targetVersionMismatch;
	}

	public String getTargetVersionMismatchMsg() {
		return targetVersionMismatchMsg;
	}

	public boolean isTargetFileInvalid() {
		return targetFileInvalid;
	}
}
