package com.dalvavio.mobilecontrol.server.commons.locale;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Contains Mobile Control supported locale.
 * <p>
 * NOTE: The help uses for multi language its own tokens or short name, e.g. for simple chinese the help token is 'zh-cn'.
 */
public enum SupportedLocale {

    /**
     * An empty country means the entry matches any country of its language unless a
     * country-specific entry for the same language exists.
     */
    ENGLISH("en", "",    "en-us",  "user_settings_email_configuration_default_language_englishuk"),
    GERMAN("de", "",     "de-de",  "user_settings_email_configuration_default_language_german"),
    FRENSH("fr", "",     "fr-fr",  "user_settings_email_configuration_default_language_french"),
    ITALIAN("it", "",    "it-it",  "user_settings_email_configuration_default_language_italian"),
    JAPANESE("ja", "",   "ja-jp",  "user_settings_email_configuration_default_language_japanese"),
    CHINESE_SIMPLIFIED("zh", "", "zh-cn", "user_settings_email_configuration_default_language_simplifiedchinese"), //NOSONAR
    CHINESE_TRADITIONAL("zh","TW", "zh-tw", "user_settings_email_configuration_default_language_traditionalchinese"),
    SPANISH("es", "",    "es-es",  "user_settings_email_configuration_default_language_spanish"),
    KOREAN("ko", "KR",   "ko-kr",  "user_settings_email_configuration_default_language_korean"),
    PORTUGUESE_BRAZILIAN("pt", "BR",   "pt-br",  "user_settings_email_configuration_default_language_portuguesebrazilian");

    /**
     * Fallback for null input and for languages with no entry.
     */
    public static final SupportedLocale DEFAULT = ENGLISH;

    private String language;
    private String country;
    private String helpToken;
    private String message;

    SupportedLocale(String language, String country, String hT, String msg) {
        this.language = language;
        this.country = country;
        this.helpToken = hT;
        this.message = msg;
    }

    /**
     * Returns a String representation of a SupportedLocale in the form of language-code.
     * 
     * @param supportedLocale  the locale to be converted
     * @return The String representation of the locale.
     */
    public static String asString(SupportedLocale supportedLocale) {
        String fullLocale = supportedLocale.language;

        // Blank countries are left off, so ENGLISH gives "en" and KOREAN gives "ko-KR".
        if (StringUtils.isNotBlank(supportedLocale.country)) {
            fullLocale += "-" + supportedLocale.country;
        }
        return fullLocale;
    }

    /**
     * Convert the supplied String of form language-COUNTRY to a {@link Locale} without supplying a variant,
     * e.g.: en-US or de-DE
     * <p>
     * The method assumes that the passed String is correctly formatted, otherwise a ArrayIndexOutOfBoundsException
     * could be thrown.
     *
     * @param localeAsString The string to convert into a {@link Locale}
     * @return {@link Locale}
     */
    public static Locale fromString(String localeAsString) {
        // Only a two-part split yields a country; "en" or "a-b-c" keep just the first part as the
        // language.
        String[] languageAndCode = localeAsString.split("-");
        String country = languageAndCode.length == 2 ?
                languageAndCode[1] : "";
        return new Locale(languageAndCode[0], country);
    }

    /**
     * Convert the supplied supported locale to a {@link Locale} without supplying a variant.
     *
     * @param localeAsEnum The supported locale as enum entry.
     * @return {@link Locale}
     */
    public static Locale fromConstant(SupportedLocale localeAsEnum) {
        return fromString(SupportedLocale.asString(localeAsEnum));
    }

    public static String mapHelpLocale(Locale currentLocale) {
        // Unsupported locales map to the English help token.
        SupportedLocale supportedLocale = findByLanguageAndCountry(currentLocale.getLanguage(), currentLocale.getCountry());
        return supportedLocale.helpToken;
    }

    private static SupportedLocale findByLanguageAndCountry(String language, String country) {
        // find supported language
        SupportedLocale supportedLocale = DEFAULT;
        // The first entry whose language matches wins, so CHINESE_SIMPLIFIED is chosen for "zh"
        // unless the country matches "TW". Entry order therefore matters.
        for (SupportedLocale supportedLanguage : SupportedLocale.values()) {
            if (supportedLanguage.language.equalsIgnoreCase(language)) {
                supportedLocale = supportedLanguage;
                // find supported country for current supported language
                for (SupportedLocale supportedCountry : SupportedLocale.values()) {
                    // The country match is case-insensitive, but the language comparison here is
                    // exact against enum values.
                    if (StringUtils.isNotBlank(supportedCountry.country) &&
                        supportedCountry.country.equalsIgnoreCase(country) &&
                        supportedLanguage.language.equals(supportedCountry.language)) {
                        supportedLocale = supportedCountry;
                        break;
                    }
                }
                // Stop after the first matching language even if no country matched.
                break;
            }
        }
        return supportedLocale;
    }

    /**
     * Normalises any input to a supported "language[-COUNTRY]" string, e.g. "zh-tw" gives "zh-TW"
     * and "xx" gives "en".
     */
    public static String getDefaultIfNotSupported(String locale) {

        String[] languageAndCode;

        // if input is null return the default
        if (locale == null) {
            languageAndCode = asString(SupportedLocale.DEFAULT).split("-");
        } else {
            languageAndCode = locale.split("-");
        }

        String country = languageAndCode.length == 2 ? languageAndCode[1] : "";
        SupportedLocale supportedLocale = findByLanguageAndCountry(languageAndCode[0], country);

        return  asString(supportedLocale);
    }

    public String getMessage() {
        return message;
    }

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }
}
