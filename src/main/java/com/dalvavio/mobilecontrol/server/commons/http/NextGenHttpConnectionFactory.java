package com.dalvavio.mobilecontrol.server.commons.http;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;

import java.io.Serializable;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.DefaultProxyRoutePlanner;

/**
 * This factory creates plain and simple {@link CloseableHttpClient} instances.
 * Furthermore if it is activated it uses an http-proxy for all requests.
 */
@ApplicationScoped
@Interceptors({ DebugMethodCallInterceptor.class })
public class NextGenHttpConnectionFactory implements Serializable{
    private static final long serialVersionUID = 8362824946285094918L;
    @Inject
    private MdmSystemConfiguration config;

    /**
     * Creates the plain {@link CloseableHttpClient}. First step is to check
     * whether the param withProxy is true. If so, then check whether a proxy
     * should be used. If so, then create the client with configured {@link HttpHost}
     * proxy.
     * 
     * @param withProxy
     *            if true force the proxy if exists in config. Otherwise use no
     *            proxy.
     * @return client with configured proxy resp. without proxy.
     */
    public CloseableHttpClient createHttpClient(final boolean withProxy) {
        // A proxy is used only when it is requested, active in the config and a host is set. The
        // caller owns the returned client and must close it.
        if (withProxy && this.config.getCoreHttpProxyActive() && StringUtils.isNotEmpty(this.config.getCoreHttpProxyHost())) {
            HttpHost proxy = new HttpHost(this.config.getCoreHttpProxyHost(), this.config.getCoreHttpProxyPort());
            DefaultProxyRoutePlanner routePlanner = new DefaultProxyRoutePlanner(proxy);
            // Timeouts are configured in seconds and passed in milliseconds. The connect timeout
            // also bounds the wait for a pooled connection.
            return HttpClients.custom()
                    .setRoutePlanner(routePlanner)
                    .setDefaultRequestConfig(RequestConfig.custom()
                            .setConnectTimeout(this.config.getCoreHttpConnectTimeout() * 1000)
                            .setConnectionRequestTimeout(this.config.getCoreHttpConnectTimeout() * 1000)
                            .setSocketTimeout(this.config.getCoreHttpReadTimeout() * 1000)
                            .build())
                    .build();
        } else {
            // This client uses neither the configured proxy nor the timeouts set above.
            return HttpClients.createDefault();
        }
    }
}
