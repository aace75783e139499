/*
 * Drives the home screen under Robolectric against the stub server that TestSupport starts fresh
 * before each test, covering the job feed, hot jobs, companies, search, opening a card and
 * bookmarking. Each test builds MainActivity and then calls waitUntil, which keeps idling the main
 * looper until the server's answers have filled the lists. Rows are read by binding them through
 * each list's adapter, not through laid-out views. Every count and title asserted here depends on
 * the stub server's data, which is reloaded on each start, so every test begins from the same
 * state.
 */
package com.example.vieclamso1;

import static com.example.vieclamso1.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.vieclamso1.model.JobPosting;
import com.example.vieclamso1.utils.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TestSupport {

    /**
     * Waits until all three home lists hold at least one item, because each list is filled by its
     * own asynchronous request. A test that read a list before its answer arrived would see it
     * empty.
     */
    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> count(activity, R.id.rvJobList) > 0 && count(activity, R.id.rvBestJobsList) > 0
                && count(activity, R.id.rvCompanyList) > 0);
        return activity;
    }

    /**
     * Counts through the adapter, so the number includes rows that are not laid out on screen.
     */
    private static int count(MainActivity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        return list.getAdapter().getItemCount();
    }

    private static View row(MainActivity activity, int listId, int i) {
        return TestSupport.row(activity.findViewById(listId), i);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The tests expect that scrolling to the last position makes the activity request its next
     * page. The answer still arrives asynchronously, so callers follow this with waitUntil.
     */
    private static void scrollToEnd(MainActivity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
    }

    /**
     * Fires the search editor action directly, so the activity's editor-action listener runs with
     * the text just set.
     */
    private static void search(MainActivity activity, String keyword) {
        EditText etSearch = activity.findViewById(R.id.etSearch);
        etSearch.setText(keyword);
        etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void launcherShowsTheHomeScreen() {
        // Resolves the launcher intent from the manifest, which proves that MainActivity is the
        // package's launch entry, and then starts the activity with that same intent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.example.vieclamso1");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.etSearch).getVisibility());
        assertTrue(activity.findViewById(R.id.rvJobList).isShown());
        assertTrue(activity.findViewById(R.id.llAccountTab).isShown());
    }

    @Test
    public void jobFeedShowsFirstPageAndLoadsTheNextOnScroll() {
        MainActivity activity = launch();
        // The first page holds 9 jobs. After the scroll the test expects exactly 18, with row 0
        // unchanged and the second page starting at index 9, so new pages are appended and do not
        // replace the earlier ones.
        assertEquals(9, count(activity, R.id.rvJobList));
        assertEquals("Lập trình viên Android (Java/Kotlin)", text(row(activity, R.id.rvJobList, 0), R.id.tvJobTitle));

        scrollToEnd(activity, R.id.rvJobList);
        waitUntil(() -> count(activity, R.id.rvJobList) == 18);
        assertEquals("Lập trình viên Android (Java/Kotlin)", text(row(activity, R.id.rvJobList, 0), R.id.tvJobTitle));
        assertEquals("Senior ANDROID Engineer", text(row(activity, R.id.rvJobList, 9), R.id.tvJobTitle));
    }

    @Test
    public void hotJobsShowOnlyFeaturedPostingsAndPage() {
        MainActivity activity = launch();
        assertEquals(9, count(activity, R.id.rvBestJobsList));

        // The featured set has 13 postings, so the second page adds only 4 rows. The loop checks
        // that every row shows the hot badge, including the rows added by paging.
        scrollToEnd(activity, R.id.rvBestJobsList);
        waitUntil(() -> count(activity, R.id.rvBestJobsList) == 13);
        for (int i = 0; i < 13; i++) {
            assertEquals(View.VISIBLE, row(activity, R.id.rvBestJobsList, i).findViewById(R.id.ivHotJob).getVisibility());
        }
        assertEquals("Chuyên viên Phân tích Dữ liệu", text(row(activity, R.id.rvBestJobsList, 0), R.id.tvJobTitle));
    }

    @Test
    public void companiesComeFromTheServerWithTheirTags() {
        MainActivity activity = launch();

        assertEquals(7, count(activity, R.id.rvCompanyList));
        View first = row(activity, R.id.rvCompanyList, 0);
        assertEquals("Công ty Cổ phần FPT Software", text(first, R.id.tvCompanyName));
        assertEquals("PROFIT500", text(first, R.id.tvCompanyTag));
        // The company in row 5 has no tag, and its tag view must be hidden rather than shown
        // empty.
        assertEquals(View.GONE, row(activity, R.id.rvCompanyList, 5).findViewById(R.id.tvCompanyTag).getVisibility());
    }

    @Test
    public void companiesFallBackToSamplesWhenTheServerIsDown() {
        // Setting the field to null keeps TestSupport's @After from stopping the server a second
        // time. With nothing listening, the test expects four built-in companies and an error
        // toast.
        server.stop();
        server = null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        waitUntil(() -> count(activity, R.id.rvCompanyList) > 0);
        assertEquals(4, count(activity, R.id.rvCompanyList));
        assertEquals("VINGROUP", text(row(activity, R.id.rvCompanyList, 3), R.id.tvCompanyName));
        waitUntil(() -> ShadowToast.showedToast("Không thể tải danh sách công ty"));
    }

    @Test
    public void searchReplacesTheFeedWithMatches() {
        MainActivity activity = launch();

        search(activity, "android");
        // The toast is the only sign that a search answer arrived, so the test waits on the latest
        // toast text.
        waitUntil(() -> "Tìm thấy 2 kết quả".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, count(activity, R.id.rvJobList));
        assertEquals("Senior ANDROID Engineer", text(row(activity, R.id.rvJobList, 1), R.id.tvJobTitle));

        // Scrolling to the end of the results adds no page of the general feed
        search(activity, "công ty");
        // To prove that scrolling the results adds no feed page, the test waits until OkHttp has
        // no running calls. It then idles the looper once more so that any delivered callback has
        // run before the count is checked again.
        waitUntil(() -> "Tìm thấy 20 kết quả".equals(ShadowToast.getTextOfLatestToast()));
        scrollToEnd(activity, R.id.rvJobList);
        OkHttpClient http = (OkHttpClient) ApiClient.getClient().callFactory();
        waitUntil(() -> http.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, count(activity, R.id.rvJobList));

        search(activity, "fpt");
        waitUntil(() -> "Tìm thấy 1 kết quả".equals(ShadowToast.getTextOfLatestToast()));
        // The single "fpt" match is identified by the company name on its card, so the search also
        // matches company names, not only titles.
        assertEquals("Công ty Cổ phần FPT Software", text(row(activity, R.id.rvJobList, 0), R.id.tvCompanyName));
    }

    @Test
    public void searchWithoutMatchOrKeyword() {
        MainActivity activity = launch();
        // Clears the toasts left by launch, so that a null latest toast proves a blank keyword
        // showed none.
        ShadowToast.reset();

        // A keyword of only spaces must send no search: no toast appears, and the first page of 9
        // stays in the list.
        search(activity, "   ");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(9, count(activity, R.id.rvJobList));

        // A search with no match empties the list rather than keeping the previous feed.
        search(activity, "phi công vũ trụ");
        waitUntil(() -> "Không tìm thấy kết quả nào".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count(activity, R.id.rvJobList));
    }

    @Test
    public void tappingACardOpensItsDetail() {
        MainActivity activity = launch();

        // Clicking the row at index 2 must start JobDetailActivity with that row's posting as a
        // Parcelable extra, here the posting with id 3.
        row(activity, R.id.rvJobList, 2).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(JobDetailActivity.class.getName(), started.getComponent().getClassName());
        // This typed getParcelableExtra overload exists only from API 33, so the test needs
        // Robolectric to run at that level or higher.
        JobPosting posting = started.getParcelableExtra(JobDetailActivity.EXTRA_JOB_POSTING, JobPosting.class);
        assertEquals(3, posting.getId());
        assertEquals("Nhân viên Kinh doanh Phần mềm", posting.getTitle());
    }

    @Test
    public void bookmarkNeedsASessionAndStaysWithItsJob() {
        MainActivity activity = launch();

        // Without a session, the save button opens LoginActivity instead of saving a bookmark.
        row(activity, R.id.rvJobList, 0).findViewById(R.id.btnSave).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Creating the session directly through SessionManager lets the next click act as a
        // logged-in user without going through the login screen.
        SessionManager.getInstance(RuntimeEnvironment.getApplication())
                .createLoginSession(1, "an.nguyen", "Nguyễn Văn An", "token");
        RecyclerView list = activity.findViewById(R.id.rvJobList);
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // One holder is created and then bound to rows 1, 2 and 1 again, the way RecyclerView
        // reuses a view. The save button is looked up once because the same view persists across
        // binds.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        View save = holder.itemView.findViewById(R.id.btnSave);
        adapter.bindViewHolder(holder, 1);
        save.performClick();
        assertEquals("Đã lưu job: Chuyên viên Phân tích Dữ liệu", ShadowToast.getTextOfLatestToast());

        // The row reused for another job shows that job's state, and back again
        adapter.bindViewHolder(holder, 2);
        // The job in row 2 was never saved, so the reused button must not keep row 1's selected
        // state.
        assertFalse(save.isSelected());
        save.performClick();
        assertEquals("Đã lưu job: Nhân viên Kinh doanh Phần mềm", ShadowToast.getTextOfLatestToast());
        adapter.bindViewHolder(holder, 1);
        // Binding row 1 again restores its saved state, and the next click removes the bookmark.
        assertTrue(save.isSelected());
        save.performClick();
        assertEquals("Đã bỏ lưu job: Chuyên viên Phân tích Dữ liệu", ShadowToast.getTextOfLatestToast());
    }
}
