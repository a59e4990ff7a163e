package com.data.model;

/**
 * Status part of the POS sale report reply (MyTransactions): "400" or "404" with an error message,
 * else the rows under "data".
 */
public class TransactionResponseModel {
    private String status;
    private String error_message;

    public String getStatus() {
        return status;
    }

    public String getError_message() {
        return error_message;
    }
}
