/*
 * Checks the drawer of the US-edition home screen: row labels come from left_drawer_us and icons
 * from Icons.ICONS_EN, both matched by position. Clicking a category row must replace the feed
 * with items of that category only, change the title and check the row.
 */
package com.zennero.vos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennero.vos.AppTestBase;
import com.zennero.vos.R;
import com.zennero.vos.fragment.NewsFeedsFragment;
import com.zennero.vos.model.Icons;
import com.zennero.vos.model.NewsFeed;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class HomeActivityTest extends AppTestBase {

	@Test
	public void drawerListsEditionRowsAndCategoryRowShowsItsNews() {
		final HomeActivity home = startHome();
		ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		String[] labels = home.getResources().getStringArray(R.array.left_drawer_us);
		// The row count must equal the label array, so the drawer is built from left_drawer_us for
		// the default region.
		assertEquals(labels.length, drawer.getAdapter().getCount());
		for (int i = 0; i < labels.length; i++) {
			// A null convertView makes the adapter inflate a fresh row for each position.
			View row = drawer.getAdapter().getView(i, null, drawer);
			assertEquals(labels[i], ((TextView) row.findViewById(R.id.textViewDrawerLabel)).getText().toString());
			ImageView icon = (ImageView) row.findViewById(R.id.imageViewDrawerIcon);
			assertEquals(Icons.ICONS_EN[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}

		// Row 2 is "Sports": category USSPORTS.
		drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, 2);
		final NewsFeedsFragment fragment = (NewsFeedsFragment) shown(home);
		// Waits until the first item is USSPORTS, because the list can still show the earlier
		// latest-news items while the sports feed loads.
		waitUntil("the sports feed", () -> fragment.getListAdapter() != null && !fragment.getListAdapter().isEmpty()
				&& "USSPORTS".equals(((NewsFeed) fragment.getListAdapter().getItem(0)).getCategory()));
		for (NewsFeed item : NewsFeedsFragment.newsFeedContainer.getNewsFeed()) {
			assertEquals("USSPORTS", item.getCategory());
		}
		// assertSame checks that the list shows the very objects held in the static container, not
		// equal copies.
		assertSame(NewsFeedsFragment.newsFeedContainer.getNewsFeed().getFirst(), fragment.getListAdapter().getItem(0));
		// Advances the main looper three seconds so any delayed posts have run before the title
		// and the checked row are read.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals("Sports", NewsFeedsFragment.screenTitle.getText().toString());
		assertTrue(drawer.isItemChecked(2));
	}
}
