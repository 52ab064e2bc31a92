package com.dalvavio.mobilecontrol.server.commons.customer;

import com.dalvavio.mobilecontrol.server.commons.central.EnrollmentType;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSetDAO;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSetTools;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroupDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServicePreconditionException;
import com.dalvavio.mobilecontrol.server.commons.exception.InconsistentComplianceSettingException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.AbstractManagedObjectDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.AbstractProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.HasMdmFile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.IsProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleTask;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileUtilities;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsDAO;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.windesktop.WindowsDesktopConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.winphone.WindowsPhoneConfig;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.AppConfigurationContainerAllApps;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.android.AppConfigurationAndroid;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.android.AppConfigurationContainerAndroid;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.android.AppConfigurationGeneralAndroid;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ios.AppConfigurationContainerIos;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ios.AppConfigurationGeneralIos;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ios.AppConfigurationIos;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ssw.android.SswConfigurationAndroid;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ssw.ios.SswConfigurationIos;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspAvailableUserAction;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspEnrollmentConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroupConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroupConfigurationDAO;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroupConfigurationUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;

import org.jboss.logging.Logger;

/**
 * Helper class for checking and initializing a newly created customer. Method
 * initializeCustomer will create all default settings needed to use SMC for
 * this customer.
 */
@Stateless
@Interceptors({DebugMethodCallInterceptor.class,
        DaoExceptionInterceptor.class})
public class CustomerInitializer {
    private static final Logger LOGGER = Logger.getLogger(CustomerInitializer.class);

    static final String VALUE_DEFAULT = "Default";
    static final String DALVAVIO_MOBILE_CONTROL = "Dalvavio Mobile";
    static final String ENROLLMENT_TASKBUNDLE_ENROLLMENT_TASK_NAME = "Enroll";
    static final String ENROLLMENT_TASKBUNDLE_NAME = "SSP enrollment task bundle";
    static final String ENROLLMENT_TASKBUNDLE_NAME_COM_SUFFIX = " - COM";
    static final String ENROLLMENT_TASKBUNDLE_VERSION = "1";
    static final String PROFILE_NAME = "SSP enrollment profile";
    static final String DALVAVIO_CONTAINER_POLICY_NAME = "SSP enrollment policy COM";
    static final String PROFILE_VERSION = "1";
    static final String MIMETYPE_XML = "application/xml";

    public static final String MIMETYPE_SMCPROFILE_V3 = "application/json";

    @PersistenceContext
    private EntityManager em;

    @Inject
    private SystemProperties systemProperties;

    @Inject
    private AppDAO appDAO;

    @Inject
    private TaskBundleDAO taskBundleDAO;

    @Inject
    private WindowsPhoneProfileDAO wpProfileDAO;

    @Inject
    private WindowsDesktopProfileDAO wdProfileDAO;

    @Inject
    private OsDAO osDAO;

    @Inject
    private MdmSystemConfiguration mdmConfig;

    @Inject
    private ComplianceCriteriaSetDAO complianceCriteriaSetDAO;

    @Inject
    protected SspGroupConfigurationDAO sspGroupConfigDAO;

    @Inject
    protected DeviceGroupDAO deviceGroupDAO;

    @Inject
    private AndroidProfileDAO androidProfileDAO;

    @Inject
    private IosProfileDAO iosProfileDAO;

