/*
 * Gives the app's list screens their shared behaviour. It builds a list header and footer and
 * shows a random headline image as the background. A blurred copy of that image fades in as the
 * list scrolls. It reads JSON feeds, and it lets the user change a profile photo, a display name
 * and community membership through background HTTP tasks. setupUI or setupProfileUI creates the
 * views, setupScroll attaches and wires them, and ReloadBgAsyncTask fills the background by
 * running reloadBg off the UI thread and passing the result to updateView on it. Much state is
 * static and shared by every instance, and the user is kept both in local storage and in
 * HomeActivity.USER.
 */
package com.zennero.vos.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.util.Property;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zennero.vos.R;
import com.zennero.vos.activity.HomeActivity;
import com.zennero.vos.activity.LandingActivity;
import com.zennero.vos.adapter.BookmarkAdapter;
import com.zennero.vos.adapter.NewsFeedAdapter;
import com.zennero.vos.constants.NewsEditionEnum;
import com.zennero.vos.constants.ServiceEndPointEnum;
import com.zennero.vos.constants.ThemeEnum;
import com.zennero.vos.dto.BaseContainer;
import com.zennero.vos.dto.BgFeedContainer;
import com.zennero.vos.dto.NewsFeedContainer;
import com.zennero.vos.dto.PhotoUploadContainer;
import com.zennero.vos.model.Community;
import com.zennero.vos.model.MutableForegroundColorSpan;
import com.zennero.vos.model.NewsFeed;
import com.zennero.vos.model.User;
import com.zennero.vos.util.Blur;
import com.zennero.vos.util.ImageUtils;
import com.zennero.vos.util.UserUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * Subclasses reach the activity through the protected context field, which nearly every method
 * reads and which this class never assigns itself.
 */
public class BaseListFragment extends ListFragment {

	/**
	 * reloadBg writes the blurred file and updateView reads it back, and both append this name
	 * straight to the files-directory string in the same way, so the two must be changed together.
	 */
	public static final String BLURRED_IMG_PATH = "blurred_image.png";
	/**
	 * Index of the headline picked for the current background, between 0 and the headline count
	 * minus one. Being static, the last pick made by any instance is what every instance sees.
	 */
	public static int RAND;
	/**
	 * Only reloadBg and updateView check this for null; the dialog, task and setup code
	 * dereference it directly.
	 */
	protected Activity context;

	protected SharedPreferences sharedPrefs;

	/** Background animation */
	public ImageView community, mBlurredImage, mNormalImage, notesHeader, point;
	public TextView date, day, headline;

	/**
	 * Holds the photo being set as the profile picture. It is filled with a new file URI before
	 * the camera starts and replaced by the picked URI for gallery results. onActivityResult and
	 * UploadPhotoAsyncTask then read it, so it must be set before the upload task runs.
	 */
	private static Uri CAPTUREDPHOTOURI = null;
	private static final String PREFIX_USER_PHOTO = "image1";
	protected UploadPhotoAsyncTask upTask;
	private ImageView imageViewUserPhoto;

	private AlertDialog alertDialogPhotoUpload;

	public static String LAST_REGION = "";

	// list row layouts
	public RelativeLayout header;
	public LinearLayout footer;
	/**
	 * Header height in pixels, and also the scroll distance over which the blurred image becomes
	 * fully opaque. setupUI raises it to 850 and setupProfileUI to 800 on KitKat and later, and
	 * because it is static the last setup call decides it for all instances.
	 */
	public static int TOP_HEIGHT = 550;

	// display name dialog
	private EditText editTextDisplayName;
	/**
	 * The latest display-name upload task, kept so subclasses can reach it.
	 */
	protected SubmitDisplayNameAsyncTask sdnTask;

	/**
	 * Static, so the scroll listener and the title animation of every instance write to one shared
	 * view, which must be assigned before the list scrolls or the title animates.
	 */
	public static TextView screenTitle;
	/**
	 * Opacity of the blurred background, from 0 upward and capped at 1, set by the scroll
	 * listener. The setup methods apply it again to the new view so a rebuilt screen keeps its
	 * faded state.
	 */
	public float alpha;

