/*
 * Shows the detail screen for one movie. onCreate reads the chosen language from preferences and
 * the movie id from the launching intent, binds four horizontal lists to the backing lists below,
 * and then calls loadSingleMovie. That method posts the id and language to the web service. On
 * success, setListView parses the JSON, fills the header views, appends entries to the video,
 * cast, crew and related-movie lists, and notifies each adapter so the lists redraw. Tapping an
 * item opens a YouTube page, a crew profile or another copy of this screen. The title, English
 * title and web link parsed from the response are kept in fields for the collapsing toolbar and
 * the share action.
 */
package com.elsalin.mobile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.elsalin.mobile.adapter.CrewHorizontalAdapter;
import com.elsalin.mobile.adapter.MoviesHorizontalAdapter;
import com.elsalin.mobile.adapter.VideoHorizontalAdapter;
import com.elsalin.mobile.helper.ClickListener;
import com.elsalin.mobile.helper.Common;
import com.elsalin.mobile.helper.RecyclerTouchListener;
import com.elsalin.mobile.model.Crew;
import com.elsalin.mobile.model.Movies;
import com.elsalin.mobile.model.Videos;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleMovieActivity extends AppCompatActivity {

    private RecyclerView castRecyclerView,crewRecyclerView,relatedMoviesRecyclerView,videoRecyclerView;
    private CrewHorizontalAdapter castAdapter,crewAdapter;
    private MoviesHorizontalAdapter relatedMoviesAdapter;
    private VideoHorizontalAdapter videoAdapter;
    private ProgressDialog pDialog;
    /**
     * Backing lists handed to the adapters in onCreate and filled only in setListView. The click
     * listeners read these same lists by the tapped position, so an adapter must keep these
     * objects rather than copies.
     */
    private List<Crew> castList = new ArrayList<>();
    private List<Crew> crewList = new ArrayList<>();
    private List<Movies> moviesList = new ArrayList<>();
    private List<Videos> videosList = new ArrayList<>();
    private String lang;
    private String movieName;
    /**
     * movieName and movieWebUrl are set only in setListView and read by the share menu action;
     * title is also set there and read by the app bar offset listener.
     */
    private String movieWebUrl;
    private String title;
    private AdView mAdView;
    private FirebaseAnalytics mFirebaseAnalytics;
    private CollapsingToolbarLayout collapsingToolbarLayout = null;
    Common common = new Common();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_movie);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Admob integration
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //Retrieve preferences
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to the default_lang string resource when key_lang has never been stored.
        lang = settings.getString("key_lang", getResources().getString(R.string.default_lang));

        Bundle bundle = getIntent().getExtras();
        // The id arrives as a string extra. It is final so the crew-link listener at the end of
        // onCreate can capture it, and it is parsed to an int only for the web request.
        final String movieId = bundle.getString("movieId");

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Shows the up arrow, whose android.R.id.home click is handled in onOptionsItemSelected by
        // going back.
        actionBar.setDisplayHomeAsUpEnabled(true);

        //Collapsing toolbar
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // Blank title while expanded
        collapsingToolbarLayout.setTitle(" ");
        collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.collapsedappbar);
        collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.expandedappbar);

        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        // Shows the movie title only when the app bar is fully collapsed. verticalOffset runs from
        // 0 when expanded down to minus the total scroll range. With a range of 300, an offset of
        // -300 gives 300 + -300 = 0 and the title is set; any other offset restores the blank
        // title.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            // -1 marks the range as not yet read. It is fetched on the first callback and reused
            // for every later one.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbarLayout.setTitle(title);
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbarLayout.setTitle(" ");
                    isShow = false;
                }
            }
        });

        // Video list
        videoRecyclerView = (RecyclerView) findViewById(R.id.single_movie_video_recycle_view);
        // Nested scrolling is turned off, so this horizontal list does not take part in the
        // parent's vertical nested scroll; the cast and crew lists do the same.
        videoRecyclerView.setNestedScrollingEnabled(false);
        videoAdapter = new VideoHorizontalAdapter(this, videosList);
        RecyclerView.LayoutManager vLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        videoRecyclerView.setLayoutManager(vLayoutManager);
        videoRecyclerView.setItemAnimator(new DefaultItemAnimator());
        videoRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), videoRecyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                Videos videos = videosList.get(position);
                // Show YouTube video
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videos.getmYoutubeId())));
            }
        }));
        videoRecyclerView.setAdapter(videoAdapter);

        // Cast list
        castRecyclerView = (RecyclerView) findViewById(R.id.cast_horizontal_recycler_view);
        castRecyclerView.setNestedScrollingEnabled(false);
        castAdapter = new CrewHorizontalAdapter(this, castList);
        RecyclerView.LayoutManager cLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        castRecyclerView.setLayoutManager(cLayoutManager);
        castRecyclerView.setItemAnimator(new DefaultItemAnimator());
        castRecyclerView.setAdapter(castAdapter);
        castRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), castRecyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Cast and crew taps both open CrewProfileActivity with the same two extras,
                // crew_id and name, taken from the tapped entry.
                Crew cast = castList.get(position);
                Intent nextActivity = new Intent(SingleMovieActivity.this, CrewProfileActivity.class);
                nextActivity.putExtra("crew_id", cast.getId());
                nextActivity.putExtra("name", cast.getName());
                startActivity(nextActivity);
            }
        }));

        // Crew list
        crewRecyclerView = (RecyclerView) findViewById(R.id.crew_horizontal_recycler_view);
        crewRecyclerView.setNestedScrollingEnabled(false);
        crewAdapter = new CrewHorizontalAdapter(this, crewList);
        RecyclerView.LayoutManager c1LayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        crewRecyclerView.setLayoutManager(c1LayoutManager);
        crewRecyclerView.setItemAnimator(new DefaultItemAnimator());
        crewRecyclerView.setAdapter(crewAdapter);
        crewRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), crewRecyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                Crew crew = crewList.get(position);
                Intent nextActivity = new Intent(SingleMovieActivity.this, CrewProfileActivity.class);
                nextActivity.putExtra("crew_id", crew.getId());
                nextActivity.putExtra("name", crew.getName());
                startActivity(nextActivity);
            }
        }));

        // Related movies list
        relatedMoviesRecyclerView = (RecyclerView) findViewById(R.id.single_movie_related_movies_horizontal_recycler_view);
        relatedMoviesAdapter = new MoviesHorizontalAdapter(this, moviesList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        relatedMoviesRecyclerView.setLayoutManager(mLayoutManager);
        relatedMoviesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        relatedMoviesRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), relatedMoviesRecyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                Movies movies = moviesList.get(position);
                // Opens a new copy of this same screen for the related movie. Its onCreate reads
                // the movieId extra set here, so the two keys must stay identical.
                Intent nextActivity = new Intent(SingleMovieActivity.this, SingleMovieActivity.class);
                nextActivity.putExtra("movieId",movies.getmMovieId());
                startActivity(nextActivity);
            }
        }));
        relatedMoviesRecyclerView.setAdapter(relatedMoviesAdapter);

        // Runs after all four adapters exist, because setListView notifies each of them. The extra
        // must be a decimal integer string, or Integer.parseInt throws before any request is made.
        loadSingleMovie(Integer.parseInt(movieId), lang);

        TextView crewListLink = (TextView) findViewById(R.id.more_crew_list_link);
        crewListLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent nextActivity = new Intent(SingleMovieActivity.this, MovieCrewActivity.class);
                // Passes the id on as the original string under movie_id, unlike the int sent to
                // the web service.
                nextActivity.putExtra("movie_id",movieId);
                startActivity(nextActivity);
            }
        });
    }

    /**
     * Load single movie by movie_id
     */
    public void loadSingleMovie(int movieId,String lang) {
        // The endpoint is the webservice_url resource with movie/single appended directly, so the
        // base value must end with a slash.
        String url = getString(R.string.webservice_url)+"movie/single";

        // A new dialog is created on each call and stored in the field, so onPause dismisses the
        // one belonging to the latest request.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");

        RequestParams params = new RequestParams();
        params.put("movie_id",movieId);
        params.put("lang",lang);
        // With the JSON streamer, loopj sends the params as a JSON body rather than form fields,
        // so movie_id goes out as a number and lang as a string.
        params.setUseJsonStreamer(true);

        AsyncHttpClient client = new AsyncHttpClient();
        // Every request uses HTTP basic authentication with the username and password string
        // resources.
        client.setBasicAuth(getString(R.string.username),getString(R.string.password));

        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // When no connection is detected, only the no_internet toast appears and the
                // dialog is not shown. The request still goes ahead, so if it then fails,
                // onFailure adds the load_failed toast as well.
                if (!common.isInternetAvailable(getApplicationContext())) {
                    String message = getResources().getString(R.string.no_internet);
                    Toast.makeText(SingleMovieActivity.this, message, Toast.LENGTH_LONG).show();
                } else {
                    pDialog.show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // hide keeps the dialog object, so onPause can still dismiss it later. The body is
                // decoded with the platform default charset before parsing.
                pDialog.hide();

                setListView(new String(response));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // The failure path shows only a toast. The body section keeps the visibility set
                // in the layout, because only setListView makes it visible.
                pDialog.hide();
                String message = getResources().getString(R.string.load_failed);
                Toast.makeText(SingleMovieActivity.this, message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }

    /**
     * Dismiss the progress dialog when activity pauses
     */
    @Override
    protected void onPause() {
        super.onPause();
        // pDialog is assigned before the activity can pause, because onCreate calls
        // loadSingleMovie.
        pDialog.dismiss();
    }
    /**
     * Fill the views from the web service response
     * @param response
     *      The response for the web service
     */
    private void setListView(String response) {
        try {
            // A missing key or wrong type throws JSONException, which is caught at the end.
            // Parsing stops at that point, but the body is still made visible and the adapters are
            // notified with whatever entries were added before the failure.
            JSONObject reader = new JSONObject(response);

            // Movie
            JSONObject jMovie = reader.getJSONObject("movie");

            // Android's org.json getString turns a JSON null into the text "null". That is why the
            // optional fields below are compared against that string rather than checked for a
            // null reference.
            String vId = jMovie.getString("id");
            String vTitle = jMovie.getString("title");
            String vTitleEn = jMovie.getString("title_en");
            String vPlot = jMovie.getString("plot");
            String vReleaseYear = jMovie.getString("release_year");
            String vReleaseDate = jMovie.getString("release_date");
            String mRunningTime = jMovie.getString("running_time");
            String mBudget = jMovie.getString("budget");
            String mBoxOffice = jMovie.getString("box_office");
            String mPoster = jMovie.getString("poster");
            String mCoverImage = jMovie.getString("cover_image");
            String mGenres = jMovie.getString("genres");

            // Firebase analytics
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, vId);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, vTitle);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Movie Name");
            // Logs a select-content event with the movie id and localized title each time the
            // details are parsed.
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            movieName = vTitleEn;
            String linkWeb = getResources().getString(R.string.web_link);
            // For example, with id 42 and release year 2015, the link is the web_link resource
            // followed by movie/42/2015- and the English title passed through Common.toPrettyURL.
            movieWebUrl = linkWeb + "movie/" + vId + "/" + vReleaseYear +"-"+ Common.toPrettyURL(vTitleEn);

            // Cover image
            ImageView movie_cover_image = (ImageView) findViewById(R.id.header_cover_image);
            // The placeholder drawable is shown until the cover image loads; the poster below uses
            // the same pattern.
            Picasso.with(this)
                    .load(mCoverImage)
                    .placeholder(R.drawable.default_movie)
                    .into(movie_cover_image);

            // Movie poster
            ImageView movie_poster = (ImageView) findViewById(R.id.poster);
            Picasso.with(this)
                    .load(mPoster)
                    .placeholder(R.drawable.default_movie)
                    .into(movie_poster);

            // Movie title
            TextView movie_title = (TextView) findViewById(R.id.movie_title);
            movie_title.setText(vTitle);
            // Stored so the app bar listener can show it once the toolbar collapses.
            title = vTitle;

            // Movie plot
            TextView single_movie_plot = (TextView) findViewById(R.id.single_movie_plot);
            // When the plot is null, the view is set to GONE so it takes no space.
            if (!"null".equals(vPlot)){
                single_movie_plot.setText(vPlot);
            } else {
                single_movie_plot.setVisibility(View.GONE);
            }

            // Movie release year
            TextView release_year = (TextView) findViewById(R.id.release_year);
            release_year.setText(vReleaseYear);

            //Running time
            TextView running_time = (TextView) findViewById(R.id.running_time);
            if ("null".equals(mRunningTime)){
                running_time.setVisibility(View.GONE);
            } else {
                running_time.setText(" , "+mRunningTime);
            }

            // Movie release date
            TextView movie_release_date = (TextView) findViewById(R.id.movie_release_date);
            // Movie release date lable
            TextView lable_release_date = (TextView)findViewById(R.id.lable_release_date);
            // Release date, budget and box office each hide both the value and its label when
            // null, so no empty label row is left behind.
            if ("null".equals(vReleaseDate)){
                movie_release_date.setVisibility(View.GONE);
                lable_release_date.setVisibility(View.GONE);
            } else {
                movie_release_date.setText(vReleaseDate);
            }

            //Budget
            TextView movie_budget = (TextView) findViewById(R.id.movie_budget);
            TextView lable_budget = (TextView)findViewById(R.id.lable_budget);

            if ("null".equals(mBudget)){
                movie_budget.setVisibility(View.GONE);
                lable_budget.setVisibility(View.GONE);
            } else {
                movie_budget.setText(mBudget);
            }

            // Box Office
            TextView movie_boxoffice = (TextView) findViewById(R.id.movie_boxoffice);
            TextView lable_boxoffice = (TextView)findViewById(R.id.lable_boxoffice);
            if ("null".equals(mBoxOffice)){
                movie_boxoffice.setVisibility(View.GONE);
                lable_boxoffice.setVisibility(View.GONE);
            } else {
                movie_boxoffice.setText(mBoxOffice);
            }

            // Genres
            TextView genres = (TextView) findViewById(R.id.genres);
            if ("null".equals(mGenres)) {
                genres.setVisibility(View.GONE);
            } else {
                genres.setText(mGenres);
            }

            // Video
            JSONArray videoArray = reader.getJSONArray("videos");

            // The card is only switched to visible here, so with no videos it keeps the visibility
            // set in the layout.
            if (videoArray.length() > 0) {
                for (int i = 0; i < videoArray.length(); i++) {
                    JSONObject singleVideo = videoArray.getJSONObject(i);

                    String youtube_id = singleVideo.getString("youtube_id");
                    String image = singleVideo.getString("image");
                    String title = singleVideo.getString("title");
                    videosList.add(new Videos(youtube_id, title, image));
                }

                // Show videos card view
                CardView videoCardView = (CardView) findViewById(R.id.video_card_view);
                videoCardView.setVisibility(View.VISIBLE);
            }

            // Cast
            JSONArray castArray = reader.getJSONArray("casting");
            for (int i = 0; i < castArray.length(); i++) {
                JSONObject singleCrew = castArray.getJSONObject(i);

                String id = singleCrew.getString("id");
                String name = singleCrew.getString("name");
                String role = singleCrew.getString("role");
                String image = singleCrew.getString("image");

                int color = common.getRandomMaterialColor("400", getApplicationContext());
                // The id string is parsed to an int for the Crew model; the click listeners later
                // pass it on as the crew_id extra. Each entry also stores the color returned by
                // getRandomMaterialColor with the "400" argument.
                castList.add(new Crew(Integer.parseInt(id), name, role, image, color));
            }

            // Crew
            JSONArray crewArray = reader.getJSONArray("crew");
            for (int i = 0; i < crewArray.length(); i++) {
                JSONObject singleCrew = crewArray.getJSONObject(i);

                String id = singleCrew.getString("id");
                String name = singleCrew.getString("name");
                String role = singleCrew.getString("role");
                String image = singleCrew.getString("image");

                int color = common.getRandomMaterialColor("400", getApplicationContext());
                // Same parsing as the cast loop above, but the entries go into crewList, which
                // backs the second CrewHorizontalAdapter.
                crewList.add(new Crew(Integer.parseInt(id), name, role, image, color));
            }

            // Related movies
            JSONArray movieArray = reader.getJSONArray("related_movies");
            for (int i = 0; i < movieArray.length(); i++) {
                JSONObject singleMovie = movieArray.getJSONObject(i);

                String id = singleMovie.getString("id");
                String title = singleMovie.getString("title");
                String poster = singleMovie.getString("poster");
                String rRelease_year = singleMovie.getString("release_year");

                // Related movies keep the id as a string. The click listener sends it back into
                // this activity as the movieId extra.
                moviesList.add(new Movies(id, title, poster,rRelease_year));
            }

        } catch (JSONException e) {
            // Only the stack trace is printed; the user sees no message for a malformed response.
            e.printStackTrace();
        }

        // Show main info
        LinearLayout single_profile_body = (LinearLayout) findViewById(R.id.single_profile_body);
        // Runs whether or not parsing succeeded.
        single_profile_body.setVisibility(View.VISIBLE);

        // The lists are only appended to and never cleared, so each of the four adapters is
        // notified once, after all parsing is done.
        castAdapter.notifyDataSetChanged();
        crewAdapter.notifyDataSetChanged();
        relatedMoviesAdapter.notifyDataSetChanged();
        videoAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.movie_menu, menu);
        // Returning true makes the inflated movie_menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow behaves like the back button, while action_home starts MainActivity.
            // Both break and then fall through to the superclass call.
            case android.R.id.home :
                onBackPressed();
                break;
            case R.id.action_home:
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.action_share:
                // Share the movie
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The message joins the English title, the app name and the web link built in
                // setListView, in the form: Check out, title, on, app name, link.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Check out "+ movieName + " on "+ getResources().getText(R.string.app_name) +" " + movieWebUrl);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
                // Returns true directly, so the share item is not also passed to the superclass.
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
