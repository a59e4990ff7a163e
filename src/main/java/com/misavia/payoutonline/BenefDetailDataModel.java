package com.misavia.payoutonline;

import com.data.model.Added_Beneficiary;

/**
 * A beneficiary of the online payout (benfDetails[] of the beneficiary reply): the cash payout's
 * beneficiary fields plus the city and country of the account.
 */
public class BenefDetailDataModel extends Added_Beneficiary {
    private String city, country;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }
}
