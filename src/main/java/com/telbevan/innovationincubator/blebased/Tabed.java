/*
 * Shows two fragment pages in a ViewPager, vehicle details at position 0 and basic settings at
 * position 1, under a tab bar whose titles come from getPageTitle.
 */
package com.telbevan.innovationincubator.blebased;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

/**
 * Vehicle details (tab 0) and basic settings (tab 1) of the limiter.
 */
public class Tabed extends AppCompatActivity {
    /**
     * Static, so it holds the tab bar of the most recently created Tabed.
     */
    public static TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabed);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // getCount is 2, so only positions 0 and 1 are asked for and any non-zero position
                // means basic settings.
                return position == 0 ? new Fragmentvehicle() : new Fragmentbasic();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Vehicle Details" : "Basic Settings";
            }
        });
        tabLayout = findViewById(R.id.tabs);
        // The tabs take their titles from the adapter's getPageTitle and follow the pager's
        // swipes.
        tabLayout.setupWithViewPager(pager);
    }
}
