package com.misavia.mobileapp;

/**
 * Implemented by screens that redraw themselves from a raw server response.
 */
public interface UpdateableFragment {

	/*
     * This function is used to update the data on to screen
     */
    public void update(String response);
}
