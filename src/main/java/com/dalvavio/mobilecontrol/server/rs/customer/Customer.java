/*
 * Exposes customer administration under /customer as JAX-RS endpoints guarded by @RolesAllowed.
 * Each endpoint passes the X-SMCRS-Auth-Session header and its parameters on to RSCustomerBean,
 * which does all the work. Several paths have two handlers that differ only in the media type they
 * consume, so the request's Content-Type picks between a JSON variant and a form or multipart
 * variant. Every method passes through the two interceptors declared on the class.
 */
package com.dalvavio.mobilecontrol.server.rs.customer;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

import com.qmino.miredot.annotations.BodyType;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugRequestAndResponseInterceptor;

import java.util.List;

import javax.annotation.security.RolesAllowed;
import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;

/**
 * Resource for handling customers
 */
@Path("/customer")
@RequestScoped
@Interceptors({DebugMethodCallInterceptor.class, DebugRequestAndResponseInterceptor.class})
public class Customer {

    // Each endpoint delegates to this bean without adding logic of its own.
    @Inject
    private RSCustomerBean rsCustomerBean;

    /**
     * Get a list of all customer items
     *
     * @param authToken authToken
     * @return list of customers
     */
    @GET
    @Path("/")
    @RolesAllowed("CUSTOMER_BROWSE")
    @Produces(APPLICATION_JSON)
    public List<RSCustomerResult> getList(
            @HeaderParam("X-SMCRS-Auth-Session") String authToken) {

        return rsCustomerBean.getList(authToken);
    }

    // The id template matches only digits, so a path such as /customer/abc never reaches the
    // id-based handlers.
    @GET
    @Path("/{id: [0-9]*}")
    @RolesAllowed("CUSTOMER_SHOW")
    @Produces(APPLICATION_JSON)
    public RSCustomerDetailedResult getDetailed(
            @HeaderParam("X-SMCRS-Auth-Session") String authToken, @PathParam("id") Long id) {

        return rsCustomerBean.getDetailed(authToken, id);
    }

    // Returns the property list of customer id and requires the same CUSTOMER_SHOW role as the
    // detail view.
    @GET
    @Path("/{id: [0-9]*}/prop")
    @RolesAllowed("CUSTOMER_SHOW")
    @Produces(APPLICATION_JSON)
    public List<RSCustomerProperty> getCustomerPropertyLists(
            @HeaderParam("X-SMCRS-Auth-Session") String authToken, @PathParam("id") Long id) {

        return rsCustomerBean.getCustomerPropertiesList(authToken, id);
    }

    // Key and value both come from path segments, which by default cannot contain a slash. A value
    // with / can only be sent through the JSON variant on /{id}/prop, which carries it in the
    // body.
    @Deprecated
    @PUT
    @Path("/{id: [0-9]*}/prop/{propKey}/{propValue}")
    @RolesAllowed("CUSTOMER_UPDATE")
    @Produces(APPLICATION_JSON)
    public void setCustomerProperty(@HeaderParam("X-SMCRS-Auth-Session") String authToken,
                                    @PathParam("id") Long id,
                                    @PathParam("propKey") String propKey,
                                    @PathParam("propValue") String propValue) {

        rsCustomerBean.setCustomerProperty(authToken, id, propKey, propValue);
    }

    // Uses the same path as the property list GET, but as a PUT with a JSON RSCustomerProperty
    // body. The key and value are read from that body and passed to the same bean method as the
    // path-based variant.
    @PUT
    @Path("/{id: [0-9]*}/prop")
    @RolesAllowed("CUSTOMER_UPDATE")
    @Consumes(APPLICATION_JSON)
    public void setCustomerProperty(@HeaderParam("X-SMCRS-Auth-Session") String authToken,
                                    @PathParam("id") Long id,
                                    RSCustomerProperty customerProperty) {

        rsCustomerBean.setCustomerProperty(authToken, id, customerProperty.getPropertyKey(),
                                           customerProperty.getPropertyValue());
    }

