/*
 * Supplies pages to a ViewPager. The number of pages is the size of the titles list, each tab
 * label is read from that list, and getItem chooses a fragment class by position. The list is kept
 * by reference, so later changes the caller makes to it change both the count and the labels.
 */
package com.example.cursorspectrum.HaveSpectrum;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.example.cursorspectrum.HaveSpectrum.fragment.CollectHaveSpectrumFragment;
import com.example.cursorspectrum.HaveSpectrum.fragment.LocalHaveSpectrumFragment;
import com.example.cursorspectrum.HaveSpectrum.fragment.NetHaveSpectrumFragment;

import java.util.List;

public class HaveSpectrumPagerAdapter extends FragmentPagerAdapter {
    private List<String> titles;
    public HaveSpectrumPagerAdapter(FragmentManager fm, List<String> titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 gives the collection page and 1 the local page; any other position gives the
        // online page, which with three titles is index 2. A fourth title would add a second
        // online page.
        if (position == 0) {
            return new CollectHaveSpectrumFragment();
        } else if(position == 1){
            return new LocalHaveSpectrumFragment();
        }
        else{
            return new NetHaveSpectrumFragment();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
