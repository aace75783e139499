/*
 * Robolectric tests for logging in, the session lifetime and the navigation around it in
 * LoginActivity, MainActivity and ProfileActivity. They share the SessionManager singleton: some
 * tests write the session directly, others create it through a real login request and then read it
 * back. Lifetime tests move Robolectric's clock with ShadowSystemClock; the Config line lets
 * SessionManager's time reads follow that clock, so a session ends after 24 hours and MainActivity
 * warns when it resumes close to the end. The rest check where the account, CV, connect and
 * notification tabs lead with and without a session.
 */
package com.example.vieclamso1;

import static com.example.vieclamso1.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.example.vieclamso1.utils.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;


@RunWith(RobolectricTestRunner.class)
public class LoginSessionProfileTest extends TestSupport {

    /**
     * The shared session store, fetched in setUp and read or written directly by the tests.
     */
    private SessionManager session;

    @Before
    public void setUp() {
        session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private static String nextStarted(Activity activity) {
        // Takes the next intent the activity started and returns only its target class name.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private LoginActivity logIn(String email, String password) {
        // Fills both fields and taps login, then returns without waiting, so each caller waits on
        // its own result.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etEmail)).setText(email);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void accountTabWithoutSessionOpensLogin() {
        // With no session the account tab goes to login.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.llAccountTab).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void rightPasswordStoresTheSessionAndCloses() {
        LoginActivity login = logIn("an@example.com", "matkhau123");

        // The activity finishes only after the server accepts the credentials, and the stored
        // fields come from that response.
        waitUntil(login::isFinishing);
        assertTrue(session.isLoggedIn());
        assertEquals(1, session.getUserId());
        assertEquals("an.nguyen", session.getUserName());
        assertEquals("Nguyễn Văn An", session.getFullName());
        assertFalse(session.getAuthToken().isEmpty());
    }

    @Test
    public void refusedLogInStoresNothing() {
        LoginActivity login = logIn("an@example.com", "sai-mat-khau");

        // A refused login shows a toast, keeps the screen open and stores no session.
        waitUntil(() -> "Email hoặc mật khẩu không đúng".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(session.isLoggedIn());
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyRequest() {
        LoginActivity login = logIn("an@example.com", "");
        // This toast is checked right after the click with no wait, so the check runs before any
        // request, and the button stays enabled.
        assertEquals("Vui lòng nhập email và mật khẩu", ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());

        // An email of only spaces also counts as empty.
        logIn("  ", "matkhau123");
        assertEquals("Vui lòng nhập email và mật khẩu", ShadowToast.getTextOfLatestToast());
        assertFalse(session.isLoggedIn());
    }

    @Test
    @Config(instrumentedPackages = "com.example.vieclamso1.utils") // its clock follows Robolectric's
    public void sessionEndsAfterItsLifetime() {
        session.createLoginSession(1, "an.nguyen", "Nguyễn Văn An", "token");
        // Exactly 24 hours after login the session no longer counts as logged in.
        ShadowSystemClock.advanceBy(Duration.ofHours(24));

        assertFalse(session.isLoggedIn());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An expired session makes the CV tab open login with a toast.
        main.findViewById(R.id.llCVTab).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(main));
        assertEquals("Vui lòng đăng nhập để sử dụng tính năng này", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(instrumentedPackages = "com.example.vieclamso1.utils")
    public void resumingHomeWarnsInTheSessionsLastStretch() {
        session.createLoginSession(1, "an.nguyen", "Nguyễn Văn An", "token");
        // Four hours before the end no warning is shown; each setup() runs onResume, where
        // MainActivity checks the session.
        ShadowSystemClock.advanceBy(Duration.ofHours(20));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowToast.getTextOfLatestToast());

        // 150 more minutes leaves 1.5 hours, which is inside the warning window and is shown as 1
        // whole hour.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(150));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Phiên đăng nhập sẽ hết hạn sau 1 giờ", ShadowToast.getTextOfLatestToast());
        assertTrue(session.isLoggedIn());
    }

    @Test
    public void profileShowsTheSessionsUser() {
        session.createLoginSession(1, "an.nguyen", "Nguyễn Văn An", "token");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.llAccountTab).performClick();
        // With a session the account tab opens ProfileActivity, and the profile is built from that
        // same intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        assertEquals("Nguyễn Văn An", text(profile, R.id.tvUserName));
        assertEquals("Mã ứng viên: 1", text(profile, R.id.tvUserId));
        // Profile sections without data show the not-updated text, and every counter shows zero.
        for (int id : new int[]{R.id.tvJobExperienceStatus, R.id.tvDesiredJobStatus,
                R.id.tvDesiredLocationStatus, R.id.tvManagementStatus}) {
            assertEquals("Chưa cập nhật", text(profile, id));
        }
        for (int id : new int[]{R.id.tvAppliedJobsCount, R.id.tvSavedJobsCount,
                R.id.tvSuitableJobsCount, R.id.tvFollowingCompaniesCount}) {
            assertEquals("0", text(profile, id));
        }

        // One tap turns job search off and the next turns employer contact on.
        profile.findViewById(R.id.switchJobSearchStatus).performClick();
        assertEquals("Trạng thái tìm việc: tắt", ShadowToast.getTextOfLatestToast());
        profile.findViewById(R.id.switchNTDContact).performClick();
        assertEquals("NTD liên hệ: cho phép", ShadowToast.getTextOfLatestToast());

        // The profile's own CV tab opens the upload screen for the session's user.
        profile.findViewById(R.id.llCVTab).performClick();
        Intent cv = shadowOf(profile).getNextStartedActivity();
        assertEquals(CVUploadActivity.class.getName(), cv.getComponent().getClassName());
        assertEquals(1, cv.getIntExtra("user_id", -1));
    }

    @Test
    public void profileFallsBackToTheUserName() {
        // An empty full name makes the profile show the user name.
        session.createLoginSession(3, "cuong.le", "", "token");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("cuong.le", text(profile, R.id.tvUserName));
        assertEquals("Mã ứng viên: 3", text(profile, R.id.tvUserId));
    }

    @Test
    public void profileWithoutSessionSendsToLogin() {
        // Without a session the profile opens login and finishes itself.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextStarted(profile));
        assertTrue(profile.isFinishing());
    }

    @Test
    public void bottomBarWithSession() {
        session.createLoginSession(1, "an.nguyen", "Nguyễn Văn An", "token");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // With a session the CV tab goes to upload with the user id, while connect and
        // notifications only show toasts, the first naming the user.
        main.findViewById(R.id.llCVTab).performClick();
        Intent cv = shadowOf(main).getNextStartedActivity();
        assertEquals(CVUploadActivity.class.getName(), cv.getComponent().getClassName());
        assertEquals(1, cv.getIntExtra("user_id", -1));

        main.findViewById(R.id.llConnectTab).performClick();
        assertEquals("Kết nối - an.nguyen", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.llNotificationTab).performClick();
        assertEquals("Thông báo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bottomBarWithoutSession() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Without a session both tabs show toasts asking the user to log in.
        main.findViewById(R.id.llConnectTab).performClick();
        assertEquals("Đăng nhập để sử dụng tính năng kết nối", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.llNotificationTab).performClick();
        assertEquals("Đăng nhập để xem thông báo cá nhân", ShadowToast.getTextOfLatestToast());
    }
}
