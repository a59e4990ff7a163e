package com.data.model;

/**
 * One active service of the retailer, from GET retailer/services.
 */
public class AvailableServices {
    private String service_code;

    public String getService_code() {
        return service_code;
    }
}
