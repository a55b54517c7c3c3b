/*
 * Switches bottom tabs between fragments that share one container. The constructor adds fragment
 * 0, and setCurrentFragment hides the shown fragment and either shows the target or adds it on
 * first use, so each fragment keeps its state. currentTab is the only record of which fragment is
 * visible, so every switch must go through this class.
 */
package com.example.cursorspectrum.FragmentUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

/**
 * 底部导航切换Fragment：显示第一个，其余的在第一次切换到时才添加，之后只做隐藏/显示
 */
public class FragmentTabAdapter {
    private List<Fragment> fragments;
    private FragmentActivity fragmentActivity;
    private int fragmentContentId;
    private int currentTab = 0; //当前显示的Fragment下标
    private OnTabChangeListener onTabChangeListener;

    public interface OnTabChangeListener {
        void OnTabChanged(int tabIndex);
    }

    public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments, int fragmentContentId) {
        this.fragmentActivity = fragmentActivity;
        this.fragments = fragments;
        this.fragmentContentId = fragmentContentId;

        //默认显示第一个
        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
        ft.add(fragmentContentId, fragments.get(0));
        ft.commit();
    }

    /**
     * 切换到指定下标的Fragment
     */
    public void setCurrentFragment(int idx) {
        // idx must lie within fragments, or get throws.
        Fragment fragment = fragments.get(idx);
        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
        ft.hide(fragments.get(currentTab));
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(fragmentContentId, fragment);
        }
        ft.commit();
        currentTab = idx;

        // The listener is told right after commit, which only schedules the transaction, so the
        // fragment may not be shown yet.
        if (onTabChangeListener != null) {
            onTabChangeListener.OnTabChanged(idx);
        }
    }

    public void setOnTabChangeListener(OnTabChangeListener onTabChangeListener) {
        this.onTabChangeListener = onTabChangeListener;
    }
}
