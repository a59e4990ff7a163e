/*
 * Carries only the current workflow step as an IMarker subtype. The step is null until set.
 */
package com.data.model;

import com.misavia.mobileapp.IMarker;

public class WorkFlow_CurrentData extends IMarker {

    private Workflow_Completed_Steps workflow_current_step;

    public Workflow_Completed_Steps getWorkflow_current_step() {
        return workflow_current_step;
    }

    public void setWorkflow_current_step( Workflow_Completed_Steps workflow_current_step ) {
        this.workflow_current_step = workflow_current_step;
    }
}
