/*
 * Builds the JPA criteria query behind a lazily loaded device table. addConctructor chooses the
 * columns projected into each DeviceWrapper row, and getFilters turns the table's global search
 * text and the saved device filter settings into FilterDTO objects, each pairing a predicate with
 * the value to bind to it. Both are overrides of the AbstractLazyLoadingModel base, which also
 * gets its DAO from getDao. The fromDeviceList and userId fields must be set before loading: they
 * switch on the computed columns (localized labels and integer sort keys) and the global-search
 * predicates that match them, and userId also limits the rows to one user's devices. Localized
 * texts come from FacesContextService and go into the query as literals, so searching and sorting
 * on those columns follow the locale of the request that built the query.
 */
package com.dalvavio.mobilecontrol.server.adminui.devices;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.lazyloading.AbstractLazyLoadingDAO;
import com.dalvavio.mobilecontrol.server.adminui.lazyloading.AbstractLazyLoadingModel;
import com.dalvavio.mobilecontrol.server.adminui.lazyloading.DeviceWrapper;
import com.dalvavio.mobilecontrol.server.adminui.lazyloading.FilterDTO;
import com.dalvavio.mobilecontrol.server.adminui.lazyloading.LazyDeviceDAO;
import com.dalvavio.mobilecontrol.server.adminui.lazyloading.PredicateDTO;
import com.dalvavio.mobilecontrol.server.adminui.lazyloading.SingleFilterDTO;
import com.dalvavio.mobilecontrol.server.adminui.settings.FilterSettingsBean;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject_;
import com.dalvavio.mobilecontrol.server.commons.device.ComplianceViolationSeverity;
import com.dalvavio.mobilecontrol.server.commons.device.ContainerState;
import com.dalvavio.mobilecontrol.server.commons.device.ContainerStateFilter;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceProperty;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyPK_;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceProperty_;
import com.dalvavio.mobilecontrol.server.commons.device.Device_;
import com.dalvavio.mobilecontrol.server.commons.device.EASState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.device.NACState;
import com.dalvavio.mobilecontrol.server.commons.device.SSPState;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp_;
import com.dalvavio.mobilecontrol.server.commons.device.installedcertificate.InstalledCertificate;
import com.dalvavio.mobilecontrol.server.commons.device.installedcertificate.InstalledCertificate_;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile_;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup_;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.os.Os;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.os.Os_;
import com.dalvavio.mobilecontrol.server.commons.tools.TimestampConstants;
import com.dalvavio.mobilecontrol.server.commons.tools.filter.DeviceFilterSettings;
import com.dalvavio.mobilecontrol.server.commons.user.User;
import com.dalvavio.mobilecontrol.server.commons.user.User_;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.ParameterExpression;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.SetJoin;
import javax.persistence.criteria.Subquery;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.primefaces.model.FilterMeta;

/**
 * Dependent-scoped lazy-loading model for Device rows wrapped as DeviceWrapper. Its only mutable
 * state is the fromDeviceList flag and the userId. Both are read each time the query is built, so
 * changing them between loads changes the columns and filters of the next load.
 */
@Dependent
public class DeviceListLoader extends AbstractLazyLoadingModel<Device, DeviceWrapper> {

    /**
     * Serial version UID
     */
    private static final long serialVersionUID = -5955350785094140233L;

    /**
     * Values compared with DeviceFilterSettings.getDeviceCertificateExpiry() in
     * addInstalledCertificateFilter. "0" selects certificates whose validTo is already past. "30"
     * and "90" select certificates that are still valid but expire within that many days.
     */
    public static final String CERT_EXPIRED = "0";
    public static final String CERT_EXPIRY_30DAYS = "30";
    public static final String CERT_EXPIRY_90DAYS = "90";

    /**
     * Used when the managed-state filter is set to notManaged. That one choice is widened to these
     * five states and bound to a single IN parameter, so decommissioned, wiped, checked-out and
     * enrolling devices are also listed as not managed.
     */
    private static final List<ManagedState> NOT_MANAGED_STATES = Arrays.asList(
            ManagedState.notManaged,
            ManagedState.decommissioned,
            ManagedState.wiped,
            ManagedState.checkedOut,
            ManagedState.enrolling);


    /**
     * The states bound when the NAC filter is ALLOWED_BY_ADMIN. Choosing "allowed" therefore also
     * matches the two green states, for four states in all.
     */
    private static final List<NACState> NAC_STATE_ALLOWED = Arrays.asList(
            NACState.ALLOWED_BY_ADMIN,
            NACState.ALLOWED_BY_COMPLIANCE,
            NACState.GREEN_BY_ADMIN,
            NACState.GREEN_BY_COMPLIANCE);

    /**
     * The states bound when the NAC filter is DENIED_BY_ADMIN. Besides the two denied states, this
     * matches the yellow and red ones, for six states in all.
     */
    private static final List<NACState> NAC_STATES_DENIED_BY_ADMIN = Arrays.asList(
            NACState.DENIED_BY_ADMIN,
            NACState.DENIED_BY_COMPLIANCE,
            NACState.YELLOW_BY_ADMIN,
            NACState.YELLOW_BY_COMPLIANCE,
            NACState.RED_BY_ADMIN,
            NACState.RED_BY_COMPLIANCE);

    /**
     * The green, yellow and red lists each pair the by-admin state with its by-compliance twin, so
     * a single selection in the settings matches both ways the state was reached.
     */
    private static final List<NACState> NAC_STATES_GREEN_BY_ADMIN = Arrays.asList(
            NACState.GREEN_BY_ADMIN,
            NACState.GREEN_BY_COMPLIANCE);

    private static final List<NACState> NAC_STATES_YELLOW_BY_ADMIN = Arrays.asList(
            NACState.YELLOW_BY_ADMIN,
            NACState.YELLOW_BY_COMPLIANCE);

    private static final List<NACState> NAC_STATES_RED_BY_ADMIN = Arrays.asList(
            NACState.RED_BY_ADMIN,
            NACState.RED_BY_COMPLIANCE);

    /**
     * The ALLOWED and ALLOWED_NO_CONTAINER lists, and likewise the two DENIED lists, hold the same
     * states. In addContainerStateFilter they are told apart only by the separate containerActive
     * filter bound to true or false.
     */
    private static final List<ContainerState> CONTAINER_STATES_ALLOWED = Arrays.asList(
            ContainerState.ALLOWED_BY_ADMIN,
            ContainerState.ALLOWED_BY_COMPLIANCE);

    private static final List<ContainerState> CONTAINER_STATES_DENIED = Arrays.asList(
            ContainerState.DENIED_BY_ADMIN,
            ContainerState.DENIED_BY_COMPLIANCE);

    private static final List<ContainerState> CONTAINER_STATES_ALLOWED_NO_CONTAINER = Arrays.asList(
            ContainerState.ALLOWED_BY_ADMIN,
            ContainerState.ALLOWED_BY_COMPLIANCE);

    private static final List<ContainerState> CONTAINER_STATES_DENIED_NO_CONTAINER = Arrays.asList(
            ContainerState.DENIED_BY_ADMIN,
            ContainerState.DENIED_BY_COMPLIANCE);

    /**
     * Returned by getGlobalFilterExclusions to the base model. email and modelName are on it, and
     * for those two this class adds its own global-search predicates (addEmailFilter,
     * addModelNameFilter), which also match the derived values shown in the table.
     */
    private static final List<String> EXCLUSIONS = Arrays.asList(
            "deviceId",
            "phonenumber",
            "insertedBy",
            "updatedBy",
            "email",
            "modelName"
    );

    /**
     * Placeholder value for columns that are not computed.
     */
    private static final String COLUMN_NOT_AVAILABLE = "not available";

    /**
     * Injected DAO handed to the base class through getDao.
     */
    @Inject
    private LazyDeviceDAO dao;
    /**
     * Source of the device filter settings and of the flag that says whether they apply.
     * getFilters reads both on every query build.
     */
    @Inject
    private FilterSettingsBean filterSettingsBean;

    /**
     * Gives localized message texts. These are embedded as query literals for the translated
     * columns and for the global search over them.
     */
    @Inject
    private FacesContextService facesContextService;

    /**
     * true, if the list is shown at the devices list.
     * Enables the additional computed columns and global filters.
     */
    private boolean fromDeviceList;

    /**
     * When non-null, getFilters restricts rows to devices of this user, and the computed columns
     * and extra global filters are enabled just as for fromDeviceList.
     */
    private Long userId;

    /**
     * Hands the injected LazyDeviceDAO to the base model, which runs the queries this class
     * builds.
     */
    @Override
    protected AbstractLazyLoadingDAO<Device, DeviceWrapper> getDao() {
        return dao;
    }

    /**
     * Sets the query's projection to a DeviceWrapper constructor call and returns a map from
     * sortable column names to the computed expressions behind them. Without fromDeviceList or
     * userId, the computed arguments are constant placeholders and the map stays empty. Otherwise
     * each addSelectCase helper builds a CASE expression and registers it under its column key.
     */
    @Override
    protected Map<String, Expression<?>> addConctructor(final CriteriaBuilder cb, final CriteriaQuery<DeviceWrapper> q, final Root<Device> root) {
        // Filled in by the addSelectCase helpers. Each helper puts its expression under one key,
        // such as "managedStateOrdinal" or "modelName".
        Map<String, Expression<?>> orderByAliases = new HashMap<>();
        // Placeholders used when the computed columns are off. String columns get the literal "not
        // available" and the integer sort columns get 0, so every row gets the same value.
        Expression<?> modelCase = cb.literal(COLUMN_NOT_AVAILABLE);
        // Placeholder user subquery that selects a null User. Its selection still fills the user
        // argument of the constructor, so the argument list has the same shape in both modes.
        Subquery<User> sqUser = q.subquery(User.class).select(cb.nullLiteral(User.class)).distinct(true);
        sqUser.from(User.class);
        Expression<?> emailCase = cb.literal(COLUMN_NOT_AVAILABLE);
        Expression<?> managementTypeCase = cb.literal(COLUMN_NOT_AVAILABLE);
        Expression<?> managementStateCase = cb.literal(0);
        Expression<?> easCase = cb.literal(0);
        Expression<?> nacCase = cb.literal(0);
        Expression<?> conCase = cb.literal(0);
        Expression<?> sspCase = cb.literal(0);
        Expression<?> deviceOwnerCase = cb.literal(COLUMN_NOT_AVAILABLE);
        // Computed columns are built only for the device list or for one user's devices. Other
        // callers get the cheaper projection with literals in their place.
        if (fromDeviceList || userId != null) {
            modelCase = addSelectCaseModelName(cb, root, orderByAliases);
            // The real user subquery replaces the placeholder and is passed on to
            // addSelectCaseEmail. There it decides whether the device's own email or the user's
            // email is shown.
            sqUser = addUserSubselect(cb, q, root);
            emailCase = addSelectCaseEmail(cb, q, root, orderByAliases, sqUser);
            managementTypeCase = addSelectCaseManagementType(cb, root, orderByAliases);
            managementStateCase = addSelectCaseManagedState(cb, root, orderByAliases);
            easCase = addSelectCaseEas(cb, root, orderByAliases);
            nacCase = addSelectCaseNac(cb, root, orderByAliases);
            conCase = addSelectCaseContainerState(cb, root, orderByAliases);
            sspCase = addSelectCaseSspState(cb, root, orderByAliases);
            deviceOwnerCase = addSelectCaseDeviceOwner(cb, root, orderByAliases);
        }
        // The argument order must match a DeviceWrapper constructor exactly, since cb.construct
        // binds by position. Adding, removing or reordering a column here needs the same change in
        // DeviceWrapper, or the query fails when it is built or run.
        q.select(cb.construct(DeviceWrapper.class, root.get(Device_.deviceId),
                root.get(Device_.deviceGroup),
                sqUser.getSelection(),
                root.get(Device_.os),
                root.get(Device_.name),
                root.get(Device_.description),
                emailCase,
                root.get(Base_.insertDate),
                root.get(Device_.lastSeenDate),
                root.get(Device_.managedState),
                root.get(Device_.compliant),
                root.get(Device_.easState),
                root.get(Device_.containerState),
                root.get(Device_.containerActive),
                root.get(Device_.deviceOwner),
                root.get(Device_.nacState),
                root.get(Device_.sspState),
                root.get(Device_.complianceViolationSeverity),
                modelCase,
                root.get(Device_.managementType),
                managementTypeCase,
                managementStateCase,
                easCase,
                nacCase,
                conCase,
                sspCase,
                deviceOwnerCase
        ));
        // Only holds entries when the computed columns were built. In the placeholder mode the map
        // stays empty.
        return orderByAliases;
    }

