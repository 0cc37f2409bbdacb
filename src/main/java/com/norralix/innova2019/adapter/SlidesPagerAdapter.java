/*
 * Supplies three fixed slide fragments to a ViewPager. Positions 0, 1 and 2 each build a new
 * SlideFragment1, SlideFragment2 or SlideFragment3, and the page count comes from the static
 * totalPage.
 */
package com.norralix.innova2019.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.norralix.innova2019.SlideFragment1;
import com.norralix.innova2019.SlideFragment2;
import com.norralix.innova2019.SlideFragment3;

public class SlidesPagerAdapter extends FragmentPagerAdapter {

    /**
     * This field is public and static, so any code can change the page count. A value above 3
     * sends getItem to the default case, which returns a plain empty Fragment.
     */
    public static int totalPage = 3;

    private Context context;


    public SlidesPagerAdapter(Context context, FragmentManager fm) {
        super(fm);

    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new Fragment();
        switch (position) {


            case 0:
                fragment = new SlideFragment1();
                break;

            case 1:
                fragment = new SlideFragment2();
                break;

            case 2:
                fragment = new SlideFragment3();
                break;
            default:
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return totalPage;
    }



}
