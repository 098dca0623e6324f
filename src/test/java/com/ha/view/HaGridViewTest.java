package com.ha.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HaGridViewTest {

    @Test
    public void footerTakesAWholeRowAfterTheItems() {
        HaGridView grid = new HaGridView(RuntimeEnvironment.getApplication());
        grid.setNumColumns(2);
        grid.setAdapter(new ArrayAdapter<>(grid.getContext(), android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        TextView footer = new TextView(grid.getContext());
        footer.setText("loading");
        grid.addFooterView(footer);

        grid.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY));
        grid.layout(0, 0, 400, 2000);

        assertEquals(6, grid.getCount()); // 3 items, 1 empty cell, a footer row of 2 cells
        View row = (View) footer.getParent();
        assertEquals(400, row.getWidth());
        assertEquals(0, row.getLeft());
        assertEquals(grid.getChildAt(2).getBottom(), row.getTop());

        grid.removeFooterView(footer);
        assertEquals(4, grid.getCount());
    }
}
