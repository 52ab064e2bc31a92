/*
 * Turns one iOS store record into an app search result by copying its track id, name, artist,
 * price, currency, artworkUrl60 icon, store link and primary genre, then working out whether the
 * app targets iPad, iPhone or both.
 */
package com.dalvavio.mobilecontrol.server.commons.appsearch;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class IosAppSearchResult extends AppSearchResult {

	private boolean forIpad;
	private boolean forIphone;

	public IosAppSearchResult(IosResult iosResult) {
		setAppId(iosResult.getTrackId());
		setName(iosResult.getTrackName());
		setDeveloper(iosResult.getArtistName());
		setPrice(iosResult.getPrice());
		setCurrency(iosResult.getCurrency());
		setIconSource(iosResult.getArtworkUrl60());
		setStoreLink(iosResult.getTrackViewUrl());
		setGenre(iosResult.getPrimaryGenreName());

		// universal apps run on both, otherwise derive from the supported devices
		if (CollectionUtils.isNotEmpty(iosResult.getFeatures()) && iosResult.getFeatures().contains("iosUniversal")) {
			forIpad = true;
			forIphone = true;
		} else if (CollectionUtils.isNotEmpty(iosResult.getSupportedDevices())) {
			// Each flag is true if any supported-device string contains the word, ignoring case;
			// for example ["iPhone5s-iPhone5s", "iPadAir-iPadAir"] sets both. With no features and
			// no supported devices, both flags stay false.
			forIpad = iosResult.getSupportedDevices().stream().filter(s -> StringUtils.containsIgnoreCase(s, "ipad")).findAny().isPresent();
			forIphone = iosResult.getSupportedDevices().stream().filter(s -> StringUtils.containsIgnoreCase(s, "iphone")).findAny().isPresent();
		}
	}

	public boolean isForIpad() {
		return forIpad;
	}

	public void setForIpad(boolean forIpad) {
		this.forIpad = forIpad;
	}

	public boolean isForIphone() {
		return forIphone;
	}

	public void setForIphone(boolean forIphone) {
		this.forIphone = forIphone;
	}

}
