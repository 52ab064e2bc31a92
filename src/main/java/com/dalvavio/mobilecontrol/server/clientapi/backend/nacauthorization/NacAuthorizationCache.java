package com.dalvavio.mobilecontrol.server.clientapi.backend.nacauthorization;

import com.dalvavio.mobilecontrol.server.commons.cache.Cache;
import com.dalvavio.mobilecontrol.server.commons.cache.CacheContainer;
import com.dalvavio.mobilecontrol.server.commons.cache.CustomerWithTimestamp;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;

import java.io.Serializable;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

/**
 * Cache for NAC authorization.
 * <p>
 * It maps a user to a customer and a timestamp. If an entry older than a specific timeframe is read, it will be
 * removed.
 */
@ApplicationScoped
@Interceptors(DebugMethodCallInterceptor.class)
public class NacAuthorizationCache implements Serializable
{
  private static final long serialVersionUID = -3787493974766078209L;

  private static final Logger LOGGER = Logger.getLogger(NacAuthorizationCache.class);

  // max age of user information in milliseconds
  // 5 minutes = 5 minutes * 60 seconds * 1000 milliseconds
  private static final int MAX_AGE = 5 * 60 * 1000;

  /**
   * The container is injected by CDI and is only usable after construction, which is why the cache
   * itself is looked up in init rather than in a field initializer.
   */
  private @Inject
  CacheContainer nacAuthorizationCacheContainer;

  private Cache<String, CustomerWithTimestamp> nacAuthorizationCache;

  @PostConstruct
  private void init()
  {
    LOGGER.info("--- initialize NAC authorization cache ---");

    // Every instance obtains the cache named "nacAuthorizationCache", so entries are shared
    // through the container rather than held in this bean.
    nacAuthorizationCache = nacAuthorizationCacheContainer.getCache("nacAuthorizationCache",
                                                                    CustomerWithTimestamp.class);
  }

  /**
   * Adds the user to the cache.
   *
   * @param user the user to add
   * @param c    the corresponding customer
   */
  public void addNewUser(String user, Customer c)
  {
    // Adding a user again replaces the entry and restarts its age from now, so re-authorizing
    // extends the five minute window.
    nacAuthorizationCache.put(user,
                              new CustomerWithTimestamp(c, System.currentTimeMillis()));
  }

  /**
   * Removes the user from the cache
   * @param user the user to remove
   */
  public void removeUser(String user)
  {
    nacAuthorizationCache.remove(user);
  }

  /**
   * Gets the corresponding customer for the given user. If the timestamp is too old it will be removed from the
   * cache.
   *
   * @param user the user to get the customer for
   * @return the corresponding customer or null if it cannot be found or if this user is too old
   */
  public Customer getCustomer(String user)
  {
    CustomerWithTimestamp customerWithTimestamp = nacAuthorizationCache.get(user);
    if (customerWithTimestamp != null)
    {
      long now = System.currentTimeMillis();
      long timeStamp = customerWithTimestamp.getTimestamp();

      // Expiry is checked only on read: an entry older than MAX_AGE (300000 ms) stays in the cache
      // until someone asks for it. An entry exactly 300000 ms old is still returned.
      if (now - timeStamp > MAX_AGE)
      {
        LOGGER.debug("releasing user \"" + user + "\"");
        // After removal the method falls through to return null, so an expired user looks the same
        // to callers as an unknown one.
        nacAuthorizationCache.remove(user);
      } else
      {
        return customerWithTimestamp.getCustomer();
      }
    }
    return null;
  }
}
