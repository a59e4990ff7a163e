/*
 * Describes one row of a transaction report as text fields, with an optional nested Response that
 * holds terminal-level details. Every value is a String, including amounts and dates, so
 * arithmetic or date handling needs parsing first. Setters assign directly with no validation. The
 * nested Response is attached only through setResponseData.
 */
package com.data.model;

public class MicroATMReportBean {
    private String Date;
    private String serno;
    private String Trans_No;
    private String Snd_Trans_No;
    private String Service;
    /**
     * Amount is text. Summing rows needs parsing, and a null or blank value fails a numeric parse.
     */
    private String Amount;
    private String Trans_status;
    private String response;
    private String provider_id;
    private String Settlement_Status;
    private String Credit_date;
    private String CustomerMobileNo;


    /**
     * Null until setResponseData is called. getResponseData returns it as stored, so callers must
     * handle null.
     */
    private Response responseData;

    public void setResponseData(Response responseData) {
        this.responseData = responseData;
    }

    public String getSerno() {
        return serno;
    }

    public void setSerno(String serno) {
        this.serno = serno;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        // No this. prefix is needed because the parameter is lowercase and the field is
        // capitalised. Giving the parameter the field's exact name would make this line assign the
        // parameter to itself and leave the field unset.
        Date = date;
    }

    public String getTrans_No() {
        return Trans_No;
    }

    public void setTrans_No(String trans_No) {
        Trans_No = trans_No;
    }

    public String getSnd_Trans_No() {
        return Snd_Trans_No;
    }

    public void setSnd_Trans_No(String snd_Trans_No) {
        Snd_Trans_No = snd_Trans_No;
    }

    public String getService() {
        return Service;
    }

    public void setService(String service) {
        Service = service;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }


    public String getTrans_status() {
        return Trans_status;
    }

    public void setTrans_status(String trans_status) {
        Trans_status = trans_status;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getProvider_id() {
        return provider_id;
    }

    public void setProvider_id(String provider_id) {
        this.provider_id = provider_id;
    }

    public String getSettlement_Status() {
        return Settlement_Status;
    }

    public void setSettlement_Status(String settlement_Status) {
        Settlement_Status = settlement_Status;
    }

    public String getCredit_date() {
        return Credit_date;
    }

    public void setCredit_date(String credit_date) {
        Credit_date = credit_date;
    }

    public Response getResponseData() {
        return responseData;
    }

    public String getCustomerMobileNo() {
        return CustomerMobileNo;
    }

    public void setCustomerMobileNo(String customerMobileNo) {
        CustomerMobileNo = customerMobileNo;
    }

    /**
     * A non-static inner class, so direct construction needs an enclosing bean, as in bean.new
     * Response(). It keeps its own text copies of amount and status, held in fields separate from
     * the outer row's.
     */
    public class Response {

        private String TransactionDatetime;

        private String TerminalID;

        private String RRN;
        private String TxnStatus;
        /**
         * TxnAmt and TxnStatus are plain text like the outer Amount and Trans_status, and nothing
         * keeps the two pairs in step.
         */
        private String TxnAmt;

        public String getTxnStatus() {
            return TxnStatus;
        }

        public void setTxnStatus(String txnStatus) {
            TxnStatus = txnStatus;
        }

        public String getTxnAmt() {
            return TxnAmt;
        }

        public void setTxnAmt(String txnAmt) {
            TxnAmt = txnAmt;
        }

        public String getRRN() {
            return RRN;
        }

        public void setRRN(String rrn) {
            RRN = rrn;
        }

        public String getCardNumber() {
            return CardNumber;
        }

        public void setCardNumber(String cardNumber) {
            CardNumber = cardNumber;
        }

        public String getAvailableBalance() {
            return AvailableBalance;
        }

        public void setAvailableBalance(String availableBalance) {
            AvailableBalance = availableBalance;
        }

        /**
         * Declared after the accessors that use them. Java resolves fields regardless of position,
         * so this order has no effect.
         */
        private String CardNumber;

        private String AvailableBalance;

        public String getTransactionDatetime() {
            return TransactionDatetime;
        }

        public void setTransactionDatetime(String transactionDatetime) {
            TransactionDatetime = transactionDatetime;
        }

        public String getTerminalID() {
            return TerminalID;
        }

        public void setTerminalID(String terminalID) {
            TerminalID = terminalID;
        }

    }
}
