package com.misavia.mobileapp;

import androidx.fragment.app.Fragment;

/**
 * Empty tab content: holds a place in the tab bar (the logged-out tabs that lead to the login
 * screen, and the tabs shown while login_data loads).
 */
public class PlaceHolder extends Fragment {
}
