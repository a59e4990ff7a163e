package com.misavia.profile;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.misavia.mobileapp.AppTestRunner;
import com.misavia.mobileapp.MainActivity;
import com.misavia.mobileapp.R;
import com.misavia.standin.ProfileRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class ProfileWithSwipeTest {
    private String saved;

    @Before
    public void save() {
        saved = ProfileRoutes.snapshot();
    }

    @After
    public void restore() {
        ProfileRoutes.restore(saved);
    }

    @Test
    public void theProfileTabShowsTheRetailerAndOpensThePendingPage() throws Exception {
        MainActivity main = ProfileTests.open("profile", "{\"retailer\":{\"profile_completion\":{\"is_profile_completed\":\"0\","
                + "\"pending_details\":{\"personal_details\":{\"is_completed\":\"0\"}}}}}");
        ProfileWithSwipe profile = (ProfileWithSwipe) ProfileTests.tab(main, "profile");
        ViewPager pager = profile.getView().findViewById(R.id.viewpager);
        ProfileTests.until(() -> pager.getCurrentItem() == 2);
        assertEquals("Asha General Stores", ((TextView) profile.getView().findViewById(R.id.username)).getText().toString());
        assertEquals("PW100234", ((TextView) profile.getView().findViewById(R.id.city)).getText().toString());
        assertEquals("Asha Verma", ((TextView) pager.findViewById(R.id.tvName)).getText().toString());
    }
}
