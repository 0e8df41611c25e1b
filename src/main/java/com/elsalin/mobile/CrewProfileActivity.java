/*
 * Shows one crew member's profile. onCreate sets up the ad banner, the collapsing toolbar, a
 * horizontal movie strip and the see-all link, then calls loadMovies with the crew id from the
 * launching intent and the saved language. loadMovies posts that id and language to the web
 * service, and its response handler fills the header, the social icons, the biography rows and
 * moviesList. That list is shared with the strip's adapter. The progress dialog, crewName and
 * crewWebUrl are fields that loadMovies and its handler set and that onPause and the share menu
 * item read later.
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
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.elsalin.mobile.adapter.MoviesHorizontalAdapter;
import com.elsalin.mobile.helper.ClickListener;
import com.elsalin.mobile.helper.Common;
import com.elsalin.mobile.helper.DividerItemDecoration;
import com.elsalin.mobile.helper.RecyclerTouchListener;
import com.elsalin.mobile.model.Movies;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrewProfileActivity extends AppCompatActivity {

    /**
     * Backing list handed to mAdapter. onSuccess appends to it and the click listener indexes into
     * it, so both rely on this one instance never being replaced.
     */
    private List<Movies> moviesList = new ArrayList<>();
    private RecyclerView recyclerView;
    private MoviesHorizontalAdapter mAdapter;
    private CollapsingToolbarLayout collapsingToolbarLayout = null;
    /**
     * Crew name from the intent, shown as the toolbar title only while the app bar is fully
     * collapsed.
     */
    private String title;
    /**
     * Created in loadMovies, shown in onStart, hidden once the response arrives and dismissed in
     * onPause.
     */
    private ProgressDialog pDialog;
    /**
     * crewName and crewWebUrl are filled only by a successful response and are read only to build
     * the share text.
     */
    private String crewName;
    private String crewWebUrl;
    /**
     * Language code sent with the request.
     */
    private String lang;
    private AdView mAdView;
    Common common = new Common();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crew_profile);

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to a fixed default string when no language preference has been saved.
        lang = sharedPref.getString("key_lang", "2131230790");

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // Starts with a blank title so the name appears only once the toolbar collapses.
        collapsingToolbarLayout.setTitle(" ");
        collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.collapsedappbar);
        collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.expandedappbar);

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Tracks whether the name is currently shown, so the title is blanked only once, on
            // leaving the collapsed state, rather than on every scroll event.
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The range is read once on the first callback and cached; -1 marks it as not yet
                // read.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when expanded down to minus the range. With a range
                // of 300, an offset of -300 gives 0 and shows the name; an offset of -120 gives
                // 180 and blanks the title if it was shown.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbarLayout.setTitle(title);
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbarLayout.setTitle(" ");
                    isShow = false;
                }
            }
        });

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry crew_id and name; getInt yields 0 if crew_id is absent.
        final int crew_id = extras.getInt("crew_id");
        final String name = extras.getString("name");
        title = name;


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.crew_movies_horizontal_recycler_view);
        // Stops the strip from taking part in nested scrolling with the scrolling body around it.
        recyclerView.setNestedScrollingEnabled(false);

        mAdapter = new MoviesHorizontalAdapter(this, moviesList);

        RecyclerView.LayoutManager cLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(cLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL));
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // position indexes moviesList, the same list the adapter renders, so the tapped
                // card maps to its movie id.
                Movies movies = moviesList.get(position);
                Intent nextActivity = new Intent(CrewProfileActivity.this, SingleMovieActivity.class);
                nextActivity.putExtra("movieId", movies.getmMovieId());
                startActivity(nextActivity);
            }
        }));
        recyclerView.setAdapter(mAdapter);

        // The strip stays empty until onSuccess fills moviesList and notifies the adapter.
        loadMovies(crew_id, lang);

        TextView profile_movies = (TextView) findViewById(R.id.see_all__movies);
        profile_movies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent nextActivity = new Intent(CrewProfileActivity.this, MoviesByCrewIdActivity.class);
                // Passes the same id and name on, so the full list is fetched for the same crew
                // member.
                nextActivity.putExtra("crew_id", crew_id);
                nextActivity.putExtra("name", name);
                startActivity(nextActivity);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.crew_menu, menu);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pDialog is set here because onCreate always calls loadMovies, which creates it.
        pDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // The Up arrow behaves like the back button.
                onBackPressed();
                break;

            case R.id.action_home:
                // After break, this case still returns whatever the superclass returns.
                Intent nextActivity = new Intent(CrewProfileActivity.this, MainActivity.class);
                startActivity(nextActivity);
                break;

            case R.id.action_share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // crewName and crewWebUrl are set only in onSuccess, so the shared text depends on
                // the profile having loaded.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Check out " + crewName + "'s profile on " + getResources().getText(R.string.app_name) + " " + crewWebUrl);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
                // Only the share case returns true directly; the other cases break and fall
                // through to the superclass result.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void loadMovies(final int crew_id, String lang) {

        // The endpoint is the webservice_url resource followed by crew/single.
        String url = getString(R.string.webservice_url) + "crew/single";

        // A new dialog is created on each call and replaces the field.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");

        RequestParams params = new RequestParams();
        params.put("crew_id", crew_id);
        params.put("lang", lang);

        // Sends the parameters as a JSON body instead of form encoding.
        params.setUseJsonStreamer(true);

        AsyncHttpClient client = new AsyncHttpClient();

        // The credentials come from string resources and are sent as HTTP basic auth.
        client.setBasicAuth(getString(R.string.username), getString(R.string.password));

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // The dialog is shown only when the connectivity check passes; otherwise a toast
                // is shown instead.
                if (!common.isInternetAvailable(getApplicationContext())) {
                    String toast_text = getResources().getString(R.string.no_internet);
                    Toast.makeText(CrewProfileActivity.this, toast_text, Toast.LENGTH_LONG).show();
                } else {
                    pDialog.show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // Decodes the body with the platform default charset.
                String result = new String(response);

                try {
                    JSONObject baseJsonResponce = new JSONObject(result);

                    JSONArray crewArray = baseJsonResponce.getJSONArray("crew_details");
                    // Only the first crew_details entry is used. An empty array throws
                    // JSONException, which the catch below handles, and the rest of the parsing is
                    // skipped.
                    JSONObject singleCrew = crewArray.getJSONObject(0);

                    // org.json returns JSON nulls from getString as the text "null", which is why
                    // the checks below compare against that string.
                    final String crew_id = singleCrew.getString("id");
                    final String name = singleCrew.getString("name");
                    final String name_en = singleCrew.getString("name_en");
                    final String birth_name = singleCrew.getString("birth_name");
                    final String occupation = singleCrew.getString("occupation");
                    String dob = singleCrew.getString("dob");
                    String dod = singleCrew.getString("dod");
                    String place_of_birth = singleCrew.getString("place_of_birth");
                    final String wiki_id = singleCrew.getString("wiki_id");
                    final String fb_id = singleCrew.getString("fb_id");
                    final String twitter_id = singleCrew.getString("twitter_id");
                    String image1 = singleCrew.getString("image");

                    ImageView profileImage = (ImageView) findViewById(R.id.profile_crew_image);
                    ImageView profileImage2 = (ImageView) findViewById(R.id.profile_crew_image2);

                    crewName = name_en;

                    // For example, id 42 yields web_link + crew/42/ + toPrettyURL(name_en).
                    crewWebUrl = getResources().getString(R.string.web_link) + "crew/" + crew_id + "/" + common.toPrettyURL(name_en);

                    // With no image, the photo view is hidden and a round tile with the first
                    // letter of the name is shown on a random shade-400 material colour.
                    if ("null".equals(image1)) {
                        profileImage.setVisibility(View.GONE);
                        profileImage2.setVisibility(View.VISIBLE);

                        TextDrawable.IShapeBuilder builder = TextDrawable.builder();

                  String letter = name.substring(0, 1);

                        TextDrawable drawable = builder.buildRound(letter, common.getRandomMaterialColor("400", getApplicationContext()));
                       profileImage2.setImageDrawable(drawable);

                    } else {
                        profileImage.setVisibility(View.VISIBLE);
                        profileImage2.setVisibility(View.GONE);
                        // Shows the default profile drawable while Picasso loads the remote image.
                        Picasso.with(CrewProfileActivity.this).load(image1).placeholder(R.drawable.default_profile).into(profileImage);
                    }

                    TextView nameTextView = (TextView) findViewById(R.id.profile_name);
                    nameTextView.setText(name);

                    Bundle extras = getIntent().getExtras();
                    // The role passed in by the launching screen is used when the response has no
                    // occupation.
                    final String role = extras.getString("role");

                    TextView roleTextView = (TextView) findViewById(R.id.profile_crew_role);

                    if (!"null".equals(occupation)) {
                        roleTextView.setText(occupation);
                    } else {
                        roleTextView.setText(role);
                    }


                    ImageView wiki_icon = (ImageView) findViewById(R.id.wiki_icon);
                    // Each link icon is shown only when its id is present. The Wikipedia link
                    // opens in the in-app BrowserActivity, Facebook goes through the Common
                    // helper, and Twitter uses a plain ACTION_VIEW intent.
                    if (!"null".equals(wiki_id)) {

                        wiki_icon.setVisibility(View.VISIBLE);
                        wiki_icon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent nextActivity = new Intent(CrewProfileActivity.this, BrowserActivity.class);
                                nextActivity.putExtra("url", "https://en.wikipedia.org/wiki/" + wiki_id);
                                startActivity(nextActivity);
                            }
                        });
                        
                    } else {
                        wiki_icon.setVisibility(View.GONE);
                    }

                    ImageView fb_icon = (ImageView) findViewById(R.id.fb_icon);
                    if (!"null".equals(fb_id)) {
                        fb_icon.setVisibility(View.VISIBLE);
                        fb_icon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent facebookIntent = common.getOpenFacebookIntent(getApplicationContext(), fb_id);
                                startActivity(facebookIntent);
                            }
                        });
                        
                    } else {
                        fb_icon.setVisibility(View.GONE);
                    }

                    ImageView twitter_icon = (ImageView) findViewById(R.id.twitter_icon);
                    if (!"null".equals(twitter_id)) {
                        twitter_icon.setVisibility(View.VISIBLE);
                        twitter_icon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.twitter.com/" + twitter_id));
                                startActivity(i);
                            }
                        });
                        
                    } else {
                        twitter_icon.setVisibility(View.GONE);
                    }

                    TextView profile_crew_dob = (TextView) findViewById(R.id.profile_crew_dob);
                    TextView lable_dob = (TextView) findViewById(R.id.lable_dob);
                    // The date of birth, place of birth, date of death and birth name rows each
                    // hide both the label and the value when missing, so no empty label is left
                    // behind.
                    if (!"null".equals(dob)) {
                        profile_crew_dob.setText(dob);
                    } else {
                        lable_dob.setVisibility(View.GONE);
                        profile_crew_dob.setVisibility(View.GONE);
                    }

                    TextView profile_crew_pob = (TextView) findViewById(R.id.profile_crew_pob);
                    TextView lable_pob = (TextView) findViewById(R.id.lable_pob);
                    if (!"null".equals(place_of_birth)) {
                        profile_crew_pob.setText(place_of_birth);
                    } else {
                        lable_pob.setVisibility(View.GONE);
                        profile_crew_pob.setVisibility(View.GONE);
                    }

                    TextView profile_crew_dod = (TextView) findViewById(R.id.profile_crew_dod);
                    TextView lable_dod = (TextView) findViewById(R.id.lable_dod);
                    if (!"null".equals(dod)) {
                        profile_crew_dod.setText(dod);
                    } else {
                        lable_dod.setVisibility(View.GONE);
                        profile_crew_dod.setVisibility(View.GONE);
                    }

                    TextView profile_birth_name = (TextView) findViewById(R.id.profile_birth_name);
                    TextView lable_birth_name = (TextView) findViewById(R.id.lable_birth_name);
                    if (!"null".equals(birth_name)) {
                        profile_birth_name.setText(birth_name);
                    } else {
                        lable_birth_name.setVisibility(View.GONE);
                        profile_birth_name.setVisibility(View.GONE);
                    }

                    JSONArray movieArray = baseJsonResponce.getJSONArray("movies");

                    // Movies are appended without clearing moviesList first; each entry keeps id,
                    // title, poster and release year.
                    for (int i = 0; i < movieArray.length(); i++) {
                        JSONObject singleMovie = movieArray.getJSONObject(i);
                        String id = singleMovie.getString("id");
                        String title = singleMovie.getString("title");
                        String poster = singleMovie.getString("poster");
                        String rRelease_year = singleMovie.getString("release_year");

                        moviesList.add(new Movies(id, title, poster, rRelease_year));
                    }

                } catch (JSONException e) {
                    // Parsing stops at the failing field. Views filled before that point keep
                    // their values, and the steps below still run.
                    e.printStackTrace();
                }

                // Runs after both a full parse and a parse failure: it hides the dialog, reveals
                // the header and body, and refreshes the strip.
                pDialog.hide();

                RelativeLayout profile_head = (RelativeLayout) findViewById(R.id.profile_head);
                profile_head.setVisibility(View.VISIBLE);

                NestedScrollView profile_body = (NestedScrollView) findViewById(R.id.profile_body);
                profile_body.setVisibility(View.VISIBLE);

                // Required because moviesList was changed in place behind the adapter.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                                  Throwable e) {
                // On failure, only the dialog is hidden and a toast is shown; the profile header
                // and body are left as they were.
                pDialog.hide();
                String toast_text = getResources().getString(R.string.load_failed);
                Toast.makeText(CrewProfileActivity.this, toast_text, Toast.LENGTH_LONG).show();
            }
        });

    }

}
