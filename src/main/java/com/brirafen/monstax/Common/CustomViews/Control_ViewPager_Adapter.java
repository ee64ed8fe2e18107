/*
 * Supplies ViewPager pages from a fixed list of seven indexed, named items built in the
 * constructor. instantiateItem inflates a control_cell layout for a position and adds it to the
 * container, and destroyItem removes it again. isViewFromObject matches by identity because the
 * page view itself is the key object returned to the pager.
 */
package com.brirafen.monstax.Common.CustomViews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.brirafen.monstax.R;

import java.util.ArrayList;

public class Control_ViewPager_Adapter    extends PagerAdapter
{
    private     ArrayList<Control_ViewPager_Item>      controlData;
    private     Context                     mContext;
    private     Control_ViewPager_Item               mItem;
    /**
     * Holds the position last passed to instantiateItem; ViewPager also instantiates pages next to
     * the shown one, so this can differ from the page on screen.
     */
    public      int                         currentIdx;

    public Control_ViewPager_Adapter(Context context)
    {
        mContext = context;
        controlData = new ArrayList<>();
        add(new Control_ViewPager_Item(0, "나연"));
        add(new Control_ViewPager_Item(1, "정연"));
        add(new Control_ViewPager_Item(2, "모모"));
        add(new Control_ViewPager_Item(3, "사나"));
        add(new Control_ViewPager_Item(4, "지효"));
        add(new Control_ViewPager_Item(5, "미나"));
        add(new Control_ViewPager_Item(6, "다현"));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        currentIdx = position;
        Control_ViewPager_Item     itemData = getItem(position);

        View                v = LayoutInflater.from(mContext).inflate(R.layout.control_cell, null);
        container.addView(v);

        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the View that instantiateItem returned, so the cast holds.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View v, Object object) {
        return v == object;
    }

    @Override
    public int getCount() {
        return controlData.size();
    }

    public int getCurrentIdx() {
        return currentIdx;
    }

    public Control_ViewPager_Item getItem(int index)
    {
        return controlData.get(index);
    }

    public void add(Control_ViewPager_Item item)
    {
        controlData.add(item);
    }
}
