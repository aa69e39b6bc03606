/*
 * Base list adapter that adds the social actions of a news feed item: a full-screen comment dialog
 * with an optional image, a ballot vote dialog, a ballot creation form, and bookmark and follow
 * toggles. Each action runs on the UI thread, stores its target item in the shared newsFeed field,
 * and starts an AsyncTask that sends JSON or multipart data to the service endpoint. Except for
 * ballot creation, each task's onPostExecute checks the reply with successResponse. On success, or
 * for votes on either outcome, it records the change in HomeActivity.USER, saves that user with
 * UserUtils and shows a toast. Most tasks read newsFeed and the dialog views from fields only when
 * they run, so a second action started before an earlier task finishes changes what that earlier
 * task sends and updates.
 */
package com.zennero.vos.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zennero.vos.R;
import com.zennero.vos.activity.HomeActivity;
import com.zennero.vos.constants.ServiceEndPointEnum;
import com.zennero.vos.constants.ThemeEnum;
import com.zennero.vos.dto.BallotContainer;
import com.zennero.vos.dto.BaseContainer;
import com.zennero.vos.model.Ballot;
import com.zennero.vos.model.Bookmark;
import com.zennero.vos.model.NewsFeed;
import com.zennero.vos.model.NewsFeedComment;
import com.zennero.vos.model.NewsFollow;
import com.zennero.vos.model.Vote;
import com.zennero.vos.util.ImageUtils;
import com.zennero.vos.util.UserUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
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
 * Generic ArrayAdapter that keeps the views of the most recently opened dialog in fields, so the
 * listeners and tasks below act on that dialog. The constructor loads the fade animation, the
 * default shared preferences and the colour array once per adapter. It also stores the ImageLoader
 * singleton in a static field that the static setCommentImage needs.
 */
public class BaseAdapter<E> extends ArrayAdapter<E> {
	
	
	/**
	 * Shared by all instances and assigned only in the constructor, so setCommentImage needs at
	 * least one adapter to have been built first.
	 */
	protected static ImageLoader imageLoader; 
	protected static ImageLoadingListener animateFirstDisplayListener;
	/**
	 * Character budget shown by the comment counter, which displays this value minus the length of
	 * the typed text.
	 */
	private static int MAXCOMMENTSIZE = 400;
	
	/**
	 * The dialog view fields below are reassigned each time comment, voteBallot or createBallot
	 * inflates its layout; listeners and tasks read them when they run, so they use the most
	 * recently inflated dialog of that kind.
	 */
	protected ImageButton imageButtonCommentSubmit;
	protected ImageButton imageButtonCommentImage;
	protected TextView textViewSubmitComment;
	protected TextView textViewNewFeedTitle;
	protected TextView textViewBallotQuestion;
	protected TextView textViewBallotTags;
	protected TextView textViewBallotHashTags;
	protected TextView textViewCharCount;
	protected EditText editTextCommentInput;
	
	/**
	 * Static, so each comment dialog replaces it for every adapter instance; the comment tasks
	 * notify whichever adapter the latest dialog created.
	 */
	protected static NewsFeedCommentAdapter newsFeedCommentAdapter;
	protected ListView listViewCommentItems;
	
	/**
	 * The hosting activity; the camera and picker are started through it with
	 * startActivityForResult, so their results are delivered to that activity.
	 */
	protected final Activity context;
	/**
	 * Colour strings read once per adapter from R.array.colorArray in the constructor.
	 */
	protected final String[] imageBgColors;
	
	/**
	 * Target of the most recent action; it is set before each task starts and read by the tasks in
	 * doInBackground and onPostExecute rather than captured when the task is created.
	 */
	protected NewsFeed newsFeed;
	
	/**
	 * Text views that show the vote count and percentage for each choice, one per slot from A to
	 * D.
	 */
	protected TextView progressBarA;
	protected TextView progressBarB;
	protected TextView progressBarC;
	protected TextView progressBarD;
	
	protected RadioGroup radioGroupBallotSelections;
	
	protected RadioButton radioButtonBallotSelectionA;
	protected RadioButton radioButtonBallotSelectionB;
	protected RadioButton radioButtonBallotSelectionC;
	protected RadioButton radioButtonBallotSelectionD;
	
	/**
	 * Image to attach to the next comment; while it is non-null, submitting takes the multipart
	 * upload path, and both comment tasks reset it to null in onPostExecute.
	 */
	public static Uri CAPTUREDCOMMENTIMAGEURI;
	/**
	 * Fallback images for the preview; setCommentImage shows the first entry when
	 * CAPTUREDCOMMENTIMAGEURI is null.
	 */
	public static List<Uri> CAPTUREDCOMMENTIMAGEURIS;
	/**
	 * File-name prefix passed to ImageUtils.createImageFile for camera shots taken from the
	 * comment dialog.
	 */
	private static final String PREFIX_COMMENT_IMAGE = "image";
	
	/**
	 * Radio button that was checked when the vote was pressed; the vote task matches its text
	 * against the ballot selections, both to build the request and to bump the local count.
	 */
	protected RadioButton radioButtonBallotSelectionSelected;
	protected ImageButton imageButtonBallotVote;
	protected EditText editTextCreateBallotHashTags;
	protected EditText editTextSelectionDInput;
	protected EditText editTextSelectionCInput;
	protected EditText editTextSelectionBInput;
	protected EditText editTextSelectionAInput;
	protected EditText editTextBallotQuestionInput;
	protected ImageButton imageButtonCreateBallotSave;
	protected LinearLayout footer;
	
