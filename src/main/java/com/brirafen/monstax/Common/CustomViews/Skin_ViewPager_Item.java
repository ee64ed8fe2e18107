/*
 * Immutable index-and-name pair for one skin page; the adapter finds its image by the index, and
 * only package code constructs it.
 */
package com.brirafen.monstax.Common.CustomViews;

public class Skin_ViewPager_Item   {
    private int mIdx;                                   // Idx
    private String mName;                               // 이름

    Skin_ViewPager_Item(int idx, String name)
    {
        mIdx    = idx;
        mName   = name;
    }

    public int getIdx()
    {
        return mIdx;
    }

    public String getName() {
        return mName;
    }
}
