package com.dalvavio.mobilecontrol.server.clientapi.webinterface.winphonemdm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvavio.mobilecontrol.server.clientapi.backend.winphonemdm.WinPhoneMdmBean;
import com.dalvavio.mobilecontrol.server.commons.exception.OptimisticLockExceptionUtilties;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.OptimisticLockException;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import org.junit.jupiter.api.Test;

class WinPhoneMdmInterfaceTest {

    @Test
    void optimisticLockIsRetriedWithTheNextAttemptNumberUntilTheLimit() throws Exception {
        assertEquals(List.of(1, 2), attempts(2));
        List<Integer> allAttempts = new ArrayList<>();
        for (int attempt = 1; attempt <= OptimisticLockExceptionUtilties.MAX_OPTIMISTIC_LOCK_RETRIES + 1; attempt++) {
            allAttempts.add(attempt);
        }
        assertEquals(allAttempts, attempts(Integer.MAX_VALUE));
    }

    // Returns the attempt numbers the bean saw when it fails with an optimistic lock until the given attempt.
    private static List<Integer> attempts(int succeedingAttempt) throws Exception {
        List<Integer> seen = new ArrayList<>();
        WinPhoneMdmBean bean = new WinPhoneMdmBean() {
            @Override
            public Response handleMdmRequest(Long deviceId, byte[] data, String contentType, int attempts) {
                seen.add(attempts);
                if (attempts < succeedingAttempt) {
                    throw new OptimisticLockException("locked");
                }
                return Response.ok().build();
            }
        };
        WinPhoneMdmInterface winPhoneMdmInterface = new WinPhoneMdmInterface();
        Field field = WinPhoneMdmInterface.class.getDeclaredField("mdmBean");
        field.setAccessible(true);
        field.set(winPhoneMdmInterface, bean);
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                new Class<?>[]{HttpServletRequest.class}, (proxy, method, args) -> "getContentType".equals(method.getName())
                        ? WinPhoneMdmInterface.CONTENT_TYPE_XML : null);

        winPhoneMdmInterface.postWinPhoneMdm(42L, new byte[0], request);
        return seen;
    }
}
