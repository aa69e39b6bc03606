/*
 * Tests the profile screens: My Activities with its editable display name and photo, the
 * leaderboard, another user's profile with its community toggle, and My Community. Expected data
 * comes from the service over HTTP through call(), which maps the JSON onto the app's container
 * types. The local user comes from UserUtils. Tests compare this data with the three header views
 * and with the adapter rows. In these screens the header views date, day and headline hold the
 * name, the creds and the rank. Dialogs are driven through Robolectric shadows, and screens opened
 * by intent are built with Robolectric.buildActivity.
 */
package com.zennero.vos.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennero.vos.AppTestBase;
import com.zennero.vos.R;
import com.zennero.vos.activity.HomeActivity;
import com.zennero.vos.activity.UserProfileActivity;
import com.zennero.vos.dto.LeaderboardContainer;
import com.zennero.vos.dto.NewsFeedCommentContainer;
import com.zennero.vos.dto.UserContainer;
import com.zennero.vos.model.User;
import com.zennero.vos.util.UserUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTestBase {

	/** A call to the service's HTTP API; a body makes it a PUT. */
	private static <T> T call(String path, String putBody, Class<T> type) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(ENDPOINT + path).openConnection();
		if (putBody != null) {
			c.setRequestMethod("PUT");
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(putBody.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			return new ObjectMapper().configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false)
					.readValue(in, type);
		}
	}

	/**
	 * The user that the app has saved on the device.
	 */
	private static User me(Activity activity) {
		return UserUtils.loadUser(activity);
	}

	/**
	 * The service's copy of the local user, looked up by guid, so tests can see what actually
	 * reached the service.
	 */
	private static User serviceUser(Activity activity) throws Exception {
		return call("/user/load.json?guid=" + me(activity).getGuid(), null, UserContainer.class).getUser();
	}

	/**
	 * Adds the given user to the local user's community on the service directly, without going
	 * through the app.
	 */
	private static void befriend(Activity activity, int userId) throws Exception {
		call("/community/user/save.json", "{\"userId\":" + userId + ",\"guid\":\"" + me(activity).getGuid() + "\"}",
				UserContainer.class);
	}

	/**
	 * Clicks the menu item and waits only for an adapter, which may be empty.
	 */
	private static BaseListFragment open(HomeActivity home, int menuItem) {
		shadowOf(home).clickMenuItem(menuItem);
		final BaseListFragment fragment = (BaseListFragment) shown(home);
		waitUntil("the list", () -> fragment.getListAdapter() != null);
		return fragment;
	}

	/**
	 * A new row view from the adapter, not one that is on screen.
	 */
	private static View row(BaseListFragment fragment, int position) {
		return fragment.getListAdapter().getView(position, null, fragment.getListView());
	}

	private static String text(View view, int id) {
		return text((TextView) view.findViewById(id));
	}

	private static String text(TextView view) {
		return view.getText().toString();
	}

	/** Taps the name in the header and saves what the dialog's field then holds. */
	private static void saveName(BaseListFragment fragment, String name) {
		fragment.date.performClick();
		Dialog dialog = ShadowAlertDialog.getLatestDialog();
		if (name != null) {
			((EditText) dialog.findViewById(R.id.editTextDisplayName)).setText(name);
		}
		dialog.findViewById(R.id.imageButtonDisplayNameSave).performClick();
	}

	/** Opens the profile of the user in the leaderboard's given row, as its user button does. */
	private static UserProfileFragment openProfile(HomeActivity home, int position) {
		View row = row(open(home, R.id.actionLeaderboard), position);
		row.findViewById(R.id.imageViewItemUserInfo).performClick();
		Intent intent = nextStarted();
		assertEquals(UserProfileActivity.class.getName(), intent.getComponent().getClassName());
		Activity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
		final UserProfileFragment fragment = (UserProfileFragment) profile.getFragmentManager()
				.findFragmentById(android.R.id.content);
		waitUntil("the profile", () -> fragment.getListAdapter() != null && !text(fragment.day).endsWith(" 0"));
		return fragment;
	}

	@Test
	public void myActivitiesListsActedArticlesAndSavesTheDisplayName() throws Exception {
		HomeActivity home = startHome();
		// A comment saved on the third feed item gives My Activities exactly one item to list.
		int item = NewsFeedsFragment.newsFeedContainer.getNewsFeed().get(2).getId();
		call("/comment/save.json", "{\"guid\":\"" + me(home).getGuid() + "\",\"newsFeedId\":" + item
				+ ",\"comment\":\"Mine\"}", NewsFeedCommentContainer.class);

		BaseListFragment fragment = open(home, R.id.actionMyActivities);

		assertTrue(fragment instanceof ActivitiesFragment);
		assertEquals(1, fragment.getListAdapter().getCount());
		assertEquals(NewsFeedsFragment.newsFeedContainer.getNewsFeed().get(2).getTitle(),
				text(row(fragment, 0), R.id.textViewActivityTitle));
		// Before any name is saved, the header shows "Anonymous", zero creds and the Intern rank.
		assertEquals("Anonymous", text(fragment.date));
		assertEquals("Creds: 0", text(fragment.day));
		assertEquals("Rank: Intern", text(fragment.headline));

		saveName(fragment, "Zoe Quinn");
		// The header changes at once, but the service copy is saved later, so it is polled.
		assertEquals("Zoe Quinn", text(fragment.date));
		waitUntil("the saved name", () -> "Zoe Quinn".equals(serviceUser(home).getDisplayName()));
	}

	@Test
	public void anEmptyOrUnchangedNameIsNotSent() throws Exception {
		HomeActivity home = startHome();
		User u = me(home);
		// Seeds a local display name, so that an unchanged entry can be recognised.
		u.setDisplayName("Kim");
		UserUtils.saveUser(home, u);
		BaseListFragment fragment = open(home, R.id.actionMyActivities);

		// Saving the field as it stands, which the test expects to hold the current name, and then
		// saving an empty name must both be ignored: no name task starts, sdnTask stays null, and
		// the name stays in place.
		saveName(fragment, null);
		saveName(fragment, "");

		assertNull(fragment.sdnTask);
		assertEquals("Kim", text(fragment.date));
		assertEquals("Kim", me(home).getDisplayName());
	}

	/** Taps the photo in the header, picks the gallery and returns a photo from it. */
	private static Uri pickPhoto(HomeActivity home, BaseListFragment fragment) throws Exception {
		// A gallery photo, not in the app's cache (which the fragment empties before the upload).
		File gallery = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// mkdirs makes sure the pictures folder exists before the file is written, and does
		// nothing if it is already there.
		gallery.mkdirs();
		File picked = new File(gallery, "picked.png");
		// The bytes come from an image the service serves, so the picked file is a real image that
		// the upload can read.
		try (InputStream in = new URL(ENDPOINT + "/img/7.png").openStream()) {
			Files.write(picked.toPath(), in.readAllBytes());
		}
		fragment.header.findViewById(R.id.imageViewUserPhoto).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// The photo chooser offers two items, and item 1 is the gallery choice that starts
		// ACTION_PICK for a result.
		assertEquals(2, chooser.getListView().getAdapter().getCount());
		shadowOf(chooser).clickOnItem(1);
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Delivers the file URI as a successful pick result, as the gallery would.
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		return Uri.fromFile(picked);
	}

	@Test
	public void aPickedPhotoIsUploadedAndOutlastsTheNextActionWithTheName() throws Exception {
		HomeActivity home = startHome();
		BaseListFragment fragment = open(home, R.id.actionMyActivities);
		saveName(fragment, "Zoe");
		Uri picked = pickPhoto(home, fragment);
		// The upload finishes later; the service's user then has a photo URL under ENDPOINT's
		// /photo/ path.
		waitUntil("the uploaded photo", () -> serviceUser(home).getPhotoUrl() != null);
		assertTrue(serviceUser(home).getPhotoUrl().startsWith(ENDPOINT + "/photo/"));

		// Adding a community member writes the local user again, and the checks below show that
		// the name and the picked photo URI survive that write.
		openProfile(home, 0).community.performClick();
		waitUntil("the added toast", () -> "Added to your community".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals("Zoe", text(open(home, R.id.actionMyActivities).date));
		assertEquals(picked.toString(), me(home).getPhotoUrl());
		assertEquals(1, me(home).getCommunity().size());
	}

	@Test
	public void leaderboardShowsUsersByCredsAndOpensTheirProfile() throws Exception {
		HomeActivity home = startHome();
		BaseListFragment fragment = open(home, R.id.actionLeaderboard);

		assertTrue(fragment instanceof LeaderboardFragment);
		// The expected rows are the service's leaderboard in its order, so row 1 is the second
		// user and shows the prefix "2. ".
		LeaderboardContainer expected = call("/community/leaderboard.json", null, LeaderboardContainer.class);
		assertEquals(expected.getUsers().size(), fragment.getListAdapter().getCount());
		User second = expected.getUsers().get(1);
		View row = row(fragment, 1);
		assertEquals("2. " + second.getDisplayName(), text(row, R.id.textViewDisplayName));
		assertEquals("Polls: " + second.getBallots(), text(row, R.id.textViewBallotCount));
		assertEquals("Votes: " + second.getVotes(), text(row, R.id.textViewVoteCount));
		assertEquals("Creds: " + second.getRatingPoints(), text(row, R.id.textViewPointsCount));
		assertEquals("Rank: " + second.getRank(), text(row, R.id.textViewRanking));

		// Tapping the row's user button starts the profile activity and stores that user's id and
		// name in the static fields of UserProfileFragment.
		row.findViewById(R.id.imageViewItemUserInfo).performClick();
		assertEquals(UserProfileActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(second.getId(), UserProfileFragment.USERID);
		assertEquals(second.getDisplayName(), UserProfileFragment.USERDISPLAYNAME);
	}

	@Test
	public void aProfileShowsCommentsCredsRankAndTogglesTheCommunityWithToasts() throws Exception {
		HomeActivity home = startHome();
		// The leaderboard's first user, which is the same user that openProfile opens from row 0.
		User top = call("/community/leaderboard.json", null, LeaderboardContainer.class).getUsers().get(0);
		UserProfileFragment fragment = openProfile(home, 0);

		assertEquals(top.getDisplayName(), text(fragment.date));
		assertEquals("Creds: " + top.getRatingPoints(), text(fragment.day));
		assertEquals("Rank: " + top.getRank(), text(fragment.headline));
		NewsFeedCommentContainer comments = call("/comment/load/user.json?userId=" + top.getId(), null,
				NewsFeedCommentContainer.class);
		assertEquals(comments.getNewsFeedComments().size(), fragment.getListAdapter().getCount());
		assertEquals(comments.getNewsFeedComments().get(0).getComment(),
				text(row(fragment, 0), R.id.textViewItemComment));

		// The first tap adds the user: an added toast, the icon switches to community_on, and the
		// service's list for the local user contains them.
		fragment.community.performClick();
		waitUntil("the added toast", () -> "Added to your community".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.community_on, shadowOf(fragment.community.getDrawable()).getCreatedFromResId());
		assertTrue(friends(home).getUsers().stream().anyMatch(f -> f.getId() == top.getId()));

		// The second tap removes the user again: the icon goes back to community and the service
		// list is empty.
		fragment.community.performClick();
		waitUntil("the removed toast", () -> "Removed from your community".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.community, shadowOf(fragment.community.getDrawable()).getCreatedFromResId());
		assertTrue(friends(home).getUsers().isEmpty());

		// The user is added on the service without the app knowing, so the next tap must be
		// refused with a toast, and the local community stays empty.
		befriend(home, top.getId());
		fragment.community.performClick();
		waitUntil("the refusal toast", () -> "Already in your community".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(me(home).getCommunity().isEmpty());
	}

	@Test
	public void myCommunityListsTheFriends() throws Exception {
		HomeActivity home = startHome();
		User friend = call("/community/leaderboard.json", null, LeaderboardContainer.class).getUsers().get(2);
		befriend(home, friend.getId());

		// My Community lists only the friend that was added, numbered from "1. ".
		BaseListFragment fragment = open(home, R.id.actionMyCommunity);

		assertTrue(fragment instanceof CommunityFragment);
		assertEquals(1, fragment.getListAdapter().getCount());
		assertEquals("1. " + friend.getDisplayName(), text(row(fragment, 0), R.id.textViewDisplayName));
		assertEquals("Creds: " + friend.getRatingPoints(), text(row(fragment, 0), R.id.textViewPointsCount));
	}

	/**
	 * The local user's community as the service holds it, read into the leaderboard container
	 * type.
	 */
	private static LeaderboardContainer friends(Activity activity) throws Exception {
		return call("/community/user/load.json?guid=" + me(activity).getGuid(), null, LeaderboardContainer.class);
	}

	@Test
	public void aPickedPhotoThatCannotBeReadIsNotUploaded() throws Exception {
		HomeActivity home = startHome();
		BaseListFragment fragment = open(home, R.id.actionMyActivities);
		// This file is never written, so the URI returned by the pick points at nothing.
		File picked = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "gone.png");
		fragment.header.findViewById(R.id.imageViewUserPhoto).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		// upTask.get() returning null shows that no upload task was started for the unreadable
		// pick, and the service user still has no photo.
		assertNull(fragment.upTask.get());
		assertNull(serviceUser(home).getPhotoUrl());
	}
}
