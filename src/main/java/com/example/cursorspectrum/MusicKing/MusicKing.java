/*
 * Activity showing a scrollable TabLayout over a ViewPager of three pages. onCreate finds the
 * views, fills the titles, then builds the adapter from them and links the tabs; each later step
 * relies on the ones before it.
 */
package com.example.cursorspectrum.MusicKing;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.example.cursorspectrum.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌曲界面：收藏、本地、在线三个分页
 */
public class MusicKing extends AppCompatActivity {
    private TabLayout tl_music_king;
    private ViewPager vp_music_king;
    private List<String> titles = new ArrayList<>();
    private MusicKingPagerAdapter musicKingPagerAdapter;// 分页面适配器：提供分页的内容布局
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_king);
        initView();
        initData();
        initEvents();
    }
    private void initView(){
        tl_music_king = (TabLayout) findViewById(R.id.tl_music_king);
        vp_music_king = (ViewPager) findViewById(R.id.vp_music_king);
    }
    private void initData() {
        // Clearing first keeps a repeated call from adding the three titles twice.
        titles.clear();
        // 初始化标题头，顺序与MusicKingPagerAdapter的分页一致
        titles.add("收藏");
        titles.add("本地");
        titles.add("在线");
    }
    private void initEvents(){
        // 1 TabLayout设置属性
        tl_music_king.setTabMode(TabLayout.MODE_SCROLLABLE);

        // 2 ViewPager 设置adapter
        musicKingPagerAdapter = new MusicKingPagerAdapter(getSupportFragmentManager(), titles);
        // The adapter must be set before setCurrentItem and setupWithViewPager, since both work on
        // its pages.
        vp_music_king.setAdapter(musicKingPagerAdapter);
        // Opens on the local page (index 1).
        vp_music_king.setCurrentItem(1);

        // 3 ViewPager设置好数据后，TabLayout与ViewPager关联起来
        tl_music_king.setupWithViewPager(vp_music_king);
    }
}