    /**
     * Check if customer is 'new', i.e. has setting "cloud.initialize=true". If
     * so create all needed default settings for SMC. After creating all default
     * settings, remove the property "cloud.initialize". This method must be
     * called if a new customer is created.
     *
     * @param customerId Id of the customer to handle
     * @param firstLogin also remove the property "cloud.never.logged.in"
     * @throws Exception if anything happens
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void initializeCustomer(Long customerId, boolean firstLogin) throws Exception {
        // A null id is rejected before em.find is called. An id with no matching customer fails
        // with NoResultException instead of doing nothing.
        if (customerId == null) {
            throw new IllegalArgumentException("CustomerId must not be null");
        }

        Customer customer = em.find(Customer.class, customerId);

        if (customer == null) {
            throw new NoResultException();
        }

        // We initialize only if the customer should be initialized. The
        // property must be removed, after the default settings are created.
        if (BooleanParser.isValueTrue(customer.getPropertyValue("cloud.initialize"))) {

            InitialComplianceCriteriaSetDTO complianceCriteriaSetDTO = createDefaultComplianceSets(customer);
            // Creates the set only if it is missing, so any compliance sets the customer already
            // has are kept and the defaults are added to them.
            if (customer.getComplianceCriteriaSets() == null) {
                customer.setComplianceCriteriaSets(new HashSet<>());
            }
            customer.getComplianceCriteriaSets().addAll(complianceCriteriaSetDTO.getAllInitialComplianceCriteriaSets());

            // Create default group for a customer
            Set<DeviceGroup> deviceGroups = new HashSet<>();

            DeviceGroup group = new DeviceGroup();

            group.setCustomer(customer);
            group.setName(VALUE_DEFAULT);
            group.setDescription(VALUE_DEFAULT);
            group.setInsertedBy("system");
            group.setAutoEnrollmentEnabled(false);
            // The single default set is used for both corporate and employee devices in the
            // default group.
            group.setCorporateComplianceCriteriaSet(complianceCriteriaSetDTO.getDefaultComplianceCriteriaSet());
            group.setEmployeeComplianceCriteriaSet(complianceCriteriaSetDTO.getDefaultComplianceCriteriaSet());

            deviceGroups.add(group);

            // This replaces the customer's device group set instead of adding to it, so after
            // initialization "Default" is the only group.
            customer.setDeviceGroups(deviceGroups);

            // Create initial apps with calculated hash for checksum
            List<App> initialApps = ManagedObjectUtils.createInitialApps(customer, mdmConfig);

            for (App app : initialApps) {
                // The checksum is set right before each save, after createInitialApps has fully
                // built the app.
                app.setChecksum(ManagedObjectUtils.calculateObjectChecksum(app));
                appDAO.save(app, "system");
            }

            createDefaultSspSettings(customer);

            //remove customer property at the end
            customer.deleteProperty("cloud.initialize");
        }

        // This runs whether or not initialization happened, so it also applies to customers that
        // were already initialized.
        if (firstLogin) {
            customer.deleteProperty("cloud.never.logged.in");
        }
    }

    /**
     * To transport the compliance criteria sets, because more than one of them
     * must be returned
     */
    public static class InitialComplianceCriteriaSetDTO {
        /**
         * Both fields are package-visible and hold the set that was passed in, not a copy.
         */
        Set<ComplianceCriteriaSet> allInitialComplianceCriteriaSets;
        ComplianceCriteriaSet defaultComplianceCriteriaSet;

        public InitialComplianceCriteriaSetDTO(Set<ComplianceCriteriaSet> allInitialComplianceCriteriaSets, ComplianceCriteriaSet defaultComplianceCriteriaSet) {
            this.allInitialComplianceCriteriaSets = allInitialComplianceCriteriaSets;
            this.defaultComplianceCriteriaSet = defaultComplianceCriteriaSet;
        }

        public Set<ComplianceCriteriaSet> getAllInitialComplianceCriteriaSets() {
            return allInitialComplianceCriteriaSets;
        }

        public ComplianceCriteriaSet getDefaultComplianceCriteriaSet() {
            return defaultComplianceCriteriaSet;
        }
    }

    /**
     * Creates default ComplianceCriteriaSets for the given customer and the
     * default PCI/HIPAA operating systems.
     *
     * @param customerToCreate customerToCreate
     * @return persisted default compliance criteria sets
     * @throws ReflectiveOperationException if something happens
     * @throws InconsistentComplianceSettingException on inconsistent policies.
     */
    InitialComplianceCriteriaSetDTO createDefaultComplianceSets(Customer customerToCreate) throws ReflectiveOperationException, InconsistentComplianceSettingException {
        LOGGER.debug("create default compliance sets for " + customerToCreate);

        Set<ComplianceCriteriaSet> complianceCriteriaSets = new HashSet<>();

        ComplianceCriteriaSet complianceCriteriaSetDefault = null;

        // The default set depends on whether this is the central backend. It is saved before it
        // goes into the returned DTO, so callers get a persisted instance.
        complianceCriteriaSetDefault = ComplianceCriteriaSetTools.createDefault(customerToCreate,
                systemProperties.isCentralBackend());

        complianceCriteriaSetDAO.save(complianceCriteriaSetDefault, "system");

        // Creates the default PCI/HIPAA operating system entries as part of the same compliance
        // setup.
        osDAO.createDefaultPciHipaaOss("system");

        complianceCriteriaSets.add(complianceCriteriaSetDefault);

        return new InitialComplianceCriteriaSetDTO(complianceCriteriaSets, complianceCriteriaSetDefault);
    }

