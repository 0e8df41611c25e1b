/*
 * Shows a three-column grid of the movies released in one year, fetched page by page from the web
 * service and extended as the user scrolls down. onCreate reads the year from the launching intent
 * and the language from preferences, then sets up the grid and requests the first page. The scroll
 * listener requests each later page. Every response goes through setListView, which appends to
 * moviesList (the list the adapter shows) and records totalPages. The currentPage, totalPages and
 * loading fields link the scroll listener to the request callbacks, so a new page is never asked
 * for while one is loading. Tapping a poster opens SingleMovieActivity with that movie's id.
 */
package com.elsalin.mobile;

import android.app.ProgressDialog;
import android.content.Intent;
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

public class MoviesByYearActivity extends AppCompatActivity{

    /**
     * Shared with mAdapter: each page is appended here and the adapter is then told to refresh, so
     * grid positions and list indexes always match.
     */
    private List<Movies> moviesList = new ArrayList<>();
    private RecyclerView recyclerView;
    private MovieGridAdapter mAdapter;
    /**
     * year comes from the intent; totalPages is set from each non-empty response's pagination
     * block and stays 0 until one arrives.
     */
    private int year, totalPages;
    private String lang;
    private AdView mAdView;
    private ProgressDialog pDialog;
    /**
     * Last page requested. It starts at 1, and goes back by one when a page fails to load.
     */
    int currentPage = 1;
    /** True while a page request is on its way. */
    private boolean loading;
    Common common = new Common();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The language value from default shared preferences is sent unchanged with every page
        // request.
        lang = PreferenceManager.getDefaultSharedPreferences(this).getString("key_lang", "2131230790");
        // The intent must carry an int "year" extra, which ReleaseYearActivity supplies; with no
        // extras at all, getExtras() returns null.
        year = getIntent().getExtras().getInt("year");
        setTitle(year+" Released Movies");
        setContentView(R.layout.movies_grid);

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        recyclerView = (RecyclerView) findViewById(R.id.movies_grid_recycler_view);

        mAdapter = new MovieGridAdapter(this, moviesList);

        // The scroll listener below casts the layout manager back to GridLayoutManager, so this
        // must stay one.
        RecyclerView.LayoutManager cLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        recyclerView.setLayoutManager(cLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // position indexes moviesList directly because the adapter was built on this same
                // list.
                Movies movies = moviesList.get(position);
                Intent nextActivity = new Intent(MoviesByYearActivity.this, SingleMovieActivity.class);
                nextActivity.putExtra("movieId", movies.getmMovieId());
                startActivity(nextActivity);
            }
        }));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls (positive dy) can trigger loading more.
                if(dy > 0){
                    GridLayoutManager layoutManager=(GridLayoutManager)
                            recyclerView.getLayoutManager();
                    int lastItem = layoutManager.findLastCompletelyVisibleItemPosition();
                    int currentTotalCount = layoutManager.getItemCount();
                    // Example: with 30 items (positions 0 to 29), a last fully visible position of
                    // 28 gives 30 <= 30, so the next page is considered; at 27 it gives 30 <= 29
                    // and nothing happens.
                    if(currentTotalCount <= lastItem+2){
                        // totalPages is 0 until the first page arrives, so no further page is
                        // requested before then. With 5 total pages the counter stops at 5. While a
                        // page is loading, no further page is requested.
                        if(totalPages > currentPage && !loading){
                            currentPage++;
                            loadMovies(year, lang, currentPage);
                        }
                    }
                }
            }
        });
        recyclerView.setAdapter(mAdapter);
        loadMovies(year, lang, currentPage);
    }

    /**
     * Sends year, lang and page with basic auth to the movie/list endpoint. The answer comes back
     * asynchronously to the handler below, which clears loading and passes the body to setListView
     * on success.
     */
    private void loadMovies(int year, String lang, int page){
        String url = getString(R.string.webservice_url)+"movie/list";
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        // Set before the request goes out, so a scroll in the meantime cannot queue a second page.
        loading = true;

        RequestParams params = new RequestParams();
        params.put("year", year);
        params.put("lang", lang);
        params.put("page", page);

        // Sends the parameters as a JSON body instead of form fields.
        params.setUseJsonStreamer(true);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setBasicAuth(getString(R.string.username), getString(R.string.password));

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                if (!common.isInternetAvailable(getApplicationContext()))
                {
                    // Offline, only a toast is shown and the dialog stays hidden; the request is
                    // not cancelled here.
                    String message = getResources().getString(R.string.no_internet);
                    Toast.makeText(MoviesByYearActivity.this, message, Toast.LENGTH_LONG).show();
                } else {
                    pDialog.show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                loading = false;
                pDialog.hide();
                // The bytes are decoded with the platform default charset.
                setListView(new String(response));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when the request fails. The counter goes back, so the next scroll asks
                // for this page again.
                currentPage--;
                loading = false;
                pDialog.hide();
                String message = getResources().getString(R.string.load_failed);
                Toast.makeText(MoviesByYearActivity.this, message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });

    }
    /**
     * Appends one page of results. An empty "movies" array shows a toast and leaves totalPages
     * unchanged.
     */
    private void setListView(String response) {
        try {
            JSONObject baseJsonResponce = new JSONObject(response);
            JSONArray movieArray = baseJsonResponce.getJSONArray("movies");
            if (movieArray.length() > 0) {
                for (int i = 0; i < movieArray.length(); i++) {
                    JSONObject singleMovie = movieArray.getJSONObject(i);
                    String movie_id = singleMovie.getString("id");
                    String title = singleMovie.getString("title");
                    String image = singleMovie.getString("poster");

                    moviesList.add(new Movies(movie_id, title, image));
                }
                // Read after the movies are added, so if it is missing, the JSONException only
                // skips this update and the movies just appended still show.
                totalPages = Integer.parseInt(baseJsonResponce.getJSONObject("Pagination").getString("total_pages"));
            } else {
                String message = getResources().getString(R.string.no_movies_found);
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            // A malformed response is only logged; any movies parsed before the error remain in
            // the list.
            e.printStackTrace();
        }
        // Runs whether or not parsing failed, so the grid always reflects what was appended.
        mAdapter.notifyDataSetChanged();
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        // pDialog is first created by the loadMovies call in onCreate, so it exists before the
        // activity can pause.
        pDialog.dismiss();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId())
        {
            // Up behaves like Back and closes this screen.
            case android.R.id.home: // Respond to the action bar's Up/Home button
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
