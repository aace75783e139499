/*
 * Shows a user's uploaded CVs in a list and lets them open a CV, set one as primary or delete one,
 * all through Retrofit calls on ApiService. onCreate runs a fixed chain: create the API service
 * and backing list, read the user id from the launch intent, bind views and listeners, then fetch.
 * Each list fetch goes through loadUserCVs, guarded by the isLoading flag. Its result returns via
 * ApiResponseCallback to handleApiResponse or handleApiFailure, which convert server records into
 * CV models and refill cvList in place. Status changes and deletions send their own request and
 * then call loadUserCVs again, while opening a CV rewrites its stored path into a URL and tries
 * progressively looser view intents.
 */
package com.example.vieclamso1;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.vieclamso1.adapter.CVAdapter;
import com.example.vieclamso1.model.CV;
import com.example.vieclamso1.model.CVRequest;
import com.example.vieclamso1.model.CVResponse;
import com.example.vieclamso1.model.DeleteCVRequest;
import com.example.vieclamso1.model.DeleteCVResponse;
import com.example.vieclamso1.model.UpdateCVStatusRequest;
import com.example.vieclamso1.model.UpdateCVStatusResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CVListActivity extends AppCompatActivity {

    private static final String TAG = "CVListActivity";

    // Constants for intent extras - user ID may come as user_id or candidate_id
    private static final String EXTRA_USER_ID = "user_id";
    /**
     * job_id is optional: extractIntentData leaves jobId at -1 when it is absent and does not
     * validate it.
     */
    private static final String EXTRA_JOB_ID = "job_id";
    private static final String EXTRA_CANDIDATE_ID = "candidate_id";

    private ImageView ivBack;
    private TextView tvTitle;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayout emptyLayout;
    private TextView tvEmptyMessage;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * cvList is the instance handed to CVAdapter's constructor; updateCVList clears and refills it
     * in place rather than assigning a new list, so the reference passed to the adapter never
     * changes.
     */
    private CVAdapter cvAdapter;
    private List<CV> cvList;
    private ApiService apiService;

    /**
     * -1 marks an id that has not been read; extractIntentData rejects any userId of zero or
     * below, so after a successful startup userId is positive.
     */
    private int userId = -1;
    private int jobId = -1;

    // Loading state management
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each failure in the startup chain below ends in showErrorAndFinish, so the activity
        // closes with a toast instead of showing a half-built screen.
        try {
            Log.d(TAG, "=== CVListActivity onCreate START ===");
            // The layout must be set before setupUI, whose findViewById calls would otherwise find
            // nothing.
            setContentView(R.layout.activity_cv_list);

            // Hide action bar safely
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }

            // Initialize components safely
            if (!initializeComponents()) {
                // initializeComponents must succeed first: it creates apiService and cvList, which
                // setupRecyclerView and loadUserCVs both rely on.
                Log.e(TAG, "Failed to initialize components");
                showErrorAndFinish("Lỗi khởi tạo ứng dụng");
                return;
            }

            // Get intent data safely
            if (!extractIntentData()) {
                // extractIntentData fills userId, which loadUserCVs needs, so it must run before
                // the first fetch. setupUI can finish the activity without reporting it, so
                // loadUserCVs may still run afterwards; its UI helpers then return early because
                // isFinishing() is true.
                Log.e(TAG, "Failed to extract intent data");
                return; // extractIntentData() already calls showErrorAndFinish()
            }

            // Setup UI components
            setupUI();

            // Load CVs
            loadUserCVs();

            Log.d(TAG, "=== CVListActivity onCreate SUCCESS ===");
        } catch (Exception e) {
            // Any unexpected exception from the chain above ends here, and its message is appended
            // to the toast text.
            Log.e(TAG, "Critical error in onCreate", e);
            showErrorAndFinish("Lỗi khởi tạo: " + e.getMessage());
        }
    }

    private boolean initializeComponents() {
        try {
            // Check if ApiClient is available
            try {
                // ApiClient.getClient() supplies the Retrofit instance; a throw here or a null
                // result both make initializeComponents return false, which onCreate turns into an
                // error exit.
                apiService = ApiClient.getClient().create(ApiService.class);
            } catch (Exception e) {
                Log.e(TAG, "Failed to create API service", e);
                return false;
            }
            if (apiService == null) {
                Log.e(TAG, "API service is null after creation");
                return false;
            }

            // Initialize CV list
            cvList = new ArrayList<>();

            // cvList now exists, before setupRecyclerView passes it to the adapter.
            Log.d(TAG, "Components initialized successfully");
            return true;

        } catch (Exception e) {
            Log.e(TAG, "Error initializing components", e);
            return false;
        }
    }

    private void setupUI() {
        try {
            // Initialize views with null checks
            if (!initViews()) {
                // A failed initViews means the list or spinner is missing from the layout; the
                // activity is finished and the remaining setup steps are skipped.
                showErrorAndFinish("Lỗi khởi tạo giao diện");
                return;
            }

            // Setup RecyclerView
            setupRecyclerView();

            // Setup click listeners
            setupClickListeners();

            // Setup swipe refresh
            setupSwipeRefresh();

            Log.d(TAG, "UI setup completed successfully");

        } catch (Exception e) {
            Log.e(TAG, "Error setting up UI", e);
            showErrorAndFinish("Lỗi thiết lập giao diện: " + e.getMessage());
        }
    }

    private boolean initViews() {
        try {
            // Initialize views safely
            ivBack = findViewById(R.id.ivBack);
            tvTitle = findViewById(R.id.tvTitle);
            recyclerView = findViewById(R.id.recyclerView);
            progressBar = findViewById(R.id.progressBar);
            emptyLayout = findViewById(R.id.emptyLayout);
            tvEmptyMessage = findViewById(R.id.tvEmptyMessage);
            swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

            // Check critical views
            if (recyclerView == null) {
                // Only the RecyclerView and ProgressBar are required. The other views may be null,
                // and each later use of them checks for that.
                Log.e(TAG, "RecyclerView not found in layout - check R.id.recyclerView");
                return false;
            }

            if (progressBar == null) {
                Log.e(TAG, "ProgressBar not found in layout - check R.id.progressBar");
                return false;
            }

            // Set default values
            if (tvTitle != null) {
                tvTitle.setText("CV đã tải lên");
            }

            Log.d(TAG, "All views initialized successfully");
            return true;

        } catch (Exception e) {
            Log.e(TAG, "Error initializing views", e);
            return false;
        }
    }

    private void setupRecyclerView() {
        try {
            if (recyclerView == null) {
                Log.e(TAG, "RecyclerView is null, cannot setup");
                return;
            }

            // Ensure cvList is not null
            if (cvList == null) {
                cvList = new ArrayList<>();
            }

            // Each listener callback ignores a null CV and turns an exception from its action into
            // a log entry plus a short toast, so such exceptions do not propagate out of the row's
            // click handling.
            cvAdapter = new CVAdapter(this, cvList, new CVAdapter.OnCVClickListener() {
                @Override
                public void onCVClick(CV cv) {
                    if (cv != null) {
                        try {
                            // openCV rewrites the stored path into a URL and picks an app to view
                            // it.
                            openCV(cv);
                        } catch (Exception e) {
                            Log.e(TAG, "Error in onCVClick", e);
                            Toast.makeText(CVListActivity.this, "Lỗi khi mở CV", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onSetPrimary(CV cv) {
                    if (cv != null) {
                        try {
                            // setPrimaryCV sends a status request and reloads the list on success.
                            setPrimaryCV(cv);
                        } catch (Exception e) {
                            Log.e(TAG, "Error in onSetPrimary", e);
                            Toast.makeText(CVListActivity.this, "Lỗi khi đặt CV chính", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onRename(CV cv) {
                    if (cv != null) {
                        try {
                            showRenameDialog(cv);
                        } catch (Exception e) {
                            Log.e(TAG, "Error in onRename", e);
                            Toast.makeText(CVListActivity.this, "Lỗi khi đổi tên CV", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onDelete(CV cv) {
                    if (cv != null) {
                        try {
                            // Deletion is two-step: the confirmation dialog calls deleteCV only
                            // when its positive button is pressed.
                            showDeleteConfirmation(cv);
                        } catch (Exception e) {
                            Log.e(TAG, "Error in onDelete", e);
                            Toast.makeText(CVListActivity.this, "Lỗi khi xóa CV", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(cvAdapter);

            // Add divider
            try {
                // The divider follows the layout manager's orientation, vertical by default for
                // LinearLayoutManager. A failure here is only logged because the list works
                // without it.
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                        recyclerView.getContext(), layoutManager.getOrientation());
                recyclerView.addItemDecoration(dividerItemDecoration);
            } catch (Exception e) {
                Log.w(TAG, "Could not add divider decoration", e);
            }

            Log.d(TAG, "RecyclerView setup completed");

        } catch (Exception e) {
            Log.e(TAG, "Error setting up RecyclerView", e);
        }
    }

    private void setupClickListeners() {
        try {
            if (ivBack != null) {
                ivBack.setOnClickListener(v -> {
                    try {
                        Log.d(TAG, "Back button clicked");
                        finish();
                    } catch (Exception e) {
                        Log.e(TAG, "Error in back button click", e);
                        finish(); // Force finish if error
                    }
                });
            }

            Log.d(TAG, "Click listeners setup completed");

        } catch (Exception e) {
            Log.e(TAG, "Error setting up click listeners", e);
        }
    }

    private void setupSwipeRefresh() {
        try {
            if (swipeRefreshLayout != null) {
                // A swipe while a fetch is in flight hits the isLoading guard in loadUserCVs,
                // which returns without calling stopRefreshing. The indicator keeps spinning until
                // the running request's handler stops it.
                swipeRefreshLayout.setOnRefreshListener(() -> {
                    try {
                        Log.d(TAG, "Swipe refresh triggered");
                        refreshCVList();
                    } catch (Exception e) {
                        Log.e(TAG, "Error in swipe refresh", e);
                        stopRefreshing();
                    }
                });

                // Set colors safely
                try {
                    swipeRefreshLayout.setColorSchemeResources(
                            android.R.color.holo_blue_bright,
                            android.R.color.holo_green_light,
                            android.R.color.holo_orange_light,
                            android.R.color.holo_red_light
                    );
                } catch (Exception e) {
                    Log.w(TAG, "Could not set color scheme for swipe refresh", e);
                }
            }

            Log.d(TAG, "Swipe refresh setup completed");

        } catch (Exception e) {
            Log.e(TAG, "Error setting up swipe refresh", e);
        }
    }

    private void refreshCVList() {
        Log.d(TAG, "Refreshing CV list");
        loadUserCVs();
    }

    /**
     * Fetches the user's CVs. isLoading is set just before the request is enqueued and cleared in
     * handleApiResponse, handleApiFailure or the catch below, so only one list request is
     * outstanding at a time.
     */
    private void loadUserCVs() {
        // Prevent multiple simultaneous requests
        if (isLoading) {
            Log.d(TAG, "Already loading, skipping request");
            return;
        }

        Log.d(TAG, "Loading CVs for user: " + userId);

        // Preconditions are checked in the order network, userId, apiService. Each failure shows
        // the error state and stops the refresh indicator without touching isLoading, so a later
        // retry is still allowed.
        if (!isNetworkAvailable()) {
            showError("Không có kết nối internet");
            stopRefreshing();
            return;
        }

        // Validate userId
        if (userId <= 0) {
            Log.e(TAG, "Invalid user ID: " + userId);
            showError("ID người dùng không hợp lệ");
            stopRefreshing();
            return;
        }

        // Validate API service
        if (apiService == null) {
            Log.e(TAG, "API service is null");
            showError("Lỗi kết nối API");
            stopRefreshing();
            return;
        }

        // Flag and spinner are set before enqueue so that a second call arriving before the
        // response is rejected by the guard at the top.
        isLoading = true;
        showLoading(true);

        try {
            // The request carries only the user id.
            CVRequest request = new CVRequest(userId);

            Call<CVResponse> call = apiService.getUserCVs(request);
            call.enqueue(new ApiResponseCallback());

        } catch (Exception e) {
            // If building or enqueuing the call throws, no callback will arrive, so the loading
            // state must be reset here; otherwise the guard would block every later fetch.
            Log.e(TAG, "Error creating API call", e);
            isLoading = false;
            showLoading(false);
            stopRefreshing();
            showError("Lỗi khởi tạo API: " + e.getMessage());
        }
    }

    // Callback for the CV list request, handled on the UI thread
    private class ApiResponseCallback implements Callback<CVResponse> {
        @Override
        public void onResponse(Call<CVResponse> call, Response<CVResponse> response) {
            // Retrofit on Android normally delivers callbacks on the main thread, in which case
            // runOnUiThread runs the handler at once; either way the handlers touch views only on
            // the UI thread.
            runOnUiThread(() -> handleApiResponse(response));
        }

        @Override
        public void onFailure(Call<CVResponse> call, Throwable t) {
            runOnUiThread(() -> handleApiFailure(t));
        }
    }

    /**
     * Checks run from the outside in: missing response, HTTP status, missing body, then the API's
     * own success flag, and only when all pass is the data converted. For example, an HTTP 500
     * reply stops at the second check and shows a toast containing 500.
     */
    private void handleApiResponse(Response<CVResponse> response) {
        try {
            // Loading state is cleared before any check so every exit path, including the early
            // returns, releases the isLoading guard. showLoading(false) also recomputes list or
            // empty visibility from cvList as it is now, before any refill.
            isLoading = false;
            showLoading(false);
            stopRefreshing();

            if (response == null) {
                Log.e(TAG, "Response is null");
                showError("Không nhận được phản hồi từ server");
                return;
            }

            if (!response.isSuccessful()) {
                Log.e(TAG, "Response failed: " + response.code());
                showError("Lỗi tải dữ liệu (HTTP " + response.code() + ")");
                return;
            }

            CVResponse cvResponse = response.body();
            if (cvResponse == null) {
                Log.e(TAG, "Response body is null");
                showError("Dữ liệu trả về không hợp lệ");
                return;
            }

            if (!cvResponse.isSuccess()) {
                String apiMessage = cvResponse.getMessage();
                Log.e(TAG, "API Error: " + apiMessage);
                // The server's message is preferred; the fixed text is used only when it is null.
                showError(apiMessage != null ? apiMessage : "Không thể tải danh sách CV");
                return;
            }

            processSuccessfulResponse(cvResponse);

        } catch (Exception e) {
            Log.e(TAG, "Error handling API response", e);
            isLoading = false;
            showLoading(false);
            stopRefreshing();
            showError("Lỗi xử lý dữ liệu: " + e.getMessage());
        }
    }

    /**
     * A null response, null data or null cvs array all render as an empty list rather than an
     * error, so the user sees the empty state with its default message.
     */
    private void processSuccessfulResponse(CVResponse response) {
        try {
            if (response == null) {
                Log.w(TAG, "CV response is null");
                updateCVList(new ArrayList<>());
                return;
            }

            CVResponse.CVData cvData = response.getData();
            if (cvData == null || cvData.getCvs() == null) {
                Log.w(TAG, "CV data is null or empty");
                updateCVList(new ArrayList<>());
                return;
            }

            List<CVResponse.CV> apiCvs = cvData.getCvs();

            Log.d(TAG, "Received " + apiCvs.size() + " CVs from API");
            // Conversion drops entries it cannot build, so the number shown can be lower than the
            // received count logged above.
            List<CV> convertedCVs = convertApiCvsToModel(apiCvs);
            updateCVList(convertedCVs);

        } catch (Exception e) {
            // Only the error state is shown here; isLoading was already cleared by
            // handleApiResponse before this method ran.
            Log.e(TAG, "Error processing successful response", e);
            showError("Lỗi xử lý dữ liệu CV");
        }
    }

    /**
     * Runs when the request ended without an HTTP reply, such as a timeout or lost connection. It
     * clears the same loading state as handleApiResponse, then shows a toast that includes the
     * throwable's message when there is one.
     */
    private void handleApiFailure(Throwable t) {
        try {
            isLoading = false;
            showLoading(false);
            stopRefreshing();

            String errorMessage = t != null ? t.getMessage() : "Unknown error";
            Log.e(TAG, "Network error: " + errorMessage, t);

            showError(t != null && t.getMessage() != null ?
                    "Lỗi kết nối: " + t.getMessage() : "Lỗi kết nối");

        } catch (Exception e) {
            Log.e(TAG, "Error handling API failure", e);
        }
    }

    private void stopRefreshing() {
        try {
            // setRefreshing(false) is called only while the indicator is showing, so this does
            // nothing on fetches that no swipe started.
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error stopping refresh", e);
        }
    }

    /**
     * Builds a new list in server order. Null entries and entries whose conversion fails or
     * returns null are skipped and logged, so one bad record does not hide the others; a null or
     * empty input gives an empty list.
     */
    private List<CV> convertApiCvsToModel(List<CVResponse.CV> apiCvs) {
        List<CV> modelCvs = new ArrayList<>();

        if (apiCvs == null || apiCvs.isEmpty()) {
            Log.w(TAG, "API CV list is null or empty");
            return modelCvs;
        }

        for (CVResponse.CV apiCv : apiCvs) {
            try {
                if (apiCv == null) {
                    Log.w(TAG, "Skipping null CV in list");
                    continue;
                }

                CV modelCv = createCVFromApiResponse(apiCv);
                if (modelCv != null) {
                    modelCvs.add(modelCv);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error converting individual CV", e);
            }
        }

        Log.d(TAG, "Successfully converted " + modelCvs.size() + " CVs");
        return modelCvs;
    }

    /**
     * Maps one server record onto the app's CV model, filling defaults for missing fields: id 0, a
     * fixed placeholder name when the name is null or blank, an empty path, file type pdf, and the
     * parsed size. An empty path later makes openCV stop with an invalid-path toast.
     */
    private CV createCVFromApiResponse(CVResponse.CV apiCv) {
        try {
            if (apiCv == null) {
                Log.w(TAG, "API CV is null");
                return null;
            }

            CV modelCv = new CV();

            // Null-safe field assignment
            Integer id = apiCv.getId();
            modelCv.setId(id != null ? id : 0);

            String cvName = apiCv.getCv_name();
            modelCv.setCvName(cvName != null && !cvName.trim().isEmpty() ?
                    cvName : "CV không tên");

            String cvPath = apiCv.getCv_path();
            modelCv.setCvPath(cvPath != null ? cvPath : "");

            String fileType = apiCv.getFile_type();
            modelCv.setFileType(fileType != null && !fileType.trim().isEmpty() ?
                    fileType : "pdf");

            // Size arrives as text and is reduced to a whole number by parseFileSize; a missing or
            // unparseable size becomes 0.
            modelCv.setFileSize(parseFileSize(apiCv.getFile_size()));
            modelCv.setPrimary(apiCv.is_primary());
            modelCv.setActive(apiCv.is_active());

            Log.d(TAG, "Created CV - ID: " + modelCv.getId() + ", Name: " + modelCv.getCvName());
            return modelCv;

        } catch (Exception e) {
            Log.e(TAG, "Error creating CV from API response", e);
            return null;
        }
    }

    // Reads userId (from user_id or candidate_id) and jobId from the intent
    private boolean extractIntentData() {
        try {
            Intent intent = getIntent();
            if (intent == null) {
                Log.w(TAG, "Intent is null");
                showErrorAndFinish("Dữ liệu truyền vào không hợp lệ");
                return false;
            }

            // Check for both user_id and candidate_id
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Try multiple keys for user ID
                userId = extras.getInt(EXTRA_USER_ID, -1);
                // getInt returns -1 when the key is absent, so candidate_id is consulted only when
                // user_id is missing or explicitly -1. Example: extras {candidate_id=42} give
                // userId 42, while {user_id=0, candidate_id=42} keep 0 and fail the validation
                // below.
                if (userId == -1) {
                    userId = extras.getInt(EXTRA_CANDIDATE_ID, -1); // Fallback to candidate_id
                }

                jobId = extras.getInt(EXTRA_JOB_ID, -1);
            } else {
                userId = -1;
                jobId = -1;
            }

            // Only userId is required: a value of zero or less finishes the activity, while jobId
            // may stay -1.
            Log.d(TAG, "Extracted data - userId: " + userId + ", jobId: " + jobId);

            // Validate userId
            if (userId <= 0) {
                Log.e(TAG, "Invalid user ID: " + userId);
                showErrorAndFinish("ID người dùng không hợp lệ");
                return false;
            }

            return true;

        } catch (Exception e) {
            Log.e(TAG, "Error extracting intent data", e);
            showErrorAndFinish("Lỗi đọc dữ liệu: " + e.getMessage());
            return false;
        }
    }

    /**
     * Turns a size string into a whole number by stripping every character other than digits and
     * dots, parsing the rest as a double and truncating. For example, "1.5 MB" becomes "1.5" and
     * then 1, and "2,048 KB" becomes 2048; the unit is discarded, not applied. "1.2.3" makes
     * parseDouble throw and yields 0, as do null, blank or digit-free text.
     */
    private long parseFileSize(String fileSizeStr) {
        try {
            if (fileSizeStr == null || fileSizeStr.trim().isEmpty()) {
                return 0L;
            }

            String cleanSize = fileSizeStr.replaceAll("[^0-9.]", "");
            if (cleanSize.isEmpty()) {
                return 0L;
            }

            return (long) Double.parseDouble(cleanSize);

        } catch (Exception e) {
            Log.w(TAG, "Error parsing file size: " + fileSizeStr, e);
            return 0L;
        }
    }

    // UI update methods
    private void updateCVList(List<CV> cvs) {
        try {
            // Skip when the activity is going away; otherwise update on the UI thread
            if (isFinishing() || isDestroyed()) {
                Log.w(TAG, "Activity is finishing/destroyed, skipping UI update");
                return;
            }

            runOnUiThread(() -> {
                try {
                    // A null cvs argument leaves the list empty after the clear.
                    if (cvList != null) {
                        cvList.clear();
                        if (cvs != null) {
                            cvList.addAll(cvs);
                        }
                    }

                    if (cvAdapter != null) {
                        // notifyDataSetChanged rebinds every row; no per-item change notifications
                        // are computed.
                        cvAdapter.notifyDataSetChanged();
                    }

                    // Visibility is recalculated after the data change, switching between the list
                    // and the empty layout.
                    updateUIVisibility();

                    Log.d(TAG, "Updated CV list with " + (cvList != null ? cvList.size() : 0) + " items");

                } catch (Exception e) {
                    Log.e(TAG, "Error updating CV list on UI thread", e);
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "Error in updateCVList", e);
        }
    }

    /**
     * Chooses between the list and the empty layout from cvList's current size. When the list is
     * empty it also resets the empty message through showEmptyState, replacing any error text left
     * by showError.
     */
    private void updateUIVisibility() {
        try {
            if (isFinishing() || isDestroyed()) {
                return;
            }

            boolean hasData = cvList != null && !cvList.isEmpty();

            if (recyclerView != null) {
                recyclerView.setVisibility(hasData ? View.VISIBLE : View.GONE);
            }

            if (emptyLayout != null) {
                emptyLayout.setVisibility(hasData ? View.GONE : View.VISIBLE);
            }

            // Always show empty state message when no data
            if (!hasData) {
                showEmptyState();
            }

        } catch (Exception e) {
            Log.e(TAG, "Error updating UI visibility", e);
        }
    }

    /**
     * Sets the default empty message. showError calls this and then overwrites that message, so
     * the order of those two calls matters.
     */
    private void showEmptyState() {
        try {
            if (isFinishing() || isDestroyed()) {
                return;
            }

            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
            }

            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.VISIBLE);
            }

            if (tvEmptyMessage != null) {
                tvEmptyMessage.setText("Chưa có CV nào được tải lên.\nHãy tải lên CV đầu tiên của bạn!");
            }

        } catch (Exception e) {
            Log.e(TAG, "Error showing empty state", e);
        }
    }

    /**
     * The parameter shadows the isLoading field, so inside this method isLoading means the
     * requested spinner state, not the fetch guard.
     */
    private void showLoading(boolean isLoading) {
        try {
            if (isFinishing() || isDestroyed()) {
                return;
            }

            if (progressBar != null) {
                progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            }

            if (!isLoading) {
                // Hiding the spinner recomputes visibility from cvList as it stands now; callers
                // that refill the list afterwards rely on updateCVList to recompute it again.
                updateUIVisibility();
            } else {
                // While loading, both the list and the empty layout are hidden so only the spinner
                // shows.
                if (recyclerView != null) {
                    recyclerView.setVisibility(View.GONE);
                }
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "Error in showLoading", e);
        }
    }

    /**
     * Shows the message as a long toast when it is not blank, then forces the empty state with an
     * error message even if cvList still holds rows from an earlier load. Those rows stay hidden
     * until the next successful fetch.
     */
    private void showError(String message) {
        try {
            if (isFinishing() || isDestroyed()) {
                return;
            }

            if (message != null && !message.trim().isEmpty()) {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }

            // Always show empty state when there's an error
            showEmptyState();

            // Update empty message with error context
            if (tvEmptyMessage != null) {
                tvEmptyMessage.setText("Có lỗi xảy ra khi tải danh sách CV.\nVui lòng thử lại sau.");
            }

        } catch (Exception e) {
            Log.e(TAG, "Error showing error message", e);
        }
    }

    /**
     * Shows the toast and finishes only once: a second call while the activity is already
     * finishing does nothing. If showing the toast throws, the catch still finishes the activity.
     */
    private void showErrorAndFinish(String message) {
        try {
            if (!isFinishing() && !isDestroyed()) {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                finish();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in showErrorAndFinish", e);
            finish(); // Force finish
        }
    }

    /**
     * Reads the active network's connected state. A missing ConnectivityManager or any exception
     * counts as offline, which makes loadUserCVs stop before sending a request.
     */
    private boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager == null) {
                return false;
            }

            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();

        } catch (Exception e) {
            Log.e(TAG, "Error checking network availability", e);
            return false; // Assume no network on error
        }
    }

    /**
     * Open CV file from its stored path
     */
    private void openCV(CV cv) {
        if (cv == null) {
            Log.w(TAG, "CV is null, cannot open");
            return;
        }

        Log.d(TAG, "=== Opening CV ===");
        Log.d(TAG, "CV ID: " + cv.getId());
        Log.d(TAG, "CV Name: " + cv.getCvName());
        Log.d(TAG, "Original CV Path: " + cv.getCvPath());

        try {
            // Convert URL to proper format
            String cvUrl = convertToProperUrl(cv.getCvPath());
            Log.d(TAG, "Using URL: " + cvUrl);

            // convertToProperUrl returns null or empty input unchanged, so a CV with no stored
            // path stops here.
            if (cvUrl == null || cvUrl.trim().isEmpty()) {
                Log.e(TAG, "URL is null or empty");
                Toast.makeText(this, "Đường dẫn CV không hợp lệ", Toast.LENGTH_SHORT).show();
                return;
            }

            // Clean up the URL
            cvUrl = cvUrl.trim();

            // Validate URL format
            if (!isValidUrl(cvUrl)) {
                Log.e(TAG, "Invalid URL format: " + cvUrl);
                Toast.makeText(this, "Định dạng đường dẫn không hợp lệ", Toast.LENGTH_SHORT).show();
                return;
            }

            // Only http or https URLs reach the intent chain; relative paths and other schemes are
            // rejected above.
            openCVWithIntent(cvUrl, cv);

        } catch (Exception e) {
            Log.e(TAG, "Error opening CV", e);
            Toast.makeText(this, "Không thể mở file: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Validate if URL is properly formatted
     */
    private boolean isValidUrl(String url) {
        try {
            if (url == null || url.isEmpty()) {
                return false;
            }

            // Check if it's a proper HTTP/HTTPS URL
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                return false;
            }

            // Try to create a Uri to validate
            Uri.parse(url);
            return true;

        } catch (Exception e) {
            Log.e(TAG, "URL validation failed", e);
            return false;
        }
    }

    /**
     * Open CV file with intent based on file type
     */
    private void openCVWithIntent(String cvUrl, CV cv) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri cvUri = Uri.parse(cvUrl);

            // Determine MIME type based on file type
            String mimeType = getMimeType(cv.getFileType());
            Log.d(TAG, "Using MIME type: " + mimeType);

            intent.setDataAndType(cvUri, mimeType);
            // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task;
            // FLAG_GRANT_READ_URI_PERMISSION lets the receiver read the URI when it is a content
            // URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Try to open with specific app first
            if (intent.resolveActivity(getPackageManager()) != null) {
                Log.d(TAG, "Opening with specific app for MIME type: " + mimeType);
                startActivity(intent);
            } else {
                // Fallback: try with generic intent
                tryGenericIntent(cvUri, cvUrl, cv);
            }

        } catch (Exception e) {
            Log.e(TAG, "Error creating intent for CV", e);
            Toast.makeText(this, "Không thể mở file", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fallback to generic intent when specific app not available
     */
    private void tryGenericIntent(Uri cvUri, String cvUrl, CV cv) {
        try {
            Intent fallbackIntent = new Intent(Intent.ACTION_VIEW);
            fallbackIntent.setDataAndType(cvUri, "application/*");
            fallbackIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (fallbackIntent.resolveActivity(getPackageManager()) != null) {
                Log.d(TAG, "Opening with generic application handler");
                startActivity(fallbackIntent);
            } else {
                // Final fallback: try browser
                tryBrowserIntent(cvUri, cvUrl, cv);
            }

        } catch (Exception e) {
            Log.e(TAG, "Error with generic intent", e);
            showFileOpenErrorDialog(cvUrl, cv);
        }
    }

    /**
     * Final fallback: try to open in browser
     */
    private void tryBrowserIntent(Uri cvUri, String cvUrl, CV cv) {
        try {
            // Without a MIME type the intent resolves by URI scheme alone, so an http or https
            // link can reach a browser.
            Intent webIntent = new Intent(Intent.ACTION_VIEW, cvUri);
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (webIntent.resolveActivity(getPackageManager()) != null) {
                Log.d(TAG, "Opening with browser");
                startActivity(webIntent);
            } else {
                showFileOpenErrorDialog(cvUrl, cv);
            }

        } catch (Exception e) {
            Log.e(TAG, "Error with browser intent", e);
            showFileOpenErrorDialog(cvUrl, cv);
        }
    }

    /**
     * Get proper MIME type based on file extension
     */
    private String getMimeType(String fileType) {
        if (fileType == null || fileType.isEmpty()) {
            return "application/pdf";
        }

        // The file type is lowercased and trimmed before matching, so "DOCX " maps to the Word
        // document type. Unknown extensions such as "xls" fall back to PDF, while a value
        // containing a slash, such as "image/png", is treated as a MIME type and returned
        // unchanged.
        String lowerFileType = fileType.toLowerCase().trim();

        switch (lowerFileType) {
            case "pdf":
                return "application/pdf";
            case "doc":
                return "application/msword";
            case "docx":
                return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case "txt":
                return "text/plain";
            case "rtf":
                return "application/rtf";
            case "odt":
                return "application/vnd.oasis.opendocument.text";
            default:
                // If it already contains mime type, use it as is
                if (lowerFileType.contains("/")) {
                    return lowerFileType;
                }
                return "application/pdf"; // Default to PDF
        }
    }

    /**
     * Show dialog when file cannot be opened
     */
    private void showFileOpenErrorDialog(String cvUrl, CV cv) {
        try {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle("Không thể mở CV");
            builder.setMessage("Không có ứng dụng nào có thể mở file này.\n\nĐề xuất:\n• Cài đặt ứng dụng đọc PDF (Adobe Reader, WPS Office)\n• Thử mở bằng trình duyệt web\n• Kiểm tra kết nối mạng");

            // This button starts the browser intent without a resolveActivity check, so a missing
            // handler surfaces as the caught exception and a toast.
            builder.setPositiveButton("Mở bằng trình duyệt", (dialog, which) -> {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(cvUrl));
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(browserIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "Không thể mở trình duyệt", Toast.LENGTH_SHORT).show();
                }
            });

            // The rewritten URL from openCV is copied, not the stored path.
            builder.setNeutralButton("Copy URL", (dialog, which) -> {
                copyUrlToClipboard(cvUrl);
            });

            builder.setNegativeButton("Đóng", null);
            builder.show();

        } catch (Exception e) {
            Log.e(TAG, "Error showing file open error dialog", e);
        }
    }

    private void copyUrlToClipboard(String url) {
        try {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                    getSystemService(Context.CLIPBOARD_SERVICE);
            // With no ClipboardManager nothing is copied and no message is shown.
            if (clipboard != null) {
                android.content.ClipData clip = android.content.ClipData.newPlainText("CV URL", url);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(this, "Đã copy URL", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error copying URL to clipboard", e);
            Toast.makeText(this, "Không thể copy URL", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Convert various URL formats to proper HTTP format
     */
    private String convertToProperUrl(String originalUrl) {
        // Rules are checked in order by substring match, and the first match wins. Null or empty
        // input, local-server URLs, public storage URLs and anything unmatched are returned
        // unchanged.
        if (originalUrl == null || originalUrl.isEmpty()) {
            return originalUrl;
        }

        // Already points at the local server
        if (originalUrl.contains("127.0.0.1") || originalUrl.contains("localhost")) {
            return originalUrl;
        }

        // Case: public storage path - already reachable from the phone, so it is kept
        if (originalUrl.contains("careers-hub.example/public/storage/")) {
            return originalUrl;
        }

        // Case: other site URLs - map the /public/ prefix onto the local server
        if (originalUrl.contains("https://careers-hub.example/")) {
            // Only this branch rewrites: the site's https /public/ prefix is replaced by the local
            // server origin, so a site file at /public/cv/a.pdf becomes /cv/a.pdf on the local
            // server. A site URL without that exact prefix passes through unchanged because
            // replace finds nothing, and storage URLs never get here because the earlier check
            // returns them first.
            return originalUrl.replace("https://careers-hub.example/public/", "http://127.0.0.1:8000/");
        }

        return originalUrl;
    }

    /**
     * Marks this CV as primary on the server. The spinner appears at once; on success the list is
     * reloaded so the server's updated primary flags are shown, and on refusal the server's
     * message is shown if present.
     */
    private void setPrimaryCV(CV cv) {
        Log.d(TAG, "Setting CV as primary: " + cv.getId());

        // The boolean is the requested primary state; only true is sent from here.
        UpdateCVStatusRequest request = new UpdateCVStatusRequest(cv.getId(), true);

        showLoading(true);

        Call<UpdateCVStatusResponse> call = apiService.updateCVStatus(request);
        call.enqueue(new Callback<UpdateCVStatusResponse>() {
            @Override
            public void onResponse(Call<UpdateCVStatusResponse> call, Response<UpdateCVStatusResponse> response) {
                showLoading(isLoading); // a list load still running keeps the spinner

                if (response.isSuccessful() && response.body() != null) {
                    UpdateCVStatusResponse updateResponse = response.body();
                    if (updateResponse.isSuccess()) {
                        Toast.makeText(CVListActivity.this, "Đã đặt làm CV chính", Toast.LENGTH_SHORT).show();
                        // The reload is skipped by loadUserCVs' guard if a list fetch is already
                        // running.
                        loadUserCVs(); // Reload the list
                    } else {
                        String apiMessage = updateResponse.getMessage();
                        Toast.makeText(CVListActivity.this, apiMessage != null ? apiMessage : "Không thể cập nhật CV", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(CVListActivity.this, "Lỗi cập nhật CV (HTTP " + response.code() + ")", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<UpdateCVStatusResponse> call, Throwable t) {
                showLoading(isLoading); // a list load still running keeps the spinner
                Log.e(TAG, "Failed to update CV status", t);
                Toast.makeText(CVListActivity.this, "Lỗi kết nối: " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Opens a dialog with a single-line text field prefilled with the current name and the cursor
     * at its end. The trimmed input goes to renameCV, while an empty or all-space entry only shows
     * a toast. getCvName is non-null for CVs built by createCVFromApiResponse, which substitutes a
     * placeholder.
     */
    private void showRenameDialog(CV cv) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Đổi tên CV");

        final android.widget.EditText input = new android.widget.EditText(this);
        input.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
        input.setText(cv.getCvName());
        input.setSelection(cv.getCvName().length());

        builder.setView(input);

        builder.setPositiveButton("Lưu", (dialog, which) -> {
            String newName = input.getText().toString().trim();
            if (!newName.isEmpty()) {
                renameCV(cv, newName);
            } else {
                Toast.makeText(this, "Tên CV không được để trống", Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton("Hủy", null);
        builder.show();
    }

    private void renameCV(CV cv, String newName) {
        // Renaming is not available yet; only informs the user
        Toast.makeText(this, "Tính năng đổi tên CV đang phát triển", Toast.LENGTH_SHORT).show();
    }

    /**
     * Quotes the CV name in the confirmation message; nothing is sent until the positive button is
     * pressed, and the negative button only dismisses.
     */
    private void showDeleteConfirmation(CV cv) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Xác nhận xóa");
        builder.setMessage("Bạn có chắc chắn muốn xóa CV \"" + cv.getCvName() + "\"?");
        builder.setPositiveButton("Xóa", (dialog, which) -> deleteCV(cv));
        builder.setNegativeButton("Hủy", null);
        builder.show();
    }

    /**
     * Sends the delete request for this CV's id. The list is not edited locally but reloaded from
     * the server after a successful reply.
     */
    private void deleteCV(CV cv) {
        Log.d(TAG, "Deleting CV: " + cv.getId());

        DeleteCVRequest request = new DeleteCVRequest(cv.getId());

        showLoading(true);

        Call<DeleteCVResponse> call = apiService.deleteCV(request);
        call.enqueue(new Callback<DeleteCVResponse>() {
            @Override
            public void onResponse(Call<DeleteCVResponse> call, Response<DeleteCVResponse> response) {
                showLoading(isLoading); // a list load still running keeps the spinner

                if (response.isSuccessful() && response.body() != null) {
                    DeleteCVResponse deleteResponse = response.body();
                    if (deleteResponse.isSuccess()) {
                        Toast.makeText(CVListActivity.this, "Đã xóa CV thành công", Toast.LENGTH_SHORT).show();
                        loadUserCVs(); // Reload the list
                    } else {
                        String apiMessage = deleteResponse.getMessage();
                        Toast.makeText(CVListActivity.this, apiMessage != null ? apiMessage : "Không thể xóa CV", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(CVListActivity.this, "Lỗi xóa CV (HTTP " + response.code() + ")", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<DeleteCVResponse> call, Throwable t) {
                showLoading(isLoading); // a list load still running keeps the spinner
                Log.e(TAG, "Failed to delete CV", t);
                Toast.makeText(CVListActivity.this, "Lỗi kết nối: " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    // Static factory methods supporting both user_id and candidate_id
    public static Intent createIntent(Context context, int userId) {
        // These factories write only user_id, which extractIntentData reads first, so the
        // candidate_id fallback applies only if userId is passed as -1.
        Intent intent = new Intent(context, CVListActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        return intent;
    }

    public static Intent createIntent(Context context, int userId, int jobId) {
        Intent intent = new Intent(context, CVListActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_JOB_ID, jobId);
        return intent;
    }

    // Support for candidate ID
    public static Intent createIntentWithCandidateId(Context context, int candidateId) {
        // These put only candidate_id, which extractIntentData reads after finding no user_id.
        Intent intent = new Intent(context, CVListActivity.class);
        intent.putExtra(EXTRA_CANDIDATE_ID, candidateId);
        return intent;
    }

    public static Intent createIntentWithCandidateId(Context context, int candidateId, int jobId) {
        Intent intent = new Intent(context, CVListActivity.class);
        intent.putExtra(EXTRA_CANDIDATE_ID, candidateId);
        intent.putExtra(EXTRA_JOB_ID, jobId);
        return intent;
    }
}
