/*
 * Supplies ViewPager pages for a fixed list of eleven indexed member names. For each page,
 * instantiateItem reads the local skin_version.json through DownloadHelper, inflates a skin_cell
 * layout, sets its title to the item's name and, when the JSON loads, asks ImageLoader to show a
 * file in the app's files directory named by findMemberPath from the item's index. destroyItem
 * removes the page view, and isViewFromObject matches by identity since the view itself is the key
 * object.
 */
package com.brirafen.monstax.Common.CustomViews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.brirafen.monstax.Helper.DownloadHelper;
import com.brirafen.monstax.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Skin_ViewPager_Adapter extends PagerAdapter {
    private ArrayList<Skin_ViewPager_Item> skinData;
    private Context mContext;
    private Skin_ViewPager_Item mItem;
    /**
     * Position last passed to instantiateItem; ViewPager also builds neighbouring pages, so it may
     * not be the page on screen.
     */
    public int currentIdx;

    /**
     * Position 0 holds index 9, positions 1 to 9 hold indices 1 to 9, and position 10 holds index
     * 1 again, so the first and last entries repeat those at positions 9 and 1.
     */
    public Skin_ViewPager_Adapter(Context context)
    {
        mContext = context;
        skinData = new ArrayList<>();
        add(new Skin_ViewPager_Item(9, mContext.getResources().getString(R.string.kSTRING_MEMBER_8)));
        add(new Skin_ViewPager_Item(1, mContext.getResources().getString(R.string.kSTRING_MEMBER_0)));
        add(new Skin_ViewPager_Item(2, mContext.getResources().getString(R.string.kSTRING_MEMBER_1)));
        add(new Skin_ViewPager_Item(3, mContext.getResources().getString(R.string.kSTRING_MEMBER_2)));
        add(new Skin_ViewPager_Item(4, mContext.getResources().getString(R.string.kSTRING_MEMBER_3)));
        add(new Skin_ViewPager_Item(5, mContext.getResources().getString(R.string.kSTRING_MEMBER_4)));
        add(new Skin_ViewPager_Item(6, mContext.getResources().getString(R.string.kSTRING_MEMBER_5)));
        add(new Skin_ViewPager_Item(7, mContext.getResources().getString(R.string.kSTRING_MEMBER_6)));
        add(new Skin_ViewPager_Item(8, mContext.getResources().getString(R.string.kSTRING_MEMBER_7)));
        add(new Skin_ViewPager_Item(9, mContext.getResources().getString(R.string.kSTRING_MEMBER_8)));
        add(new Skin_ViewPager_Item(1, mContext.getResources().getString(R.string.kSTRING_MEMBER_0)));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Read again for every instantiated page; when it is null no image is requested and only
        // the title is set.
        JSONObject skin = DownloadHelper.getInstance(mContext).loadLocalVersion("skin_version.json");

        currentIdx = position;
        Skin_ViewPager_Item     itemData = getItem(position);

        View                v = LayoutInflater.from(mContext).inflate(R.layout.skin_cell, null);

        //findViewById에서 v를 붙여줘야 한다. (Item 내부 속성 바인딩을 위해/ Item의 객체 ID)
        TextView            title = (TextView) v.findViewById(R.id.skin_cell_titleview);
        title.setText(itemData.getName());

        ImageView imageView = (ImageView) v.findViewById(R.id.skin_imageView);
        if (skin != null) ImageLoader.getInstance().displayImage("file://" + mContext.getFilesDir() + "/" + findMemberPath(skin, itemData.getIdx()), imageView);

        container.addView(v);

        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View v, Object object) {
        return v == object;
    }

    @Override
    public int getCount() {
        return skinData.size();
    }

    public int getCurrentIdx() {
        return currentIdx;
    }

    public Skin_ViewPager_Item getItem(int index)
    {
        return skinData.get(index);
    }

    public void add(Skin_ViewPager_Item item)
    {
        skinData.add(item);
    }

    /**
     * Turns an item index into an order value and returns profileName from the first images entry
     * whose member.order equals it.
     */
    private String findMemberPath(JSONObject memberData, int idx)
    {
        int findNum = 0;
        // Indices above zero shift down by one, so index 1 matches order 0 and index 9 order 8;
        // zero and negative indices are used unchanged.
        if( idx > 0 )
        {
            findNum = idx - 1;
        }
        else
        {
            findNum = idx;
        }

        String memberPath = null;

        JSONObject selectItem = null;
        try
        {
            for( int i = 0; i < memberData.getJSONArray("images").length(); i++ )
            {
                if( memberData.getJSONArray("images").getJSONObject(i).getJSONObject("member").getInt("order") == findNum )
                {
                    selectItem = memberData.getJSONArray("images").getJSONObject(i);
                    break;
                }
            }

            // profileName;
            if( selectItem != null )
            {
                memberPath = selectItem.getString("profileName");
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Null when no entry matches or a key is missing or mistyped, because the JSONException is
        // caught and printed.
        return memberPath;
    }
}
