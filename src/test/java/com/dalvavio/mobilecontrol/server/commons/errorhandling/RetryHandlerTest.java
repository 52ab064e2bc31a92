/*
 * Checks that a pre-retry action which always throws still lets times(3) end after three scheduled
 * timers. A dynamic proxy implements TimerService: on any call it records the RetryState found in
 * the TimerConfig at argument index 1 and returns null. Reflection puts the proxy into the private
 * timerService field. The loop then fires the recorded timers in order, and each run may add more.
 */
package com.dalvavio.mobilecontrol.server.commons.errorhandling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.TimerConfig;
import javax.ejb.TimerService;

import org.junit.jupiter.api.Test;

class RetryHandlerTest {

    @Test
    void failingPreRetryActionUsesUpTheRetries() throws Exception {
        List<RetryState> timers = new ArrayList<>();
        TimerService timerService = (TimerService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {TimerService.class}, (proxy, method, args) -> {
                    timers.add((RetryState) ((TimerConfig) args[1]).getInfo());
                    return null;
                });
        RetryHandler handler = new RetryHandler();
        Field field = RetryHandler.class.getDeclaredField("timerService");
        field.setAccessible(true);
        field.set(handler, timerService);

        handler.retry().times(3).preRetryAction(() -> {
            throw new IllegalStateException("not ready");
        }).executeDelayed(() -> { });

        // Each timer that fires runs executeAction once; stop after 10 in case it never ends.
        for (int fired = 0; fired < timers.size() && fired < 10; fired++) {
            handler.executeAction(timers.get(fired));
        }
        // Exactly three timers means the failures used up the three tries and scheduling stopped,
        // well below the cap of 10.
        assertEquals(3, timers.size());
    }
}
