package com.dalvavio.mobilecontrol.server.commons.clientapi.backend.winphonemdm;

import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionFactory;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;

import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.DependsOn;
import javax.ejb.Singleton;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.io.IOUtils;
import org.jboss.logging.Logger;

/**
 * This class provides a way for fetching an enrollment token via HTTP GET.
 * The request is sent to a configurable URL as defined in {@link MdmSystemConfiguration#getCoreWinPhoneDalvavioEnrollmentTokenUrl()}.
 */
@Singleton
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
@DependsOn("MdmSystemConfiguration")
public class DalvavioEnrollmentTokenProvider implements Serializable {
  private static final long serialVersionUID = -5965834732846889761L;

  private static final Logger LOGGER = Logger.getLogger(DalvavioEnrollmentTokenProvider.class);

  @Inject
  private MdmSystemConfiguration config;

  @Inject
  private HttpConnectionFactory httpConnectionFactory;

  private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
  private ApplicationEnrollmentToken enrollmentToken;
  private Calendar expirationDate;

  /**
   * public method for getting a valid ApplicationEnrollmentToken object. If there is an enrollmentToken object cached
   * in memory, that is still valid (not older than {@link MdmSystemConfiguration#getCoreWinPhoneDalvavioEnrollmentTokenCacheTimeout()}
   * minutes), this object will be returned. Otherwise, a new ApplicationEnrollmentToken will be fetched from the configured
   * URL {@link MdmSystemConfiguration#getCoreWinPhoneDalvavioEnrollmentTokenUrl()}, updated in cache and finally returned
   * to the caller.
   *
   * @return an instance of type ApplicationEnrollmentToken, or null if none could be fetched.
   */
  public ApplicationEnrollmentToken getToken() {
    // Lock protocol: the caller holds the read lock on every path through this block, and the
    // finally releases exactly one read hold.
    rwl.readLock().lock();
    try {
      if (expirationDate != null) {
        if (expirationDate.before(Calendar.getInstance())) {
          LOGGER.debug("cached enrollment token is outdated");
          // A read lock cannot be upgraded, so it is dropped before taking the write lock, then
          // downgraded back by locking read before unlocking write.
          rwl.readLock().unlock();
          rwl.writeLock().lock();
          enrollmentToken = null;
          rwl.readLock().lock();
          rwl.writeLock().unlock();
        }
      }
      if (enrollmentToken == null) {
        // The read lock is released before fetching; fetchEnrollmentToken takes the write lock and
        // leaves the read lock held on exit, matching the unlock in finally.
        rwl.readLock().unlock();
        // reacquires the read lock before returning
        fetchEnrollmentToken();
      }
      // Returns null when the fetch failed, since the token is only set on a successful response.
      return enrollmentToken;
    } finally {
      rwl.readLock().unlock();
    }
  }

  /**
   * Clears the cached token without taking the lock; the next getToken then refetches.
   */
  void invalidateToken() {
    LOGGER.debug("token invalidated");
    enrollmentToken = null;
  }

  private void fetchEnrollmentToken() {
    rwl.writeLock().lock();
    LOGGER.debug("fetching enrollment token");
    HttpURLConnection connection = null;
    InputStream in = null;
    try {
      // Another thread may have fetched while this one waited for the write lock, so the fetch is
      // skipped if a token is already present.
      if (enrollmentToken != null) {
        return;
      }
      String tokenUrl = config.getCoreWinPhoneDalvavioEnrollmentTokenUrl();
      connection = httpConnectionFactory.openHttpConnection(tokenUrl,
              false, "tokens.vendor.example (vendor certificate authority)", "CN=tokens.vendor.example");
      connection.setRequestMethod("GET");
      connection.setDoInput(true);
      connection.setUseCaches(false);
      connection.setDefaultUseCaches(false);
      // Redirects are not followed, so only a direct 200 answer is accepted.
      connection.setInstanceFollowRedirects(false);
      connection.setAllowUserInteraction(false);

      int responseCode = connection.getResponseCode();
      if (responseCode == 200) {
        in = connection.getInputStream();
        ApplicationEnrollmentToken fetchedToken = ApplicationEnrollmentToken.readApplicationEnrollmentTokenFromAETX(in);
        LOGGER.debug("fetched new enrollment token");
        this.enrollmentToken = fetchedToken;
        Calendar newExpirationDate = Calendar.getInstance();
        // Expiry is counted from fetch time, e.g. a timeout of 60 makes a token fetched at 10:00
        // outdated after 11:00.
        newExpirationDate.add(Calendar.MINUTE, config.getCoreWinPhoneDalvavioEnrollmentTokenCacheTimeout());
        expirationDate = newExpirationDate;
      } else {
        LOGGER.error("could not fetch enrollment token, received HTTP error \"" + responseCode + "\"");
      }
    } catch (Exception e) {
      LOGGER.error("could not fetch enrollment token", e);
    } finally {
      IOUtils.closeQuietly(in);
      // Downgrade to the read lock the caller expects to release in getToken.
      rwl.readLock().lock();
      rwl.writeLock().unlock();
    }
  }

}
