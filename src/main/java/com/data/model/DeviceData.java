/*
 * Plain holder for three strings, bc_agent_device_no, bc_agent_device_code and bc_provider_code.
 * The setters store the values as given, with no checks, and the class has no parcel support.
 */
package com.data.model;

public class    DeviceData {

    private String bc_agent_device_no,bc_agent_device_code,bc_provider_code;

    public String getBc_agent_device_no() {
        return bc_agent_device_no;
    }

    public void setBc_agent_device_no(String bc_agent_device_no) {
        this.bc_agent_device_no = bc_agent_device_no;
    }

    public String getBc_agent_device_code() {
        return bc_agent_device_code;
    }

    public void setBc_agent_device_code(String bc_agent_device_code) {
        this.bc_agent_device_code = bc_agent_device_code;
    }

    public String getBc_provider_code() {
        return bc_provider_code;
    }

    public void setBc_provider_code(String bc_provider_code) {
        this.bc_provider_code = bc_provider_code;
    }
}
