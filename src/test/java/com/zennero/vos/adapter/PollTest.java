/*
 * Drives poll creation and voting from news-feed rows. The row's setup button opens a create
 * dialog; its vote button opens a ballot dialog that shows counts and percentages first. Each
 * action is judged by the toast it ends with and by the item reloaded from the service. Other
 * users are played by registering new guids and sending PUT requests with hand-built JSON, either
 * before startHome so the app loads the poll at start, or while a dialog is open. Rows and items
 * are found by position in the static NewsFeedsFragment.newsFeedContainer.
 */
package com.zennero.vos.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennero.vos.AppTestBase;
import com.zennero.vos.R;
import com.zennero.vos.activity.HomeActivity;
import com.zennero.vos.dto.BallotContainer;
import com.zennero.vos.dto.NewsFeedContainer;
import com.zennero.vos.dto.UserContainer;
import com.zennero.vos.fragment.NewsFeedsFragment;
import com.zennero.vos.model.Ballot;
import com.zennero.vos.model.NewsFeed;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PollTest extends AppTestBase {

	@Test
	public void pollIsCreatedOnARowThenVotedWithCountsShown() throws Exception {
		HomeActivity home = startHome();
		// The first item without ballots; until a poll exists its vote button is disabled.
		int position = firstWithoutPoll(NewsFeedsFragment.newsFeedContainer.getNewsFeed());
		NewsFeed item = item(position);
		View row = row(home, position);
		assertFalse(row.findViewById(R.id.imageButtonVote).isEnabled());

		row.findViewById(R.id.imageButtonSetupBallot).performClick();
		Dialog create = ShadowDialog.getLatestDialog();
		fill(create, "Will it work?", "Yes", "No", "Maybe", "#pollcheck");
		// Save shows the thanks toast and closes the dialog; the service keeps choices in entered
		// order, so C is at index 2.
		assertEquals(home.getString(R.string.thanks_for_poll), toastAfter(create, R.id.imageButtonCreateBallotSave));
		assertFalse(create.isShowing());
		NewsFeed stored = load(item.getId());
		assertEquals("Will it work?", stored.getPollQuestion());
		assertEquals("#pollcheck", stored.getTags());
		assertEquals("Maybe", stored.getBallots().get(2).getSelection());
		// A rebuilt row enables vote and disables setup now that the item has a poll.
		row = row(home, position);
		assertTrue(row.findViewById(R.id.imageButtonVote).isEnabled());
		assertFalse(row.findViewById(R.id.imageButtonSetupBallot).isEnabled());

		row.findViewById(R.id.imageButtonVote).performClick();
		Dialog vote = ShadowDialog.getLatestDialog();
		assertEquals("Will it work?", text(vote, R.id.textViewBallotQuestion));
		// Labels read "Votes: n/total   Percent: p%"; with no votes they show 0/0 and 0%.
		assertEquals("Votes: 0/0   Percent: 0%", text(vote, R.id.progressBarB));
		vote.findViewById(R.id.radioButtonSelectionB).performClick();
		assertEquals(home.getString(R.string.thanks_for_vote), toastAfter(vote, R.id.imageButtonBallotVote));
		// Choice B is ballot index 1; the user's record now lists this item id among its ballot
		// votes.
		assertEquals(1, load(item.getId()).getBallots().get(1).getPollCount());
		assertTrue(get("/user/load.json?guid=" + HomeActivity.USER.getGuid(), UserContainer.class)
				.getUser().getBallotsVotes().contains(item.getId()));

		// Clicking vote again opens a new dialog with the new counts: A 0 of 1, B 1 of 1 at 100%.
		row.findViewById(R.id.imageButtonVote).performClick();
		Dialog counts = ShadowDialog.getLatestDialog();
		assertEquals("Votes: 0/1   Percent: 0%", text(counts, R.id.progressBarA));
		assertEquals("Votes: 1/1   Percent: 100%", text(counts, R.id.progressBarB));
	}

	@Test
	public void pollNeedsQuestionAndTwoChoicesAndIsMadeOnlyOnce() throws Exception {
		HomeActivity home = startHome();
		int position = firstWithoutPoll(NewsFeedsFragment.newsFeedContainer.getNewsFeed());
		NewsFeed item = item(position);
		row(home, position).findViewById(R.id.imageButtonSetupBallot).performClick();
		Dialog create = ShadowDialog.getLatestDialog();
		// Only one choice: a needs_question_selections toast, the dialog stays open, and no
		// ballots are stored.
		fill(create, "Only one choice?", "Yes", "", "", "");
		assertEquals(home.getString(R.string.needs_question_selections), toastAfter(create, R.id.imageButtonCreateBallotSave));
		assertTrue(create.isShowing());
		assertTrue(load(item.getId()).getBallots().isEmpty());

		// Someone else makes a poll on the article while the dialog is open.
		createPoll(item, "First?", "A", "B");
		// With two choices the save reaches the service, which already has the other poll: the
		// toast is poll_already_created and the first question stays.
		fill(create, "Only one choice?", "Yes", "No", "", "");
		assertEquals(home.getString(R.string.poll_already_created), toastAfter(create, R.id.imageButtonCreateBallotSave));
		assertEquals("First?", load(item.getId()).getPollQuestion());
	}

	@Test
	public void secondVoteIsRefusedAndPercentagesRoundDown() throws Exception {
		// Before the user starts the app, two others voted on a new three-choice poll.
		List<NewsFeed> latest = get("/newsfeed/initread.json?region=US&category=LATESTNEWS", NewsFeedContainer.class).getNewsFeed();
		// Read from the service, as the app is not started yet; the poll and votes exist before
		// startHome so the app loads them.
		int position = firstWithoutPoll(latest);
		NewsFeed item = latest.get(position);
		List<Ballot> ballots = createPoll(item, "Which?", "Yes", "No", "Maybe");
		for (int i = 0; i < 2; i++) {
			// Two new users vote for choices A and B (ballot indices 0 and 1).
			put("/activity/poll/ballot/vote.json", "{\"guid\":\"" + someone() + "\",\"newsFeedId\":" + item.getId()
					+ ",\"ballotId\":" + ballots.get(i).getId() + "}");
		}
		HomeActivity home = startHome();
		// The app must show the same item at that position.
		assertEquals(item.getId(), item(position).getId());
		View row = row(home, position);

		row.findViewById(R.id.imageButtonVote).performClick();
		Dialog vote = ShadowDialog.getLatestDialog();
		// Before the user votes: A has 1 of 2, 50%.
		assertEquals("Votes: 1/2   Percent: 50%", text(vote, R.id.progressBarA));
		vote.findViewById(R.id.radioButtonSelectionA).performClick();
		assertEquals(home.getString(R.string.thanks_for_vote), toastAfter(vote, R.id.imageButtonBallotVote));

		row.findViewById(R.id.imageButtonVote).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		// After the user votes A: 2/3 is 66.67, shown as 66%; 1/3 shows 33%, so percentages round
		// down.
		assertEquals("Votes: 2/3   Percent: 66%", text(again, R.id.progressBarA));
		assertEquals("Votes: 1/3   Percent: 33%", text(again, R.id.progressBarB));
		assertEquals("Votes: 0/3   Percent: 0%", text(again, R.id.progressBarC));
		// A three-choice poll hides the fourth choice.
		assertEquals(View.GONE, again.findViewById(R.id.radioButtonSelectionD).getVisibility());
		again.findViewById(R.id.radioButtonSelectionC).performClick();
		// A second vote gets voted_before, and the stored counts stay: A at 2, C at 0.
		assertEquals(home.getString(R.string.voted_before), toastAfter(again, R.id.imageButtonBallotVote));
		List<Ballot> stored = load(item.getId()).getBallots();
		assertEquals(2, stored.get(0).getPollCount());
		assertEquals(0, stored.get(2).getPollCount());
	}

	private static int firstWithoutPoll(List<NewsFeed> feed) {
		// The index of the first item whose ballots list is empty; fails the test if there is
		// none.
		for (int i = 0; i < feed.size(); i++) {
			if (feed.get(i).getBallots().isEmpty()) {
				return i;
			}
		}
		throw new AssertionError("every feed item has a poll");
	}

	private static String someone() throws Exception {
		// Each call registers a new user by GET and returns its guid.
		return get("/user/register.json", UserContainer.class).getUser().getGuid();
	}

	/** Another user makes a poll on the item through the service. */
	private static List<Ballot> createPoll(NewsFeed item, String question, String... choices) throws Exception {
		String ballots = "";
		for (String choice : choices) {
			// Joins the choices into a JSON array, e.g. A and B give
			// {"selection":"A"},{"selection":"B"}.
			ballots += (ballots.isEmpty() ? "" : ",") + "{\"selection\":\"" + choice + "\"}";
		}
		// Returns the stored ballots with their ids, which the vote requests need.
		return put("/activity/poll/ballot/create.json", "{\"userGuid\":\"" + someone() + "\",\"newsFeedId\":" + item.getId()
				+ ",\"pollQuestion\":\"" + question + "\",\"ballots\":[" + ballots + "]}").getBallots();
	}

	private static NewsFeed item(int position) {
		return NewsFeedsFragment.newsFeedContainer.getNewsFeed().get(position);
	}

	private static View row(HomeActivity home, int position) {
		NewsFeedsFragment feed = (NewsFeedsFragment) shown(home);
		// A fresh row from the fragment's list adapter.
		return feed.getListAdapter().getView(position, null, feed.getListView());
	}

	/** Types the question, choices A to C and the tags. */
	private static void fill(Dialog dialog, String... values) {
		// values must hold five entries in this order; an empty string leaves a choice blank.
		int[] ids = {R.id.editTextBallotQuestionInput, R.id.editTextSelectionAInput, R.id.editTextSelectionBInput,
				R.id.editTextSelectionCInput, R.id.editTextCreateBallotHashTags};
		for (int i = 0; i < ids.length; i++) {
			((EditText) dialog.findViewById(ids[i])).setText(values[i]);
		}
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static String toastAfter(Dialog dialog, int button) {
		// Final for the lambda; the count before the click, so a toast shown earlier is not taken
		// as the answer.
		final int shown = ShadowToast.shownToastCount();
		dialog.findViewById(button).performClick();
		waitUntil("a toast", () -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	private static NewsFeed load(int id) throws Exception {
		// The first entry of newsFeed is taken as the item with that id.
		return get("/newsfeed/load.json?index=" + id, NewsFeedContainer.class).getNewsFeed().get(0);
	}

	private static <T> T get(String path, Class<T> type) throws Exception {
		try (InputStream in = new URL(ENDPOINT + path).openStream()) {
			return new ObjectMapper().readValue(in, type);
		}
	}

	private static BallotContainer put(String path, String json) throws Exception {
		HttpURLConnection put = (HttpURLConnection) new URL(ENDPOINT + path).openConnection();
		put.setRequestMethod("PUT");
		// PUT with a UTF-8 JSON body; the status must be 200, and both create and vote replies are
		// read as BallotContainer.
		put.setDoOutput(true);
		try (OutputStream out = put.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, put.getResponseCode());
		try (InputStream in = put.getInputStream()) {
			return new ObjectMapper().readValue(in, BallotContainer.class);
		}
	}

	/** Vote with no choice picked: nothing is sent, and the dialog stays open for a choice. */
	@Test
	public void voteWithoutAChoiceWaitsForOne() throws Exception {
		List<NewsFeed> latest = get("/newsfeed/initread.json?region=US&category=LATESTNEWS", NewsFeedContainer.class).getNewsFeed();
		int position = firstWithoutPoll(latest);
		createPoll(latest.get(position), "Which?", "Yes", "No");
		HomeActivity home = startHome();
		row(home, position).findViewById(R.id.imageButtonVote).performClick();
		Dialog vote = ShadowDialog.getLatestDialog();
		// Vote with no choice picked leaves the dialog open; after picking B the vote goes through
		// and ballot index 1 counts 1.
		vote.findViewById(R.id.imageButtonBallotVote).performClick();
		assertTrue(vote.isShowing());
		vote.findViewById(R.id.radioButtonSelectionB).performClick();
		assertEquals(home.getString(R.string.thanks_for_vote), toastAfter(vote, R.id.imageButtonBallotVote));
		assertEquals(1, load(latest.get(position).getId()).getBallots().get(1).getPollCount());
	}
}