	protected SpannableString mActionBarTitleSpannableString;
	/**
	 * Collects every colour span that buildFireworksSpanGroup attaches to the title text.
	 */
	protected HashSet<Object> mSpans = new HashSet<Object>();
	/**
	 * Lets ObjectAnimator drive FireworksSpanGroup, which has no setter named after a property, by
	 * routing each animated value to setProgress.
	 */
	private static final Property<FireworksSpanGroup, Float> FIREWORKS_GROUP_PROGRESS_PROPERTY = new Property<FireworksSpanGroup, Float>(
			Float.class, "FIREWORKS_GROUP_PROGRESS_PROPERTY") {
		@Override
		public void set(final FireworksSpanGroup group, final Float value) {
			group.setProgress(value);
		}

		@Override
		public Float get(final FireworksSpanGroup group) {
			return group.getProgress();
		}
	};
	/**
	 * Eases the title animation in and out instead of running it at a constant rate.
	 */
	protected AccelerateDecelerateInterpolator mSmoothInterpolator = new AccelerateDecelerateInterpolator();

	// the news edition
	public static String REGION = NewsEditionEnum.US.getName();

	public ProgressBar progressBarFooter;

	/**
	 * Passed by ReloadBgAsyncTask to reloadBg as the options for both synchronous image loads.
	 */
	private DisplayImageOptions displayimageOptions;
	public ImageLoader imageLoader;
	public ImageLoadingListener animateFirstDisplayListener;

