package com.dalvavio.mobilecontrol.server.onpremimpl.mobilethreatdefense.queue;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.queue.CloudQueue;
import com.microsoft.azure.storage.queue.CloudQueueClient;
import com.microsoft.azure.storage.queue.CloudQueueMessage;
import com.dalvavio.mobilecontrol.server.commons.exception.AzureMtdQueueException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;

import java.net.URISyntaxException;
import java.security.InvalidKeyException;

import javax.annotation.PostConstruct;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.Singleton;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

/**
 *
 * This class provides convenience methods for accessing Azure queues
 *
 */
@Singleton
@Interceptors(DebugMethodCallInterceptor.class)
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
public class AzureQueueService {

    private static final Logger LOGGER = Logger.getLogger(AzureQueueService.class);

    /**
     * Key names used in an Azure storage connection string.
     */
    public final static String DEFAULT_ENDPOINTS_PROTOCOL = "DefaultEndpointsProtocol";
    public final static String ACCOUNT_NAME = "AccountName";
    public final static String ACCOUNT_KEY = "AccountKey";
    public final static String ENDPOINT_SUFFIX = "EndpointSuffix";

    @Inject
    private SystemProperties systemProperties;

    // The azure mtd queue, set by initializeAzureQueue.
    protected CloudQueue mtdQueue;

    @PostConstruct
    public void init() {
        // The queue is only created when mtd is enabled and this is not the central backend;
        // otherwise mtdQueue stays null and every send throws AzureMtdQueueException.
        if(!systemProperties.getPropertyAsBoolean("central.mtd.enabled") ||
            systemProperties.isCentralBackend()){
            LOGGER.info("mtd enabled flag not set or in central, no queue will be created");
            return;
        }
        // Failures are logged and swallowed so deployment still succeeds; the service then runs
        // with no queue.
        try {
            if(getOrCreateQueue()){
                LOGGER.info("azure mtd queue created");
            } else {
                LOGGER.info("azure mtd queue already exists");
            }
        }catch (InvalidKeyException e){
            LOGGER.error("invalid key in connection string",e);
        } catch (URISyntaxException e) {
            LOGGER.error("invalid URI in connection string",e);
        } catch (Exception e){
            LOGGER.error("could not create azure queue",e);
        }
    }

    /**
     *
     * @return true if the queue was created, false if it already existed
     * @throws InvalidKeyException
     * @throws URISyntaxException
     * @throws StorageException
     */
    protected boolean getOrCreateQueue() throws  InvalidKeyException, URISyntaxException, StorageException{
        String mtdQueueName = systemProperties.getProperty("central.mtd.azure.queue.name");
        String connectionString = systemProperties.getProperty("central.mtd.connection.string");

        // Missing properties are passed through as they are; parsing or the queue reference then
        // fails and init logs the error.
        return initializeAzureQueue(mtdQueueName, connectionString);
    }

    /**
     *
     * @param mtdQueueName name of queue
     * @param connectionString string for connection to azure
     * @return true if the queue was created, false if it already existed
     * @throws URISyntaxException
     * @throws InvalidKeyException
     * @throws StorageException
     */
    protected boolean initializeAzureQueue(final String mtdQueueName, final String connectionString) throws URISyntaxException, InvalidKeyException, StorageException {

        // Retrieve storage account from connection-string.
        CloudStorageAccount storageAccount = CloudStorageAccount.parse(connectionString);

        // Create the queue client.
        CloudQueueClient queueClient = storageAccount.createCloudQueueClient();

        // Retrieve a reference to a queue.
        mtdQueue = queueClient.getQueueReference(mtdQueueName);


        // returns true if the queue did not already exist
        return mtdQueue.createIfNotExists();
    }

    /**
     * create an azure message from message and send it to the queue for which this
     * service has been initialized
     *
     * @param message message to send
     * @throws AzureMtdQueueException queue not initialized
     * @throws StorageException general error during interaction with queue
     */
    public void sendMtdRequestMessageToQueue(String message) throws AzureMtdQueueException, StorageException {
        // Create a message and add it to the queue.
        if(mtdQueue == null){
            // Reached when init skipped setup or setup threw before getQueueReference assigned the
            // queue.
            throw new AzureMtdQueueException("could not sent message to queue, mtdQueue is not initialized");
        }
        CloudQueueMessage queueMessage = new CloudQueueMessage(message);
        // Each call adds one message; a StorageException from the service is passed to the caller.
        mtdQueue.addMessage(queueMessage);
    }
}