    /**
     * Builds the email column. A device without an assigned user shows its own email; a device
     * with a user shows that user's email, read through a correlated subquery. The result is
     * registered under the "email" key so sorting uses the same derived value.
     */
    Expression<?> addSelectCaseEmail(CriteriaBuilder cb, CriteriaQuery<DeviceWrapper> q, Root<Device> root, Map<String, Expression<?>> orderByAliases, Subquery<User> sqUser) {
        Expression<?> emailCase;
        Subquery<String> sqUserEmail = q.subquery(String.class);
        Root<User> userRootEmail = sqUserEmail.from(User.class);
        sqUserEmail.select(userRootEmail.get(User_.email)).distinct(true);
        // Correlates the email subquery to the outer device's user. At most one user matches, so
        // the subquery yields a single value per row.
        sqUserEmail.where(cb.equal(userRootEmail, root.get(Device_.user)));
        // sqUser selects the user referenced by the device. NOT EXISTS is true exactly when the
        // device has no user, and then the device's own email column is used.
        emailCase = cb.selectCase()
                .when(cb.not(cb.exists(sqUser)), root.get(Device_.email))
                .otherwise(sqUserEmail.getSelection());
        // Stored under the metamodel attribute name, so sorting by the email column orders by this
        // CASE result rather than by the raw device email.
        orderByAliases.put(Device_.email.getName(), emailCase);
        return emailCase;
    }

    /**
     * Builds the translated management-type label column. Each known ManagementType is compared in
     * turn and mapped to its localized message text.
     */
    Expression<?> addSelectCaseManagementType(CriteriaBuilder cb, Root<Device> root, Map<String, Expression<?>> orderByAliases) {
        Expression<Boolean> managementTypeAfwDevice = cb.equal(root.get(Device_.managementType), ManagementType.AFW_DEVICE_OWNED);
        Expression<Boolean> managementTypeAfwProfile = cb.equal(root.get(Device_.managementType), ManagementType.AFW_PROFILE_OWNED);
        Expression<Boolean> managementTypeFullMdm = cb.equal(root.get(Device_.managementType), ManagementType.FULL_MDM);
        Expression<Boolean> managementTypeNotManaged = cb.equal(root.get(Device_.managementType), ManagementType.NOT_MANAGED);
        Expression<Boolean> managementTypeSmcSecOnly = cb.equal(root.get(Device_.managementType), ManagementType.SMSEC_ONLY);
        Expression<Boolean> managementTypeContainerOnly = cb.equal(root.get(Device_.managementType), ManagementType.DALVAVIO_CONTAINER_ONLY);
        Expression<Boolean> managementTypeChromeSecurity = cb.equal(root.get(Device_.managementType), ManagementType.CHROME_SECURITY);
        Expression<Boolean> managementTypeIosUserEnrolled = cb.equal(root.get(Device_.managementType), ManagementType.IOS_USER_ENROLLED);
        // Eight types have their own branch. Any other value, including null, falls through to the
        // UNKNOWN label. Sorting on this column is therefore alphabetical by the translated text
        // of the current locale.
        Expression<?> mTypeCase = cb.selectCase()
                .when(managementTypeAfwDevice, getLocalizedMessage(ManagementType.AFW_DEVICE_OWNED.getMessageKey()))
                .when(managementTypeAfwProfile, getLocalizedMessage(ManagementType.AFW_PROFILE_OWNED.getMessageKey()))
                .when(managementTypeFullMdm, getLocalizedMessage(ManagementType.FULL_MDM.getMessageKey()))
                .when(managementTypeNotManaged, getLocalizedMessage(ManagementType.NOT_MANAGED.getMessageKey()))
                .when(managementTypeSmcSecOnly, getLocalizedMessage(ManagementType.SMSEC_ONLY.getMessageKey()))
                .when(managementTypeContainerOnly, getLocalizedMessage(ManagementType.DALVAVIO_CONTAINER_ONLY.getMessageKey()))
                .when(managementTypeChromeSecurity, getLocalizedMessage(ManagementType.CHROME_SECURITY.getMessageKey()))
                .when(managementTypeIosUserEnrolled, getLocalizedMessage(ManagementType.IOS_USER_ENROLLED.getMessageKey()))
                .otherwise(getLocalizedMessage(ManagementType.UNKNOWN.getMessageKey()));
        // Key the sort code uses to order by the translated label instead of the enum column.
        orderByAliases.put("managementTypeTranslated", mTypeCase);
        return mTypeCase;
    }

    /**
     * Maps the managed state to a fixed integer so the column sorts in a set order instead of by
     * how the enum is stored.
     */
    Expression<?> addSelectCaseManagedState(CriteriaBuilder cb, Root<Device> root, Map<String, Expression<?>> orderByAliases) {
        Expression<Boolean> managedStateManaged = cb.equal(root.get(Device_.managedState), ManagedState.managed);
        Expression<Boolean> managedStateNotManaged = cb.equal(root.get(Device_.managedState), ManagedState.notManaged);
        Expression<Boolean> managedStateDecomissioned = cb.equal(root.get(Device_.managedState), ManagedState.decommissioned);
        Expression<Boolean> managedStateCheckedOut = cb.equal(root.get(Device_.managedState), ManagedState.checkedOut);
        Expression<Boolean> managedStateWiped = cb.equal(root.get(Device_.managedState), ManagedState.wiped);
        Expression<Boolean> managedStateEnrolling = cb.equal(root.get(Device_.managedState), ManagedState.enrolling);
        // Example: a wiped device gets 4 and an enrolling one gets 5, so an ascending sort lists
        // managed (0) before notManaged (1). A null or unlisted state gets -1 and sorts first.
        Expression<?> mStateCase = cb.selectCase()
                .when(managedStateManaged, 0)
                .when(managedStateNotManaged, 1)
                .when(managedStateDecomissioned, 2)
                .when(managedStateCheckedOut, 3)
                .when(managedStateWiped, 4)
                .when(managedStateEnrolling, 5)
                .otherwise(-1);
        orderByAliases.put("managedStateOrdinal", mStateCase);
        return mStateCase;
    }

    /**
     * Integer sort key for the EAS state: allowed by admin 0, allowed by compliance 1, denied by
     * admin 2, denied by compliance 3, not supported 4. Null or any other state gets -1.
     */
    Expression<?> addSelectCaseEas(CriteriaBuilder cb, Root<Device> root, Map<String, Expression<?>> orderByAliases) {
        Expression<Boolean> easStateAllowedByAdmin = cb.equal(root.get(Device_.easState), EASState.ALLOWED_BY_ADMIN);
        Expression<Boolean> easStateAllowedByCompliance = cb.equal(root.get(Device_.easState), EASState.ALLOWED_BY_COMPLIANCE);
        Expression<Boolean> easStateDeniedByAdmin = cb.equal(root.get(Device_.easState), EASState.DENIED_BY_ADMIN);
        Expression<Boolean> easStateDeniedByCompliance = cb.equal(root.get(Device_.easState), EASState.DENIED_BY_COMPLIANCE);
        Expression<Boolean> easStateNotSupported = cb.equal(root.get(Device_.easState), EASState.NOT_SUPPORTED);
        Expression<?> easCase = cb.selectCase()
                .when(easStateAllowedByAdmin, 0)
                .when(easStateAllowedByCompliance, 1)
                .when(easStateDeniedByAdmin, 2)
                .when(easStateDeniedByCompliance, 3)
                .when(easStateNotSupported, 4)
                .otherwise(-1);
        orderByAliases.put("easOrdinal", easCase);
        return easCase;
    }

    /**
     * Integer sort key for the NAC state, 0 to 9 in the order of the branches below. For example
     * GREEN_BY_COMPLIANCE gives 5 and RED_BY_ADMIN gives 8; null or any other state gives -1.
     */
    Expression<?> addSelectCaseNac(CriteriaBuilder cb, Root<Device> root, Map<String, Expression<?>> orderByAliases) {
        Expression<Boolean> nacStateAllowedByAdmin = cb.equal(root.get(Device_.nacState), NACState.ALLOWED_BY_ADMIN);
        Expression<Boolean> nacStateAllowedByCompliance = cb.equal(root.get(Device_.nacState), NACState.ALLOWED_BY_COMPLIANCE);
        Expression<Boolean> nacStateDeniedByAdmin = cb.equal(root.get(Device_.nacState), NACState.DENIED_BY_ADMIN);
        Expression<Boolean> nacStateDeniedByCompliance = cb.equal(root.get(Device_.nacState), NACState.DENIED_BY_COMPLIANCE);
        Expression<Boolean> nacStateGreenByAdmin = cb.equal(root.get(Device_.nacState), NACState.GREEN_BY_ADMIN);
        Expression<Boolean> nacStateGreenByCompliance = cb.equal(root.get(Device_.nacState), NACState.GREEN_BY_COMPLIANCE);
        Expression<Boolean> nacStateYellowByAdmin = cb.equal(root.get(Device_.nacState), NACState.YELLOW_BY_ADMIN);
        Expression<Boolean> nacStateYellowByCompliance = cb.equal(root.get(Device_.nacState), NACState.YELLOW_BY_COMPLIANCE);
        Expression<Boolean> nacStateRedByAdmin = cb.equal(root.get(Device_.nacState), NACState.RED_BY_ADMIN);
        Expression<Boolean> nacStateRedByCompliance = cb.equal(root.get(Device_.nacState), NACState.RED_BY_COMPLIANCE);

        Expression<?> nacCase = cb.selectCase()
                .when(nacStateAllowedByAdmin, 0)
                .when(nacStateAllowedByCompliance, 1)
                .when(nacStateDeniedByAdmin, 2)
                .when(nacStateDeniedByCompliance, 3)
                .when(nacStateGreenByAdmin, 4)
                .when(nacStateGreenByCompliance, 5)
                .when(nacStateYellowByAdmin, 6)
                .when(nacStateYellowByCompliance, 7)
                .when(nacStateRedByAdmin, 8)
                .when(nacStateRedByCompliance, 9)
                .otherwise(-1);
        orderByAliases.put("nacOrdinal", nacCase);
        return nacCase;
    }

    /**
     * Integer sort key for the container state: allowed 0 and 1, denied 2 and 3, not supported 4,
     * and -1 for null or anything else. containerActive is not part of this key.
     */
    Expression<?> addSelectCaseContainerState(CriteriaBuilder cb, Root<Device> root, Map<String, Expression<?>> orderByAliases) {
        Expression<Boolean> conStateAllowedByAdmin = cb.equal(root.get(Device_.containerState), ContainerState.ALLOWED_BY_ADMIN);
        Expression<Boolean> conStateAllowedByCompliance = cb.equal(root.get(Device_.containerState), ContainerState.ALLOWED_BY_COMPLIANCE);
        Expression<Boolean> conStateDeniedByAdmin = cb.equal(root.get(Device_.containerState), ContainerState.DENIED_BY_ADMIN);
        Expression<Boolean> conStateDeniedByCompliance = cb.equal(root.get(Device_.containerState), ContainerState.DENIED_BY_COMPLIANCE);
        Expression<Boolean> conStateNotSupported = cb.equal(root.get(Device_.containerState), ContainerState.NOT_SUPPORTED);

        Expression<?> conCase = cb.selectCase()
                .when(conStateAllowedByAdmin, 0)
                .when(conStateAllowedByCompliance, 1)
                .when(conStateDeniedByAdmin, 2)
                .when(conStateDeniedByCompliance, 3)
                .when(conStateNotSupported, 4)
                .otherwise(-1);
        orderByAliases.put("containerStateOrdinal", conCase);
        return conCase;
    }

