/*
 * Each test opens the launcher SearchActivity against a fresh MockWebServer whose address is
 * stored as the base address. It then drives the screen through the spinner, the search view, list
 * scrolling and taps. The dispatcher logs every service request, but not image fetches, as method,
 * path and Authorization header into calls. Tests check that log together with the rows shown.
 * Answers arrive on the server's and the client's threads, so await polls the main looper in real
 * time until enough items and calls appear.
 */
package com.pribetra.me.piebald.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.pribetra.me.piebald.R;
import com.pribetra.me.piebald.api.ApiClient;
import com.pribetra.me.piebald.helper.LikeTracker;
import com.pribetra.me.piebald.model.QueryKey;
import com.pribetra.me.piebald.util.AccountManager;
import com.sackcentury.shinebuttonlib.ShineButton;
import com.umeng.analytics.MobclickAgent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the search screen against a MockWebServer that answers as the photo service: pages 1 and 2
 * of any query hold 10 items, page 3 none, the query "fail" fails from page 2 on and "slow" answers
 * them a second late.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Synchronized, because the dispatcher adds entries from the server's threads while the test
     * thread reads them.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private ActivityController<SearchActivity> controller;
    private SearchActivity activity;

    /**
     * The base address is stored before the activity is built, so its very first request already
     * goes to the mock server.
     */
    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Image fetches answer 404 and are left out of the log, so calls counts only
                // service requests.
                if (request.getPath().startsWith("/img")) {
                    return new MockResponse().setResponseCode(404);
                }
                // The header value is null when none was sent, as for any signed-out search.
                calls.add(request.getMethod() + " " + request.getPath() + " " + request.getHeader("Authorization"));
                // Like and unlike requests get an empty JSON object.
                if (request.getPath().endsWith("/like")) {
                    return new MockResponse().setBody("{}");
                }
                // Every other request is treated as a search and must carry a page parameter.
                int page = Integer.parseInt(request.getRequestUrl().queryParameter("page"));
                // Page 2 and later of "fail" answer 500. Pages after the first of "slow" send
                // their body one second late. Everything else answers at once.
                return page > 1 && "fail".equals(request.getRequestUrl().queryParameter("query"))
                        ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(page(request.getPath(), page))
                        .setBodyDelay(page > 1 && "slow".equals(request.getRequestUrl().queryParameter("query")) ? 1 : 0, TimeUnit.SECONDS);
            }
        });
        server.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(ApiClient.BASE_URL, server.url("/").toString()).commit();
        Intent start = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.pribetra.me.piebald");
        // Confirms that the manifest's launcher is the search screen before it is built.
        assertEquals(SearchActivity.class.getName(), start.getComponent().getClassName());
        controller = Robolectric.buildActivity(SearchActivity.class, start).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Writes the JSON with single quotes, then turns them into double quotes and replaces the IMG
     * marker with the server's /img address, so every image fetch reaches the 404 branch. Pages 1
     * and 2 hold ten items and page 3 or later none, while total stays 25 and total_pages 3. Photo
     * ids join page and index: page 1 item 0 is p10. Only item 1 has liked_by_user true.
     */
    private String page(String path, int page) {
        StringBuilder items = new StringBuilder();
        for (int i = 0; page < 3 && i < 10; i++) {
            String user = "{'id':'u" + i + "','username':'user" + i + "','name':'Name " + i + "','location':'Oslo',"
                    + "'profile_image':{'small':'IMG','medium':'IMG','large':'IMG/large" + i + "'}}";
            String photo = "{'id':'p" + page + i + "','width':4,'height':3,'color':'#336699','likes':7,'liked_by_user':"
                    + (i == 1) + ",'urls':{'raw':'IMG/raw" + i + "','small':'IMG','thumb':'IMG'},'user':" + user + "}";
            // The path chooses the kind: users, then photos, and otherwise collections. Collection
            // ids run from 50, and each collection wraps a photo as its cover and a user.
            items.append(i > 0 ? "," : "").append(path.startsWith("/search/users") ? user : path.startsWith("/search/photos") ? photo
                    : "{'id':" + (50 + i) + ",'title':'Title " + i + "','curated':true,'total_photos':1,'cover_photo':" + photo + ",'user':" + user + "}");
        }
        return ("{'total':25,'total_pages':3,'results':[" + items + "]}").replace('\'', '"').replace("IMG", server.url("/img").toString());
    }

    /**
     * Runs only what is due now on the main looper, without moving its clock.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the list holds count items and the service has had calls requests,
     * then lets the answers settle.
     */
    private void await(int count, int calls) throws InterruptedException {
        // Up to 500 rounds of at least 10 ms, so at least five seconds, then gives up without
        // failing. The caller's assertions then show any shortfall.
        for (int i = 0; i < 500 && (items() < count || this.calls.size() < calls); i++) {
            Thread.sleep(10);
            idle();
        }
        // The closing pause lets late answers show up before assertions, including calls that are
        // expected not to come.
        Thread.sleep(200);
        idle();
    }

    private int items() {
        RecyclerView.Adapter adapter = list().getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private RecyclerView list() {
        return ((SuperRecyclerView) activity.findViewById(R.id.results)).getRecyclerView();
    }

    private SearchView searchView() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        return (SearchView) toolbar.getMenu().findItem(R.id.search_view).getActionView();
    }

    /**
     * Selecting the type is idled before the query is submitted, so the screen has taken the new
     * type when the search fires.
     */
    private void submit(int type, String query) {
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(type);
        idle();
        searchView().setQuery(query, true);
    }

    private void search(int type, String query) throws InterruptedException {
        submit(type, query);
        // Waits for ten items and for one more call than were logged before the submit.
        await(10, calls.size() + 1);
    }

    private void scrollToEnd() {
        // Scrolling far past the last row is what triggers loading the next page.
        list().scrollToPosition(items() - 1);
        list().scrollBy(0, 10000);
        idle();
    }

    private View row(int position) {
        // The position must already be laid out, or no view holder is found.
        return list().findViewHolderForLayoutPosition(position).itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Sends a down and an up 50 ms apart at the view's local point (1, 1), as a real finger would.
     * The view's own touch handling therefore runs, not just its click listener.
     */
    private void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /**
     * Returns started intents one at a time, in the order they were started.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The spinner's order is the index that submit and search take: 0 photos, 1 collections, 2
     * users.
     */
    @Test
    public void startsOnTheSearchScreen() {
        Spinner spinner = activity.findViewById(R.id.spinner);
        assertEquals(Arrays.asList("Photos", "Collections", "Users"),
                Arrays.asList(spinner.getItemAtPosition(0), spinner.getItemAtPosition(1), spinner.getItemAtPosition(2)));
        assertEquals("Search photos, collections or users", searchView().getQueryHint().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.resultNumber).getVisibility());
        assertTrue(activity.findViewById(R.id.results).isShown());
    }

    @Test
    public void searchesPhotosOnceForTheSameTextAndType() throws Exception {
        search(0, "cat");
        // Signed out, no Authorization header is sent, so it is logged as null.
        assertEquals("GET /search/photos?query=cat&page=1&client_id=YOUR_CLIENT_ID null", calls.get(0));
        assertEquals(10, items());
        assertEquals("25 results", ((TextView) activity.findViewById(R.id.resultNumber)).getText().toString());
        assertEquals("Name 0", text(row(0), R.id.username));
        assertEquals("7", text(row(0), R.id.like_num));
        assertTrue(row(0).findViewById(R.id.photo).isShown());
        // Submitting the same text and type again must not reach the service. Waiting for a second
        // call runs out its time, and the log still holds one entry.
        submit(0, "cat");
        await(10, 2);
        assertEquals(1, calls.size());
        // Changing only the type searches again, now for users.
        submit(2, "cat");
        await(10, 2);
        assertTrue(calls.get(1).startsWith("GET /search/users?query=cat&page=1"));
    }

    @Test
    public void searchesCollections() throws Exception {
        search(1, "sea");
        assertTrue(calls.get(0).startsWith("GET /search/collections?query=sea&page=1"));
        assertEquals("Title 0", text(row(0), R.id.title));
        assertEquals("Name 0", text(row(0), R.id.curator));
        assertTrue(row(0).findViewById(R.id.cover_photo).isShown());
    }

    @Test
    public void searchesUsers() throws Exception {
        search(2, "ann");
        assertTrue(calls.get(0).startsWith("GET /search/users?query=ann&page=1"));
        assertEquals("Name 0", text(row(0), R.id.username));
        assertEquals("Oslo", text(row(0), R.id.location));
    }

    /**
     * Page 2 brings the list to 20 items. Page 3 comes back empty, and after that, scrolling sends
     * no more requests.
     */
    @Test
    public void scrollingFetchesPagesUntilAnEmptyOne() throws Exception {
        search(2, "ann");
        scrollToEnd();
        await(20, 2);
        assertEquals(20, items());
        assertTrue(calls.get(1).startsWith("GET /search/users?query=ann&page=2"));
        scrollToEnd();
        await(20, 3);
        assertTrue(calls.get(2).startsWith("GET /search/users?query=ann&page=3"));
        scrollToEnd();
        // No fourth call should come, so this wait runs its full time before the count is checked.
        await(20, 4);
        assertEquals(3, calls.size());
    }

    /**
     * Page 2 of "slow" is still held back when the user search starts. The one-second sleep lets
     * that late answer arrive, and the list must still show only the ten users.
     */
    @Test
    public void newSearchDropsAPageStillLoading() throws Exception {
        search(0, "slow");
        scrollToEnd();
        await(10, 2);
        search(2, "ann");
        Thread.sleep(1000);
        await(10, 3);
        assertEquals(10, items());
        assertEquals("Oslo", text(row(0), R.id.location));
    }

    /**
     * A 500 answer for page 2 must end the list's loading-more state.
     */
    @Test
    public void failedPageLeavesTheLoadingMoreState() throws Exception {
        search(2, "fail");
        scrollToEnd();
        await(10, 2);
        assertTrue(calls.get(1).startsWith("GET /search/users?query=fail&page=2"));
        assertFalse(((SuperRecyclerView) activity.findViewById(R.id.results)).isLoadingMore());
    }

    /**
     * Each term is stored once on Bmob with a count, so two searches for "tree" leave one record
     * with count 2.
     */
    @Test
    public void recordsSearchTermsOnceAndCountsThemUp() throws Exception {
        search(2, "tree");
        search(2, "bush");
        search(2, "tree");
        assertEquals(Arrays.asList(2), counts("tree"));
        assertEquals(Arrays.asList(1), counts("bush"));
    }

    /**
     * Collects the count of each stored QueryKey whose query equals term, through the done
     * callback of the Bmob listener.
     */
    private List<Integer> counts(String term) {
        final List<Integer> counts = new ArrayList<>();
        BmobQuery<QueryKey> query = new BmobQuery<>();
        query.addWhereEqualTo("query", term);
        query.findObjects(new FindListener<QueryKey>() {
            @Override
            public void done(List<QueryKey> list, BmobException e) {
                for (QueryKey key : list) {
                    counts.add(key.getCount());
                }
            }
        });
        return counts;
    }

    /**
     * One tap must not scroll. After two seconds, past any double-tap window, the list is still
     * away from the top. Two quick taps then bring the first visible item back to 0.
     */
    @Test
    public void doubleTapOnToolbarScrollsToTop() throws Exception {
        search(2, "ann");
        list().scrollToPosition(8);
        idle();
        View toolbar = activity.findViewById(R.id.toolbar);
        toolbar.performClick();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(firstVisible() > 0);
        toolbar.performClick();
        toolbar.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, firstVisible());
    }

    /**
     * Takes the first visible position of the staggered grid's first span.
     */
    private int firstVisible() {
        return ((StaggeredGridLayoutManager) list().getLayoutManager()).findFirstVisibleItemPositions(null)[0];
    }

    /**
     * Row 0 of page 1 is photo p10, and the photo screen receives its raw image address.
     */
    @Test
    public void tapOnPhotoOpensThePhotoScreen() throws Exception {
        search(0, "cat");
        row(0).findViewById(R.id.photo).performClick();
        Intent intent = nextStarted();
        assertEquals(PhotoDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("p10", intent.getStringExtra("photo_id"));
        assertEquals(server.url("/img/raw0").toString(), intent.getStringExtra("download_url"));
    }

    /**
     * The avatar on photo row 1 and user row 1 each open the user screen with item 1's fields and
     * its large image. The two intents are read back in the order they were started.
     */
    @Test
    public void tapOnAvatarOrUserRowOpensTheUserScreen() throws Exception {
        search(0, "cat");
        row(1).findViewById(R.id.profile).performClick();
        search(2, "ann");
        row(1).performClick();
        for (Intent intent : Arrays.asList(nextStarted(), nextStarted())) {
            assertEquals(UserPageActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("user1", intent.getStringExtra("username"));
            assertEquals("u1", intent.getStringExtra("user_id"));
            assertEquals("Name 1", intent.getStringExtra("name"));
            assertEquals(server.url("/img/large1").toString(), intent.getStringExtra("profile_image_url"));
        }
    }

    /**
     * Extras travel as strings, which CollectionActivity parses back to 50 and true for its label.
     */
    @Test
    public void tapOnCoverOpensTheCollectionScreen() throws Exception {
        search(1, "sea");
        row(0).findViewById(R.id.cover_photo).performClick();
        Intent intent = nextStarted();
        assertEquals("50", intent.getStringExtra("id"));
        assertEquals("true", intent.getStringExtra("isCurated"));
        CollectionActivity collection = Robolectric.buildActivity(CollectionActivity.class, intent).setup().get();
        TextView shown = (TextView) ((ViewGroup) collection.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Collection 50, curated", shown.getText().toString());
    }

    /**
     * Row 1 starts liked. lastLikeTime is reset so the next tap counts. Unliking drops 7 to 6 and
     * sends a DELETE. An immediate second tap is swallowed and the count stays 6. After another
     * reset the tap likes again, back to 7, and sends a POST. Both requests carry the stored
     * token.
     */
    @Test
    public void likesAsTheSignedInUserAndSwallowsQuickTaps() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(AccountManager.ACCESS_TOKEN, "token").commit();
        search(0, "cat");
        ShineButton like = row(1).findViewById(R.id.like);
        assertTrue(like.isChecked());
        LikeTracker.lastLikeTime = 0;
        tap(like);
        assertFalse(like.isChecked());
        assertEquals("6", text(row(1), R.id.like_num));
        tap(like);
        assertEquals("6", text(row(1), R.id.like_num));
        LikeTracker.lastLikeTime = 0;
        tap(like);
        assertEquals("7", text(row(1), R.id.like_num));
        await(10, 3);
        assertEquals(Arrays.asList("DELETE /photos/p11/like Bearer token", "POST /photos/p11/like Bearer token"), calls.subList(1, 3));
    }

    /**
     * Signed out, the two taps change only the shown count, 7 to 8 and back, and send no request.
     * The sign-in hint is toasted once for both taps.
     */
    @Test
    public void likesWithoutSigningInOnlyCountAndHintOnce() throws Exception {
        search(0, "cat");
        ShineButton like = row(0).findViewById(R.id.like);
        tap(like);
        assertEquals("8", text(row(0), R.id.like_num));
        tap(like);
        assertEquals("7", text(row(0), R.id.like_num));
        await(10, 2);
        assertEquals(1, calls.size());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Sign in to like photos", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The analytics agent's static calls are redirected to AnalyticsRecorder. The first search and
     * the page-2 load each report a Search event, between the page start at launch and the page
     * end on pause.
     */
    @Test
    @Config(shadows = AnalyticsRecorder.class, instrumentedPackages = "com.umeng.analytics")
    public void reportsSearchesAndThePage() throws Exception {
        search(2, "ann");
        scrollToEnd();
        await(20, 2);
        controller.pause();
        String page = SearchActivity.class.getName();
        assertEquals(Arrays.asList("start " + page, "event Search", "event Search", "end " + page), AnalyticsRecorder.calls);
    }

    /** Records what the app reports to the analytics SDK. */
    @Implements(MobclickAgent.class)
    public static class AnalyticsRecorder {
        /**
         * Filled by the shadowed static methods, in call order, and read by the test that installs
         * this shadow.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void onEvent(Context context, String id) {
            calls.add("event " + id);
        }

        @Implementation
        protected static void onPageStart(String page) {
            calls.add("start " + page);
        }

        @Implementation
        protected static void onPageEnd(String page) {
            calls.add("end " + page);
        }
    }
}
