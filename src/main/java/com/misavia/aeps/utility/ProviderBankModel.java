/*
 * Holds one bank entry for a selectable bank list: an id, a display name, a logo URL and a
 * selection flag. Only the flag can be changed later, through setSelected; the other three fields
 * have only getters.
 */
package com.misavia.aeps.utility;

public class ProviderBankModel {

    long bankId = 0;
    String bankName = "";
    String bankLogoUrl = "";
    boolean isSelected = false;

    public ProviderBankModel(int bankId, String bankName, String bankLogoUrl, boolean isSelected) {
        this.bankId = bankId;
        this.bankName = bankName;
        this.bankLogoUrl = bankLogoUrl;
        this.isSelected = isSelected;
    }

    public long getProviderId() {
        return bankId;
    }

    public String getBankLogoUrl() {
        return bankLogoUrl;
    }

    public String getBankName() {
        return bankName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
