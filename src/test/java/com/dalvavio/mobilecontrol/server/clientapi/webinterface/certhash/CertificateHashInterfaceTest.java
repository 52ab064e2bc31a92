package com.dalvavio.mobilecontrol.server.clientapi.webinterface.certhash;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.certhash.CertificateHashBean;
import com.dalvavio.mobilecontrol.server.clientapi.webinterface.results.ResultsInterface;
import com.dalvavio.mobilecontrol.server.clientapi.webinterface.unenroll.UnenrollInterface;
import com.dalvavio.mobilecontrol.server.clientapi.webinterface.user.UserInterface;
import com.dalvavio.mobilecontrol.server.commons.tools.EnrollmentUtils;

import java.lang.reflect.Field;
import java.net.URI;

import javax.ws.rs.core.Response;

import org.jboss.resteasy.core.ResourceMethodInvoker;
import org.jboss.resteasy.core.ResourceMethodRegistry;
import org.jboss.resteasy.core.providerfactory.ResteasyProviderFactoryImpl;
import org.jboss.resteasy.mock.MockHttpRequest;
import org.junit.jupiter.api.Test;

class CertificateHashInterfaceTest {

    // Routes a POST below the client API URL of a device among the device resources that share "/".
    private static String route(String url) throws Exception {
        ResourceMethodRegistry registry = new ResourceMethodRegistry(new ResteasyProviderFactoryImpl());
        registry.addPerRequestResource(CertificateHashInterface.class);
        registry.addPerRequestResource(ResultsInterface.class);
        registry.addPerRequestResource(UnenrollInterface.class);
        registry.addPerRequestResource(UserInterface.class);
        MockHttpRequest request = MockHttpRequest.post(URI.create(url).getRawPath().substring("/client-api".length()))
                .accept("application/vnd.dalvavio-v3+json");
        return ((ResourceMethodInvoker) registry.getResourceInvoker(request)).getMethod().getName();
    }

    @Test
    void appUrlDecidesWhichAppTheHashGoesTo() throws Exception {
        String smcUrl = EnrollmentUtils.generateClientApiUrl("mdm.example.com", 42L);

        assertEquals("postCertificateHash", route(smcUrl + "/certificate-hash"));
        assertEquals("postSmSecCertificateHash", route(smcUrl + "/smsec/certificate-hash"));
        assertEquals("postUserAuthentication", route(smcUrl + "/user/authentication"));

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
