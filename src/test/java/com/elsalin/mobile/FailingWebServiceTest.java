/*
 * Runs a JDK HttpServer on the local port the screens call and checks how each screen reacts to
 * server errors. The handler records each request's page number in pages, and the tests read that
 * list to see which pages were asked for and in what order. failAll is set on the test thread and
 * read on the server's thread, and pages is shared the same way, hence volatile and a synchronized
 * list. ScreensTest's service uses the same port, so only one of the two can run at a time.
 */
package com.elsalin.mobile;

import static com.elsalin.mobile.ScreensTest.count;
import static com.elsalin.mobile.ScreensTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens against a web service that answers with a server error: every request while
 * failAll is set, else the first request for page 2. Other pages hold 12 movies of 3 pages.
 */
@RunWith(RobolectricTestRunner.class)
public class FailingWebServiceTest {

    private static HttpServer server;
    private static volatile boolean failAll;
    /** The page of each request, in the order they came. */
    private static final List<Integer> pages = Collections.synchronizedList(new ArrayList<>());

    @BeforeClass
    public static void startWebService() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        server.createContext("/", exchange -> {
            // The page is the first digits after a "page" key, quoted or not. A body without one
            // yields 0, whose movies get ids 1 to 12.
            Matcher page = Pattern.compile("\"page\":\\s*\"?(\\d+)").matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            int number = page.find() ? Integer.parseInt(page.group(1)) : 0;
            pages.add(number);
            StringBuilder answer = new StringBuilder("{\"movies\":[");
            for (int i = 1; i <= 12; i++) {
                // Ids are page * 100 + i, so page 2 holds "201" to "212" and no two pages share an
                // id.
                answer.append(i > 1 ? "," : "").append("{\"id\":\"").append(number * 100 + i).append("\",\"title\":\"Movie\",\"poster\":null}");
            }
            // Every page is full and total_pages is 3, so the screens may ask for pages 2 and 3.
            byte[] body = answer.append("],\"Pagination\":{\"total_pages\":\"3\"}}").toString().getBytes(StandardCharsets.UTF_8);
            // pages already holds this request, so a frequency of 1 means the first page-2 request
            // since the last clear; the second one succeeds. The body is sent even with a 500.
            boolean fail = failAll || (number == 2 && Collections.frequency(pages, 2) == 1);
            exchange.sendResponseHeaders(fail ? 500 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @AfterClass
    public static void stopWebService() {
        server.stop(0);
    }

    /** The screen hides its progress dialog and shows the load_failed toast. */
    private static void assertFailureShown(Class<? extends Activity> screen, Intent intent) throws Exception {
        // Counting toasts first means the wait below needs a toast shown by this screen, not one
        // left from an earlier screen.
        int toasts = ShadowToast.shownToastCount();
        Robolectric.buildActivity(screen, intent).setup();
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(screen.getName(), "Could not load the data", ShadowToast.getTextOfLatestToast());
        // The latest dialog Robolectric recorded must exist, and its window must no longer be
        // visible.
        assertNotEquals(screen.getName(), View.VISIBLE, ShadowDialog.getLatestDialog().getWindow().getDecorView().getVisibility());
    }

    @Test
    public void everyScreenHidesItsDialogAndSaysWhenItsRequestFails() throws Exception {
        // With failAll set, every request fails, so each screen reaches its failure path on its
        // first load. The extras give each screen the input its request needs.
        failAll = true;
        assertFailureShown(TodayActivity.class, new Intent());
        assertFailureShown(ReleaseYearActivity.class, new Intent());
        assertFailureShown(MoviesByYearActivity.class, new Intent().putExtra("year", 2015));
        assertFailureShown(SingleMovieActivity.class, new Intent().putExtra("movieId", "1"));
        assertFailureShown(MovieCrewActivity.class, new Intent().putExtra("movie_id", "1"));
        assertFailureShown(CrewProfileActivity.class, new Intent().putExtra("crew_id", 11).putExtra("name", "Tomas Reed"));
        assertFailureShown(MoviesByCrewIdActivity.class, new Intent().putExtra("crew_id", 20).putExtra("name", "Pat Prolific"));
    }

    /** Scrolls back a little and down to the end again, which asks for the next page. */
    private static void scrollToEndAgain(RecyclerView grid) {
        grid.scrollBy(0, -50);
        grid.scrollBy(0, 50);
    }

    /** Page 2 is asked for once while it loads, and again after it failed. */
    private static void assertFailedPageAskedAgain(Class<? extends Activity> screen, Intent intent) throws Exception {
        // Clearing pages resets the frequency check, so page 2 fails once again for each screen.
        pages.clear();
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        waitUntil(() -> count(activity, R.id.movies_grid_recycler_view) == 12);
        RecyclerView grid = activity.findViewById(R.id.movies_grid_recycler_view);
        int toasts = ShadowToast.shownToastCount();
        // A scroll far past the content reaches the end of page 1 and starts the request for page
        // 2.
        grid.scrollBy(0, 10000);
        // This comes before waitUntil runs the looper, so page 2 is still loading. The final [1,
        // 2, 2] shows that this scroll asked for nothing.
        scrollToEndAgain(grid);
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        // After the failure toast, the same end-of-list scroll must ask for page 2 again, which
        // now succeeds: 12 + 12 = 24 rows.
        scrollToEndAgain(grid);
        waitUntil(() -> count(activity, R.id.movies_grid_recycler_view) == 24);
        assertEquals(screen.getName(), Arrays.asList(1, 2, 2), pages);
    }

    @Test
    public void gridsAskForNoPageWhileOneLoadsAndAgainForAFailedPage() throws Exception {
        failAll = false;
        assertFailedPageAskedAgain(MoviesByYearActivity.class, new Intent().putExtra("year", 2015));
        assertFailedPageAskedAgain(MoviesByCrewIdActivity.class, new Intent().putExtra("crew_id", 20));
    }
}