    /**
     * Create the default SSP group configuration for the given customer.
     *
     * @param customerToCreate customerToCreate
     * @throws Exception if anything happens
     */
    void createDefaultSspSettings(Customer customerToCreate) throws Exception {
        LOGGER.debug("create default ssp settings for " + customerToCreate);

        SspGroupConfiguration newConf = SspGroupConfigurationUtils.createDefaultSspGroupConfiguration(customerToCreate);
        sspGroupConfigDAO.persistOrMerge(newConf, "system");
    }

    /**
     * create task bundles, profiles and enrollment configurations for all
     * supported platforms in the default SSP group config
     * @param customer Customer
     * @param trackingId TrackingId
     * @throws NoSuchAlgorithmException if checksum calculation fails
     * @throws ExternalServicePreconditionException if bundle configuration fails
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void initializeSspConfigForLightning(Customer customer, UUID trackingId) throws NoSuchAlgorithmException, ExternalServicePreconditionException {
        //take default SSP group config and apply task bundles
        SspGroupConfiguration sspGroupConfiguration = sspGroupConfigDAO.listSupportingTransaction(customer.getCustomerId())
                .stream()
                .filter(sspGroupConf -> sspGroupConf.getPriority() == 0)
                .findFirst()
                .orElseThrow(() -> new ExternalServicePreconditionException("no default SSP group config found, cannot initialize SSP for lightning")
                        .setTrackingId(trackingId)
                        .setHttpStatus(404)
                );

        //COM takes place only within the first device group
        DeviceGroup deviceGroup = deviceGroupDAO.list(customer.getCustomerId()).get(0);

        //set all available actions for end user
        String sspActions = SspAvailableUserAction.convertListToString(Arrays.stream(SspAvailableUserAction.values()).collect(Collectors.toList()));
        sspGroupConfiguration.setAvailableUserActions(sspActions);

        // Only Android and iOS get the extra container-only (COM) configuration. Windows desktop
        // and macOS get just the full MDM one.
        initializeSspConfig(customer, sspGroupConfiguration, deviceGroup, OsPlatform.android, true, trackingId);
        initializeSspConfig(customer, sspGroupConfiguration, deviceGroup, OsPlatform.ios, true, trackingId);
        initializeSspConfig(customer, sspGroupConfiguration, deviceGroup, OsPlatform.windowsdesktop, false, trackingId);
        // Windows Phone uses a profile as its enrollment package instead of a task bundle, which
        // is why it has its own method.
        initializeSspConfigForWindowsMobile(customer, sspGroupConfiguration, deviceGroup, trackingId);
        initializeSspConfig(customer, sspGroupConfiguration, deviceGroup, OsPlatform.macos, false, trackingId);

        // The enrollment configurations added by the calls above only live on this object until
        // this merge, which records the change as "lightning".
        sspGroupConfigDAO.persistOrMerge(sspGroupConfiguration, "lightning");
    }

    /**
     * create and save windows profile with the MDM file needed for SSP
     * @param profile Profile to create
     * @param payload Payload of the profile MDM file
     * @param fileSuffix File suffix (&lt;file name&gt;&lt;suffix&gt;)
     * @param <T> Type of Profile
     * @param dao related DAO
     * @param customer Customer
     * @param trackingId TrackingID
     * @return created profile (with MDM file)
     * @throws Exception if creation fails
     */
    <T extends ManagedObject & IsProfile> T createInitialWindowsProfile(T profile, String payload, String fileSuffix, AbstractManagedObjectDAO<T> dao, Customer customer, UUID trackingId) throws Exception {
        profile.setCustomer(customer);

        Set<Customer> assignedCustomers = new HashSet<>();
        assignedCustomers.add(customer);
        profile.setAssignedCustomers(assignedCustomers);

        profile.setVersion(PROFILE_VERSION);
        profile.setName(PROFILE_NAME);
        profile.setDescription(DALVAVIO_MOBILE_CONTROL);

        // Stays null until the key is generated, so the finally block also handles the case where
        // UTF-8 encoding or key generation throws first. The key is only held for this one MDM
        // file and is wiped on success and on failure.
        byte[] encryptionKey = null;
        try {
            byte[] profileData = payload.getBytes(StandardCharsets.UTF_8);

            encryptionKey = mdmConfig.generateCustomerSpecificKey(customer.getCustomerId());

            ByteArrayInputStream bis = new ByteArrayInputStream(profileData);
            MdmFile mdmFile = MdmFileUtilities.getMdmFileFromInputStream(bis, profile.getName() + fileSuffix, MIMETYPE_XML,
                    encryptionKey, systemProperties.isCentralBackend());
            ((HasMdmFile) profile).setMdmFile(mdmFile);
        }
        catch (Exception e) {
            // Any failure while encoding, generating the key or building the MDM file is rethrown
            // as a precondition exception with HTTP 500 and the caller's tracking id. Because of
            // this, the profile is never saved without its MDM file.
            throw new ExternalServicePreconditionException("error on initializing windows profile for SSP settings - " + e.getMessage(), e, Logger.Level.ERROR)
                    .setTrackingId(trackingId)
                    .setHttpStatus(500);
        }
        finally {
            // Clears the customer-specific key bytes whether or not the MDM file was built. The
            // checksum is only calculated after the key is gone, so it is never computed while key
            // material is still in memory.
            CommonUtilities.clearByteArrays(encryptionKey);
        }
        // The checksum must be calculated after the MDM file is attached, because the file is part
        // of the object state that the checksum covers. Setting it before setMdmFile would store a
        // stale checksum.
        profile.setChecksum(ManagedObjectUtils.calculateObjectChecksum(profile));
        dao.save(profile, "system");
        return profile;
    }

