package com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ssb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.Url;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.sse.CustomSseProperty;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ssb.android.SsbConfigurationAndroid;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Container app configuration JSON: secure browser domains and bookmarks, url lists, and the
 * custom key/value rows of the editor.
 */
class SsbConfigurationJsonTest {

    @Test
    void writesAndReadsSsbConfiguration() {
        final SsbConfigurationAndroid config = new SsbConfigurationAndroid();
        final SsbConfiguration.DomainItem domain = new SsbConfiguration.DomainItem();
        domain.setUrl("https://intranet.example.com");
        domain.setRestrictCopyPaste(true);
        final SsbConfiguration.BookmarkItem bookmark = new SsbConfiguration.BookmarkItem();
        bookmark.setName("Wiki");
        bookmark.setUrl("https://intranet.example.com/wiki");
        config.setDomains(Collections.singletonList(domain));
        config.setBookmarks(Collections.singletonList(bookmark));
        config.setAllowScreenshots("false");

        final String json = JSONTools.toJsonString(config);
        assertTrue(json.contains("\"domains\":[{\"url\":\"https://intranet.example.com\",\"restrictCopyPaste\":true,"
                + "\"restrictOpenWith\":false,\"restrictSavePassword\":false}]"), json);
        assertTrue(json.contains("\"bookmarks\":[{\"name\":\"Wiki\",\"url\":\"https://intranet.example.com/wiki\"}]"), json);

        final SsbConfigurationAndroid read = JSONTools.fromJson(json, SsbConfigurationAndroid.class);
        assertTrue(read.getDomains().get(0).isRestrictCopyPaste());
        assertEquals("https://intranet.example.com/wiki", read.getBookmarks().get(0).getUrl());
        assertEquals("false", read.getAllowScreenshots());

        assertEquals("[{\"url\":\"malware.example\"}]", JSONTools.toJsonString(Arrays.asList(new Url("malware.example"))));
        assertEquals("malware.example", JSONTools.listFromJson("[{\"url\":\"malware.example\"}]", Url.class).get(0).getUrl());
    }

    @Test
    void customPropertiesAreKeyedAndSortedByKey() {
        final List<CustomSseProperty> rows = new ArrayList<>(Arrays.asList(
                new CustomSseProperty("b", "1"), new CustomSseProperty("a", "2")));
        Collections.sort(rows);
        assertEquals("a", rows.get(0).getKey());
        assertTrue(rows.contains(new CustomSseProperty("b", "other value")));
        rows.remove(new CustomSseProperty("a", ""));
        assertEquals(1, rows.size());
    }
}
