/*
 * Rebuilds a customer's managed Google Play store layout through the Android Enterprise API. The
 * rebuild runs from an EJB timer whose info is a StoreLayoutState.
 * scheduleUpdateStoreLayoutForCustomer creates the first timer. updateStoreLayout loads the
 * customer, its approved apps and its users' Google ids, and resolves the store page ids. It then
 * dispatches on the state's current phase, which can send or delete per-user managed
 * configurations, link the non-empty pages to each other and set the homepage, or insert one
 * cluster per app category. Batch callbacks record results in the shared state, and
 * handleStateAfterPhase turns a retry request into PlaystoreRequestRetryException.
 * handlePlaystoreRequestRetryException then schedules a new timer that carries the same state
 * object.
 */
package com.dalvavio.mobilecontrol.server.commons.afw.playstore;

import com.google.api.client.googleapis.batch.BatchRequest;
import com.google.api.client.googleapis.batch.json.JsonBatchCallback;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.services.androidenterprise.AndroidEnterprise;
import com.google.api.services.androidenterprise.AndroidEnterpriseRequest;
import com.google.api.services.androidenterprise.model.LocalizedText;
import com.google.api.services.androidenterprise.model.ManagedConfiguration;
import com.google.api.services.androidenterprise.model.StoreCluster;
import com.google.api.services.androidenterprise.model.StoreLayout;
import com.google.api.services.androidenterprise.model.StoreLayoutClustersListResponse;
import com.google.api.services.androidenterprise.model.StoreLayoutPagesListResponse;
import com.google.api.services.androidenterprise.model.StorePage;
import com.dalvavio.mobilecontrol.server.commons.afw.AFWUtils;
import com.dalvavio.mobilecontrol.server.commons.afw.AbstractAndroidForWorkConnectionManager;
import com.dalvavio.mobilecontrol.server.commons.afw.ApprovedAfwApp;
import com.dalvavio.mobilecontrol.server.commons.afw.ApprovedAfwAppDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.events.CentralEvent;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.OnPremEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.MissingPlaceholderValueException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.ProfilePersonalizer;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.user.AfwGoogleIdContainer;
import com.dalvavio.mobilecontrol.server.commons.user.UserDAO;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.ejb.Stateless;
import javax.ejb.Timeout;
import javax.ejb.Timer;
import javax.ejb.TimerConfig;
import javax.ejb.TimerService;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.lang3.StringUtils;
import org.jboss.ejb3.annotation.TransactionTimeout;
import org.jboss.logging.Logger;

