/*
 * Backs a menu list with six text rows built once in the constructor: a connect or disconnect row
 * chosen by the is_connected flag, then battery, place, software, FAQ and settings rows. getView
 * recycles row views and sets each one's title label from the item at that position, and add
 * appends further rows.
 */
package com.brirafen.monstax.Common.CustomViews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirafen.monstax.R;

import java.util.ArrayList;

public class Left_ListView_Adapter   extends BaseAdapter
{
    private     ArrayList<Left_ListView_Item>      menuData;
    private     Context                     mContext;
    private     Left_ListView_Item               mItem;
    private     TextView                                        titleLabel;

    public Left_ListView_Adapter(Context context, boolean is_connected)
    {
        mContext = context;
        menuData = new ArrayList<>();

        // Example: is_connected true puts the disconnect string at position 0, false puts the
        // connect string there; the other five rows are the same either way.
        if(is_connected)
        {
            menuData.add(new Left_ListView_Item(mContext.getResources().getString(R.string.kSTRING_LEFT_DISCONNECT)));
        }
        else
        {
            menuData.add(new Left_ListView_Item(mContext.getResources().getString(R.string.kSTRING_LEFT_CONNECT)));
        }
        menuData.add(new Left_ListView_Item(mContext.getResources().getString(R.string.kSTRING_LEFT_BATTERY)));
        menuData.add(new Left_ListView_Item(mContext.getResources().getString(R.string.kSTRING_LEFT_PLACE)));
        menuData.add(new Left_ListView_Item(mContext.getResources().getString(R.string.kSTRING_LEFT_SOFTWARE)));
        menuData.add(new Left_ListView_Item(mContext.getResources().getString(R.string.kSTRING_LEFT_FAQ)));
        menuData.add(new Left_ListView_Item(mContext.getResources().getString(R.string.kSTRING_LEFT_SETTINGS)));
    }

    //관련되어 질 데이터의 개수( 몇개 인지 )
    @Override
    public int getCount()
    {
        return menuData.size();
    }

    @Override
    public Left_ListView_Item getItem(int position)
    {
        return menuData.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    // position 위치의 메뉴 항목 View를 만들거나 재사용한다.
    @Override
    public View getView(int position, View convertView, ViewGroup root)
    {
        // A null convertView means no recycled row is available, so one is inflated; otherwise the
        // passed view is reused and only its text replaced.
        if( convertView == null )
        {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.left_listview_item, null);
            // The minimum height is given in pixels.
            convertView.setMinimumHeight(80);
        }
        // Looked up on every call, since a recycled view may come from any earlier position.
        titleLabel     = (TextView) convertView.findViewById(R.id.left_listview_titlelabel);
        mItem = getItem(position);
        if( mItem != null )
        {
            titleLabel.setText(mItem.getTitle());
        }
        return convertView;
    }
    public void add(Left_ListView_Item item)
    {
        menuData.add(item);
    }
}