    /**
     * Sort key for the self-provisioning state, with only two real levels. For example a finished
     * device gets 1, while failed, decommissioned and in-progress devices all get 0 and keep no
     * set order among themselves. Null or any other state gets -1.
     */
    Expression<?> addSelectCaseSspState(CriteriaBuilder cb, Root<Device> root, Map<String, Expression<?>> orderByAliases) {
        Expression<Boolean> sspStateFinished = cb.equal(root.get(Device_.sspState), SSPState.SELFPROVISIONING_FINISHED);
        Expression<Boolean> sspStateFailed = cb.equal(root.get(Device_.sspState), SSPState.SELFPROVISIONING_FAILED);
        Expression<Boolean> sspStateDecomissioned = cb.equal(root.get(Device_.sspState), SSPState.SELFPROVISIONING_DECOMMISSIONED);
        Expression<Boolean> sspStateProgress = cb.equal(root.get(Device_.sspState), SSPState.SELFPROVISIONING_INPROGRESS);
        Expression<?> sspCase = cb.selectCase()
                .when(sspStateFinished, 1)
                .when(sspStateFailed, 0)
                .when(sspStateDecomissioned, 0)
                .when(sspStateProgress, 0)
                .otherwise(-1);
        orderByAliases.put("sspStateOrdinal", sspCase);
        return sspCase;
    }

    /**
     * Translated device-owner label. corporate and employee get their own texts, and every other
     * value, null included, gets the unknown text.
     */
    Expression<?> addSelectCaseDeviceOwner(CriteriaBuilder cb, Root<Device> root, Map<String, Expression<?>> orderByAliases) {
        Expression<Boolean> deviceOwnerCorporate = cb.equal(root.get(Device_.deviceOwner), DeviceOwner.corporate);
        Expression<Boolean> deviceOwnerEmploee = cb.equal(root.get(Device_.deviceOwner), DeviceOwner.employee);
        Expression<?> mTypeCase = cb.selectCase()
                .when(deviceOwnerCorporate, getLocalizedMessage(DeviceOwner.corporate.getMessageKey()))
                .when(deviceOwnerEmploee, getLocalizedMessage(DeviceOwner.employee.getMessageKey()))
                .otherwise(getLocalizedMessage(DeviceOwner.unknown.getMessageKey()));
        orderByAliases.put("deviceOwnerTranslated", mTypeCase);
        return mTypeCase;
    }

    /**
     * Correlated subquery that selects the User referenced by the outer device. It returns zero
     * rows when the device has no user, and addSelectCaseEmail uses that with EXISTS.
     */
    Subquery<User> addUserSubselect(CriteriaBuilder cb, CriteriaQuery<DeviceWrapper> q, Root<Device> root) {
        Subquery<User> sqUser;
        sqUser = q.subquery(User.class);
        Root<User> userRoot = sqUser.from(User.class);
        sqUser.select(userRoot);
        // Comparing the user root with the device's user association ties each subquery run to the
        // current outer row.
        sqUser.where(cb.equal(userRoot, root.get(Device_.user)));
        return sqUser;
    }

    /**
     * Builds the model column. When modelName is null, a per-platform localized "not set" text is
     * shown instead, and otherwise the stored model name. The result goes under the "modelName"
     * key so sorting orders by the displayed value.
     */
    Expression<?> addSelectCaseModelName(CriteriaBuilder cb, Root<Device> root, Map<String, Expression<?>> orderByAliases) {
        // Each condition below tests a null modelName together with one OS platform, even though
        // the variable names say email.
        Expression<Boolean> emailNullAndAndroid = cb.and(cb.isNull(root.get(Device_.modelName)), cb.equal(root.get(Device_.os).get(Os_.platform), OsPlatform.android));
        Expression<Boolean> emailNullAndIos = cb.and(cb.isNull(root.get(Device_.modelName)), cb.equal(root.get(Device_.os).get(Os_.platform), OsPlatform.ios));
        Expression<Boolean> emailNullAndWinphone = cb.and(cb.isNull(root.get(Device_.modelName)), cb.equal(root.get(Device_.os).get(Os_.platform), OsPlatform.windowsphone));
        Expression<Boolean> emailNullAndWindesktop = cb.and(cb.isNull(root.get(Device_.modelName)), cb.equal(root.get(Device_.os).get(Os_.platform), OsPlatform.windowsdesktop));
        Expression<Boolean> emailNullAndMacOs = cb.and(cb.isNull(root.get(Device_.modelName)), cb.equal(root.get(Device_.os).get(Os_.platform), OsPlatform.macos));
        Expression<Boolean> emailNullAndChromeOs = cb.and(cb.isNull(root.get(Device_.modelName)), cb.equal(root.get(Device_.os).get(Os_.platform), OsPlatform.chrome));
        // A null model on a platform not listed here, or with no OS platform match, falls to
        // otherwise and yields the null modelName itself.
        Expression<?> modelCase = cb.selectCase()
                .when(emailNullAndAndroid, getLocalizedMessage("inv_devices_model_android_not_set"))
                .when(emailNullAndIos, getLocalizedMessage("inv_devices_model_ios_not_set"))
                .when(emailNullAndWinphone, getLocalizedMessage("inv_devices_model_windowsphone_not_set"))
                .when(emailNullAndWindesktop, getLocalizedMessage("inv_devices_model_windowsdesktop_not_set"))
                .when(emailNullAndMacOs, getLocalizedMessage("inv_devices_model_macos_not_set"))
                .when(emailNullAndChromeOs, getLocalizedMessage("inv_devices_model_chrome_not_set"))
                .otherwise(root.get(Device_.modelName));
        // Same key as the raw attribute, so sorting by modelName orders by the CASE value
        // including the placeholder texts.
        orderByAliases.put(Device_.modelName.getName(), modelCase);
        return modelCase;
    }

    /**
     * Collects every filter for the current load in a fixed order: the user restriction, the
     * global-search filters, then the saved device filter settings. It can throw
     * EmptyInStatementException, which comes from addDevicePropertyMultiValue. The settings
     * filters are skipped entirely when the device filter is switched off.
     */
    @Override
    protected List<FilterDTO> getFilters(CriteriaBuilder cb, Root<Device> root, CriteriaQuery<?> q, Map<String, FilterMeta> primeFacesFilters) throws EmptyInStatementException {
        List<FilterDTO> filters = new ArrayList<>();

        // Restricting to one user's devices goes first and does not depend on the global search
        // text or the saved filter settings.
        if (userId != null) {
            addUserIdFilter(userId, cb, root, filters);
        }

        // The OS-name and device-group searches are added for every caller. Each helper itself
        // checks whether a global search value is present.
        addOsNameFilter(cb, root, q, primeFacesFilters, filters);
        addDeviceGroupGlobalFilter(cb, root, q, primeFacesFilters, filters);
        // These searches target the computed columns, so they are added only under the same
        // condition that builds those columns in addConctructor.
        if (fromDeviceList || userId != null) {
            addUserNameFilter(cb, root, q, primeFacesFilters, filters);
            addEmailFilter(cb, root, q, primeFacesFilters, filters);
            addModelNameFilter(cb, root, primeFacesFilters, filters);
            addManagementTypeGlobalFilter(cb, root, primeFacesFilters, filters);
            addDeviceOwnerGlobalFilter(cb, root, primeFacesFilters, filters);
        }
        // With the saved device filter switched off, only the user and global-search filters
        // apply, and the settings object is not read.
        if (!filterSettingsBean.getDeviceFilterActive()) {
            return filters;
        }
        // Each helper below reads its own fields of this settings object and adds nothing when its
        // field is unset.
        DeviceFilterSettings filterSettings = filterSettingsBean.getDeviceFilterSettings();

        addManagedStateFilter(cb, root, filterSettings, filters);
        addManagementTypeExtendedFilter(cb, root, filterSettings, filters);
        addComplianceFilter(cb, root, filterSettings, filters);
        addComplianceSeverityFilter(cb, root, filterSettings, filters);
        addDeviceOwnerExtendedFilter(cb, root, filterSettings, filters);
        addEasStateFilter(cb, root, filterSettings, filters);
        addNacStateFilter(cb, root, filterSettings, filters);
        addContainerStateFilter(cb, root, filterSettings, filters);
        addSspStateFilter(cb, root, filterSettings, filters);
        addOsFilter(cb, root, filterSettings, filters);
        addDeviceGroupExtendedFilter(cb, root, filterSettings, filters);
        addInstalledAppFilter(cb, root, q, filterSettings, filters);
        addInstalledProfileFilter(cb, root, q, filterSettings, filters);
        addDevicePropertyFilter(cb, root, q, filterSettings, filters);
        addCreatedAtFilter(cb, root, filterSettings, filters);
        addLastSeenFilter(cb, root, filterSettings, filters);
        addInstalledCertificateFilter(cb, root, filterSettings, filters);
        addUserExistsFilter(cb, root, filterSettings, filters);
        // Last, and the only step that can throw, when a property key is set but its value list is
        // empty.
        addDevicePropertyMultiValue(cb, root, filterSettings, filters);

        return filters;
    }

    /**
     * Binds userId to a parameter compared with the id of the device's user, so a device without a
     * user never matches. The fourth SingleFilterDTO argument is false here, as for every filter
     * not built from the global search text.
     */
    void addUserIdFilter(Long userId, CriteriaBuilder cb, Root<Device> root, List<FilterDTO> filters) {
        ParameterExpression<Long> param = cb.parameter(Long.class);
        Predicate pred = cb.equal(root.get(Device_.user).get(User_.userId), param);
        FilterDTO filter = new SingleFilterDTO(userId, param, pred, false);
        filters.add(filter);
    }

    /**
     * Prepare the osName filter.
     *
     * @param cb - ctiteria builder
     * @param root - root
     * @param q - criteria query
     * @param primeFacesFilters - the PrimeFaces filters
     * @param filters - list of filters
     */
    void addOsNameFilter(final CriteriaBuilder cb, final Root<Device> root, final CriteriaQuery<?> q, final Map<String, FilterMeta> primeFacesFilters, final List<FilterDTO> filters) {
        // Does nothing without global search text. Otherwise it adds an EXISTS over Os that is
        // true when the device's OS name contains the search text.
        if (isGlobalFilterActive(primeFacesFilters)) {
            ParameterExpression<String> param = cb.parameter(String.class);
            Subquery<Device> subquery = q.subquery(Device.class);
            Root<Os> subRoot = subquery.from(Os.class);
            // Selects osId by its string name. The value is irrelevant, because EXISTS only checks
            // whether a row is found.
            subquery.select(subRoot.get("osId"));
            subquery.where(cb.and(cb.like(subRoot.get(Os_.name), param), cb.equal(subRoot, root.get(Device_.os))));

            Predicate pred = cb.exists(subquery);

            String value = getGlobalFilterValue(primeFacesFilters);
            // The search text is wrapped for a contains match: "and" is bound as "%and%".
            // Global-search filters pass true as the last argument, unlike the settings filters.
            FilterDTO filter = new SingleFilterDTO("%" + value + "%", param, pred, true);
            filters.add(filter);
        }
    }

    /**
     * Prepare the device group filter.
     *
     * @param cb - criteria builder
     * @param root - device root
     * @param q - the criteria query
     * @param primeFacesFilters - the PrimeFaces filters
     * @param filters - list of filters
     */

