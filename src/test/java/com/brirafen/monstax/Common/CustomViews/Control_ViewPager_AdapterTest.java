/*
 * Checks that Control_ViewPager_Adapter attaches the view it builds for position 3 to the given
 * pager. It also checks that destroyItem removes that view again, leaving the pager with no
 * children.
 */
package com.brirafen.monstax.Common.CustomViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Control_ViewPager_AdapterTest {
    @Test
    public void eachPageIsAddedToThePagerAndRemovedAgain() {
        ViewPager pager = new ViewPager(RuntimeEnvironment.getApplication());
        Control_ViewPager_Adapter adapter = new Control_ViewPager_Adapter(pager.getContext());
        View page = (View) adapter.instantiateItem(pager, 3);
        assertSame(pager, page.getParent());
        adapter.destroyItem(pager, 3, page);
        assertEquals(0, pager.getChildCount());
    }
}
