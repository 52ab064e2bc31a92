package com.dalvavio.mobilecontrol.server.adminui.about;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;

import javax.annotation.PostConstruct;
import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;

/**
 * The bean is request scoped, so every field is rebuilt from configuration on each request and
 * setter values do not outlive the request.
 */
@Named("aboutBean")
@RequestScoped
public class About {

	private static final Logger LOGGER = Logger.getLogger(About.class);

	/** Link to UserVoice */
	private String linkUserVoice;

	/** Link to Knowledge Base */
	private String linkKnowledgeBase;

	/** Link to webservice documentation */
	private String linkWebserviceDocs;

	/** Link to documentation */
	private String linkDocumentation;

	/** Link to Twitter */
	private String linkTwitter;

	/** True if running in SaaS Mode */
	private boolean runningInSaasMode;

	private boolean runningInCloudMode;

	/** If true download cluster information dialog will be displayed */
	private boolean showLogDownloadClusterInformationDialog;

	@Inject
	private MdmSystemConfiguration mdmSystemConfig;

	@Inject
	private SystemProperties systemProperties;

	/**
	 * Init-Method to set the page-data
	 */
	@PostConstruct
	public void init() {
		LOGGER.debug("init()");

		// navigate to the index page when running in central UI
		if (systemProperties.isCentralUI()) {
			// init() keeps going after this navigation, so the link fields and mode flags are
			// still filled.
			Utilities.navigateToPage("/content/index.xhtml");
		}

		linkUserVoice = mdmSystemConfig.getGuiAboutUserVoice();
		linkKnowledgeBase = mdmSystemConfig.getGuiAboutKnowledgeBase();
		linkWebserviceDocs = mdmSystemConfig.getGuiWebserviceDocsLink();
		linkDocumentation = mdmSystemConfig.getGuiAboutDocumentationLink();
		linkTwitter = mdmSystemConfig.getGuiAboutTwitterLink();
		runningInSaasMode = mdmSystemConfig.getCoreSMCaaS();
		// Cloud mode is the same central UI flag that triggers the navigation above, read once per
		// request.
		runningInCloudMode = systemProperties.isCentralUI();
	}

	/**
	 * Getter for link to UserVoice
	 *
	 * @return Link to UserVoice
	 */
	public String getLinkUserVoice() {
		return linkUserVoice;
	}

	/**
	 * Setter for link to UserVoice
	 * 
	 * @param linkUserVoice
	 *            Link to UserVoice
	 */
	public void setLinkUserVoice(String linkUserVoice) {
		this.linkUserVoice = linkUserVoice;
	}

	/**
	 * Getter for link to KnowledgeBase
	 *
	 * @return Link to knowledge base
	 */
	public String getLinkKnowledgeBase() {
		return linkKnowledgeBase;
	}

	/**
	 * Setter for link to KnowledgeBase
	 * 
	 * @param linkKnowledgeBase
	 *            Link to knowledge base
	 */
	public void setLinkKnowledgeBase(String linkKnowledgeBase) {
		this.linkKnowledgeBase = linkKnowledgeBase;
	}

	/**
	 * Getter for link to webservice documentation
	 *
	 * @return Link to webservice documentation
	 */
	public String getLinkWebserviceDocs() {
		return linkWebserviceDocs;
	}

	/**
	 * Setter for link to webservice documentation
	 * 
	 * @param linkWebserviceDocs
	 *            Link to webservice documentation
	 */
	public void setLinkWebserviceDocs(String linkWebserviceDocs) {
		this.linkWebserviceDocs = linkWebserviceDocs;
	}

	/**
	 * Getter for link to documentation
	 *
	 * @return Link to documentation
	 */
	public String getLinkDocumentation() {
		return linkDocumentation;
	}

	/**
	 * Setter for link to documentation
	 *
	 * @param linkDocumentation
	 *            Link to documentation
	 */
	public void setLinkDocumentation(String linkDocumentation) {
		this.linkDocumentation = linkDocumentation;
	}

	/**
	 * Getter for Link to Twitter
	 *
	 * @return Link to Twitter
	 */
	public String getLinkTwitter() {
		return linkTwitter;
	}

	/**
	 * Setter for Link to Twitter
	 *
	 * @param linkTwitter
	 *            Link to Twitter
	 */
	public void setLinkTwitter(String linkTwitter) {
		this.linkTwitter = linkTwitter;
	}

	/**
	 * Whether we are running in SaaS Mode
	 * 
	 * @return True if SaaS mode
	 */
	public boolean isRunningInSaasMode() {
		return runningInSaasMode;
	}

	/**
	 * Returns true if we are running in a clustered setup
	 * 
	 * @return True if we are running in a clustered setup
	 */
	public boolean isClusteredSetup() {
		// This counts as clustered only with two or more members; a null array, an empty array or
		// a single member means a standalone setup. For example, 3 members gives true and 1 member
		// gives false.
		return mdmSystemConfig.getClusterMembers() != null && mdmSystemConfig.getClusterMembers().length != 0
		        && mdmSystemConfig.getClusterMembers().length != 1;
	}

	/**
	 * Returns the name of this cluster node
	 * 
	 * @return Name of this cluster node
	 */
	public String getCurrentNodeName() {
		// This is read from the configuration on every call, not cached in init().
		return mdmSystemConfig.getJbossNodeName();
	}

	/**
	 * Shows the log download cluster information dialog
	 */
	public void onShowLogDownloadClusterInformationDialog() {
		// Because of request scope, this flag is only kept for the current request.
		showLogDownloadClusterInformationDialog = true;
	}

	/**
	 * Hides the log download cluster information dialog
	 */
	public void onCancelLogDownloadClusterInformationDialog() {
		showLogDownloadClusterInformationDialog = false;
	}

	/**
	 * @return true if download cluster information dialog must be displayed
	 */
	public boolean isShowLogDownloadClusterInformationDialog() {
		return showLogDownloadClusterInformationDialog;
	}

	public boolean isRunningInCloudMode() {
		return runningInCloudMode;
	}
}