    void addDeviceGroupGlobalFilter(final CriteriaBuilder cb, final Root<Device> root, final CriteriaQuery<?> q, final Map<String, FilterMeta> primeFacesFilters, final List<FilterDTO> filters) {
        // Same pattern as the OS-name search, over DeviceGroup: true when the device's group name
        // contains the search text. Devices without a group cannot match this predicate.
        if (isGlobalFilterActive(primeFacesFilters)) {
            ParameterExpression<String> param = cb.parameter(String.class);
            Subquery<Device> subquery = q.subquery(Device.class);
            Root<DeviceGroup> subRoot = subquery.from(DeviceGroup.class);
            subquery.select(subRoot.get("deviceGroupId"));
            subquery.where(cb.and(cb.like(subRoot.get(DeviceGroup_.name), param), cb.equal(subRoot, root.get(Device_.deviceGroup))));

            Predicate pred = cb.exists(subquery);

            String value = getGlobalFilterValue(primeFacesFilters);
            FilterDTO filter = new SingleFilterDTO("%" + value + "%", param, pred, true);
            filters.add(filter);
        }
    }

    /**
     * Prepare the user name filter.
     *
     * @param cb - ctiteria builder
     * @param root - root
     * @param q - criteria query
     * @param primeFacesFilters - the PrimeFaces filters
     * @param filters - list of filters
     */
    void addUserNameFilter(final CriteriaBuilder cb, final Root<Device> root, final CriteriaQuery<?> q, final Map<String, FilterMeta> primeFacesFilters, final List<FilterDTO> filters) {
        // Matches devices whose assigned user's display name contains the search text. Devices
        // without a user cannot match here.
        if (isGlobalFilterActive(primeFacesFilters)) {
            ParameterExpression<String> param = cb.parameter(String.class);
            Subquery<Device> subquery = q.subquery(Device.class);
            Root<User> subRoot = subquery.from(User.class);
            subquery.select(subRoot.get("userId"));
            subquery.where(cb.and(cb.like(subRoot.get(User_.displayName), param), cb.equal(subRoot, root.get(Device_.user))));

            Predicate pred = cb.exists(subquery);

            String value = getGlobalFilterValue(primeFacesFilters);
            FilterDTO filter = new SingleFilterDTO("%" + value + "%", param, pred, true);
            filters.add(filter);
        }
    }

    /**
     * Prepare the email filter.
     *
     * @param cb - ctiteria builder
     * @param root - root
     * @param q - criteria query
     * @param primeFacesFilters - the PrimeFaces filters
     * @param filters - list of filters
     */
    void addEmailFilter(final CriteriaBuilder cb, final Root<Device> root, final CriteriaQuery<?> q, final Map<String, FilterMeta> primeFacesFilters, final List<FilterDTO> filters) {
        // Mirrors the email column built in addSelectCaseEmail. The device's own email counts only
        // when no user is assigned, and otherwise the user's email must contain the text. One
        // parameter, bound once to "%text%", serves both branches.
        if (isGlobalFilterActive(primeFacesFilters)) {
            ParameterExpression<String> param = cb.parameter(String.class);
            Expression<String> expression;

            expression = root.get(Device_.email);
            Predicate predEmailDevice = cb.like(expression, param);

            Subquery<Device> subqueryUserNotExist = q.subquery(Device.class);
            Root<User> subRootUserNotExist = subqueryUserNotExist.from(User.class);
            subqueryUserNotExist.select(subRootUserNotExist.get("userId"));
            // Correlated subquery that finds the device's user. Its NOT EXISTS is true only for
            // devices without a user.
            subqueryUserNotExist.where(cb.and(cb.equal(subRootUserNotExist, root.get(Device_.user))));

            Predicate predUserNotExist = cb.not(cb.exists(subqueryUserNotExist));

            Predicate predEmailDeviceFull = cb.and(predEmailDevice, predUserNotExist);

            Subquery<Device> subquery2 = q.subquery(Device.class);
            Root<User> subRoot = subquery2.from(User.class);
            subquery2.select(subRoot.get("userId"));
            // Second branch: the assigned user's email contains the same pattern.
            subquery2.where(cb.and(cb.like(subRoot.get(User_.email), param), cb.equal(subRoot, root.get(Device_.user))));

            Predicate predUserEmail = cb.exists(subquery2);

            String value = getGlobalFilterValue(primeFacesFilters);
            // Example: a device with its own email "a@x" but a user whose email is "b@y" matches
            // the search "b@", not "a@", just as its column shows "b@y".
            Predicate pred = cb.or(predEmailDeviceFull, predUserEmail);
            FilterDTO filter = new SingleFilterDTO("%" + value + "%", param, pred, true);
            filters.add(filter);
        }
    }

    /**
     * Prepare the model name filter.
     *
     * @param cb - ctiteria builder
     * @param root - root
     * @param primeFacesFilters - the PrimeFaces filters
     * @param filters - list of filters
     */
    void addModelNameFilter(final CriteriaBuilder cb, final Root<Device> root, final Map<String, FilterMeta> primeFacesFilters, final List<FilterDTO> filters) {
        // Mirrors the model column from addSelectCaseModelName. A device matches if its stored
        // model name contains the text, or if the model is null and the localized "not set" text
        // for its platform contains the text.
        if (isGlobalFilterActive(primeFacesFilters)) {
            ParameterExpression<String> param = cb.parameter(String.class);
            Predicate predModelNameNotNull = cb.isNotNull(root.get(Device_.modelName));
            Predicate predModelNameDevice = cb.like(root.get(Device_.modelName), param);
            Predicate predModelNotNullAndLike = cb.and(predModelNameNotNull, predModelNameDevice);
            Predicate predModelNameNull = cb.isNull(root.get(Device_.modelName));

            Predicate predDeviceIsAndroid = cb.equal(root.get(Device_.os).get(Os_.platform), cb.literal(OsPlatform.android));
            // The LIKE runs on a literal, the localized placeholder, so this part depends only on
            // the search text and the locale. The platform and null checks tie it to the right
            // rows.
            Predicate predModelLikeAndroid = cb.like(cb.literal(getLocalizedMessage("inv_devices_model_android_not_set")), param);
            Predicate predModelNullAndAndroid = cb.and(predModelNameNull, predDeviceIsAndroid, predModelLikeAndroid);

            Predicate predDeviceIsIos = cb.equal(root.get(Device_.os).get(Os_.platform), cb.literal(OsPlatform.ios));
            Predicate predModelLikeIos = cb.like(cb.literal(getLocalizedMessage("inv_devices_model_ios_not_set")), param);
            Predicate predModelNullAndIos = cb.and(predModelNameNull, predDeviceIsIos, predModelLikeIos);

            Predicate predDeviceIsWinphone = cb.equal(root.get(Device_.os).get(Os_.platform), cb.literal(OsPlatform.windowsphone));
            Predicate predModelLikeWinphone = cb.like(cb.literal(getLocalizedMessage("inv_devices_model_windowsphone_not_set")), param);
            Predicate predModelNullAndWinphone = cb.and(predModelNameNull, predDeviceIsWinphone, predModelLikeWinphone);

            Predicate predDeviceIsWindesktop = cb.equal(root.get(Device_.os).get(Os_.platform), cb.literal(OsPlatform.windowsdesktop));
            Predicate predModelLikeWindesktop = cb.like(cb.literal(getLocalizedMessage("inv_devices_model_windowsdesktop_not_set")), param);
            Predicate predModelNullAndWindesktop = cb.and(predModelNameNull, predDeviceIsWindesktop, predModelLikeWindesktop);

            Predicate predDeviceIsMacOs = cb.equal(root.get(Device_.os).get(Os_.platform), cb.literal(OsPlatform.macos));
            Predicate predModelLikeMacOs = cb.like(cb.literal(getLocalizedMessage("inv_devices_model_macos_not_set")), param);
            Predicate predModelNullAndMacOs = cb.and(predModelNameNull, predDeviceIsMacOs, predModelLikeMacOs);

            Predicate predDeviceIsChromeOs = cb.equal(root.get(Device_.os).get(Os_.platform), cb.literal(OsPlatform.chrome));
            Predicate predModelLikeChromeOs = cb.like(cb.literal(getLocalizedMessage("inv_devices_model_chrome_not_set")), param);
            Predicate predModelNullAndChromeOs = cb.and(predModelNameNull, predDeviceIsChromeOs, predModelLikeChromeOs);

            // Example: for the search "xyz", a device with a null model on ios matches only if the
            // localized ios placeholder contains "xyz". A null model on an unlisted platform never
            // matches.
            Predicate predModelName = cb.or(predModelNotNullAndLike, predModelNullAndAndroid, predModelNullAndIos, predModelNullAndWinphone, predModelNullAndWindesktop, predModelNullAndMacOs, predModelNullAndChromeOs);
            FilterDTO filter = new SingleFilterDTO("%" + getGlobalFilterValue(primeFacesFilters) + "%", param, predModelName, true);
            filters.add(filter);
        }
    }

    /**
     * Prepare the management type filter.
     *
     * @param cb - ctiteria builder
     * @param root - root
     * @param primeFacesFilters - the PrimeFaces filters
     * @param filters - list of filters
     */
    void addManagementTypeGlobalFilter(final CriteriaBuilder cb, final Root<Device> root, final Map<String, FilterMeta> primeFacesFilters, final List<FilterDTO> filters) {
        // Matches the translated management-type label. For each known type, the device must have
        // that type and the type's localized text must contain the search text.
        if (isGlobalFilterActive(primeFacesFilters)) {
            ParameterExpression<String> param = cb.parameter(String.class);
            Predicate predManagemenTypeAfwDevice = cb.equal(root.get(Device_.managementType), ManagementType.AFW_DEVICE_OWNED);
            Predicate predManagemenTypeLikeAfwDevice = cb.like(cb.literal(getLocalizedMessage(ManagementType.AFW_DEVICE_OWNED.getMessageKey())), param);
            Predicate predManagemenTypeAndAfwDevice = cb.and(predManagemenTypeAfwDevice, predManagemenTypeLikeAfwDevice);

            Predicate predManagemenTypeAfwProfile = cb.equal(root.get(Device_.managementType), ManagementType.AFW_PROFILE_OWNED);
            Predicate predManagemenTypeLikeAfwProfile = cb.like(cb.literal(getLocalizedMessage(ManagementType.AFW_PROFILE_OWNED.getMessageKey())), param);
            Predicate predManagemenTypeAndAfwProfile = cb.and(predManagemenTypeAfwProfile, predManagemenTypeLikeAfwProfile);

            Predicate predManagemenTypeFullMdm = cb.equal(root.get(Device_.managementType), ManagementType.FULL_MDM);
            Predicate predManagemenTypeLikeFullMdm = cb.like(cb.literal(getLocalizedMessage(ManagementType.FULL_MDM.getMessageKey())), param);
            Predicate predManagemenTypeAndFullMdm = cb.and(predManagemenTypeFullMdm, predManagemenTypeLikeFullMdm);

            Predicate predManagemenTypeNotManaged = cb.equal(root.get(Device_.managementType), ManagementType.NOT_MANAGED);
            Predicate predManagemenTypeLikeNotManaged = cb.like(cb.literal(getLocalizedMessage(ManagementType.NOT_MANAGED.getMessageKey())), param);
            Predicate predManagemenTypeAndNotManaged = cb.and(predManagemenTypeNotManaged, predManagemenTypeLikeNotManaged);

            Predicate predManagemenTypeSmSec = cb.equal(root.get(Device_.managementType), ManagementType.SMSEC_ONLY);
            Predicate predManagemenTypeLikeSmSec = cb.like(cb.literal(getLocalizedMessage(ManagementType.SMSEC_ONLY.getMessageKey())), param);
            Predicate predManagemenTypeAndSmSec = cb.and(predManagemenTypeSmSec, predManagemenTypeLikeSmSec);

            Predicate predManagemenTypeContainer = cb.equal(root.get(Device_.managementType), ManagementType.DALVAVIO_CONTAINER_ONLY);
            Predicate predManagemenTypeLikeContainer = cb.like(cb.literal(getLocalizedMessage(ManagementType.DALVAVIO_CONTAINER_ONLY.getMessageKey())), param);
            Predicate predManagemenTypeAndContainer = cb.and(predManagemenTypeContainer, predManagemenTypeLikeContainer);

            Predicate predManagemenTypeChromeSecurity = cb.equal(root.get(Device_.managementType), ManagementType.CHROME_SECURITY);
            Predicate predManagemenTypeLikeChromeSecurity = cb.like(cb.literal(getLocalizedMessage(ManagementType.CHROME_SECURITY.getMessageKey())), param);
            Predicate predManagemenTypeAndChromeSecurity = cb.and(predManagemenTypeChromeSecurity, predManagemenTypeLikeChromeSecurity);

            Predicate predManagemenTypeIosUserEnrolled = cb.equal(root.get(Device_.managementType), ManagementType.IOS_USER_ENROLLED);
            Predicate predManagemenTypeLikeIosUserEnrolled = cb.like(cb.literal(getLocalizedMessage(ManagementType.IOS_USER_ENROLLED.getMessageKey())), param);
            Predicate predManagemenTypeAndIosUserEnrolled = cb.and(predManagemenTypeIosUserEnrolled, predManagemenTypeLikeIosUserEnrolled);

            // No branch exists for UNKNOWN, so devices shown with the unknown label are never
            // found by searching that label.
            Predicate pred = cb.or(predManagemenTypeAndAfwDevice, predManagemenTypeAndAfwProfile,
                    predManagemenTypeAndFullMdm, predManagemenTypeAndNotManaged,
                    predManagemenTypeAndSmSec, predManagemenTypeAndContainer, predManagemenTypeAndChromeSecurity,
                    predManagemenTypeAndIosUserEnrolled);

            FilterDTO filter = new SingleFilterDTO("%" + getGlobalFilterValue(primeFacesFilters) + "%", param, pred, true);
            filters.add(filter);
        }
    }

