/*
 * Tests the comments dialog end to end: opening it from a feed row, posting plain, empty, blank,
 * non-Latin and picture comments, and picking a gallery image through the activity result.
 * openComments clicks the first feed item that has comments; submit types into the dialog and
 * clicks send; results are read from the dialog's list, the item's own comment list, toasts, and
 * the service's JSON over HTTP. Two static BaseAdapter fields, CAPTUREDCOMMENTIMAGEURI and
 * imageViewCommentImage, carry a picked image between the gallery result and the dialog. One test
 * drives NewsFeedCommentAdapter and ProfileCommentAdapter directly with recycled row views.
 */
package com.zennero.vos.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennero.vos.AppTestBase;
import com.zennero.vos.R;
import com.zennero.vos.activity.HomeActivity;
import com.zennero.vos.dto.NewsFeedCommentContainer;
import com.zennero.vos.dto.NewsFeedContainer;
import com.zennero.vos.fragment.NewsFeedsFragment;
import com.zennero.vos.model.NewsFeed;
import com.zennero.vos.model.NewsFeedComment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CommentTest extends AppTestBase {

	@Test
	public void commentButtonOpensCommentsAndPostsATextComment() throws Exception {
		HomeActivity home = startHome();
		NewsFeed feed = openComments(home);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog header shows the item's title.
		assertEquals(feed.getTitle(), text(dialog, R.id.textViewNewsFeedTitle));
		ListView comments = (ListView) dialog.findViewById(R.id.listViewComments);
		int before = feed.getComments().size();
		assertTrue(before > 0);
		// The count is taken from the wrapped adapter, so header views are not counted.
		assertEquals(before, ((HeaderViewListAdapter) comments.getAdapter()).getWrappedAdapter().getCount());
		assertEquals(feed.getComments().get(0).getComment(), rowText(comments, 0));

		// New comments are put in front, so the posted text must show in row 0.
		submit(dialog, "A plain comment");
		// The item's own list grows at once, before the service answers.
		assertEquals(before + 1, feed.getComments().size());
		assertEquals("A plain comment", rowText(comments, 0));
		// The thanks toast marks the save as done; only then is the service read.
		waitForThanks(home);
		NewsFeed stored = json("/newsfeed/load.json?index=" + feed.getId(), NewsFeedContainer.class).getNewsFeed().get(0);
		// The service lists the newest comment first, written by HomeActivity.USER.
		NewsFeedComment top = stored.getComments().get(0);
		assertEquals("A plain comment", top.getComment());
		assertEquals(HomeActivity.USER.getId(), top.getWriterUserId());
	}

	/** An empty comment is refused on the spot; one the service refuses (blanks only) is taken off the list. */
	@Test
	public void emptyCommentIsRefusedAndARefusedOneWithdrawn() {
		HomeActivity home = startHome();
		NewsFeed feed = openComments(home);
		Dialog dialog = ShadowDialog.getLatestDialog();
		int before = feed.getComments().size();

		// Empty text is stopped before sending: a toast, and no change to the list.
		submit(dialog, "");
		assertEquals(home.getString(R.string.empty_comment), ShadowToast.getTextOfLatestToast());
		assertEquals(before, feed.getComments().size());

		// Blanks pass the local check, so the comment is added at once (before + 1). When the
		// service refuses it, a try_again toast appears and the comment is taken off, leaving the
		// count and row 0 as before.
		submit(dialog, "   ");
		assertEquals(before + 1, feed.getComments().size());
		waitUntil("the refusal", () -> home.getString(R.string.try_again).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before, feed.getComments().size());
		assertEquals(feed.getComments().get(0).getComment(), rowText((ListView) dialog.findViewById(R.id.listViewComments), 0));
	}

	@Test
	public void commentWithPickedImageIsUploadedAndServed() throws Exception {
		HomeActivity home = startHome();
		NewsFeed feed = openComments(home);
		Dialog dialog = ShadowDialog.getLatestDialog();

		// The image button starts a pick for result with request code 3; the test answers it as if
		// the user chose the file.
		dialog.findViewById(R.id.ImageButtonCommentImage).performClick();
		IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(3, pick.requestCode);
		File picked = new File(home.getFilesDir(), "picked.png");
		// The file holds a PNG fetched from the service, so it decodes here and after upload.
		Files.write(picked.toPath(), get(ENDPOINT + "/img/7.png"));
		Uri uri = Uri.fromFile(picked);
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		// The result is stored in the static BaseAdapter.CAPTUREDCOMMENTIMAGEURI and the preview
		// view is made visible.
		assertEquals(uri, BaseAdapter.CAPTUREDCOMMENTIMAGEURI);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.imageViewCommentImage).getVisibility());

		submit(dialog, "With a picture");
		// Until the service answers, the local comment carries the file URI as its photo URL.
		assertEquals(uri.toString(), feed.getComments().get(0).getPhotoUrl());
		waitForThanks(home);
		// Cleared after a successful save, so the next comment has no image.
		assertNull(BaseAdapter.CAPTUREDCOMMENTIMAGEURI);
		// The user's newest comment, fetched by user id; its photo URL points to the uploaded
		// copy.
		NewsFeedComment mine = json("/comment/load/user.json?userId=" + HomeActivity.USER.getId(),
				NewsFeedCommentContainer.class).getNewsFeedComments().get(0);
		assertEquals("With a picture", mine.getComment());
		assertEquals(feed.getId(), mine.getNewsFeedId());
		byte[] served = get(mine.getPhotoUrl());
		Bitmap image = BitmapFactory.decodeByteArray(served, 0, served.length);
		Bitmap original = BitmapFactory.decodeFile(picked.getPath());
		// The upload is checked by decoded width and height against the picked file.
		assertEquals(original.getWidth(), image.getWidth());
		assertEquals(original.getHeight(), image.getHeight());
	}

	/** Clicks the comment button of the first feed row with comments; returns its item. */
	private static NewsFeed openComments(HomeActivity home) {
		ListView list = ((NewsFeedsFragment) shown(home)).getListView();
		NewsFeedAdapter adapter = (NewsFeedAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (!adapter.getItem(i).getComments().isEmpty()) {
				adapter.getView(i, null, list).findViewById(R.id.imageButtonComment).performClick();
				// Returns the adapter's item itself, so comments the dialog adds or removes show
				// in the caller's feed.getComments().
				return adapter.getItem(i);
			}
		}
		throw new AssertionError("no feed item with comments");
	}

	private static String rowText(ListView comments, int position) {
		// A fresh row with no recycled view.
		View row = comments.getAdapter().getView(position, null, comments);
		return ((TextView) row.findViewById(R.id.textViewItemComment)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static void submit(Dialog dialog, String comment) {
		((EditText) dialog.findViewById(R.id.editTextCommentInput)).setText(comment);
		// No waiting here; callers wait for the toast they expect.
		dialog.findViewById(R.id.imageButtonCommentSubmit).performClick();
	}

	private static void waitForThanks(final HomeActivity home) {
		waitUntil("the comment saved", () -> home.getString(R.string.thanks_for_comment).equals(ShadowToast.getTextOfLatestToast()));
	}

	private static <T> T json(String path, Class<T> type) throws Exception {
		// Goes through get, so a reply other than 200 fails with the URL as message.
		return new ObjectMapper().readValue(get(ENDPOINT + path), type);
	}

	private static byte[] get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Status is checked before reading; readAllBytes takes the whole body.
		assertEquals(url, 200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/** A row that showed a photo, then the empty placeholder, shows the next writer whole and without that photo. */
	@Test
	public void recycledCommentRowsShowTheirOwnWriter() {
		HomeActivity home = startHome();
		// A comment with a writer photo, an empty NewsFeedComment with no fields set, and one with
		// no photo.
		List<NewsFeedComment> comments = Arrays.asList(written(ENDPOINT + "/img/3.png"), new NewsFeedComment(), written(null));
		// Both adapters extend BaseAdapter<NewsFeedComment> and go through the same steps.
		for (BaseAdapter<NewsFeedComment> adapter : Arrays.asList(new NewsFeedCommentAdapter(home, comments),
				new ProfileCommentAdapter(home, comments))) {
			View row = adapter.getView(0, null, null);
			ImageView photo = (ImageView) row.findViewById(R.id.imageViewItemUserPhoto);
			Drawable initial = photo.getDrawable();
			// The photo loads after getView returns, so the test waits for the drawable to change
			// from the first one.
			waitUntil("the writer's photo", () -> photo.getDrawable() != initial);
			// Row 0's view is recycled for the empty comment, and that result for item 2; the
			// checks read row, so both calls must reuse it.
			adapter.getView(2, adapter.getView(1, row, null), null);
			for (int id : new int[] { R.id.textViewItemDisplayName, R.id.imageViewItemUpVote, R.id.imageViewItemDownVote,
					R.id.imageViewItemReport, R.id.imageViewItemUserPhoto, R.id.textViewItemTimeAgo, R.id.textViewItemPoints }) {
				assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
			}
			// Item 2 has no photo URL, so the row shows the vos drawable, not item 0's photo.
			assertEquals(R.drawable.vos, shadowOf(photo.getDrawable()).getCreatedFromResId());
		}
	}

	private static NewsFeedComment written(String writerPhoto) {
		// Only text, date and writer photo are set; other fields keep their defaults.
		NewsFeedComment c = new NewsFeedComment();
		c.setComment("Written");
		c.setCreatedDate(new Date());
		c.setWriterUserPhotoUrl(writerPhoto);
		return c;
	}

	/** Text in any script is stored as written, with or without a picture. */
	@Test
	public void nonLatinCommentsAreStoredIntact() throws Exception {
		HomeActivity home = startHome();
		NewsFeed feed = openComments(home);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// submitAndWait ends on any toast, so newest() is what proves the service kept the text
		// unchanged.
		submitAndWait(dialog, "Привет, мир");
		assertEquals("Привет, мир", newest(feed));
		// The second comment carries a picture, so the upload path is checked with non-Latin text
		// too.
		pick(home, dialog, get(ENDPOINT + "/img/7.png"));
		submitAndWait(dialog, "写真のコメント");
		assertEquals("写真のコメント", newest(feed));
	}

	/** A picked image that is gone when the comment is sent: the comment is withdrawn with a try-again, not lost in a crash. */
	@Test
	public void commentWithAnImageNoLongerThereIsWithdrawn() throws Exception {
		HomeActivity home = startHome();
		NewsFeed feed = openComments(home);
		Dialog dialog = ShadowDialog.getLatestDialog();
		int before = feed.getComments().size();
		pick(home, dialog, get(ENDPOINT + "/img/7.png"));
		// The static URI still points at the deleted file when send is clicked.
		assertTrue(new File(BaseAdapter.CAPTUREDCOMMENTIMAGEURI.getPath()).delete());
		submit(dialog, "Lost picture");
		// Sending fails with try_again; the comment is removed and the send button is clickable
		// again.
		waitUntil("the failure", () -> home.getString(R.string.try_again).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before, feed.getComments().size());
		assertTrue(dialog.findViewById(R.id.imageButtonCommentSubmit).isClickable());
	}

	/** Back from the gallery in a restarted app, with no comment dialog made yet, the pick is kept. */
	@Test
	public void imagePickedWithNoCommentDialogIsKept() {
		HomeActivity home = startHome();
		openComments(home);
		ShadowDialog.getLatestDialog().findViewById(R.id.ImageButtonCommentImage).performClick();
		// Cleared to act like a restarted process with no dialog built; the result must still
		// store the URI.
		BaseAdapter.imageViewCommentImage = null;
		// Only stored, never opened here.
		Uri uri = Uri.parse("content://media/external/images/media/1");
		try {
			shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().setData(uri));
			assertEquals(uri, BaseAdapter.CAPTUREDCOMMENTIMAGEURI);
		} finally {
			// Reset so later tests start with no picked image.
			BaseAdapter.CAPTUREDCOMMENTIMAGEURI = null;
		}
	}

	private static void submitAndWait(Dialog dialog, String comment) {
		// Counts toasts before sending and waits for one more, whatever its text.
		int shown = ShadowToast.shownToastCount();
		submit(dialog, comment);
		waitUntil("the answer", () -> ShadowToast.shownToastCount() > shown);
	}

	/** The newest comment the service keeps on the item. */
	private static String newest(NewsFeed feed) throws Exception {
		// The service lists newest first, so the first comment is the newest.
		return json("/newsfeed/load.json?index=" + feed.getId(), NewsFeedContainer.class).getNewsFeed().get(0)
				.getComments().get(0).getComment();
	}

	/** Picks a file with these bytes from the gallery for the open comment dialog. */
	private static void pick(HomeActivity home, Dialog dialog, byte[] content) throws Exception {
		// Each pick rewrites picked.png in the files dir and answers the next started pick with
		// its file URI.
		dialog.findViewById(R.id.ImageButtonCommentImage).performClick();
		File picked = new File(home.getFilesDir(), "picked.png");
		Files.write(picked.toPath(), content);
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
	}
}