/**
 * For creating Google Play pages with quick links, store clusters and the personalized app configuration
 *
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class})
public class AndroidForWorkPlaystoreService extends AbstractAndroidForWorkConnectionManager {

    private static final Logger LOGGER = Logger.getLogger(AndroidForWorkPlaystoreService.class);
    // Message keys that createInitialPages passes to AFWUtils.getLocalizedText to get the
    // localized name of each store page; there is one key per page key used in createPageLists.
    public static final String AFW_STORE_LAYOUT_PAGES_ENTERPRISE =
            "afw_store_layout_pages_enterprise";
    public static final String AFW_STORE_LAYOUT_PAGES_BUSINESS =
            "afw_store_layout_pages_business";
    public static final String AFW_STORE_LAYOUT_PAGES_TRAVEL =
            "afw_store_layout_pages_travel";
    public static final String AFW_STORE_LAYOUT_PAGES_PRODUCTIVITY =
            "afw_store_layout_pages_productivity";
    public static final String AFW_STORE_LAYOUT_PAGES_COMMUNICATION =
            "afw_store_layout_pages_communication";
    public static final String AFW_STORE_LAYOUT_PAGES_FINANCIAL =
            "afw_store_layout_pages_financial";
    public static final String AFW_STORE_LAYOUT_PAGES_MEDIA_AND_VIDEO =
            "afw_store_layout_pages_mediaAndVideo";
    public static final String AFW_STORE_LAYOUT_PAGES_SOCIAL =
            "afw_store_layout_pages_social";
    public static final String AFW_STORE_LAYOUT_PAGES_EDUCATION =
            "afw_store_layout_pages_education";
    public static final String AFW_STORE_LAYOUT_PAGES_UTILITIES =
            "afw_store_layout_pages_utilities";
    public static final String AFW_STORE_LAYOUT_PAGES_OTHER =
            "afw_store_layout_pages_other";
    // Fragments joined with the customer id and a count in debug messages, such as "customer with
    // id 7 has 3 approved apps in DB".
    public static final String CUSTOMER_WITH_ID_PREFIX = "customer with id ";
    public static final String HAS = " has ";

    @Inject
    protected UserDAO userDAO;
    @Inject
    protected CustomerDAO customerDAO;
    @Inject
    protected MdmSystemConfiguration config;
    @Inject
    protected ApprovedAfwAppDAO approvedAfwAppDAO;

    // Returned by getEventQueue, which the inherited connection-manager code reads.
    @Inject
    @OnPremEvent
    @CentralEvent
    protected Event<EventData> eventDataEvents;

    // Creates both the first update timer and every retry timer; the StoreLayoutState rides along
    // as the timer info.
    @Resource
    TimerService timerService;

    // Creates a fresh StoreLayoutState for the customer and a non-persistent single-action timer
    // (the false in TimerConfig), so the container calls updateStoreLayout about five seconds
    // later. A timer that is not persistent does not survive a server restart.
    public void scheduleUpdateStoreLayoutForCustomer(Long customerId) {
        LOGGER.trace("scheduleUpdateStoreLayoutForCustomer()");

        long startIntervalInMillis = 5000L;

        StoreLayoutState storeLayoutState = new StoreLayoutState(customerId);

        LOGGER.info(storeLayoutState.obtainLogPrefix() + "creating update playstore layout timer " +
                " with " + startIntervalInMillis + " ms delay");

        timerService.createSingleActionTimer(startIntervalInMillis, new TimerConfig(storeLayoutState, false));

        LOGGER.info(storeLayoutState.obtainLogPrefix() + "update playstore layout timer has been created");
    }

    // The container's timeout callback for every timer this bean creates. It runs in its own new
    // transaction with a 15 minute timeout, because a single run can issue many remote requests
    // and batches.
    @Timeout
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    @TransactionTimeout(unit = TimeUnit.MINUTES, value = 15)
    protected void updateStoreLayout(final javax.ejb.Timer timer) {
        LOGGER.trace("updateStoreLayout()");

        // Timers whose info is not a StoreLayoutState are logged and dropped without scheduling a
        // retry.
        if (!(timer.getInfo() instanceof StoreLayoutState)) {
            LOGGER.error("Timer method has been called with unexpected timer info.");
            return;
        }

        final StoreLayoutState state = (StoreLayoutState) timer.getInfo();
        final long customerId = state.getCustomerId();
        final Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);

        try {

            //get the google connector objects
            final AndroidEnterprise androidEnterprise = buildAndroidEnterprise(customer);
            // The enterprise id read from the customer property is the first argument of every
            // Android Enterprise request below.
            final String enterpriseId = customer.getPropertyValue("android.afw.enterpriseId");

            final List<AfwGoogleIdContainer> googleIds = listAllGoogleIds(customer);

            final List<ApprovedAfwApp> approvedApps = loadCustomersApprovedAfwAppsWithProperties(customer);

            final Map<String, List<ApprovedAfwApp>> pageLists = createPageLists(approvedApps);
            // This call has side effects before any phase runs: it either recreates all store
            // pages or deletes every existing cluster on the known pages. It is repeated on each
            // retry run as well.
            final Map<String, String> pageToPageIds = getStorePageIds(customer, androidEnterprise, enterpriseId, state);

            // The entity states are keyed by product id. An app is picked in a phase only if it
            // has no entry yet, or if its entry is one of the retry back-off codes. For example,
            // on a retry run an app whose earlier attempt succeeded or failed with another code is
            // skipped, while one that got a back-off code is sent again.
            final Predicate<ApprovedAfwApp> appNotProcessedAlready = (app) -> state.getEntityStates().get(app.getProductId()) == null;
            final Predicate<ApprovedAfwApp> appNeedsRetry = (app) -> StoreLayoutState.RETRY_BACKOFF_ERROR_CODES
                    .contains(state.getEntityStates().get(app.getProductId()));

            // The loop re-reads the phase after handleStateAfterPhase either finishes it or
            // throws; the update is complete only when no phase remains.
            while (state.getCurrentPhase() != null) {
                if (StoreLayoutStatePhase.SEND_MANAGED_SETTINGS.equals(state.getCurrentPhase())) {
                    // Only apps that have a stored encrypted restrictions config are candidates
                    // for sending.
                    final List<ApprovedAfwApp> approvedAppsWithConfig = approvedApps.stream()
                            .filter((app) -> StringUtils.isNotBlank(app.getPropertyValue("AndroidForWorkAppRestrictionsConfig")))
                            .filter((app) -> appNotProcessedAlready.or(appNeedsRetry).test(app))
                            .collect(Collectors.toList());

                    LOGGER.debug(CUSTOMER_WITH_ID_PREFIX + customerId + HAS + approvedAppsWithConfig.size() +
                            " approved apps with managed configuration");

                    sendManagedAppSettings(customer, androidEnterprise, enterpriseId, approvedAppsWithConfig,
                            googleIds, state);

                    LOGGER.debug(state.obtainLogPrefix() + "managed settings sending finished");
                } else if (StoreLayoutStatePhase.REMOVE_MANAGED_SETTINGS.equals(state.getCurrentPhase())) {
                    // An app is selected for removal when three things hold: its schema-enabled
                    // flag does not parse as true (true is passed as the default), its
                    // schema-available flag does (false as the default), and its
                    // remove-on-next-sync flag does (false as the default). For example, an app
                    // with Enabled missing, Available "true" and RemoveOnNextSync "true" is not
                    // selected, because of its Enabled value.
                    final List<ApprovedAfwApp> approvedAppsWithConfigToDelete = approvedApps.stream()
                            .filter(app -> !BooleanParser.isValueTrueOrDefault(
                                    app.getPropertyValue("AndroidForWorkAppRestrictionsSchemaEnabled"), true))
                            .filter(app -> BooleanParser.isValueTrueOrDefault(
                                    app.getPropertyValue("AndroidForWorkAppRestrictionsSchemaAvailable"), false))
                            .filter(app -> BooleanParser.isValueTrueOrDefault(
                                    app.getPropertyValue("AndroidForWorkAppRestrictionsSchemaRemoveOnNextSync"), false))
                            .filter(app -> appNotProcessedAlready.or(appNeedsRetry).test(app))
                            .collect(Collectors.toList());

                    LOGGER.debug(state.obtainLogPrefix() + CUSTOMER_WITH_ID_PREFIX + customerId + HAS
                            + approvedAppsWithConfigToDelete.size()
                            + " approved apps with managed configuration to remove");

                    deleteManagedAppSettings(customer, androidEnterprise, enterpriseId,
                            approvedAppsWithConfigToDelete, googleIds, state);

                    LOGGER.debug(state.obtainLogPrefix() + "managed settings removal finished");
                } else if (StoreLayoutStatePhase.CREATE_STORE_QUICK_LINKS.equals(state.getCurrentPhase())) {
                    createPageQuickLinksAndStartPage(androidEnterprise, enterpriseId, pageToPageIds, pageLists,
                            customer, state);

                    LOGGER.debug(state.obtainLogPrefix() + "playstore quick links created");
                } else if (StoreLayoutStatePhase.CREATE_STORE_CLUSTERS.equals(state.getCurrentPhase())) {
                    createPlaystoreClusters(state, customerId, customer, androidEnterprise, enterpriseId, pageLists, pageToPageIds);

                    LOGGER.debug(state.obtainLogPrefix() + "play store clusters created");
                }

                // has to be called last to decide next phase
                handleStateAfterPhase(state);
            }

            // Reached only after all phases finish without a retry exception; it overwrites the
            // next-run timestamp that the retry handler writes under the same key.
            customer.setProperty("android.afw.lastPlaystoreUpdate", "");
            LOGGER.info(state.obtainLogPrefix() + "play store layout successfully updated for " + customer);

        } catch (PlaystoreRequestRetryException e) {
            handlePlaystoreRequestRetryException(state, customerId, e);
        } catch (IOException e1) {
            LOGGER.error(state.obtainLogPrefix() + "aborting update playstore layout for customer with id " + customerId, e1);
        }
    }

    // When the retry limit is not exceeded, the method stores now plus the state's current delay
    // as the next call time and schedules a timer with the same state object. That object keeps
    // its phase and per-product results. For example, with a delay of 60000 ms at time T, the
    // property becomes T+60000 and the timer fires 60 s later. Otherwise it only logs an error,
    // and the layout stays as the last completed phase left it.
    protected void handlePlaystoreRequestRetryException(StoreLayoutState state, long customerId,
                                                        PlaystoreRequestRetryException e) {
        LOGGER.debug(e);
        if (!e.isRetryLimitExceeded()) {
            final long currentDelayInMillis = state.getCurrentDelayInMillis();
            final long nextCallTimeInMillis = System.currentTimeMillis() + currentDelayInMillis;

            // The property is written through the DAO by customer id, with "system" passed as the
            // last argument.
            customerDAO.insertOrUpdateCustomerProperty(customerId, "android.afw.lastPlaystoreUpdate",
                    String.valueOf(nextCallTimeInMillis), "system");

            LOGGER.info(state.obtainLogPrefix() + "creating update playstore layout retry timer" +
                    " with " + currentDelayInMillis + " ms delay for customer with id " + customerId);

            timerService.createSingleActionTimer(currentDelayInMillis, new TimerConfig(state, false));

            LOGGER.info(state.obtainLogPrefix() + "update playstore layout timer has been created for customer " +
                    "with id " + customerId);
        } else {
            final String message = state.obtainLogPrefix() + "aborting update playstore layout during phase " +
                    state.getCurrentPhase() + " due to exceeded maximum retry amount for customer with id "
                    + customerId;
            LOGGER.error(message);
        }
    }

    // The three cases are checked in this order. If a retry is needed and retries remain,
    // markRetry is called before throwing with false (limit not exceeded). If a retry is needed
    // and no retries remain, it throws with true. With no retry request, the current phase is
    // marked finished and the loop reads the phase again.
    protected void handleStateAfterPhase(final StoreLayoutState state) throws PlaystoreRequestRetryException {
        if (state.isRetryRequired() && state.hasRetriesLeft()) {
            state.markRetry();
            throw new PlaystoreRequestRetryException(false);
        } else if (state.isRetryRequired() && !state.hasRetriesLeft()) {
            throw new PlaystoreRequestRetryException(true);
        } else {
            state.markCurrentPhaseAsFinished();
        }
    }

    // Decrypts each app's stored config once with a key derived for this customer. It then queues
    // one personalized update per Google user into a shared batch and flushes the batch each time
    // it reaches the size cap. Callbacks run only when a batch executes, so a retry flag can
    // appear only after a flush. When it does, the method returns at once and leaves the partly
    // filled batch unexecuted. An empty app list sends nothing.
    protected void sendManagedAppSettings(final Customer customer, final AndroidEnterprise androidEnterprise, final String enterpriseId,
                                          final List<ApprovedAfwApp> approvedAppsWithConfig, final List<AfwGoogleIdContainer> googleIds,
                                          final StoreLayoutState state)
            throws IOException {

        if (approvedAppsWithConfig.isEmpty()) {
            return;
        }
        final AndroidEnterpriseDto androidEnterpriseDto = new AndroidEnterpriseDto(androidEnterprise, enterpriseId);

        // The key is handed to clearByteArrays in the finally block on every way out of the
        // method, including the early returns.
        final byte[] key = config.generateCustomerSpecificKey(customer.getCustomerId());
        try {
            BatchRequest sendAppSettingsBatch = getBatch(androidEnterprise);
            for (ApprovedAfwApp app : approvedAppsWithConfig) {
                // The decrypted bytes are shared by all users of this app;
                // personalizeAppRestrictionSchema builds its own String from them and never
                // changes the array.
                final byte[] managedConfig = AES.decodeAndDecrypt(app.getPropertyValue("AndroidForWorkAppRestrictionsConfig"), key);
                for (AfwGoogleIdContainer googleId : googleIds) {

                    personalizeAppRestrictionSchema(customer, googleId, androidEnterpriseDto, sendAppSettingsBatch,
                            app, managedConfig, state);

                    // The size is checked after each queued request, so no batch grows past
                    // MAX_BATCH_REQUEST_COUNT requests before it is sent.
                    if (isBatchSizeExceeded(sendAppSettingsBatch)) {
                        executeBatch(sendAppSettingsBatch, customer);
                        sendAppSettingsBatch = getBatch(androidEnterprise);
                    }

                    if (state.isRetryRequired()) {
                        return;
                    }
                }
            }
            // execute remaining batch request
            executeBatch(sendAppSettingsBatch, customer);
        } catch (DecryptionException e) {
            // Decryption failures become IOException, which updateStoreLayout treats as fatal for
            // the whole run rather than as a retry.
            throw new IOException("could not send managed app settings for " + customer, e);
        } finally {
            CommonUtilities.clearByteArrays(key);
        }
    }

    // Queues one delete of the per-user managed configuration for every app and Google user pair,
    // with the same size-cap flushing and early return on a retry flag as the send phase. All
    // callbacks in this phase share a single error consumer.
    protected void deleteManagedAppSettings(Customer customer, AndroidEnterprise androidEnterprise, String enterpriseId,
                                            List<ApprovedAfwApp> approvedAppsWithConfigToDelete, List<AfwGoogleIdContainer> googleIds,
                                            StoreLayoutState state) throws IOException {
        if (approvedAppsWithConfigToDelete.isEmpty()) {
            return;
        }

        BatchRequest deleteAppSettingsBatch = getBatch(androidEnterprise);
        BiConsumer<Long, GoogleJsonError> errorConsumer = generateGoogleJsonErrorBiConsumer();
        for (ApprovedAfwApp app : approvedAppsWithConfigToDelete) {
            for (AfwGoogleIdContainer googleId : googleIds) {
                AndroidEnterprise.Managedconfigurationsforuser.Delete delete = androidEnterprise
                        .managedconfigurationsforuser().delete(enterpriseId, googleId.getGoogleUserId(), app.getProductId());

                queueRequestToBatch(delete, deleteAppSettingsBatch,
                        new DeleteManagedConfigurationCallback(customer.getCustomerId(), googleId.getGoogleUserId(),
                                app.getProductId(), errorConsumer, state, app));

                if (isBatchSizeExceeded(deleteAppSettingsBatch)) {
                    executeBatch(deleteAppSettingsBatch, customer);
                    deleteAppSettingsBatch = getBatch(androidEnterprise);
                }

                if (state.isRetryRequired()) {
                    return;
                }
            }
            // Reached only after every user of the app has been queued without a retry flag. If
            // the method returns earlier, the flag stays on the app, so the app still matches the
            // removal filter on the next run.
            app.removeProperty("AndroidForWorkAppRestrictionsSchemaRemoveOnNextSync");
        }
        // execute remaining batch request
        executeBatch(deleteAppSettingsBatch, customer);
    }

    // Collects the store page ids whose app list is non-empty. If every list is empty, the page id
    // of the "other" key is used alone. It then links those pages to each other and makes the
    // first collected id the homepage. Because pageLists is a HashMap, which non-empty page comes
    // first follows the map's iteration order, not a fixed page ranking.
    protected void createPageQuickLinksAndStartPage(final AndroidEnterprise androidEnterprise, final String enterpriseId,
                                                    final Map<String, String> pageToPageIds, final Map<String,
            List<ApprovedAfwApp>> pageLists,
                                                    final Customer customer, final StoreLayoutState state) throws IOException {

        List<String> nonEmptyPageIds = new ArrayList<>();

        for (Map.Entry<String, List<ApprovedAfwApp>> entry : pageLists.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                nonEmptyPageIds.add(pageToPageIds.get(entry.getKey()));
            }
        }

        // if all lists are empty, add "other" as quicklink
        if (nonEmptyPageIds.isEmpty()) {
            nonEmptyPageIds.add(pageToPageIds.get("android.afw.pageid.other"));
        }

        LOGGER.debug("found " + nonEmptyPageIds.size() + " non empty pages");

        // create the quick links
        createQuickLinksForNonEmptyStorePages(androidEnterprise, enterpriseId, customer, nonEmptyPageIds, state);

        // The list is never empty here, thanks to the "other" fallback above.
        final String startPage = nonEmptyPageIds.get(0);
        executeRequest(androidEnterprise.enterprises().setStoreLayout(enterpriseId, new StoreLayout().setHomepageId
                (startPage)), customer);

        LOGGER.debug("start page set to " + startPage);
    }

    // Queues cluster inserts for all pages into one batch and sends it once at the end; unlike the
    // managed-settings phases, it has no size-cap flush and no early return on a retry flag.
    protected void createPlaystoreClusters(final StoreLayoutState state, long customerId, final Customer customer,
                                           final AndroidEnterprise androidEnterprise, final String enterpriseId,
                                           final Map<String, List<ApprovedAfwApp>> pageLists, final Map<String, String> pageToPageIds) throws IOException {
        //create the store clusters for each page
        BatchRequest clusterBatch = getBatch(androidEnterprise);

        for (Map.Entry<String, List<ApprovedAfwApp>> entry : pageLists.entrySet()) {
            createCluster(customerId, androidEnterprise, enterpriseId, clusterBatch, pageToPageIds.get(entry.getKey()),
                    entry.getValue(), state);
        }

        // execute remaining batch requests
        executeBatch(clusterBatch, customer);
    }

    // Groups the page's apps by category, then queues one insert for each category, holding that
    // category's product ids. For example, apps A and B in "Mail" and C in "Maps" give two
    // clusters: Mail [A, B] and Maps [C]. An empty app list queues nothing. The category string is
    // used unchanged as the cluster name in all six locales, and the page id is set as the
    // cluster's orderInPage.
    protected void createCluster(Long customerId, AndroidEnterprise androidEnterprise, String enterpriseId,
                                 BatchRequest clusterBatch, String pageId, List<ApprovedAfwApp> apps,
                                 StoreLayoutState state) throws IOException {
        final Map<String, List<String>> clusters = new HashMap<>();
        for (ApprovedAfwApp app : apps) {
            if (!clusters.containsKey(app.getCategory())) {
                clusters.put(app.getCategory(), new ArrayList<>());
            }
            clusters.get(app.getCategory()).add(app.getProductId());
        }
        for (Map.Entry<String, List<String>> clusterEntry : clusters.entrySet()) {
            List<LocalizedText> names = new ArrayList<>();
            names.add(new LocalizedText().setLocale("en").setText(clusterEntry.getKey()));
            names.add(new LocalizedText().setLocale("de").setText(clusterEntry.getKey()));
            names.add(new LocalizedText().setLocale("fr").setText(clusterEntry.getKey()));
            names.add(new LocalizedText().setLocale("zh").setText(clusterEntry.getKey()));
            names.add(new LocalizedText().setLocale("ja").setText(clusterEntry.getKey()));
            names.add(new LocalizedText().setLocale("es").setText(clusterEntry.getKey()));

            StoreCluster cluster = new StoreCluster();
            cluster.setOrderInPage(pageId);
            cluster.setName(names);
            cluster.setProductId(clusterEntry.getValue());

            AndroidEnterpriseRequest<StoreCluster> insert = androidEnterprise.storelayoutclusters().insert(enterpriseId,
                    pageId, cluster);

            queueRequestToBatch(insert, clusterBatch, new InsertStoreClusterCallback(pageId, customerId, clusterEntry.getKey(),
                    generateGoogleJsonErrorBiConsumer(), state));
        }
    }

    // Fetches the enterprise's current store pages with one synchronous list call and keeps those
    // whose id is in nonEmptyPageIds. Each kept page's link list is then replaced with all the
    // other ids in that list. For example, ids [p1, p2, p3] give p1 the links [p2, p3]. A single
    // non-empty page gets an empty link list. All page updates go in one batch.
    protected void createQuickLinksForNonEmptyStorePages(final AndroidEnterprise androidEnterprise,
                                                         final String enterpriseId, final Customer customer,
                                                         final List<String> nonEmptyPageIds, final StoreLayoutState state)
            throws IOException {
        LOGGER.trace("createQuickLinksForNonEmptyStorePages()");

        StoreLayoutPagesListResponse storePageListResponse = executeRequest(
                androidEnterprise.storelayoutpages().list(enterpriseId), customer);

        List<StorePage> nonEmptyStorePages = storePageListResponse.getPage().stream()
                .filter((page) -> nonEmptyPageIds.contains(page.getId())).collect(Collectors.toList());

        BatchRequest quickLinkBatchRequest = getBatch(androidEnterprise);
        //add the quick links
        for (StorePage page : nonEmptyStorePages) {
            page.setLink(nonEmptyPageIds.stream().filter((id) -> !id.equals(page.getId())).collect(Collectors.toList()));

            queueRequestToBatch(androidEnterprise.storelayoutpages().update(enterpriseId, page.getId(), page),
                    quickLinkBatchRequest,
                    new UpdateQuickLinkCallback(page.getId(), customer.getCustomerId(),
                            generateGoogleJsonErrorBiConsumer(), state));
        }

        executeBatch(quickLinkBatchRequest, customer);
        LOGGER.debug("quick links created");
    }

    // Builds eleven buckets keyed by the same customer property keys that getStorePageIds reads
    // and createInitialPages writes. Every bucket exists even if it stays empty, so later code can
    // look up any key. An app whose page value is not one of these keys, null included, lands in
    // the "other" bucket.
    protected Map<String, List<ApprovedAfwApp>> createPageLists(final List<ApprovedAfwApp> approvedApps) {
        Map<String, List<ApprovedAfwApp>> pageLists = new HashMap<>();
        pageLists.put("android.afw.pageid.enterprise", new ArrayList<>());
        pageLists.put("android.afw.pageid.business", new ArrayList<>());
        pageLists.put("android.afw.pageid.travel", new ArrayList<>());
        pageLists.put("android.afw.pageid.productivity", new ArrayList<>());
        pageLists.put("android.afw.pageid.communication", new ArrayList<>());
        pageLists.put("android.afw.pageid.financial", new ArrayList<>());
        pageLists.put("android.afw.pageid.media", new ArrayList<>());
        pageLists.put("android.afw.pageid.social", new ArrayList<>());
        pageLists.put("android.afw.pageid.education", new ArrayList<>());
        pageLists.put("android.afw.pageid.utilities", new ArrayList<>());
        pageLists.put("android.afw.pageid.other", new ArrayList<>());
        for (ApprovedAfwApp approvedApp : approvedApps) {
            if (pageLists.containsKey(approvedApp.getPage())) {
                pageLists.get(approvedApp.getPage()).add(approvedApp);
            } else {
                pageLists.get("android.afw.pageid.other").add(approvedApp);
            }
        }
        return pageLists;
    }

    protected Map<String, String> getStorePageIds(final Customer customer, final AndroidEnterprise androidEnterprise,
                                                  final String enterpriseId, final StoreLayoutState state) throws IOException {

        // Customer properties under the android.afw.pageid. prefix map each page key to its stored
        // page id.
        Map<String, String> pageToPageIds = customer.getCustomerProperties().entrySet().stream()
                .filter((entry) -> entry.getKey().startsWith("android.afw.pageid."))
                .collect(Collectors.toMap(Map.Entry::getKey, (entry -> entry.getValue().getValue())));

        // No stored page ids means the pages have never been created for this customer, so the
        // enterprise's layout is rebuilt from scratch. Otherwise the existing pages are kept, and
        // only their clusters are cleared so the cluster phase can insert a full new set.
        if (pageToPageIds.isEmpty()) {
            pageToPageIds = createInitialPages(customer, androidEnterprise, enterpriseId);

        } else {
            removeOldClusters(customer.getCustomerId(), androidEnterprise, enterpriseId, pageToPageIds, customer, state);

        }
        return pageToPageIds;

    }

    // If the enterprise already has pages, the homepage is cleared first and each listed page is
    // then deleted, one request at a time. After that, it creates eleven new pages, one per page
    // key. Each new id goes both into the returned map and into the customer property, so the next
    // run finds them and takes the removeOldClusters path instead.
    protected Map<String, String> createInitialPages(final Customer customer, final AndroidEnterprise androidEnterprise,
                                                     final String enterpriseId) throws IOException {
        LOGGER.trace("createInitialPages()");

        //remove old ones
        StoreLayoutPagesListResponse oldPages = executeRequest(
                androidEnterprise.storelayoutpages().list(enterpriseId), customer);

        if (oldPages.getPage() != null) {
            LOGGER.debug("remove old playstore pages");

            executeRequest(androidEnterprise.enterprises().setStoreLayout(enterpriseId, new StoreLayout().setHomepageId
                    (null)), customer);

            for (StorePage oldPage : oldPages.getPage()) {
                LOGGER.debug("remove old page with id " + oldPage.getId());
                executeRequest(androidEnterprise.storelayoutpages().delete(enterpriseId, oldPage.getId()), customer);
            }
        }

        //create new ones
        Map<String, String> result = new HashMap<>();
        createAndSaveStoreLayoutPage(customer, androidEnterprise, enterpriseId,
                "android.afw.pageid.other", AFW_STORE_LAYOUT_PAGES_OTHER, result);

        createAndSaveStoreLayoutPage(customer, androidEnterprise, enterpriseId,
                "android.afw.pageid.business", AFW_STORE_LAYOUT_PAGES_BUSINESS, result);

        createAndSaveStoreLayoutPage(customer, androidEnterprise, enterpriseId,
                "android.afw.pageid.enterprise", AFW_STORE_LAYOUT_PAGES_ENTERPRISE, result);

        createAndSaveStoreLayoutPage(customer, androidEnterprise, enterpriseId,
                "android.afw.pageid.education", AFW_STORE_LAYOUT_PAGES_EDUCATION, result);

        createAndSaveStoreLayoutPage(customer, androidEnterprise, enterpriseId,
                "android.afw.pageid.travel", AFW_STORE_LAYOUT_PAGES_TRAVEL, result);

        createAndSaveStoreLayoutPage(customer, androidEnterprise, enterpriseId,
                "android.afw.pageid.social", AFW_STORE_LAYOUT_PAGES_SOCIAL, result);

        createAndSaveStoreLayoutPage(customer, androidEnterprise, enterpriseId,
                "android.afw.pageid.media", AFW_STORE_LAYOUT_PAGES_MEDIA_AND_VIDEO, result);

        createAndSaveStoreLayoutPage(customer, androidEnterprise, enterpriseId,
                "android.afw.pageid.communication", AFW_STORE_LAYOUT_PAGES_COMMUNICATION, result);

        createAndSaveStoreLayoutPage(customer, androidEnterprise, enterpriseId,
                "android.afw.pageid.productivity", AFW_STORE_LAYOUT_PAGES_PRODUCTIVITY, result);

        createAndSaveStoreLayoutPage(customer, androidEnterprise, enterpriseId,
                "android.afw.pageid.utilities", AFW_STORE_LAYOUT_PAGES_UTILITIES, result);

        createAndSaveStoreLayoutPage(customer, androidEnterprise, enterpriseId,
                "android.afw.pageid.financial", AFW_STORE_LAYOUT_PAGES_FINANCIAL, result);

        LOGGER.debug("initial store layout pages for " + customer + " created");

        return result;
    }

    // Inserts one page named with the localized texts for messageKey, then records the id that the
    // server returns under customerPropertyKey in both the result map and the customer's
    // properties.
    protected void createAndSaveStoreLayoutPage(final Customer customer,
                                                final AndroidEnterprise androidEnterprise,
                                                final String enterpriseId, final String customerPropertyKey,
                                                final String messageKey, final Map<String, String> result) throws IOException {

        LOGGER.debug("createAndSaveStoreLayoutPage()");
        List<LocalizedText> textList = AFWUtils.getLocalizedText(messageKey);
        StorePage page = new StorePage().setName(textList);
        String pageId = executeRequest(androidEnterprise.storelayoutpages().insert(enterpriseId, page), customer).getId();
        result.put(customerPropertyKey, pageId);
        customer.setProperty(customerPropertyKey, pageId);
    }

    // Lists the clusters of each known page with one synchronous request per page. It then queues
    // a delete for every cluster found into a single batch and executes it once. Pages whose list
    // response has no clusters are skipped.
    protected void removeOldClusters(final Long customerId,
                                     final AndroidEnterprise androidEnterprise, final String enterpriseId,
                                     final Map<String, String> pageToPageIds, final Customer customer,
                                     final StoreLayoutState state) throws IOException {
        LOGGER.trace("removeOldClusters()");

        //clusters
        final BatchRequest removeClusterBatch = getBatch(androidEnterprise);

        for (String pageId : pageToPageIds.values()) {
            StoreLayoutClustersListResponse resp = executeRequest(
                    androidEnterprise.storelayoutclusters().list(enterpriseId, pageId), customer);

            if (resp.getCluster() != null) {
                for (StoreCluster cluster : resp.getCluster()) {
                    queueRequestToBatch(androidEnterprise.storelayoutclusters()
                                    .delete(enterpriseId, pageId, cluster.getId()), removeClusterBatch,
                            new DeleteStoreClusterCallback(cluster.getId(), customerId, generateGoogleJsonErrorBiConsumer(), state));
                }
            }
        }
        executeBatch(removeClusterBatch, customer);
        LOGGER.debug("old clusters removed");
    }

    // Turns the decrypted config into a String, replaces the user placeholders with this user's
    // name and email, and parses the result as a ManagedConfiguration using the inherited
    // JSON_FACTORY. It then queues an update for this user and product. If a placeholder value is
    // missing, only this user is skipped: a warning is logged with the name and email masked,
    // nothing is queued, and no retry is flagged.
    protected void personalizeAppRestrictionSchema(final Customer customer,
                                                   final AfwGoogleIdContainer googleUserIdContainer,
                                                   final AndroidEnterpriseDto androidEnterpriseDto,
                                                   final BatchRequest sendAppSettingsBatch,
                                                   final ApprovedAfwApp app,
                                                   final byte[] managedConfig,
                                                   final StoreLayoutState state) throws IOException {
        final String googleUserId = googleUserIdContainer.getGoogleUserId();
        final String userName = googleUserIdContainer.getUserName();
        final String userEmailAddress = googleUserIdContainer.getEmail();
        final AndroidEnterprise androidEnterprise = androidEnterpriseDto.getAndroidEnterprise();
        final String enterpriseId = androidEnterpriseDto.getEnterpriseId();

        StringBuilder sb = new StringBuilder(new String(managedConfig, StandardCharsets.UTF_8));
        try {
            ProfilePersonalizer.replaceUserPropsPlaceholder(sb, userName, userEmailAddress);

            ManagedConfiguration configuration = JSON_FACTORY.createJsonParser(sb.toString())
                    .parse(ManagedConfiguration.class);

            AndroidEnterpriseRequest<ManagedConfiguration> request = androidEnterprise
                    .managedconfigurationsforuser().update(enterpriseId, googleUserId, app.getProductId(),
                            configuration);

            BiConsumer<Long, GoogleJsonError> errorConsumer = generateGoogleJsonErrorBiConsumer();

            queueRequestToBatch(request, sendAppSettingsBatch,
                    new UpdateManagedConfigurationCallback(customer.getCustomerId(), googleUserId, app.getProductId(),
                            errorConsumer, state));
        } catch (MissingPlaceholderValueException e) {

            LOGGER.warn("could not personalize " + app + " for user with googleid \"" +
                    googleUserId + "\" with username \"" + AdditionalStringUtils.obfuscate(userName) +
                    "\" and email address \"" + AdditionalStringUtils.obfuscate(userEmailAddress) + "\"");
            LOGGER.debug(e);
        }
    }

    // Users are listed through the central query when the customer's user management mode is
    // "cloud", and through the regular query in every other mode.
    protected List<AfwGoogleIdContainer> listAllGoogleIds(final Customer customer) {
        if ("cloud".equals(CustomerUtils.getUserManagementMode
                (customer))) {
            return userDAO.listAllGoogleUserIdsForCentral(customer.getCustomerId());
        } else {
            return userDAO.listAllGoogleUserIds(customer.getCustomerId());
        }
    }

    protected List<ApprovedAfwApp> loadCustomersApprovedAfwAppsWithProperties(final Customer customer) {
        LOGGER.trace("loadCustomersApprovedAfwAppsWithProperties()");
        List<ApprovedAfwApp> approvedApps = approvedAfwAppDAO.
                listByCustomerWithProperties(customer.getCustomerId());
        LOGGER.debug(CUSTOMER_WITH_ID_PREFIX + customer.getCustomerId() + HAS + approvedApps.size()
                + " approved apps in DB");
        return approvedApps;
    }

    // Adapts the callbacks' (customerId, error) pairs to the inherited handleGoogleJsonError,
    // which takes its arguments in the reverse order.
    protected BiConsumer<Long, GoogleJsonError> generateGoogleJsonErrorBiConsumer() {
        return (customerId, googleJsonError) -> handleGoogleJsonError(googleJsonError, customerId);
    }

    // These four overrides hand the injected configuration, logger, customer DAO and event queue
    // to the inherited connection-manager code.
    @Override
    protected MdmSystemConfiguration getMdmSystemConfiguration() {
        return config;
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

    @Override
    public CustomerDAO getCustomerDAO() {
        return customerDAO;
    }

    @Override
    public Event<EventData> getEventQueue() {
        return eventDataEvents;
    }

    // Uses >=, so with a cap of N the batch counts as full right after its Nth request is queued
    // and is flushed before request N+1.
    protected boolean isBatchSizeExceeded(BatchRequest batch) {
        return batch.size() >= MAX_BATCH_REQUEST_COUNT;
    }

    // These overrides only add a trace log line before delegating to the inherited implementation
    // with unchanged arguments and result.
    @Override
    protected void queueRequestToBatch(final AndroidEnterpriseRequest<?> request, final BatchRequest batch,
                                       final JsonBatchCallback callback) throws IOException {
        LOGGER.trace("queueRequestToBatch()");
        super.queueRequestToBatch(request, batch, callback);
    }

    @Override
    protected void executeBatch(BatchRequest batch, Customer customer) throws IOException {
        LOGGER.trace("executeBatch()");
        super.executeBatch(batch, customer);
    }

    @Override
    protected AndroidEnterprise buildAndroidEnterprise(Customer customer) throws IOException {
        LOGGER.trace("buildAndroidEnterprise()");
        return super.buildAndroidEnterprise(customer);
    }

    @Override
    protected BatchRequest getBatch(AndroidEnterprise androidEnterprise) {
        LOGGER.trace("getBatch()");
        return super.getBatch(androidEnterprise);
    }

    @Override
    protected <T> T executeRequest(final AbstractGoogleJsonClientRequest<T> request, Customer customer) throws IOException {
        LOGGER.trace("executeRequest()");
        return super.executeRequest(request, customer);
    }

    // Bundles the API client with the enterprise id so that the managed-settings loop can pass
    // both to personalizeAppRestrictionSchema as one argument; it is built once per
    // sendManagedAppSettings call.
    static class AndroidEnterpriseDto {
        private AndroidEnterprise androidEnterprise;
        private String enterpriseId;

        public AndroidEnterpriseDto(final AndroidEnterprise androidEnterprise, final String enterpriseId) {
            this.androidEnterprise = androidEnterprise;
            this.enterpriseId = enterpriseId;
        }

        public AndroidEnterprise getAndroidEnterprise() {
            return androidEnterprise;
        }

        public String getEnterpriseId() {
            return enterpriseId;
        }
    }
}