    /**
     * create windows Phone profile with the MDM file needed for SSP
     * @param customer Customer
     * @param trackingId TrackingID
     * @return created profile (with MDM file)
     * @throws Exception if creation fails
     */
    WindowsPhoneProfile createInitialWindowsPhoneProfile(Customer customer, UUID trackingId) throws Exception {
        LOGGER.debug("create create initial windows phone profile for " + customer);
        return createInitialWindowsProfile(new WindowsPhoneProfile(), WindowsPhoneConfig.toXml(new WindowsPhoneConfig()), ".windowsphoneconfig", wpProfileDAO, customer, trackingId);
    }

    /**
     * create windows Desktop profile with the MDM file needed for SSP
     * @param customer Customer
     * @param trackingId TrackingID
     * @return created profile (with MDM file)
     * @throws Exception if creation fails
     */
    WindowsDesktopProfile createInitialWindowsDesktopProfile(Customer customer, UUID trackingId) throws Exception {
        LOGGER.debug("create create initial windows desktop profile for " + customer);
        return createInitialWindowsProfile(new WindowsDesktopProfile(), WindowsDesktopConfig.toXml(new WindowsDesktopConfig()), ".windowsdesktopconfig", wdProfileDAO, customer, trackingId);
    }

    /**
     * enhance enrollment task bundle to be able to install Dalvavio Container Policy
     * @param customerToCreate Customer
     * @param platform OsPlatform
     * @param taskBundle TaskBundle
     * @param task Enrollment task
     * @param trackingId Tracking Id
     * @throws ExternalServicePreconditionException if creation of Dalvavio Container Policy fails
     */
    void createCOMSpecificTaskBundleData(Customer customerToCreate, OsPlatform platform, TaskBundle taskBundle, TaskBundleTask task, UUID trackingId) throws ExternalServicePreconditionException {
        // The marker is set on both the bundle and the enroll task. The task-level property also
        // records "lightning" as the source.
        taskBundle.setProperty("isDalvavioContainerEnrollment", "true");
        task.setProperty("isDalvavioContainerEnrollment", "true", "lightning");

        TaskBundleTask taskPolicyAssignment = new TaskBundleTask();
        // Position 1 puts the policy installation right after the enroll task, which has position
        // 0.
        taskPolicyAssignment.setPosition(1);
        taskPolicyAssignment.setName(DALVAVIO_CONTAINER_POLICY_NAME);
        taskPolicyAssignment.setTransitionType(TransitionType.install_profile);
        taskPolicyAssignment.setInsertedBy("system");
        // Any platform that is not Android gets the iOS container policy. Only Android and iOS are
        // ever passed here.
        if (OsPlatform.android.equals(platform)) {
            AndroidProfile policy = createInitialAndroidDalvavioContainerPolicy(customerToCreate, trackingId);
            taskPolicyAssignment.setManagedObject(policy);
        } else {
            IosProfile policy = createInitialIosDalvavioContainerPolicy(customerToCreate, trackingId);
            taskPolicyAssignment.setManagedObject(policy);
        }
        taskPolicyAssignment.setTaskBundle(taskBundle);
        taskBundle.addTaskBundleTask(taskPolicyAssignment);
    }

