/*
 * Runs two starts in a single test method. The second start finds the user stored in preferences
 * by the first, because only the statics are reset between them. print reads the title and drawer
 * from HomeActivity's views and the feed from NewsFeedsFragment's static container. screenshot
 * draws the window's decor view into a bitmap and writes it out as a PNG.
 */
package com.zennero.vos;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennero.vos.activity.HomeActivity;
import com.zennero.vos.fragment.NewsFeedsFragment;
import com.zennero.vos.model.MenuItems;
import com.zennero.vos.model.NewsFeed;
import com.zennero.vos.util.UserUtils;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric as a user would, against the local service: a first start, then
 * a returning start with the stored user, printing what the home screen shows and writing a
 * screenshot of it to target/home.png. Run: mvn test -Dtest=Launcher
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1100dp")
public class Launcher extends AppTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("Service: " + ENDPOINT);
		System.out.println("== First start (nothing stored)");
		HomeActivity home = startHome();
		System.out.println("Registered user " + UserUtils.loadUserGuid(home));
		print(home);
		screenshot(home, "target/home.png");

		System.out.println("== Returning start (user stored)");
		// Called by hand because @Before runs only once per test. Without it the second start
		// would reuse the first feed, and waitForFeed would return at once.
		resetAppStatics();
		home = startHome();
		System.out.println("Reloaded user " + UserUtils.loadUserGuid(home));
		print(home);
	}

	private static void print(HomeActivity home) {
		// Flushes pending fragment transactions so the title and list read below belong to the
		// fragment now shown.
		shown(home);
		System.out.println("Title: " + ((TextView) home.findViewById(R.id.textViewScreenTitle)).getText());
		ListAdapter drawer = ((ListView) home.findViewById(R.id.left_drawer)).getAdapter();
		StringBuilder rows = new StringBuilder("Drawer:");
		for (int i = 0; i < drawer.getCount(); i++) {
			// The separator goes before every row except the first. Each row item is cast to
			// MenuItems, so the drawer adapter must hold those.
			rows.append(i == 0 ? " " : " | ").append(((MenuItems) drawer.getItem(i)).tag);
		}
		System.out.println(rows);
		System.out.println("Feed (" + NewsFeedsFragment.newsFeedContainer.getNewsFeed().size() + " items):");
		// subList(0, 5) throws when the feed has fewer than five items, so this needs the service
		// to send at least five.
		for (NewsFeed newsFeed : NewsFeedsFragment.newsFeedContainer.getNewsFeed().subList(0, 5)) {
			System.out.println("  " + newsFeed.getTitle() + " - " + newsFeed.getSource());
		}
	}

	private static void screenshot(Activity activity, String file) throws Exception {
		View view = activity.getWindow().getDecorView();
		// The bitmap takes its size from the laid-out decor view, which the w360dp-h1100dp
		// qualifier sets. NATIVE graphics mode makes draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		OutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument of 100 has no effect here.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file);
	}
}
