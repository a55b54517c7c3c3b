/*
 * Supplies the three music pages to a ViewPager. The page count and titles come from the titles
 * list, while the fragment for each position is fixed in getItem, so the list order must be
 * collect, local, net.
 */
package com.example.cursorspectrum.MusicKing;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.example.cursorspectrum.MusicKing.fragment.CollectMusicFragment;
import com.example.cursorspectrum.MusicKing.fragment.LocalMusicFragment;
import com.example.cursorspectrum.MusicKing.fragment.NetMusicFragment;

import java.util.List;

public class MusicKingPagerAdapter extends FragmentPagerAdapter {

    private List<String> titles;

    public MusicKingPagerAdapter(FragmentManager fm, List<String> titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    //返回对应页的标题。
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position from 2 up yields NetMusicFragment. FragmentPagerAdapter calls this only
        // when the FragmentManager does not already hold the fragment for that position.
        if (position == 0) {
            return new CollectMusicFragment();
        } else if (position == 1){
            return new LocalMusicFragment();
        } else {
            return new NetMusicFragment();
        }
    }
}