	protected SharedPreferences sharedPrefs;
	protected Animation animAlpha;
	/**
	 * Camera-or-gallery chooser; it is public and static, and each comment() call replaces it with
	 * a new one.
	 */
	public static AlertDialog alertDialogImageUpload;
	/**
	 * Preview of the comment image, assigned by comment() and read by the static setCommentImage;
	 * it stays null until a comment dialog has been opened.
	 */
	public static ImageView imageViewCommentImage;
	
	
	/**
	 * textViewResourceId and objects go straight to ArrayAdapter; the remaining lines load the
	 * per-adapter resources and store the loader singleton.
	 */
	public BaseAdapter(Activity context, int textViewResourceId, List<E> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.animAlpha = AnimationUtils.loadAnimation(context, R.anim.anim_alpha);
		this.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		imageBgColors = context.getResources().getStringArray(R.array.colorArray);
		imageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * Returns true only for HTTP 200 whose body parses as a BaseContainer with responseCode equal
	 * to SUCCESS in any letter case. A null response (a task's request failed), any other status,
	 * a missing code, or a JSON or read error all give false, so callers cannot tell these cases
	 * apart.
	 */
	protected boolean successResponse(HttpResponse response) {
		boolean responseValue=false;
		HttpEntity entity;
		String strLine;
		StringBuilder sb = new StringBuilder();
		// no response when the request failed
		if (response == null)
			return responseValue;
		StatusLine statusLine = response.getStatusLine();
		//ObjectMapper to parse JSON
        ObjectMapper mapper = new ObjectMapper();
		int statusCode = statusLine.getStatusCode();
		try {
			if (statusCode == HttpStatus.SC_OK) {
				entity = response.getEntity();
				InputStream instream = entity.getContent();
				// The body is read line by line and joined without line breaks; for JSON this is
				// harmless, since raw newlines can only sit between tokens.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(instream));
				while ((strLine = reader.readLine()) != null) {
					sb.append(strLine);
				}
				BaseContainer container = mapper.readValue(sb.toString(), new TypeReference<BaseContainer>() { });
				// Example: a 200 body whose responseCode is "success" yields true, while "ERROR"
				// or a missing code leaves false.
				if (container.getResponseCode() != null && container.getResponseCode().equalsIgnoreCase("SUCCESS")) {
					responseValue=true;
				}
			} 

		} catch (JsonParseException jpe) {
		} catch (JsonMappingException jme) {
		} catch (IOException e) {
		}
		
		return responseValue;
	}
	
	
	/**
	 * Parses a ballot-creation reply. On HTTP 200 it copies the server's ballots onto newsFeed
	 * together with the trimmed question and tags still held in the given edit texts, then returns
	 * true; any other status returns false and leaves newsFeed untouched. The reply's responseCode
	 * is not checked here. A null response makes getStatusLine throw, and read or parse errors
	 * propagate; CreateBallotAsyncTask catches and logs all of these.
	 */
	protected boolean retrieveBallot(HttpResponse response, NewsFeed newsFeed,EditText editTextBallotQuestionInput,EditText editTextCreateBallotHashTags) throws IllegalStateException, IOException {
		boolean isSuccess=false;
		HttpEntity entity;
		String strLine;
		StringBuilder sb = new StringBuilder();
		StatusLine statusLine = response.getStatusLine();
		
        //ObjectMapper to parse JSON
        ObjectMapper mapper = new ObjectMapper();
        
        int statusCode = statusLine.getStatusCode();
        
        if (statusCode == HttpStatus.SC_OK) {
            entity = response.getEntity();
            InputStream instream = entity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
            while ((strLine = reader.readLine()) != null) {
                sb.append(strLine);
            } 
            BallotContainer ballotContainer = mapper.readValue(sb.toString(), new TypeReference<BallotContainer>() { });
            
            //set ballot to item selected
            newsFeed.setBallots(ballotContainer.getBallots());
            // The question and tags come from the form inputs rather than from the reply; the
            // views keep their text after the dialog is cancelled, so they still hold what was
            // sent.
            newsFeed.setPollQuestion(editTextBallotQuestionInput.getText().toString().trim());
            newsFeed.setTags(editTextCreateBallotHashTags.getText().toString().trim());
            
            isSuccess=true;
        }
		else
			isSuccess=false;
            
		return isSuccess;
	}
	
	
	/**
	 * Opens a full-screen dialog with the item's comment list, an input box, a character counter,
	 * an image button and a submit button. The list adapter is built from newsFeed.getComments(),
	 * and the submit path edits that same list and then calls notifyDataSetChanged on the static
	 * adapter.
	 */
	protected void comment(NewsFeed newsFeed) {
		this.newsFeed = newsFeed;
		
		LayoutInflater li = LayoutInflater.from(context);
		View promptsView = li.inflate(R.layout.feed_comment_layout, null);
		textViewNewFeedTitle = (TextView)promptsView.findViewById(R.id.textViewNewsFeedTitle);
		textViewSubmitComment = (TextView)promptsView.findViewById(R.id.textViewSubmitComment);
		textViewCharCount = (TextView)promptsView.findViewById(R.id.textViewCharCount);
		imageButtonCommentSubmit = (ImageButton)promptsView.findViewById(R.id.imageButtonCommentSubmit);
		imageButtonCommentImage = (ImageButton)promptsView.findViewById(R.id.ImageButtonCommentImage);
		imageViewCommentImage = (ImageView)promptsView.findViewById(R.id.imageViewCommentImage);
		editTextCommentInput = (EditText)promptsView.findViewById(R.id.editTextCommentInput);
		
		
		
		textViewNewFeedTitle.setText(newsFeed.getTitle());
		
		// Both fonts are loaded from assets each time a dialog opens: OpenSans-Light for body text
		// and RobotoSlab-Light for the title.
		Typeface tfl = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");
		Typeface tfhl = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoSlab-Light.ttf");
		
		
		textViewNewFeedTitle.setTypeface(tfhl);
		editTextCommentInput.setTypeface(tfl);
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		
		alertDialogBuilder.setView(promptsView);
		listViewCommentItems = (ListView)promptsView.findViewById(R.id.listViewComments);
		newsFeedCommentAdapter = new NewsFeedCommentAdapter(context, newsFeed.getComments());
		footer = (LinearLayout)li.inflate(R.layout.comment_list_footer, null);
		// The footer is added before setAdapter, because on older platform versions adding a
		// footer afterwards throws; passing false for isSelectable keeps taps on it from counting
		// as item clicks.
		listViewCommentItems.addFooterView(footer, null, false);
		
	
		listViewCommentItems.setAdapter(newsFeedCommentAdapter);
		
		
		// Chooser rows come from ImageUtils.ITEMS; the click handler treats position 0 as the
		// camera and every other position as the gallery.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, ImageUtils.ITEMS);
		
		final AlertDialog alertDialog = alertDialogBuilder.create();
		
		// The chooser is styled with AlertDialogCustom through a ContextThemeWrapper, unlike the
		// plain comment dialog.
		final AlertDialog.Builder builderPhoto = new AlertDialog.Builder(new ContextThemeWrapper(this.context,R.style.AlertDialogCustom));
		builderPhoto.setAdapter( adapter, new DialogInterface.OnClickListener() {
		   public void onClick( DialogInterface dialog, int item ) {
		      //-- CAMERA --//
		      if (item==0) {
		    	  File file;
		    	 
				try {
					// The URI is stored in the static field before the camera starts, since the
					// shot only reaches the activity later through its result callback.
					file = ImageUtils.createImageFile(context, PREFIX_COMMENT_IMAGE);
					CAPTUREDCOMMENTIMAGEURI = Uri.fromFile(file);
					
				} catch (IOException e) {
					// no file for the picture: the camera is not started
					return;
				}
		    	  
		          Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		          i.putExtra(MediaStore.EXTRA_OUTPUT, CAPTUREDCOMMENTIMAGEURI);
		          // EXTRA_OUTPUT makes the camera write the full photo to the given file; request
		          // code 2 marks this result for the activity.
		          context.startActivityForResult(i, 2);
		      } 
		      //-- GALLERY --//
		      else {
		    	  //API 18
		    	  if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
		    		  Intent intent = new Intent(Intent.ACTION_PICK);
			          intent.setType("image/*");
			          context.startActivityForResult(intent, 3);  
		    	  }
		    	  else {
		    		  Intent intent = new Intent(Intent.ACTION_PICK);
			          intent.setType("image/*");
			          context.startActivityForResult(intent, 3);  
		    	  }
		    	  
		        }
		   }});
		
		
		alertDialogImageUpload = builderPhoto.create();
		
		
		// This button goes straight to the gallery picker with request code 3 rather than showing
		// the camera-or-gallery chooser.
		imageButtonCommentImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
        			Intent intent = new Intent(Intent.ACTION_PICK);
		            intent.setType("image/*");
		            context.startActivityForResult(intent, 3);  
       	    	  }
       	    	  else {
       	    		Intent intent = new Intent(Intent.ACTION_PICK);
		            intent.setType("image/*");
		            context.startActivityForResult(intent, 3);  
       	    	  }
        		
            }
        });
		
		
		// An empty input only shows a toast. Otherwise the request task is started and a local
		// copy of the comment is put at index 0 of the item's list. Because onPostExecute runs
		// later on this same UI thread, the insert always happens before a failed task removes
		// index 0.
		imageButtonCommentSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		NewsFeedComment newsFeedComment = new NewsFeedComment();
        		
        		// The check uses the raw length, so text made only of spaces passes; it is sent
        		// trimmed to an empty comment and kept untrimmed in the local copy.
        		if (editTextCommentInput.getText().length() == 0)
        			Toast.makeText(context, context.getResources().getString(R.string.empty_comment), Toast.LENGTH_SHORT).show();
        		else {
        			// A non-null image URI selects the multipart upload, and the local copy gets
        			// the local URI string as its photo URL.
        			if (CAPTUREDCOMMENTIMAGEURI != null) {
        				new SubmitCommentWithImageAsyncTask().execute(); 
        				newsFeedComment.setNewsFeedId(newsFeed.getId());
           	    		newsFeedComment.setGuid(UserUtils.loadUserGuid(context));
           	    		newsFeedComment.setComment(editTextCommentInput.getText().toString());
           	    		newsFeedComment.setNewsFeedCommentRatingPoints(0);
           	    		newsFeedComment.setCreatedDate(new Date());
           	    		newsFeedComment.setPhotoUrl(CAPTUREDCOMMENTIMAGEURI.toString());
           	    		newsFeed.getComments().add(0, newsFeedComment);
            			newsFeedCommentAdapter.notifyDataSetChanged();
            			// setImageResource(0) drops the preview drawable, and the view is hidden
            			// until another image is chosen.
            			imageViewCommentImage.setImageResource(0);
            			imageViewCommentImage.setVisibility(View.GONE);

            		} else {
       	    		// The task builds its own comment object from the edit text in doInBackground,
       	    		// so where execute sits among these setters does not change what is sent.
       	    		newsFeedComment.setNewsFeedId(newsFeed.getId());
       	    		newsFeedComment.setGuid(UserUtils.loadUserGuid(context));
       	    		newsFeedComment.setComment(editTextCommentInput.getText().toString());
        			new SubmitCommentAsyncTask().execute(); 
        			newsFeedComment.setNewsFeedCommentRatingPoints(0);
        			newsFeedComment.setCreatedDate(new Date());
        			//set active news feed's comment to put comment a top of comments
        			newsFeed.getComments().add(0, newsFeedComment);
        			newsFeedCommentAdapter.notifyDataSetChanged();
        		}
        			
        		}
        		
        		// toggleSoftInput flips the keyboard state, hiding it if it is shown and showing
        		// it if it is hidden; it runs on every tap, including the empty-input case.
        		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            	imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        });
		// Each dialog adds the one shared watcher to its new edit text, and the watcher writes to
		// whatever counter view the field holds at that moment.
		editTextCommentInput.addTextChangedListener(mTextEditorWatcher);
		
		
		// create alert dialog
		// show it
		alertDialog.show();
		// After show(), the dialog window is sized to the display's full width and height in
		// pixels, as returned by getSize.
		Display display = ((WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();    
		Point size = new Point();
		display.getSize(size);
		alertDialog.getWindow().setLayout(size.x, size.y);

	}
	
	
	/**
	 * Opens a full-screen dialog with the item's title, poll question, up to four choices with
	 * their current counts, and the item's tags. Voting sends the checked choice and closes the
	 * dialog.
	 */
	protected void voteBallot(NewsFeed newsFeed) {
		this.newsFeed = newsFeed;
		
		LayoutInflater li = LayoutInflater.from(context);
		View promptsView = li.inflate(R.layout.ballot_vote_layout, null);
		textViewNewFeedTitle = (TextView)promptsView.findViewById(R.id.textViewNewsFeedTitle);
		textViewBallotQuestion = (TextView)promptsView.findViewById(R.id.textViewBallotQuestion);
		radioGroupBallotSelections = (RadioGroup)promptsView.findViewById(R.id.radioGroupBallotSelections);
		radioButtonBallotSelectionA = (RadioButton)promptsView.findViewById(R.id.radioButtonSelectionA);
		radioButtonBallotSelectionB = (RadioButton)promptsView.findViewById(R.id.radioButtonSelectionB);
		radioButtonBallotSelectionC = (RadioButton)promptsView.findViewById(R.id.radioButtonSelectionC);
		radioButtonBallotSelectionD = (RadioButton)promptsView.findViewById(R.id.radioButtonSelectionD);
		textViewBallotTags = (TextView)promptsView.findViewById(R.id.textViewBallotTags);
		textViewBallotHashTags = (TextView)promptsView.findViewById(R.id.textViewBallotHashTags);
		imageButtonBallotVote = (ImageButton)promptsView.findViewById(R.id.imageButtonBallotVote);
				
		textViewNewFeedTitle.setText(newsFeed.getTitle());
		textViewBallotQuestion.setText(newsFeed.getPollQuestion());
		
		progressBarA = (TextView)promptsView.findViewById(R.id.progressBarA);
		progressBarB = (TextView)promptsView.findViewById(R.id.progressBarB);
		progressBarC = (TextView)promptsView.findViewById(R.id.progressBarC);
		progressBarD = (TextView)promptsView.findViewById(R.id.progressBarD);
		
		Typeface tfl = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");
		Typeface tfhl = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoSlab-Light.ttf");
		
		textViewNewFeedTitle.setTypeface(tfhl);
		textViewBallotQuestion.setTypeface(tfl);
		textViewBallotHashTags.setTypeface(tfl);
		progressBarA.setTypeface(tfl);
		progressBarB.setTypeface(tfl);
		progressBarC.setTypeface(tfl);
		progressBarD.setTypeface(tfl);
		
		//set ballot items
		if (newsFeed.getBallots() != null) {
			
			// When getBallots() is null none of this runs, so all four slots stay as the layout
			// defines them.
			List<Ballot> ballots = new ArrayList<Ballot>(newsFeed.getBallots());
			// The total sums the counts of every ballot, including any beyond the fourth or with
			// empty text, so the shown percentages can add up to less than 100.
			int totalVoteCount=0;
			for (Ballot ballot : ballots) {
				totalVoteCount+=ballot.getPollCount();
			}
			// Slot A is shown only if at least one ballot exists and its text is non-empty;
			// ballots are matched to slots by position. The percentage scales first and then uses
			// integer division: counts 1 and 2 give a total of 3, so A shows 1/3 and 33% and B
			// shows 2/3 and 66%. A zero total shows the fixed text 0/0 and 0% instead of dividing.
			if (ballots.size() >= 1 && !ballots.get(0).getSelection().isEmpty()) {
				radioButtonBallotSelectionA.setText(ballots.get(0).getSelection());
				if (totalVoteCount==0)
					progressBarA.setText(context.getResources().getString(R.string.votes) + " " + "0/0" + "   " + context.getResources().getString(R.string.percent) + " 0%");
				else 
					progressBarA.setText(context.getResources().getString(R.string.votes) + " " + ballots.get(0).getPollCount() + "/" + totalVoteCount + "   " + context.getResources().getString(R.string.percent) + " " + ((int)(ballots.get(0).getPollCount() * 100.0f) / totalVoteCount) + "%");
			}
			else {
				radioButtonBallotSelectionA.setVisibility(View.GONE);
				progressBarA.setVisibility(View.GONE);
			}
			
			// Slot B uses the second ballot under the same rule.
			if (ballots.size() >= 2 && !ballots.get(1).getSelection().isEmpty()) {
				radioButtonBallotSelectionB.setText(ballots.get(1).getSelection());
				if (totalVoteCount==0)
					progressBarB.setText(context.getResources().getString(R.string.votes) + " " + "0/0" + "   " + context.getResources().getString(R.string.percent) + " 0%");
				else 
					progressBarB.setText(context.getResources().getString(R.string.votes) + " " + ballots.get(1).getPollCount() + "/" + totalVoteCount + "   " + context.getResources().getString(R.string.percent) + " " + ((int)(ballots.get(1).getPollCount() * 100.0f) / totalVoteCount) + "%");
			}
			else {
				radioButtonBallotSelectionB.setVisibility(View.GONE);
				progressBarB.setVisibility(View.GONE);
			}
			
			// Slot C uses the third ballot under the same rule.
			if (ballots.size() >= 3 && !ballots.get(2).getSelection().isEmpty()) {
				radioButtonBallotSelectionC.setText(ballots.get(2).getSelection());
				if (totalVoteCount==0)
					progressBarC.setText(context.getResources().getString(R.string.votes) + " " + "0/0" + "   " + context.getResources().getString(R.string.percent) + " 0%");
				else 
					progressBarC.setText(context.getResources().getString(R.string.votes) + " " + ballots.get(2).getPollCount() + "/" + totalVoteCount + "   " + context.getResources().getString(R.string.percent) + " " + ((int)(ballots.get(2).getPollCount() * 100.0f) / totalVoteCount) + "%");
			}
			else {
				radioButtonBallotSelectionC.setVisibility(View.GONE);
				progressBarC.setVisibility(View.GONE);
			}
			
			// Slot D uses the fourth ballot under the same rule; a fifth or later ballot has no
			// slot but still counts in the total.
			if (ballots.size() >= 4 && !ballots.get(3).getSelection().isEmpty()) {
				radioButtonBallotSelectionD.setText(ballots.get(3).getSelection());
				if (totalVoteCount==0)
					progressBarD.setText(context.getResources().getString(R.string.votes) + " " + "0/0" + "   " + context.getResources().getString(R.string.percent) + " 0%");
				else 
					progressBarD.setText(context.getResources().getString(R.string.votes) + " " + ballots.get(3).getPollCount() + "/" + totalVoteCount + "   " + context.getResources().getString(R.string.percent) + " " + ((int)(ballots.get(3).getPollCount() * 100.0f) / totalVoteCount) + "%");
			}
			else {
				radioButtonBallotSelectionD.setVisibility(View.GONE);
				progressBarD.setVisibility(View.GONE);
			}
			
		}
		
		// if tags are null or empty then the tag views will not be visible 
		if (newsFeed.getTags() == null || newsFeed.getTags().isEmpty()) {
			textViewBallotTags.setVisibility(View.GONE);
			textViewBallotHashTags.setVisibility(View.GONE);
		}
		else {
			textViewBallotHashTags.setText(newsFeed.getTags());
		}
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		
		alertDialogBuilder.setView(promptsView);
		
		// create alert dialog
		final AlertDialog alertDialog = alertDialogBuilder.create();
		
		//-- Ballot Click --//
		imageButtonBallotVote.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		// getCheckedRadioButtonId gives -1 when nothing is checked, and findViewById with
        		// a negative id finds no view.
        		int selectedId = radioGroupBallotSelections.getCheckedRadioButtonId();
        		//get selected radio button from radioGroup
        		radioButtonBallotSelectionSelected = (RadioButton) radioGroupBallotSelections.findViewById(selectedId);
        		// With no option chosen there is nothing to send, and the dialog stays open.
        		if (radioButtonBallotSelectionSelected == null)
        			return;
    			// The dialog closes as soon as the task starts; the task still uses the vote
    			// button and selected radio button fields, which keep pointing at this dialog's
    			// views.
    			new SubmitVoteAsyncTask().execute();    		
        		alertDialog.cancel();
            }
        });
		
		// show it
		alertDialog.show();
		Display display = ((WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();    
		Point size = new Point();
		display.getSize(size);
		alertDialog.getWindow().setLayout(size.x, size.y);
	}
	
	
	/**
	 * Sends one vote for newsFeed with the checked choice, and keeps the vote button unclickable
	 * until the reply is handled.
	 */
	private class SubmitVoteAsyncTask extends AsyncTask<Void, Void, HttpResponse> {

		@Override
	    protected void onPreExecute() {
			imageButtonBallotVote.setClickable(false);
	    }

	    @Override
	    protected HttpResponse doInBackground(Void... params) {
	        final DefaultHttpClient httpClient = new DefaultHttpClient();
	        final HttpContext localContext = new BasicHttpContext();
	        HttpResponse httpResponse=null;
	        // PUT to the ballot vote path; the JSON body carries the feed id, the user guid and
	        // the chosen ballot id.
	        final HttpPut httpPut = new HttpPut(ServiceEndPointEnum.VEEDER_END_POINT.getValue() + "/activity/poll/ballot/vote.json");
	        try {
	        	Gson gson = new GsonBuilder().create();
	        	
	        	Vote vote = new Vote();
	        	vote.setNewsFeedId(newsFeed.getId());
           	    vote.setGuid(UserUtils.loadUserGuid(context));
           	    
           	    // The ballot id comes from the first ballot whose text equals the checked button's
           	    // text, ignoring case. If two choices have equal text the first one wins, and if
           	    // nothing matches the ballot id stays unset.
           	    for(Ballot ballot:newsFeed.getBallots()){
	      			if (ballot.getSelection().equalsIgnoreCase(radioButtonBallotSelectionSelected.getText().toString())) {
	      				vote.setBallotId(ballot.getId());
	      				break;
	      			}
	      		}
           	    
	        	// With no charset given, StringEntity encodes with the HttpClient default of
	        	// ISO-8859-1, whereas the create, follow and comment requests pass UTF-8.
	        	StringEntity stringEntity = new StringEntity(gson.toJson(vote));
	        	stringEntity.setContentType("application/json");
	        	stringEntity.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,
                       "application/json"));
	            httpPut.setEntity(stringEntity);
	            
	            httpResponse = httpClient.execute(httpPut, localContext);
	            
	        } catch (Exception e) {
	        	// Any failure is logged under the ActivitiesAdapter tag and returned as a null
	        	// response, which successResponse turns into false.
	        	Log.e(ActivitiesAdapter.class.getSimpleName(),(e.getMessage() == null ? "Vote error:"+newsFeed.getId() + ":" + UserUtils.loadUserGuid(context) : e.getMessage()));
	        	httpResponse = null;
	        } 
	        
	        return httpResponse;
	    }

	    @Override
	    protected void onPostExecute(HttpResponse response) {
	    	// Success bumps the local count of the same matching ballot, so reopening the dialog
	    	// shows it. Either outcome adds the item id to the user's voted list and saves the
	    	// user, and the failure case tells the user they voted before.
	    	if (successResponse(response)) {
	    		for(Ballot ballot:newsFeed.getBallots()){
	    			if (ballot.getSelection().equalsIgnoreCase(radioButtonBallotSelectionSelected.getText().toString())) {
	    				ballot.setPollCount(ballot.getPollCount() + 1); 
	    				break;
	    			}
	    		}
			    //set user ballotVotes
				HomeActivity.USER.getBallotsVotes().add(newsFeed.getId());
				
				UserUtils.saveUser(context, HomeActivity.USER);
	    		
				Toast.makeText(context, context.getResources().getString(R.string.thanks_for_vote), Toast.LENGTH_SHORT).show();
			}
			else {
				//Update user Cache voteed news feed id
				HomeActivity.USER.getBallotsVotes().add(newsFeed.getId());
				
				UserUtils.saveUser(context, HomeActivity.USER);
	    		
				Toast.makeText(context, context.getResources().getString(R.string.voted_before), Toast.LENGTH_SHORT).show();
			}
	    	// Re-enabled on both outcomes, even though its dialog is already closed.
	    	imageButtonBallotVote.setClickable(true);
	    }
	}
	
	/**
	 * Opens a full-screen form for a poll question, up to four choices and hashtags. Saving
	 * requires the question and choices A and B; choices C and D are optional.
	 */
	protected void createBallot(NewsFeed newsFeed) {
		
		this.newsFeed = newsFeed;
		LayoutInflater li = LayoutInflater.from(context);
		View promptsView = li.inflate(R.layout.ballot_create_layout, null);
		
		textViewNewFeedTitle = (TextView)promptsView.findViewById(R.id.textViewNewsFeedTitle);
		editTextBallotQuestionInput = (EditText)promptsView.findViewById(R.id.editTextBallotQuestionInput);
		editTextSelectionAInput = (EditText)promptsView.findViewById(R.id.editTextSelectionAInput);
		editTextSelectionBInput = (EditText)promptsView.findViewById(R.id.editTextSelectionBInput);
		editTextSelectionCInput = (EditText)promptsView.findViewById(R.id.editTextSelectionCInput);
		editTextSelectionDInput = (EditText)promptsView.findViewById(R.id.editTextSelectionDInput);
		editTextCreateBallotHashTags = (EditText)promptsView.findViewById(R.id.editTextCreateBallotHashTags);
		imageButtonCreateBallotSave = (ImageButton)promptsView.findViewById(R.id.imageButtonCreateBallotSave);
		
		textViewNewFeedTitle.setText(newsFeed.getTitle());
		
		Typeface tfl = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");
		Typeface tfhl = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoSlab-Light.ttf");
		
		textViewNewFeedTitle.setTypeface(tfhl);
		editTextBallotQuestionInput.setTypeface(tfl);
		editTextSelectionAInput.setTypeface(tfl);
		editTextSelectionBInput.setTypeface(tfl);
		editTextSelectionCInput.setTypeface(tfl);
		editTextSelectionDInput.setTypeface(tfl);
		editTextCreateBallotHashTags.setTypeface(tfl);
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		
		alertDialogBuilder.setView(promptsView);
		
		// create alert dialog
		final AlertDialog alertDialog = alertDialogBuilder.create();

		imageButtonCreateBallotSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		// Only the raw lengths are checked, so a field holding only spaces counts as
        		// filled and is sent trimmed to empty.
        		if (editTextBallotQuestionInput.getText().length() == 0 || editTextSelectionAInput.getText().length() == 0 || editTextSelectionBInput.getText().length() == 0)
        			Toast.makeText(context, context.getResources().getString(R.string.needs_question_selections), Toast.LENGTH_SHORT).show();
        		else {
        			// The dialog is cancelled at once; the task reads the edit-text fields later,
        			// and they keep their text after the dialog closes.
        			new CreateBallotAsyncTask().execute();
        			alertDialog.cancel();
        		}
            }
        });
		
		// create alert dialog
		// show it
		alertDialog.show();
		Display display = ((WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();    
		Point size = new Point();
		display.getSize(size);
		alertDialog.getWindow().setLayout(size.x, size.y);
	}
	
	/**
	 * Sends the new poll for newsFeed and, through retrieveBallot, copies the server's ballots
	 * back onto the item. The save button stays unclickable until the reply is handled.
	 */
	private class CreateBallotAsyncTask extends AsyncTask<Void, Void, HttpResponse> {

		@Override
	    protected void onPreExecute() {
			imageButtonCreateBallotSave.setClickable(false);
	    }

	    @Override
	    protected HttpResponse doInBackground(Void... params) {
	        final DefaultHttpClient httpClient = new DefaultHttpClient();
	        HttpResponse httpResponse=null;
	        final HttpContext localContext = new BasicHttpContext();
	        // PUT to the ballot create path; the body holds the user guid, feed id, trimmed
	        // question, trimmed tags and the list of choices.
	        final HttpPut httpPut = new HttpPut(ServiceEndPointEnum.VEEDER_END_POINT.getValue() + "/activity/poll/ballot/create.json");
	        try {
	        	BallotContainer ballotContainer = new BallotContainer();
	        	ballotContainer.setUserGuid(UserUtils.loadUserGuid(context));
	        	ballotContainer.setNewsFeedId(newsFeed.getId());
	        	ballotContainer.setPollQuestion(editTextBallotQuestionInput.getText().toString().trim());
	        	ballotContainer.setTags(editTextCreateBallotHashTags.getText().toString().trim());
	        	
	        	// This object only carries the feed id that is copied into each ballot.
	        	NewsFeed news = new NewsFeed();
				news.setId(newsFeed.getId());
				
				// Ballots are added in A-to-D order and empty inputs are skipped; with A, B and D
				// filled, the list holds three ballots and D's text sits at index 2.
				List<Ballot> ballots = new ArrayList<Ballot>();
				// Each input gets a fresh Ballot with the feed id and its trimmed text; the
				// emptiness test runs before trimming.
				Ballot ballot = new Ballot();
				if (!editTextSelectionAInput.getText().toString().isEmpty()) {
					ballot.setNewsFeedId(news.getId());
					ballot.setSelection(editTextSelectionAInput.getText().toString().trim());
					ballots.add(ballot);
				}
				
				ballot = new Ballot();
				if (!editTextSelectionBInput.getText().toString().isEmpty()) {
					ballot.setNewsFeedId(news.getId());
					ballot.setSelection(editTextSelectionBInput.getText().toString().trim());
					ballots.add(ballot);
				}
				
				ballot = new Ballot();
				if (!editTextSelectionCInput.getText().toString().isEmpty()) {
					ballot.setNewsFeedId(news.getId());
					ballot.setSelection(editTextSelectionCInput.getText().toString().trim());
					ballots.add(ballot);
				}
				
				ballot = new Ballot();
				if (!editTextSelectionDInput.getText().toString().isEmpty()) {
					ballot.setNewsFeedId(news.getId());
					ballot.setSelection(editTextSelectionDInput.getText().toString().trim());
					ballots.add(ballot);
				}	
				
				ballotContainer.setBallots(ballots);
	        	
	        	Gson gson = new GsonBuilder().create();
	        	// UTF-8 is given explicitly, so non-Latin question and choice text is kept in the
	        	// request.
	        	StringEntity stringEntity = new StringEntity(gson.toJson(ballotContainer), HTTP.UTF_8);
	        	
	        	stringEntity.setContentType("application/json");
	        	stringEntity.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,
                        "application/json"));
	            httpPut.setEntity(stringEntity);
	            
	            httpResponse = httpClient.execute(httpPut, localContext);
	            
	        } catch (Exception e) {
	        	// Failures are logged under the NewsFeedAdapter tag and returned as null, which
	        	// retrieveBallot then meets as a null response.
	        	Log.e(NewsFeedAdapter.class.getSimpleName(),(e.getMessage() == null ? "Ballot error:"+newsFeed.getId() + ":" + UserUtils.loadUserGuid(context) : e.getMessage()));
	        	httpResponse = null;
	        } 
	        
	        return httpResponse;
	    }

	    @Override
	    protected void onPostExecute(HttpResponse response) {
	    	
	    	
	    	// retrieveBallot throws on a null response or an unreadable body; the catch logs it
	    	// and shows no toast, and the save button is re-enabled either way.
	    	try {
	    		if (retrieveBallot(response, newsFeed, editTextBallotQuestionInput, editTextCreateBallotHashTags)) {
	    			Toast.makeText(context, context.getResources().getString(R.string.thanks_for_poll), Toast.LENGTH_SHORT).show();
	    			// Redraws this adapter's rows so they pick up newsFeed's new ballots, question
	    			// and tags.
	    			notifyDataSetChanged();
	    		}
				else
					Toast.makeText(context, context.getResources().getString(R.string.poll_already_created), Toast.LENGTH_SHORT).show(); 
	    		
	    	} catch(Exception e) {
	    		Log.e(NewsFeedAdapter.class.getSimpleName(),(e.getMessage() == null ? "Ballot error:"+newsFeed.getId() + ":" + UserUtils.loadUserGuid(context) : e.getMessage()));
	    	}
	    	
	    	imageButtonCreateBallotSave.setClickable(true);
	    	
	    }
	}
	
	/**
	 * Toggles a bookmark. Membership is checked in the user stored by UserUtils.loadUser, and the
	 * icon switches at once, before the server answers; the task changes HomeActivity.USER only on
	 * success. The non-bookmarked icon depends on the theme, while the bookmarked icon does not.
	 */
	protected void bookmarkSelected(NewsFeed newsFeed, ImageView imageViewBookmark) {
		if (UserUtils.loadUser(context).getBookmarks().contains(newsFeed.getId())) { 
			unbookmark(newsFeed);
	 		if (HomeActivity.THEME.equalsIgnoreCase(ThemeEnum.LIGHT.getValue()))
	 			imageViewBookmark.setImageResource(R.drawable.bookmark);
	 		else
	 			imageViewBookmark.setImageResource(R.drawable.bookmark_dark);
	 			
	 	} else {
	 		bookmark(newsFeed);
	 		imageViewBookmark.setImageResource(R.drawable.unbookmark);
	    }
	}
	
	/**
	 * PUT of the feed id and guid to the bookmark save path. Every failure, a network error
	 * included, is reported with the already-bookmarked toast.
	 */
	protected class BookmarkAsyncTask extends AsyncTask<Void, Void, HttpResponse> {

	    @Override
	    protected void onPreExecute() {
	       
	    }

	    @Override
	    protected HttpResponse doInBackground(Void... params) {
	        final DefaultHttpClient httpClient = new DefaultHttpClient();
	        final HttpContext localContext = new BasicHttpContext();
	        HttpResponse httpResponse=null;
	        final HttpPut httpPut;
	    	httpPut = new HttpPut(ServiceEndPointEnum.VEEDER_END_POINT.getValue() + "/activity/bookmark/save.json");
	        try {
	        	//Convert object into JSON
	        	Gson gson = new GsonBuilder().create();
	        	
	        	Bookmark bookmark = new Bookmark();
	        	bookmark.setNewsFeedId(newsFeed.getId());
	        	bookmark.setGuid(UserUtils.loadUserGuid(context));
	        	StringEntity stringEntity = new StringEntity(gson.toJson(bookmark));
	        	
	        	stringEntity.setContentType("application/json");
	        	stringEntity.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,
                        "application/json"));
	            httpPut.setEntity(stringEntity);
	           
	            httpResponse = httpClient.execute(httpPut, localContext);
	            
	        } catch (Exception e) {
	        	Log.e(NewsFeedAdapter.class.getSimpleName(),(e.getMessage() == null ? "Bookmark error:"+newsFeed.getId() + ":" + UserUtils.loadUserGuid(context) : e.getMessage()));
	        	httpResponse = null;
	        } 
	        
	        return httpResponse;
	    }

	    @Override
	    protected void onPostExecute(HttpResponse response) {    	
	    	
	    	if (!successResponse(response)) {
	    		Toast.makeText(context, context.getResources().getString(R.string.already_bookmarked), Toast.LENGTH_SHORT).show();
	    	}
	    	else {
	    		// Adds the id to the in-memory user and then persists it, so later loadUser checks
	    		// see the bookmark.
	    		HomeActivity.USER.getBookmarks().add(newsFeed.getId());
	    		UserUtils.saveUser(context, HomeActivity.USER);
	    		Toast.makeText(context, context.getResources().getString(R.string.bookmarked), Toast.LENGTH_SHORT).show();
	    	}
	    }
	}
	
	/**
	 * PUT to the bookmark remove path; on failure it shows no toast and leaves the local user
	 * unchanged, while the icon has already flipped.
	 */
	protected class UnbookmarkAsyncTask extends AsyncTask<Void, Void, HttpResponse> {

	    @Override
	    protected void onPreExecute() {
	        
	    }

	    @Override
	    protected HttpResponse doInBackground(Void... params) {
	        final DefaultHttpClient httpClient = new DefaultHttpClient();
	        HttpResponse httpResponse = null;
	        final HttpContext localContext = new BasicHttpContext();
	        final HttpPut httpPut = new HttpPut(ServiceEndPointEnum.VEEDER_END_POINT.getValue() + "/activity/bookmark/remove.json");
	        try {
	        	//Convert object into JSON
	        	Gson gson = new GsonBuilder().create();
	        	
	        	Bookmark bookmark = new Bookmark();
	        	bookmark.setNewsFeedId(newsFeed.getId());
	        	bookmark.setGuid(UserUtils.loadUserGuid(context));
	        	StringEntity stringEntity = new StringEntity(gson.toJson(bookmark));
	        	
	        	stringEntity.setContentType("application/json");
	        	stringEntity.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,
                        "application/json"));
	            httpPut.setEntity(stringEntity);
	           
	            httpResponse = httpClient.execute(httpPut, localContext);
	        } catch (Exception e) {
	        	Log.e(BookmarkAdapter.class.getSimpleName(),(e.getMessage() == null ? "Unbookmark error:" : e.getMessage()));
	        	httpResponse = null;
	        }
	        
	        return httpResponse;
	    }

	    @Override
	    protected void onPostExecute(HttpResponse response) {  
	    	if (successResponse(response)) {
		    	// Updates the in-memory user and then persists it, so the next bookmarkSelected
		    	// call sees the item as not bookmarked.
		    	HomeActivity.USER.getBookmarks().remove(newsFeed.getId());
	    		UserUtils.saveUser(context, HomeActivity.USER);
	    		Toast.makeText(context, context.getResources().getString(R.string.unbookmarked), Toast.LENGTH_SHORT).show();
	    	} 
	    }
	}
	
	
	/**
	 * Both helpers set the shared newsFeed before starting the task, because the task reads that
	 * field rather than taking the item as an argument.
	 */
	private void bookmark(NewsFeed newsFeed) {
    	this.newsFeed = newsFeed;
    	new BookmarkAsyncTask().execute(); 
	}
	
	private void unbookmark(NewsFeed newsFeed) {
		this.newsFeed = newsFeed;
		new UnbookmarkAsyncTask().execute(); 
	}
	
	
	
	
	