    /**
     * Prepare the device owner type filter.
     *
     * @param cb - criteria builder
     * @param root - root
     * @param primeFacesFilters - the PrimeFaces filters
     * @param filters - list of filters
     */
    void addDeviceOwnerGlobalFilter(final CriteriaBuilder cb, final Root<Device> root, final Map<String, FilterMeta> primeFacesFilters, final List<FilterDTO> filters) {
        // Matches the translated device-owner label, in the same way as the management-type
        // search.
        if (isGlobalFilterActive(primeFacesFilters)) {

            ParameterExpression<String> param = cb.parameter(String.class);
            Predicate predDeviceOwnerCorporate = cb.equal(root.get(Device_.deviceOwner), DeviceOwner.corporate);
            Predicate predDeviceOwnerCorporateLike = cb.like(cb.literal(getLocalizedMessage(DeviceOwner.corporate.getMessageKey())), param);
            Predicate DeviceOwnerCorporateAnd = cb.and(predDeviceOwnerCorporate, predDeviceOwnerCorporateLike);

            Predicate predDeviceOwnerEmployee = cb.equal(root.get(Device_.deviceOwner), DeviceOwner.employee);
            Predicate predDeviceOwnerEmployeeLike = cb.like(cb.literal(getLocalizedMessage(DeviceOwner.employee.getMessageKey())), param);
            Predicate DeviceOwnerEmployeeAnd = cb.and(predDeviceOwnerEmployee, predDeviceOwnerEmployeeLike);

            // Only corporate and employee can match. Devices shown with the unknown owner text are
            // never found through it.
            Predicate pred = cb.or(DeviceOwnerCorporateAnd, DeviceOwnerEmployeeAnd);

            FilterDTO filter = new SingleFilterDTO("%" + getGlobalFilterValue(primeFacesFilters) + "%", param, pred, true);
            filters.add(filter);
        }
    }

    /**
     * Prepare the managed state filter.
     *
     * @param cb - criteria builder
     * @param root - device root
     * @param filterSettings - device specific filters
     * @param filters - list of filters
     */
    void addManagedStateFilter(final CriteriaBuilder cb, final Root<Device> root, final DeviceFilterSettings filterSettings, final List<FilterDTO> filters) {
        // Without a chosen managed state, no filter is added.
        if (filterSettings.getManagedState() != null) {
            ParameterExpression<ManagedState> param = cb.parameter(ManagedState.class);

            // notManaged is widened to the five states in NOT_MANAGED_STATES and bound as one
            // collection parameter for the IN. Any other state is matched by plain equality.
            if (filterSettings.getManagedState().equals(ManagedState.notManaged)) {
                Expression<ManagedState> expression;
                expression = root.get(Device_.managedState);
                Predicate pred = expression.in(param);
                FilterDTO filter = new SingleFilterDTO(NOT_MANAGED_STATES, param, pred, false);
                filters.add(filter);
            } else {
                Predicate pred = cb.equal(root.get(Device_.managedState), param);
                FilterDTO filter = new SingleFilterDTO(filterSettings.getManagedState(), param, pred, false);
                filters.add(filter);
            }
        }
    }

    /**
     * Prepare the management type filter.
     *
     * @param cb - criteria builder
     * @param root - root
     * @param filterSettings - device specific filters
     * @param filters - list of filters
     */
    void addManagementTypeExtendedFilter(final CriteriaBuilder cb, final Root<Device> root, final DeviceFilterSettings filterSettings, final List<FilterDTO> filters) {
        // Matches any of the selected management types through one collection-valued IN parameter.
        // A null or empty selection adds nothing, so no empty IN is built.
        if (CollectionUtils.isNotEmpty(filterSettings.getManagementTypes())) {
            ParameterExpression<ManagementType> param = cb.parameter(ManagementType.class);

            Expression<ManagementType> expression;
            expression = root.get(Device_.managementType);
            Predicate pred = expression.in(param);
            FilterDTO filter = new SingleFilterDTO(filterSettings.getManagementTypes(), param, pred, false);
            filters.add(filter);
        }
    }

    /**
     * Prepare the compliance filter.
     *
     * @param cb - criteria builder
     * @param root - device root
     * @param filterSettings - settings with filter specific values
     * @param filters - list of filters for the query
     */
    void addComplianceFilter(final CriteriaBuilder cb, final Root<Device> root, final DeviceFilterSettings filterSettings, final List<FilterDTO> filters) {
        // Compliance is a Boolean setting. null means no filter, and true or false is matched
        // exactly.
        if (filterSettings.getCompliant() != null) {
            ParameterExpression<Boolean> param = cb.parameter(Boolean.class);
            Predicate pred = cb.equal(root.get(Device_.compliant), param);
            FilterDTO filter = new SingleFilterDTO(filterSettings.getCompliant(), param, pred, false);
            filters.add(filter);
        }
    }

    /**
     * Prepare the compliance severity filter.
     *
     * @param cb - criteria builder
     * @param root - device root
     * @param filterSettings - settings with filter specific values
     * @param filters - list of filters for the query
     */
    void addComplianceSeverityFilter(final CriteriaBuilder cb, final Root<Device> root, final DeviceFilterSettings filterSettings, final List<FilterDTO> filters) {
        // Exact match on the compliance violation severity, skipped when none is chosen.
        if (filterSettings.getComplianceViolationSeverity() != null) {
            ParameterExpression<ComplianceViolationSeverity> param = cb.parameter(ComplianceViolationSeverity.class);
            Predicate pred = cb.equal(root.get(Device_.complianceViolationSeverity), param);
            FilterDTO filter = new SingleFilterDTO(filterSettings.getComplianceViolationSeverity(), param, pred, false);
            filters.add(filter);
        }
    }

    /**
     * Prepare the device owner filter.
     *
     * @param cb - criteria builder
     * @param root - device root
     * @param filterSettings - settings with filter specific values
     * @param filters - list of filters for the query
     */
    void addDeviceOwnerExtendedFilter(final CriteriaBuilder cb, final Root<Device> root, final DeviceFilterSettings filterSettings, final List<FilterDTO> filters) {
        // Exact match on the device owner, skipped when none is chosen.
        if (filterSettings.getDeviceOwner() != null) {
            ParameterExpression<DeviceOwner> param = cb.parameter(DeviceOwner.class);
            Predicate pred = cb.equal(root.get(Device_.deviceOwner), param);
            FilterDTO filter = new SingleFilterDTO(filterSettings.getDeviceOwner(), param, pred, false);
            filters.add(filter);
        }
    }

    /**
     * Prepare the eas filter.
     *
     * @param cb - criteria builder
     * @param root - device root
     * @param filterSettings - settings with filter specific values
     * @param filters - list of filters for the query
     */
    void addEasStateFilter(final CriteriaBuilder cb, final Root<Device> root, final DeviceFilterSettings filterSettings, final List<FilterDTO> filters) {
        // Only the by-admin values act as choices. ALLOWED_BY_ADMIN matches both allowed states
        // and DENIED_BY_ADMIN matches both denied states. Any other EAS state in the settings,
        // NOT_SUPPORTED included, adds no filter.
        if (filterSettings.getEasState() != null) {
            if (EASState.ALLOWED_BY_ADMIN.equals(filterSettings.getEasState())) {
                ParameterExpression<EASState> param = cb.parameter(EASState.class);
                Expression<EASState> expression;
                expression = root.get(Device_.easState);
                Predicate pred = expression.in(param);
                FilterDTO filter = new SingleFilterDTO(Arrays.asList(EASState.ALLOWED_BY_ADMIN, EASState.ALLOWED_BY_COMPLIANCE), param, pred, false);
                filters.add(filter);
            } else if (EASState.DENIED_BY_ADMIN.equals(filterSettings.getEasState())) {
                ParameterExpression<EASState> param = cb.parameter(EASState.class);
                Expression<EASState> expression;
                expression = root.get(Device_.easState);
                Predicate pred = expression.in(param);
                FilterDTO filter = new SingleFilterDTO(Arrays.asList(EASState.DENIED_BY_ADMIN, EASState.DENIED_BY_COMPLIANCE), param, pred, false);
                filters.add(filter);
            }
        }
    }

    /**
     * Prepare the nac filter.
     *
     * @param cb - criteria builder
     * @param root - device root
     * @param filterSettings - settings with filter specific values
     * @param filters - list of filters for the query
     */
    void addNacStateFilter(final CriteriaBuilder cb, final Root<Device> root, final DeviceFilterSettings filterSettings, final List<FilterDTO> filters) {
        // The IN predicate is built up front, but a filter is added only when the chosen state is
        // one of the five by-admin values below. Any other NAC state in the settings adds nothing.
        if (filterSettings.getNacState() != null) {
            ParameterExpression<NACState> param = cb.parameter(NACState.class);
            Expression<NACState> expression;
            expression = root.get(Device_.nacState);
            Predicate pred = expression.in(param);

            // Each by-admin choice stands for a group of states. For example DENIED_BY_ADMIN binds
            // the six-state list, which also matches yellow and red devices.
            if (NACState.ALLOWED_BY_ADMIN.equals(filterSettings.getNacState())) {
                FilterDTO filter = new SingleFilterDTO(NAC_STATE_ALLOWED, param, pred, false);
                filters.add(filter);
            } else if (NACState.DENIED_BY_ADMIN.equals(filterSettings.getNacState())) {
                FilterDTO filter = new SingleFilterDTO(NAC_STATES_DENIED_BY_ADMIN, param, pred, false);
                filters.add(filter);
            } else if (NACState.GREEN_BY_ADMIN.equals(filterSettings.getNacState())) {
                FilterDTO filter = new SingleFilterDTO(NAC_STATES_GREEN_BY_ADMIN, param, pred, false);
                filters.add(filter);
            } else if (NACState.YELLOW_BY_ADMIN.equals(filterSettings.getNacState())) {
                FilterDTO filter = new SingleFilterDTO(NAC_STATES_YELLOW_BY_ADMIN, param, pred, false);
                filters.add(filter);
            } else if (NACState.RED_BY_ADMIN.equals(filterSettings.getNacState())) {
                FilterDTO filter = new SingleFilterDTO(NAC_STATES_RED_BY_ADMIN, param, pred, false);
                filters.add(filter);
            }
        }
    }

