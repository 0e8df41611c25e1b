/*
 * Lists the release years offered by the web service in a grid, and opens MoviesByYearActivity for
 * the year the user taps. onCreate starts a single request for the years and sets the layout. When
 * the response arrives, setListView parses it and builds the grid's adapter and click handler. A
 * progress dialog covers the request and is dismissed when the activity pauses.
 */
package com.elsalin.mobile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elsalin.mobile.adapter.YearAdapter;
import com.elsalin.mobile.helper.Common;
import com.elsalin.mobile.model.Year;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseYearActivity extends AppCompatActivity {

    private AdView mAdView;
    private ProgressDialog pDialog;
    Common common = new Common();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Select Release Year");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The response is delivered asynchronously through the handler in loadYears, and
        // setListView looks up the grid in the layout set just below.
        loadYears();
        setContentView(R.layout.activity_release_year);

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }
    /**
     * Posts an empty JSON body with basic auth to the release_year endpoint. The whole year list
     * is taken from this one response, with no paging.
     */
    private void loadYears(){
        String url = getString(R.string.webservice_url)+"movie/release_year";

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");

        RequestParams params = new RequestParams();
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
                    Toast.makeText(ReleaseYearActivity.this, message, Toast.LENGTH_LONG).show();
                } else {
                    pDialog.show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                pDialog.hide();
                // The bytes are decoded with the platform default charset before parsing.
                setListView(new String(response));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when the request fails
                pDialog.hide();
                String message = getResources().getString(R.string.load_failed);
                Toast.makeText(ReleaseYearActivity.this, message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        // pDialog is created by loadYears during onCreate, so it is set before this runs.
        pDialog.dismiss();
    }
    private void setListView(String response) {
        // Final so the click handler can read it; the grid's positions index this same list.
        final ArrayList<Year> years = new ArrayList<>();
        try {
            JSONObject baseJsonResponce = new JSONObject(response);
            JSONArray yaerArray = baseJsonResponce.getJSONArray("years");
            // Each entry's "year" is kept as text. A missing field or malformed entry stops the
            // loop, and the years read so far are kept.
            for (int i = 0; i < yaerArray.length(); i++) {
                JSONObject yaerObject = yaerArray.getJSONObject(i);
                String vYear = yaerObject.getString("year");
                years.add(new Year(vYear));
            }
        } catch (JSONException e) {
            // Only logged; the grid is still built below, possibly with no items.
            e.printStackTrace();
        }
        // Each response builds a fresh adapter and click listener for the grid.
        YearAdapter yearAdapter = new YearAdapter(this, years);
        GridView gridView = (GridView) findViewById(R.id.year_grid);
        gridView.setAdapter(yearAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                String year = years.get(position).getmYear();
                Intent nextActivity = new Intent(ReleaseYearActivity.this, MoviesByYearActivity.class);
                // Parsed to int because MoviesByYearActivity reads the extra with getInt; for
                // example, "2015" is passed as 2015.
                nextActivity.putExtra("year", Integer.parseInt(year));
                startActivity(nextActivity);
            }
        });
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
