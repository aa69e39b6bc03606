/*
 * Checks rating and reporting of news-feed comments through the comments dialog. Each click is
 * judged in three places: the rebuilt row, the vote map UserUtils stores for the user, and the
 * JSON the service at ENDPOINT returns. open() starts HomeActivity, clicks a feed row's comment
 * button and keeps the dialog's ListView in comments, so row() and click() work only after open()
 * has run in the same test. Service-side checks read over HTTP inside waitUntil, because the
 * stored result may arrive after the click returns.
 */
package com.zennero.vos.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennero.vos.AppTestBase;
import com.zennero.vos.R;
import com.zennero.vos.activity.HomeActivity;
import com.zennero.vos.dto.NewsFeedContainer;
import com.zennero.vos.dto.UserContainer;
import com.zennero.vos.fragment.NewsFeedsFragment;
import com.zennero.vos.model.NewsFeed;
import com.zennero.vos.model.NewsFeedComment;
import com.zennero.vos.util.UserUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CommentRatingTest extends AppTestBase {

	/**
	 * Set by open(); later assertions use it for strings and the stored user.
	 */
	private HomeActivity home;
	/**
	 * The comments dialog's list; null until open() runs.
	 */
	private ListView comments;

	@Test
	public void upvoteChangesPointsAndWritersCredsAndReportIsThanked() throws Exception {
		NewsFeed feed = open(1);
		NewsFeedComment c = feed.getComments().get(0);
		// Final so the waitUntil lambda can capture it: the writer's rating points on the service
		// before the vote.
		final int creds = creds(c.getWriterUserId());
		int points = c.getNewsFeedCommentRatingPoints();

		// One upvote with no earlier vote: points go from p to p+1, the icon becomes upvote_on,
		// the stored vote for this comment id is 1, and the writer gains one cred on the service.
		click(0, R.id.imageViewItemUpVote);
		View row = row(0);
		assertEquals(home.getString(R.string.creds) + " " + (points + 1), text(row, R.id.textViewItemPoints));
		assertEquals(R.drawable.upvote_on, shadowOf(((ImageView) row.findViewById(R.id.imageViewItemUpVote)).getDrawable()).getCreatedFromResId());
		assertEquals(Integer.valueOf(1), UserUtils.loadUser(home).getCommentVotes().get(c.getId()));
		waitUntil("the writer's creds", () -> creds(c.getWriterUserId()) == creds + 1);

		// The report must reach the service: a second report for the same guid and comment, sent
		// straight over HTTP, is answered with 409.
		click(0, R.id.imageViewItemReport);
		waitUntil("the report thanks", () -> home.getString(R.string.thanks_for_report).equals(ShadowToast.getTextOfLatestToast()));
		HttpURLConnection again = (HttpURLConnection) new URL(ENDPOINT + "/comment/report.json?guid="
				+ UserUtils.loadUserGuid(home) + "&newsFeedCommentId=" + c.getId()).openConnection();
		assertEquals(409, again.getResponseCode());
	}

	/** Every branch of voteUpSelected/voteDownSelected: points, stored vote and the service after each click. */
	@Test
	public void votesFollowTheUpDownRules() throws Exception {
		NewsFeed feed = open(2);
		List<NewsFeedComment> list = feed.getComments();
		// Baselines before any click; each step's expected points are start plus the net vote, not
		// a running sum.
		int[] start = {list.get(0).getNewsFeedCommentRatingPoints(), list.get(1).getNewsFeedCommentRatingPoints()};
		// The service's points for the first two comments; open(2) makes sure there are two.
		int[] service = servicePoints(feed);
		int up = R.id.imageViewItemUpVote, down = R.id.imageViewItemDownVote;
		// first: up, up again, down, down again, up, down after up, up after down; second: down
		int[] rows = {0, 0, 0, 0, 0, 0, 0, 1};
		int[] buttons = {up, up, down, down, up, down, up, down};
		// Net vote after each click. With start 5, the sixth click (down after up) must leave 4, a
		// move of two, and the seventh (up after down) must leave 6.
		int[] votes = {1, 0, -1, 0, 1, -1, 1, -1};
		for (int i = 0; i < buttons.length; i++) {
			// Final copies so the lambda can capture them.
			final int r = rows[i], vote = votes[i];
			click(r, buttons[i]);
			assertEquals("click " + i, start[r] + vote, list.get(r).getNewsFeedCommentRatingPoints());
			// After an undo the map must hold 0 for the id, not drop it, since a missing key gives
			// null and fails this check.
			assertEquals("click " + i, Integer.valueOf(vote), UserUtils.loadUser(home).getCommentVotes().get(list.get(r).getId()));
			waitUntil("rating " + i + " stored", () -> servicePoints(feed)[r] == service[r] + vote);
		}
		// Row 1 had one downvote; the label is the creds string, a space, then the number.
		assertEquals(home.getString(R.string.creds) + " " + (start[1] - 1), text(row(1), R.id.textViewItemPoints));
	}

	@Test
	public void ownCommentCannotBeRated() {
		// The user's own comment, once submitted, goes to row 0 at the top.
		open(1);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTextCommentInput)).setText("Mine");
		ShadowDialog.getLatestDialog().findViewById(R.id.imageButtonCommentSubmit).performClick();
		assertEquals("Mine", text(row(0), R.id.textViewItemComment));

		// Both refusals have their own toast, and neither changes points or stores a vote.
		click(0, R.id.imageViewItemUpVote);
		assertEquals(home.getString(R.string.cant_upvote_self), ShadowToast.getTextOfLatestToast());
		click(0, R.id.imageViewItemDownVote);
		assertEquals(home.getString(R.string.cant_downvote_self), ShadowToast.getTextOfLatestToast());
		assertEquals(home.getString(R.string.creds) + " 0", text(row(0), R.id.textViewItemPoints));
		assertTrue(UserUtils.loadUser(home).getCommentVotes().isEmpty());
	}

	/** Starts the app and clicks the comment button of the first feed row with at least n comments. */
	private NewsFeed open(int n) {
		// Kept in home for the string and user lookups done later.
		home = startHome();
		ListView list = ((NewsFeedsFragment) shown(home)).getListView();
		// The list wraps its adapter in a HeaderViewListAdapter, so the NewsFeedAdapter is taken
		// from inside.
		NewsFeedAdapter adapter = (NewsFeedAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			NewsFeed feed = adapter.getItem(i);
			if (feed.getComments().size() >= n) {
				// A fresh row view for the item is built and its comment button clicked; the
				// dialog it opens is the latest one.
				adapter.getView(i, null, list).findViewById(R.id.imageButtonComment).performClick();
				comments = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewComments);
				return feed;
			}
		}
		// No suitable item means the test cannot run, so it fails here.
		throw new AssertionError("no feed item with " + n + " comments");
	}

	private View row(int position) {
		// Builds a new row each call with no recycled view, so it shows the adapter's state after
		// the last click.
		return comments.getAdapter().getView(position, null, comments);
	}

	private void click(int position, int button) {
		// The click is on a throwaway row; only a later row() call shows its effect.
		row(position).findViewById(button).performClick();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int creds(int userId) throws Exception {
		return json("/user/load/id.json?id=" + userId, UserContainer.class).getUser().getRatingPoints();
	}

	private static int[] servicePoints(NewsFeed feed) throws Exception {
		// The first entry of newsFeed is taken as the item with that id.
		NewsFeed stored = json("/newsfeed/load.json?index=" + feed.getId(), NewsFeedContainer.class).getNewsFeed().get(0);
		int[] points = new int[2];
		// Matched by id, so points[0] and points[1] follow list positions 0 and 1 whatever order
		// the service returns; a comment not found leaves 0.
		for (NewsFeedComment c : stored.getComments()) {
			for (int i = 0; i < 2; i++) {
				if (c.getId() == feed.getComments().get(i).getId()) {
					points[i] = c.getNewsFeedCommentRatingPoints();
				}
			}
		}
		return points;
	}

	private static <T> T json(String path, Class<T> type) throws Exception {
		try (InputStream in = new URL(ENDPOINT + path).openStream()) {
			return new ObjectMapper().readValue(in, type);
		}
	}
}
