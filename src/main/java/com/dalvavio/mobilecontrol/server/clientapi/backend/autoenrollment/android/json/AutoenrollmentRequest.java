/*
 * Mutable bean for an auto-enrollment request carrying the device serial number and a device owner
 * flag; both fields start as null until the setters run.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.autoenrollment.android.json;

public class AutoenrollmentRequest{
        private String serialNumber;
        private Boolean androidEnterpriseDeviceOwner;

        public String getSerialNumber(){
            return serialNumber;
        }

        /**
         * Returns the boxed value, which is null if it was never set; unboxing it in a condition
         * then throws NullPointerException.
         */
        public Boolean isAndroidEnterpriseDeviceOwner(){
            return androidEnterpriseDeviceOwner;
        }

        /**
         * Used for logging; unset fields print as null.
         */
        @Override
        public String toString(){
            return "AutoenrollmentRequest [serialNumber="
                       + serialNumber
                       + ", androidEnterpriseDeviceOwner="
                       + androidEnterpriseDeviceOwner
                       + "]";
        }

        public void setAndroidEnterpriseDeviceOwner(Boolean androidEnterpriseDeviceOwner){
            this.androidEnterpriseDeviceOwner = androidEnterpriseDeviceOwner;
        }

        public void setSerialNumber(String serialNumber){
            this.serialNumber = serialNumber;
        }
    }