/**
 * Toggles following the item's source. Membership is tested by newsFeed.getSource() in the stored
 * user's following list, and the icon switches before the server answers. The not-following icon
 * depends on the theme.
 */
protected void followSelected(NewsFeed newsFeed, ImageView imageViewFollow) {
		
		if (UserUtils.loadUser(context).getFollowing().contains(newsFeed.getSource())) { 
			unfollow(newsFeed);
			if (HomeActivity.THEME.equalsIgnoreCase(ThemeEnum.LIGHT.getValue()))
				imageViewFollow.setImageResource(R.drawable.follow);
			else
				imageViewFollow.setImageResource(R.drawable.follow_dark);
	 			
	 	} else {
	 		follow(newsFeed);
			imageViewFollow.setImageResource(R.drawable.unfollow);
	    }
	}
	
	/**
	 * PUT of the source and guid to the follow path; the source is read from the shared newsFeed
	 * while the task runs.
	 */
	protected class FollowAsyncTask extends AsyncTask<Void, Void, HttpResponse> {

	    @Override
	    protected void onPreExecute() {
	       
	    }

	    @Override
	    protected HttpResponse doInBackground(Void... params) {
	        final DefaultHttpClient httpClient = new DefaultHttpClient();
	        final HttpContext localContext = new BasicHttpContext();
	        HttpResponse httpResponse=null;
	        final HttpPut httpPut;
	        httpPut = new HttpPut(ServiceEndPointEnum.VEEDER_END_POINT.getValue() + "/following/news/source/follow.json");
	        try {
	        	Gson gson = new GsonBuilder().create();
	            
	        	NewsFollow newsFollow = new NewsFollow();
	        	newsFollow.setSource(newsFeed.getSource());
	        	newsFollow.setGuid(UserUtils.loadUserGuid(context));
	        	StringEntity stringEntity = new StringEntity(gson.toJson(newsFollow), HTTP.UTF_8);
	        	stringEntity.setContentType("application/json");
	        	stringEntity.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,
                        "application/json"));
	            httpPut.setEntity(stringEntity);
	            
	            httpResponse = httpClient.execute(httpPut, localContext);
	        } catch (Exception e) {
	        	Log.e(NewsFeedAdapter.class.getSimpleName(),(e.getMessage() == null ? "Follow error:"+newsFeed.getSource()  + ":" + UserUtils.loadUserGuid(context) : e.getMessage()));
	        	httpResponse = null;
	        } 
	        
	        return httpResponse;
	    }

	    @Override
	    protected void onPostExecute(HttpResponse response) { 
	    	if (successResponse(response)) {
	    		// Only a successful reply adds the source to the cached user and saves it; a
	    		// failure shows no toast.
	    		HomeActivity.USER.getFollowing().add(newsFeed.getSource());
	    		UserUtils.saveUser(context, HomeActivity.USER);
	    		Toast.makeText(context, context.getResources().getString(R.string.following), Toast.LENGTH_SHORT).show();
	    	}	 
	    }
	}
	
	/**
	 * Takes the source in its constructor, so a later change to the shared newsFeed does not alter
	 * which source is unfollowed.
	 */
	protected class UnfollowAsyncTask extends AsyncTask<Void, Void, HttpResponse> {

		String source;
		
		public UnfollowAsyncTask(String source) {
			this.source = source;
		}
		
	    @Override
	    protected void onPreExecute() {
	        
	    }

	    @Override
	    protected HttpResponse doInBackground(Void... params) {
	        final DefaultHttpClient httpClient = new DefaultHttpClient();
	        final HttpContext localContext = new BasicHttpContext();
	        HttpResponse httpResponse=null;
	        final HttpPut httpPut = new HttpPut(ServiceEndPointEnum.VEEDER_END_POINT.getValue() + "/following/news/source/unfollow.json");
	        
	        try {
	        	Gson gson = new GsonBuilder().create();
	            
	        	NewsFollow newsFollow = new NewsFollow();
	        	newsFollow.setSource(source);
	        	newsFollow.setGuid(UserUtils.loadUserGuid(context));
	        	StringEntity stringEntity = new StringEntity(gson.toJson(newsFollow), HTTP.UTF_8);
	        	stringEntity.setContentType("application/json");
	        	stringEntity.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,
                        "application/json"));
	            httpPut.setEntity(stringEntity);
	            
	            httpResponse = httpClient.execute(httpPut, localContext);
	            
	            
	        } catch (Exception e) {
	        	// httpResponse stays null here, because it is only assigned when execute returns.
	        	Log.e(NewsFeedAdapter.class.getSimpleName(),(e.getMessage() == null ? "Unfollow error:" : e.getMessage()));
	        }
	        
	        return httpResponse;
	    }

	    @Override
	    protected void onPostExecute(HttpResponse response) {  
	    	if (successResponse(response)) {
	    		// Removes the source captured at construction from the cached user's following
	    		// list, then persists the user.
	    		HomeActivity.USER.getFollowing().remove(source);
	    		UserUtils.saveUser(context, HomeActivity.USER);
	    		Toast.makeText(context, context.getResources().getString(R.string.unfollowed), Toast.LENGTH_SHORT).show();
	    	} 
	    }
	}
	
	private void follow(NewsFeed newsFeed) {
		this.newsFeed = newsFeed;
		new FollowAsyncTask().execute();
	}
	
	private void unfollow(NewsFeed newsFeed) {
		this.newsFeed = newsFeed;
		// The source is fixed when the task is created, unlike the follow task, which reads it
		// later.
		new UnfollowAsyncTask(this.newsFeed.getSource()).execute();
	}
	
	/**
	 * Static and public, so it can run without an adapter reference; it relies on imageLoader
	 * having been set by some constructor. It previews the captured image if both the view and the
	 * URI are set, otherwise the first URI of the list, and otherwise hides the preview.
	 */
	public static void setCommentImage() {
		
    	
		if (imageViewCommentImage != null && CAPTUREDCOMMENTIMAGEURI != null) {
			// Clearing the disc cache first keeps the loader from serving an earlier cached copy
			// for the same URI string.
			imageLoader.getDiscCache().clear();
			imageLoader.displayImage(CAPTUREDCOMMENTIMAGEURI.toString(), imageViewCommentImage, animateFirstDisplayListener);
			imageViewCommentImage.setVisibility(View.VISIBLE);
		} else {
			// Reached only when the view or the single URI is null; the view check is repeated
			// because either one could be the missing value.
			if (imageViewCommentImage != null && CAPTUREDCOMMENTIMAGEURIS != null && !CAPTUREDCOMMENTIMAGEURIS.isEmpty()) {
				imageLoader.displayImage(CAPTUREDCOMMENTIMAGEURIS.get(0).toString(), imageViewCommentImage, animateFirstDisplayListener);
				imageViewCommentImage.setVisibility(View.VISIBLE);
			} else if (imageViewCommentImage != null)
				imageViewCommentImage.setVisibility(View.GONE);
		}
    }
	
	/**
	 * Uploads the comment text and the selected image as one multipart POST; both dialog buttons
	 * stay unclickable until the reply is handled.
	 */
	private class SubmitCommentWithImageAsyncTask extends AsyncTask<Void, Void, HttpResponse> {
		NewsFeedComment newsFeedComment;

	    @Override
	    protected void onPreExecute() {
	    	
			imageButtonCommentSubmit.setClickable(false);
			imageButtonCommentImage.setClickable(false);
	    }

	    @Override
	    protected HttpResponse doInBackground(Void... params) {
	        final DefaultHttpClient httpClient = new DefaultHttpClient();
	        final HttpContext localContext = new BasicHttpContext();
	        final HttpPost posttRequest;
	    	final Bitmap photo;
	    	FileOutputStream fileOut = null;
	    	// The image is re-encoded into one fixed file in the external storage root, which
	    	// every upload overwrites; the file is named .png but holds JPEG data and is labelled
	    	// image/jpeg.
	    	File file = new File(Environment.getExternalStorageDirectory(), "tmp_photo" + ".png");
        	Gson gson;
	        posttRequest = new HttpPost(ServiceEndPointEnum.VEEDER_END_POINT.getValue() + "/comment/save/withimage.json");
	 	        
    	    HttpResponse response = null;
	        
	        try {
	        
	        	// Opening the stream first creates or truncates the file, even when the image then
	        	// fails to load.
	        	fileOut = new FileOutputStream(file);
	        	// compress the selected image into the temporary upload file
                photo = imageLoader.loadImageSync(CAPTUREDCOMMENTIMAGEURI.toString());
                // null when the image is missing or cannot be decoded
                if (photo == null)
                	throw new FileNotFoundException(CAPTUREDCOMMENTIMAGEURI.toString());
                // JPEG at quality 50 of 100 keeps the upload smaller at the cost of detail.
                photo.compress(Bitmap.CompressFormat.JPEG, 50, fileOut);
                    	
        		// BROWSER_COMPATIBLE mode writes part headers the way browsers do; the parts are
        		// image, which is the file, and commentJson, which is the comment as UTF-8 JSON.
        		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);//with image
        		
        		ContentBody cbFile = new FileBody(file, "image/jpeg");
	    		reqEntity.addPart("image", cbFile);
	    		
	    		gson = new GsonBuilder().create();
		    
	    		newsFeedComment = new NewsFeedComment();
            	newsFeedComment.setNewsFeedId(newsFeed.getId());
            	newsFeedComment.setGuid(UserUtils.loadUserGuid(context));
            	newsFeedComment.setComment(editTextCommentInput.getText().toString().trim());
                    
	    		reqEntity.addPart("commentJson", new StringBody(gson.toJson(newsFeedComment), Charset.forName(HTTP.UTF_8)));
	    		posttRequest.setEntity(reqEntity);
	    		response = httpClient.execute(posttRequest, localContext);
	        } catch (FileNotFoundException e) {
	        	// Each caught failure leaves response null, which successResponse reads as a
	        	// failed upload.
	        	Log.e("FileNotFoundException", e.toString());
	        } catch (ClientProtocolException e) {
	        	Log.e("ClientProtocolException", e.toString());
            } catch (IOException e) {
            	Log.e("IOException", e.toString());
            } finally {
            	// The finally block flushes and closes the stream on every path, after the request
            	// has already read the file.
            	if (fileOut != null) {
            		try {
            			//close output stream
            			fileOut.flush();
            			fileOut.close();
            		} catch (IOException e) {
            			Log.e("IOException", e.toString());
            		}
            	}
            }
	        
	        return response;

	    }

	    @Override
	    protected void onPostExecute(HttpResponse response) {    	
	    	
	    	// Cleared first, so the next comment is text-only unless a new image is chosen.
	    	CAPTUREDCOMMENTIMAGEURI = null;
	    	if (!successResponse(response)) {
	    		Toast.makeText(context, context.getResources().getString(R.string.try_again),Toast.LENGTH_SHORT).show();
	    		// Failure removes index 0, where the submit handler put the local copy, and
	    		// refreshes the list.
	    		newsFeed.getComments().remove(0);
				newsFeedCommentAdapter.notifyDataSetChanged();
			}
			else {
				// Success adds the item id to the cached user's commented list and then saves the
				// user.
				HomeActivity.USER.getComments().add(newsFeed.getId());
				UserUtils.saveUser(context, HomeActivity.USER);
				Toast.makeText(context, context.getResources().getString(R.string.thanks_for_comment), Toast.LENGTH_SHORT).show();
			}
			
	    	// Clearing the input also fires the watcher, which resets the counter to 400.
	    	editTextCommentInput.setText(null);
			
	    	imageButtonCommentSubmit.setClickable(true);
	    	imageButtonCommentImage.setClickable(true);

	    } 
	    
	}
	