    /**
     * create and save an enrollment task bundle for the given platform needed for SSP
     * @param customerToCreate Customer
     * @param platform OS Platform
     * @param containerOnly Container Only
     * @param trackingId Tracking Id
     * @return created task bundle
     * @throws ExternalServicePreconditionException if creation fails
     */
    TaskBundle createSspCompatibleTaskBundle(Customer customerToCreate, OsPlatform platform, Boolean containerOnly, UUID trackingId) throws ExternalServicePreconditionException {
        LOGGER.debug("create " + platform + "ssp taskbundle for " + customerToCreate);

        String enrollmentTaskbundleName = ENROLLMENT_TASKBUNDLE_NAME;
        // This unboxes containerOnly, so a null value throws NullPointerException. Callers in this
        // class always pass Boolean.TRUE or Boolean.FALSE.
        if (containerOnly) {
            enrollmentTaskbundleName += ENROLLMENT_TASKBUNDLE_NAME_COM_SUFFIX;
        }

        TaskBundle taskBundle = new TaskBundle();
        taskBundle.setCustomer(customerToCreate);

        Set<Customer> assignedCustomers = new HashSet<>();
        assignedCustomers.add(customerToCreate);
        taskBundle.setAssignedCustomers(assignedCustomers);

        taskBundle.setPlatform(platform);
        taskBundle.setVersion(ENROLLMENT_TASKBUNDLE_VERSION);
        taskBundle.setName(enrollmentTaskbundleName);
        taskBundle.setDescription(DALVAVIO_MOBILE_CONTROL);
        taskBundle.setUsableAsComplianceAction(false);

        TaskBundleTask task = new TaskBundleTask();
        task.setPosition(0);
        task.setName(ENROLLMENT_TASKBUNDLE_ENROLLMENT_TASK_NAME);
        task.setTransitionType(TransitionType.enroll);
        task.setInsertedBy("system");
        task.setTaskBundle(taskBundle);
        taskBundle.addTaskBundleTask(task);

        // The COM-specific task has to be added before the checksum is calculated so that the
        // checksum covers it. The container policy is saved inside this call, before the bundle
        // itself is saved.
        if (containerOnly) {
            createCOMSpecificTaskBundleData(customerToCreate, platform, taskBundle, task, trackingId);
        }

        taskBundle.setChecksum(ManagedObjectUtils.calculateObjectChecksum(taskBundle));
        taskBundleDAO.save(taskBundle, "system");
        return taskBundle;
    }

