/*
 * Callback that hands a date string and a position to its implementer.
 */
package com.misavia.profile;

public interface SetDate {
    public void setDateToView(String date, int position);
}
