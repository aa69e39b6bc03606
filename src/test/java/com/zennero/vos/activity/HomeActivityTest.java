package com.zennero.vos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.zennero.vos.AppTestBase;
import com.zennero.vos.R;
import com.zennero.vos.fragment.NewsFeedsFragment;

import org.junit.Test;

public class HomeActivityTest extends AppTestBase {

	@Test
	public void homeShowsDrawerAndFeed() {
		HomeActivity home = startHome();
		ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		assertEquals(12, drawer.getAdapter().getCount());
		assertTrue(shown(home) instanceof NewsFeedsFragment);
	}
}