    /**
     * sets the value of customer property propKey to empty string
     *
     * @param authToken
     * @param id
     * @param propKey
     * @deprecated
     */
    @Deprecated
    @PUT
    @Path("/{id: [0-9]*}/prop/{propKey}")
    @RolesAllowed("CUSTOMER_UPDATE")
    @Produces(APPLICATION_JSON)
    public void setCustomerPropertyToEmptyString(@HeaderParam("X-SMCRS-Auth-Session") String authToken,
                                                 @PathParam("id") Long id,
                                                 @PathParam("propKey") String propKey) {

        // Reuses setCustomerProperty with "" as the value; no separate removal call is made.
        rsCustomerBean.setCustomerProperty(authToken, id, propKey, "");
    }

    /**
     * Deletes a customer
     *
     * @param authToken
     */
    @DELETE
    @Path("/{id: [0-9]*}")
    @RolesAllowed("CUSTOMER_DELETE")
    public void deleteCustomer(@HeaderParam("X-SMCRS-Auth-Session") String authToken, @PathParam("id") Long id) {
        // Because the method returns void, JAX-RS answers 204 No Content once the bean returns.
        rsCustomerBean.deleteCustomer(authToken, id);
    }

    // This handler is chosen over updateCustomer when the body is form-urlencoded. The customer
    // form field holds JSON, which JAX-RS converts with RSCustomer.valueOf, so bad JSON becomes a
    // 400 before this method runs.
    @Deprecated
    @PUT
    @Path("/{id: [0-9]*}")
    @RolesAllowed("CUSTOMER_UPDATE")
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    public void updateCustomerFormBased(@HeaderParam("X-SMCRS-Auth-Session") String authToken, @PathParam("id") Long id,
                                        @FormParam("customer") RSCustomer customer) {

        rsCustomerBean.updateCustomer(authToken, id, customer);
    }

    /**
     * Updates the customer with the given ID
     *
     * @param authToken
     * @param id
     * @param customer  customer object with new values
     */
    @PUT
    @Path("/{id: [0-9]*}")
    @RolesAllowed("CUSTOMER_UPDATE")
    @Consumes({APPLICATION_JSON})
    public void updateCustomer(@HeaderParam("X-SMCRS-Auth-Session") String authToken, @PathParam("id") Long id,
                               RSCustomer customer) {

        // Both update variants end in the same bean call, so they behave alike once the customer
        // has been parsed.
        rsCustomerBean.updateCustomer(authToken, id, customer);
    }

    // Multipart variant: the bean first extracts an RSCustomer from the form parts, then the
    // request follows the same createCustomer call as the JSON variant. BodyType only documents
    // the expected body as RSCustomer.
    @Deprecated
    @POST
    @Path("/")
    @RolesAllowed("CUSTOMER_CREATE")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(APPLICATION_JSON)
    @BodyType(value = "com.dalvavio.mobilecontrol.server.rs.customer.RSCustomer")
    public RSCustomerDetailedResult createCustomerFormBased(
            MultipartFormDataInput input, @HeaderParam("X-SMCRS-Auth-Session") String authToken) {

        return rsCustomerBean.createCustomer(authToken, rsCustomerBean.getCustomerFromMultiPartForm(input));
    }

    @POST
    @Path("/")
    @RolesAllowed("CUSTOMER_CREATE")
    @Consumes({APPLICATION_JSON})
    @Produces(APPLICATION_JSON)
    @BodyType(value = "com.dalvavio.mobilecontrol.server.rs.customer.RSCustomer")
    public RSCustomerDetailedResult createCustomer(RSCustomer customer,
                                                   @HeaderParam("X-SMCRS-Auth-Session") String authToken) {

        // Returns the detailed view of the new customer as produced by the bean.
        return rsCustomerBean.createCustomer(authToken, customer);
    }

}
