package com.misavia.micro_atm;

/** Tab "Balance Enquiry" of MicroATM: the customer's mobile number only; the amount sent is 0. */
public class BalanceEnquiry extends CashWithdrawal {

    @Override
    boolean withAmount() {
        return false;
    }
}
