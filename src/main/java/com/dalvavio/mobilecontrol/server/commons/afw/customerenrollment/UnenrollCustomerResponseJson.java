package com.dalvavio.mobilecontrol.server.commons.afw.customerenrollment;

/**
 * Unenroll customer response from AfW service
 */
public class UnenrollCustomerResponseJson extends ResponseJson {

}