    /**
     * create task bundles and assign them to enrollment configurations.
     *
     * Platforms supporting COM additionally get a COM-only enrollment task bundle.
     *
     * @param customer Customer
     * @param sspGroupConf SSP group config
     * @param deviceGroup Device Group
     * @param platform OsPlatform to process
     * @param isComSupported Is COM supported by the platform
     * @param trackingId TrackingId
     * @throws NoSuchAlgorithmException if checksum calculation fails
     * @throws ExternalServicePreconditionException if bundle configuration fails
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    void initializeSspConfig(Customer customer, SspGroupConfiguration sspGroupConf, DeviceGroup deviceGroup, OsPlatform platform, boolean isComSupported, UUID trackingId) throws NoSuchAlgorithmException, ExternalServicePreconditionException {
        // Every platform handled here gets a full-MDM bundle. A second, COM-only bundle and
        // configuration are added only when isComSupported is true.
        TaskBundle fullMdmTb = createSspCompatibleTaskBundle(customer, platform, Boolean.FALSE, trackingId);
        generateEnrollmentConfig(customer, sspGroupConf, platform, deviceGroup, fullMdmTb, EnrollmentType.FULL);

        if (isComSupported) {
            TaskBundle comTb = createSspCompatibleTaskBundle(customer, platform, Boolean.TRUE, trackingId);
            generateEnrollmentConfig(customer, sspGroupConf, platform, deviceGroup, comTb, EnrollmentType.DALVAVIO_CONTAINER_ONLY);
        }
    }

    /**
     * create Windows phone profile and assign it to an enrollment configuration
     * @param customer Customer
     * @param sspGroupConf SSP group config
     * @param deviceGroup Device Group
     * @param trackingId TrackingId
     * @throws ExternalServicePreconditionException if bundle configuration fails
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    void initializeSspConfigForWindowsMobile(Customer customer, SspGroupConfiguration sspGroupConf,
            DeviceGroup deviceGroup, UUID trackingId) throws ExternalServicePreconditionException {

        try {
            OsPlatform platform = OsPlatform.windowsphone;
            WindowsPhoneProfile windowsPhoneProfile = createInitialWindowsPhoneProfile(customer, trackingId);
            generateEnrollmentConfig(customer, sspGroupConf, platform, deviceGroup, windowsPhoneProfile, EnrollmentType.FULL);
        } catch (Exception e) {
            throw new ExternalServicePreconditionException("error on initializing windows mobile policy for SSP settings - " + e.getMessage(), e, Logger.Level.ERROR)
                    .setTrackingId(trackingId)
                    .setHttpStatus(500);
        }
    }

    /**
     * create enrollment configuration and assign task bundle or Windows Phone Config
     * @param customer Customer
     * @param sspGroupConf SSP group config to add enrollment configuration to
     * @param platform Platform
     * @param deviceGroup DeviceGroup
     * @param enrollmentPackage task bundle / Windows Phone Config
     * @param enrollmentType, one of: {@link EnrollmentType#FULL}, {@link EnrollmentType#DALVAVIO_CONTAINER_ONLY}
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    void generateEnrollmentConfig(Customer customer, SspGroupConfiguration sspGroupConf, OsPlatform platform, DeviceGroup deviceGroup, ManagedObject enrollmentPackage, EnrollmentType enrollmentType) {
        SspEnrollmentConfiguration enrollmentConfig = new SspEnrollmentConfiguration();
        // The name is built from the platform and the transfer name, for example "android - "
        // followed by the FULL transfer name. Configurations for different platforms and types
        // therefore get different names.
        enrollmentConfig.setName(platform.name() + " - " + enrollmentType.transferName());
        enrollmentConfig.setPlatform(platform);
        // Every enrollment configuration created here is for corporate ownership.
        enrollmentConfig.setOwnership(DeviceOwner.corporate);
        enrollmentConfig.setDeviceGroup(deviceGroup);
        enrollmentConfig.setSspGroupConfiguration(sspGroupConf);
        enrollmentConfig.setEnrollmentPackage(enrollmentPackage);
        // The configuration is only attached to the in-memory group config and is not saved on its
        // own. It becomes persistent when the caller merges the group config.
        sspGroupConf.addSspEnrollmentConfiguration(enrollmentConfig);
    }

    /**
     * create android profile policy of type dalvavioContainerConfiguration (empty)
     * @param customer Customer
     * @param trackingId Tracking-ID
     * @return newly created DalvavioContainerPolicy
     * @throws ExternalServicePreconditionException if creation fails
     */
    AndroidProfile createInitialAndroidDalvavioContainerPolicy(Customer customer, UUID trackingId) throws ExternalServicePreconditionException {
        AndroidProfile policy = new AndroidProfile();
        // A random UUID gives each new policy its own identifier, even though all of them share
        // the same name.
        policy.setAndroidProfileIdentifier(UUID.randomUUID().toString());
        policy.setAndroidProfileType(AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION);
        AppConfigurationContainerAndroid container = new AppConfigurationContainerAndroid();
        AppConfigurationAndroid configuration = new AppConfigurationAndroid();
        configuration.setAppConfigurationGeneral(new AppConfigurationGeneralAndroid());
        configuration.setSswConfiguration(new SswConfigurationAndroid());
        container.setConfiguration(configuration);

        return createInitialGenericDalvavioContainerPolicy(customer, policy, container, androidProfileDAO, trackingId);
    }

