package com.dalvavio.mobilecontrol.server.commons.appsearch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class IosAppSearchResultsTest {

    private static final String RESPONSE = "{\"resultCount\":2,\"results\":["
            + "{\"trackId\":284882215,\"trackName\":\"Facebook\",\"bundleId\":\"com.facebook.Facebook\",\"artistName\":\"Meta\","
            + "\"price\":0.99,\"currency\":\"EUR\",\"artworkUrl60\":\"https://a/60.png\",\"trackViewUrl\":\"https://apps.apple.com/de/app/facebook/id284882215\","
            + "\"primaryGenreName\":\"Social\",\"features\":[\"iosUniversal\"],\"supportedDevices\":[\"iPhone12\"],\"kind\":\"software\"},"
            + "{\"trackId\":284882215,\"trackName\":\"Facebook (again)\",\"wrapperType\":\"software\"}]}";

    @Test
    void resultsWithTheSameAppIdAreOneResult() throws Exception {
        IosResultList list = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(RESPONSE, IosResultList.class);

        Set<AppSearchResult> results = new LinkedHashSet<>();
        for (IosResult iosResult : list.getResults()) {
            results.add(new IosAppSearchResult(iosResult));
        }

        assertEquals(1, results.size());
        AppSearchResult first = results.iterator().next();
        assertEquals("Facebook", first.getName());
        assertEquals("https://apps.apple.com/de/app/facebook/id284882215", first.getStoreLink());
    }
}
