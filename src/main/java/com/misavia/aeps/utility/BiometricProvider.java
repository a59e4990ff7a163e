/*
 * Holds one biometric device option: an id, a display name, an optional value, and a selected flag
 * that BiometricDeviceAdapter reads and writes.
 */
package com.misavia.aeps.utility;

public class BiometricProvider {
    private String id, display_name;
    private String value;
    /**
     * Defaults to false. BiometricDeviceAdapter unboxes it while binding, so a null passed through
     * the four-argument constructor throws there.
     */
    private Boolean selected = false;


    public BiometricProvider(String id, String display_name) {
        this.id = id;
        this.display_name = display_name;
    }

    public BiometricProvider(String id, String display_name, String value, Boolean selected) {
        this.id = id;
        this.display_name = display_name;
        this.value = value;
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return display_name;
    }

    public void setName(String provider_name) {
        this.display_name = provider_name;
    }

    /**
     * Has no setter. Only the four-argument constructor sets it; with the two-argument one it
     * stays null.
     */
    public String getValue() {
        return value;
    }


    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
