/*
 * Plain mutable holder for one ticket's fields, every one a String with a getter and a setter. It
 * is filled field by field after construction, with no checks.
 */
package com.misavia.aeps.utility;

/** One complaint ticket as TicketsListActivity reads it from the ticket server and ComplaintsAdapter shows it. */
public class ComplaintModel {
    /**
     * All values, the dates included, are kept as the given text. Sorting or comparing dates needs
     * parsing first, and any field never set stays null.
     */
    private String serviceName, date, complaintId, transactionNo, status, ticketType, sourceRemark, assigneeRemark,
            lastUpdateDate;

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getComplaintId() {
        return complaintId;
    }

    public void setComplaintId(String complaintId) {
        this.complaintId = complaintId;
    }

    public String getTransactionNo() {
        return transactionNo;
    }

    public void setTransactionNo(String transactionNo) {
        this.transactionNo = transactionNo;
    }

    /**
     * Free text; no set of allowed status values is enforced here.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTicketType() {
        return ticketType;
    }

    public void setTicketType(String ticketType) {
        this.ticketType = ticketType;
    }

    public String getSourceRemark() {
        return sourceRemark;
    }

    public void setSourceRemark(String sourceRemark) {
        this.sourceRemark = sourceRemark;
    }

    public String getAssigneeRemark() {
        return assigneeRemark;
    }

    public void setAssigneeRemark(String assigneeRemark) {
        this.assigneeRemark = assigneeRemark;
    }

    public String getLastUpdateDate() {
        return lastUpdateDate;
    }

    /**
     * Stored as given; nothing checks that it is not earlier than date.
     */
    public void setLastUpdateDate(String lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }
}
