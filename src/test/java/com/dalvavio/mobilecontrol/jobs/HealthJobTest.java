/*
 * Checks the health endpoints over one HTTP session: the alive check answers 200 with a fixed
 * text, the provider list names both performance providers, one provider's figures can be narrowed
 * to a single subtype, and a provider path that is not one of the listed names is refused with
 * 400.
 */
package com.dalvavio.mobilecontrol.jobs;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import static com.dalvavio.mobilecontrol.jobs.StartedProgram.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The health module as a monitor on this machine reads it: the alive check (health/alivecheck/HealthInterface) and the
 * key performance indicators of the providers (health/performance/KeyPerformanceIndicatorInterface).
 */
class HealthJobTest {

    @Test
    void aliveCheckAndTheFiguresOfTheProviders() throws Exception {
        Session monitor = new Session();
        HttpResponse<String> alive = monitor.get("/health");
        assertEquals(200, alive.statusCode());
        assertEquals("200 - OK", alive.body());
        String providers = monitor.get("/health/kpi").body();
        assertTrue(providers.startsWith("{\"providers\":[") && providers.contains("\"HttpRequestPerformance\"")
                && providers.contains("\"TransitionPerformance\""), providers);

        // The subtype query parameter narrows the answer: the figures sit under the provider and
        // then the subtype, and the other subtype is left out.
        HttpResponse<String> figures = monitor.get("/health/kpi/httprequestperformance?subtype=smcClientApiV3");
        assertEquals(200, figures.statusCode());
        assertTrue(figures.body().contains("\"deployment\":\"smc\"") && figures.body().contains(
                "\"HttpRequestPerformance\":{\"smcClientApiV3\":{"), figures.body());
        assertFalse(figures.body().contains("smcClientApiV2"), "only the subtype asked for");

        assertEquals(400, monitor.get("/health/kpi/HttpRequest-Performance").statusCode());
    }
}
