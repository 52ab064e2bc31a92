/*
 * Declares the single method that supplies a page's title text.
 */
package com.dalvavio.mobilecontrol.server.adminui.template;

public interface PageTitle {
   public String getPageTitle();
}
