/*
 * Builds SAML settings for an Azure tenant from the tenant's federation metadata and keeps them in
 * an in-memory cache keyed by tenant id. getSaml2SettingsOfAzureTenant validates both ids and
 * loads the tenant entry through requestSettingsFromAzure on a cache miss. It then returns a copy
 * with the application-specific SP entity id added. The loader downloads and parses the metadata
 * XML and adds fixed service-provider settings taken from the server configuration. init must run
 * before any lookup because it creates the cache.
 */
package com.dalvavio.mobilecontrol.server.commons.azure.saml;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.onelogin.saml2.settings.IdPMetadataParser;
import com.onelogin.saml2.settings.SettingsBuilder;
import com.onelogin.saml2.util.Constants;
import com.onelogin.saml2.util.Util;
import com.dalvavio.mobilecontrol.server.commons.http.NextGenHttpConnectionFactory;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;

import java.io.IOException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathException;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.jboss.logging.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

@ApplicationScoped
public class AzureSaml2MetadataCache {

  private static final Logger LOGGER = Logger.getLogger(AzureSaml2MetadataCache.class);

  @Inject
  private MdmSystemConfiguration config;
  @Inject
  private NextGenHttpConnectionFactory connectionFactory;

  /**
   * Keyed only by tenant id, so every application of one tenant shares the same cached metadata
   * map.
   */
  private Cache<String, Map<String, Object>> metadataCache;

  @PostConstruct
  void init() {
    // An entry is reloaded at most one day after it was written. Changes to the core server FQDN
    // only reach a tenant's cached settings once its entry expires.
    metadataCache = CacheBuilder.newBuilder().expireAfterWrite(1, TimeUnit.DAYS).build();
  }

  public Map<String, Object> getSaml2SettingsOfAzureTenant(String azureTenantId, String azureApplicationId) throws ExecutionException {
    if (StringUtils.isBlank(azureTenantId)) {
      throw new IllegalArgumentException("AzureTenantId must not be null");
    }
    if (StringUtils.isBlank(azureApplicationId)) {
      throw new IllegalArgumentException("AzureApplicationId must not be null");
    }
    // Both ids must pass the GUID check, and the tenant id is then placed directly into the
    // metadata URL path.
    if (!CommonUtilities.isValidGuid(azureTenantId)) {
      throw new IllegalArgumentException("AzureTenantId is in invalid format");
    }
    if (!CommonUtilities.isValidGuid(azureApplicationId)) {
      throw new IllegalArgumentException("AzureApplicationId is in invalid format");
    }

    // On a miss Guava runs the loader once for this key, and a checked exception from the loader
    // surfaces as ExecutionException.
    Map<String, Object> cachedMap = metadataCache.get(azureTenantId, () -> requestSettingsFromAzure(azureTenantId));
    // Copying the cached map keeps the per-application entity id out of the shared entry. For
    // example, application id A yields "spn:A" only in the returned copy.
    Map<String, Object> returnMap = new LinkedHashMap<>();
    returnMap.putAll(cachedMap);
    returnMap.put(SettingsBuilder.SP_ENTITYID_PROPERTY_KEY, "spn:"+azureApplicationId);
    return returnMap;
  }

  Map<String, Object> requestSettingsFromAzure(final String azureTenantId) throws XPathException, ParserConfigurationException, SAXException, IOException {
    try (CloseableHttpClient httpClient = connectionFactory.createHttpClient(true)) {
      try (CloseableHttpResponse response = httpClient.execute(new HttpGet("https://login.microsoftonline.com/" + azureTenantId + "/FederationMetadata/2007-06/FederationMetadata.xml"))) {
        // Parses the response body as XML and takes the IdP settings using the HTTP-Redirect
        // binding for both sign-on and logout.
        Map<String, Object> resultMap = IdPMetadataParser.parseXML(Util.parseXML(new InputSource(response.getEntity().getContent())), null, null,
                                                                   Constants.BINDING_HTTP_REDIRECT, Constants.BINDING_HTTP_REDIRECT);
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("Metadata for " + azureTenantId);
          resultMap.forEach((k, v) -> LOGGER.debug(k + "=" + v));
        }
        resultMap.put(SettingsBuilder.SP_ASSERTION_CONSUMER_SERVICE_URL_PROPERTY_KEY, new URL("https://" + config.getCoreServerFqdn() + "/azure-assertions"));
        resultMap.put(SettingsBuilder.SECURITY_WANT_XML_VALIDATION, true);
        resultMap.put(SettingsBuilder.COMPRESS_REQUEST, true);
        resultMap.put(SettingsBuilder.COMPRESS_RESPONSE, true);
        return resultMap;
      }
    }
  }
}