    /**
     * Prepare the container state filter.
     *
     * @param cb - criteria builder
     * @param root - device root
     * @param filterSettings - settings with filter specific values
     * @param filters - list of filters for the query
     */
    void addContainerStateFilter(final CriteriaBuilder cb, final Root<Device> root, final DeviceFilterSettings filterSettings, final List<FilterDTO> filters) {
        // Builds two predicates with their own parameters: the state IN list and the
        // containerActive flag. The four allowed and denied choices add both filters.
        // NOT_SUPPORTED adds only a state check.
        if (filterSettings.getContainerState() != null) {
            ParameterExpression<ContainerState> paramContainerState = cb.parameter(ContainerState.class);
            Expression<ContainerState> expression;
            expression = root.get(Device_.containerState);
            Predicate predContainerState = expression.in(paramContainerState);

            ParameterExpression<Boolean> paramContainerActive = cb.parameter(Boolean.class);
            Predicate predContainerActive = cb.equal(root.get(Device_.containerActive), paramContainerActive);

            // ALLOWED matches allowed states on devices whose container is active (containerActive
            // bound to true).
            if (ContainerStateFilter.ALLOWED.equals(filterSettings.getContainerState())) {
                FilterDTO filter = new SingleFilterDTO(CONTAINER_STATES_ALLOWED, paramContainerState, predContainerState, false);
                filters.add(filter);
                filter = new SingleFilterDTO(true, paramContainerActive, predContainerActive, false);
                filters.add(filter);
            } else if (ContainerStateFilter.DENIED.equals(filterSettings.getContainerState())) {
                FilterDTO filter = new SingleFilterDTO(CONTAINER_STATES_DENIED, paramContainerState, predContainerState, false);
                filters.add(filter);
                filter = new SingleFilterDTO(true, paramContainerActive, predContainerActive, false);
                filters.add(filter);
            } else if (ContainerStateFilter.ALLOWED_NO_CONTAINER.equals(filterSettings.getContainerState())) {
                FilterDTO filter = new SingleFilterDTO(CONTAINER_STATES_ALLOWED_NO_CONTAINER, paramContainerState, predContainerState, false);
                filters.add(filter);
                filter = new SingleFilterDTO(false, paramContainerActive, predContainerActive, false);
                filters.add(filter);
            } else if (ContainerStateFilter.DENIED_NO_CONTAINER.equals(filterSettings.getContainerState())) {
                FilterDTO filter = new SingleFilterDTO(CONTAINER_STATES_DENIED_NO_CONTAINER, paramContainerState, predContainerState, false);
                filters.add(filter);
                filter = new SingleFilterDTO(false, paramContainerActive, predContainerActive, false);
                filters.add(filter);
            } else if (ContainerStateFilter.NOT_SUPPORTED.equals(filterSettings.getContainerState())) {
                Predicate pred = cb.or(cb.equal(root.get(Device_.containerState), paramContainerState));
                FilterDTO filter = new SingleFilterDTO(ContainerState.NOT_SUPPORTED, paramContainerState, pred, false);
                filters.add(filter);
            }
        }
    }

    /**
     * Prepare the self provisioning filter.
     *
     * @param cb - criteria builder
     * @param root - device root
     * @param filterSettings - settings with filter specific values
     * @param filters - list of filters for the query
     */
    void addSspStateFilter(final CriteriaBuilder cb, final Root<Device> root, final DeviceFilterSettings filterSettings, final List<FilterDTO> filters) {
        // Exact match on the self-provisioning state, skipped when none is chosen.
        if (filterSettings.getSspState() != null) {
            ParameterExpression<SSPState> param = cb.parameter(SSPState.class);
            Predicate pred = cb.equal(root.get(Device_.sspState), param);
            FilterDTO filter = new SingleFilterDTO(filterSettings.getSspState(), param, pred, false);
            filters.add(filter);
        }
    }

    /**
     * Prepare the operation system filter.
     *
     * @param cb - criteria builder
     * @param root - device root
     * @param filterSettings - settings with filter specific values
     * @param filters - list of filters for the query
     */
    void addOsFilter(final CriteriaBuilder cb, final Root<Device> root, final DeviceFilterSettings filterSettings, final List<FilterDTO> filters) {
        // Collects the selected OS ids of every platform into one IN list. A platform's ids count
        // only when its availability flag is set.
        if (CollectionUtils.isNotEmpty(filterSettings.getOssAndroid())
                || CollectionUtils.isNotEmpty(filterSettings.getOssWp8())
                || CollectionUtils.isNotEmpty(filterSettings.getOssWinDesk())
                || CollectionUtils.isNotEmpty(filterSettings.getOssIos())
                || CollectionUtils.isNotEmpty(filterSettings.getOssMacOs())
                || CollectionUtils.isNotEmpty(filterSettings.getOssChrome()))
        {
            List<Long> ids = new ArrayList<>();
            if (CollectionUtils.isNotEmpty(filterSettings.getOssAndroid()) && filterSettings.isAndroidAvailable()) {
                ids.addAll(filterSettings.getOssAndroid());
            }
            if (CollectionUtils.isNotEmpty(filterSettings.getOssIos())  && filterSettings.isIosAvailable()) {
                ids.addAll(filterSettings.getOssIos());
            }
            if (CollectionUtils.isNotEmpty(filterSettings.getOssMacOs())  && filterSettings.isMacosAvailable()) {
                ids.addAll(filterSettings.getOssMacOs());
            }
            if (CollectionUtils.isNotEmpty(filterSettings.getOssChrome())  && filterSettings.isChromeAvailable()) {
                ids.addAll(filterSettings.getOssChrome());
            }
            // The Windows phone and desktop selections are read only when no container-state
            // filter is active. With a container filter set, those ids are left out.
            if (filterSettings.getContainerState() == null) {
                if (CollectionUtils.isNotEmpty(filterSettings.getOssWp8())  && filterSettings.isWpAvailable()) {
                    ids.addAll(filterSettings.getOssWp8());
                }
                if (CollectionUtils.isNotEmpty(filterSettings.getOssWinDesk())  && filterSettings.isWdAvailable()) {
                    ids.addAll(filterSettings.getOssWinDesk());
                }
                if (CollectionUtils.isNotEmpty(filterSettings.getOssMacOs())  && filterSettings.isMacosAvailable()) {
                    ids.addAll(filterSettings.getOssMacOs());
                }
            }
            // If every selected list was excluded by its availability flag or by the container
            // filter, no filter is added, rather than an IN over an empty list.
            if (CollectionUtils.isNotEmpty(ids)) {
                ParameterExpression<Long> param = cb.parameter(Long.class);

                Expression<Long> expression;
                expression = root.get(Device_.os).get(Os_.osId);

                Predicate pred = expression.in(param);
                FilterDTO filter = new SingleFilterDTO(ids, param, pred, false);
                filters.add(filter);
            }
        }
    }

    /**
     * Prepare the device group filter.
     *
     * @param cb - criteria builder
     * @param root - device root
     * @param filterSettings - settings with filter specific values
     * @param filters - list of filters for the query
     */
    void addDeviceGroupExtendedFilter(final CriteriaBuilder cb, final Root<Device> root, final DeviceFilterSettings filterSettings, final List<FilterDTO> filters) {
        // Matches devices whose group id is among the selected ids. Devices without a group cannot
        // match, and an empty selection adds nothing.
        if (CollectionUtils.isNotEmpty(filterSettings.getDeviceGroups())) {
            ParameterExpression<Long> param = cb.parameter(Long.class);

            Expression<Long> expression;
            expression = root.get(Device_.deviceGroup).get(DeviceGroup_.deviceGroupId);

            Predicate pred = expression.in(param);
            FilterDTO filter = new SingleFilterDTO(filterSettings.getDeviceGroups(), param, pred, false);
            filters.add(filter);
        }
    }

    /**
     * Prepare the installed app filter.
     *
     * @param cb - criteria builder
     * @param root - root
     * @param q - criteria query
     * @param filterSettings - device specific filters
     * @param filters - list of filters
     */
    void addInstalledAppFilter(final CriteriaBuilder cb, final Root<Device> root, final CriteriaQuery<?> q, final DeviceFilterSettings filterSettings, final List<FilterDTO> filters) {
        // Needs an app name or identifier. Version is considered only together with one of them.
        // One subquery over InstalledApp collects the devices with a matching app, and the outer
        // predicate tests the device id against it.
        if (StringUtils.isNotBlank(filterSettings.getInstalledAppName()) || StringUtils.isNotBlank(filterSettings.getInstalledAppIdentifier())) {
            Subquery<Device> subquery = q.subquery(Device.class);
            Root<InstalledApp> subRoot = subquery.from(InstalledApp.class);
            subquery.select(subRoot.get(InstalledApp_.device));
            List<Predicate> subPredicates = new ArrayList<>();
            String value = "";
            Predicate pred;
            Expression<Long> expression;
            expression = root.get(Device_.deviceId);
            // isAppInstalled decides between "has such an app" (IN) and "has no such app" (NOT
            // IN).
            if (filterSettings.isAppInstalled()) {
                pred = expression.in(subquery);
            } else {
                pred = cb.not(expression.in(subquery));
            }

            // Each criterion adds its own LIKE to the subquery and its own parameter. The
            // SingleFilterDTO carries that parameter's value together with the shared outer
            // predicate, so every parameter used inside the subquery gets its value.
            if (StringUtils.isNotBlank(filterSettings.getInstalledAppName())) {
                ParameterExpression<String> param = cb.parameter(String.class);
                subPredicates.add(cb.like(subRoot.get(InstalledApp_.name), param));
                value = "%" + filterSettings.getInstalledAppName() + "%";
                FilterDTO filter = new SingleFilterDTO(value, param, pred, false);
                filters.add(filter);
            }

            if (StringUtils.isNotBlank(filterSettings.getInstalledAppIdentifier())) {
                ParameterExpression<String> param = cb.parameter(String.class);
                subPredicates.add(cb.like(subRoot.get(InstalledApp_.identifier), param));
                value = "%" + filterSettings.getInstalledAppIdentifier() + "%";
                FilterDTO filter = new SingleFilterDTO(value, param, pred, false);
                filters.add(filter);
            }

            // Version is a prefix match, not a contains match: "2.1" is bound as "2.1%", so it
            // matches "2.1.4" but not "12.1".
            if (StringUtils.isNotBlank(filterSettings.getInstalledAppVersion())) {
                ParameterExpression<String> param = cb.parameter(String.class);
                subPredicates.add(cb.like(subRoot.get(InstalledApp_.version), param));
                value = filterSettings.getInstalledAppVersion() + "%";
                FilterDTO filter = new SingleFilterDTO(value, param, pred, false);
                filters.add(filter);
            }

            // The where clause is set after all criteria are collected. Several criteria are
            // ANDed, so one app must satisfy all of them.
            subquery.where(subPredicates.toArray(new Predicate[0]));
        }
    }

