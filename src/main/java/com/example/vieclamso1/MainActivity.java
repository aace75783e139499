package com.example.vieclamso1;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.vieclamso1.adapter.CompanyAdapter;
import com.example.vieclamso1.adapter.JobPostingAdapter;
import com.example.vieclamso1.model.Company;
import com.example.vieclamso1.model.CompanyResponse;
import com.example.vieclamso1.model.JobPosting;
import com.example.vieclamso1.model.JobPostingResponse;
import com.example.vieclamso1.utils.SessionManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * MainActivity
 *
 * Activity chính của ứng dụng tìm việc làm.
 * Hiển thị màn hình chính với các tính năng:
 * - Tìm kiếm việc làm
 * - Hiển thị danh sách việc làm
 * - Hiển thị danh sách công ty
 * - Navigation đến các màn hình khác
 *
 * Chức năng chính:
 * - Quản lý RecyclerView cho jobs và companies
 * - Xử lý tương tác người dùng (click, search)
 * - Tích hợp với API để lấy dữ liệu
 * - Navigation giữa các tab chính
 */
public class MainActivity extends AppCompatActivity implements CompanyAdapter.OnCompanyClickListener, JobPostingAdapter.OnJobPostingClickListener {

    private static final String TAG = "MainActivity";
    
    // Session Manager
    private SessionManager sessionManager;

    // UI Components
    private EditText etSearch;
    private ImageButton btnQRCode;
    private LinearLayout llJobCategory, llCompanyCategory, llPodcastCategory, llBlogCategory, llToolsCategory;
    private TextView tvViewAllJobs, tvViewAllBestJobs, tvViewAllCompanies;
    private RecyclerView rvJobList, rvBestJobsList, rvCompanyList;

    // Bottom Navigation (5 tabs)
    private LinearLayout llHomeTab, llCVTab, llConnectTab, llNotificationTab, llAccountTab;

    // Adapters and Data
    private CompanyAdapter companyAdapter;
    private JobPostingAdapter jobPostingAdapter;
    private JobPostingAdapter bestJobsAdapter;
    private List<JobPosting> jobPostingList;
    private List<JobPosting> bestJobsList;
    private List<Company> companyList;

    // API Service
    private ApiService apiService;

    // Pagination variables
    private int currentJobPage = 1;
    private int currentHotJobPage = 1;
    private boolean isLoadingJobs = false;
    private boolean isLoadingHotJobs = false;
    private boolean hasMoreJobs = true;
    private boolean hasMoreHotJobs = true;
    // The feed requests in flight, cancelled when a search or a refresh takes their place
    private Call<JobPostingResponse> jobPostingsCall;
    private Call<JobPostingResponse> hotJobsCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initialize Session Manager
        sessionManager = SessionManager.getInstance(this);

