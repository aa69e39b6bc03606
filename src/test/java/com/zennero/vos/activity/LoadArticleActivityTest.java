/*
 * Follows a comment from the leaderboard back to its article. The first leaderboard row opens a
 * profile, and the profile's first comment opens LoadArticleActivity, which must show only that
 * article with the comment among its comments. The same intent is then rebuilt with the load
 * failing. Finally the profile and article screens are recreated, and each must still hold just
 * one fragment.
 */
package com.zennero.vos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zennero.vos.AppTestBase;
import com.zennero.vos.R;
import com.zennero.vos.fragment.BaseListFragment;
import com.zennero.vos.fragment.NewsFeedsFragment;
import com.zennero.vos.fragment.UserProfileFragment;
import com.zennero.vos.model.NewsFeed;
import com.zennero.vos.model.NewsFeedComment;
import com.zennero.vos.util.UserUtils;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoadArticleActivityTest extends AppTestBase {

	/** The list fragment in that frame of the activity, once it shows rows. */
	private static BaseListFragment listOf(Activity activity, int frame) {
		// Transactions are flushed first so the fragment added during setup can be found. The wait
		// then covers the asynchronous load that fills the adapter.
		activity.getFragmentManager().executePendingTransactions();
		// The cast needs a BaseListFragment in that frame. A null fragment fails the wait, because
		// waitUntil turns the NullPointerException into an assertion error.
		final BaseListFragment fragment = (BaseListFragment) activity.getFragmentManager().findFragmentById(frame);
		waitUntil("the list", () -> fragment.getListAdapter() != null && !fragment.getListAdapter().isEmpty());
		return fragment;
	}

	@Test
	public void profileCommentsArticleButtonShowsThatArticle() {
		HomeActivity home = startHome();
		// clickMenuItem calls the activity's options-item handling as a tap on that action would.
		shadowOf(home).clickMenuItem(R.id.actionLeaderboard);
		BaseListFragment board = listOf(home, R.id.content_frame);
		// Tapping the user image in the first row starts UserProfileActivity; nextStarted below
		// takes its intent.
		board.getListAdapter().getView(0, null, board.getListView()).findViewById(R.id.imageViewItemUserInfo).performClick();

		// Robolectric does not create activities the app starts, so each one is built from its
		// recorded intent.
		Activity profile = Robolectric.buildActivity(UserProfileActivity.class, nextStarted()).setup().get();
		// android.R.id.content: the profile and article screens place their list fragment in the
		// window's content view, not in content_frame.
		BaseListFragment comments = listOf(profile, android.R.id.content);
		NewsFeedComment comment = (NewsFeedComment) comments.getListAdapter().getItem(0);
		comments.getListAdapter().getView(0, null, comments.getListView()).findViewById(R.id.imageViewItemArticle)
				.performClick();

		Intent open = nextStarted();
		assertEquals(LoadArticleActivity.class.getName(), open.getComponent().getClassName());
		Activity article = Robolectric.buildActivity(LoadArticleActivity.class, open).setup().get();
		ListAdapter shown = listOf(article, android.R.id.content).getListAdapter();
		assertEquals(1, shown.getCount());
		NewsFeed item = (NewsFeed) shown.getItem(0);
		assertEquals(comment.getNewsFeedId(), item.getId());
		boolean hasComment = false;
		for (NewsFeedComment c : item.getComments()) {
			// |= keeps the flag set once any comment matches, whatever comes after it.
			hasComment |= c.getId() == comment.getId();
		}
		assertTrue(hasComment);
		// With a null convertView and parent, the row is freshly inflated, and its title must be
		// the item's.
		TextView title = (TextView) shown.getView(0, null, null).findViewById(R.id.textViewTitle);
		assertEquals(item.getTitle(), title.getText().toString());

		// A failed load of the next article shows no list, not the one before, and says so.
		SERVICE.failNext("/newsfeed/load.json");
		// Rebuilt from the same intent, so the article id is unchanged and only the failed service
		// call differs.
		final Activity failed = Robolectric.buildActivity(LoadArticleActivity.class, open).setup().get();
		waitUntil("the try again toast", () -> failed.getString(R.string.try_again).equals(ShadowToast.getTextOfLatestToast()));
		failed.getFragmentManager().executePendingTransactions();
		// A null adapter means the list was never set, so neither the earlier article nor an empty
		// list is shown.
		assertNull(((BaseListFragment) failed.getFragmentManager().findFragmentById(android.R.id.content)).getListAdapter());
	}

	@Test
	public void recreatedProfileAndArticleScreensShowOneFragment() {
		HomeActivity home = startHome();
		// USERID and ARTICLEID are set directly, because the screens below are built without an
		// intent.
		UserProfileFragment.USERID = UserUtils.loadUser(home).getId();
		LoadArticleActivity.ARTICLEID = NewsFeedsFragment.newsFeedContainer.getNewsFeed().getFirst().getId();
		for (Class<? extends Activity> screen : Arrays.asList(UserProfileActivity.class, LoadArticleActivity.class)) {
			// recreate destroys the activity and creates it again from its saved state, where a
			// restored fragment and a newly added one could both be present.
			Activity recreated = Robolectric.buildActivity(screen).setup().recreate().get();
			recreated.getFragmentManager().executePendingTransactions();
			// The screen's name is the failure message, so a failure shows which of the two
			// screens held extra fragments.
			assertEquals(screen.getSimpleName(), 1, recreated.getFragmentManager().getFragments().size());
		}
	}
}
