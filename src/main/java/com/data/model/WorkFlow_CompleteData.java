/*
 * Carries only the completed-step list, as an IMarker subtype. This lets it stand where an IMarker
 * is expected, beside the current and pending variants.
 */
package com.data.model;

import com.misavia.mobileapp.IMarker;

import java.util.ArrayList;

public class WorkFlow_CompleteData extends IMarker {

    private ArrayList<Workflow_Completed_Steps> workflow_completed_steps;

    public ArrayList<Workflow_Completed_Steps> getWorkflow_completed_steps() {
        return workflow_completed_steps;
    }

    public void setWorkflow_completed_steps( ArrayList<Workflow_Completed_Steps> workflow_completed_steps ) {
        this.workflow_completed_steps = workflow_completed_steps;
    }
}