    /**
     * Prepare the installed profile filter.
     *
     * @param cb - criteria builder
     * @param root - root
     * @param q - criteria query
     * @param filterSettings - device specific filters
     * @param filters - list of filters
     */
    void addInstalledProfileFilter(final CriteriaBuilder cb, final Root<Device> root, final CriteriaQuery<?> q, final DeviceFilterSettings filterSettings, final List<FilterDTO> filters) {
        // Matches devices that have a profile with this name, either as an installed profile or as
        // an assigned object whose managed object has that name. isProfileInstalled decides
        // between including and excluding those devices.
        if (StringUtils.isNotBlank(filterSettings.getInstalledProfileName())) {
            Subquery<Device> subqueryInstProfile = q.subquery(Device.class);
            Root<InstalledProfile> subRootInstProfile = subqueryInstProfile.from(InstalledProfile.class);
            subqueryInstProfile.select(subRootInstProfile.get(InstalledProfile_.device));
            List<Predicate> subPredicatesInstProfile = new ArrayList<>();
            // The patterns are written into the query as values, not parameters, so the results go
            // in as PredicateDTO with nothing to bind.
            Predicate instProfileNamePred = cb.like(subRootInstProfile.get(InstalledProfile_.name), "%" + filterSettings.getInstalledProfileName() + "%");
            Expression<Long> expressionInstProfile = root.get(Device_.deviceId);

            Subquery<Device> subqueryAssObj = q.subquery(Device.class);
            Root<AssignedObject> subRootAssObj = subqueryAssObj.from(AssignedObject.class);
            subqueryAssObj.select(subRootAssObj.get(AssignedObject_.device));
            List<Predicate> subPredicatesAssObj = new ArrayList<>();
            Predicate assObjectNamePred = cb.like(subRootAssObj.get(AssignedObject_.assigned).get(ManagedObject_.name), "%" + filterSettings.getInstalledProfileName() + "%");
            Expression<Long> expressionAssObj = root.get(Device_.deviceId);

            // A null version means a name-only match. Otherwise the version is a prefix match that
            // must hold on the same installed profile or assigned object as the name.
            if (filterSettings.getInstalledProfileVersion() == null) {
                subPredicatesInstProfile.add(instProfileNamePred);
                subPredicatesAssObj.add(assObjectNamePred);
            } else {
                Predicate instProfileVersionPred = cb.like(subRootInstProfile.get(InstalledProfile_.version), filterSettings.getInstalledProfileVersion() + "%");
                subPredicatesInstProfile.add(cb.and(instProfileNamePred, instProfileVersionPred));
                Predicate assObjectVersionPred = cb.like(subRootAssObj.get(AssignedObject_.assigned).get(ManagedObject_.version), filterSettings.getInstalledProfileVersion() + "%");
                subPredicatesAssObj.add(cb.and(assObjectNamePred, assObjectVersionPred));
            }

            // Example: if the profile is found only among assigned objects, the OR is still true,
            // so with isProfileInstalled false the device is left out.
            Predicate inInstProfileOrAssObject = cb.or(expressionInstProfile.in(subqueryInstProfile), expressionAssObj.in(subqueryAssObj));
            if (filterSettings.isProfileInstalled()) {
                filters.add(new PredicateDTO(inInstProfileOrAssObject));
            } else {
                filters.add(new PredicateDTO(cb.not(inInstProfileOrAssObject)));
            }

            // Both where clauses are set after the outer predicate is built. This is possible
            // because the subqueries are only referenced there, not evaluated.
            subqueryInstProfile.where(subPredicatesInstProfile.toArray(new Predicate[0]));
            subqueryAssObj.where(subPredicatesAssObj.toArray(new Predicate[0]));
        }
    }

    /**
     * Matches devices by a custom property whose key and/or value contain the given texts.
     * isDevicePropertyPresent chooses between a correlated EXISTS (some property matches) and NOT
     * IN (no property matches). A blank key or value adds no condition for that part.
     */
    void addDevicePropertyFilter(final CriteriaBuilder cb, final Root<Device> root, final CriteriaQuery<?> q, final DeviceFilterSettings filterSettings, final List<FilterDTO> filters) {
        if (StringUtils.isNotBlank(filterSettings.getDevicePropertyKey())
                || StringUtils.isNotBlank(filterSettings.getDevicePropertyValue())) {

            // true, if we are looking for any device, which have this property;
            // false, is we want to guarantee, that this device hasn't this property
            if (filterSettings.isDevicePropertyPresent()) {
                Subquery<Device> subquery = q.subquery(Device.class);
                Root<DeviceProperty> subRoot = subquery.from(DeviceProperty.class);
                // EXISTS only tests for a row, so selecting the outer root is enough. The where
                // clause below correlates each property with the outer device.
                subquery.select(root);

                List<Predicate> subPredicates = new ArrayList<>();
                Predicate propertyKeyPredicate = cb.like(subRoot.get(DeviceProperty_.id).get(DevicePropertyPK_.propertyKey), "%" + filterSettings.getDevicePropertyKey() + "%");
                Predicate propertyValuePredicate = cb.like(subRoot.get(DeviceProperty_.value), "%" + filterSettings.getDevicePropertyValue() + "%");

                if (StringUtils.isNotBlank(filterSettings.getDevicePropertyKey())) {
                    subPredicates.add(propertyKeyPredicate);
                }

                if (StringUtils.isNotBlank(filterSettings.getDevicePropertyValue())) {
                    subPredicates.add(propertyValuePredicate);
                }

                // Key and value must match on the same property row. For example key "cost" and
                // value "12" need one property whose key contains "cost" and whose value contains
                // "12".
                Predicate propertyPredicate = cb.and(subPredicates.toArray(new Predicate[0]));
                subquery.where(cb.equal(subRoot.get(DeviceProperty_.device), root), propertyPredicate);
                Predicate existsPred = cb.exists(subquery);
                FilterDTO filter = new PredicateDTO(existsPred);
                filters.add(filter);
            } else {
                // Uncorrelated subquery of all devices owning a matching property. The outer
                // device must not be among them.
                Subquery<Device> subquery = q.subquery(Device.class);
                Root<DeviceProperty> subRoot = subquery.from(DeviceProperty.class);
                subquery.select(subRoot.get(DeviceProperty_.device));

                List<Predicate> subPredicates = new ArrayList<>();
                if (StringUtils.isNotBlank(filterSettings.getDevicePropertyKey())) {
                    subPredicates.add(cb.like(subRoot.get(DeviceProperty_.id).get(DevicePropertyPK_.propertyKey), "%" + filterSettings.getDevicePropertyKey() + "%"));
                }

                if (StringUtils.isNotBlank(filterSettings.getDevicePropertyValue())) {
                    subPredicates.add(cb.like(subRoot.get(DeviceProperty_.value), "%" + filterSettings.getDevicePropertyValue() + "%"));
                }

                subquery.where(subPredicates.toArray(new Predicate[0]));
                Expression<Long> expression = root.get(Device_.deviceId);
                // With both key and value given, a device is excluded only if one of its
                // properties matches both. A device whose key and value match on different
                // properties is kept.
                filters.add(new PredicateDTO(cb.not(expression.in(subquery))));
            }
        }
    }

    /**
     * Prepare the created at filter (based on the insert date).
     *
     * @param cb - criteria builder
     * @param root - root
     * @param filterSettings - device specific filters
     * @param filters - list of filters
     */
    void addCreatedAtFilter(final CriteriaBuilder cb, final Root<Device> root, final DeviceFilterSettings filterSettings, final List<FilterDTO> filters) {
        // Compares insertDate with a cutoff of now minus a fixed gap, taken once from the clock so
        // that every branch uses the same instant. An unrecognized value adds no filter.
        if (StringUtils.isNotBlank(filterSettings.getCreatedAt())) {
            long currentMillis = System.currentTimeMillis();

            ParameterExpression<Date> param = cb.parameter(Date.class);
            FilterDTO filter = null;

            // The "less" option keeps devices created after the cutoff, that is within the last
            // three months. Every other option keeps devices created before its cutoff.
            if ("timestamp_gap_less_3_month".equals(filterSettings.getCreatedAt())) {
                Predicate pred = cb.greaterThan(root.get(Base_.insertDate), param);
                filter = new SingleFilterDTO(new Date(currentMillis - TimestampConstants.GAP_3_MONTH), param, pred, false);
            } else if ("timestamp_gap_3_month".equals(filterSettings.getCreatedAt())) {
                Predicate pred = cb.lessThan(root.get(Base_.insertDate), param);
                filter = new SingleFilterDTO(new Date(currentMillis - TimestampConstants.GAP_3_MONTH), param, pred, false);
            } else if ("timestamp_gap_6_months".equals(filterSettings.getCreatedAt())) {
                Predicate pred = cb.lessThan(root.get(Base_.insertDate), param);
                filter = new SingleFilterDTO(new Date(currentMillis - TimestampConstants.GAP_6_MONTHS), param, pred, false);
            } else if ("timestamp_gap_12_months".equals(filterSettings.getCreatedAt())) {
                Predicate pred = cb.lessThan(root.get(Base_.insertDate), param);
                filter = new SingleFilterDTO(new Date(currentMillis - TimestampConstants.GAP_12_MONTHS), param, pred, false);
            } else if ("timestamp_gap_18_months".equals(filterSettings.getCreatedAt())) {
                Predicate pred = cb.lessThan(root.get(Base_.insertDate), param);
                filter = new SingleFilterDTO(new Date(currentMillis - TimestampConstants.GAP_18_MONTHS), param, pred, false);
            } else if ("timestamp_gap_24_months".equals(filterSettings.getCreatedAt())) {
                Predicate pred = cb.lessThan(root.get(Base_.insertDate), param);
                filter = new SingleFilterDTO(new Date(currentMillis - TimestampConstants.GAP_24_MONTHS), param, pred, false);
            } else if ("timestamp_gap_30_months".equals(filterSettings.getCreatedAt())) {
                Predicate pred = cb.lessThan(root.get(Base_.insertDate), param);
                filter = new SingleFilterDTO(new Date(currentMillis - TimestampConstants.GAP_30_MONTHS), param, pred, false);
            } else if ("timestamp_gap_36_months".equals(filterSettings.getCreatedAt())) {
                Predicate pred = cb.lessThan(root.get(Base_.insertDate), param);
                filter = new SingleFilterDTO(new Date(currentMillis - TimestampConstants.GAP_36_MONTHS), param, pred, false);
            }

            // filter stays null when the value matches no known option, and then nothing is added.
            if (filter != null) {
                filters.add(filter);
            }
        }
    }


