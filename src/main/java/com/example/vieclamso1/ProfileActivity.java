/*
 * Shows a signed-in job seeker's profile screen. It fills in the display name and candidate ID
 * from the session, shows placeholder profile statuses, two preference switches and four statistic
 * cards, and provides a bottom tab bar. onCreate checks the session and inflates the layout, then
 * runs initViews, loadUserData, setupClickListeners and setupBottomNavigation in that order.
 * onResume reruns loadUserData each time the screen returns to the foreground. Apart from the Home
 * and CV tabs, taps either show a toast and log or do nothing. A missing session at creation or
 * resume, or a failure while looking up views, sends the user to LoginActivity in a fresh task and
 * finishes this screen.
 */
package com.example.vieclamso1;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.example.vieclamso1.utils.SessionManager;

/**
 * View references are found once in initViews, and every later use checks them for null first. A
 * layout missing an optional view therefore only loses that view's feature. The three views
 * checked in checkCriticalViews are required.
 */
public class ProfileActivity extends AppCompatActivity {

    private static final String TAG = "ProfileActivity";

    // Top section views
    private ImageView ivUserAvatar;
    private ImageView ivEditProfile;
    private TextView tvUserName;
    private TextView tvUserId;
    private TextView tvVerifyAccount;

    // Job experience views
    private TextView tvJobExperience;
    private TextView tvJobExperienceStatus;
    private TextView tvDesiredJob;
    private TextView tvDesiredJobStatus;
    private TextView tvDesiredLocation;
    private TextView tvDesiredLocationStatus;
    private TextView tvManagement;
    private TextView tvManagementStatus;

    // Status switches
    private Switch switchJobSearchStatus;
    private Switch switchNTDContact;
    /**
     * Becomes true after the first loadUserProfile run. Later reloads from onResume then leave
     * both switches as the user left them. Resetting them would also fire the change listeners and
     * show their toasts.
     */
    private boolean switchDefaultsSet;

    // Statistics views
    private CardView cvAppliedJobs, cvSavedJobs, cvSuitableJobs, cvFollowingCompanies;
    private TextView tvAppliedJobsCount, tvSavedJobsCount, tvSuitableJobsCount, tvFollowingCompaniesCount;

    // Bottom navigation views
    private LinearLayout llHomeTab, llCVTab, llConnectTab, llNotificationTab, llAccountTab;
    private ImageView ivHome, ivCV, ivConnect, ivNotification, ivAccount;

    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate started");