	/**
	 * Must run before any use of imageLoader; ReloadBgAsyncTask calls it first on its worker
	 * thread.
	 */
	protected void initImageLoader() {
		ImageUtils.initImageLoader(context);
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Runs on a worker thread because loadImageSync blocks. It loads one randomly chosen headline
	 * image twice: a full-size copy for the sharp layer and a half-size copy that is blurred. On
	 * KitKat and later these are 540x960 and 270x480, otherwise 400x640 and 200x320. The blurred
	 * result goes to a file, and the UI thread then calls updateView to show both layers.
	 */
	private void reloadBg(DisplayImageOptions displayimageOptions) {
		final int screenWidth = ImageUtils.getScreenWidth(context);

		// toggle background image
		Random random = new Random();
		// Random.nextInt throws for a bound of 0, so an empty headline list must stop here before
		// a random index is drawn.
		if (LandingActivity.bgContainer.getHeadlines() != null
				&& !LandingActivity.bgContainer.getHeadlines().isEmpty()
				&& context != null) {

			// With 5 headlines this gives an index from 0 to 4, and both loads below use the same
			// index so the two layers show the same picture.
			RAND = random.nextInt(LandingActivity.bgContainer.getHeadlines()
					.size());

			ImageSize targetSize = new ImageSize(400, 640);
			
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
				targetSize = new ImageSize(540, 960);
			}

			final Bitmap image = imageLoader.loadImageSync(LandingActivity.bgContainer
					.getHeadlines().get(RAND).getImageUrl(), targetSize, displayimageOptions);

			final File blurredImage = new File(context.getFilesDir()
					+ BLURRED_IMG_PATH);

			
			
			// Half the size of the sharp copy, so the blur works on a quarter of the pixels.
			targetSize = new ImageSize(200, 320);
			
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
				targetSize = new ImageSize(270, 480);
			}

			final Bitmap bitmap = imageLoader.loadImageSync(LandingActivity.bgContainer
					.getHeadlines().get(RAND).getImageUrl(), targetSize,displayimageOptions);

			// The file is written before the UI update is posted, so updateView can always read
			// back the blur made in this call.
			if (context != null && image != null) {
				
				final Bitmap newImg = Blur.fastblur(context, bitmap, 12);

				ImageUtils.storeImage(newImg, blurredImage);

				// Image views may only be changed on the UI thread, and this method runs on a
				// worker thread.
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateView(screenWidth, image);
					}
				});
			}

		}
	}

	/**
	 * Reads the blurred bitmap back from the file and scales it to the screen width while keeping
	 * its aspect ratio. For example, a 270x480 blur on a 1080-pixel-wide screen becomes 1080 by
	 * 480*1080/270 = 1920. If the file cannot be decoded, the blurred view is cleared.
	 * mNormalImage and mBlurredImage must already have been set by one of the setup methods.
	 */
	public void updateView(final int screenWidth, final Bitmap bg) {
		if (context != null) {
			// Reading blurred image from local drive and creating bitmap//
			Bitmap bmpBlurred = BitmapFactory.decodeFile(context.getFilesDir()
					+ BLURRED_IMG_PATH);
			// Setting blurred image dimensions according to screen
			// width//
			if (bmpBlurred != null) {
				// The multiplication happens in float before the division, so small images do not
				// lose height to integer truncation.
				bmpBlurred = Bitmap.createScaledBitmap(bmpBlurred, screenWidth,
						(int) ((float) bmpBlurred.getHeight() * screenWidth / bmpBlurred.getWidth()),
						false);

			}

			mNormalImage.setImageBitmap(bg);
			mBlurredImage.setImageBitmap(bmpBlurred);
		}

	}

	/**
	 * Builds the header and footer for a feed screen without attaching them; setupScroll adds them
	 * to the list. The header shows today's full month name with the day number and the full
	 * weekday name, both in the device locale.
	 */
	public void setupUI(LayoutInflater inflater, View feedFragmentView) {
		// This must come before the header's layout params are created, because those params read
		// TOP_HEIGHT.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
			  TOP_HEIGHT = 850;
			}
		// setup list header
		header = (RelativeLayout) inflater.inflate(R.layout.item_list_header,
				null);
		// Views added as list headers need AbsListView layout params, and this fixes the header
		// height to TOP_HEIGHT.
		header.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, TOP_HEIGHT));
		date = (TextView) header.findViewById(R.id.textViewDate);
		day = (TextView) header.findViewById(R.id.textViewDay);
		headline = (TextView) header.findViewById(R.id.textViewHeadline);
		point = (ImageView) header.findViewById(R.id.imageViewPoint);

		// setup list footer
		footer = (LinearLayout) inflater
				.inflate(R.layout.item_list_footer, null);
		progressBarFooter = (ProgressBar) footer
				.findViewById(R.id.progressBarFooter);

		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdfMonthday = new SimpleDateFormat("MMMM d",
				getResources().getConfiguration().locale);
		SimpleDateFormat sdfDay = new SimpleDateFormat("EEEE",
				getResources().getConfiguration().locale);
		String strMonthDay = sdfMonthday.format(c.getTime());
		String strDay = sdfDay.format(c.getTime());
		date.setText(strMonthDay);
		day.setText(strDay);

		Typeface tfhl = Typeface.createFromAsset(context.getAssets(),
				"fonts/RobotoSlab-Light.ttf");
		date.setTypeface(tfhl);
		day.setTypeface(tfhl);

		// show point
		point.setVisibility(View.VISIBLE);

		mBlurredImage = (ImageView) feedFragmentView
				.findViewById(R.id.blurred_image);
		mNormalImage = (ImageView) feedFragmentView
				.findViewById(R.id.normal_image);
		// Reapplies the stored fade so the blurred layer matches the current scroll position
		// straight after the view is recreated.
		mBlurredImage.setAlpha(alpha);
	}

	/**
	 * Attaches the header and footer as non-selectable rows and fades the background as the list
	 * scrolls. One of the setup methods must run first, because the listener reads header and
	 * mBlurredImage. An IllegalStateException from adding the views is caught so the scroll
	 * listener is still installed.
	 */
	public void setupScroll() {
		try {
			getListView().addHeaderView(header, null, false);
			getListView().addFooterView(footer, null, false);
		} catch (IllegalStateException ise) {
			// do nothing
		}
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// do nothing
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The header's top goes negative as it scrolls up. For example, with TOP_HEIGHT
				// 550 and a top of -275, alpha is 0.5: the blur is half visible and the title half
				// faded. A top of -1100 gives 2.0, which is capped to 1.
				alpha = ((float) -1 * header.getTop()) / TOP_HEIGHT;
				if (alpha > 1.0f) {
					alpha = 1.0f;
				}
				mBlurredImage.setAlpha(alpha);
				screenTitle.setAlpha(1 - alpha);
			}
		});
	}

	/**
	 * Returns null for any status other than 200. Lines are joined without newlines, which does
	 * not change the JSON. Jackson then maps the text to a NewsFeedContainer, and its parse
	 * errors, which are IOExceptions, reach the caller.
	 */
	protected LinkedList<NewsFeed> retrieveNewsFeed(HttpResponse response)
			throws IllegalStateException, IOException {
		StringBuilder builder = new StringBuilder();
		StatusLine statusLine = response.getStatusLine();
		int statusCode = statusLine.getStatusCode();
		if (statusCode == 200) {
			HttpEntity entity = response.getEntity();
			InputStream content = entity.getContent();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(content));
			String line = new String();
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}

			ObjectMapper mapper = new ObjectMapper();
			NewsFeedContainer feedContainer = mapper.readValue(
					builder.toString(),
					new TypeReference<NewsFeedContainer>() {
					});

			return feedContainer.getNewsFeed();
		}
		return null;
	}

	/**
	 * Behaves like retrieveNewsFeed but parses with Gson, whose syntax errors are unchecked
	 * exceptions and are not declared here.
	 */
	protected BgFeedContainer retrieveBgFeed(HttpResponse response)
			throws IllegalStateException, IOException {
		StringBuilder builder = new StringBuilder();
		StatusLine statusLine = response.getStatusLine();
		int statusCode = statusLine.getStatusCode();
		if (statusCode == 200) {
			HttpEntity entity = response.getEntity();
			InputStream content = entity.getContent();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(content));
			String line = new String();
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			Gson gson = new Gson();
			return gson.fromJson(builder.toString(), BgFeedContainer.class);

		}
		return null;
	}

	/**
	 * Decides between adding and removing from the locally saved user's community list. The icon
	 * is switched straight away, but the stored list changes only when the server reports success
	 * in the task's onPostExecute.
	 */
	protected void communitySelected(int friendId, ImageView imageViewCommunity) {
		// add or remove from community
		User u = UserUtils.loadUser(context);
		if (u.getCommunity().contains(friendId)) {
			unfriend(friendId);
			imageViewCommunity.setImageResource(R.drawable.community);
		} else {
			friend(friendId);
			imageViewCommunity.setImageResource(R.drawable.community_on);
		}

	}

	private void friend(int friendUserId) {
		new AddToCommunityAsyncTask(friendUserId).execute();
	}

	private void unfriend(int friendUserId) {
		new RemoveFromCommunityAsyncTask(friendUserId).execute();
	}

	/**
	 * Builds a profile header from the same layout as setupUI. Here date shows the display name,
	 * day shows the creds count and headline shows the rank, with the anonymous, 0 and intern
	 * texts used when no user or value is stored. It also prepares the camera-or-gallery dialog
	 * behind the photo.
	 */
	public void setupProfileUI(LayoutInflater inflater, View feedFragmentView) {
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
			  TOP_HEIGHT = 800;
			}

		// setup list header
		header = (RelativeLayout) inflater.inflate(R.layout.item_list_header,
				null);
		header.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, TOP_HEIGHT));
		imageViewUserPhoto = (ImageView) header
				.findViewById(R.id.imageViewUserPhoto);
		date = (TextView) header.findViewById(R.id.textViewDate);
		day = (TextView) header.findViewById(R.id.textViewDay);
		headline = (TextView) header.findViewById(R.id.textViewHeadline);

		// setup list footer
		footer = (LinearLayout) inflater
				.inflate(R.layout.item_list_footer, null);
		progressBarFooter = (ProgressBar) footer
				.findViewById(R.id.progressBarFooter);

		imageViewUserPhoto.setVisibility(View.VISIBLE);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.select_dialog_item, ImageUtils.ITEMS);

		AlertDialog.Builder builderPhoto = new AlertDialog.Builder(
				new ContextThemeWrapper(context, R.style.AlertDialogCustom));
		builderPhoto.setAdapter(adapter,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Item 0 starts the camera with request code 2, and any other item starts
						// the gallery with code 3. These codes must match the cases in
						// onActivityResult. If the file cannot be created, the camera is not
						// started.
						if (item == 0) {
							File file;
							try {
								// The URI is stored before the camera starts because the camera
								// writes to EXTRA_OUTPUT and may return no data in its result, so
								// onActivityResult case 2 relies on this value.
								file = ImageUtils.createImageFile(context, PREFIX_USER_PHOTO);
								CAPTUREDPHOTOURI = Uri.fromFile(file);
							} catch (IOException e) {
								return;
							}
							Intent i = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							i.putExtra(MediaStore.EXTRA_OUTPUT,
									CAPTUREDPHOTOURI);
							startActivityForResult(i, 2);
						} else {
							Intent i = new Intent(Intent.ACTION_PICK,
									android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(i, 3);
						}
					}
				});
		alertDialogPhotoUpload = builderPhoto.create();

		// Loaded once here, and a null user falls back to the default texts below.
		User u = UserUtils.loadUser(context);
		if (u != null && u.getDisplayName() != null
				&& !u.getDisplayName().isEmpty()) {
			date.setText(u.getDisplayName());
		} else {
			date.setText(context.getResources().getString(R.string.anonymous));
		}
		// Tapping the display name opens the dialog that edits it.
		date.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDisplayNameDialog();
			}
		});

		if (u != null) {
			day.setText(context.getResources().getString(R.string.creds) + " "
					+ u.getRatingPoints());
		} else {
			day.setText(context.getResources().getString(R.string.creds) + " "
					+ 0);
		}

		if (u != null && u.getRank() != null && !u.getRank().isEmpty()) {
			headline.setText(context.getResources().getString(R.string.rank)
					+ " " + u.getRank());
		} else {
			headline.setText(context.getResources().getString(R.string.rank)
					+ " "
					+ context.getResources().getString(R.string.intern));
		}

		// Without a stored photo URL, the image view keeps whatever the layout provides.
		if (u != null && u.getPhotoUrl() != null
				&& !u.getPhotoUrl().isEmpty()) {
			imageLoader.displayImage(u.getPhotoUrl(), imageViewUserPhoto);
		}
		imageViewUserPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialogPhotoUpload.show();
			}
		});

		Typeface tfl = Typeface.createFromAsset(context.getAssets(),
				"fonts/OpenSans-Light.ttf");
		Typeface tfhl = Typeface.createFromAsset(context.getAssets(),
				"fonts/RobotoSlab-Light.ttf");

		headline.setTypeface(tfl);
		date.setTypeface(tfhl);
		day.setTypeface(tfhl);

		mBlurredImage = (ImageView) feedFragmentView
				.findViewById(R.id.blurred_image);
		mNormalImage = (ImageView) feedFragmentView
				.findViewById(R.id.normal_image);
		mBlurredImage.setAlpha(alpha);

	}

	/**
	 * Shows an editor filled with the current display name and sized to the full display. Saving a
	 * non-empty, changed name stores it locally and in HomeActivity.USER, starts the upload and
	 * updates the header. Any other input just closes the dialog.
	 */
	private void showDisplayNameDialog() {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View promptsView = layoutInflater.inflate(
				R.layout.displayname_select_layout, null);
		ImageButton buttonSave = (ImageButton) promptsView
				.findViewById(R.id.imageButtonDisplayNameSave);
		editTextDisplayName = (EditText) promptsView
				.findViewById(R.id.editTextDisplayName);
		if (UserUtils.loadUser(context).getDisplayName() != null
				&& !UserUtils.loadUser(context).getDisplayName().isEmpty()) {
			editTextDisplayName.setText(UserUtils.loadUser(context)
					.getDisplayName());
		}
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		alertDialogBuilder.setView(promptsView);
		final AlertDialog alertDialog = alertDialogBuilder.create();
		buttonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty name and an unchanged name both skip the save and only close the
				// dialog.
				if (editTextDisplayName.getText().toString() != null
						&& !editTextDisplayName.getText().toString().isEmpty()
						&& !editTextDisplayName
								.getText()
								.toString()
								.equals(UserUtils.loadUser(context)
										.getDisplayName())) {
					User u = UserUtils.loadUser(context);
					u.setDisplayName(editTextDisplayName.getText().toString());
					// The name must be saved before the task starts, because
					// SubmitDisplayNameAsyncTask reads it back through UserUtils.loadUser.
					HomeActivity.USER = UserUtils.saveUser(context, u);
					sdnTask = new SubmitDisplayNameAsyncTask();
					sdnTask.execute();
					date.setText(editTextDisplayName.getText().toString());
				}
				alertDialog.cancel();
			}
		});
		alertDialog.show();
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		alertDialog.getWindow().setLayout(size.x, size.y);
	}

	/**
	 * Handles only RESULT_OK results. Camera codes 2 and 4 keep the URI set before the capture,
	 * and gallery codes 3 and 5 take the picked URI from the result. Any non-empty URI is then
	 * shown, saved as the user's photo URL and uploaded.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 2:
				break;
			case 3:
				CAPTUREDPHOTOURI = data.getData();
				break;
			case 4:
				break;
			case 5:
				CAPTUREDPHOTOURI = data.getData();
				break;
			}
			User u = UserUtils.loadUser(context);
			if (CAPTUREDPHOTOURI != null
					&& !CAPTUREDPHOTOURI.toString().isEmpty()) {
				// Clears the disc cache so an image already cached under this URI is not shown in
				// place of the new photo.
				imageLoader.getDiscCache().clear();
				imageLoader.displayImage(CAPTUREDPHOTOURI.toString(),
						imageViewUserPhoto, animateFirstDisplayListener);
				u.setPhotoUrl(CAPTUREDPHOTOURI.toString());
				HomeActivity.USER = UserUtils.saveUser(context, u);
				upTask = new UploadPhotoAsyncTask();
				upTask.execute();
			}
		}
	}

	/**
	 * Loads the image behind CAPTUREDPHOTOURI, writes it as a JPEG at quality 50 to a temporary
	 * file on external storage, and posts that file with the user's guid as a multipart form. It
	 * returns the response, or null when loading, writing or sending fails.
	 */
	protected class UploadPhotoAsyncTask extends
			AsyncTask<Void, Void, HttpResponse> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected HttpResponse doInBackground(Void... params) {
			// compress the photo to a temp file and upload it
			HttpResponse response = null;
			File file = new File(Environment.getExternalStorageDirectory(),
					"tmp_photo.png");
			FileOutputStream photoOut = null;
			try {
	
					photoOut = new FileOutputStream(file);
					// load and compress bitmap
					Bitmap photo = imageLoader.loadImageSync(CAPTUREDPHOTOURI
							.toString());
					// A null decode is turned into an IOException so it follows the same
					// log-and-return-null path as other I/O failures.
					if (photo == null) {
						throw new IOException("Cannot decode " + CAPTUREDPHOTOURI);
					}
					// The bytes are JPEG even though the file name ends in .png, which matches the
					// image/jpeg type declared for the upload part.
					photo.compress(Bitmap.CompressFormat.JPEG, 50, photoOut);
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpContext httpContext = new BasicHttpContext();
					HttpPost posttRequest = new HttpPost(
							ServiceEndPointEnum.VEEDER_END_POINT.getValue()
									+ "/user/photo/upload.json");
					MultipartEntity reqEntity = new MultipartEntity(
							HttpMultipartMode.BROWSER_COMPATIBLE);
					ContentBody cbFile = new FileBody(file, "image/jpeg");
					reqEntity.addPart("image", cbFile);
					reqEntity.addPart("guid", new StringBody(UserUtils
							.loadUserGuid(context)));
					posttRequest.setEntity(reqEntity);
					response = httpClient.execute(posttRequest, httpContext);
					// This reads the response body, so the entity of the returned response has
					// already been consumed.
					retrievePhotoUrl(response);
			} catch (FileNotFoundException fnfe) {
				Log.e("FileNotFoundException", fnfe.toString());
			} catch (ClientProtocolException cpe) {
				Log.e("ClientProtocolException", cpe.toString());
			} catch (IOException ioe) {
				Log.e("IOException", ioe.toString());
				response = null;
			} finally {
				if (photoOut != null) {
					try {
						photoOut.flush();
						photoOut.close();
					} catch (IOException ioe) {
						Log.e("IOException", ioe.toString());
					}
				}
			}

			return response;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {

		}

	}

	/**
	 * Returns null for any status other than 200; otherwise joins the body lines and parses them
	 * with Gson into a PhotoUploadContainer.
	 */
	private PhotoUploadContainer retrievePhotoUrl(HttpResponse response)
			throws IllegalStateException, IOException {
		StringBuilder builder = new StringBuilder();
		StatusLine statusLine = response.getStatusLine();
		int statusCode = statusLine.getStatusCode();
		if (statusCode == 200) {
			HttpEntity entity = response.getEntity();
			InputStream content = entity.getContent();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(content));
			String line = new String();
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			Gson gson = new Gson();
			return gson.fromJson(builder.toString(),
					PhotoUploadContainer.class);

		}
		return null;
	}

	/**
	 * Sends the saved display name to the server as a GET request with the guid and the
	 * URL-encoded name as query parameters. It returns the response, or null after logging any
	 * failure, and nothing reads the result.
	 */
	protected class SubmitDisplayNameAsyncTask extends
			AsyncTask<Void, Void, HttpResponse> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected HttpResponse doInBackground(Void... params) {
			// send display name
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();
			User u = UserUtils.loadUser(context);
			try {
				HttpGet displayNameGet = new HttpGet(
						ServiceEndPointEnum.VEEDER_END_POINT.getValue()
								+ "/user/displayname/save.json?guid="
								+ u.getGuid()
								+ "&displayName="
								+ URLEncoder.encode(u.getDisplayName(), "UTF-8"));
				return httpClient.execute(displayNameGet, httpContext);
			} catch (UnsupportedEncodingException uee) {
				Log.e(
						LandingActivity.class.getSimpleName(),
						uee.getMessage() == null ? "Encoding url error: "
								+ u.getDisplayName() : uee.getMessage());
			} catch (Exception e) {
				Log.e(
						LandingActivity.class.getSimpleName(),
						e.getMessage() == null ? "Display name save error: "
								+ u.getDisplayName() : e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {

		}
	}

	/**
	 * Sends a JSON Community object holding the friend's id and the current user's guid in a PUT
	 * request. On success the id is added to HomeActivity.USER and saved. Any failure, including a
	 * network error that left the response null, shows the already-friends message.
	 */
	protected class AddToCommunityAsyncTask extends
			AsyncTask<Void, Void, HttpResponse> {

		int friendUserId;

		public AddToCommunityAsyncTask(int friendUserId) {
			this.friendUserId = friendUserId;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected HttpResponse doInBackground(Void... params) {
			HttpResponse response = null;
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();
			String url = ServiceEndPointEnum.VEEDER_END_POINT.getValue()
					+ "/community/user/save.json";
			HttpPut httpPut = new HttpPut(url);
			try {
				Gson gson = new GsonBuilder().create();
				Community community = new Community();
				community.setUserId(friendUserId);
				community.setGuid(UserUtils.loadUserGuid(context));
				StringEntity stringEntity = new StringEntity(
						gson.toJson(community));
				stringEntity.setContentType("application/json");
				stringEntity.setContentEncoding(new BasicHeader(
						HTTP.CONTENT_TYPE, "application/json"));
				httpPut.setEntity(stringEntity);
				response = httpClient.execute(httpPut, httpContext);
			} catch (Exception e) {
				Log.e(NewsFeedAdapter.class.getSimpleName(),
						e.getMessage() == null ? "Community add error:"
								+ UserUtils.loadUserGuid(context) : e
								.getMessage());
			}
			return response;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			if (!successResponse(result)) {
				Toast.makeText(context,
						context.getResources().getString(R.string.already_friends),
						android.widget.Toast.LENGTH_SHORT).show();
			} else {
				// The update goes to HomeActivity.USER and not to the copy communitySelected
				// loaded, and it is then persisted so both agree.
				HomeActivity.USER.getCommunity().add(friendUserId);
				UserUtils.saveUser(context, HomeActivity.USER);
				Toast.makeText(context,
						context.getResources().getString(R.string.now_friends),
						android.widget.Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Mirrors AddToCommunityAsyncTask against the remove endpoint, but a failure shows no message
	 * and leaves the stored list unchanged.
	 */
	protected class RemoveFromCommunityAsyncTask extends
			AsyncTask<Void, Void, HttpResponse> {

		int friendUserId;

		public RemoveFromCommunityAsyncTask(int friendUserId) {
			this.friendUserId = friendUserId;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected HttpResponse doInBackground(Void... params) {
			HttpResponse response = null;
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();
			String url = ServiceEndPointEnum.VEEDER_END_POINT.getValue()
					+ "/community/user/remove.json";
			HttpPut httpPut = new HttpPut(url);
			try {
				Gson gson = new GsonBuilder().create();
				Community community = new Community();
				community.setUserId(friendUserId);
				community.setGuid(UserUtils.loadUserGuid(context));
				StringEntity stringEntity = new StringEntity(
						gson.toJson(community));
				stringEntity.setContentType("application/json");
				stringEntity.setContentEncoding(new BasicHeader(
						HTTP.CONTENT_TYPE, "application/json"));
				httpPut.setEntity(stringEntity);
				response = httpClient.execute(httpPut, httpContext);
			} catch (Exception e) {
				Log.e(BookmarkAdapter.class.getSimpleName(),
						e.getMessage() == null ? "Community remove error:"
								: e.getMessage());
			}
			return response;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			if (successResponse(result)) {
				// The Integer cast makes a List pick remove(Object), so id 7 removes the value 7
				// and not the element at position 7.
				HomeActivity.USER.getCommunity().remove((Integer) friendUserId);
				UserUtils.saveUser(context, HomeActivity.USER);
				Toast.makeText(context,
						context.getResources().getString(R.string.unfriended),
						android.widget.Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Parsing reads the response body, so a response checked here cannot be read again. A missing
	 * response code counts as failure, the SUCCESS comparison ignores case, and null responses or
	 * bodies that fail to parse return false.
	 */
	protected boolean successResponse(HttpResponse response) {
		// true only for HTTP 200 with a SUCCESS response code in the body
		boolean success = false;
		if (response == null) {
			return success;
		}
		StringBuilder builder = new StringBuilder();
		StatusLine statusLine = response.getStatusLine();
		int statusCode = statusLine.getStatusCode();
		try {
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(content));
				String line = new String();
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}

				ObjectMapper mapper = new ObjectMapper();
				BaseContainer baseContainer = mapper.readValue(
						builder.toString(),
						new TypeReference<BaseContainer>() {
						});
				success = (baseContainer.getResponseCode() != null && baseContainer
						.getResponseCode().equalsIgnoreCase("SUCCESS"));
			}
		} catch (JsonParseException jpe) {
			// ignore
		} catch (JsonMappingException jme) {
			// ignore
		} catch (IOException ioe) {
			// ignore
		}
		return success;
	}

	/**
	 * Fades in each character of HomeActivity.HEADER in random order over 2000 ms.
	 * mActionBarTitleSpannableString must already hold text at least as long as HEADER. Each frame
	 * sets the text again, because the TextView does not redraw for span alpha changes on their
	 * own.
	 */
	protected void animateActionBarFireworks() {
		final FireworksSpanGroup group = buildFireworksSpanGroup(0,
				HomeActivity.HEADER.length() - 1);

		final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(group,
				FIREWORKS_GROUP_PROGRESS_PROPERTY, 0.0f, 1.0f);
		objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(
					final ValueAnimator valueAnimator) {

				Typeface tfl = Typeface.createFromAsset(context
						.getAssets(), "fonts/OpenSans-Light.ttf");
				screenTitle.setTypeface(tfl);
				screenTitle.setText(mActionBarTitleSpannableString);
			}
		});

		objectAnimator.setInterpolator(mSmoothInterpolator);
		objectAnimator.setDuration(2000);
		objectAnimator.start();
	}

	/**
	 * Attaches one span per character from start to end inclusive. For example, start 0 and end 4
	 * give five spans covering [0,1) through [4,5). init then shuffles them so that letters appear
	 * in a random order.
	 */
	private FireworksSpanGroup buildFireworksSpanGroup(final int start,
			final int end) {
		final FireworksSpanGroup fireworksSpanGroup = new FireworksSpanGroup();
		for (int i = start; i <= end; i++) {
			final MutableForegroundColorSpan mutableForegroundColorSpan = new MutableForegroundColorSpan(
					0, Color.WHITE);
			mSpans.add(mutableForegroundColorSpan);
			fireworksSpanGroup.addSpan(mutableForegroundColorSpan);

			mActionBarTitleSpannableString.setSpan(mutableForegroundColorSpan,
					i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		fireworksSpanGroup.init();
		return fireworksSpanGroup;
	}

	/**
	 * Groups a title's colour spans so that a single progress value from 0 to 1 reveals them one
	 * after another in the order left by init's shuffle.
	 */
	private static final class FireworksSpanGroup {
		private static final boolean DEBUG = false;
		private static final String TAG = "FireworksSpanGroup";

		private final float mProgress;
		private final ArrayList<MutableForegroundColorSpan> mSpans;
		private final ArrayList<Integer> mSpanIndexes;

		private FireworksSpanGroup() {
			mProgress = 0.0f;
			mSpans = new ArrayList<MutableForegroundColorSpan>();
			mSpanIndexes = new ArrayList<Integer>();
		}

		public void addSpan(
				final MutableForegroundColorSpan mutableForegroundColorSpan) {
			// Each span starts fully transparent, so the title stays hidden until progress rises.
			mutableForegroundColorSpan.setAlpha(0);
			mSpanIndexes.add(mSpans.size());
			mSpans.add(mutableForegroundColorSpan);
		}

		/**
		 * Shuffling decides the order in which letters appear; the shuffled list is the order
		 * setProgress walks.
		 */
		public void init() {
			java.util.Collections.shuffle(mSpans);
		}

		/**
		 * Spreads a budget of size*progress across the spans in list order: each whole unit makes
		 * one span opaque and the remainder sets the next span's partial alpha. With 4 spans at
		 * progress 0.6, the budget is 2.4: the first two get 255, the third gets 0.4*255 = 102 and
		 * the fourth gets 0. Progress 0 hides every span and 1 shows them all.
		 */
		public void setProgress(final float progress) {
			final int size = mSpans.size();
			float alpha = size * 1.0f * progress;
			for (int i = 0; i < size; i++) {
				final MutableForegroundColorSpan mutableForegroundColorSpan = mSpans
						.get(i);
				if (alpha >= 1.0f) {
					mutableForegroundColorSpan.setAlpha(255);
					alpha -= 1.0f;
				} else {
					final int value = (int) (alpha * 255);
					mutableForegroundColorSpan.setAlpha(value);
					alpha = 0f;
				}
			}
		}

		/**
		 * Returns the value fixed in the constructor, 0; setProgress does not store its argument.
		 */
		public float getProgress() {
			return mProgress;
		}

	}

	/**
	 * Starts the image loader and rebuilds the background on a worker thread with the fragment's
	 * displayimageOptions. It does nothing else when the pitch-black theme is active.
	 */
	public class ReloadBgAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			
			initImageLoader();
			
			if (!HomeActivity.THEME
					.equalsIgnoreCase(ThemeEnum.PITCHBLACK.getValue())) {
				reloadBg(displayimageOptions);
			}

			return null;
		}

	}

}
