package com.dalvavio.mobilecontrol.server.commons.appsearch;

import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionFactory;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Searches and looks up iOS apps over HTTP; both base URLs are read once from the system
 * configuration after injection.
 */
@Dependent
@Interceptors(DebugMethodCallInterceptor.class)
public class IosAppSearch implements Serializable {
	private static final long serialVersionUID = -6477327518140596029L;
	private static final Logger LOGGER = Logger.getLogger(IosAppSearch.class);

	@Inject
	private MdmSystemConfiguration mdmConfig;

	@Inject
	private HttpConnectionFactory httpConnectionFactory;

	/**
	 * The search base URL must already contain a query string, since every parameter here starts
	 * with '&'.
	 */
	private static final String PARAM_ATTR_NAME = "&attribute=allTrackTerm";
	private static final String PARAM_COUNTRY = "&country=";
	private static final String PARAM_TERM = "&term=";

	private String appStoreSearchUrl;
	private String appStoreLookupUrl;

	@PostConstruct
	public void init() {
		this.appStoreSearchUrl = mdmConfig.getCoreItunesAppSearchUrl();
		this.appStoreLookupUrl = mdmConfig.getCoreItunesStoreLookupUrl();

	}

	/**
	 * searches the app store catalog for the given app name.
	 * @param name the app name
	 * @param country
	 * @return the list of found apps, never <code>null</code>
	 * @throws AppSearchException if there was an error while searching the app store
	 */
	public List<AppSearchResult> search(String name, String country, boolean allTrackTerm) throws AppSearchException {
		// An empty or null name returns an empty list without any HTTP call.
		if (StringUtils.isEmpty(name))
			return new ArrayList<AppSearchResult>();

		// A linked set drops duplicate results while keeping the order the store returned them in.
		Set<AppSearchResult> results = new LinkedHashSet<>();

		InputStream in = null;
		try {
			StringBuilder searchUrl = new StringBuilder();
			searchUrl.append(appStoreSearchUrl);
			if (allTrackTerm) {
				searchUrl.append(PARAM_ATTR_NAME);
			}
			searchUrl.append(PARAM_TERM);
			// Term and country are URL-encoded; a null country makes encode throw, which is
			// wrapped as AppSearchException.
			searchUrl.append(URLEncoder.encode(name, StandardCharsets.UTF_8.name()));
			searchUrl.append(PARAM_COUNTRY);
			searchUrl.append(URLEncoder.encode(country, StandardCharsets.UTF_8.name()));

			LOGGER.debug("searching appStore with url \"" + searchUrl.toString() + "\"");
			HttpURLConnection conn = httpConnectionFactory.openHttpConnection(searchUrl.toString(), false);
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);

			// Any status other than 200 aborts; this exception is caught below and rewrapped with
			// the generic message.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new AppSearchException("response code is " + conn.getResponseCode());
			}

			in = conn.getInputStream();

			IosResultList resultList = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(in, IosResultList.class);
			for (IosResult iosResult : resultList.getResults()) {
				results.add(new IosAppSearchResult(iosResult));
			}
		} catch (Exception e) {
			throw new AppSearchException("could not search for apps", e);
		} finally {
			IOUtils.closeQuietly(in);
		}

		// Copied into a list so callers get the set's order as a list.
		List<AppSearchResult> resultList = new ArrayList<>();
		resultList.addAll(results);
		return resultList;
	}

	/**
	 * returns detailed information of an iOS App
	 * 
	 * @param appStoreId the unique app id of the iOS App
	 * @param country	the iOS store country
	 * @return a {@link IosResult} object with the iOS App details
	 * @throws AppSearchException if there was an error while searching the app store
	 */
	public IosResult getIosResultByAppStoreId(String appStoreId, String country) throws AppSearchException {
		IosResult result = null;
		InputStream in = null;
		// The id is parsed only to reject non-numeric input early and for messages; the URL uses
		// the original string.
		long appStoreIdInt;
		try {
			appStoreIdInt = Long.parseLong(appStoreId);
		} catch (NumberFormatException e) {
			throw new AppSearchException("could not convert id=\"" + appStoreId + "\" to Long");
		}

		// The lookup base URL must end so that the raw id can be appended directly, for example
		// "...?id=" + "123".
		String lookupUrl = appStoreLookupUrl + appStoreId;
		if (StringUtils.isNotEmpty(country)) {
			// Unlike search, the country is appended without URL encoding and only when non-empty.
			lookupUrl = lookupUrl + "&country=" + country;
		}

		try {
			HttpURLConnection conn = httpConnectionFactory.openHttpConnection(lookupUrl, false);
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);

			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new AppSearchException("response code is " + conn.getResponseCode());
			}
			in = conn.getInputStream();

			IosResultList resultList = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(in, IosResultList.class);
			// Exactly one result is required; zero or several matches are both an error.
			if (resultList.getResultCount() != 1)
				throw new AppSearchException("could not find one matching ios result with app store id " + appStoreIdInt);

			result = resultList.getResults().get(0);
		} catch (Exception e) {
			throw new AppSearchException("could not get ios result for app store id " + appStoreIdInt, e);
		} finally {
			IOUtils.closeQuietly(in);
		}

		return result;
	}

	/**
	 * returns detailed information of an iOS App
	 * 
	 * @param appStoreLink the iOS app store link, its path of the form
	 *                  "/(country code)/app/(app name)/id(appStoreId)"
	 * @return a {@link IosResult} object with the iOS App details
	 * @throws AppSearchException if the link could not be parsed or there was an error while searching the app store
	 */
	public IosResult getIosResult(String appStoreLink) throws AppSearchException {
		URL url = null;
		try {
			url = new URL(appStoreLink);
		} catch (MalformedURLException e) {
			throw new AppSearchException("could not create URL object from link \"" + appStoreLink + "\"");
		}

		// get id and country code from the path "/(country code)/app/(app name)/id(appStoreId)"
		int beginIndexOfId = url.getPath().lastIndexOf("/id");
		if (beginIndexOfId < 0)
			throw new AppSearchException("could not find \"/id\" in link \"" + appStoreLink + "\"");

		// Everything after the last "/id" is taken as the id; a non-numeric tail fails in the id
		// lookup.
		String id = url.getPath().substring(beginIndexOfId + "/id".length());

		int endCountryIndex = url.getPath().indexOf("/app/");
		if (endCountryIndex < 0)
			throw new AppSearchException("could not find country code in link \"" + appStoreLink + "\"");

		// Assumes the path starts with '/'; text before "/app/" becomes the country, so "/app/..."
		// gives an empty country and no country parameter.
		String countryCode = endCountryIndex > 0 ? url.getPath().substring(1, endCountryIndex) : "";

		return this.getIosResultByAppStoreId(id, countryCode);
	}
}
