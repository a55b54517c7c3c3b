/*
 * Holds the title of one score category label, set once at construction.
 */
package com.example.cursorspectrum.HaveSpectrum;

/**
 * 曲谱页面的分类标签
 */
public class HaveSpectrumCategory {
    private String title;   //分类标题

    public HaveSpectrumCategory(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
