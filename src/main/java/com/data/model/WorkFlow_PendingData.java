/*
 * Carries only the pending-step list as an IMarker subtype. It reuses the same step type that
 * completed steps use.
 */
package com.data.model;

import com.misavia.mobileapp.IMarker;

import java.util.ArrayList;

public class WorkFlow_PendingData extends IMarker {

    private ArrayList<Workflow_Completed_Steps> workflow_pending_steps;

    public ArrayList<Workflow_Completed_Steps> getWorkflow_pending_steps() {
        return workflow_pending_steps;
    }

    public void setWorkflow_pending_steps( ArrayList<Workflow_Completed_Steps> workflow_pending_steps ) {
        this.workflow_pending_steps = workflow_pending_steps;
    }
}
