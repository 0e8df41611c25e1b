/*
 * Shows the movies linked to one crew member in a three-column grid, loaded page by page from the
 * crew/movies web service. onCreate reads crew_id and name from the intent, sets up the grid and
 * requests page 1. A scroll listener requests the next page as the end of the grid nears.
 * loadMovies sets loading before each post, and both result handlers clear it. onSuccess passes
 * the body to setListView, which appends the movies and updates totalPages. Tapping a cell opens
 * SingleMovieActivity with that movie's id.
 */
package com.elsalin.mobile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elsalin.mobile.adapter.MovieGridAdapter;
import com.elsalin.mobile.helper.ClickListener;
import com.elsalin.mobile.helper.Common;
import com.elsalin.mobile.helper.RecyclerTouchListener;
import com.elsalin.mobile.model.Movies;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoviesByCrewIdActivity extends AppCompatActivity{


    private ProgressDialog pDialog;
    private RecyclerView recyclerView;
    private List<Movies> moviesList = new ArrayList<>();
    private MovieGridAdapter mAdapter;
    /**
     * Read once from the intent and sent with every page request.
     */
    private int crew_id;
    private String lang;
    private AdView mAdView;
    /**
     * The server's total_pages value. It is compared against the page counter currentPage.
     */
    private int totalPages;
    /**
     * Holds the page most recently requested: raised just before each further request and lowered
     * again when that request fails.
     */
    int currentPage = 1;
    /** True while a page request is on its way. */
    private boolean loading;

    Common common = new Common();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The up arrow shown here is handled in onOptionsItemSelected as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(this);
        lang = SP.getString("key_lang", "2131230790");

        Bundle extras = getIntent().getExtras();
        // Bundle.getInt returns 0 when the key is absent, so a missing crew_id still starts a
        // request, with 0.
        crew_id = extras.getInt("crew_id");
        String name = extras.getString("name");
        setTitle(name);

        setContentView(R.layout.movies_grid);

        //advertising
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        this.recyclerView = (RecyclerView) findViewById(R.id.movies_grid_recycler_view);
        mAdapter = new MovieGridAdapter(MoviesByCrewIdActivity.this, moviesList);

        // Three columns per row; the pre-fetch test below works on item positions, not rows.
        RecyclerView.LayoutManager cLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        recyclerView.setLayoutManager(cLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // on item click get object from list
                Movies movies = moviesList.get(position);
                Intent nextActivity = new Intent(MoviesByCrewIdActivity.this, SingleMovieActivity.class);
                nextActivity.putExtra("movieId", movies.getmMovieId());
                startActivity(nextActivity);
            }
        }));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                // Only downward scrolls (positive dy) can trigger a page load.
                if (dy > 0) //check for scroll down
                {
                    GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                    int lastItem = layoutManager.findLastCompletelyVisibleItemPosition();
                    int currentTotalCount = layoutManager.getItemCount();

                    // Fires when the last fully visible position is within two of the end. With 20
                    // items loaded (positions 0 to 19), it fires once lastItem reaches 18, since
                    // 20 <= 18 + 2.
                    if(currentTotalCount <= lastItem+2) // Check for pre-fetching
                    {
                        // totalPages stays 0 until the first response parses, so no second page
                        // is asked for before then. While a page is loading, scroll events ask for
                        // no further page.
                        if(totalPages > currentPage && !loading)
                        {
                            // Raised before the call so the request carries the new page number;
                            // onFailure undoes it.
                            currentPage++;
                            loadMovies(crew_id, lang, currentPage);
                        }
                    }
                }
            }
        });

        recyclerView.setAdapter(mAdapter);

        // First request, for page 1; totalPages is set only once this response parses.
        loadMovies(crew_id, lang, currentPage);

    }


    /**
     * Each call stores a new dialog in pDialog, so onPause dismisses only the dialog of the latest
     * request.
     */
    private void loadMovies(int crew_id, String lang, int page) {

        String url = getString(R.string.webservice_url)+"crew/movies";

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        // Set before posting, so scroll events that arrive while waiting do not send another
        // request.
        loading = true;

        final AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("crew_id", crew_id);
        params.put("lang", lang);
        params.put("page", page);

        params.setUseJsonStreamer(true);

        client.setBasicAuth(getString(R.string.username), getString(R.string.password));

        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                if (!common.isInternetAvailable(getApplicationContext())) {
                    String message = getResources().getString(R.string.no_internet);
                    Toast.makeText(MoviesByCrewIdActivity.this, message, Toast.LENGTH_LONG).show();
                } else {
                    // When offline, only a toast appears; the request goes on and ends in
                    // onFailure, which clears loading.
                    pDialog.show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                loading = false;
                pDialog.hide();

                // The body is decoded with the platform default charset before parsing.
                setListView(new String(response));

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404). The counter goes
                // back, so the next scroll asks for this page again.
                currentPage--;
                loading = false;
                pDialog.hide();
                String message = getResources().getString(R.string.load_failed);
                Toast.makeText(MoviesByCrewIdActivity.this, message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the current dialog when the screen leaves the foreground, for example when a
        // movie is opened.
        pDialog.dismiss();
    }

    /**
     * Each page is appended to moviesList and nothing is cleared, so pages accumulate in request
     * order. If parsing fails, totalPages keeps its previous value.
     */
    private void setListView(String response) {


        try {
            JSONObject baseJsonResponce = new JSONObject(response);
            // Movie ids are kept as strings here, unlike crew ids elsewhere, and are passed on as
            // given.
            JSONArray movieArray = baseJsonResponce.getJSONArray("movies");
            for (int i = 0; i < movieArray.length(); i++) {
                JSONObject singleMovie = movieArray.getJSONObject(i);
                String movie_id = singleMovie.getString("id");
                String title = singleMovie.getString("title");
                String image  = singleMovie.getString("poster");
                // adding the final object in the list
                moviesList.add(new Movies(movie_id,title,image));
            }

            // get all pagination
            JSONObject pagination = baseJsonResponce.getJSONObject("Pagination");
            // The key is "Pagination", with a capital P. For example, with total_pages "3", after
            // page 3 loads currentPage is 3, so the check 3 > 3 fails and no more pages are
            // requested.
            String total = pagination.getString("total_pages");

            totalPages = Integer.parseInt(total);

        } catch (JSONException e) {
            e.printStackTrace();

        }

        // Runs even after a parse error, so movies appended before the failure are shown.
        mAdapter.notifyDataSetChanged();


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId())
        {
            // The action bar's up arrow reports this id and is treated like the system back
            // button.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
