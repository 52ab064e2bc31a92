// Stands in for the Google Play EMM API client library (google-api-services-androidenterprise),
// which no Maven registry serves. Only what the project's code calls is written here.
package com.google.api.services.androidenterprise;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;

/**
 * Base of all Google Play EMM API requests: a JSON request of the AndroidEnterprise client whose
 * path parameters are the @Key fields of the subclass (unused ones go into the query string).
 */
public abstract class AndroidEnterpriseRequest<T> extends AbstractGoogleJsonClientRequest<T> {

    /**
     * Unlike the library class, this stub has no setFields or other standard query-parameter
     * setters.
     */
    public AndroidEnterpriseRequest(AndroidEnterprise client, String method, String uriTemplate, Object content,
            Class<T> responseClass) {
        super(client, method, uriTemplate, content, responseClass);
    }
}
