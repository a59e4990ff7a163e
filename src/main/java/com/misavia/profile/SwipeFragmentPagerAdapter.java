/*
 * Supplies the four profile pages and their titles to a ViewPager, building each page with the
 * current profile string. updateData stores a new string and calls notifyDataSetChanged, which
 * makes the ViewPager call getItemPosition for each live page. That hook pushes the string into
 * any page implementing UpdateableFragment and keeps the page's position, so pages update in place
 * rather than being rebuilt. Pages created later get the latest string through getItem.
 */
package com.misavia.profile;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.misavia.mobileapp.R;
import com.misavia.mobileapp.UpdateableFragment;

public class SwipeFragmentPagerAdapter extends FragmentPagerAdapter {
    private Context mContext;
    /**
     * Latest profile JSON; empty until updateData is called when built with "".
     */
    private String data;

    public SwipeFragmentPagerAdapter(Context context, FragmentManager fm,String data) {
        super(fm);
        mContext = context;
        this.data = data;

    }
    public void updateData(String data){
        this.data = data;
        this.notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        if (position ==0) {
            // Positions past 3 return null; getCount keeps the pager to positions 0 to 3.
            return BusinessDetailsFragment.newInstance(data);
        } if (position ==1) {
            return BankDetailsFragment.newInstance(data);
        } if (position ==2) {
            return PersonalDetailsFragment.newInstance(data);
        } if (position ==3) {
            return MyDocumentsFragment.newInstance(data);
        }
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // Runs for each live page after notifyDataSetChanged; pages that do not implement
        // UpdateableFragment keep their old data.
        if (object instanceof UpdateableFragment ) {
           ((UpdateableFragment) object).update(data);
        }
        //don't return POSITION_NONE, avoid fragment recreation.
        return super.getItemPosition ( object );
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Generate title based on item position
        switch (position) {
            // Titles come from string resources in the same order as the pages in getItem.
            case 0:
                return mContext.getResources().getString(R.string.profile_tab1_business_detail);
            case 1:
                return mContext.getResources().getString(R.string.profile_tab2_bank_detail);
            case 2:
                return mContext.getResources().getString(R.string.profile_tab3_personal_detail);
            case 3:
                return mContext.getResources().getString(R.string.profile_tab4_my_documents);
        }
        return "";
    }

    @Override
    public int getCount() {
        // Show 4 total pages.
        return 4;
    }
}
