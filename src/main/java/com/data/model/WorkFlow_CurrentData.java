package com.data.model;

import com.misavia.mobileapp.IMarker;

public class WorkFlow_CurrentData extends IMarker {

    private Workflow_Completed_Steps workflow_current_step;

    /**
     * Returns workflow_current_step, a single step, despite the "currentdata" name.
     */
    public Workflow_Completed_Steps getWorkflow_currentdata_steps() {
        return workflow_current_step;
    }

    public void setWorkflow_currentdata_steps( Workflow_Completed_Steps workflow_current_step ) {
        this.workflow_current_step = workflow_current_step;
    }
}
