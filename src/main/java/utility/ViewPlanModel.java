/*
 * Holds one plan's values as strings, each null until its setter runs. Category and recordtype
 * have setters but no getters here, so only planId, mrp, validity, description and planName can be
 * read back.
 */
package utility;

/**
 * One plan of the plan list (ViewPlanFgmt fills it from the plan JSON, ViewPlanAdapter shows it).
 */
public class ViewPlanModel {
    /**
     * Values are kept as the strings given, so mrp and validity are neither parsed nor checked.
     */
    private String planId, category, recordtype, mrp, validity, description, planName;

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setRecordtype(String recordtype) {
        this.recordtype = recordtype;
    }

    public String getMrp() {
        return mrp;
    }

    public void setMrp(String mrp) {
        this.mrp = mrp;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }
}
