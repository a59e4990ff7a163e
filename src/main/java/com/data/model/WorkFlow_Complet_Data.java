/*
 * Groups a workflow's steps into three parts: completed steps, a single current step and pending
 * steps. All three use the same Workflow_Completed_Steps type, so one step shape serves every
 * stage. Each part stays null until its setter runs.
 */
package com.data.model;

import java.util.ArrayList;

public class WorkFlow_Complet_Data {

    private ArrayList<Workflow_Completed_Steps> workflow_completed_steps;
    /**
     * A single step rather than a list. A workflow with no current step leaves this null.
     */
    private Workflow_Completed_Steps workflow_current_step;
    private ArrayList<Workflow_Completed_Steps> workflow_pending_steps;

    public ArrayList<Workflow_Completed_Steps> getWorkflow_completed_steps() {
        return workflow_completed_steps;
    }

    public void setWorkflow_completed_steps( ArrayList<Workflow_Completed_Steps> workflow_completed_steps ) {
        this.workflow_completed_steps = workflow_completed_steps;
    }

    public Workflow_Completed_Steps getWorkflow_current_step() {
        return workflow_current_step;
    }

    public void setWorkflow_current_step( Workflow_Completed_Steps workflow_current_step ) {
        this.workflow_current_step = workflow_current_step;
    }

    public ArrayList<Workflow_Completed_Steps> getWorkflow_pending_steps() {
        return workflow_pending_steps;
    }

    public void setWorkflow_pending_steps( ArrayList<Workflow_Completed_Steps> workflow_pending_steps ) {
        this.workflow_pending_steps = workflow_pending_steps;
    }
}
