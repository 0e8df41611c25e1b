/*
 * Shows three horizontal strips for the current calendar day: movies, people born on it, and
 * people who died on it. onCreate gives each RecyclerView its own list, adapter and tap handler,
 * which opens the movie or profile screen. It then reads the language setting and the device's
 * month and day, and sends one POST to the web service. The async handler shows or hides a
 * progress dialog and hands the body to setListView, which appends parsed entries to the three
 * lists and then notifies the adapters.
 */
package com.elsalin.mobile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elsalin.mobile.adapter.CrewHorizontalAdapter;
import com.elsalin.mobile.adapter.MoviesHorizontalAdapter;
import com.elsalin.mobile.helper.ClickListener;
import com.elsalin.mobile.helper.Common;
import com.elsalin.mobile.helper.RecyclerTouchListener;
import com.elsalin.mobile.model.Crew;
import com.elsalin.mobile.model.Movies;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodayActivity extends AppCompatActivity {

    private RecyclerView moviesRecyclerView;
    private RecyclerView crewBirthRecyclerView;
    private RecyclerView crewDeathRecyclerView;

    /**
     * These lists are handed to the adapters in onCreate and are read by the tap handlers, so an
     * adapter position indexes straight into the matching list.
     */
    private List<Movies> moviesList = new ArrayList<>();
    private List<Crew> bornList = new ArrayList<>();
    private List<Crew> deathList = new ArrayList<>();

    private MoviesHorizontalAdapter mAdapter;
    private CrewHorizontalAdapter bAdapter;
    private CrewHorizontalAdapter dAdapter;

    Common common = new Common();
    /**
     * Read from the "key_lang" preference and sent to the service as the "lang" parameter.
     */
    private String lang;
    /**
     * Created by loadTodayInHistory before the request starts, so the response callbacks and
     * onPause can use it.
     */
    private ProgressDialog pDialog;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today);

        // ADS
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        setTitle("Today in History");

        // get toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // get app settings language
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // When "key_lang" has never been saved, the default_lang string resource is used instead.
        lang = settings.getString("key_lang",
                getResources().getString(R.string.default_lang));

        moviesRecyclerView = (RecyclerView) findViewById(R.id.today_movies_recycler_view);
        mAdapter = new MoviesHorizontalAdapter(this,moviesList);
        // Horizontal and not reversed, so items run left to right in list order.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.HORIZONTAL,false);
        moviesRecyclerView.setLayoutManager(mLayoutManager);
        moviesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // row click listener
        moviesRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), moviesRecyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The position comes from RecyclerTouchListener and indexes moviesList, the same
                // list mAdapter shows.
                Movies movies = moviesList.get(position);
                Intent nextActivity = new Intent(TodayActivity.this,SingleMovieActivity.class);
                nextActivity.putExtra("movieId",movies.getmMovieId());
                startActivity(nextActivity);
            }
        }));
        moviesRecyclerView.setAdapter(mAdapter);

        crewBirthRecyclerView = (RecyclerView) findViewById(R.id.today_born_crew_recycler_view);
        bAdapter = new CrewHorizontalAdapter(this,bornList);
        RecyclerView.LayoutManager bLayoutManager = new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.HORIZONTAL,false);
        crewBirthRecyclerView.setLayoutManager(bLayoutManager);
        crewBirthRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // row click listener
        crewBirthRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), crewBirthRecyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Crew bornCrew = bornList.get(position);
                Intent nextActivity = new Intent(TodayActivity.this,CrewProfileActivity.class);
                // The id is the int that setListView parsed from the response's string id.
                nextActivity.putExtra("crew_id",bornCrew.getId());
                nextActivity.putExtra("name",bornCrew.getName());
                startActivity(nextActivity);
            }
        }));
        crewBirthRecyclerView.setAdapter(bAdapter);

        crewDeathRecyclerView = (RecyclerView) findViewById(R.id.today_death_crew_recycler_view);
        dAdapter = new CrewHorizontalAdapter(this,deathList);
        RecyclerView.LayoutManager dLayoutManager = new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.HORIZONTAL,false);
        crewDeathRecyclerView.setLayoutManager(dLayoutManager);
        crewDeathRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // row click listener
        crewDeathRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), crewDeathRecyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Crew deathCrew = deathList.get(position);
                Intent nextActivity = new Intent(TodayActivity.this,CrewProfileActivity.class);
                nextActivity.putExtra("crew_id",deathCrew.getId());
                nextActivity.putExtra("name",deathCrew.getName());
                startActivity(nextActivity);
            }
        }));
        crewDeathRecyclerView.setAdapter(dAdapter);

        // get currnet month and currnet day
        Calendar calander = Calendar.getInstance();
        int cDay = calander.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, so January is 0 and needs the +1.
        int cMonth = calander.get(Calendar.MONTH) + 1;

        // fetch data from web service
        loadTodayInHistory(cMonth+"-"+cDay,lang);
    }

    /**
     * Fetching movie json by making http call
     */
    public void loadTodayInHistory(final String month_date, final String lang) {

        // url for web service
        String url = getString(R.string.webservice_url) + "movie/today_in_history";

        // A new dialog is made on each call, and the callbacks below use whichever one this field
        // holds.
        pDialog= new ProgressDialog(this);
        pDialog.setMessage("Loading...");

        // AsncHttpClient
        RequestParams params = new RequestParams();
        params.put("month_date",month_date);
        params.put("lang",lang);
        // Only the first page is requested, so the strips never grow past what that page returns.
        params.put("page",1);
        // Makes the client send the parameters as a JSON body instead of form fields.
        params.setUseJsonStreamer(true);

        AsyncHttpClient client = new AsyncHttpClient();
        // The basic-auth user and password come from string resources.
        client.setBasicAuth(getString(R.string.username), getString(R.string.password));
        client.post(url, params,new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // With no connection a toast is shown instead of the dialog, but the request is
                // still sent; its failure then reaches onFailure, which shows load_failed.
                if(!Common.isInternetAvailable(TodayActivity.this.getApplicationContext())){
                    String message = getResources().getString(R.string.no_internet);
                    Toast.makeText(TodayActivity.this, message, Toast.LENGTH_LONG).show();
                } else {
                    pDialog.show();
                }
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // hide keeps the dialog object for reuse; it is only dismissed in onPause.
                pDialog.hide();
                // The bytes are decoded with the platform's default charset.
                setListView(new String(response));
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                pDialog.hide();
                String message = getResources().getString(R.string.load_failed);
                Toast.makeText(TodayActivity.this, message, Toast.LENGTH_LONG).show();
            }
            @Override
            public void onRetry(int retryNo) {

            }
        });
    }

    private void setListView(String response) {

        try {

            // If the body is not a JSON object, this throws straight to the catch. All three lists
            // stay empty and none of the no-data texts are shown.
            JSONObject reader = new JSONObject(response);

            // A section that is absent shows its no-data text, and the sections after it are
            // still read.
            JSONArray movieArray = reader.optJSONArray("movies");
            if(movieArray != null && movieArray.length() > 0) {
                for (int i = 0; i < movieArray.length(); i++) {
                    JSONObject singleMovie = movieArray.getJSONObject(i);

                    // getString throws when a key is missing. That jumps to the catch, skipping
                    // the remaining entries and sections, but entries already added stay in the
                    // list.
                    String id = singleMovie.getString("id");
                    String title = singleMovie.getString("title");
                    String poster = singleMovie.getString("poster");
                    String release_year = singleMovie.getString("release_year");

                    moviesList.add(new Movies(id, title, poster, release_year));

                }
            }
            else{
                TextView no_movies = (TextView) findViewById(R.id.no_data_today_release_movies);
                no_movies.setVisibility(View.VISIBLE);
            }

            JSONArray castArray = reader.optJSONArray("crew_birth");
            if(castArray != null && castArray.length() > 0) {
                for (int i = 0; i < castArray.length(); i++) {
                    JSONObject singleCrew = castArray.getJSONObject(i);

                    String id = singleCrew.getString("id");
                    String name = singleCrew.getString("name");
                    // The birth date goes into Crew's role slot, so the adapter's role text shows
                    // the date.
                    String role = singleCrew.getString("dob");
                    String image = singleCrew.getString("image");
                    // A colour is picked once for each entry as it is parsed, so it does not
                    // change when rows are rebound on scroll.
                    int color = Common.getRandomMaterialColor("400", getApplicationContext());

                    // The service sends the id as a string; it is parsed here into Crew's int id.
                    bornList.add(new Crew(Integer.parseInt(id), name, role, image,color));

                }
            }
            else{
                TextView no_born_crew = (TextView) findViewById(R.id.no_data_today_born_crew);
                no_born_crew.setVisibility(View.VISIBLE);
            }

            JSONArray castDeathArray = reader.optJSONArray("crew_death");
            if(castDeathArray != null && castDeathArray.length() > 0) {
                for (int i = 0; i < castDeathArray.length(); i++) {
                    JSONObject deathCrew = castDeathArray.getJSONObject(i);

                    String id = deathCrew.getString("id");
                    String name = deathCrew.getString("name");
                    // As in the birth strip, the death date is stored as the role.
                    String role = deathCrew.getString("dod");
                    String image = deathCrew.getString("image");
                    int color = Common.getRandomMaterialColor("400", getApplicationContext());

                    deathList.add(new Crew(Integer.parseInt(id), name, role, image,color));

                }
            }
            else{
                TextView no_death_crew = (TextView) findViewById(R.id.no_data_today_death_crew);
                no_death_crew.setVisibility(View.VISIBLE);
            }

        }catch (JSONException e) {
            e.printStackTrace();
        }

        // These run after the try/catch, so entries parsed before a JSONException are still shown.
        mAdapter.notifyDataSetChanged();
        bAdapter.notifyDataSetChanged();
        dAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pDialog is always set in onCreate through loadTodayInHistory, so it exists by the time
        // onPause runs.
        pDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal;
        switch (item.getItemId()) {
            // The action bar's up arrow, enabled in onCreate, acts as back. Returning true marks
            // the event as handled.
            case android.R.id.home:
                this.onBackPressed();
                returnVal = true;
                break;
            default:
                returnVal = super.onOptionsItemSelected(item);
        }
        return returnVal;
    }

}