        // Any exception thrown below ends here and is shown as a toast before redirecting to
        // login. This includes the RuntimeException that initViews raises for a missing critical
        // view. loadUserData and the setup methods catch their own errors, so those do not reach
        // this handler.
        try {
            // Initialize SessionManager first
            sessionManager = SessionManager.getInstance(this);
            Log.d(TAG, "SessionManager initialized");

            // Check if user is logged in
            boolean isLoggedIn = sessionManager.isLoggedIn();
            Log.d(TAG, "Login status: " + isLoggedIn);

            if (isLoggedIn) {
                // Debug: Check what data is available
                Log.d(TAG, "User ID: " + sessionManager.getUserId());
                Log.d(TAG, "User Name: " + sessionManager.getUserName());
                Log.d(TAG, "Full Name: " + sessionManager.getFullName());
            }

            // The layout is set even for a logged-out user. The redirect right after finishes the
            // activity before any view is looked up.
            setContentView(R.layout.activity_profile);
            Log.d(TAG, "Layout set successfully");

            if (!isLoggedIn) {
                Log.d(TAG, "User not logged in, redirecting to login");
                redirectToLogin();
                return;
            }

            // Order matters here. Views must be found before loadUserData fills them. loadUserData
            // also sets the switch defaults before setupClickListeners attaches the switch
            // listeners, so those initial setChecked calls show no toast. onResume follows
            // onCreate and calls loadUserData a second time.
            initViews();
            loadUserData();
            setupClickListeners();
            setupBottomNavigation();

            Log.d(TAG, "onCreate completed successfully");

        } catch (Exception e) {
            Log.e(TAG, "Critical error in onCreate", e);
            showCriticalError("Lỗi khởi tạo ứng dụng: " + e.getMessage());
        }
    }

    /**
     * Show critical error to user
     */
    private void showCriticalError(String message) {
        // Shows the message as a long toast, then falls back to the login screen. redirectToLogin
        // handles its own failures, so this catch mainly covers a toast failure. In that case the
        // activity just finishes without opening login.
        try {
            android.widget.Toast.makeText(this, message, android.widget.Toast.LENGTH_LONG).show();

            // Try to redirect to login as fallback
            redirectToLogin();

        } catch (Exception e) {
            Log.e(TAG, "Error showing critical error message", e);
            // Last resort - finish activity
            finish();
        }
    }

    /**
     * Initialize all view references with null checks
     */

    private void initViews() {
        Log.d(TAG, "initViews started");

        // findViewById returns null when an id is absent from activity_profile. That is tolerated
        // for every view except the three checked afterwards. Any failure is wrapped in a
        // RuntimeException so that the handler in onCreate redirects to login.
        try {
            // Top section
            ivUserAvatar = findViewById(R.id.ivUserAvatar);
            ivEditProfile = findViewById(R.id.ivEditProfile);
            tvUserName = findViewById(R.id.tvUserName);
            tvUserId = findViewById(R.id.tvUserId);
            tvVerifyAccount = findViewById(R.id.tvVerifyAccount);

            // Job experience
            tvJobExperience = findViewById(R.id.tvJobExperience);
            tvJobExperienceStatus = findViewById(R.id.tvJobExperienceStatus);
            tvDesiredJob = findViewById(R.id.tvDesiredJob);
            tvDesiredJobStatus = findViewById(R.id.tvDesiredJobStatus);
            tvDesiredLocation = findViewById(R.id.tvDesiredLocation);
            tvDesiredLocationStatus = findViewById(R.id.tvDesiredLocationStatus);
            tvManagement = findViewById(R.id.tvManagement);
            tvManagementStatus = findViewById(R.id.tvManagementStatus);

            // Switches
            switchJobSearchStatus = findViewById(R.id.switchJobSearchStatus);
            switchNTDContact = findViewById(R.id.switchNTDContact);

            // Statistics
            cvAppliedJobs = findViewById(R.id.cvAppliedJobs);
            cvSavedJobs = findViewById(R.id.cvSavedJobs);
            cvSuitableJobs = findViewById(R.id.cvSuitableJobs);
            cvFollowingCompanies = findViewById(R.id.cvFollowingCompanies);

            tvAppliedJobsCount = findViewById(R.id.tvAppliedJobsCount);
            tvSavedJobsCount = findViewById(R.id.tvSavedJobsCount);
            tvSuitableJobsCount = findViewById(R.id.tvSuitableJobsCount);
            tvFollowingCompaniesCount = findViewById(R.id.tvFollowingCompaniesCount);

            // Bottom navigation
            llHomeTab = findViewById(R.id.llHomeTab);
            llCVTab = findViewById(R.id.llCVTab);
            llConnectTab = findViewById(R.id.llConnectTab);
            llNotificationTab = findViewById(R.id.llNotificationTab);
            llAccountTab = findViewById(R.id.llAccountTab);

            ivHome = findViewById(R.id.ivHome);
            ivCV = findViewById(R.id.ivCV);
            ivConnect = findViewById(R.id.ivConnect);
            ivNotification = findViewById(R.id.ivNotification);
            ivAccount = findViewById(R.id.ivAccount);

            // Verify critical views
            checkCriticalViews();

            Log.d(TAG, "initViews completed successfully");

        } catch (Exception e) {
            Log.e(TAG, "Error in initViews", e);
            throw new RuntimeException("Failed to initialize views: " + e.getMessage(), e);
        }
    }

    /**
     * Check if critical views are not null
     */
    private void checkCriticalViews() {
        // Collects the names of all required views that were not found, then throws once with the
        // whole list rather than on the first miss. For example, if tvUserId and llHomeTab are
        // missing, the message ends with "tvUserId, llHomeTab, ".
        StringBuilder missingViews = new StringBuilder();

        if (tvUserName == null) missingViews.append("tvUserName, ");
        if (tvUserId == null) missingViews.append("tvUserId, ");
        if (llHomeTab == null) missingViews.append("llHomeTab, ");

        if (missingViews.length() > 0) {
            String error = "Critical views missing: " + missingViews.toString();
            Log.e(TAG, error);
            throw new RuntimeException("Critical views missing in layout: " + missingViews.toString());
        }
    }

    /**
     * Load user data from session
     */
    private void loadUserData() {
        Log.d(TAG, "loadUserData started");

        // Rechecks the session because this method also runs from onResume. A null manager or a
        // logged-out session redirects instead of filling views. Any exception not caught by the
        // inner handlers becomes a short toast and does not end the activity.
        try {
            // Ensure SessionManager is properly initialized
            if (sessionManager == null) {
                Log.e(TAG, "SessionManager is null in loadUserData");
                redirectToLogin();
                return;
            }

            if (!sessionManager.isLoggedIn()) {
                Log.e(TAG, "User not logged in in loadUserData");
                redirectToLogin();
                return;
            }

            // Get user data from session with fallbacks
            String userName = null;
            String fullName = null;
            // These defaults apply if a session getter throws. The getters run in sequence, so a
            // throw from getFullName leaves userName set but fullName null and userId 0. The ID
            // line would then read 0.
            int userId = 0;

            try {
                userName = sessionManager.getUserName();
                fullName = sessionManager.getFullName();
                userId = sessionManager.getUserId();
                Log.d(TAG, "Retrieved user data - userName: " + userName + ", fullName: " + fullName + ", userId: " + userId);
            } catch (Exception e) {
                Log.e(TAG, "Error retrieving user data from session", e);
            }

            // Set display name with fallback logic and null checks
            if (tvUserName != null) {
                // Picks the first non-blank name. A fullName of "  " with userName "an" shows
                // "an". If both are null or blank, the fixed default label is shown.
                if (fullName != null && !fullName.trim().isEmpty()) {
                    tvUserName.setText(fullName);
                } else if (userName != null && !userName.trim().isEmpty()) {
                    tvUserName.setText(userName);
                } else {
                    tvUserName.setText("Người dùng");
                }
            }

            // Set user ID with null check
            if (tvUserId != null) {
                // The numeric ID is appended to a fixed label. After a failed lookup, the fallback
                // value above shows as 0.
                tvUserId.setText("Mã ứng viên: " + userId);
            }

            // Set default avatar with proper resource handling and null check
            if (ivUserAvatar != null) {
                // If the app drawable cannot be applied, the framework gallery icon is tried next.
                // A second failure is only logged, and the avatar keeps whatever image the layout
                // gave it.
                try {
                    ivUserAvatar.setImageResource(R.drawable.ic_default_avatar);
                } catch (Exception e) {
                    Log.w(TAG, "Could not set default avatar, using fallback", e);
                    try {
                        ivUserAvatar.setImageResource(android.R.drawable.ic_menu_gallery);
                    } catch (Exception fallbackException) {
                        Log.e(TAG, "Could not set fallback avatar", fallbackException);
                    }
                }
            }

            // Load additional profile data
            loadUserProfile();
            // Both helpers catch and log their own errors. A failure in either leaves the name and
            // ID already set and does not trigger the toast below.
            loadUserStatistics();

            Log.d(TAG, "loadUserData completed successfully");

        } catch (Exception e) {
            Log.e(TAG, "Error in loadUserData", e);
            android.widget.Toast.makeText(this, "Lỗi tải thông tin người dùng: " + e.getMessage(),
                    android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Load user profile data
     */
    private void loadUserProfile() {
        try {
            Log.d(TAG, "loadUserProfile started");

            // Set default status texts
            setStatusText(tvJobExperienceStatus, "Chưa cập nhật", true);
            setStatusText(tvDesiredJobStatus, "Chưa cập nhật", true);
            setStatusText(tvDesiredLocationStatus, "Chưa cập nhật", true);
            setStatusText(tvManagementStatus, "Chưa cập nhật", true);

            // Set default switch states once, before the listeners are attached; a reload from
            // onResume keeps the user's choice.
            if (switchJobSearchStatus != null && !switchDefaultsSet) {
                // Defaults are job search on and switchNTDContact off. They are applied before
                // setupSwitchListeners runs, so on the first load no listener sees these changes.
                switchJobSearchStatus.setChecked(true);
            }
            if (switchNTDContact != null && !switchDefaultsSet) {
                switchNTDContact.setChecked(false);
            }
            // Set even when a switch view is null, so a missing switch never causes the defaults
            // to be applied on a later reload.
            switchDefaultsSet = true;

            Log.d(TAG, "loadUserProfile completed successfully");

        } catch (Exception e) {
            Log.e(TAG, "Error in loadUserProfile", e);
        }
    }

    /**
     * Helper method to set status text with null check
     */
    private void setStatusText(TextView textView, String status, boolean isEmpty) {
        // isEmpty only decides whether the text turns red. When it is false, the text is set and
        // the current color is kept. All callers here pass true.
        if (textView != null) {
            textView.setText(status);
            if (isEmpty) {
                try {
                    // Tries the app's red color first, then the framework's holo_red_dark, then a
                    // literal opaque red in ARGB (alpha FF, red FF, green and blue 00). Each step
                    // runs only if the previous one threw.
                    textView.setTextColor(getResources().getColor(R.color.red));
                } catch (Exception e) {
                    // Fallback color
                    try {
                        textView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                    } catch (Exception fallbackException) {
                        textView.setTextColor(0xFFFF0000); // Red fallback
                    }
                }
            }
        }
    }

    /**
     * Load user statistics
     */
    private void loadUserStatistics() {
        try {
            Log.d(TAG, "loadUserStatistics started");

            // Set default statistics
            if (tvAppliedJobsCount != null) {
                // Counts are set to "0" on every load, so each onResume resets whatever the cards
                // showed.
                tvAppliedJobsCount.setText("0");
            }
            if (tvSavedJobsCount != null) {
                tvSavedJobsCount.setText("0");
            }
            if (tvSuitableJobsCount != null) {
                tvSuitableJobsCount.setText("0");
            }
            if (tvFollowingCompaniesCount != null) {
                tvFollowingCompaniesCount.setText("0");
            }

            Log.d(TAG, "loadUserStatistics completed successfully");

        } catch (Exception e) {
            Log.e(TAG, "Error in loadUserStatistics", e);
        }
    }

    /**
     * Setup click listeners for all interactive elements
     */
    private void setupClickListeners() {
        Log.d(TAG, "setupClickListeners started");

        try {
            // Edit profile button
            if (ivEditProfile != null) {
                // Each listener is attached only if its view exists. A layout without one of these
                // views simply has no such action.
                ivEditProfile.setOnClickListener(v -> openEditProfile());
            }

            // Verify account
            if (tvVerifyAccount != null) {
                tvVerifyAccount.setOnClickListener(v -> verifyAccount());
            }

            // Job experience sections
            setupExperienceClickListeners();

            // Statistics cards
            setupStatisticsClickListeners();

            // Status switches
            setupSwitchListeners();

            Log.d(TAG, "setupClickListeners completed successfully");

        } catch (Exception e) {
            Log.e(TAG, "Error in setupClickListeners", e);
        }
    }

    /**
     * Setup click listeners for experience sections
     */
    private void setupExperienceClickListeners() {
        try {
            // These four rows are looked up here instead of being stored in fields, since only
            // their click listeners are needed. Each tap only shows a toast.
            View llJobExperience = findViewById(R.id.llJobExperience);
            if (llJobExperience != null) {
                llJobExperience.setOnClickListener(v -> editJobExperience());
            }
            View llDesiredJob = findViewById(R.id.llDesiredJob);
            if (llDesiredJob != null) {
                llDesiredJob.setOnClickListener(v -> editDesiredJob());
            }
            View llDesiredLocation = findViewById(R.id.llDesiredLocation);
            if (llDesiredLocation != null) {
                llDesiredLocation.setOnClickListener(v -> editDesiredLocation());
            }
            View llManagement = findViewById(R.id.llManagement);
            if (llManagement != null) {
                llManagement.setOnClickListener(v -> editManagement());
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in setupExperienceClickListeners", e);
        }
    }

    /**
     * Setup click listeners for statistics
     */
    private void setupStatisticsClickListeners() {
        try {
            // Each card shows only a toast naming its list when tapped. The counts on the cards
            // come from loadUserStatistics.
            if (cvAppliedJobs != null) {
                cvAppliedJobs.setOnClickListener(v -> viewAppliedJobs());
            }
            if (cvSavedJobs != null) {
                cvSavedJobs.setOnClickListener(v -> viewSavedJobs());
            }
            if (cvSuitableJobs != null) {
                cvSuitableJobs.setOnClickListener(v -> viewSuitableJobs());
            }
            if (cvFollowingCompanies != null) {
                cvFollowingCompanies.setOnClickListener(v -> viewFollowingCompanies());
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in setupStatisticsClickListeners", e);
        }
    }

    /**
     * Setup switch listeners
     */
    private void setupSwitchListeners() {
        try {
            if (switchJobSearchStatus != null) {
                // The listener fires on every checked-state change, including programmatic
                // setChecked calls. This is why loadUserProfile applies its defaults before this
                // runs, and only once.
                switchJobSearchStatus.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    updateJobSearchStatus(isChecked);
                });
            }

            if (switchNTDContact != null) {
                switchNTDContact.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    updateNTDContactPermission(isChecked);
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in setupSwitchListeners", e);
        }
    }

    /**
     * Setup bottom navigation
     */
    private void setupBottomNavigation() {
        Log.d(TAG, "setupBottomNavigation started");

        try {
            // Set account tab as active
            if (ivAccount != null) {
                try {
                    // Tints the Account icon to mark the current tab. It uses the same three-step
                    // fallback as setStatusText: app green, then framework holo_green_dark, then
                    // literal opaque green 0xFF00FF00. The other tab icons are left untouched.
                    ivAccount.setColorFilter(getResources().getColor(R.color.green));
                } catch (Exception e) {
                    // Fallback color setting
                    try {
                        ivAccount.setColorFilter(getResources().getColor(android.R.color.holo_green_dark));
                    } catch (Exception fallbackException) {
                        ivAccount.setColorFilter(0xFF00FF00); // Green fallback
                    }
                }
            }

            // Home tab navigation
            if (llHomeTab != null) {
                llHomeTab.setOnClickListener(v -> {
                    try {
                        // With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already in the task,
                        // the activities above it are cleared so it comes to the top. finish()
                        // removes this screen even when MainActivity was not in the stack.
                        Intent intent = new Intent(ProfileActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        Log.e(TAG, "Error navigating to home", e);
                        android.widget.Toast.makeText(ProfileActivity.this, "Không thể chuyển về trang chủ",
                                android.widget.Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // CV tab navigation
            if (llCVTab != null) {
                llCVTab.setOnClickListener(v -> {
                    try {
                        // Login is rechecked at tap time, because the session can end while this
                        // screen is open. The current user ID is passed to CVUploadActivity
                        // through its createIntent factory. Unlike the Home tab, this screen stays
                        // in the back stack.
                        if (sessionManager != null && sessionManager.isLoggedIn()) {
                            Intent cvIntent = CVUploadActivity.createIntent(ProfileActivity.this, sessionManager.getUserId());
                            startActivity(cvIntent);
                        } else {
                            android.widget.Toast.makeText(ProfileActivity.this, "Vui lòng đăng nhập để sử dụng tính năng này", android.widget.Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error opening CV activity", e);
                        android.widget.Toast.makeText(ProfileActivity.this, "Không thể mở trang CV",
                                android.widget.Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // Connect tab
            if (llConnectTab != null) {
                llConnectTab.setOnClickListener(v -> {
                    android.widget.Toast.makeText(ProfileActivity.this, "Tính năng kết nối",
                            android.widget.Toast.LENGTH_SHORT).show();
                });
            }

            // Notification tab
            if (llNotificationTab != null) {
                llNotificationTab.setOnClickListener(v -> {
                    android.widget.Toast.makeText(ProfileActivity.this, "Thông báo",
                            android.widget.Toast.LENGTH_SHORT).show();
                });
            }

            // Account tab (current)
            if (llAccountTab != null) {
                // The listener does nothing, so taps on the current tab are consumed and leave the
                // screen as it is.
                llAccountTab.setOnClickListener(v -> {
                    // Already on account page
                });
            }

            Log.d(TAG, "setupBottomNavigation completed successfully");

        } catch (Exception e) {
            Log.e(TAG, "Error in setupBottomNavigation", e);
        }
    }

    /**
     * Edit profile (shows a placeholder message)
     */
    private void openEditProfile() {
        // Like the other action handlers below, this only logs and shows a short toast. No screen
        // is opened and no state changes.
        try {
            Log.d(TAG, "openEditProfile called");
            android.widget.Toast.makeText(this, "Chỉnh sửa thông tin cá nhân",
                    android.widget.Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, "Error in openEditProfile", e);
        }
    }

    /**
     * Verify account
     */
    private void verifyAccount() {
        try {
            Log.d(TAG, "verifyAccount called");
            android.widget.Toast.makeText(this, "Xác thực tài khoản",
                    android.widget.Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, "Error in verifyAccount", e);
        }
    }

    /**
     * Edit job experience
     */
    private void editJobExperience() {
        try {
            Log.d(TAG, "editJobExperience called");
            android.widget.Toast.makeText(this, "Cập nhật kinh nghiệm làm việc",
                    android.widget.Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, "Error in editJobExperience", e);
        }
    }

    /**
     * Edit desired job
     */
    private void editDesiredJob() {
        try {
            Log.d(TAG, "editDesiredJob called");
            android.widget.Toast.makeText(this, "Cập nhật công việc mong muốn",
                    android.widget.Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, "Error in editDesiredJob", e);
        }
    }

    /**
     * Edit desired location
     */
    private void editDesiredLocation() {
        try {
            Log.d(TAG, "editDesiredLocation called");
            android.widget.Toast.makeText(this, "Cập nhật địa điểm làm việc mong muốn",
                    android.widget.Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, "Error in editDesiredLocation", e);
        }
    }

    /**
     * Edit management
     */
    private void editManagement() {
        try {
            Log.d(TAG, "editManagement called");
            android.widget.Toast.makeText(this, "Cập nhật quản lý hồ sơ",
                    android.widget.Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, "Error in editManagement", e);
        }
    }

    /**
     * View applied jobs
     */
    private void viewAppliedJobs() {
        try {
            Log.d(TAG, "viewAppliedJobs called");
            android.widget.Toast.makeText(this, "Việc làm đã ứng tuyển",
                    android.widget.Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, "Error in viewAppliedJobs", e);
        }
    }

    /**
     * View saved jobs
     */
    private void viewSavedJobs() {
        try {
            Log.d(TAG, "viewSavedJobs called");
            android.widget.Toast.makeText(this, "Việc làm đã lưu",
                    android.widget.Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, "Error in viewSavedJobs", e);
        }
    }

    /**
     * View suitable jobs
     */
    private void viewSuitableJobs() {
        try {
            Log.d(TAG, "viewSuitableJobs called");
            android.widget.Toast.makeText(this, "Việc làm phù hợp",
                    android.widget.Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, "Error in viewSuitableJobs", e);
        }
    }

    /**
     * View following companies
     */
    private void viewFollowingCompanies() {
        try {
            Log.d(TAG, "viewFollowingCompanies called");
            android.widget.Toast.makeText(this, "Công ty đang theo dõi",
                    android.widget.Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, "Error in viewFollowingCompanies", e);
        }
    }

    /**
     * Update job search status
     */
    private void updateJobSearchStatus(boolean isEnabled) {
        try {
            // Only reports the new state in a toast and the log. Nothing is saved, so the switch
            // position lasts only as long as this activity instance.
            String status = isEnabled ? "bật" : "tắt";
            android.widget.Toast.makeText(this, "Trạng thái tìm việc: " + status,
                    android.widget.Toast.LENGTH_SHORT).show();

            Log.d(TAG, "Job search status updated: " + isEnabled);
        } catch (Exception e) {
            Log.e(TAG, "Error in updateJobSearchStatus", e);
        }
    }

    /**
     * Update NTD contact permission
     */
    private void updateNTDContactPermission(boolean isAllowed) {
        try {
            // Follows the same pattern as updateJobSearchStatus: the choice is shown and logged
            // but not stored.
            String permission = isAllowed ? "cho phép" : "không cho phép";
            android.widget.Toast.makeText(this, "NTD liên hệ: " + permission,
                    android.widget.Toast.LENGTH_SHORT).show();

            Log.d(TAG, "NTD contact permission updated: " + isAllowed);
        } catch (Exception e) {
            Log.e(TAG, "Error in updateNTDContactPermission", e);
        }
    }

    /**
     * Redirect to login
     */
    private void redirectToLogin() {
        try {
            Log.d(TAG, "redirectToLogin called");
            Intent intent = new Intent(this, LoginActivity.class);
            // NEW_TASK together with CLEAR_TASK starts login in a fresh task and clears the
            // existing one. Back from the login screen therefore cannot return to this profile or
            // the screens below it. If starting login fails, the activity still finishes.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            Log.e(TAG, "Error in redirectToLogin", e);
            finish(); // At least finish this activity
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume called");

        // This also runs after onCreate on the first start, so loadUserData runs twice then. On
        // later returns it picks up session changes, such as a logout done elsewhere, which sends
        // the user to login.
        try {
            // Refresh user data when returning to this activity
            if (sessionManager == null) {
                Log.e(TAG, "SessionManager is null in onResume, reinitializing");
                // Recovered here so that isLoggedIn below is not called on null.
                sessionManager = SessionManager.getInstance(this);
            }

            if (sessionManager.isLoggedIn()) {
                Log.d(TAG, "User still logged in, refreshing data");
                loadUserData();
            } else {
                Log.d(TAG, "User not logged in in onResume, redirecting to login");
                redirectToLogin();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in onResume", e);
            // Any failure while refreshing is treated as a lost session, including one from
            // getInstance or isLoggedIn.
            redirectToLogin();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            Log.d(TAG, "onBackPressed called");
            // Navigate to main activity
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            Log.e(TAG, "Error in onBackPressed", e);
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Only logs here; no listeners or other resources are released.
        super.onDestroy();
        Log.d(TAG, "onDestroy called");
    }
}