        initViews();
        initApiService();
        setupRecyclerViews();
        setupClickListeners();
        loadData();
    }

    /**
     * Initialize UI components
     */
    private void initViews() {
        // Search and actions
        etSearch = findViewById(R.id.etSearch);
        btnQRCode = findViewById(R.id.btnQRCode);

        // Category tabs
        llJobCategory = findViewById(R.id.llJobCategory);
        llCompanyCategory = findViewById(R.id.llCompanyCategory);
        llPodcastCategory = findViewById(R.id.llPodcastCategory);
        llBlogCategory = findViewById(R.id.llBlogCategory);
        llToolsCategory = findViewById(R.id.llToolsCategory);

        // Section headers
        tvViewAllJobs = findViewById(R.id.tvViewAllJobs);
        tvViewAllBestJobs = findViewById(R.id.tvViewAllBestJobs);
        tvViewAllCompanies = findViewById(R.id.tvViewAllCompanies);

        // RecyclerViews
        rvJobList = findViewById(R.id.rvJobList);
        rvBestJobsList = findViewById(R.id.rvBestJobsList);
        rvCompanyList = findViewById(R.id.rvCompanyList);

        // Bottom Navigation (5 tabs)
        llHomeTab = findViewById(R.id.llHomeTab);
        llCVTab = findViewById(R.id.llCVTab);
        llConnectTab = findViewById(R.id.llConnectTab);
        llNotificationTab = findViewById(R.id.llNotificationTab);
        llAccountTab = findViewById(R.id.llAccountTab);
    }

    /**
     * Initialize API service
     */
    private void initApiService() {
        apiService = ApiClient.getClient().create(ApiService.class);
    }

    /**
     * Setup RecyclerViews with adapters
     */
    private void setupRecyclerViews() {
        // Setup Job List
        jobPostingList = new ArrayList<>();
        jobPostingAdapter = new JobPostingAdapter(this, jobPostingList);
        jobPostingAdapter.setOnJobPostingClickListener(this);
        LinearLayoutManager jobLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvJobList.setLayoutManager(jobLayoutManager);
        rvJobList.setAdapter(jobPostingAdapter);

        // Add scroll listener for pagination
        rvJobList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Both flags are checked before reading the layout, so a scroll during an
                // in-flight request or after the last page does nothing; loadMoreJobPostings
                // repeats the same guard.
                if (!isLoadingJobs && hasMoreJobs) {
                    int visibleItemCount = jobLayoutManager.getChildCount();
                    int totalItemCount = jobLayoutManager.getItemCount();
                    int pastVisibleItems = jobLayoutManager.findFirstVisibleItemPosition();

                    // Prefetch threshold: with 3 cards visible starting at position 6 and 11
                    // loaded, 3 + 6 = 9 >= 11 - 2, so the next page is requested while two cards
                    // are still unseen.
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount - 2) {
                        // Load more when 2 items from the end
                        loadMoreJobPostings();
                    }
                }
            }
        });

        // Setup Best Jobs List
        bestJobsList = new ArrayList<>();
        bestJobsAdapter = new JobPostingAdapter(this, bestJobsList);
        bestJobsAdapter.setOnJobPostingClickListener(this);
        LinearLayoutManager hotJobLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvBestJobsList.setLayoutManager(hotJobLayoutManager);
        rvBestJobsList.setAdapter(bestJobsAdapter);

        // Add scroll listener for hot jobs pagination
        rvBestJobsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!isLoadingHotJobs && hasMoreHotJobs) {
                    int visibleItemCount = hotJobLayoutManager.getChildCount();
                    int totalItemCount = hotJobLayoutManager.getItemCount();
                    int pastVisibleItems = hotJobLayoutManager.findFirstVisibleItemPosition();

                    // Same two-from-the-end rule as the job list, driven by the hot-jobs flags and
                    // page counter so the two carousels paginate independently.
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount - 2) {
                        // Load more when 2 items from the end
                        loadMoreHotJobs();
                    }
                }
            }
        });

        // Setup Company List
        companyList = new ArrayList<>();
        companyAdapter = new CompanyAdapter(this);
        companyAdapter.setOnCompanyClickListener(this);
        LinearLayoutManager companyLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvCompanyList.setLayoutManager(companyLayoutManager);
        rvCompanyList.setAdapter(companyAdapter);
    }

    /**
     * Load job postings from API with pagination support
     */
    private void loadJobPostings() {
        if (isLoadingJobs) return; // Prevent multiple simultaneous requests

        Log.d(TAG, "Loading job postings page: " + currentJobPage + " with limit: 9");
        
        isLoadingJobs = true;

        // Call API to get job postings with pagination
        jobPostingsCall = apiService.getJobPostings(
            currentJobPage, // page - tăng dần để load more
            9,              // limit - số lượng job per page
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            "0",
            null,
            null
        );
        jobPostingsCall.enqueue(new Callback<JobPostingResponse>() {
            @Override
            public void onResponse(@NonNull Call<JobPostingResponse> call, @NonNull Response<JobPostingResponse> response) {
                // The loading flag is cleared first on every response path, including errors, so
                // the scroll listener can trigger another request afterwards.
                isLoadingJobs = false;
                
                if (response.isSuccessful() && response.body() != null) {
                    JobPostingResponse jobResponse = response.body();
                    Log.d(TAG, "API Response success: " + jobResponse.isSuccess());
                    Log.d(TAG, "API Response message: " + jobResponse.getMessage());
                    
                    if (jobResponse.isSuccess() && jobResponse.getData() != null) {
                        List<JobPosting> newJobPostings = jobResponse.getData().getJobs();
                        Log.d(TAG, "Loaded " + (newJobPostings != null ? newJobPostings.size() : 0) + " job postings for page " + currentJobPage);
                        
                        if (newJobPostings != null && !newJobPostings.isEmpty()) {
                            // If this is the first page, clear existing data
                            if (currentJobPage == 1) {
                                jobPostingList.clear();
                                jobPostingList.addAll(newJobPostings);
                                Log.d(TAG, "First page loaded. Total jobs in list: " + jobPostingList.size());
                            } else {
                                // For subsequent pages, append data
                                int oldSize = jobPostingList.size();
                                jobPostingList.addAll(newJobPostings);
                                Log.d(TAG, "Added " + newJobPostings.size() + " jobs. Total: " + oldSize + " -> " + jobPostingList.size());
                            }
                            jobPostingAdapter.notifyDataSetChanged();
                            
                            // Check if we have more data
                            if (newJobPostings.size() < 9) {
                                hasMoreJobs = false;
                                Log.d(TAG, "No more job postings to load");
                            }
                        } else {
                            Log.d(TAG, "No jobs returned from API");
                            // An empty page only stops pagination when it is page 1; an empty
                            // later page leaves hasMoreJobs true, so further scrolling keeps
                            // advancing the page number.
                            if (currentJobPage == 1) {
                                hasMoreJobs = false;
                            }
                        }
                    } else {
                        Log.e(TAG, "API response unsuccessful: " + (jobResponse != null ? jobResponse.getMessage() : "null response"));
                        // Errors are only surfaced to the user for the first page; failures while
                        // loading more are logged silently so scrolling does not spam toasts, and
                        // the failed page is asked for again on the next scroll.
                        if (currentJobPage == 1) {
                            Toast.makeText(MainActivity.this, "Không thể tải danh sách việc làm", Toast.LENGTH_SHORT).show();
                        } else {
                            currentJobPage--;
                        }
                    }
                } else {
                    Log.e(TAG, "Response failed: " + response.code() + " - " + response.message());
                    if (response.errorBody() != null) {
                        try {
                            String errorBody = response.errorBody().string();
                            Log.e(TAG, "Error body: " + errorBody);
                        } catch (Exception e) {
                            Log.e(TAG, "Error reading error body", e);
                        }
                    }
                    if (currentJobPage == 1) {
                        Toast.makeText(MainActivity.this, "Lỗi kết nối server: " + response.code(), Toast.LENGTH_SHORT).show();
                    } else {
                        currentJobPage--;
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<JobPostingResponse> call, @NonNull Throwable t) {
                if (call.isCanceled()) return; // a search or a refresh has taken its place
                isLoadingJobs = false;
                Log.e(TAG, "API call failed", t);
                
                if (currentJobPage == 1) {
                    Toast.makeText(MainActivity.this, "Lỗi mạng: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    currentJobPage--;
                }
            }
        });
    }

    /**
     * Load more job postings (for pagination)
     */
    private void loadMoreJobPostings() {
        if (!hasMoreJobs || isLoadingJobs) return;
        
        // The page number is advanced before the request and rolled back when the request fails or
        // returns an error, so a later scroll asks for the same page again.
        currentJobPage++;
        loadJobPostings();
    }

    /**
     * Load hot job postings from API (tin nổi bật)
     */
    private void loadHotJobs() {
        if (isLoadingHotJobs) return; // Prevent multiple simultaneous requests

        Log.d(TAG, "Loading hot jobs page: " + currentHotJobPage);
        
        isLoadingHotJobs = true;

        // Call API to get hot jobs with pagination
        hotJobsCall = apiService.getJobPostings(
            currentHotJobPage, // page - tăng dần để load more
            9,                 // limit - số lượng job per page
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            "0",
            null,
            "Tin nổi bật,Tin đặc biệt" // Lọc tin nổi bật
        );
        hotJobsCall.enqueue(new Callback<JobPostingResponse>() {
            @Override
            public void onResponse(@NonNull Call<JobPostingResponse> call, @NonNull Response<JobPostingResponse> response) {
                isLoadingHotJobs = false;
                
                if (response.isSuccessful() && response.body() != null) {
                    JobPostingResponse jobResponse = response.body();
                    Log.d(TAG, "Hot jobs API Response success: " + jobResponse.isSuccess());
                    
                    if (jobResponse.isSuccess() && jobResponse.getData() != null) {
                        List<JobPosting> newHotJobs = jobResponse.getData().getJobs();
                        Log.d(TAG, "Loaded " + (newHotJobs != null ? newHotJobs.size() : 0) + " hot jobs for page " + currentHotJobPage);
                        
                        if (newHotJobs != null && !newHotJobs.isEmpty()) {
                            // If this is the first page, clear existing data
                            if (currentHotJobPage == 1) {
                                bestJobsList.clear();
                                bestJobsList.addAll(newHotJobs);
                            } else {
                                // For subsequent pages, append data
                                bestJobsList.addAll(newHotJobs);
                            }
                            bestJobsAdapter.notifyDataSetChanged();
                            
                            // Check if we have more data
                            if (newHotJobs.size() < 9) {
                                hasMoreHotJobs = false;
                                Log.d(TAG, "No more hot jobs to load");
                            }
                        } else {
                            Log.d(TAG, "No hot jobs returned from API");
                            if (currentHotJobPage == 1) {
                                hasMoreHotJobs = false;
                            }
                        }
                    } else {
                        // Reaching this branch means body() was non-null, so the message can be
                        // read without a null check here.
                        Log.e(TAG, "Hot jobs API response unsuccessful: " + jobResponse.getMessage());
                        if (currentHotJobPage > 1) currentHotJobPage--; // asked for again on the next scroll
                    }
                } else {
                    Log.e(TAG, "Hot jobs response failed: " + response.code() + " - " + response.message());
                    if (currentHotJobPage > 1) currentHotJobPage--;
                    if (response.errorBody() != null) {
                        try {
                            String errorBody = response.errorBody().string();
                            Log.e(TAG, "Hot jobs error body: " + errorBody);
                        } catch (Exception e) {
                            Log.e(TAG, "Error reading hot jobs error body", e);
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<JobPostingResponse> call, @NonNull Throwable t) {
                if (call.isCanceled()) return; // a refresh has taken its place
                isLoadingHotJobs = false;
                Log.e(TAG, "Hot jobs API call failed", t);
                if (currentHotJobPage > 1) currentHotJobPage--;
            }
        });
    }

    /**
     * Search job postings
     */
    private void searchJobPostings(String searchKeyword) {
        Log.d(TAG, "Searching job postings with keyword: " + searchKeyword);
        
        // Reset pagination for search: the results come in one page, so scrolling them loads no
        // page of the general feed until the feed is loaded again
        currentJobPage = 1;
        hasMoreJobs = false;
        // A feed page still loading would replace the results when it arrives
        if (jobPostingsCall != null) jobPostingsCall.cancel();
        isLoadingJobs = false;

        apiService.getJobPostings(
            1,              // page - reset to first page for search
            20,             // limit - more results for search
            null,
            null,
            null,
            null,
            null,
            searchKeyword,  // the search term
            null,
            "0",
            "0",
            null,
            null
        ).enqueue(new Callback<JobPostingResponse>() {
            @Override
            public void onResponse(@NonNull Call<JobPostingResponse> call, @NonNull Response<JobPostingResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    JobPostingResponse jobResponse = response.body();
                    if (jobResponse.isSuccess() && jobResponse.getData() != null) {
                        List<JobPosting> searchResults = jobResponse.getData().getJobs();
                        Log.d(TAG, "Found " + (searchResults != null ? searchResults.size() : 0) + " search results");
                        
                        // Clear current list and add search results
                        jobPostingList.clear();
                        if (searchResults != null && !searchResults.isEmpty()) {
                            jobPostingList.addAll(searchResults);
                            Toast.makeText(MainActivity.this, "Tìm thấy " + searchResults.size() + " kết quả", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MainActivity.this, "Không tìm thấy kết quả nào", Toast.LENGTH_SHORT).show();
                        }
                        jobPostingAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(MainActivity.this, "Không tìm thấy kết quả nào", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.e(TAG, "Search response failed: " + response.code());
                    Toast.makeText(MainActivity.this, "Lỗi tìm kiếm: " + response.code(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JobPostingResponse> call, @NonNull Throwable t) {
                Log.e(TAG, "Search API call failed", t);
                Toast.makeText(MainActivity.this, "Lỗi tìm kiếm: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Load more hot jobs (for pagination)
     */
    private void loadMoreHotJobs() {
        if (!hasMoreHotJobs || isLoadingHotJobs) return;
        
        currentHotJobPage++;
        loadHotJobs();
    }

    /**
     * Load initial jobs and companies data
     */
    private void loadData() {
        // Reset pagination state
        currentJobPage = 1;
        currentHotJobPage = 1;
        hasMoreJobs = true;
        hasMoreHotJobs = true;
        // Pages still loading are dropped, so the first pages are fetched now
        if (jobPostingsCall != null) jobPostingsCall.cancel();
        if (hotJobsCall != null) hotJobsCall.cancel();
        isLoadingJobs = false;
        isLoadingHotJobs = false;
        
        // The three requests are started back to back and finish in any order; each callback
        // updates only its own list and adapter.
        loadJobPostings();  // Load job postings from API with pagination
        loadHotJobs();      // Load hot jobs from API with pagination
        loadCompanies();    // Load companies from API
    }

    /**
     * Setup click listeners for all interactive elements
     */
    private void setupClickListeners() {
        // QR code
        btnQRCode.setOnClickListener(v -> Toast.makeText(this, "QR Code Scanner", Toast.LENGTH_SHORT).show());

        // Category tabs - Handle clicks
        llJobCategory.setOnClickListener(v -> openJobCategory());
        llCompanyCategory.setOnClickListener(v -> openCompanyCategory());
        llPodcastCategory.setOnClickListener(v -> openPodcastCategory());
        llBlogCategory.setOnClickListener(v -> openBlogCategory());
        llToolsCategory.setOnClickListener(v -> openToolsCategory());

        // Section header tap handlers
        tvViewAllJobs.setOnClickListener(v -> viewAllJobs());
        tvViewAllBestJobs.setOnClickListener(v -> viewAllBestJobs());
        tvViewAllCompanies.setOnClickListener(v -> viewAllCompanies());

        // Bottom navigation - Handle tab selection
        llHomeTab.setOnClickListener(v -> selectHomeTab());
        llCVTab.setOnClickListener(v -> selectCVTab());
        llConnectTab.setOnClickListener(v -> selectConnectTab());
        llNotificationTab.setOnClickListener(v -> selectNotificationTab());
        llAccountTab.setOnClickListener(v -> selectAccountTab());

        // Search functionality - EditText action
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            String searchKeyword = etSearch.getText().toString().trim();
            if (!searchKeyword.isEmpty()) {
                searchJobPostings(searchKeyword);
            }
            // Returning true consumes every editor action, including ones with an empty query,
            // which are otherwise ignored.
            return true;
        });
    }

    /**
     * Load companies from API
     */
    private void loadCompanies() {
        Log.d(TAG, "Loading companies from API...");
        
        // Call API to get companies with default parameters
        apiService.getCompanies(
            1,    // page
            10,   // limit
            null,
            null,
            1,
            1
        ).enqueue(new Callback<CompanyResponse>() {
            @Override
            public void onResponse(@NonNull Call<CompanyResponse> call, @NonNull Response<CompanyResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    CompanyResponse companyResponse = response.body();
                    if (companyResponse.isSuccess() && companyResponse.getData() != null) {
                        List<Company> companies = companyResponse.getData().getCompanies();
                        // Assumes getCompanies() is non-null whenever getData() is; a null list
                        // here would throw before updateCompanies.
                        Log.d(TAG, "Loaded " + companies.size() + " companies");
                        companyAdapter.updateCompanies(companies);
                    } else {
                        Log.e(TAG, "Company API response unsuccessful: " + companyResponse.getMessage());
                        // Fallback to sample data
                        loadSampleCompanies();
                    }
                } else {
                    Log.e(TAG, "Company API response failed: " + response.code());
                    // Fallback to sample data
                    loadSampleCompanies();
                }
            }

            @Override
            public void onFailure(@NonNull Call<CompanyResponse> call, @NonNull Throwable t) {
                Log.e(TAG, "Company API call failed", t);
                // Fallback to sample data
                loadSampleCompanies();
                Toast.makeText(MainActivity.this, "Không thể tải danh sách công ty", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Load sample companies data (fallback)
     */
    private void loadSampleCompanies() {
        Log.d(TAG, "Loading sample companies as fallback...");
        
        List<Company> sampleCompanies = new ArrayList<>();
        
        Company company1 = new Company("1", "FPT SOFTWARE", "Công nghệ thông tin", null, null, "PROFIT500", true, "1000-5000 nhân viên", "Hà Nội", "https://fpt-software.com", "Công ty công nghệ hàng đầu", true, true, true);
        Company company2 = new Company("2", "CÔNG TY CỔ PHẦN GONSA", "Dược phẩm/Y tế/Công nghệ sinh học", null, null, "FAST500", false, "100-500 nhân viên", "TP.HCM", "https://gonsa.com", "Công ty dược phẩm uy tín", true, false, false);
        Company company3 = new Company("3", "VIETCOMBANK", "Ngân hàng/Tài chính", null, null, "TOP100", true, "10000+ nhân viên", "Hà Nội", "https://vietcombank.com.vn", "Ngân hàng thương mại hàng đầu", true, true, true);
        Company company4 = new Company("4", "VINGROUP", "Tập đoàn đa ngành", null, null, "FEATURED", true, "50000+ nhân viên", "Hà Nội", "https://vingroup.net", "Tập đoàn kinh tế tư nhân lớn nhất Việt Nam", true, true, true);
        
        sampleCompanies.add(company1);
        sampleCompanies.add(company2);
        sampleCompanies.add(company3);
        sampleCompanies.add(company4);
        
        companyAdapter.updateCompanies(sampleCompanies);
    }

    // ===== NAVIGATION METHODS =====

    /**
     * Open job category screen
     */
    private void openJobCategory() {
        Toast.makeText(this, "Việc làm category", Toast.LENGTH_SHORT).show();
    }

    /**
     * Open company category screen
     */
    private void openCompanyCategory() {
        Toast.makeText(this, "Công ty category", Toast.LENGTH_SHORT).show();
    }

    /**
     * Open podcast category screen
     */
    private void openPodcastCategory() {
        Toast.makeText(this, "Podcast category", Toast.LENGTH_SHORT).show();
    }

    /**
     * Open blog category screen
     */
    private void openBlogCategory() {
        Toast.makeText(this, "Blog category", Toast.LENGTH_SHORT).show();
    }

    /**
     * Open tools category screen
     */
    private void openToolsCategory() {
        Toast.makeText(this, "Tools category", Toast.LENGTH_SHORT).show();
    }

    /**
     * View all jobs
     */
    private void viewAllJobs() {
        Toast.makeText(this, "Xem tất cả việc làm", Toast.LENGTH_SHORT).show();
    }

    /**
     * View all best jobs
     */
    private void viewAllBestJobs() {
        Toast.makeText(this, "Xem tất cả việc làm tốt nhất", Toast.LENGTH_SHORT).show();
    }

    /**
     * View all companies
     */
    private void viewAllCompanies() {
        Toast.makeText(this, "Xem tất cả công ty", Toast.LENGTH_SHORT).show();
    }

    /**
     * Handle home tab selection
     */
    private void selectHomeTab() {
        Toast.makeText(this, "Trang chủ", Toast.LENGTH_SHORT).show();
        // Refresh data
        loadData();
    }

    /**
     * Handle CV tab selection
     */
    private void selectCVTab() {
        Log.d(TAG, "selectCVTab called");
        Log.d(TAG, "isLoggedIn: " + sessionManager.isLoggedIn());
        
        if (sessionManager.isLoggedIn()) {
            // Lấy thông tin user
            int userId = sessionManager.getUserId();
            String userName = sessionManager.getUserName();
            String fullName = sessionManager.getFullName();

            Log.d(TAG, "User ID: " + userId);
            Log.d(TAG, "User Name: " + userName);
            Log.d(TAG, "Full Name: " + fullName);

            // A logged-in session with a non-positive user id is treated as corrupt and sends the
            // user back to login instead of opening the CV screen.
            if (userId <= 0) {
                Log.e(TAG, "Invalid user ID: " + userId);
                Toast.makeText(this, "Lỗi thông tin người dùng. Vui lòng đăng nhập lại.", Toast.LENGTH_LONG).show();
                // Redirect to login
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivity(loginIntent);
                return;
            }

            // Mở CVUploadActivity với userId
            Intent cvIntent = CVUploadActivity.createIntent(this, userId);
            startActivity(cvIntent);

        } else {
            Toast.makeText(this, "Vui lòng đăng nhập để sử dụng tính năng này", Toast.LENGTH_SHORT).show();
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivity(loginIntent);
        }
    }

    /**
     * Handle Notification tab selection
     */
    private void selectNotificationTab() {
        if (sessionManager.isLoggedIn()) {
            Toast.makeText(this, "Thông báo", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Đăng nhập để xem thông báo cá nhân", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handle Connect tab selection
     */
    private void selectConnectTab() {
        if (sessionManager.isLoggedIn()) {
            Toast.makeText(this, "Kết nối - " + sessionManager.getUserName(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Đăng nhập để sử dụng tính năng kết nối", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handle Account tab selection
     */
    private void selectAccountTab() {
        if (sessionManager.isLoggedIn()) {
            Toast.makeText(this, "Xin chào " + sessionManager.getFullName() + "!", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, ProfileActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    // ===== ADAPTER CALLBACKS =====

    /**
     * Job posting card click callbacks
     */
    @Override
    public void onJobPostingClick(JobPosting jobPosting) {
        Toast.makeText(this, "Clicked job: " + jobPosting.getTitle(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Apply to job posting
     */
    @Override
    public void onApplyJobClick(JobPosting jobPosting) {
        if (sessionManager.isLoggedIn()) {
            Toast.makeText(this, "Ứng tuyển job: " + jobPosting.getTitle(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Vui lòng đăng nhập để ứng tuyển", Toast.LENGTH_SHORT).show();
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivity(loginIntent);
        }
    }

    /**
     * Company card click callback
     */
    @Override
    public void onCompanyClick(Company company) {
        Toast.makeText(this, "Clicked company: " + company.getName(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Save/unsave job posting
     */
    @Override
    public void onSaveJobPostingClick(JobPosting jobPosting, boolean isSaved) {
        if (sessionManager.isLoggedIn()) {
            String message = isSaved ? "Đã lưu job" : "Đã bỏ lưu job";
            Toast.makeText(this, message + ": " + jobPosting.getTitle(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Vui lòng đăng nhập để lưu việc làm", Toast.LENGTH_SHORT).show();
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivity(loginIntent);
        }
    }

    // ===== LIFECYCLE METHODS =====

    @Override
    protected void onResume() {
        super.onResume();
        // Check and refresh session khi activity resume
        if (sessionManager.isLoggedIn()) {
            // The session is refreshed on every resume before the expiry check, so the warning
            // reflects the state after refresh.
            sessionManager.refreshSession();
            
            // Kiểm tra nếu session sắp hết hạn
            if (sessionManager.isSessionExpiringSoon()) {
                long timeLeft = sessionManager.getSessionTimeLeft();
                // Converts milliseconds to whole hours with integer division, e.g. 5,400,000 ms
                // gives 1, so under an hour shows as 0.
                long hoursLeft = timeLeft / (1000 * 60 * 60);
                Toast.makeText(this, "Phiên đăng nhập sẽ hết hạn sau " + hoursLeft + " giờ", Toast.LENGTH_LONG).show();
            }
        }
    }

    // ===== PRIVATE HELPER METHODS =====

    /**
     * Check if user needs to be logged in for certain actions
     */
    private boolean requireLogin(String action) {
        // Returns false after starting the login screen, so callers should stop their action when
        // it is false.
        if (!sessionManager.isLoggedIn()) {
            Toast.makeText(this, "Vui lòng đăng nhập để sử dụng " + action, Toast.LENGTH_SHORT).show();
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivity(loginIntent);
            return false;
        }
        return true;
    }

    /**
     * Read the user token and id when logged in
     */
    private void makeAuthenticatedApiCall() {
        if (sessionManager.isLoggedIn()) {
            String token = sessionManager.getAuthToken();
            int userId = sessionManager.getUserId();
        }
    }
}
