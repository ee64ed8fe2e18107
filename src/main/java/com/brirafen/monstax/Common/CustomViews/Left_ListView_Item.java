package com.brirafen.monstax.Common.CustomViews;

/**
 * One row of the left menu: its title.
 */
public class Left_ListView_Item
{
    private     String      mTitle;

    /**
     * Package-private, so only classes in this package create rows.
     */
    Left_ListView_Item(String title)
    {
        mTitle  = title;
    }

    public String getTitle()
    {
        return mTitle;
    }
}
