package com.raldetor.jsv;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends JsvTestBase {

    @Test
    public void showsTheSixCardsAndTheThirdOpensFacilityItems() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView cards = main.findViewById(R.id.recycler_view);
        assertEquals(6, cards.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Vihar", "Sadhu", "Facility", "Jain Knowledge", "News", "Events"),
                texts(cards));
        cards.getChildAt(2).findViewById(R.id.thumbnail).performClick();
        FacilityItems items = next(main, FacilityItems.class);
        waitForRows(((android.widget.GridView) items.findViewById(R.id.gridView)).getAdapter(), 3);
    }
}
