/*
 * Runs each screen under Robolectric against a python3 web service script on a local port. The
 * script is fed a JSON file built from a template with today's date filled in. Static helpers run
 * the main looper until data arrives, read list rows, tap rows with synthetic touch events and pop
 * the intents the screens start; FailingWebServiceTest reuses waitUntil and count. The service
 * starts once per class and is stopped at the end, which frees the port for the other test class.
 */
package com.elsalin.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.elsalin.mobile.adapter.MoviesAdapter;
import com.elsalin.mobile.model.Movies;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens against the web service stand-in in stubs/, started with this test's own data.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static Process webService;

    @BeforeClass
    public static void startWebService() throws Exception {
        Calendar day = Calendar.getInstance();
        // Calendar months are zero-based, hence + 1. Both values are a two-digit month, a hyphen
        // and a two-digit day.
        String today = String.format("%02d-%02d", day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
        // add rolls over month and year ends, so other is always the next calendar day and never
        // today.
        day.add(Calendar.DAY_OF_MONTH, 1);
        String other = String.format("%02d-%02d", day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
        String data = new String(Files.readAllBytes(Paths.get("src/test/resources/webservice-test.json")), StandardCharsets.UTF_8);
        Path file = Paths.get("target/webservice-test.json");
        // The template's @TODAY@ and @OTHER@ become those two values, so entries can be dated
        // today whatever day the test runs.
        Files.write(file, data.replace("@TODAY@", today).replace("@OTHER@", other).getBytes(StandardCharsets.UTF_8));
        // The script gets the filled file's path. Its output and errors go to a log file, since an
        // unread pipe could fill up and stall the process.
        webService = new ProcessBuilder("python3", "stubs/webservice.py", file.toString())
                .redirectErrorStream(true).redirectOutput(new File("target/webservice.log")).start();
        // Polls the port every 100 ms until a connection succeeds, failing after 100 tries (about
        // 10 s) or as soon as the process has exited.
        for (int i = 0; ; i++) {
            // The socket is opened only to prove something listens, and the try block closes it at
            // once.
            try (Socket socket = new Socket("127.0.0.1", 8089)) {
                break;
            } catch (java.io.IOException e) {
                assertTrue("web service stand-in did not start", i < 100 && webService.isAlive());
                Thread.sleep(100);
            }
        }
        // A connection alone does not show which process listens, so the script must also still be
        // running.
        assertTrue("port 8089 is taken by another server", webService.isAlive());
    }

    @AfterClass
    public static void stopWebService() throws Exception {
        // waitFor blocks until the process has ended, so the port is free before the next class
        // binds it.
        webService.destroy();
        webService.waitFor();
    }

    /** Runs the main looper until the condition holds, as the web service's answer arrives. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The 15 s deadline runs on the wall clock, because answers come from a real process, not
        // from Robolectric's paused clock.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs the main-thread tasks that are due, so any callback posted since the last pass
            // runs before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                // Once the condition holds, the looper clock advances 100 ms to run tasks delayed
                // up to then, so the asserts that follow see a settled screen.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // A real sleep gives the other process and the request threads time to answer.
            Thread.sleep(20);
        }
    }

    static int count(Activity activity, int listId) {
        // The list must already have an adapter; otherwise getItemCount is called on null and the
        // exception ends waitUntil.
        return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    /** A single tap at the centre of the row at this position. */
    static void tap(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // findViewByPosition returns null for a row that is not laid out, so only rows on screen
        // can be tapped.
        View row = list.getLayoutManager().findViewByPosition(position);
        // Row edges are in the list's coordinates, which are the ones dispatchTouchEvent expects,
        // so the centre needs no offset.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // DOWN and UP share one time and point, which GestureDetector reads as a single tap;
        // RecyclerTouchListener then reports it.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
    }

    static String rowText(Activity activity, int listId, int position, int viewId) {
        View row = ((RecyclerView) activity.findViewById(listId)).getLayoutManager().findViewByPosition(position);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    static Intent started(Activity activity, Class<?> screen) {
        // Pops the next intent the activity started. It is null when none is left, and
        // getComponent then throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The tap on this row opens CrewProfileActivity for this person. */
    static void assertTapOpensProfile(Activity activity, int listId, int position, int crewId, String name) {
        tap(activity, listId, position);
        Intent profile = started(activity, CrewProfileActivity.class);
        assertEquals(crewId, profile.getIntExtra("crew_id", 0));
        assertEquals(name, profile.getStringExtra("name"));
    }

    /** The text that the share menu item hands to the chooser. */
    static String sharedText(Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // The started intent is the chooser; the ACTION_SEND it wraps is in EXTRA_INTENT and holds
        // the text.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void todayFillsItsListsAndOpensMoviesAndPeople() throws Exception {
        Activity activity = Robolectric.setupActivity(TodayActivity.class);
        waitUntil(() -> count(activity, R.id.today_movies_recycler_view) == 1);

        // One person is born today and none died, so the deaths list shows its no-data view while
        // the movies list hides its own.
        assertEquals(1, count(activity, R.id.today_born_crew_recycler_view));
        assertEquals(0, count(activity, R.id.today_death_crew_recycler_view));
        assertEquals(View.GONE, visibility(activity, R.id.no_data_today_release_movies));
        assertEquals(View.VISIBLE, visibility(activity, R.id.no_data_today_death_crew));
        assertEquals("The Lighthouse Keeper", rowText(activity, R.id.today_movies_recycler_view, 0, R.id.grid_movie_title));
        assertEquals("2015", rowText(activity, R.id.today_movies_recycler_view, 0, R.id.movie_h_year));
        assertEquals("Ana Varga", rowText(activity, R.id.today_born_crew_recycler_view, 0, R.id.crew_list_v_name));
        assertTrue(rowText(activity, R.id.today_born_crew_recycler_view, 0, R.id.crew_list_v_role).startsWith("1971-"));

        // Movie ids travel as string extras and person ids as int extras, as they are read back
        // here and below.
        tap(activity, R.id.today_movies_recycler_view, 0);
        assertEquals("1", started(activity, SingleMovieActivity.class).getStringExtra("movieId"));
        assertTapOpensProfile(activity, R.id.today_born_crew_recycler_view, 0, 10, "Ana Varga");
    }

    @Test
    public void releaseYearsListNewestFirstAndOpenTheirMovies() throws Exception {
        Activity activity = Robolectric.setupActivity(ReleaseYearActivity.class);
        // The grid has no adapter until the years arrive, so a non-null adapter marks the load.
        waitUntil(() -> ((GridView) activity.findViewById(R.id.year_grid)).getAdapter() != null);

        GridView grid = activity.findViewById(R.id.year_grid);
        assertEquals(2, grid.getAdapter().getCount());
        // getView's result is cast straight to TextView, so the year cell's root view must be that
        // TextView.
        assertEquals("2015", ((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString());
        // Position 1 is the second year; with years newest first that is 2010, sent as an int
        // extra.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(2010, started(activity, MoviesByYearActivity.class).getIntExtra("year", 0));
    }

    @Test
    public void yearGridPagesOnScrollUpToTotalPagesAndOpensAMovie() throws Exception {
        Activity activity = Robolectric.buildActivity(MoviesByYearActivity.class, new Intent().putExtra("year", 2015)).setup().get();
        waitUntil(() -> count(activity, R.id.movies_grid_recycler_view) == 12);

        RecyclerView grid = activity.findViewById(R.id.movies_grid_recycler_view);
        // Scrolling far past the content reaches the end and asks for the second page, which adds
        // one movie.
        grid.scrollBy(0, 10000);
        waitUntil(() -> count(activity, R.id.movies_grid_recycler_view) == 13);
        // The end is reached again with every page loaded, so no request should follow.
        grid.scrollBy(0, 10000);
        // A third page would come back empty and show the no_movies_found toast.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // The real sleep lets any stray request answer and idle runs its callback, so a null toast
        // means no third page was asked for.
        assertNull(ShadowToast.getLatestToast());

        // Position 12 is the first and only row of page 2.
        assertEquals("Movie 13", rowText(activity, R.id.movies_grid_recycler_view, 12, R.id.grid_movie_title));
        tap(activity, R.id.movies_grid_recycler_view, 12);
        assertEquals("13", started(activity, SingleMovieActivity.class).getStringExtra("movieId"));

        // A year with no movies must end in the no-movies toast.
        Robolectric.buildActivity(MoviesByYearActivity.class, new Intent().putExtra("year", 1999)).setup();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No movies found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneMovieShowsItsFieldsVideosAndCreditsAndShares() throws Exception {
        Activity activity = Robolectric.buildActivity(SingleMovieActivity.class, new Intent().putExtra("movieId", "1")).setup().get();
        // single_profile_body becomes visible once the movie has loaded, so it serves as the wait
        // condition.
        waitUntil(() -> visibility(activity, R.id.single_profile_body) == View.VISIBLE);

        assertEquals("The Lighthouse Keeper", text(activity, R.id.movie_title));
        assertEquals("2015", text(activity, R.id.release_year));
        assertEquals(" , 112 min", text(activity, R.id.running_time));
        assertEquals("$4 million", text(activity, R.id.movie_budget));
        assertEquals("Drama", text(activity, R.id.genres));
        // Box office value and label are both hidden while the budget label shows: a missing field
        // hides its pair.
        assertEquals(View.GONE, visibility(activity, R.id.movie_boxoffice));
        assertEquals(View.GONE, visibility(activity, R.id.lable_boxoffice));
        assertEquals(View.VISIBLE, visibility(activity, R.id.lable_budget));
        assertEquals(View.VISIBLE, visibility(activity, R.id.video_card_view));
        // One cast member and four crew feed the two credit rows, and the related row holds 12
        // movies.
        assertEquals(1, count(activity, R.id.cast_horizontal_recycler_view));
        assertEquals(4, count(activity, R.id.crew_horizontal_recycler_view));
        assertEquals(12, count(activity, R.id.single_movie_related_movies_horizontal_recycler_view));

        assertEquals("Trailer", rowText(activity, R.id.single_movie_video_recycle_view, 0, R.id.video_h_title));
        tap(activity, R.id.single_movie_video_recycle_view, 0);
        // The video tap starts an intent whose data string is the video's web address, not another
        // screen of this app.
        assertEquals("http://www.youtube.com/watch?v=abc123", shadowOf(activity).getNextStartedActivity().getDataString());
        tap(activity, R.id.single_movie_related_movies_horizontal_recycler_view, 1);
        assertEquals("3", started(activity, SingleMovieActivity.class).getStringExtra("movieId"));
        activity.findViewById(R.id.more_crew_list_link).performClick();
        assertEquals("1", started(activity, MovieCrewActivity.class).getStringExtra("movie_id"));

        // The shared link ends in the release year and the title as one slug.
        assertEquals("Check out The Lighthouse Keeper on Movie Database https://www.example.com/movie/1/2015-the-lighthouse-keeper",
                sharedText(activity));
    }

    @Test
    public void castAndCrewComeInGroupOrderAndOpenTheTappedPerson() throws Exception {
        Activity activity = Robolectric.buildActivity(MovieCrewActivity.class, new Intent().putExtra("movie_id", "1")).setup().get();
        // The expected roles below give the group order: crew roles, then a character name, then
        // more crew.
        waitUntil(() -> count(activity, R.id.crew_vertical_recycler_view) == 5);

        RecyclerView list = activity.findViewById(R.id.crew_vertical_recycler_view);
        String[] roles = {"Director", "Producer", "The Keeper", "Music", "Distributor"};
        for (int i = 0; i < roles.length; i++) {
            assertEquals(roles[i], rowText(activity, R.id.crew_vertical_recycler_view, i, R.id.crew_list_v_role));
        }
        // getChildAt counts laid-out children, which match adapter positions only while the list
        // is unscrolled, as it is here.
        ImageView badge = list.getChildAt(2).findViewById(R.id.crew_list_v_image2);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // A TextDrawable in the second image view is the badge; row 0 keeps that view GONE.
        assertTrue(badge.getDrawable() instanceof TextDrawable);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.crew_list_v_image2).getVisibility());

        assertTapOpensProfile(activity, R.id.crew_vertical_recycler_view, 1, 20, "Pat Prolific");
    }

    @Test
    public void profileShowsBadgeHidesNullFieldsShowsSetIconsAndShares() throws Exception {
        // role is passed in the intent and expected back in profile_crew_role.
        Activity activity = Robolectric.buildActivity(CrewProfileActivity.class, new Intent()
                .putExtra("crew_id", 11).putExtra("name", "Tomas Reed").putExtra("role", "The Keeper")).setup().get();
        waitUntil(() -> visibility(activity, R.id.profile_body) == View.VISIBLE);

        assertEquals(View.VISIBLE, visibility(activity, R.id.profile_head));
        // With profile_crew_image GONE and a TextDrawable in profile_crew_image2, the letter badge
        // is shown in place of a photo.
        assertEquals(View.GONE, visibility(activity, R.id.profile_crew_image));
        assertTrue(((ImageView) activity.findViewById(R.id.profile_crew_image2)).getDrawable() instanceof TextDrawable);
        assertEquals("Tomas Reed", text(activity, R.id.profile_name));
        assertEquals("The Keeper", text(activity, R.id.profile_crew_role));
        assertEquals("Harbor Town", text(activity, R.id.profile_crew_pob));
        assertEquals(View.VISIBLE, visibility(activity, R.id.lable_dob));
        // Null fields hide both label and value; here that applies to date of death and birth
        // name.
        assertEquals(View.GONE, visibility(activity, R.id.lable_dod));
        assertEquals(View.GONE, visibility(activity, R.id.profile_crew_dod));
        assertEquals(View.GONE, visibility(activity, R.id.lable_birth_name));
        assertEquals(View.GONE, visibility(activity, R.id.profile_birth_name));
        // Only the links the person has get an icon: wiki and twitter show, fb does not.
        assertEquals(View.VISIBLE, visibility(activity, R.id.wiki_icon));
        assertEquals(View.GONE, visibility(activity, R.id.fb_icon));
        assertEquals(View.VISIBLE, visibility(activity, R.id.twitter_icon));
        assertEquals(1, count(activity, R.id.crew_movies_horizontal_recycler_view));

        activity.findViewById(R.id.wiki_icon).performClick();
        // The wiki link opens in BrowserActivity with the address as its url extra, while twitter
        // starts an intent with the address as its data.
        assertEquals("https://en.wikipedia.org/wiki/Tomas_Reed", started(activity, BrowserActivity.class).getStringExtra("url"));
        activity.findViewById(R.id.twitter_icon).performClick();
        assertEquals("https://www.twitter.com/tomasreed", shadowOf(activity).getNextStartedActivity().getDataString());
        tap(activity, R.id.crew_movies_horizontal_recycler_view, 0);
        assertEquals("1", started(activity, SingleMovieActivity.class).getStringExtra("movieId"));
        activity.findViewById(R.id.see_all__movies).performClick();
        // see_all__movies passes the crew id on as an int extra.
        assertEquals(11, started(activity, MoviesByCrewIdActivity.class).getIntExtra("crew_id", 0));

        assertEquals("Check out Tomas Reed's profile on Movie Database https://www.example.com/crew/11/tomas-reed",
                sharedText(activity));
    }

    @Test
    public void browserLoadsItsUrl() {
        Activity activity = Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra("url", "https://en.wikipedia.org/wiki/Tomas_Reed")).setup().get();
        // BrowserActivity's WebView is the content view itself, so it is the first child of
        // android.R.id.content.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Robolectric's WebView records the loaded address without fetching it.
        assertEquals("https://en.wikipedia.org/wiki/Tomas_Reed", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void personsMoviesPageOnScroll() throws Exception {
        Activity activity = Robolectric.buildActivity(MoviesByCrewIdActivity.class,
                new Intent().putExtra("crew_id", 20).putExtra("name", "Pat Prolific")).setup().get();
        waitUntil(() -> count(activity, R.id.movies_grid_recycler_view) == 12);

        ((RecyclerView) activity.findViewById(R.id.movies_grid_recycler_view)).scrollBy(0, 10000);
        // The far scroll above reaches the end of the first 12 movies and asks for page 2, which
        // adds one.
        waitUntil(() -> count(activity, R.id.movies_grid_recycler_view) == 13);
        // The name extra becomes the activity title.
        assertEquals("Pat Prolific", activity.getTitle().toString());
    }

    @Test
    public void offlineShowsTheNoInternetToastInsteadOfTheProgressDialog() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes Common.isInternetAvailable return false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.setupActivity(ReleaseYearActivity.class);
        waitUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        // No dialog at all in this test shows the screen stopped before showing its progress
        // dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void moviesAdapterFillsItsCell() {
        // MainActivity only supplies a themed Context for inflation.
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        ArrayList<Movies> movies = new ArrayList<>();
        movies.add(new Movies("1", "The Lighthouse Keeper", null));
        // A null convertView asks the adapter for a fresh cell, and the FrameLayout is the parent
        // passed in for its layout parameters.
        View cell = new MoviesAdapter(activity, movies).getView(0, null, new FrameLayout(activity));
        assertEquals("The Lighthouse Keeper", ((TextView) cell.findViewById(R.id.grid_movie_title)).getText().toString());
    }
}
