/*
 * Robolectric tests for JobDetailActivity that cover showing a posting passed as an extra or
 * fetched by job_id, fallback texts for empty fields, the apply flow, login gating, the applied
 * state read from the server, the twin save buttons and the hand-off to CV upload. Postings are
 * parsed from JSON with Gson, so test data uses the server's key names. The apply flow first opens
 * an options dialog whose items 0, 1 and 2 are an existing CV, a new upload and quick apply.
 * Choosing an existing CV opens a second list of the user's CVs and then a confirmation. logIn
 * writes the SessionManager session before the activity is opened, because the activity reads it
 * when it starts.
 */
package com.example.vieclamso1;

import static com.example.vieclamso1.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.vieclamso1.model.ApplicationStatusRequest;
import com.example.vieclamso1.model.JobPosting;
import com.example.vieclamso1.utils.SessionManager;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class JobDetailActivityTest extends TestSupport {

    /**
     * Application context, set in setUp and shared by the intent builders and logIn.
     */
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Robolectric's default network has no transport; JobDetailActivity asks for one
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // A shadow capabilities object with only the Wi-Fi transport added, attached to the active
        // network.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    private static JobPosting posting(String json) {
        // Keys missing from the JSON leave their fields unset, which is what
        // emptyFieldsShowTheirFallbacks relies on.
        return new Gson().fromJson(json, JobPosting.class);
    }

    private JobDetailActivity open(Intent intent) {
        // setup() runs create, start and resume; any fetch by id is still in flight when this
        // returns.
        return Robolectric.buildActivity(JobDetailActivity.class, intent).setup().get();
    }

    private JobDetailActivity open(JobPosting posting) {
        // Hands over a complete posting, so the screen binds at once without a request.
        return open(new Intent(app, JobDetailActivity.class).putExtra(JobDetailActivity.EXTRA_JOB_POSTING, posting));
    }

    private JobDetailActivity openById(int jobId) {
        // With only an id the activity loads the posting from the server, so callers must wait for
        // the views.
        return open(new Intent(app, JobDetailActivity.class).putExtra("job_id", jobId));
    }

    private static String text(JobDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AlertDialog latestDialog() {
        // Casts to the appcompat AlertDialog, which the activity's dialogs are expected to be.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void chooseItem(int position) {
        // Clicks a row of the latest dialog's list with no view and the position as the id, which
        // is how the list dialogs are answered here.
        latestDialog().getListView().performItemClick(null, position, position);
    }

    private void logIn(int userId) {
        // Writes the session directly with a placeholder token; nothing is sent to the server.
        SessionManager.getInstance(app).createLoginSession(userId, "user" + userId, "Người dùng " + userId, "token");
    }

    @Test
    public void showsThePostingItWasGiven() {
        JobDetailActivity activity = open(posting("{\"id\":42,\"title\":\"Thợ điện\",\"company_name\":\"Điện Lực\","
                + "\"salary\":\"9 triệu\",\"city\":\"Huế\",\"number_of_recruits\":3,\"closing_date\":\"2027-02-01\"}"));

        assertEquals("Thợ điện", text(activity, R.id.tvJobTitle));
        assertEquals("Điện Lực", text(activity, R.id.tvCompanyName));
        assertEquals("9 triệu", text(activity, R.id.tvSalaryDetail));
        assertEquals("Huế", text(activity, R.id.tvLocationDetail));
        // The recruit count gets a unit suffix, and the work-location line repeats the city after
        // a bullet.
        assertEquals("3 người", text(activity, R.id.tvNumberOfRecruits));
        assertEquals("2027-02-01", text(activity, R.id.tvApplicationDeadline));
        assertEquals("• Huế", text(activity, R.id.tvWorkLocation));
    }

    @Test
    public void emptyFieldsShowTheirFallbacks() {
        // Only id and title are set, and location is an empty string, so each detail field takes
        // its fallback text.
        JobDetailActivity activity = open(posting("{\"id\":42,\"title\":\"Thợ điện\",\"location\":\"\"}"));

        assertEquals("Thỏa thuận", text(activity, R.id.tvSalaryDetail));
        assertEquals("Chưa xác định", text(activity, R.id.tvLocationDetail));
        assertEquals("Không giới hạn", text(activity, R.id.tvClosingDateDetail));
        assertEquals("Kinh nghiệm\nKhông yêu cầu", text(activity, R.id.tvExperienceLevel));
        assertEquals("Toàn thời gian", text(activity, R.id.tvJobType));
        assertEquals("Không giới hạn", text(activity, R.id.tvNumberOfRecruits));
        assertEquals("Không yêu cầu", text(activity, R.id.tvGender));
        assertEquals("Nhân viên", text(activity, R.id.tvEducationLevel));
        assertEquals("Chưa có mô tả công việc", text(activity, R.id.tvJobDescription));
        assertEquals("Quyền lợi sẽ được thảo luận khi phỏng vấn", text(activity, R.id.tvJobBenefits));
        assertEquals("• Địa điểm làm việc sẽ được thông báo sau", text(activity, R.id.tvWorkLocation));
        assertEquals("Kỹ năng cụ thể sẽ được thảo luận khi phỏng vấn", text(activity, R.id.tvSkillsRequired));
    }

    @Test
    public void fetchesThePostingByIdOrClosesWhenUnknown() {
        JobDetailActivity activity = openById(11);
        // The first check guards against the title view not existing yet while the posting is
        // being fetched.
        waitUntil(() -> activity.findViewById(R.id.tvJobTitle) != null
                && "Kế toán Tổng hợp".equals(text(activity, R.id.tvJobTitle)));

        JobDetailActivity unknown = openById(999);
        // An id the server does not know closes the screen with a toast instead of showing an
        // empty posting.
        waitUntil(unknown::isFinishing);
        assertEquals("Không tìm thấy thông tin công việc", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appliesWithAnExistingCv() throws Exception {
        logIn(1);
        JobDetailActivity activity = openById(5);
        // Waits until the fetched posting has put the apply button in place.
        waitUntil(() -> activity.findViewById(R.id.btnApplyJob) != null);

        activity.findViewById(R.id.btnApplyJob).performClick();
        chooseItem(0); // "Ứng tuyển với CV có sẵn"
        // The options dialog also has a list, so the count of 2 is what shows the CV list dialog
        // has replaced it.
        waitUntil(() -> latestDialog().getListView() != null && latestDialog().getListView().getCount() == 2);
        assertEquals("CV tiếng Anh", latestDialog().getListView().getItemAtPosition(1));
        chooseItem(1);
        // Choosing a CV only selects it; the positive button sends the application.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Button apply = activity.findViewById(R.id.btnApplyJob);
        Button applyBottom = activity.findViewById(R.id.btnApplyJobBottom);
        // Both apply buttons are disabled and relabelled once the server accepts the application.
        waitUntil(() -> !apply.isEnabled());
        assertEquals("Đã ứng tuyển", apply.getText().toString());
        assertEquals("Đã ứng tuyển", applyBottom.getText().toString());
        assertFalse(applyBottom.isEnabled());
        // The success dialog is searched among all shown dialogs rather than taken as the latest
        // one.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString()
                        .equals("Ứng tuyển thành công!")));

        ApiService api = ApiClient.getClient().create(ApiService.class);
        // Asks the server directly whether user 1 has now applied to job 5.
        assertTrue(api.checkApplicationStatus(new ApplicationStatusRequest(1, 5)).execute().body().getData().isHasApplied());
    }

    @Test
    public void quickApplySendsThePrimaryCv() throws Exception {
        logIn(1);
        JobDetailActivity activity = openById(6);
        waitUntil(() -> activity.findViewById(R.id.btnApplyJob) != null);

        activity.findViewById(R.id.btnApplyJob).performClick();
        // Quick apply sends the primary CV straight away, with no CV list or confirmation dialog.
        chooseItem(2); // "Ứng tuyển nhanh"
        Button apply = activity.findViewById(R.id.btnApplyJob);
        waitUntil(() -> !apply.isEnabled());
        assertEquals("Đã ứng tuyển", apply.getText().toString());

        ApiService api = ApiClient.getClient().create(ApiService.class);
        assertTrue(api.checkApplicationStatus(new ApplicationStatusRequest(1, 6)).execute().body().getData().isHasApplied());
    }

    @Test
    public void userWithoutCvIsToldToUploadOne() {
        logIn(2);
        JobDetailActivity activity = openById(5);
        waitUntil(() -> activity.findViewById(R.id.btnApplyJob) != null);

        // The bottom apply button opens the same options dialog as the top one.
        activity.findViewById(R.id.btnApplyJobBottom).performClick();
        chooseItem(0);
        // User 2 has no CVs, so choosing an existing CV ends in a toast instead of a list.
        waitUntil(() -> "Bạn chưa có CV nào. Hãy tải lên CV trước khi ứng tuyển.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void applyingWithoutSessionAsksToLogIn() {
        JobDetailActivity activity = open(posting("{\"id\":5,\"title\":\"Nhân viên Kho vận\"}"));

        // Without a session, apply opens a login prompt instead of the options dialog.
        activity.findViewById(R.id.btnApplyJob).performClick();
        AlertDialog dialog = latestDialog();
        assertEquals("Yêu cầu đăng nhập", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's listener runs through a main-looper message, so the looper is idled before
        // reading the started intent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appliedStatusComesFromTheServerWithoutTheLocalFlag() {
        // Clearing the local application_status preferences leaves the server as the only source
        // of the applied state.
        app.getSharedPreferences("application_status", Context.MODE_PRIVATE).edit().clear().commit();
        logIn(3);
        JobDetailActivity activity = open(posting("{\"id\":11,\"title\":\"Kế toán Tổng hợp\"}"));

        Button apply = activity.findViewById(R.id.btnApplyJob);
        // The test data has user 3 already applied to job 11, so both buttons turn to the applied
        // state once the status request returns.
        waitUntil(() -> !apply.isEnabled());
        assertEquals("Đã ứng tuyển", apply.getText().toString());
        assertEquals("Đã ứng tuyển", ((Button) activity.findViewById(R.id.btnApplyJobBottom)).getText().toString());
    }

    @Test
    public void saveButtonsToggleTogether() {
        JobDetailActivity activity = open(posting("{\"id\":5,\"title\":\"Nhân viên Kho vận\"}"));
        ImageButton top = activity.findViewById(R.id.btnSaveJob);
        ImageButton bottom = activity.findViewById(R.id.btnSaveJobBottom);

        // Saving needs no session, and either button updates both icons and shows a toast.
        top.performClick();
        assertEquals("Đã lưu công việc", ShadowToast.getTextOfLatestToast());
        // getCreatedFromResId names the drawable resource each icon was loaded from.
        assertEquals(R.drawable.ic_bookmark_filled, shadowOf(top.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_bookmark_filled, shadowOf(bottom.getDrawable()).getCreatedFromResId());

        bottom.performClick();
        assertEquals("Đã bỏ lưu công việc", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_bookmark_outline, shadowOf(top.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void uploadingANewCvStartsTheUploadScreen() {
        logIn(1);
        JobDetailActivity activity = open(posting("{\"id\":5,\"title\":\"Nhân viên Kho vận\"}"));

        activity.findViewById(R.id.btnApplyJob).performClick();
        chooseItem(1); // "Tải lên CV mới"
        // The upload screen is started for a result with request code 100, carrying the job id
        // from the posting and the user id from the session.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CVUploadActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(100, started.requestCode);
        assertEquals(5, started.intent.getIntExtra("job_id", -1));
        assertEquals(1, started.intent.getIntExtra("user_id", -1));
    }
}