    /**
     * create iOS profile policy of type dalvavioContainerConfiguration (empty/default)
     * @param customer Customer
     * @param trackingId Tracking-ID
     * @return newly created DalvavioContainerPolicy
     * @throws ExternalServicePreconditionException if creation fails
     */
    IosProfile createInitialIosDalvavioContainerPolicy(Customer customer, UUID trackingId) throws ExternalServicePreconditionException {
        IosProfile policy = new IosProfile();
        policy.setIosProfileIdentifier(UUID.randomUUID().toString());
        policy.setIosProfileType(IosProfileType.dalvavioContainerConfiguration);
        AppConfigurationContainerIos container = new AppConfigurationContainerIos();
        AppConfigurationIos configuration = new AppConfigurationIos();
        configuration.setAppConfigurationGeneral(new AppConfigurationGeneralIos());
        configuration.setSswConfiguration(new SswConfigurationIos());
        container.setConfiguration(configuration);

        return createInitialGenericDalvavioContainerPolicy(customer, policy, container, iosProfileDAO, trackingId);
    }

    /**
     * helper method to create+save Dalvavio Container Policy generically for different platforms (embed MDM file)
     * @param customer Customer
     * @param policy Policy of platform-indepenent type
     * @param container Container containing platform-specific Dalvavio Container policy
     * @param dao Platform-specific type of DAO
     * @param trackingId Tracking-ID
     * @param <T> Platform-indepenent type of policy
     * @param <CT> Platform-specific type of container
     * @param <DAOT> Platform-specific type of DAO
     * @return platform-specific new policy instance (type <T>)
     * @throws ExternalServicePreconditionException if creation fails
     */
    <T extends ManagedObject & IsProfile, CT extends AppConfigurationContainerAllApps<?>, DAOT extends AbstractProfileDAO<T>> T createInitialGenericDalvavioContainerPolicy(Customer customer, T policy, CT container, DAOT dao, UUID trackingId) throws ExternalServicePreconditionException {
        policy.setCustomer(customer);
        Set<Customer> assignedCustomers = new HashSet<>();
        assignedCustomers.add(customer);
        policy.setAssignedCustomers(assignedCustomers);

        policy.setVersion(PROFILE_VERSION);
        policy.setName(DALVAVIO_CONTAINER_POLICY_NAME);
        policy.setDescription(DALVAVIO_MOBILE_CONTROL);
        // These flags mark the empty general and SSW sections as configured, so the default policy
        // counts as complete.
        policy.setProperty("DalvavioContainerGeneralConfigured", "true");
        policy.setProperty("DalvavioContainerSswConfigured", "true");

        // As in createInitialWindowsProfile, the key starts as null so the finally block can run
        // even if toJson or key generation fails before a key exists.
        byte[] encryptionKey = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(container.toJson().getBytes(StandardCharsets.UTF_8));
            encryptionKey = mdmConfig.generateCustomerSpecificKey(customer.getCustomerId());

            MdmFile mdmFile = MdmFileUtilities.getMdmFileFromInputStream(bis, policy.getName() + ".json", MIMETYPE_SMCPROFILE_V3,
                    encryptionKey, systemProperties.isCentralBackend());
            ((HasMdmFile) policy).setMdmFile(mdmFile);
        }
        catch (Exception e) {
            throw new ExternalServicePreconditionException("error on initializing Dalvavio container policy for SSP settings - " + e.getMessage(), e, Logger.Level.ERROR)
                    .setTrackingId(trackingId)
                    .setHttpStatus(500);
        }
        finally {
            // Wipes the key bytes on both paths. Any exception has already been wrapped as an
            // ExternalServicePreconditionException with HTTP 500 and the tracking id.
            CommonUtilities.clearByteArrays(encryptionKey);
        }
        // Calculated after the MDM file and the two "configured" properties are set, so the
        // checksum covers the finished policy.
        policy.setChecksum(ManagedObjectUtils.calculateObjectChecksum(policy));
        // This saves as "lightning", not "system" like the other initial objects, and it returns
        // whatever the DAO hands back rather than the passed-in instance. Callers must use the
        // returned reference.
        return dao.save(policy, "lightning");
    }


    public void setEm(EntityManager em) {
        this.em = em;
    }
}
