package com.dalvavio.mobilecontrol.server.commons.windowsapp;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The product data of the Microsoft Store catalog for one app ({"Product": {...}}), with the
 * product id taken from the store link that was looked up.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppDataResultJson {

	/**
	 * Matched against AlternateId.IdType.
	 */
	static final String ID_TYPE_LEGACY_WINDOWS_PHONE = "LegacyWindowsPhoneProductId";

	@JsonProperty("Product")
	private Product product;

	/**
	 * Not read from the response; WindowsAppSearch sets it after parsing.
	 */
	@JsonIgnore
	private String productIdFromUrl;

	public Product getProduct() {
		return product;
	}

	public String getProductIdFromUrl() {
		return productIdFromUrl;
	}

	void setProductIdFromUrl(String productIdFromUrl) {
		this.productIdFromUrl = productIdFromUrl;
	}

	/**
	 * @return the title of the first localized properties, or null
	 */
	@JsonIgnore
	public String getProductName() {
		if (product == null || product.localizedProperties == null || product.localizedProperties.isEmpty()) {
			return null;
		}
		// Only the first entry is used; its title may still be null.
		return product.localizedProperties.get(0).productTitle;
	}

	@JsonIgnore
	public String getPackageFamilyName() {
		if (product == null || product.properties == null) {
			return null;
		}
		return product.properties.packageFamilyName;
	}

	/**
	 * @return the legacy Windows Phone product id (a GUID) among the alternate ids, or null
	 */
	@JsonIgnore
	public String getWindowsPhoneLegacyId() {
		if (product == null || product.alternateIds == null) {
			return null;
		}
		for (AlternateId id : product.alternateIds) {
			// The constant comes first, so a null IdType does not throw. The first match wins.
			if (ID_TYPE_LEGACY_WINDOWS_PHONE.equals(id.idType)) {
				return id.value;
			}
		}
		return null;
	}

	/**
	 * ignoreUnknown is set per class, so each nested type needs its own annotation.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Product {
		@JsonProperty("ProductId")
		private String productId;

		@JsonProperty("LocalizedProperties")
		private List<LocalizedProperties> localizedProperties;

		@JsonProperty("Properties")
		private Properties properties;

		@JsonProperty("AlternateIds")
		private List<AlternateId> alternateIds;

		public String getProductId() {
			return productId;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class LocalizedProperties {
		@JsonProperty("ProductTitle")
		private String productTitle;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Properties {
		@JsonProperty("PackageFamilyName")
		private String packageFamilyName;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class AlternateId {
		@JsonProperty("IdType")
		private String idType;

		@JsonProperty("Value")
		private String value;
	}
}
