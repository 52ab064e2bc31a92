package com.dalvavio.mobilecontrol.server.commons.jwk;

import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.jboss.logging.Logger;

/**
 * <p>
 * {@link ProxySelector} to route requests to the configured JSON Web Key (JWK) endpoints through the core HTTP proxy,
 * if that proxy is active. All other requests go to the previous default selector.
 * </p>
 */
public class JwksProxySelector extends ProxySelector {
  private static final Logger LOGGER = Logger.getLogger(JwksProxySelector.class);
  private MdmSystemConfiguration mdmSystemConfig;
  private ProxySelector oldDefaultSelector;
  private List<String> proxiedUrls;

  public JwksProxySelector(MdmSystemConfiguration mdmSystemConfig, ProxySelector oldDefaultSelector, List<String> proxiedUrls) {
    this.mdmSystemConfig = mdmSystemConfig;
    this.oldDefaultSelector = oldDefaultSelector;
    this.proxiedUrls = proxiedUrls;
  }

  @Override
  public List<Proxy> select(URI uri) {
    if (uri == null) {
      throw new IllegalArgumentException("URI can't be null.");
    }

    if (checkUseCoreHttpProxy(uri)) {
      // Only listed JWKS URLs are sent through the core proxy, and only while that proxy is
      // active.
      return Arrays.asList(this.mdmSystemConfig.getCoreHttpProxy());
    }

    // Without a previous default selector, other requests go direct rather than failing.
    return oldDefaultSelector != null ? oldDefaultSelector.select(uri) : Arrays.asList(Proxy.NO_PROXY);
  }

  /**
   * checks if we want to modify the request
   *
   * @param uri the requested uri, cannot be <code>null</code>
   * @return true if we should go with the default core http proxy
   */
  boolean checkUseCoreHttpProxy(URI uri) {
    // Matches the full URI string exactly; a trailing slash or different case in the request does
    // not match, so it bypasses the proxy.
    final boolean isJwksUrl = proxiedUrls.contains(uri.toString());
    return isJwksUrl && this.mdmSystemConfig.getCoreHttpProxyActive();
  }

  @Override
  public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
    // Only logs; the previous selector is not told, so its own failure handling is skipped.
    LOGGER.error("connection failed for jwk validation: " + ioe.getMessage());
  }

}
