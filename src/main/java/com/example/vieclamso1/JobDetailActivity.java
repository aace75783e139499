/*
 * Shows one job posting and lets a logged-in user apply for it. The posting comes from a
 * Parcelable extra or is fetched by an int "job_id" extra. Only once jobPosting is set does the
 * activity bind views, wire listeners, fill the fields and check applied status, in that order,
 * because later steps read the bound views and the posting. Applying is a chain of dialogs and
 * asynchronous calls: an options dialog, a CV list fetch, CV choice, confirmation, a second CV
 * list fetch to resolve the file path, and then the submit. The applied flag is cached per user
 * and job in preferences and shown in both apply buttons, and a single shared ProgressDialog
 * covers every network step.
 */
package com.example.vieclamso1;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.vieclamso1.model.ApplicationStatusRequest;
import com.example.vieclamso1.model.ApplicationStatusResponse;
import com.example.vieclamso1.model.CV;
import com.example.vieclamso1.model.CVRequest;
import com.example.vieclamso1.model.CVResponse;
import com.example.vieclamso1.model.JobApplicationRequest;
import com.example.vieclamso1.model.JobApplicationResponse;
import com.example.vieclamso1.model.JobDetailRequest;
import com.example.vieclamso1.model.JobPosting;
import com.example.vieclamso1.model.SingleJobPostingResponse;
import com.example.vieclamso1.utils.SessionManager;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JobDetailActivity extends AppCompatActivity {

    private static final String TAG = "JobDetailActivity";
    /**
     * Key under which callers put a JobPosting Parcelable; when it is absent, onCreate falls back
     * to an int "job_id" extra and loads the posting from the API instead.
     */
    public static final String EXTRA_JOB_POSTING = "extra_job_posting";

    // Components
    private ImageView ivCompanyLogo;
    private TextView tvCompanyName;
    private TextView tvJobTitle;
    /**
     * Top half of a pair of save buttons; btnSaveJobBottom is the other, and toggleSaveJob always
     * gives both the same icon.
     */
    private ImageButton btnSaveJob;

    // Job info
    private TextView tvSalaryDetail;
    private TextView tvLocationDetail;
    private TextView tvClosingDateDetail;

    // Buttons
    private Button btnApplyJob;
    private TextView tvViewCompany;
    private TextView tvViewSalaryRange;

    // Tab items
    private TextView tvExperienceLevel;
    private TextView tvJobType;
    private TextView tvNumberOfRecruits;
    private TextView tvGender;
    private TextView tvEducationLevel;
    private TextView tvApplicationDeadline;

    // Content
    private TextView tvJobDescription;
    private TextView tvJobRequirements;
    private TextView tvJobBenefits;
    private TextView tvWorkLocation;
    private TextView tvWorkingHours;
    private TextView tvSkillsRequired;

    // Bottom buttons
    private ImageButton btnSaveJobBottom;
    /**
     * Bottom apply button, kept in the same text and enabled state as btnApplyJob by
     * updateApplyButtonState.
     */
    private Button btnApplyJobBottom;

    // Navigation
    private LinearLayout llHomeTab;
    private LinearLayout llCVTab;
    private LinearLayout llConnectTab;
    private LinearLayout llNotificationTab;
    private LinearLayout llAccountTab;

    // Data
    private JobPosting jobPosting;
    /**
     * In-memory bookmark state only: it starts false on every creation and this class never writes
     * it to preferences or sends it to the server.
     */
    private boolean isJobSaved = false;

    // Services
    private ApiService apiService;
    private SessionManager sessionManager;
    private SharedPreferences sharedPreferences;
    /**
     * Created lazily by showLoadingWithMessage and then reused, so one dialog serves every loading
     * step and only its message changes between steps.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_detail);

        // Initialize services
        apiService = ApiClient.getClient().create(ApiService.class);
        sessionManager = SessionManager.getInstance(this);

        // Get data from intent
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(EXTRA_JOB_POSTING)) {
            // Android 13 (TIRAMISU) added the typed getParcelableExtra overload and deprecated the
            // untyped one, which older versions still need.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                jobPosting = intent.getParcelableExtra(EXTRA_JOB_POSTING, JobPosting.class);
            } else {
                jobPosting = intent.getParcelableExtra(EXTRA_JOB_POSTING);
            }
        }


        // Fallback when no Parcelable came in: -1 marks a missing id. Returning here leaves every
        // view unbound until the fetch callback runs the same setup sequence.
        if (jobPosting == null) {
            int jobId = intent.getIntExtra("job_id", -1);
            if (jobId != -1) {
                fetchJobDetailsFromApi(jobId);
                return;
            }
        }


        // Reached when neither extra produced a posting, or the id extra was missing too; the
        // screen cannot show anything, so it closes.
        if (jobPosting == null) {
            Toast.makeText(this, "Không thể tải thông tin công việc", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Order matters: initViews binds the fields that setupClickListeners and displayJobDetails
        // dereference, and checkApplicationStatus may call updateApplyButtonState, which uses the
        // bound apply buttons.
        initViews();
        setupClickListeners();
        displayJobDetails();
        checkApplicationStatus();
    }

    /**
     * Retrofit delivers these callbacks on the Android main thread, so the views can be bound and
     * filled directly inside onResponse. A posting is accepted only when the HTTP call succeeded,
     * the body exists, its success flag is true and its data is non-null; every other outcome
     * closes the screen with a message.
     */
    private void fetchJobDetailsFromApi(int jobId) {
        JobDetailRequest request = new JobDetailRequest(jobId);
        apiService.getJobDetail(request).enqueue(new Callback<SingleJobPostingResponse>() {
            @Override
            public void onResponse(Call<SingleJobPostingResponse> call, Response<SingleJobPostingResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    SingleJobPostingResponse singleResponse = response.body();
                    if (singleResponse.isSuccess() && singleResponse.getData() != null) {
                        jobPosting = singleResponse.getData();


                        // Same setup sequence as onCreate, run here because onCreate returned
                        // before binding anything.
                        initViews();
                        setupClickListeners();
                        displayJobDetails();
                        checkApplicationStatus();
                    } else {
                        showErrorAndFinish("Không tìm thấy thông tin công việc");
                    }
                } else {
                    showErrorAndFinish("Lỗi tải dữ liệu từ server");
                }
            }

            @Override
            public void onFailure(Call<SingleJobPostingResponse> call, Throwable t) {
                showErrorAndFinish("Lỗi kết nối: " + t.getMessage());
            }
        });
    }

    /**
     * Used only by the fetch path, where no view has been bound yet, so a toast is shown rather
     * than a dialog before the activity closes.
     */
    private void showErrorAndFinish(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finish();
    }


    /**
     * Plain id lookups against R.layout.job_detail; every other UI method assumes these fields are
     * set, so this must run before any of them.
     */
    private void initViews() {
        // Company info
        ivCompanyLogo = findViewById(R.id.ivCompanyLogo);
        tvCompanyName = findViewById(R.id.tvCompanyName);
        tvJobTitle = findViewById(R.id.tvJobTitle);
        btnSaveJob = findViewById(R.id.btnSaveJob);

        // Job details
        tvSalaryDetail = findViewById(R.id.tvSalaryDetail);
        tvLocationDetail = findViewById(R.id.tvLocationDetail);
        tvClosingDateDetail = findViewById(R.id.tvClosingDateDetail);

        // Action buttons
        btnApplyJob = findViewById(R.id.btnApplyJob);
        tvViewCompany = findViewById(R.id.tvViewCompany);
        tvViewSalaryRange = findViewById(R.id.tvViewSalaryRange);

        // Sidebar items
        tvExperienceLevel = findViewById(R.id.tvExperienceLevel);
        tvJobType = findViewById(R.id.tvJobType);
        tvNumberOfRecruits = findViewById(R.id.tvNumberOfRecruits);
        tvGender = findViewById(R.id.tvGender);
        tvEducationLevel = findViewById(R.id.tvEducationLevel);
        tvApplicationDeadline = findViewById(R.id.tvApplicationDeadline);

        // Content
        tvJobDescription = findViewById(R.id.tvJobDescription);
        tvJobRequirements = findViewById(R.id.tvJobRequirements);
        tvJobBenefits = findViewById(R.id.tvJobBenefits);
        tvWorkLocation = findViewById(R.id.tvWorkLocation);
        tvWorkingHours = findViewById(R.id.tvWorkingHours);
        tvSkillsRequired = findViewById(R.id.tvSkillsRequired);

        // Bottom actions
        btnSaveJobBottom = findViewById(R.id.btnSaveJobBottom);
        btnApplyJobBottom = findViewById(R.id.btnApplyJobBottom);

        // Navigation
        llHomeTab = findViewById(R.id.llHomeTab);
        llCVTab = findViewById(R.id.llCVTab);
        llConnectTab = findViewById(R.id.llConnectTab);
        llNotificationTab = findViewById(R.id.llNotificationTab);
        llAccountTab = findViewById(R.id.llAccountTab);
    }

    /**
     * Each pair of top and bottom buttons routes to one handler, so both positions always behave
     * the same.
     */
    private void setupClickListeners() {
        btnSaveJob.setOnClickListener(v -> toggleSaveJob());
        btnSaveJobBottom.setOnClickListener(v -> toggleSaveJob());

        btnApplyJob.setOnClickListener(v -> applyForJob());
        btnApplyJobBottom.setOnClickListener(v -> applyForJob());

        tvViewCompany.setOnClickListener(v -> viewCompanyDetails());
        tvViewSalaryRange.setOnClickListener(v -> viewSalaryRange());

        llHomeTab.setOnClickListener(v -> selectHomeTab());
        llCVTab.setOnClickListener(v -> selectCVTab());
        llConnectTab.setOnClickListener(v -> selectConnectTab());
        llNotificationTab.setOnClickListener(v -> selectNotificationTab());
        llAccountTab.setOnClickListener(v -> selectAccountTab());
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and removes
     * activities above it instead of stacking a new instance; finish also closes this screen.
     */
    private void selectHomeTab() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * After the login check, the user id must still be positive; a logged-in session with a
     * non-positive id is treated as broken, so the user is logged out and sent to log in.
     */
    private void selectCVTab() {
        if (!requireLogin("xem CV")) return;

        int userId = getCurrentUserId();

        if (userId > 0) {
            Intent intent = CVUploadActivity.createIntent(this, userId);
            startActivity(intent);
        } else {
            handleInvalidUserSession();
        }
    }

    /**
     * Login is required here, and only a toast with the user's name is shown.
     */
    private void selectConnectTab() {
        if (!requireLogin("sử dụng tính năng kết nối")) return;
        String fullName = sessionManager.getFullName();
        Toast.makeText(this, "Kết nối - " + fullName, Toast.LENGTH_SHORT).show();
    }

    /**
     * Works both logged in and logged out and only differs in the toast text.
     */
    private void selectNotificationTab() {
        if (sessionManager.isLoggedIn()) {
            String fullName = sessionManager.getFullName();
            Toast.makeText(this, "Thông báo cho " + fullName, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Thông báo chung", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Logged-out users go straight to the login screen without the login-required dialog that
     * requireLogin would show.
     */
    private void selectAccountTab() {
        if (sessionManager.isLoggedIn()) {
            String fullName = sessionManager.getFullName();
            Toast.makeText(this, "Xin chào " + fullName + "!", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, ProfileActivity.class));
        } else {
            navigateToLogin();
        }
    }

    /**
     * Returns true when logged in; otherwise it shows the login dialog and returns false so the
     * caller can stop. The action text is appended after "Bạn cần đăng nhập để", so callers pass a
     * verb phrase.
     */
    private boolean requireLogin(String action) {
        if (!sessionManager.isLoggedIn()) {
            showLoginRequiredDialog(action);
            return false;
        }
        return true;
    }

    /**
     * Not cancelable, so a back press or an outside tap cannot dismiss it; only its two buttons
     * close it, and "Để sau" just closes the dialog.
     */
    private void showSessionExpiredDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Phiên đăng nhập hết hạn")
                .setMessage("Phiên đăng nhập của bạn đã hết hạn. Vui lòng đăng nhập lại để tiếp tục.")
                .setPositiveButton("Đăng nhập", (dialog, which) -> navigateToLogin())
                .setNegativeButton("Để sau", null)
                .setCancelable(false)
                .show();
    }

    /**
     * Runs on first display and on every return from login, CV upload or profile, so an
     * application made elsewhere is picked up. Nothing happens for logged-out users.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (sessionManager.isLoggedIn()) {
            sessionManager.refreshSession();

            if (sessionManager.isSessionExpiringSoon()) {
                showSessionExpiringWarning();
            }

            refreshApplicationStatus();
        }
    }

    /**
     * The applied flags live in their own "application_status" preferences file. Each one is keyed
     * "applied_job_" plus the user id and the job id, so user 7's flag for job 42 is stored as
     * "applied_job_7_42", and another user on the same device has flags of their own.
     */
    private void saveApplicationStatus(int jobId, boolean hasApplied) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getSavedApplicationStatus right after this call already sees the new value.
        SharedPreferences prefs = getSharedPreferences("application_status", MODE_PRIVATE);
        prefs.edit().putBoolean("applied_job_" + getCurrentUserId() + "_" + jobId, hasApplied).apply();
    }

    /**
     * Missing keys read as false. A logged-out user would give the id -1 and a key such as
     * "applied_job_-1_42", but checkApplicationStatus returns before this is reached in that case.
     */
    private boolean getSavedApplicationStatus(int jobId) {
        SharedPreferences prefs = getSharedPreferences("application_status", MODE_PRIVATE);
        return prefs.getBoolean("applied_job_" + getCurrentUserId() + "_" + jobId, false);
    }

    /**
     * Splits a millisecond count into hours and leftover minutes. For example, 5,400,000 ms gives
     * 1 hour and 30 minutes, so the hours form is used; 2,700,000 ms gives 0 hours and 45 minutes,
     * so only minutes are shown. Anything under a minute shows 0 minutes.
     */
    private void showSessionExpiringWarning() {
        long timeLeft = sessionManager.getSessionTimeLeft();
        long hoursLeft = timeLeft / (60 * 60 * 1000);
        long minutesLeft = (timeLeft % (60 * 60 * 1000)) / (60 * 1000);

        String timeText;
        if (hoursLeft > 0) {
            timeText = "Phiên đăng nhập sẽ hết hạn sau " + hoursLeft + " giờ " + minutesLeft + " phút";
        } else {
            timeText = "Phiên đăng nhập sẽ hết hạn sau " + minutesLeft + " phút";
        }

        Toast.makeText(this, timeText, Toast.LENGTH_LONG).show();
    }

    /**
     * The jobPosting null check matters because onResume can run while fetchJobDetailsFromApi is
     * still waiting and nothing has been bound yet.
     */
    private void refreshApplicationStatus() {
        if (jobPosting != null && jobPosting.getId() > 0) {
            checkApplicationStatus();
        }
    }

    /**
     * Needs initViews to have run and jobPosting to be non-null. Each display helper replaces a
     * null or empty field with its own fixed text, so no view is left blank.
     */
    private void displayJobDetails() {
        loadCompanyLogo();

        // Company & Job info
        tvCompanyName.setText(jobPosting.getCompanyName());
        tvJobTitle.setText(jobPosting.getTitle());

        displaySalary();
        displayLocation();
        displayClosingDate();
        displayExperience();
        displayJobType();
        displayNumberOfRecruits();
        displayGender();
        displayEducationLevel();
        displayApplicationDeadline();
        displayJobDescription();
        displayJobRequirements();
        displayJobBenefits();
        displayWorkLocation();
        displayWorkingHours();
        displaySkillsRequired();
    }

    /**
     * Glide ties the request to this activity's lifecycle. The placeholder is shown while loading
     * and also when loading fails, and centerCrop fills the logo view.
     */
    private void loadCompanyLogo() {
        if (jobPosting.hasCompanyLogo()) {
            String logoUrl = jobPosting.getCompanyLogoUrl();
            Glide.with(this)
                    .load(logoUrl)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_company_placeholder)
                            .error(R.drawable.ic_company_placeholder)
                            .centerCrop())
                    .into(ivCompanyLogo);
        } else {
            ivCompanyLogo.setImageResource(R.drawable.ic_company_placeholder);
        }
    }

    /**
     * A missing or empty salary shows the "Thỏa thuận" text instead.
     */
    private void displaySalary() {
        String salaryDisplay;
        if (jobPosting.getSalary() != null && !jobPosting.getSalary().isEmpty()) {
            salaryDisplay = jobPosting.getSalary();
        } else {
            salaryDisplay = "Thỏa thuận";
        }
        tvSalaryDetail.setText(salaryDisplay);
    }

    /**
     * The location field is tried first and the city is used when it is null or empty. For
     * example, an empty location with a city set shows the city, and with both missing the
     * undetermined text is shown.
     */
    private void displayLocation() {
        String location = jobPosting.getLocation();
        if (location == null || location.isEmpty()) {
            location = jobPosting.getCity();
        }

        String locationDisplay = (location != null && !location.isEmpty())
                ? location : "Chưa xác định";
        tvLocationDetail.setText(locationDisplay);
    }

    /**
     * The same text goes to both the closing-date view and the deadline view in the tab row, so
     * the two always match; a missing date shows the no-limit text in both.
     */
    private void displayClosingDate() {
        String closingDate = jobPosting.getClosingDate();
        String dateDisplay;

        if (closingDate != null && !closingDate.isEmpty()) {
            dateDisplay = closingDate;
            tvClosingDateDetail.setText(dateDisplay);
            tvApplicationDeadline.setText(dateDisplay);
        } else {
            dateDisplay = "Không giới hạn";
            tvClosingDateDetail.setText(dateDisplay);
            tvApplicationDeadline.setText(dateDisplay);
        }
    }

    /**
     * The label and the value are joined with a newline so they show on two lines in one TextView;
     * with no experience, the no-requirement text takes the value's place.
     */
    private void displayExperience() {
        String experience = jobPosting.getExperience();
        String experienceDisplay;

        if (experience != null && !experience.isEmpty()) {
            experienceDisplay = "Kinh nghiệm\n" + experience;
        } else {
            experienceDisplay = "Kinh nghiệm\nKhông yêu cầu";
        }
        tvExperienceLevel.setText(experienceDisplay);
    }

    /**
     * An unset type defaults to the full-time text.
     */
    private void displayJobType() {
        String type = jobPosting.getType();
        String typeDisplay = (type != null && !type.isEmpty()) ? type : "Toàn thời gian";
        tvJobType.setText(typeDisplay);
    }

    /**
     * Counts of zero or below show the no-limit text; for example 3 becomes "3 người".
     */
    private void displayNumberOfRecruits() {
        int numberOfRecruits = jobPosting.getNumberOfRecruits();
        String recruitsDisplay;

        if (numberOfRecruits > 0) {
            recruitsDisplay = numberOfRecruits + " người";
        } else {
            recruitsDisplay = "Không giới hạn";
        }
        tvNumberOfRecruits.setText(recruitsDisplay);
    }

    /**
     * Reads the posting's sex field; a missing value shows the no-requirement text.
     */
    private void displayGender() {
        String sex = jobPosting.getSex();
        String genderDisplay = (sex != null && !sex.isEmpty()) ? sex : "Không yêu cầu";
        tvGender.setText(genderDisplay);
    }

    /**
     * The education view is filled from the posting's rank field, falling back to a fixed text
     * when it is empty.
     */
    private void displayEducationLevel() {
        String rank = jobPosting.getRank();
        String educationDisplay = (rank != null && !rank.isEmpty()) ? rank : "Nhân viên";
        tvEducationLevel.setText(educationDisplay);
    }

    /**
     * Uses the description as is, or the no-description text when it is missing.
     */
    private void displayJobDescription() {
        String description = jobPosting.getDescription();
        String descriptionDisplay = (description != null && !description.isEmpty())
                ? description : "Chưa có mô tả công việc";
        tvJobDescription.setText(descriptionDisplay);
    }

    /**
     * Always sets the same fixed text and reads nothing from the posting.
     */
    private void displayJobRequirements() {
        String requirementsDisplay = "Yêu cầu sẽ được cập nhật sau";
        tvJobRequirements.setText(requirementsDisplay);
    }

    private void displayJobBenefits() {
        String benefits = jobPosting.getBenefits();
        String benefitsDisplay = (benefits != null && !benefits.isEmpty())
                ? benefits : "Quyền lợi sẽ được thảo luận khi phỏng vấn";
        tvJobBenefits.setText(benefitsDisplay);
    }

    /**
     * Priority is place, then location, then city, then a fixed notice. The result is prefixed
     * with a bullet to match the working-hours list format.
     */
    private void displayWorkLocation() {
        String place = jobPosting.getPlace();
        String location = jobPosting.getLocation();
        String city = jobPosting.getCity();

        String workLocationFinal;
        if (place != null && !place.isEmpty()) {
            workLocationFinal = place;
        } else if (location != null && !location.isEmpty()) {
            workLocationFinal = location;
        } else if (city != null && !city.isEmpty()) {
            workLocationFinal = city;
        } else {
            workLocationFinal = "Địa điểm làm việc sẽ được thông báo sau";
        }

        tvWorkLocation.setText("• " + workLocationFinal);
    }

    /**
     * A fixed weekday schedule, the same for every posting.
     */
    private void displayWorkingHours() {
        String workingHoursFinal = "• Thứ 2 - Thứ 6 (từ 08h00 đến 17h00)\n• Nghỉ cuối tuần";
        tvWorkingHours.setText(workingHoursFinal);
    }

    /**
     * skillsRequired wins over jobSkills; if both are missing, a fixed text about discussing
     * skills at interview is shown.
     */
    private void displaySkillsRequired() {
        String skillsRequired = jobPosting.getSkillsRequired();
        String jobSkills = jobPosting.getJobSkills();

        String skillsFinal;
        if (skillsRequired != null && !skillsRequired.isEmpty()) {
            skillsFinal = skillsRequired;
        } else if (jobSkills != null && !jobSkills.isEmpty()) {
            skillsFinal = jobSkills;
        } else {
            skillsFinal = "Kỹ năng cụ thể sẽ được thảo luận khi phỏng vấn";
        }

        tvSkillsRequired.setText(skillsFinal);
    }

    // Actions
    private void toggleSaveJob() {
        // Flips the flag and then sets the icon and toast from the new value, so both buttons
        // change together.
        isJobSaved = !isJobSaved;
        int iconRes = isJobSaved ? R.drawable.ic_bookmark_filled : R.drawable.ic_bookmark_outline;

        btnSaveJob.setImageResource(iconRes);
        btnSaveJobBottom.setImageResource(iconRes);

        String message = isJobSaved ? "Đã lưu công việc" : "Đã bỏ lưu công việc";
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Checks run in order: login, then deadline, then a usable user id. Only when all three pass
     * does the options dialog open.
     */
    private void applyForJob() {
        if (!requireLogin("ứng tuyển công việc")) return;

        if (isApplicationDeadlinePassed()) {
            Toast.makeText(this, "Hạn ứng tuyển đã hết", Toast.LENGTH_SHORT).show();
            return;
        }

        int userId = getCurrentUserId();
        if (userId > 0) {
            showApplicationOptionsDialog(userId);
        } else {
            handleInvalidUserSession();
        }
    }

    /**
     * Clears the session through SessionManager before redirecting, so later isLoggedIn checks on
     * this screen report logged out.
     */
    private void handleInvalidUserSession() {
        sessionManager.logoutUser();
        Toast.makeText(this, "Phiên đăng nhập không hợp lệ. Vui lòng đăng nhập lại.", Toast.LENGTH_LONG).show();
        navigateToLogin();
    }

    /**
     * This screen is not finished here, so it stays on the back stack and onResume re-checks the
     * session and status when the user comes back.
     */
    private void navigateToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    private boolean isUserLoggedIn() {
        return sessionManager.isLoggedIn();
    }

    /**
     * Returns -1 when logged out; callers test for a positive id rather than relying on the login
     * check alone.
     */
    private int getCurrentUserId() {
        if (!sessionManager.isLoggedIn()) return -1;
        return sessionManager.getUserId();
    }

    // The closing date is not compared yet, so the deadline never counts as passed
    private boolean isApplicationDeadlinePassed() {
        String closingDate = jobPosting.getClosingDate();
        return closingDate != null && !closingDate.isEmpty() && false;
    }

    /**
     * The cancel button closes the dialog only; the positive button opens the login screen.
     */
    private void showLoginRequiredDialog(String action) {
        new AlertDialog.Builder(this)
                .setTitle("Yêu cầu đăng nhập")
                .setMessage("Bạn cần đăng nhập để " + action)
                .setPositiveButton("Đăng nhập", (dialog, which) -> navigateToLogin())
                .setNegativeButton("Hủy", null)
                .show();
    }

    /**
     * The click index follows the array order: 0 uses an existing CV, 1 uploads a new one, 2 is
     * quick apply. Reordering the array means changing the switch too.
     */
    private void showApplicationOptionsDialog(int userId) {
        String[] options = {
                "Ứng tuyển với CV có sẵn",
                "Tải lên CV mới",
                "Ứng tuyển nhanh"
        };

        new AlertDialog.Builder(this)
                .setTitle("Chọn cách ứng tuyển")
                .setItems(options, (dialog, which) -> {
                    switch (which) {
                        case 0:
                            applyWithExistingCV(userId);
                            break;
                        case 1:
                            applyWithNewCV(userId);
                            break;
                        case 2:
                            quickApply(userId);
                            break;
                    }
                })
                .setNegativeButton("Hủy", null)
                .show();
    }

    private void applyWithExistingCV(int userId) {
        getUserCVs(userId);
    }

    /**
     * Request code 100 is the one onActivityResult checks; job_id and user_id travel as extras to
     * CVUploadActivity.
     */
    private void applyWithNewCV(int userId) {
        Intent intent = new Intent(this, CVUploadActivity.class);
        intent.putExtra("job_id", jobPosting.getId());
        intent.putExtra("user_id", userId);
        startActivityForResult(intent, 100);
    }

    /**
     * cvId 0 is resolved to the primary CV later on. The cover-letter argument carries a route
     * marker, "quick_apply" here and "cv_apply" from the confirmation dialog.
     */
    private void quickApply(int userId) {
        submitJobApplication(userId, 0, "quick_apply");
    }

    /**
     * The loading dialog goes up before the call, and every callback branch and the catch hide it
     * first. A successful response with an empty CV list, or null data, ends with a prompt to
     * upload; a non-empty list is converted and offered for selection.
     */
    private void getUserCVs(int userId) {
        if (userId <= 0) {
            Log.e(TAG, "Invalid user ID: " + userId);
            Toast.makeText(this, "ID người dùng không hợp lệ", Toast.LENGTH_SHORT).show();
            return;
        }

        showLoadingWithMessage("Đang tải danh sách CV...");

        try {
            CVRequest cvRequest = new CVRequest(userId);
            Call<CVResponse> call = apiService.getUserCVs(cvRequest);

            call.enqueue(new Callback<CVResponse>() {
                @Override
                public void onResponse(Call<CVResponse> call, Response<CVResponse> response) {
                    hideLoading();

                    if (response == null) {
                        Log.e(TAG, "Response is null");
                        Toast.makeText(JobDetailActivity.this, "Không nhận được phản hồi từ server", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (response.isSuccessful()) {
                        CVResponse cvResponse = response.body();

                        if (cvResponse == null) {
                            Log.e(TAG, "Response body is null");
                            Toast.makeText(JobDetailActivity.this, "Dữ liệu trả về không hợp lệ", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The body's success flag is separate from the HTTP status: an HTTP
                        // success with success false shows the server's message, or a default when
                        // the message is null.
                        if (cvResponse.isSuccess()) {
                            CVResponse.CVData data = cvResponse.getData();
                            if (data != null && data.getCvs() != null) {
                                List<CVResponse.CV> apiCVList = data.getCvs();
                                Log.d(TAG, "Received " + apiCVList.size() + " CVs from API");

                                if (apiCVList.isEmpty()) {
                                    Toast.makeText(JobDetailActivity.this,
                                            "Bạn chưa có CV nào. Hãy tải lên CV trước khi ứng tuyển.",
                                            Toast.LENGTH_LONG).show();
                                    return;
                                }

                                // The converted list can be shorter than the API list when entries
                                // are skipped, so the dialog below indexes the converted list, not
                                // the API one.
                                List<CV> convertedCVList = convertApiCvsToModelCvs(apiCVList);
                                showCVSelectionDialog(userId, convertedCVList);
                            } else {
                                Log.w(TAG, "CV data is null or empty");
                                Toast.makeText(JobDetailActivity.this,
                                        "Bạn chưa có CV nào. Hãy tải lên CV trước khi ứng tuyển.",
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            String message = cvResponse.getMessage();
                            Log.e(TAG, "API Error: " + message);
                            Toast.makeText(JobDetailActivity.this,
                                    message != null ? message : "Không thể tải danh sách CV",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Log.e(TAG, "Response failed: " + response.code());
                        Toast.makeText(JobDetailActivity.this,
                                "Lỗi tải dữ liệu (HTTP " + response.code() + ")",
                                Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<CVResponse> call, Throwable t) {
                    hideLoading();
                    Log.e(TAG, "Failed to get user CVs", t);

                    // The throwable's message is appended only when present, so the toast never
                    // shows a bare null.
                    String errorMessage = "Lỗi kết nối";
                    if (t != null && t.getMessage() != null) {
                        errorMessage += ": " + t.getMessage();
                    }

                    Toast.makeText(JobDetailActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {
            hideLoading();
            Log.e(TAG, "Error creating API call", e);
            Toast.makeText(this, "Lỗi khởi tạo API: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Null entries are skipped, and so are entries whose conversion returns null or throws; one
     * bad entry does not stop the rest. An empty or null input returns an empty list, never null.
     */
    private List<CV> convertApiCvsToModelCvs(List<CVResponse.CV> apiCvs) {
        List<CV> convertedCvs = new ArrayList<>();

        if (apiCvs == null || apiCvs.isEmpty()) {
            Log.w(TAG, "API CV list is null or empty");
            return convertedCvs;
        }

        for (CVResponse.CV apiCv : apiCvs) {
            try {
                if (apiCv == null) {
                    Log.w(TAG, "Skipping null CV in list");
                    continue;
                }

                CV cv = createCVFromApiResponse(apiCv);
                if (cv != null) {
                    convertedCvs.add(cv);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error converting individual CV", e);
            }
        }

        Log.d(TAG, "Successfully converted " + convertedCvs.size() + " CVs");
        return convertedCvs;
    }

    /**
     * Fills gaps with defaults: a blank name becomes "CV không tên", a null path becomes an empty
     * string, and a blank file type becomes "pdf". Any exception gives null, which the caller
     * drops.
     */
    private CV createCVFromApiResponse(CVResponse.CV apiCv) {
        try {
            if (apiCv == null) {
                Log.w(TAG, "API CV is null");
                return null;
            }

            CV cv = new CV();

            cv.setId(apiCv.getId());

            String cvName = apiCv.getCv_name();
            cv.setCvName(cvName != null && !cvName.trim().isEmpty() ? cvName : "CV không tên");

            String cvPath = apiCv.getCv_path();
            cv.setCvPath(cvPath != null ? cvPath : "");

            String fileType = apiCv.getFile_type();
            cv.setFileType(fileType != null && !fileType.trim().isEmpty() ? fileType : "pdf");

            cv.setFileSize(parseFileSize(apiCv.getFile_size()));

            cv.setPrimary(apiCv.is_primary());
            cv.setActive(apiCv.is_active());
            cv.setUploadedDate(apiCv.getUploaded_date());
            cv.setCreatedAt(apiCv.getCreated_at());
            cv.setUpdatedAt(apiCv.getUpdated_at());

            Log.d(TAG, "Created CV - ID: " + cv.getId() + ", Name: " + cv.getCvName());

            return cv;

        } catch (Exception e) {
            Log.e(TAG, "Error creating CV from API response", e);
            return null;
        }
    }

    /**
     * Strips every character except digits and dots, then truncates the parsed number. "2.5 MB"
     * becomes "2.5" and then 2, and "1,024 KB" becomes 1024, so any unit is dropped. Text with no
     * digits, or a value such as "1.2.3" that fails to parse, gives 0.
     */
    private long parseFileSize(String fileSizeStr) {
        try {
            if (fileSizeStr == null || fileSizeStr.trim().isEmpty()) {
                return 0L;
            }

            String cleanedSize = fileSizeStr.replaceAll("[^0-9.]", "");
            if (cleanedSize.isEmpty()) {
                return 0L;
            }

            return (long) Double.parseDouble(cleanedSize);

        } catch (Exception e) {
            Log.w(TAG, "Error parsing file size: " + fileSizeStr, e);
            return 0L;
        }
    }

    /**
     * An empty list sends the user to the upload flow instead of showing an empty dialog. This can
     * happen when every API entry failed to convert.
     */
    private void showCVSelectionDialog(int userId, List<CV> cvList) {
        if (cvList == null || cvList.isEmpty()) {
            Toast.makeText(this, "Bạn chưa có CV nào. Vui lòng tải lên CV mới.", Toast.LENGTH_SHORT).show();
            applyWithNewCV(userId);
            return;
        }

        // The names array is index-aligned with cvList, so the dialog's click index picks the
        // matching CV.
        String[] cvNames = new String[cvList.size()];
        for (int i = 0; i < cvList.size(); i++) {
            cvNames[i] = cvList.get(i).getCvName();
        }

        new AlertDialog.Builder(this)
                .setTitle("Chọn CV để ứng tuyển")
                .setItems(cvNames, (dialog, which) -> {
                    CV selectedCV = cvList.get(which);
                    confirmApplicationWithCV(userId, selectedCV);
                })
                .setNegativeButton("Hủy", null)
                .show();
    }

    /**
     * Only the confirm button submits; its message names the job, the company and the chosen CV.
     */
    private void confirmApplicationWithCV(int userId, CV selectedCV) {
        new AlertDialog.Builder(this)
                .setTitle("Xác nhận ứng tuyển")
                .setMessage("Bạn có chắc chắn muốn ứng tuyển vào vị trí \"" +
                        jobPosting.getTitle() + "\" tại \"" + jobPosting.getCompanyName() +
                        "\" với CV \"" + selectedCV.getCvName() + "\"?")
                .setPositiveButton("Ứng tuyển", (dialog, which) -> {
                    submitJobApplication(userId, selectedCV.getId(), "cv_apply");
                })
                .setNegativeButton("Hủy", null)
                .show();
    }

    /**
     * Checks run before any request: user id, then posting id, then CV id, then connectivity. Each
     * failure shows a toast and sends nothing.
     */
    private void submitJobApplication(int userId, int cvId, String coverLetter) {
        if (userId <= 0) {
            Log.e(TAG, "Invalid user ID: " + userId);
            Toast.makeText(this, "Thông tin người dùng không hợp lệ", Toast.LENGTH_SHORT).show();
            return;
        }

        if (jobPosting == null || jobPosting.getId() <= 0) {
            Log.e(TAG, "Invalid job posting: " + (jobPosting != null ? jobPosting.getId() : "null"));
            Toast.makeText(this, "Thông tin công việc không hợp lệ", Toast.LENGTH_SHORT).show();
            return;
        }

        // CV id 0 is quick apply's: the user's primary CV is taken when the path is fetched
        if (cvId < 0) {
            Log.e(TAG, "Invalid CV ID: " + cvId);
            Toast.makeText(this, "Vui lòng chọn CV hợp lệ", Toast.LENGTH_SHORT).show();
            return;
        }

        // Checked on the device before the request, so the user is told at once instead of waiting
        // for a call to fail.
        if (!isNetworkAvailable()) {
            Toast.makeText(this, "Không có kết nối internet", Toast.LENGTH_SHORT).show();
            return;
        }

        getCVPathAndSubmitApplication(userId, cvId, coverLetter);
    }

    /**
     * The CV list is fetched again so the stored path of the chosen id is taken from the server's
     * current data rather than from the earlier dialog. Id 0 takes the primary CV. If the id is no
     * longer listed, or no CV is primary, the application is not sent.
     */
    private void getCVPathAndSubmitApplication(int userId, int cvId, String coverLetter) {
        showLoadingWithMessage("Đang chuẩn bị hồ sơ ứng tuyển...");

        CVRequest cvRequest = new CVRequest(userId);
        Call<CVResponse> call = apiService.getUserCVs(cvRequest);

        call.enqueue(new Callback<CVResponse>() {
            @Override
            public void onResponse(Call<CVResponse> call, Response<CVResponse> response) {
                // On success the loading dialog stays open, because submitApplicationWithCVPath
                // reuses it with a new message; every failure branch hides it.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    CVResponse cvResponse = response.body();

                    String selectedCVPath = null;
                    int selectedCVId = cvId;
                    // Takes the first match, either the exact id or, when cvId is 0, the first
                    // primary CV. The real id replaces 0, so with CVs [id 5, id 9 primary] quick
                    // apply sends id 9 and its path.
                    for (CVResponse.CV cv : cvResponse.getData().getCvs()) {
                        if (cv.getId() == cvId || (cvId == 0 && cv.is_primary())) {
                            selectedCVPath = cv.getCv_path();
                            selectedCVId = cv.getId();
                            break;
                        }
                    }

                    if (selectedCVPath != null && !selectedCVPath.isEmpty()) {
                        submitApplicationWithCVPath(userId, selectedCVId, selectedCVPath, coverLetter);
                    } else {
                        hideLoading();
                        Log.e(TAG, "CV path not found for cvId: " + cvId);
                        Toast.makeText(JobDetailActivity.this, "Không tìm thấy đường dẫn CV", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    hideLoading();
                    Log.e(TAG, "Failed to get CV information");
                    Toast.makeText(JobDetailActivity.this, "Không thể lấy thông tin CV", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<CVResponse> call, Throwable t) {
                hideLoading();
                Log.e(TAG, "Network error getting CV info", t);
                handleNetworkError(t);
            }
        });
    }

    /**
     * Hides the loading dialog first in both callbacks. On success it caches the flag, shows the
     * success dialog and disables both buttons; a server message, if any, is also shown as a
     * toast.
     */
    private void submitApplicationWithCVPath(int userId, int cvId, String cvPath, String coverLetter) {
        showLoadingWithMessage("Đang gửi hồ sơ ứng tuyển...");

        JobApplicationRequest request = new JobApplicationRequest(userId, jobPosting.getId(),
                cvId, cvPath, coverLetter);

        Log.d(TAG, "Submitting application: " + request.toString());

        Call<JobApplicationResponse> call = apiService.submitJobApplication(request);

        call.enqueue(new Callback<JobApplicationResponse>() {
            @Override
            public void onResponse(Call<JobApplicationResponse> call, Response<JobApplicationResponse> response) {
                hideLoading();

                // Log response for debugging
                Log.d(TAG, "Response code: " + response.code());
                Log.d(TAG, "Response message: " + response.message());

                // The session is checked again after the response, since it may have ended while
                // the request was in flight; in that case the outcome is not shown.
                if (!sessionManager.isLoggedIn()) {
                    Log.w(TAG, "Session expired during application submission");
                    handleInvalidUserSession();
                    return;
                }

                if (response.isSuccessful() && response.body() != null) {
                    JobApplicationResponse applicationResponse = response.body();
                    Log.d(TAG, "Response body received: success=" + applicationResponse.isSuccess());

                    if (applicationResponse.isSuccess()) {
                        saveApplicationStatus(jobPosting.getId(), true);
                        showApplicationSuccessDialog();
                        updateApplyButtonState(true);
                        Log.d(TAG, "Application submitted successfully for job: " + jobPosting.getId());

                        String message = applicationResponse.getMessage();
                        if (message != null && !message.isEmpty()) {
                            Toast.makeText(JobDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String errorMessage = applicationResponse.getMessage();
                        Log.e(TAG, "Server error: " + errorMessage);
                        handleApplicationError(errorMessage);
                    }
                } else {
                    Log.e(TAG, "HTTP error or empty response: " + response.code());
                    String errorMsg = "Không thể gửi hồ sơ ứng tuyển. Vui lòng thử lại sau.";

                    // 400 and 500 get their own messages and 401 ends the session; any other
                    // status, or an empty body, keeps the generic retry message.
                    if (response.code() == 400) {
                        errorMsg = "Thông tin gửi không hợp lệ";
                    } else if (response.code() == 500) {
                        errorMsg = "Lỗi máy chủ. Vui lòng thử lại sau";
                    } else if (response.code() == 401) {
                        handleInvalidUserSession();
                        return;
                    }

                    showErrorDialog("Lỗi", errorMsg);
                }
            }

            @Override
            public void onFailure(Call<JobApplicationResponse> call, Throwable t) {
                hideLoading();
                Log.e(TAG, "Network error during application submission", t);
                handleNetworkError(t);
            }
        });
    }

    /**
     * Case-sensitive substring matching on the server's message, after null has been replaced by a
     * generic failure text. "already applied" disables the buttons but does not write the cached
     * flag, so the next status check asks the server again. Unmatched messages are shown as they
     * are.
     */
    private void handleApplicationError(String errorMessage) {
        String displayMessage;

        if (errorMessage == null) {
            errorMessage = "Ứng tuyển thất bại";
        }

        if (errorMessage.contains("already applied")) {
            displayMessage = "Bạn đã ứng tuyển vào vị trí này rồi";
            updateApplyButtonState(true);
        } else if (errorMessage.contains("expired")) {
            displayMessage = "Hạn ứng tuyển đã hết";
        } else if (errorMessage.contains("cv not found")) {
            displayMessage = "CV không tồn tại. Vui lòng chọn CV khác";
        } else if (errorMessage.contains("unauthorized") || errorMessage.contains("invalid token")) {
            handleInvalidUserSession();
            return;
        } else {
            displayMessage = errorMessage;
        }

        showErrorDialog("Ứng tuyển thất bại", displayMessage);
    }

    /**
     * Timeouts and unknown-host errors get fixed texts; any other throwable shows its own message.
     */
    private void handleNetworkError(Throwable t) {
        String errorMsg;
        if (t instanceof SocketTimeoutException) {
            errorMsg = "Lỗi kết nối: Kết nối quá chậm, vui lòng thử lại";
        } else if (t instanceof UnknownHostException) {
            errorMsg = "Lỗi kết nối: Không có kết nối internet";
        } else {
            errorMsg = "Lỗi kết nối: " + t.getMessage();
        }
        showErrorDialog("Lỗi kết nối", errorMsg);
    }

    // Helper method to check internet connectivity
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkCapabilities capabilities =
                    connectivityManager.getNetworkCapabilities(
                            connectivityManager.getActiveNetwork());
            return capabilities != null &&
                    (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
        }
        return false;
    }

    private void showApplicationSuccessDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Ứng tuyển thành công!")
                .setMessage("Hồ sơ của bạn đã được gửi thành công. Nhà tuyển dụng sẽ liên hệ với bạn sớm nhất có thể.")
                .setPositiveButton("OK", null)
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();
    }

    /**
     * A cached true returns at once without a network call. A cached false or missing flag asks
     * the server, whose answer, true or false, overwrites the cache and sets the buttons. A failed
     * call is only logged, so the buttons keep their current state.
     */
    private void checkApplicationStatus() {
        if (!sessionManager.isLoggedIn()) {
            return;
        }

        int userId = getCurrentUserId();
        if (userId <= 0 || jobPosting == null || jobPosting.getId() <= 0) {
            return;
        }

        boolean hasApplied = getSavedApplicationStatus(jobPosting.getId());
        if (hasApplied) {
            updateApplyButtonState(true);
            return;
        }

        ApplicationStatusRequest request = new ApplicationStatusRequest(userId, jobPosting.getId());
        apiService.checkApplicationStatus(request).enqueue(new Callback<ApplicationStatusResponse>() {
            @Override
            public void onResponse(Call<ApplicationStatusResponse> call, Response<ApplicationStatusResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    ApplicationStatusResponse statusResponse = response.body();
                    if (statusResponse.isSuccess() && statusResponse.getData() != null) {
                        boolean applied = statusResponse.getData().isHasApplied();
                        saveApplicationStatus(jobPosting.getId(), applied);
                        updateApplyButtonState(applied);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApplicationStatusResponse> call, Throwable t) {
                Log.e("JobApplication", "Failed to check application status", t);
            }
        });
    }

    /**
     * Applied disables both buttons and greys them with the same text; not applied re-enables both
     * with the apply text.
     */
    private void updateApplyButtonState(boolean applied) {
        if (applied) {
            btnApplyJob.setText("Đã ứng tuyển");
            btnApplyJobBottom.setText("Đã ứng tuyển");
            btnApplyJob.setEnabled(false);
            btnApplyJobBottom.setEnabled(false);
            btnApplyJob.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
            btnApplyJobBottom.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
        } else {
            btnApplyJob.setText("Ứng tuyển ngay");
            btnApplyJobBottom.setText("Ứng tuyển ngay");
            btnApplyJob.setEnabled(true);
            btnApplyJobBottom.setEnabled(true);
        }
    }

    /**
     * Not cancelable, so the user cannot dismiss it during a request; every network path must call
     * hideLoading itself.
     */
    private void showLoadingWithMessage(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Only a toast is shown; hasCompany decides whether the company name or a not-available text
     * appears.
     */
    private void viewCompanyDetails() {
        if (jobPosting.hasCompany()) {
            String message = "Xem thông tin công ty: " + jobPosting.getCompanyName();
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Thông tin công ty không có sẵn", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the posting's formatted salary in a toast.
     */
    private void viewSalaryRange() {
        String salaryInfo = "Phân tích mức lương: " + jobPosting.getFormattedSalary();
        Toast.makeText(this, salaryInfo, Toast.LENGTH_SHORT).show();
    }

    /**
     * Request code 100 comes from applyWithNewCV. On RESULT_OK the status is re-checked so the
     * buttons reflect an application made during the upload flow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            checkApplicationStatus();
        }
    }

    /**
     * Safe to call when the dialog was never created or is already hidden, which is why every
     * callback branch can call it without checking.
     */
    private void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void displayApplicationDeadline() {
    }

    private void showLoading(boolean show) {
    }

    /**
     * Shared by the submit and network error paths; the OK button only closes the dialog.
     */
    private void showErrorDialog(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
