package com.dalvavio.mobilecontrol.server.clientapi.webinterface.certhash;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.certhash.CertificateHashBean;

import java.lang.reflect.Field;

import javax.ws.rs.core.Response;

import org.junit.jupiter.api.Test;

class CertificateHashInterfaceTest {

    @Test
    void appUrlDecidesWhichAppTheHashGoesTo() throws Exception {
        CapturingCertificateHashBean bean = new CapturingCertificateHashBean();
        CertificateHashInterface certificateHashInterface = new CertificateHashInterface();
        Field field = CertificateHashInterface.class.getDeclaredField("certificateHashBean");
        field.setAccessible(true);
        field.set(certificateHashInterface, bean);

        certificateHashInterface.postSmSecCertificateHash(42L, "signature", new byte[]{1});
        assertEquals(CertificateHashBean.RequestingApp.SMSEC, bean.requestingApp);
        certificateHashInterface.postCertificateHash(42L, "signature", new byte[]{1});
        assertEquals(CertificateHashBean.RequestingApp.SMC, bean.requestingApp);
    }

    private static class CapturingCertificateHashBean extends CertificateHashBean {
        private RequestingApp requestingApp;

        @Override
        public Response handleRequestCertificateHash(Long deviceId, String signature, byte[] data, RequestingApp requestingApp) {
            this.requestingApp = requestingApp;
            return Response.ok().build();
        }
    }
}