    /**
     * Prepare the last seen filter (based on the last seen date)
     *
     * @param cb - criteria builder
     * @param root - root
     * @param filterSettings - device specific filters
     * @param filters - list of filters
     */
    void addLastSeenFilter(final CriteriaBuilder cb, final Root<Device> root, final DeviceFilterSettings filterSettings, final List<FilterDTO> filters) {
        // Two families of options: "gap" keys keep devices last seen before now minus the gap, and
        // "last" keys keep devices seen after it. "never" keeps devices with no lastSeenDate. An
        // unknown key adds nothing.
        if (StringUtils.isNotBlank(filterSettings.getLastSeen())) {
            long currentMillis = System.currentTimeMillis();

            ParameterExpression<Date> param = cb.parameter(Date.class);
            FilterDTO filter = null;

            // A null lastSeenDate never satisfies lessThan, so devices that have never been seen
            // are not in the "gap" results and need the "never" option.
            if ("timestamp_gap_few_minutes".equals(filterSettings.getLastSeen())) {
                Predicate pred = cb.lessThan(root.get(Device_.lastSeenDate), param);
                filter = new SingleFilterDTO(new Date(currentMillis - TimestampConstants.GAP_FEW_MINUTES), param, pred, false);
            } else if ("timestamp_gap_1_hour".equals(filterSettings.getLastSeen())) {
                Predicate pred = cb.lessThan(root.get(Device_.lastSeenDate), param);
                filter = new SingleFilterDTO(new Date(currentMillis - TimestampConstants.GAP_1_HOUR), param, pred, false);
            } else if ("timestamp_gap_12_hours".equals(filterSettings.getLastSeen())) {
                Predicate pred = cb.lessThan(root.get(Device_.lastSeenDate), param);
                filter = new SingleFilterDTO(new Date(currentMillis - TimestampConstants.GAP_12_HOURS), param, pred, false);
            } else if ("timestamp_gap_1_day".equals(filterSettings.getLastSeen())) {
                Predicate pred = cb.lessThan(root.get(Device_.lastSeenDate), param);
                filter = new SingleFilterDTO(new Date(currentMillis - TimestampConstants.GAP_1_DAY), param, pred, false);
            } else if ("timestamp_gap_3_days".equals(filterSettings.getLastSeen())) {
                Predicate pred = cb.lessThan(root.get(Device_.lastSeenDate), param);
                filter = new SingleFilterDTO(new Date(currentMillis - TimestampConstants.GAP_3_DAYS), param, pred, false);
            } else if ("timestamp_gap_1_week".equals(filterSettings.getLastSeen())) {
                Predicate pred = cb.lessThan(root.get(Device_.lastSeenDate), param);
                filter = new SingleFilterDTO(new Date(currentMillis - TimestampConstants.GAP_1_WEEK), param, pred, false);
            } else if ("timestamp_gap_1_month".equals(filterSettings.getLastSeen())) {
                Predicate pred = cb.lessThan(root.get(Device_.lastSeenDate), param);
                filter = new SingleFilterDTO(new Date(currentMillis - TimestampConstants.GAP_1_MONTH), param, pred, false);
            } else if ("timestamp_gap_3_month".equals(filterSettings.getLastSeen())) {
                Predicate pred = cb.lessThan(root.get(Device_.lastSeenDate), param);
                filter = new SingleFilterDTO(new Date(currentMillis - TimestampConstants.GAP_3_MONTH), param, pred, false);
            } else if ("timestamp_gap_6_months".equals(filterSettings.getLastSeen())) {
                Predicate pred = cb.lessThan(root.get(Device_.lastSeenDate), param);
                filter = new SingleFilterDTO(new Date(currentMillis - TimestampConstants.GAP_6_MONTHS), param, pred, false);
            } else if ("timestamp_gap_never".equals(filterSettings.getLastSeen())) {
                Predicate pred = cb.isNull(root.get(Device_.lastSeenDate));
                filter = new PredicateDTO(pred);
            } else if ("timestamp_last_15_mins".equals(filterSettings.getLastSeen())) {
                Predicate pred = cb.greaterThan(root.get(Device_.lastSeenDate), param);
                filter = new SingleFilterDTO(new Date(currentMillis - TimestampConstants.GAP_15_MIN), param, pred, false);
            } else if ("timestamp_last_1_hour".equals(filterSettings.getLastSeen())) {
                Predicate pred = cb.greaterThan(root.get(Device_.lastSeenDate), param);
                filter = new SingleFilterDTO(new Date(currentMillis - TimestampConstants.GAP_1_HOUR), param, pred, false);
            } else if ("timestamp_last_12_hours".equals(filterSettings.getLastSeen())) {
                Predicate pred = cb.greaterThan(root.get(Device_.lastSeenDate), param);
                filter = new SingleFilterDTO(new Date(currentMillis - TimestampConstants.GAP_12_HOURS), param, pred, false);
            } else if ("timestamp_last_1_day".equals(filterSettings.getLastSeen())) {
                Predicate pred = cb.greaterThan(root.get(Device_.lastSeenDate), param);
                filter = new SingleFilterDTO(new Date(currentMillis - TimestampConstants.GAP_1_DAY), param, pred, false);
            } else if ("timestamp_last_3_days".equals(filterSettings.getLastSeen())) {
                Predicate pred = cb.greaterThan(root.get(Device_.lastSeenDate), param);
                filter = new SingleFilterDTO(new Date(currentMillis - TimestampConstants.GAP_3_DAYS), param, pred, false);
            } else if ("timestamp_last_7_days".equals(filterSettings.getLastSeen())) {
                Predicate pred = cb.greaterThan(root.get(Device_.lastSeenDate), param);
                filter = new SingleFilterDTO(new Date(currentMillis - TimestampConstants.GAP_1_WEEK), param, pred, false);
            } else if ("timestamp_last_30_days".equals(filterSettings.getLastSeen())) {
                Predicate pred = cb.greaterThan(root.get(Device_.lastSeenDate), param);
                filter = new SingleFilterDTO(new Date(currentMillis - TimestampConstants.GAP_1_MONTH), param, pred, false);
            } else if ("timestamp_last_90_days".equals(filterSettings.getLastSeen())) {
                Predicate pred = cb.greaterThan(root.get(Device_.lastSeenDate), param);
                filter = new SingleFilterDTO(new Date(currentMillis - TimestampConstants.GAP_3_MONTH), param, pred, false);
            }

            if (filter != null) {
                filters.add(filter);
            }
        }
    }

    /**
     * Prepare the installed certificate filter.
     *
     * @param cb - criteria builder
     * @param root - root
     * @param filterSettings - device specific filters
     * @param filters - list of filters
     */
    void addInstalledCertificateFilter(final CriteriaBuilder cb, final Root<Device> root, final DeviceFilterSettings filterSettings, final List<FilterDTO> filters) {
        // Joins the device's installed certificates when an issuer, subject or expiry criterion is
        // set. All conditions are placed on the same joined certificate, so one certificate must
        // satisfy them all, and devices without certificates drop out of the join.
        if (StringUtils.isNotBlank(filterSettings.getDeviceCertificateExpiry())
                || StringUtils.isNotBlank(filterSettings.getDeviceCertificateIssuer())
                || StringUtils.isNotBlank(filterSettings.getDeviceCertificateSubject())) {
            // The join is created once and shared by the issuer, subject and expiry predicates
            // below. A separate join per predicate would allow each to match a different
            // certificate.
            SetJoin<Device, InstalledCertificate> installedCertsJoin = root.join(Device_.installedCertificates);
            if (StringUtils.isNotBlank(filterSettings.getDeviceCertificateIssuer())) {
                ParameterExpression<String> param = cb.parameter(String.class);
                Predicate pred = cb.like(installedCertsJoin.get(InstalledCertificate_.issuerDN), param);

                SingleFilterDTO filter = new SingleFilterDTO("%" + filterSettings.getDeviceCertificateIssuer() + "%", param, pred, false);
                filters.add(filter);
            }
            if (StringUtils.isNotBlank(filterSettings.getDeviceCertificateSubject())) {
                ParameterExpression<String> param = cb.parameter(String.class);
                Predicate pred = cb.like(installedCertsJoin.get(InstalledCertificate_.subjectDN), param);

                SingleFilterDTO filter = new SingleFilterDTO("%" + filterSettings.getDeviceCertificateSubject() + "%", param, pred, false);
                filters.add(filter);
            }
            long currentMillis = System.currentTimeMillis();
            // The long literal makes the last multiplication 64-bit: 30*24*60*60 is 2,592,000 in
            // int, times 1000L gives 2,592,000,000 ms. The 90-day value is 7,776,000,000 ms, which
            // would not fit in an int.
            final long date30days = 30 * 24 * 60 * 60 * 1000L;
            final long date90days = 90 * 24 * 60 * 60 * 1000L;
            // Expired means validTo is at or before the current instant. An unrecognized expiry
            // value adds no date filter, while issuer and subject filters still apply.
            if (CERT_EXPIRED.equals(filterSettings.getDeviceCertificateExpiry())) {
                ParameterExpression<Date> param = cb.parameter(Date.class);
                Predicate pred = cb.lessThanOrEqualTo(installedCertsJoin.get(InstalledCertificate_.validTo), param);

                SingleFilterDTO filter = new SingleFilterDTO(new Date(currentMillis), param, pred, false);
                filters.add(filter);
            } else if (CERT_EXPIRY_30DAYS.equals(filterSettings.getDeviceCertificateExpiry())) {
                ParameterExpression<Date> param1 = cb.parameter(Date.class);
                Predicate p1 = cb.lessThanOrEqualTo(installedCertsJoin.get(InstalledCertificate_.validTo), param1);
                SingleFilterDTO filter1 = new SingleFilterDTO(new Date(currentMillis + date30days), param1, p1, false);
                filters.add(filter1);

                ParameterExpression<Date> param2 = cb.parameter(Date.class);
                Predicate p2 = cb.greaterThan(installedCertsJoin.get(InstalledCertificate_.validTo), param2);
                SingleFilterDTO filter2 = new SingleFilterDTO(new Date(currentMillis), param2, p2, false);
                filters.add(filter2);
            } else if (CERT_EXPIRY_90DAYS.equals(filterSettings.getDeviceCertificateExpiry())) {
                ParameterExpression<Date> param1 = cb.parameter(Date.class);
                Predicate p1 = cb.lessThanOrEqualTo(installedCertsJoin.get(InstalledCertificate_.validTo), param1);
                SingleFilterDTO filter1 = new SingleFilterDTO(new Date(currentMillis + date90days), param1, p1, false);
                filters.add(filter1);

                ParameterExpression<Date> param2 = cb.parameter(Date.class);
                Predicate p2 = cb.greaterThan(installedCertsJoin.get(InstalledCertificate_.validTo), param2);
                SingleFilterDTO filter2 = new SingleFilterDTO(new Date(currentMillis), param2, p2, false);
                filters.add(filter2);
            }
        }
    }

    /**
     * Prepare the user assignment filter.
     *
     * @param cb - criteria builder
     * @param root - root
     * @param filterSettings - device specific filters
     * @param filters - list of filters
     */
    void addUserExistsFilter(final CriteriaBuilder cb, final Root<Device> root, final DeviceFilterSettings filterSettings, final List<FilterDTO> filters) {
        // The setting holds one of two message keys. Any other value, including null or blank,
        // adds no filter. The check is on the user association alone.
        String userAssignmentFilter = filterSettings.getUserAssignment();
        if ("inv_devices_user_assigned_value_assigned".equals(userAssignmentFilter)) {
            Predicate userAssignmentPred = cb.isNotNull(root.get(Device_.user));
            filters.add(new PredicateDTO(userAssignmentPred));
        } else if ("inv_devices_user_assigned_value_not_assigned".equals(userAssignmentFilter)) {
            Predicate userAssignmentPred = cb.isNull(root.get(Device_.user));
            filters.add(new PredicateDTO(userAssignmentPred));
        }
    }

    /**
     * Prepare the custom device property filter by key and list of values for this key.
     *
     * @param cb - criteria builder
     * @param root - root
     * @param filterSettings - device specific filters
     * @param filters - list of filters
     */
    void addDevicePropertyMultiValue(final CriteriaBuilder cb, final Root<Device> root, final DeviceFilterSettings filterSettings, final List<FilterDTO> filters) throws EmptyInStatementException {
        // Needs a key, which is a contains match on the property key. The values are an exact IN
        // list, and the key and value checks apply to the same joined property.
        if (StringUtils.isNotBlank(filterSettings.getDevicePropertyMultiKey())) {
            Join<Device, DeviceProperty> devicePropertiesJoin = root.join(Device_.deviceProperties);
            Predicate predKey = cb.like(devicePropertiesJoin.get(DeviceProperty_.id).get(DevicePropertyPK_.propertyKey), "%" + filterSettings.getDevicePropertyMultiKey() + "%");

            // A key without values is reported by throwing, up through getFilters, instead of
            // building an IN over an empty list.
            if (CollectionUtils.isEmpty(filterSettings.getDevicePropertyMultiValue())) {
                throw new EmptyInStatementException();
            }

            // The values go straight into the IN expression, not through a parameter, so the
            // result is a PredicateDTO.
            Predicate predVal = devicePropertiesJoin.get(DeviceProperty_.value).in(filterSettings.getDevicePropertyMultiValue());
            Predicate pred = cb.and(predKey, predVal);
            filters.add(new PredicateDTO(pred));
        }
    }

    /**
     * Returns the text for a message key from the injected service. The result is used both as a
     * display value and as a LIKE target in the global search.
     */
    String getLocalizedMessage(String messageKey) {
        return facesContextService.getLocalizedMessage(messageKey);
    }

    /**
     * Gives the base model the column names listed in EXCLUSIONS.
     */
    @Override
    protected List<String> getGlobalFilterExclusions() {
        return EXCLUSIONS;
    }

    /**
     * Result type of the constructor expression built in addConctructor.
     */
    @Override
    public Class<DeviceWrapper> getWrappedType() {
        return DeviceWrapper.class;
    }

    /**
     * Read on every query build. Setting it to true turns on the computed columns and the extra
     * global-search filters.
     */
    public void setFromDeviceList(boolean fromDeviceList) {
        this.fromDeviceList = fromDeviceList;
    }

    /**
     * A non-null value limits the next loads to this user's devices and also turns on the computed
     * columns. Setting null removes the restriction.
     */
    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
