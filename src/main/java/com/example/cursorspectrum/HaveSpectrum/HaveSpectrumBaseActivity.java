/*
 * Shows a tabbed screen of three score categories. onCreate looks up a TabLayout and a ViewPager,
 * builds the tab titles from a category list, gives the titles to a pager adapter, and then binds
 * the tabs to the pager. The order of the three init calls matters: initEvents uses the views
 * found by initView and the titles filled by initData.
 */
package com.example.cursorspectrum.HaveSpectrum;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.example.cursorspectrum.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class HaveSpectrumBaseActivity extends AppCompatActivity {
    private TabLayout tl_have_spectrum;
    private ViewPager vp_have_spectrum;
    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Static, so a single list is shared by every instance and outlives the activity. initData
     * clears it first, so a recreated activity does not append a second set of categories.
     */
    public static List<HaveSpectrumCategory> categories = new ArrayList<>();
    private HaveSpectrumPagerAdapter homePagerAdapter;// 分页面适配器：提供分页的内容布局
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_have_spectrum_base);
        initView();
        initData();
        initEvents();
    }
    private void initView(){
        tl_have_spectrum = (TabLayout) findViewById(R.id.tl_have_spectrum);
        vp_have_spectrum = (ViewPager) findViewById(R.id.vp_have_spectrum);
    }
    private void initData() {
        // All three lists are cleared together, so the titles stay in step with the categories
        // each time initData runs.
        titles.clear();
        fragments.clear();
        categories.clear();
        // 1 初始化顶部的 分类 数据
        categories.add(new HaveSpectrumCategory("收藏"));
        categories.add(new HaveSpectrumCategory("本地"));
        categories.add(new HaveSpectrumCategory("在线"));

        //2 遍历初始化标题头
        for (int i = 0; i < categories.size(); i++) {
            // Titles follow the order in which the categories were added. The adapter maps
            // positions 0, 1 and 2 to fixed pages, so the two orders must match.
            titles.add(categories.get(i).getTitle());
        }
    }
    private void initEvents(){
        // 1 TabLayout设置属性
        tl_have_spectrum.setTabMode(TabLayout.MODE_SCROLLABLE);

        // 2 ViewPager 设置adapter
        homePagerAdapter = new HaveSpectrumPagerAdapter(getSupportFragmentManager(), titles);
        // The adapter is set before setupWithViewPager, because that call builds the tabs from the
        // adapter's page titles.
        vp_have_spectrum.setAdapter(homePagerAdapter);
        // The screen opens on index 1, the middle tab, not the first.
        vp_have_spectrum.setCurrentItem(1);

        // 3 ViewPager设置好数据后，TabLayout与ViewPager关联起来
        tl_have_spectrum.setupWithViewPager(vp_have_spectrum);
    }
}
