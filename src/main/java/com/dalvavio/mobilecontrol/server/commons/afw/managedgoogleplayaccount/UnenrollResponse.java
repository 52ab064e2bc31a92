/*
 * Response of "/unenrollV2"; only the inherited status and error message are read.
 */
package com.dalvavio.mobilecontrol.server.commons.afw.managedgoogleplayaccount;

public class UnenrollResponse extends JsonResponse{

}
