/*
 * Robolectric tests that drive CVUploadActivity and CVListActivity against the API reached through
 * ApiClient. They check both what the screens show and, through direct ApiService calls, what the
 * server stored. The helpers open each screen for a user id, write test files into the cache
 * directory, answer the file picker, open a row's popup menu and press dialog buttons. The tests
 * expect user 1 to start with two CVs, the first one primary, and user 2 to start with none.
 * Uploads, deletes and primary changes alter server state, which serverCvs then reads back.
 */
package com.example.vieclamso1;

import static com.example.vieclamso1.TestSupport.row;
import static com.example.vieclamso1.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.vieclamso1.model.CV;
import com.example.vieclamso1.model.CVRequest;
import com.example.vieclamso1.model.CVResponse;
import com.example.vieclamso1.model.DeleteCVRequest;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class CVUploadAndListTest extends TestSupport {

    /**
     * Application context, set again before each test in setUp and used to build intents, files
     * and package-manager entries.
     */
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Works for buttons as well as labels because Button extends TextView, which is how
     * btnUploadCV's caption is read.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * setup() runs the activity through create, start and resume but does not wait for its network
     * load, so each caller waits on the state it needs.
     */
    private CVUploadActivity openUpload(int userId) {
        return Robolectric.buildActivity(CVUploadActivity.class,
                new Intent(app, CVUploadActivity.class).putExtra("user_id", userId)).setup().get();
    }

    private CVListActivity openList(int userId) {
        // The intent comes from the activity's own createIntent, so the test uses the same extras
        // the app uses.
        CVListActivity activity = Robolectric.buildActivity(CVListActivity.class,
                CVListActivity.createIntent(app, userId)).setup().get();
        // The progress bar going GONE marks the end of the first load, so every test using
        // openList starts with rows or the empty view already bound.
        waitUntil(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * The extension in name drives the type check and size sets the file length, for example 300 *
     * 1024 gives 307200 bytes.
     */
    private File makeFile(String name, int size) throws IOException {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] bytes = new byte[size];
            for (int i = 0; i < size; i++) {
                // The byte values just count up and wrap every 256; only the length and the name
                // matter to the screen.
                bytes[i] = (byte) i;
            }
            out.write(bytes);
        }
        return file;
    }

    /** Taps the upload button with no file chosen and answers the picker with the file. */
    private static void pick(CVUploadActivity activity, File file) {
        // The click launches the picker only while no file is chosen, since after a good pick the
        // same button becomes "Upload CV" and starts the upload instead.
        activity.findViewById(R.id.btnUploadCV).performClick();
        // Takes the picker intent the click started and feeds it back as RESULT_OK with a file
        // Uri, standing in for the user's choice.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static List<CVResponse.CV> serverCvs(int userId) throws IOException {
        // Calls the API synchronously on the test thread, bypassing the screens, to see what the
        // server actually holds.
        return ApiClient.getClient().create(ApiService.class).getUserCVs(new CVRequest(userId))
                .execute().body().getData().getCvs();
    }

    private static RecyclerView list(CVListActivity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    private static void chooseFromMenu(CVListActivity activity, int position, int itemId) {
        // Clicks the options icon on one row, then calls the popup's click listener directly with
        // the chosen item, because the shadow popup cannot be tapped.
        row(list(activity), position).findViewById(R.id.ivOptions).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    private static AlertDialog latestDialog() {
        // Casts to the framework AlertDialog, so the dialogs read this way must be android.app
        // ones.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        // Button listeners run through a message on the main looper, so the looper is idled before
        // the test checks the result.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void uploadScreenCountsTheUsersCvs() {
        CVUploadActivity withCvs = openUpload(1);
        // User 1's title switches to the count only after the CV request returns, so the test
        // waits for that exact text.
        waitUntil(() -> text(withCvs, R.id.tvUploadTitle).equals("Bạn có 2 CV đã tải lên"));
        assertEquals("Tải CV mới", text(withCvs, R.id.btnUploadCV));

        CVUploadActivity withNone = openUpload(2);
        // The Retrofit call factory is the OkHttpClient, whose dispatcher shows whether any
        // request is still running.
        OkHttpClient http = (OkHttpClient) ApiClient.getClient().callFactory();
        // No text change marks user 2's finished request, so the test waits for OkHttp to go idle
        // and then idles the main looper to run the posted response callback before reading the
        // title.
        waitUntil(() -> http.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Chưa có CV nào được tải lên", text(withNone, R.id.tvUploadTitle));
        assertEquals("Chọn file CV", text(withNone, R.id.btnUploadCV));
    }

    @Test
    public void pickingAFileShowsItAndPrefillsTheName() throws IOException {
        CVUploadActivity activity = openUpload(2);
        // 307200 bytes is about 0.29 of 1048576, shown with one decimal as 0.3 MB, and the name
        // field gets the file name without its extension.
        pick(activity, makeFile("ho_so_xin_viec.pdf", 300 * 1024));

        assertEquals("File đã chọn: ho_so_xin_viec.pdf (0.3 MB)", text(activity, R.id.tvSelectedFile));
        assertEquals("ho_so_xin_viec", text(activity, R.id.etCVName));
        assertEquals("Upload CV", text(activity, R.id.btnUploadCV));
    }

    @Test
    public void pickerRefusesLargeOrOtherFiles() throws IOException {
        CVUploadActivity activity = openUpload(2);

        // 5 * 1024 * 1024 + 1 is 5242881 bytes, one byte over the 5 MB limit, so the file is
        // refused and nothing is shown as selected.
        pick(activity, makeFile("lon.pdf", 5 * 1024 * 1024 + 1));
        assertEquals("File quá lớn. Vui lòng chọn file nhỏ hơn 5MB", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.tvSelectedFile).getVisibility());

        pick(activity, makeFile("ghi_chu.txt", 1024));
        // Only the start of the toast is checked; this pick still opens the picker because the
        // refused file above left no file selected.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Chỉ hỗ trợ file PDF, DOC và DOCX."));
        assertEquals(View.GONE, activity.findViewById(R.id.tvSelectedFile).getVisibility());
    }

    @Test
    public void uploadStoresTheCvAndReturnsIt() throws IOException {
        CVUploadActivity activity = openUpload(1);
        pick(activity, makeFile("cv_moi.docx", 2048));
        EditText name = activity.findViewById(R.id.etCVName);

        // Two characters is one below the three-character minimum, so the error shows on the
        // TextInputLayout and no upload starts.
        name.setText("ab");
        activity.findViewById(R.id.btnUploadCV).performClick();
        assertEquals("Tên CV phải có ít nhất 3 ký tự",
                ((TextInputLayout) activity.findViewById(R.id.tilCVName)).getError().toString());

        name.setText("CV Quản lý dự án");
        // Ticking the box asks for the new CV to become the primary one.
        activity.findViewById(R.id.cbSetPrimary).performClick();
        activity.findViewById(R.id.btnUploadCV).performClick();
        // The activity finishes only after a successful upload, and it returns the new CV's id and
        // name in its result intent.
        waitUntil(activity::isFinishing);

        assertEquals("Tải lên CV thành công", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("cv_uploaded", false));
        assertEquals("CV Quản lý dự án", result.getStringExtra("cv_name"));

        List<CVResponse.CV> cvs = serverCvs(1);
        // User 1 goes from two CVs to three, and the loop checks that only the new CV has the new
        // name and the primary flag, so the old primary was cleared.
        assertEquals(3, cvs.size());
        for (CVResponse.CV cv : cvs) {
            boolean isNew = cv.getId() == result.getIntExtra("cv_id", -1);
            assertEquals(isNew, cv.getCv_name().equals("CV Quản lý dự án"));
            assertEquals(isNew, cv.is_primary());
        }
    }

    @Test
    public void tabsAndOnlineCv() {
        CVUploadActivity activity = openUpload(1);

        activity.findViewById(R.id.btnCreateCVOnline).performClick();
        // The online-CV button only shows a toast and starts nothing.
        assertEquals("Tính năng tạo CV online đang phát triển", ShadowToast.getTextOfLatestToast());

        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Selecting the second tab opens CVListActivity for the same user id.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CVListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("user_id", -1));
    }

    @Test
    public void listShowsTheUsersCvsAndReloadsOnPull() throws Exception {
        CVListActivity activity = openList(1);
        // User 1's two CVs, with the primary one shown first and carrying the only visible badge.
        assertEquals(2, list(activity).getAdapter().getItemCount());
        View first = row(list(activity), 0);
        assertEquals("CV Lập trình viên Android", ((TextView) first.findViewById(R.id.tvCVName)).getText().toString());
        assertEquals("PDF • 245.3 KB", ((TextView) first.findViewById(R.id.tvFileInfo)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.tvPrimaryBadge).getVisibility());
        assertEquals(View.GONE, row(list(activity), 1).findViewById(R.id.tvPrimaryBadge).getVisibility());

        // Deletes CV 2 on the server behind the screen's back, so the list is stale until it
        // reloads.
        ApiClient.getClient().create(ApiService.class).deleteCV(new DeleteCVRequest(2)).execute();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout has no getter for its listener, so reflection reads the private
        // mListener field and calls onRefresh as a pull would, without the gesture; this breaks if
        // the library renames the field.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The reload shows the server's new count, 1 instead of 2.
        waitUntil(() -> list(activity).getAdapter().getItemCount() == 1);
    }

    @Test
    public void userWithoutCvsSeesTheEmptyMessage() {
        CVListActivity activity = openList(2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyLayout).getVisibility());
        // The empty layout and its message replace the list when the user has no CVs.
        assertEquals("Chưa có CV nào được tải lên.\nHãy tải lên CV đầu tiên của bạn!", text(activity, R.id.tvEmptyMessage));
    }

    @Test
    public void setPrimaryFromTheMenu() throws IOException {
        CVListActivity activity = openList(1);

        // Makes the second row primary; the wait needs both the toast and the moved badge because
        // the list rebinds after the server answers.
        chooseFromMenu(activity, 1, R.id.action_set_primary);
        waitUntil(() -> "Đã đặt làm CV chính".equals(ShadowToast.getTextOfLatestToast())
                && row(list(activity), 1).findViewById(R.id.tvPrimaryBadge).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(list(activity), 0).findViewById(R.id.tvPrimaryBadge).getVisibility());
        // The server's first CV, the former primary, has lost the flag, so the change was stored
        // and not only drawn.
        assertFalse(serverCvs(1).get(0).is_primary());
    }

    @Test
    public void deleteFromTheMenuAfterConfirming() throws IOException {
        CVListActivity activity = openList(1);

        chooseFromMenu(activity, 0, R.id.action_delete);
        // Delete asks first, and only the positive button of that dialog sends the request.
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> list(activity).getAdapter().getItemCount() == 1);
        // With the first CV gone, the remaining row is the second one.
        assertEquals("CV tiếng Anh", ((TextView) row(list(activity), 0).findViewById(R.id.tvCVName)).getText().toString());
        assertEquals(1, serverCvs(1).size());
    }

    @Test
    public void renameIsNotAvailableYet() {
        CVListActivity activity = openList(1);

        chooseFromMenu(activity, 0, R.id.action_rename);
        AlertDialog dialog = latestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("  ");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Tên CV không được để trống", ShadowToast.getTextOfLatestToast());

        chooseFromMenu(activity, 0, R.id.action_rename);
        dialog = latestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("CV mới");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // A real name reaches only a toast; nothing is sent to the server.
        assertEquals("Tính năng đổi tên CV đang phát triển", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void tappingACvOpensItsUrl() throws Exception {
        CVListActivity activity = openList(1);
        String url = "http://127.0.0.1:8000/storage/cvs/seed_cv_1.pdf";

        // With no activity registered for the PDF view intent nothing starts, and an error dialog
        // opens instead.
        row(list(activity), 0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Không thể mở CV", shadowOf(latestDialog()).getTitle().toString());

        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "application/pdf");
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "org.example.viewer";
        viewer.activityInfo.name = "Viewer";
        // Registering a resolver for this exact action, Uri and MIME type makes the same tap start
        // a viewer.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, viewer);
        row(list(activity), 0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());

        // A CV kept on the public storage site opens there, not on the phone's own address
        String publicUrl = "https://careers-hub.example/public/storage/cvs/seed_cv_1.pdf";
        // Reflection edits the activity's private cvList without rebinding the rows, so the tap
        // must read the path from that list when it happens.
        Field cvList = CVListActivity.class.getDeclaredField("cvList");
        cvList.setAccessible(true);
        ((List<CV>) cvList.get(activity)).get(0).setCvPath(publicUrl);
        // The new URL needs its own resolver entry because resolution matches the exact data Uri.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(publicUrl), "application/pdf"), viewer);
        row(list(activity), 0).performClick();
        assertEquals(publicUrl, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
