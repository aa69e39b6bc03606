/*
 * Binds a list of NewsFeedComment items to profile comment rows and connects each row's buttons to
 * network actions. getView inflates a row and caches its child views in a ViewHolder. It then
 * fills the row from the comment at that position, or turns it into a no-comment placeholder when
 * the text or created date is missing. Vote clicks go through voteUpSelected and voteDownSelected,
 * which update the vote map of HomeActivity.USER, save it, adjust the comment's local points,
 * start a SubmitRatingAsyncTask and rebind the list. Report clicks start a SubmitReportAsyncTask,
 * and both tasks run their HTTP call in the background and hand the response to successResponse on
 * the UI thread.
 */
package com.zennero.vos.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zennero.vos.R;
import com.zennero.vos.activity.HomeActivity;
import com.zennero.vos.activity.LandingActivity;
import com.zennero.vos.activity.LoadArticleActivity;
import com.zennero.vos.activity.WebViewActivity;
import com.zennero.vos.constants.ServiceEndPointEnum;
import com.zennero.vos.model.NewsFeedComment;
import com.zennero.vos.model.NewsFeedCommentRating;
import com.zennero.vos.util.UserUtils;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class ProfileCommentAdapter extends BaseAdapter<NewsFeedComment> {

  /**
   * getView uses this to look up the comment for a position; it is the same list instance that the
   * constructor passes to super.
   */
  private final List<NewsFeedComment> commentList;

  public ProfileCommentAdapter(final Activity context,
      final List<NewsFeedComment> commentList) {
    super(context, R.layout.profile_comment_item, commentList);
    this.commentList = commentList;
  }

  @SuppressWarnings("deprecation")
  @Override
  public View getView(final int position, final View convertView, final ViewGroup parent) {
    // A non-null convertView is a recycled row that already carries a ViewHolder tag, so only the
    // fill step runs for it. Every view it shows must therefore be set on every bind, not only
    // when a value is present.
    View rowView = convertView;

    // Reuse views
    if (rowView == null) {
      LayoutInflater inflater = context.getLayoutInflater();
      rowView = inflater.inflate(R.layout.profile_comment_item, null);
      // Configure view holder
      ViewHolder viewHolder = new ViewHolder();
      viewHolder.article = (ImageView) rowView.findViewById(R.id.imageViewItemArticle);
      viewHolder.report = (ImageView) rowView.findViewById(R.id.imageViewItemReport);
      viewHolder.upvote = (ImageView) rowView.findViewById(R.id.imageViewItemUpVote);
      viewHolder.downvote = (ImageView) rowView.findViewById(R.id.imageViewItemDownVote);
      viewHolder.username = (TextView) rowView.findViewById(R.id.textViewItemDisplayName);
      viewHolder.userPhoto = (ImageView) rowView.findViewById(R.id.imageViewItemUserPhoto);
      viewHolder.image1 = (ImageView) rowView.findViewById(R.id.imageViewItemImage1);
      viewHolder.comment = (TextView) rowView.findViewById(R.id.textViewItemComment);
      viewHolder.time = (TextView) rowView.findViewById(R.id.textViewItemTimeAgo);
      viewHolder.points = (TextView) rowView.findViewById(R.id.textViewItemPoints);

      // Change fonts
      Typeface tfl = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");
      Typeface tfb = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Bold.ttf");
      Typeface tfhl =
          Typeface.createFromAsset(context.getAssets(), "fonts/RobotoSlab-Light.ttf");
      // Fonts are applied only when a row is first inflated; recycled rows keep them, so binding
      // never recreates typefaces.
      viewHolder.username.setTypeface(tfb);
      viewHolder.comment.setTypeface(tfl);
      viewHolder.time.setTypeface(tfl);
      viewHolder.points.setTypeface(tfhl);

      // getTag below casts this tag straight to ViewHolder, so every inflated row must have it set
      // before the fill step.
      rowView.setTag(viewHolder);
    }

    // Fill data
    ViewHolder holder = (ViewHolder) rowView.getTag();
    final NewsFeedComment newsFeedComment = commentList.get(position);
    // A row counts as real only when both the comment text and the created date are present;
    // otherwise the else branch turns it into the no-comment placeholder.
    if (newsFeedComment.getComment() != null && newsFeedComment.getCreatedDate() != null) {
      // A row that showed the empty placeholder gets its views back
      for (View view : new View[] {holder.username, holder.upvote, holder.downvote, holder.report,
          holder.article, holder.userPhoto, holder.time, holder.points}) {
        view.setVisibility(View.VISIBLE);
      }
      // Set the username
      if (newsFeedComment.getDisplayName() != null
          && !newsFeedComment.getDisplayName().isEmpty()) {
        holder.username.setText(newsFeedComment.getDisplayName());
      } else { // anonymous
        holder.username.setText(context.getResources().getString(R.string.anonymous));
      }
      // Check if the writer is in my community list - then make the name blue otherwise white
      if (UserUtils.loadUser(context).getCommunity()
          .contains(newsFeedComment.getWriterUserId())) {
        // Blue marks a writer whose user id is in the saved user's community list. The else branch
        // sets white so a recycled row never keeps the previous writer's color.
        holder.username.setTextColor(Color.BLUE);
      } else {
        holder.username.setTextColor(Color.WHITE);
      }


      // Load user photo
      if (newsFeedComment.getWriterUserPhotoUrl() != null
          && !newsFeedComment.getWriterUserPhotoUrl().isEmpty()) {
        imageLoader.displayImage(newsFeedComment.getWriterUserPhotoUrl(),
            holder.userPhoto, animateFirstDisplayListener);
      } else { // no photo: the layout's default, not the last writer's
        // Cancelling first stops a still-running load of the previous writer's photo from
        // replacing the default drawable once it finishes.
        imageLoader.cancelDisplayTask(holder.userPhoto);
        holder.userPhoto.setImageResource(R.drawable.vos);
      }

      // Load comment photo
      if (newsFeedComment.getPhotoUrl() != null
          && !newsFeedComment.getPhotoUrl().isEmpty()) {
        imageLoader.displayImage(newsFeedComment.getPhotoUrl(), holder.image1,
            animateFirstDisplayListener);
        // image1 is not in the visibility loop above, so both branches set it explicitly: shown
        // when there is a URL, gone when there is none.
        holder.image1.setVisibility(View.VISIBLE);
      } else {
        holder.image1.setVisibility(View.GONE);
      }

      // Set comment
      if (newsFeedComment.getComment() != null) {
        // The comment text is parsed as HTML, and the movement method set next makes any links in
        // it tappable.
        holder.comment.setText(Html.fromHtml(newsFeedComment.getComment()));
      }
      holder.comment.setMovementMethod(LinkMovementMethod.getInstance());

      // Set credibility points
      holder.points
          .setText(context.getResources().getString(R.string.creds) + " "
              + newsFeedComment.getNewsFeedCommentRatingPoints());

      // Set time
      if (newsFeedComment.getCreatedDate() != null) {
        // getRelativeDateTimeString can append the clock time after a comma, as in '5 minutes ago,
        // 10:30'. Splitting on the comma keeps only the first part, '5 minutes ago'.
        String createdDate =
            DateUtils
                .getRelativeDateTimeString(context,
                    newsFeedComment.getCreatedDate().getTime(), DateUtils.MINUTE_IN_MILLIS,
                    DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH).toString();
        String[] minsAgo = createdDate.split(",");
        holder.time.setText(minsAgo[0]);
      }

      // Listeners are replaced on every bind because the row may be recycled. Each anonymous
      // listener captures this position's comment, so clicks always act on the comment the row
      // currently shows.
      holder.report.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(final View v) {
          report(newsFeedComment);
          v.startAnimation(animAlpha);
        }
      });

      holder.article.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(final View v) {
          showArticle(newsFeedComment);
        }
      });

      holder.image1.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(final View v) {
          showPhoto(newsFeedComment);
        }
      });

      holder.upvote.setOnClickListener(new OnClickListener() {
        @SuppressWarnings("deprecation")
        @Override
        public void onClick(final View v) {
          // When the comment's guid equals the signed-in user's guid, the vote is refused with a
          // toast. Only votes on other users' comments are tracked in analytics and applied.
          if (!newsFeedComment.getGuid().equalsIgnoreCase(
              UserUtils.loadUserGuid(context))) {
            // Google analytics tracker
            EasyTracker easyTracker = EasyTracker.getInstance(context);
            easyTracker.send(MapBuilder.createEvent("upvote_action", "button_press",
                "upvote_button", null).build());
            voteUpSelected(newsFeedComment);
          } else {
            Toast.makeText(
                context,
                context.getResources().getString(R.string.cant_upvote_self),
                Toast.LENGTH_SHORT).show();
          }
        }
      });

      holder.downvote.setOnClickListener(new OnClickListener() {
        @SuppressWarnings("deprecation")
        @Override
        public void onClick(final View v) {
          if (!newsFeedComment.getGuid().equalsIgnoreCase(
              UserUtils.loadUserGuid(context))) {
            // Google analytics tracker
            EasyTracker easyTracker = EasyTracker.getInstance(context);
            easyTracker.send(MapBuilder.createEvent("downvote_action", "button_press",
                "downvote_button", null).build());
            voteDownSelected(newsFeedComment);
          } else {
            Toast.makeText(
                context,
                context.getResources().getString(R.string.cant_downvote_self),
                Toast.LENGTH_SHORT).show();
          }
        }
      });

      // Set the highlighted thumb states
      if (UserUtils.loadUser(context).getCommentVotes()
          .containsKey(newsFeedComment.getId())) {
        // The stored vote picks the thumb icons: 1 lights up, -1 lights down, and 0 or no entry
        // leaves both off. Every path sets both icons, so a recycled row drops the previous
        // comment's state.
        if (UserUtils.loadUser(context).getCommentVotes()
            .get(newsFeedComment.getId()) == 1) {
          holder.upvote.setImageResource(R.drawable.upvote_on);
          holder.downvote.setImageResource(R.drawable.downvote);
        } else if (UserUtils.loadUser(context).getCommentVotes()
            .get(newsFeedComment.getId()) == -1) {
          holder.upvote.setImageResource(R.drawable.upvote);
          holder.downvote.setImageResource(R.drawable.downvote_on);
        } else {
          holder.upvote.setImageResource(R.drawable.upvote);
          holder.downvote.setImageResource(R.drawable.downvote);
        }
      } else {
        holder.upvote.setImageResource(R.drawable.upvote);
        holder.downvote.setImageResource(R.drawable.downvote);
      }
    } else {
      // Empty list
      holder.username.setVisibility(View.INVISIBLE);
      // In the placeholder, only the comment view stays visible, and it shows the no-comment
      // string. When a recycled row later holds a real comment, the loop at the top of the filled
      // branch makes these views visible again.
      holder.upvote.setVisibility(View.INVISIBLE);
      holder.downvote.setVisibility(View.INVISIBLE);
      holder.report.setVisibility(View.INVISIBLE);
      holder.article.setVisibility(View.INVISIBLE);
      holder.username.setVisibility(View.INVISIBLE);
      holder.userPhoto.setVisibility(View.INVISIBLE);
      holder.image1.setVisibility(View.INVISIBLE);
      // The comment view is never hidden, so it stays in place to show this message.
      holder.comment.setText(context.getResources().getString(R.string.no_comment));
      holder.time.setVisibility(View.INVISIBLE);
      holder.points.setVisibility(View.INVISIBLE);
    }
    return rowView;
  }

  protected void report(final NewsFeedComment newsFeedComment) {
    // Reports as the signed-in user. A thanks toast appears only when successResponse accepts the
    // reply.
    new SubmitReportAsyncTask(UserUtils.loadUserGuid(this.context), newsFeedComment).execute();
  }

  protected void showArticle(final NewsFeedComment newsFeedComment) {
    // Google analytics tracker
    EasyTracker easyTracker = EasyTracker.getInstance(context);
    easyTracker.send(MapBuilder.createEvent("article_action", "button_press",
        "article_button", null).build());

    // The article id is passed through the static LoadArticleActivity.ARTICLEID, not through the
    // intent, and is assigned before the activity is started.
    Intent intent = new Intent(context, LoadArticleActivity.class);
    LoadArticleActivity.ARTICLEID = newsFeedComment.getNewsFeedId();
    this.context.startActivity(intent);
  }

  protected void showPhoto(final NewsFeedComment newsFeedComment) {
    Intent intent = new Intent(context, WebViewActivity.class);
    // The photo URL travels as the intent data. This runs only from image1's listener, which
    // getView attaches only to filled rows.
    intent.setData(Uri.parse(newsFeedComment.getPhotoUrl()));
    this.context.startActivity(intent);
  }

  /**
   * Toggles the user's up vote, and the stored vote decides both the new state and the change in
   * points. No entry or 0 becomes 1 and adds 1; -1 becomes 1 and adds 2, removing the down vote
   * and adding the up vote; 1 becomes 0 and subtracts 1. For example, 5 points with an earlier
   * down vote become 7. The value sent to the server is always the new state.
   */
  private void voteUpSelected(final NewsFeedComment newsFeedComment) {
    if (UserUtils.loadUser(context)
        .getCommentVotes()
        .containsKey(newsFeedComment.getId())) {
      int existingVote =
          UserUtils.loadUser(context).getCommentVotes()
              .get(newsFeedComment.getId());
      if (existingVote == 1) {
        // The current vote was read through UserUtils.loadUser, but the change is written into
        // HomeActivity.USER and then passed to UserUtils.saveUser.
        HomeActivity.USER.getCommentVotes().put(newsFeedComment.getId(), 0);
        // Save the user
        UserUtils.saveUser(context, HomeActivity.USER);

        int newRating = newsFeedComment.getNewsFeedCommentRatingPoints() - 1;
        newsFeedComment.setNewsFeedCommentRatingPoints(newRating);
        // Post the rating
        new SubmitRatingAsyncTask(0, newsFeedComment).execute();
      } else if (existingVote == -1) {
        HomeActivity.USER.getCommentVotes().put(newsFeedComment.getId(), 1);
        // Save the user
        UserUtils.saveUser(context, HomeActivity.USER);

        int newRating = newsFeedComment.getNewsFeedCommentRatingPoints() + 2;
        newsFeedComment.setNewsFeedCommentRatingPoints(newRating);
        // Post the rating
        new SubmitRatingAsyncTask(1, newsFeedComment).execute();
      } else {
        HomeActivity.USER.getCommentVotes().put(newsFeedComment.getId(), 1);
        // Save the user
        UserUtils.saveUser(context, HomeActivity.USER);

        int newRating = newsFeedComment.getNewsFeedCommentRatingPoints() + 1;
        newsFeedComment.setNewsFeedCommentRatingPoints(newRating);
        // Post the rating
        new SubmitRatingAsyncTask(1, newsFeedComment).execute();
      }
    } else { // If not there, then add it and then set up PUT rating
      HomeActivity.USER.getCommentVotes().put(newsFeedComment.getId(), 1);
      // Save the user
      UserUtils.saveUser(context, HomeActivity.USER);

      int newRating = newsFeedComment.getNewsFeedCommentRatingPoints() + 1;
      newsFeedComment.setNewsFeedCommentRatingPoints(newRating);
      // Post the rating
      new SubmitRatingAsyncTask(1, newsFeedComment).execute();
    }
    // Rebinding repaints the points label and thumb icons from the values changed above, while the
    // rating request may still be running.
    this.notifyDataSetChanged();
  }

  /**
   * Mirror of voteUpSelected for down votes. -1 becomes 0 and adds 1; 1 becomes -1 and subtracts
   * 2; 0 or no entry becomes -1 and subtracts 1. For example, 5 points with an earlier up vote
   * become 3.
   */
  private void voteDownSelected(final NewsFeedComment newsFeedComment) {
    if (UserUtils.loadUser(context)
        .getCommentVotes()
        .containsKey(newsFeedComment.getId())) {
      int existingVote =
          UserUtils.loadUser(context).getCommentVotes()
              .get(newsFeedComment.getId());
      if (existingVote == -1) {
        HomeActivity.USER.getCommentVotes().put(newsFeedComment.getId(), 0);
        // Save the user
        UserUtils.saveUser(context, HomeActivity.USER);
        int newRating = newsFeedComment.getNewsFeedCommentRatingPoints() + 1;
        newsFeedComment.setNewsFeedCommentRatingPoints(newRating);
        // Post the rating
        new SubmitRatingAsyncTask(0, newsFeedComment).execute();
      } else if (existingVote == 1) {
        HomeActivity.USER.getCommentVotes().put(newsFeedComment.getId(), -1);
        // Save the user
        UserUtils.saveUser(context, HomeActivity.USER);

        int newRating = newsFeedComment.getNewsFeedCommentRatingPoints() - 2;
        newsFeedComment.setNewsFeedCommentRatingPoints(newRating);
        // Post the rating
        new SubmitRatingAsyncTask(-1, newsFeedComment).execute();
      } else {
        HomeActivity.USER.getCommentVotes().put(newsFeedComment.getId(), -1);
        // Save the user
        UserUtils.saveUser(context, HomeActivity.USER);

        int newRating = newsFeedComment.getNewsFeedCommentRatingPoints() - 1;
        newsFeedComment.setNewsFeedCommentRatingPoints(newRating);
        // Post the rating
        new SubmitRatingAsyncTask(-1, newsFeedComment).execute();
      }
    } else { // If not there, then add it and then set up PUT rating
      HomeActivity.USER.getCommentVotes().put(newsFeedComment.getId(), -1);
      // Save the user
      UserUtils.saveUser(context, HomeActivity.USER);

      int newRating = newsFeedComment.getNewsFeedCommentRatingPoints() - 1;
      newsFeedComment.setNewsFeedCommentRatingPoints(newRating);
      // Post the rating
      new SubmitRatingAsyncTask(-1, newsFeedComment).execute();
    }
    this.notifyDataSetChanged();
  }


  // Submit report
  private class SubmitReportAsyncTask extends AsyncTask<Void, Void, HttpResponse> {
    String guid;
    NewsFeedComment comment;

    public SubmitReportAsyncTask(final String guid, final NewsFeedComment newsFeedComment) {
      this.guid = guid;
      this.comment = newsFeedComment;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected HttpResponse doInBackground(final Void... params) {
      HttpResponse response;
      DefaultHttpClient httpClient = new DefaultHttpClient();
      HttpContext httpContext = new BasicHttpContext();
      // The report is a GET to the report endpoint, with the reporter's guid and the comment id as
      // query parameters, for example newsFeedCommentId=42.
      HttpGet httpGet =
          new HttpGet(ServiceEndPointEnum.VEEDER_END_POINT.getValue()
              + "/comment/report.json" + "?guid=" + guid + "&newsFeedCommentId="
              + comment.getId());
      try {
        response = httpClient.execute(httpGet, httpContext);
      } catch (Exception e) {
        Log.e(LandingActivity.class.getSimpleName(), e.getMessage() == null
            ? "Report error" : e.getMessage());
        // Any failure is logged and turned into a null response, so nothing is thrown on the
        // background thread; onPostExecute passes the null on to successResponse.
        response = null;
      }
      return response;
    }

    @Override
    protected void onPostExecute(final HttpResponse response) {
      // onPostExecute runs on the UI thread, so the toast can be shown here. Nothing is shown when
      // successResponse does not accept the response.
      if (successResponse(response)) {
        Toast.makeText(
            context,
            context.getResources().getString(R.string.thanks_for_report),
            Toast.LENGTH_SHORT).show();
      }
    }
  }

  // Async task class to submit rating
  private class SubmitRatingAsyncTask extends AsyncTask<Void, Void, HttpResponse> {

    /**
     * The vote state to send: 1 for up, -1 for down, 0 for a withdrawn vote, as chosen by the vote
     * handlers.
     */
    int rating;
    NewsFeedComment comment;
    NewsFeedCommentRating newsFeedCommentRating;

    public SubmitRatingAsyncTask(final int rating, final NewsFeedComment newsFeedComment) {
      this.rating = rating;
      this.comment = newsFeedComment;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected HttpResponse doInBackground(final Void... params) {
      HttpResponse response;
      DefaultHttpClient httpClient = new DefaultHttpClient();
      HttpContext httpContext = new BasicHttpContext();
      HttpPut httpPut =
          new HttpPut(ServiceEndPointEnum.VEEDER_END_POINT.getValue()
              + "/comment/rate.json");
      try {
        Gson gson = new GsonBuilder().create();
        // The request body holds the new vote, the article id, the comment id, the comment's guid
        // and the signed-in user's guid as reviewer, and Gson turns it into JSON.
        newsFeedCommentRating = new NewsFeedCommentRating();
        newsFeedCommentRating.setNewsFeedCommentRating(rating);
        newsFeedCommentRating.setNewsFeedId(comment.getNewsFeedId());
        newsFeedCommentRating.setNewsFeedCommentId(comment.getId());
        newsFeedCommentRating.setGuid(comment.getGuid());
        newsFeedCommentRating.setReviewerGuid(UserUtils.loadUserGuid(context));
        // Set json request to put in StringEntity
        StringEntity stringEntity = new StringEntity(gson.toJson(newsFeedCommentRating));
        stringEntity.setContentType("application/json");
        stringEntity.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,
            "application/json"));
        httpPut.setEntity(stringEntity);
        response = httpClient.execute(httpPut, httpContext);
      } catch (Exception e) {
        // Failures anywhere in the try, including building the entity, are logged. The comment id
        // is used when the exception has no message, and the response becomes null.
        Log.e(ProfileCommentAdapter.class.getSimpleName(), e.getMessage() == null
            ? "Rating error:" + comment.getId()
            : e.getMessage());
        response = null;
      }
      return response;
    }

    @Override
    protected void onPostExecute(final HttpResponse response) {
      // The result of successResponse is not used. The vote map and local points were already
      // changed before the request, so a failed PUT leaves them as they are.
      successResponse(response);
    }
  }

  // View holder class to hold the UI elements
  static class ViewHolder {
    /**
     * Child views found once at inflation and read back from the row tag on each bind. The
     * article, report, upvote and downvote images act as buttons.
     */
    public ImageView article;
    public ImageView report;
    public ImageView upvote;
    public ImageView downvote;
    public TextView username;
    public ImageView userPhoto;
    public ImageView image1;
    public TextView comment;
    public TextView time;
    public TextView points;
  }
}
