/*
 * Turns a store link into a product id, fetches that id's JSON from the display catalog over HTTP
 * and maps it onto AppDataResultJson. getProductIdFromUrl runs first, so a bad link fails before
 * any connection is opened. Every failure reaches the caller as a WindowsAppSearchException.
 */
package com.dalvavio.mobilecontrol.server.commons.windowsapp;

import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionFactory;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

/**
 * Looks up the product data of a Microsoft Store app link (e.g.
 * https://www.microsoft.com/store/apps/9WZDNCRFJ3TJ) in the store's display catalog.
 */
@Dependent
@Interceptors(DebugMethodCallInterceptor.class)
public class WindowsAppSearch implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(WindowsAppSearch.class);

	static final String DISPLAY_CATALOG_URL = "https://displaycatalog.mp.microsoft.com/v7.0/products/%s?market=US&languages=en-US";

	// store product ids are 12 alphanumeric characters, the last path segment of the link
	private static final Pattern PRODUCT_ID_PATTERN = Pattern.compile("^[A-Za-z0-9]{12}$");

	@Inject
	private HttpConnectionFactory httpConnectionFactory;

	public AppDataResultJson getAppDataForAppStoreUrl(final String appStoreUrl) throws WindowsAppSearchException {
		final String productId = getProductIdFromUrl(appStoreUrl);
		final String lookupUrl = String.format(DISPLAY_CATALOG_URL, productId);
		LOGGER.debug("looking up windows app with url \"" + lookupUrl + "\"");

		try {
			final HttpURLConnection conn = httpConnectionFactory.openHttpConnection(lookupUrl, false);
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);
			// Any status other than 200 aborts before the body is read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new WindowsAppSearchException("response code is " + conn.getResponseCode());
			}
			try (InputStream in = conn.getInputStream()) {
				// The unconfigured mapper is enough because AppDataResultJson and its nested
				// classes ignore unknown properties.
				final AppDataResultJson result = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(in, AppDataResultJson.class);
				// The id comes from the link, not from the response body.
				result.setProductIdFromUrl(productId);
				return result;
			}
		} catch (WindowsAppSearchException e) {
			// This exception is passed through unchanged, so the catch below does not wrap it a
			// second time.
			throw e;
		} catch (Exception e) {
			throw new WindowsAppSearchException("could not get app data for " + appStoreUrl, e);
		}
	}

	/**
	 * @return the product id, the last path segment of the link, in upper case
	 */
	static String getProductIdFromUrl(final String appStoreUrl) throws WindowsAppSearchException {
		if (appStoreUrl == null) {
			throw new WindowsAppSearchException("no app store url given");
		}
		final String path;
		try {
			// Leading and trailing blanks are trimmed. getPath is null for an opaque URI such as
			// mailto:x, which falls through to the final throw.
			path = new URI(appStoreUrl.trim()).getPath();
		} catch (Exception e) {
			throw new WindowsAppSearchException("invalid app store url " + appStoreUrl, e);
		}
		if (path != null) {
			final String[] segments = path.split("/");
			// Scans from the last segment backwards and returns the first one made of exactly 12
			// letters or digits. Example: the path /apps/some-app/ab12cd34ef56/reviews splits into
			// "", apps, some-app, ab12cd34ef56 and reviews. reviews does not match, so
			// AB12CD34EF56 is returned.
			for (int i = segments.length - 1; i >= 0; i--) {
				final Matcher matcher = PRODUCT_ID_PATTERN.matcher(segments[i]);
				if (matcher.matches()) {
					return segments[i].toUpperCase();
				}
			}
		}
		throw new WindowsAppSearchException("no product id found in app store url " + appStoreUrl);
	}
}
