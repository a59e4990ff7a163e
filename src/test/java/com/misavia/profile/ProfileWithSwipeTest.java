/*
 * Checks that the profile tab, opened for a retailer marked incomplete with only personal details
 * pending, brings its view pager to item 2 and fills the header and the pager's name field from
 * the retailer's data.
 */
package com.misavia.profile;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.misavia.mobileapp.AppTestRunner;
import com.misavia.mobileapp.MainActivity;
import com.misavia.mobileapp.R;
import com.misavia.standin.ProfileRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class ProfileWithSwipeTest extends ProfileTests {
    @Test
    public void theProfileTabShowsTheRetailerAndOpensThePendingPage() throws Exception {
        MainActivity main = open("profile", "{\"retailer\":{\"profile_completion\":{\"is_profile_completed\":\"0\","
                + "\"pending_details\":{\"personal_details\":{\"is_completed\":\"0\"}}}}}");
        ProfileWithSwipe profile = (ProfileWithSwipe) tab(main, "profile");
        ViewPager pager = profile.getView().findViewById(R.id.viewpager);
        until(() -> pager.getCurrentItem() == 2);
        assertEquals("Asha General Stores", ((TextView) profile.getView().findViewById(R.id.username)).getText().toString());
        // The view with id city is expected to hold the code PW100234, not a city name.
        assertEquals("PW100234", ((TextView) profile.getView().findViewById(R.id.city)).getText().toString());
        assertEquals("Asha Verma", ((TextView) pager.findViewById(R.id.tvName)).getText().toString());
    }
}