/**
 * Text-only variant: a JSON PUT of the trimmed comment, with the same reply handling as the image
 * task.
 */
private class SubmitCommentAsyncTask extends AsyncTask<Void, Void, HttpResponse> {
		NewsFeedComment newsFeedComment;

	    @Override
	    protected void onPreExecute() {
	    	
			imageButtonCommentSubmit.setClickable(false);
			imageButtonCommentImage.setClickable(false);
	    }

	    @Override
	    protected HttpResponse doInBackground(Void... params) {
	        final DefaultHttpClient httpClient = new DefaultHttpClient();
	        final HttpContext localContext = new BasicHttpContext();
	        final HttpPut httpPut;
	        Gson gson;
	        HttpResponse httpResponse=null; 
	        // PUT to the plain comment save path; the body is the UTF-8 JSON of the feed id, guid
	        // and trimmed text.
	        httpPut = new HttpPut(ServiceEndPointEnum.VEEDER_END_POINT.getValue() + "/comment/save.json");
    	
	        try {
	    		gson = new GsonBuilder().create();
	    		
	    		newsFeedComment = new NewsFeedComment();
            	newsFeedComment.setNewsFeedId(newsFeed.getId());
            	newsFeedComment.setGuid(UserUtils.loadUserGuid(context));
            	newsFeedComment.setComment(editTextCommentInput.getText().toString().trim());
                    
                StringEntity stringEntity = new StringEntity(gson.toJson(newsFeedComment), HTTP.UTF_8);
                stringEntity.setContentType("application/json");
                stringEntity.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,
                                "application/json"));
                httpPut.setEntity(stringEntity);
	    		
