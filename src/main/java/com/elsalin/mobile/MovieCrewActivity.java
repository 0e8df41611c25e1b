/*
 * Shows the cast and crew of one movie as a vertical list. onCreate reads the movie_id extra and
 * the stored language, sets up the list and its tap handler, then calls loadMovieCrew.
 * loadMovieCrew posts both values to the movie/crew web service with basic auth. A successful body
 * goes to setListView, which turns each person in eleven role groups into a Crew with a random
 * colour, appends it to crewList and then tells the adapter to redraw. Tapping a row opens
 * CrewProfileActivity with that person's id and name.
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
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elsalin.mobile.adapter.CrewVerticalAdapter;
import com.elsalin.mobile.helper.ClickListener;
import com.elsalin.mobile.helper.Common;
import com.elsalin.mobile.helper.DividerItemDecoration;
import com.elsalin.mobile.helper.RecyclerTouchListener;
import com.elsalin.mobile.model.Crew;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieCrewActivity extends AppCompatActivity {


    /**
     * Created by loadMovieCrew, which onCreate always calls, so the field is set by the time
     * onPause dismisses it.
     */
    private ProgressDialog pDialog;
    private RecyclerView recyclerView;
    /**
     * Handed to the adapter while still empty and filled later by setListView; the tap handler
     * reads it by position, so the order in which groups are parsed is the order rows appear.
     */
    private List<Crew> crewList = new ArrayList<>();
    private CrewVerticalAdapter cAdapter;
    private String lang;
    private AdView mAdView;

    /**
     * Supplies the connectivity check before each request and the random colour given to each
     * person.
     */
    Common common = new Common();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_crew);

        //advertising
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //get language from shared prefrence
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(this);
        // When nothing is saved under key_lang, this fixed default string is used; either way the
        // value is sent unchanged as the lang request parameter.
        lang = SP.getString("key_lang", "2131230790");

        // The launching intent must carry extras with a movie_id string; getExtras returns null
        // for an intent without extras, and the next line would then throw.
        Bundle extras = getIntent().getExtras();
        String movie_id = extras.getString("movie_id");

        setTitle("Cast and Crew");

        this.recyclerView = (RecyclerView) findViewById(R.id.crew_vertical_recycler_view);
        // The adapter starts with the empty crewList; rows appear only after setListView fills it
        // and calls notifyDataSetChanged.
        cAdapter = new CrewVerticalAdapter(MovieCrewActivity.this, crewList);
        RecyclerView.LayoutManager cLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(cLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));


        // The position passed in indexes crewList directly, so it matches list order as built by
        // setListView.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // on item click get object from list
                Crew crew = crewList.get(position);
                Intent nextActivity = new Intent(MovieCrewActivity.this, CrewProfileActivity.class);

                // The extras are keyed "crew_id" and "name"; the receiving screen reads them under
                // those keys.
                nextActivity.putExtra("crew_id", crew.getId());
                nextActivity.putExtra("name", crew.getName());

                //go to next page
                startActivity(nextActivity);
            }
        }));

        recyclerView.setAdapter(cAdapter);

        // movie_id arrives as a string and is parsed here, so a non-numeric value throws
        // NumberFormatException before any request is made.
        loadMovieCrew(Integer.parseInt(movie_id), lang);

        // The up arrow shown here is handled in onOptionsItemSelected as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId())
        {
            // The action bar's up arrow reports this id; it is treated like the system back
            // button.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Each call builds a fresh dialog and HTTP client and targets the webservice_url resource with
     * "movie/crew" appended.
     */
    private void loadMovieCrew(int movie_id, String lang) {

        String url = getString(R.string.webservice_url)+"movie/crew";

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        final AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        params.put("movie_id", movie_id);
        params.put("lang", lang);
        // With the JSON streamer on, the parameters go out as a JSON request body rather than form
        // fields.
        params.setUseJsonStreamer(true);

        // Credentials come from string resources and are sent as HTTP basic auth on this request.
        client.setBasicAuth(getString(R.string.username), getString(R.string.password));

        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                if (!common.isInternetAvailable(getApplicationContext())) {
                    String message = getResources().getString(R.string.no_internet);
                    Toast.makeText(MovieCrewActivity.this, message, Toast.LENGTH_LONG).show();
                } else {
                    pDialog.show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                pDialog.hide();

                // The body bytes are decoded with the platform default charset before parsing.
                setListView(new String(response));

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                pDialog.hide();
                // Any failed request leaves crewList as it was, so the list stays empty after a
                // first-load failure.
                String message = getResources().getString(R.string.load_failed);
                Toast.makeText(MovieCrewActivity.this, message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

        });

    }

    /**
     * Expects an object whose cast_and_crew array holds one object with an array per role group.
     * Each entry in every group is read the same way: a string id parsed to int, name, role and
     * image, plus a random shade-400 colour.
     */
    private void setListView(String response) {

        try {
            JSONObject reader = new JSONObject(response);

            //its contain only one array so only one JSON object
            JSONObject sys  = reader.getJSONArray("cast_and_crew").getJSONObject(0);


            // Every group key must be present. A missing key throws, which skips that group and
            // all later ones, while people already added stay in the list. For example, with no
            // "Writer" key, directors, producers and casting are shown and the rest are not.
            JSONArray director = sys.getJSONArray("Director");
            if(director.length()>0) {
                for (int i = 0; i < director.length(); i++) {
                    JSONObject dir = director.getJSONObject(i);
                    String id = dir.getString("id");
                    String name = dir.getString("name");
                    String role = dir.getString("role");
                    String image = dir.getString("image");
                    // The colour is drawn anew for each person on each load, so the same person
                    // can get a different colour next time.
                    int color = common.getRandomMaterialColor("400", getApplicationContext());
                    // A non-numeric id makes Integer.parseInt throw NumberFormatException, which
                    // the JSONException handler below does not catch.
                    crewList.add(new Crew(Integer.parseInt(id), name, role, image, color));
                }
            }


            JSONArray producer = sys.getJSONArray("Producer");
            if(producer.length()>0) {
                for (int i = 0; i < producer.length(); i++) {
                    JSONObject pro = producer.getJSONObject(i);
                    String id = pro.getString("id");
                    String name = pro.getString("name");
                    String role = pro.getString("role");
                    String image = pro.getString("image");
                    int color = common.getRandomMaterialColor("400", getApplicationContext());
                    crewList.add(new Crew(Integer.parseInt(id), name, role, image, color));
                }
            }

            // Casting entries come after directors and producers, so in the list the cast follows
            // them.
            JSONArray casting = sys.getJSONArray("Casting");
            if(casting.length()>0) {
                for (int i = 0; i < casting.length(); i++) {
                    JSONObject cas = casting.getJSONObject(i);
                    String id = cas.getString("id");
                    String name = cas.getString("name");
                    String role = cas.getString("role");
                    String image = cas.getString("image");
                    int color = common.getRandomMaterialColor("400", getApplicationContext());
                    crewList.add(new Crew(Integer.parseInt(id), name, role, image, color));
                }
            }


            JSONArray writer = sys.getJSONArray("Writer");
            if(writer.length()>0) {
                for (int i = 0; i < writer.length(); i++) {
                    JSONObject wri = writer.getJSONObject(i);
                    String id = wri.getString("id");
                    String name = wri.getString("name");
                    String role = wri.getString("role");
                    String image = wri.getString("image");
                    int color = common.getRandomMaterialColor("400", getApplicationContext());
                    crewList.add(new Crew(Integer.parseInt(id), name, role, image, color));
                }
            }

            // Writer, Screenplay and Story are read in that order, and their rows appear in that
            // order.
            JSONArray screenplay = sys.getJSONArray("Screenplay");
            if(screenplay.length()>0) {
                for (int i = 0; i < screenplay.length(); i++) {
                    JSONObject scr = screenplay.getJSONObject(i);
                    String id = scr.getString("id");
                    String name = scr.getString("name");
                    String role = scr.getString("role");
                    String image = scr.getString("image");
                    int color = common.getRandomMaterialColor("400", getApplicationContext());
                    crewList.add(new Crew(Integer.parseInt(id), name, role, image, color));
                }
            }


            JSONArray story = sys.getJSONArray("Story");
            if(story.length()>0) {
                for (int i = 0; i < story.length(); i++) {
                    JSONObject sto = story.getJSONObject(i);
                    String id = sto.getString("id");
                    String name = sto.getString("name");
                    String role = sto.getString("role");
                    String image = sto.getString("image");
                    int color = common.getRandomMaterialColor("400", getApplicationContext());
                    crewList.add(new Crew(Integer.parseInt(id), name, role, image, color));
                }
            }


            // Music, Cinematography and Editor follow, each group appended after the one before.
            JSONArray music = sys.getJSONArray("Music");
            if(music.length()>0) {
                for (int i = 0; i < music.length(); i++) {
                    JSONObject mus = music.getJSONObject(i);
                    String id = mus.getString("id");
                    String name = mus.getString("name");
                    String role = mus.getString("role");
                    String image = mus.getString("image");
                    int color = common.getRandomMaterialColor("400", getApplicationContext());
                    crewList.add(new Crew(Integer.parseInt(id), name, role, image, color));
                }
            }


            JSONArray cinematography = sys.getJSONArray("Cinematography");
            if(cinematography.length()>0) {
                for (int i = 0; i < cinematography.length(); i++) {
                    JSONObject cin = cinematography.getJSONObject(i);
                    String id = cin.getString("id");
                    String name = cin.getString("name");
                    String role = cin.getString("role");
                    String image = cin.getString("image");
                    int color = common.getRandomMaterialColor("400", getApplicationContext());
                    crewList.add(new Crew(Integer.parseInt(id), name, role, image, color));
                }
            }


            JSONArray editor = sys.getJSONArray("Editor");
            if(editor.length()>0) {
                for (int i = 0; i < editor.length(); i++) {
                    JSONObject edi = editor.getJSONObject(i);
                    String id = edi.getString("id");
                    String name = edi.getString("name");
                    String role = edi.getString("role");
                    String image = edi.getString("image");
                    int color = common.getRandomMaterialColor("400", getApplicationContext());
                    crewList.add(new Crew(Integer.parseInt(id), name, role, image, color));
                }
            }


            // Production is the second-to-last group and is read like the others.
            JSONArray production = sys.getJSONArray("Production");
            if(production.length()>0) {
                for (int i = 0; i < production.length(); i++) {
                    JSONObject pro = production.getJSONObject(i);
                    String id = pro.getString("id");
                    String name = pro.getString("name");
                    String role = pro.getString("role");
                    String image = pro.getString("image");
                    int color = common.getRandomMaterialColor("400", getApplicationContext());
                    crewList.add(new Crew(Integer.parseInt(id), name, role, image, color));
                }
            }


            // Distributor is the last group read, so its entries end the list.
            JSONArray distributor = sys.getJSONArray("Distributor");
            if(distributor.length()>0) {
                for (int i = 0; i < distributor.length(); i++) {
                    JSONObject dis = distributor.getJSONObject(i);
                    String id = dis.getString("id");
                    String name = dis.getString("name");
                    String role = dis.getString("role");
                    String image = dis.getString("image");
                    int color = common.getRandomMaterialColor("400", getApplicationContext());
                    crewList.add(new Crew(Integer.parseInt(id), name, role, image, color));
                }
            }

        } catch (JSONException e) {
            // Only the stack trace is printed; people added before the failing group remain in
            // crewList.
            e.printStackTrace();
        }

        // Runs whether or not parsing finished, so any partly built list is still shown.
        cAdapter.notifyDataSetChanged();


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen, for example to open a crew profile, closes the dialog; a response
        // that arrives later calls hide on the closed dialog.
        pDialog.dismiss();
    }
}
