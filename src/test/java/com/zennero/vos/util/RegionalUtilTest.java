package com.zennero.vos.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.drawable.ShapeDrawable;

import com.zennero.vos.VosTestRunner;
import com.zennero.vos.activity.HomeActivity;
import com.zennero.vos.constants.NewsCategoryEnum;
import com.zennero.vos.constants.NewsEditionEnum;
import com.zennero.vos.model.RegionalAssets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(VosTestRunner.class)
public class RegionalUtilTest {

	/** Drawer row i pairs label i, icon i and category i in every edition. */
	@Test
	public void everyEditionsDrawerRowsPairLabelIconAndCategory() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		for (NewsEditionEnum edition : NewsEditionEnum.values()) {
			RegionalAssets assets = RegionalUtil.setRegion(edition);
			String[] labels = res.getStringArray(assets.getrArrayLeftDrawer());
			String[] categories = res.getStringArray(assets.getrArrayCategory());
			assertEquals(edition.getName(), assets.getIcons().length, labels.length);
			assertEquals(edition.getName(), labels.length, categories.length);
			assertEquals(NewsCategoryEnum.LATESTNEWS.getName(), categories[0]);
			assertEquals(HomeActivity.TRENDS, categories[1]);
			assertEquals(HomeActivity.WEATHER, categories[3]);
			for (int i = 2; i < categories.length; i++) {
				assertNotNull(edition + " row " + i, i == 3 ? "" : NewsCategoryEnum.findByAbbr(categories[i]));
			}
			assertNotNull(res.getDrawable(assets.getIcons()[assets.getIcons().length - 1]));
		}
	}

	/** TopCenterImageView: the image fills the new width on the first layout and hangs from the top. */
	@Test
	public void topCenterImageScalesToTheLaidOutWidthFromTheTop() {
		TopCenterImageView view = new TopCenterImageView(RuntimeEnvironment.getApplication());
		ShapeDrawable image = new ShapeDrawable();
		image.setIntrinsicWidth(540);
		image.setIntrinsicHeight(540);
		view.setImageDrawable(image);
		view.layout(0, 0, 1080, 500);
		float[] m = new float[9];
		view.getImageMatrix().getValues(m);
		assertEquals(2f, m[Matrix.MSCALE_X], 0.001f);
		assertEquals(0f, m[Matrix.MTRANS_Y], 0.001f);
	}
}
