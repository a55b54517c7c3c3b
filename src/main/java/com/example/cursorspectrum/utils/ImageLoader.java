/*
 * Holds the ListView passed to its constructor and does nothing else.
 */
package com.example.cursorspectrum.utils;

import android.widget.ListView;

/**
 * 列表图片加载，持有所属的ListView
 */
public class ImageLoader {
    private ListView mListView;

    public ImageLoader(ListView listView) {
        mListView = listView;
    }
}
