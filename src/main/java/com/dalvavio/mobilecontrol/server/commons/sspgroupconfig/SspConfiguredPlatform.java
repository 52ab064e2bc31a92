package com.dalvavio.mobilecontrol.server.commons.sspgroupconfig;

import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.EnumUtils;

/**
 * Enum representation for platform configured for ssp group.
 */
public enum SspConfiguredPlatform {

    /**
     * Constant names are the persisted form, so renaming or removing one drops it from stored
     * configuration without any error.
     */
    AND_CORP, AND_PER, IOS_CORP, IOS_PER, WM_CORP, WM_PER, WIN_CORP, WIN_PER, MACOS_CORP, MACOS_PER, CHR_CORP, CHR_PER;

    /**
     * convert the input collection to semicolon separated platform config string.
     *
     * @param sspConfiguredPlatform collection of platform to convert.
     * @return semicolon separated string of platform config.
     */
    public static String convertListToString(Collection<SspConfiguredPlatform> sspConfiguredPlatform) {
        // A trailing ';' follows every entry, for example {IOS_CORP, AND_PER} gives
        // "IOS_CORP;AND_PER;"; toList ignores the final empty segment.
        StringBuilder sb = new StringBuilder();
        sspConfiguredPlatform.forEach(p -> sb.append(p + ";"));
        return sb.toString();
    }

    /**
     * convert the semicolon separated string to a list of SspConfiguredPlatform. if a value not match to a
     * platform value this value will be ignored without popping up an exception
     *
     * @param stringList text to convert.
     * @return list of SspConfiguredPlatform.
     */
    public static List<SspConfiguredPlatform> toList(String stringList) {
        // Unlike SspAvailableUserAction.toList there is no blank check; an empty string yields an
        // empty list, and null is passed straight to the splitter.
        List<SspConfiguredPlatform> platforms = new ArrayList<>();
        Splitter splitter = Splitter.on(';').trimResults().omitEmptyStrings();
        final Iterable<String> values = splitter.split(stringList);
        for (String value : values) {
            if (EnumUtils.isValidEnum(SspConfiguredPlatform.class, value)) {
                platforms.add(SspConfiguredPlatform.valueOf(value));
            }
        }
        return platforms;
    }

}