	    		httpResponse = httpClient.execute(httpPut, localContext);
	        } catch (Exception e) {
	        	Log.e(NewsFeedAdapter.class.getSimpleName(),(e.getMessage() == null ? "Comment error:"+newsFeed.getId() + ":" + UserUtils.loadUserGuid(context) : e.getMessage()));
	        	httpResponse = null;
	        } 
	        
	        return httpResponse;

	    }

	    @Override
	    protected void onPostExecute(HttpResponse response) {    	
	    	
	    	CAPTUREDCOMMENTIMAGEURI = null;
	    	if (!successResponse(response)) {
	    		Toast.makeText(context, context.getResources().getString(R.string.try_again),Toast.LENGTH_SHORT).show();
	    		// As in the image task, a failure drops the local copy at index 0 and refreshes
	    		// the list.
	    		newsFeed.getComments().remove(0);
				newsFeedCommentAdapter.notifyDataSetChanged();
			}
			else {
				HomeActivity.USER.getComments().add(newsFeed.getId());
				UserUtils.saveUser(context, HomeActivity.USER);
				Toast.makeText(context, context.getResources().getString(R.string.thanks_for_comment), Toast.LENGTH_SHORT).show();
			}
			
	    	// Setting null empties the input and, through the watcher, resets the counter to the
	    	// full budget.
	    	editTextCommentInput.setText(null);
			
	    	imageButtonCommentSubmit.setClickable(true);
	    	imageButtonCommentImage.setClickable(true);

	    }
	}
	
	/**
	 * On each change the counter shows MAXCOMMENTSIZE minus the current length: 15 characters show
	 * 385, and past 400 the value goes negative, since nothing here limits input.
	 */
	private final TextWatcher mTextEditorWatcher = new TextWatcher() {
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }

	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    	textViewCharCount.setText(String.valueOf(MAXCOMMENTSIZE - s.length()));
	    }

	    public void afterTextChanged(Editable s) {
	    }
	};

}
