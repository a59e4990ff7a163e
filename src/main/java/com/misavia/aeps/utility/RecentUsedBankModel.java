/*
 * Stores a recently used bank's id, name, logo URL and selection flag; with no accessors, only
 * code in this package can read them.
 */
package com.misavia.aeps.utility;

public class RecentUsedBankModel {

    long bankId = 0;
    String bank_name = "";
    String bankLogoUrl = "";
    boolean isSelected = false;

    public RecentUsedBankModel(int bankId, String bank_name, String bankLogoUrl, boolean isSelected) {
        this.bankId = bankId;
        this.bank_name = bank_name;
        this.bankLogoUrl = bankLogoUrl;
        this.isSelected = isSelected;
    }

}
