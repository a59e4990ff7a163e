/*
 * Holds one transaction or complaint row as plain strings plus the ticket types derived for it.
 * Every string starts empty instead of null, so the adapters can trim or concatenate them unless a
 * setter stored null. serviceCode and service_code are separate fields: the complaints list shows
 * serviceCode, while the CRM lookup in the transaction adapter matches on service_code.
 */
package utility;

import java.util.ArrayList;
import java.util.HashMap;

public class MyTransactionModel {
    private String transaction_date = "";
    private String system_transaction_id = "";
    private String id = "";
    private String ticketid = "";
    /**
     * setCRMType fills this from the matching group's serviceGroupId rather than from the
     * transaction data.
     */
    private String serviceId = "";
    private String sale_amount = "";
    private String service_name = "";
    private String serviceCode = "";
    private String service_code = "";
    private String assigneeRemark = "";
    private String status = "";
    /**
     * setTicketTypeList stores the given list itself and getTicketTypeList returns that same
     * instance, so changes by either holder are shared.
     */
    private ArrayList<String> listType = new ArrayList<String>();
    /**
     * Maps each ticket type name to its trimmed ticketTypeCode; set and returned by reference like
     * the list above.
     */
    private HashMap<String, String> ticketTypeCodeMap = new HashMap<>();

    public String getTicketid() {
        return ticketid;
    }

    public void setTicketid(String ticketid) {
        this.ticketid = ticketid;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getTransaction_date() {
        return transaction_date;
    }

    public void setTransaction_date(String transaction_date) {
        this.transaction_date = transaction_date;
    }

    public String getSystem_transaction_id() {
        return system_transaction_id;

    }

    public void setSystem_transaction_id(String system_transaction_id) {
        this.system_transaction_id = system_transaction_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSale_amount() {
        return sale_amount;
    }

    public void setSale_amount(String sale_amount) {
        this.sale_amount = sale_amount;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public String getService_code() {
        return service_code;
    }

    public void setService_code(String service_code) {
        this.service_code = service_code;
    }

    public String getAssigneeRemark() {
        return assigneeRemark;
    }

    public void setAssigneeRemark(String assigneeRemark) {
        this.assigneeRemark = assigneeRemark;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public ArrayList<String> getTicketTypeList() {
        return listType;
    }

    public void setTicketTypeList(ArrayList<String> listType) {
        this.listType = listType;
    }

    public HashMap<String, String> getTicketTypeCodeMap() {
        return ticketTypeCodeMap;
    }

    public void setTicketTypeCodeMap(HashMap<String, String> ticketTypeCodeMap) {
        this.ticketTypeCodeMap = ticketTypeCodeMap;
    }

}
