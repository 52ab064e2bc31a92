package com.dalvavio.mobilecontrol.server.adminui.profiles;

/**
 * Interface for beans that will get the duration value for the SCEP certificate, by which it's automatically renewed.
 */
public interface HasScepRenewalBean {

    /**
     * Gets the value to indicate if the bean is interested in the SCEP renewal duration or not. 
     * @return {@code true} if the duration is to be used.
     */
    public boolean isScepRenewalDurationVisible();

    /**
     * Gets the duration bean where the bean can get information about the SCEP duration.
     * @return SCEP renewal duration bean.
     */
    public ScepRenewalBean getScepRenewal();
    
    /**
     * Sets the SCEP duration bean where the bean can get information about the duration.
     * @param scepRenewal SCEP renewal duration bean.
     */
    public void setScepRenewal(final ScepRenewalBean scepRenewal);
}
