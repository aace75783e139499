/*
 * Lets a user choose a PDF, DOC or DOCX file from the device, check it, give it a name and upload
 * it to the server as a multipart request, and also opens the CV list screen from a second tab.
 * onCreate reads the user and job ids from the launching intent, builds the views, tabs and
 * listeners, then asks the server for the user's CVs only to change the upload texts. The upload
 * button has two jobs: while no file URI is held it starts the picker, and once one is held it
 * uploads. A picked file goes through handleSelectedFile, getFileName, getFileSize,
 * validateSelectedFile and updateUIAfterFileSelection. An upload goes through validateUploadInput,
 * createTempFileFromUri, uploadCVToServer and handleUploadResponse, which all share the
 * selectedFileUri, selectedFileName and selectedFileSize fields.
 */
package com.example.vieclamso1;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.vieclamso1.model.CV;
import com.example.vieclamso1.model.CVRequest;
import com.example.vieclamso1.model.CVResponse;
import com.example.vieclamso1.model.UploadCVResponse;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CVUploadActivity extends AppCompatActivity {
    private static final String TAG = "CVUploadActivity";
    /**
     * Request code matched in onRequestPermissionsResult to tell the storage-permission answer
     * apart from other permission results.
     */
    private static final int REQUEST_PERMISSION = 100;
    /**
     * Request code passed to startActivityForResult for the picker and checked in onActivityResult
     * before any result is read.
     */
    private static final int REQUEST_FILE_PICKER = 101;
    private static final int REQUEST_CREATE_CV_ONLINE = 102;
    /**
     * 5 * 1024 * 1024 is 5,242,880 bytes. Every check compares with a strict greater-than, so a
     * file of exactly that size is accepted.
     */
    private static final long MAX_FILE_SIZE = 5 * 1024 * 1024; // 5MB
    /**
     * Used twice: as EXTRA_MIME_TYPES to narrow what the picker offers, and as the allow list in
     * validateSelectedFile.
     */
    private static final String[] SUPPORTED_MIME_TYPES = {
            "application/pdf",
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
    };

    private TabLayout tabLayout;
    private LinearLayout cvOnlineLayout;
    private LinearLayout cvUploadLayout;
    private TextView tvCVLibraryTitle;
    private TextView tvCVLibrarySubtitle;
    private Button btnCreateCVOnline;
    private TextView tvUploadTitle;
    private TextView tvUploadSubtitle;
    private Button btnUploadCV;
    private ImageView ivBack;
    private ProgressBar progressBar;

    private TextInputLayout tilCVName;
    private EditText etCVName;
    private CheckBox cbSetPrimary;
    private TextView tvSelectedFile;

    /**
     * A null value means no file is held. The upload button's listener reads this field to choose
     * between opening the picker and uploading.
     */
    private Uri selectedFileUri;
    private String selectedFileName;
    /**
     * Zero means the size is not known yet. validateSelectedFile retries the lookup whenever the
     * value is zero or below.
     */
    private long selectedFileSize;

    /**
     * -1 marks a missing id, for both jobId and userId. Every check in this class compares against
     * that value.
     */
    private int jobId = -1;
    private int userId = -1;
    private ApiService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cv_upload);

        // The service must exist before loadUserCVs runs at the end of onCreate.
        apiService = ApiClient.getClient().create(ApiService.class);

        // Must run before loadUserCVs, which returns early while userId is still -1.
        extractIntentData();
        // Views are looked up before setupTabs and setupClickListeners, which use these fields
        // straight away.
        initViews();
        setupTabs();
        setupClickListeners();
        loadUserCVs();
    }

    private void extractIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Each id is read from several keys in turn, stopping at the first one present. For
            // example, an intent that carries only "candidate_id" = 7 ends with userId 7 after
            // "user_id" and "userId" both return -1.
            jobId = intent.getIntExtra("job_id", -1);
            userId = intent.getIntExtra("user_id", -1);

            if (jobId == -1) {
                jobId = intent.getIntExtra("jobId", -1);
            }
            if (userId == -1) {
                userId = intent.getIntExtra("userId", -1);
                if (userId == -1) {
                    userId = intent.getIntExtra("candidate_id", -1);
                }
            }

            Log.d(TAG, "Received jobId: " + jobId + ", userId: " + userId);
        }
    }

    private void initViews() {
        tabLayout = findViewById(R.id.tabLayout);
        cvOnlineLayout = findViewById(R.id.cvOnlineLayout);
        cvUploadLayout = findViewById(R.id.cvUploadLayout);

        tvCVLibraryTitle = findViewById(R.id.tvCVLibraryTitle);
        tvCVLibrarySubtitle = findViewById(R.id.tvCVLibrarySubtitle);
        btnCreateCVOnline = findViewById(R.id.btnCreateCVOnline);

        tvUploadTitle = findViewById(R.id.tvUploadTitle);
        tvUploadSubtitle = findViewById(R.id.tvUploadSubtitle);
        btnUploadCV = findViewById(R.id.btnUploadCV);

        tilCVName = findViewById(R.id.tilCVName);
        etCVName = findViewById(R.id.etCVName);
        cbSetPrimary = findViewById(R.id.cbSetPrimary);
        tvSelectedFile = findViewById(R.id.tvSelectedFile);

        ivBack = findViewById(R.id.ivBack);

        // The progress bar is built in code rather than taken from the layout, so it only exists
        // after this line and addView places it at the end of cvUploadLayout.
        progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.GONE);
        cvUploadLayout.addView(progressBar); // shown below the upload button

        // Reset UI về trạng thái ban đầu
        resetUploadSection();
    }

    // Reset về trạng thái ban đầu
    private void resetUploadSection() {
        // Puts back the starting texts, hides the name, primary and file-info views, and clears
        // the held file. It is called from initViews and again from resetFileSelection after a
        // failure.
        tvUploadTitle.setText("Chưa có CV nào được tải lên");
        tvUploadSubtitle.setText("Tải lên CV có sẵn từ thiết bị của bạn để ứng tuyển");
        btnUploadCV.setText("Chọn file CV");

        // Ẩn các input fields
        tilCVName.setVisibility(View.GONE);
        cbSetPrimary.setVisibility(View.GONE);
        tvSelectedFile.setVisibility(View.GONE);

        // Clear data
        etCVName.setText("");
        cbSetPrimary.setChecked(false);

        // Reset file data
        selectedFileUri = null;
        selectedFileName = null;
        selectedFileSize = 0;
    }

    /**
     * Tab 0 shows the online and upload sections. Tab 1 does not switch content here; it launches
     * CVListActivity.
     */
    private void setupTabs() {
        tabLayout.addTab(tabLayout.newTab().setText("CV"));
        tabLayout.addTab(tabLayout.newTab().setText("CV đã tải lên"));

        // The listener is only added after this selection, so selecting tab 0 here does not run
        // any callback.
        tabLayout.getTabAt(0).select();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    cvOnlineLayout.setVisibility(View.VISIBLE);
                    cvUploadLayout.setVisibility(View.VISIBLE);
                } else {
                    openCVListActivity();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tab 1 stays selected after the list screen closes, so selecting it again arrives
                // as a reselect. This branch opens the list again in that case.
                if (tab.getPosition() == 1) {
                    openCVListActivity();
                }
            }
        });
    }

    private void openCVListActivity() {
        // The list screen needs a user id, so without one only a toast is shown.
        if (userId == -1) {
            Toast.makeText(this, "Lỗi: Không xác định được người dùng", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            Intent intent;
            // The job id is passed on only when one was received, using the two-argument factory
            // otherwise.
            if (jobId != -1) {
                intent = CVListActivity.createIntent(this, userId, jobId);
            } else {
                intent = CVListActivity.createIntent(this, userId);
            }
            startActivity(intent);

        } catch (Exception e) {
            // Any failure while building or starting the intent is caught and shown as a toast, so
            // the tab tap never crashes the activity.
            Log.e(TAG, "Error opening CVListActivity", e);
            Toast.makeText(this, "Không thể mở danh sách CV", Toast.LENGTH_SHORT).show();
        }
    }

    private void setupClickListeners() {
        ivBack.setOnClickListener(v -> finish());

        btnCreateCVOnline.setOnClickListener(v -> {
            Toast.makeText(this, "Tính năng tạo CV online đang phát triển", Toast.LENGTH_SHORT).show();
        });

        // The same button first picks a file and then sends it. selectedFileUri decides which
        // action runs.
        btnUploadCV.setOnClickListener(v -> {
            if (selectedFileUri == null) {
                checkPermissionAndOpenFilePicker();
            } else {
                uploadCV();
            }
        });
    }

    // Cập nhật UI với CV có sẵn
    private void updateUIWithExistingCVs(List<CV> cvList) {
        // An empty list leaves the texts set by resetUploadSection unchanged.
        if (cvList.isEmpty()) {
            return;
        }

        // Có CV được tải lên -> Cập nhật text hiển thị
        tvUploadTitle.setText("Bạn có " + cvList.size() + " CV đã tải lên");
        // Only texts change here. The list itself is not kept or shown by this activity.
        tvUploadSubtitle.setText("Tải thêm CV mới hoặc quản lý CV hiện có");
        btnUploadCV.setText("Tải CV mới");
    }

    private void checkPermissionAndOpenFilePicker() {
        // The first two branches behave the same, so only devices below API level R ask for
        // READ_EXTERNAL_STORAGE before opening the picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ - không cần permission đặc biệt cho SAF
            openFilePicker();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11+ - SAF không cần permission đặc biệt
            openFilePicker();
        } else {
            // Android 10 trở xuống - cần READ_EXTERNAL_STORAGE cơ bản
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The answer arrives later in onRequestPermissionsResult under REQUEST_PERMISSION,
                // which opens the picker if the permission is granted.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_PERMISSION);
            } else {
                openFilePicker();
            }
        }
    }

    private void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, SUPPORTED_MIME_TYPES);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // Thêm flags để tăng khả năng đọc file
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

        try {
            // Wrapping the intent in a chooser lets the user pick a file app. The chosen URI comes
            // back in onActivityResult under REQUEST_FILE_PICKER.
            startActivityForResult(Intent.createChooser(intent, "Chọn file CV"), REQUEST_FILE_PICKER);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Không tìm thấy ứng dụng để chọn file", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            // If the permission is granted, the picker opens. If it is denied and a rationale
            // should be shown, only a long toast appears. A denial without a rationale still opens
            // the picker after a short toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openFilePicker();
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "Ứng dụng cần quyền truy cập file để tải CV lên. Vui lòng cấp quyền trong cài đặt.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "Thử mở file picker...", Toast.LENGTH_SHORT).show();
                    openFilePicker();
                }
            }
        }
    }

    // Xử lý file được chọn - có thể không cần permission persistent
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or any other request code leaves the current selection as it is.
        if (requestCode == REQUEST_FILE_PICKER && resultCode == RESULT_OK) {
            if (data != null) {
                // The field is overwritten before the null check, so a result without a URI also
                // clears any earlier selection.
                selectedFileUri = data.getData();
                if (selectedFileUri == null) {
                    return;
                }

                // Thử take persistable permission, nhưng không bắt buộc
                try {
                    // takePersistableUriPermission throws SecurityException when the provider did
                    // not grant a persistable permission. The read permission from the result is
                    // still used, so processing goes on.
                    getContentResolver().takePersistableUriPermission(selectedFileUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (SecurityException e) {
                    Log.d(TAG, "Cannot take persistable permission, but file picker should still work");
                    // Không return, vẫn tiếp tục xử lý file
                }

                handleSelectedFile();
            }
        }
    }

    // Lấy file extension
    private String getFileExtension(String fileName) {
        // Returns the text after the last dot, with its case kept. For example, "cv.final.PDF"
        // gives "PDF", and callers lower-case it. A null name or a name without a dot gives null.
        if (fileName == null || !fileName.contains(".")) {
            return null;
        }
        return fileName.substring(fileName.lastIndexOf('.') + 1);
    }

    // Xử lý file được chọn
    private void handleSelectedFile() {
        try {
            // Lấy thông tin file
            selectedFileName = getFileName(selectedFileUri);
            // The name and size are stored in the fields before validation, because
            // validateSelectedFile and the later upload read them from there.
            selectedFileSize = getFileSize(selectedFileUri);

            Log.d(TAG, "Selected file: " + selectedFileName + ", size: " + selectedFileSize);

            // Validate file
            if (!validateSelectedFile()) {
                // A refused file is not kept, so the button opens the picker again.
                selectedFileUri = null;
                return;
            }

            // Cập nhật UI
            updateUIAfterFileSelection();

        } catch (Exception e) {
            // Any unexpected error clears both the file fields and the upload section, so the
            // button goes back to opening the picker.
            Log.e(TAG, "Error handling selected file", e);
            Toast.makeText(this, "Lỗi khi xử lý file: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            resetFileSelection();
        }
    }

    // Reset file selection
    private void resetFileSelection() {
        // Clears the same three fields that resetUploadSection also clears, then restores the
        // starting texts and hides the inputs.
        selectedFileUri = null;
        selectedFileName = null;
        selectedFileSize = 0;
        resetUploadSection();
    }

    /**
     * Shows the chosen file and the name and primary inputs, and renames the button so the next
     * tap uploads. The size is shown in MB with one decimal, for example 2,621,440 bytes becomes
     * 2.5. The decimal sign follows the device locale.
     */
    private void updateUIAfterFileSelection() {
        // Hiển thị thông tin file đã chọn
        String fileInfo = String.format("File đã chọn: %s (%.1f MB)",
                selectedFileName,
                selectedFileSize / (1024.0 * 1024.0));
        tvSelectedFile.setText(fileInfo);
        tvSelectedFile.setVisibility(View.VISIBLE);

        // Hiển thị input fields
        tilCVName.setVisibility(View.VISIBLE);
        cbSetPrimary.setVisibility(View.VISIBLE);

        // Auto-fill tên file (bỏ extension)
        if (selectedFileName != null && selectedFileName.contains(".")) {
            // Strips only the last extension, so "Resume.v2.pdf" fills the name field with
            // "Resume.v2". A name without a dot leaves whatever text the field already holds.
            String nameWithoutExtension = selectedFileName.substring(0, selectedFileName.lastIndexOf('.'));
            etCVName.setText(nameWithoutExtension);
        }

        // Cập nhật nút
        btnUploadCV.setText("Upload CV");

        // Cập nhật text
        tvUploadTitle.setText("CV đã chọn");
        tvUploadSubtitle.setText("Điền thông tin và upload CV của bạn");
    }

    // Lấy tên file
    private String getFileName(Uri uri) {
        // For a content URI the provider's DISPLAY_NAME column is used. If that gives nothing, the
        // text after the last slash of the URI path is used, so a path ending in
        // "/Download/cv.pdf" gives "cv.pdf". The result is null if both fail.
        String result = null;

        if (uri.getScheme() != null && uri.getScheme().equals("content")) {
            // The null projection returns all columns, and try-with-resources closes the cursor on
            // every path.
            try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (nameIndex >= 0) {
                        result = cursor.getString(nameIndex);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Error getting file name", e);
            }
        }

        if (result == null) {
            result = uri.getPath();
            if (result != null) {
                int cut = result.lastIndexOf('/');
                if (cut != -1) {
                    result = result.substring(cut + 1);
                }
            }
        }

        return result;
    }
    /**
     * Tries three sources in turn: the provider's SIZE column, then the input stream, then a
     * direct File for file URIs. It returns 0 when none of them gives a size.
     */
    private long getFileSize(Uri uri) {
        long size = 0;

        // Cách 1: Thử từ OpenableColumns trước
        if (uri.getScheme() != null && uri.getScheme().equals("content")) {
            try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    // A missing or null SIZE column, or a value of zero, falls through to the
                    // stream-based attempts.
                    if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
                        size = cursor.getLong(sizeIndex);
                        Log.d(TAG, "File size from cursor: " + size);
                        if (size > 0) return size;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Error getting file size from cursor", e);
            }
        }

        // Cách 2: Đọc file bằng InputStream
        try (InputStream is = getContentResolver().openInputStream(uri)) {
            if (is != null) {
                // Thử available() trước
                size = is.available();
                Log.d(TAG, "File size from InputStream.available(): " + size);
                if (size > 0) return size;

                // Nếu available() = 0, đọc toàn bộ file
                byte[] buffer = new byte[8192];
                long totalBytes = 0;
                int bytesRead;

                while ((bytesRead = is.read(buffer)) != -1) {
                    totalBytes += bytesRead;
                }

                size = totalBytes;
                Log.d(TAG, "File size from reading stream: " + size);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error getting file size from InputStream", e);
        }

        // Cách 3: Thử đọc file path trực tiếp (nếu là file từ external storage)
        if (uri.getScheme() != null && uri.getScheme().equals("file")) {
            try {
                File file = new File(uri.getPath());
                if (file.exists()) {
                    size = file.length();
                    Log.d(TAG, "File size from direct file access: " + size);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error getting file size from direct access", e);
            }
        }

        // Zero here means every attempt failed or found an empty file, which validateSelectedFile
        // treats as unreadable.
        return size;
    }

    // Validate file được chọn
    private boolean validateSelectedFile() {
        // Kiểm tra tên file
        if (selectedFileName == null || selectedFileName.trim().isEmpty()) {
            // The checks run in a fixed order: name, size with retries, the 5 MB cap, then type.
            // The first failure shows a toast and returns false.
            Toast.makeText(this, "Không thể đọc tên file", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Kiểm tra kích thước file - với fallback
        if (selectedFileSize <= 0) {
            // A zero size triggers one more getFileSize call and then a full copy into a temporary
            // file, measured by its length.
            Log.w(TAG, "Initial file size is 0, trying to get size again...");

            // Thử lấy kích thước lần nữa
            selectedFileSize = getFileSize(selectedFileUri);

            // Nếu vẫn không có, thử tạo temporary file để kiểm tra
            if (selectedFileSize <= 0) {
                Log.w(TAG, "Still cannot get file size, will try to create temp file to check");

                try {
                    // createTempFileFromUri returns null for a stream larger than MAX_FILE_SIZE.
                    // In this fallback, such a file keeps a size of zero and gets the "cannot
                    // read" message rather than the too-large one.
                    File testFile = createTempFileFromUri(selectedFileUri);
                    if (testFile != null && testFile.exists()) {
                        selectedFileSize = testFile.length();
                        // The test copy is removed as soon as it has been measured. uploadCV makes
                        // its own fresh copy when sending.
                        testFile.delete(); // Xóa file test ngay
                        Log.d(TAG, "Got file size from temp file: " + selectedFileSize);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Cannot create temp file to check size", e);
                }

                if (selectedFileSize <= 0) {
                    Toast.makeText(this, "Không thể đọc file. Vui lòng thử chọn file khác", Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        }

        // Compared in bytes. 5,242,880 passes, while 5,242,881 is rejected.
        if (selectedFileSize > MAX_FILE_SIZE) {
            Toast.makeText(this, "File quá lớn. Vui lòng chọn file nhỏ hơn 5MB", Toast.LENGTH_LONG).show();
            return false;
        }

        // Kiểm tra extension và MIME type
        String mimeType = getContentResolver().getType(selectedFileUri);
        // The resolver's type is tried first, because the display name may have no extension.
        Log.d(TAG, "File MIME type: " + mimeType);

        // Nếu không lấy được MIME type, dựa vào extension
        if (mimeType == null) {
            // Only pdf, doc and docx are mapped. Any other extension leaves mimeType null, so the
            // loop below finds no match.
            String extension = getFileExtension(selectedFileName);
            if (extension != null) {
                switch (extension.toLowerCase()) {
                    case "pdf":
                        mimeType = "application/pdf";
                        break;
                    case "doc":
                        mimeType = "application/msword";
                        break;
                    case "docx":
                        mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                        break;
                }
            }
        }

        boolean isValidType = false;
        // equals is called on the constant, so a null mimeType simply fails to match.
        for (String supportedType : SUPPORTED_MIME_TYPES) {
            if (supportedType.equals(mimeType)) {
                isValidType = true;
                break;
            }
        }

        // Kiểm tra cuối cùng dựa vào extension
        if (!isValidType) {
            // The extension can accept a file even when the resolver reported another type. For
            // example, "cv.pdf" reported as "application/octet-stream" still passes here.
            String extension = getFileExtension(selectedFileName);
            if (extension != null) {
                extension = extension.toLowerCase();
                if (extension.equals("pdf") || extension.equals("doc") || extension.equals("docx")) {
                    isValidType = true;
                    Log.d(TAG, "File accepted based on extension: " + extension);
                }
            }
        }

        if (!isValidType) {
            // The message shows the resolved type, or the "unknown" text when no type was found.
            Toast.makeText(this, "Chỉ hỗ trợ file PDF, DOC và DOCX. File hiện tại: " +
                    (mimeType != null ? mimeType : "không xác định"), Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }
    // Tạo file tạm từ URI
    private File createTempFileFromUri(Uri uri) {
        // Copies the URI's stream into a new file in the app cache, keeping the original
        // extension. The copy stops and the file is deleted once the byte count passes
        // MAX_FILE_SIZE, and an empty copy is also deleted. Null is returned on any failure. The
        // caller owns a returned file and must delete it.
        File tempFile = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            inputStream = getContentResolver().openInputStream(uri);

            if (inputStream == null) {
                Log.e(TAG, "Cannot open input stream for URI: " + uri);
                return null;
            }

            // Tạo file tạm
            String fileName = getFileName(uri);
            String extension = "";
            if (fileName != null && fileName.contains(".")) {
                // The suffix keeps the dot, so "Resume.docx" gives ".docx". createTempFile places
                // it after the "cv_upload_" prefix and a generated middle part.
                extension = fileName.substring(fileName.lastIndexOf('.'));
            }

            // The generated middle part of the name means repeated uploads do not overwrite each
            // other's copies.
            tempFile = File.createTempFile("cv_upload_", extension, getCacheDir());
            Log.d(TAG, "Created temp file: " + tempFile.getAbsolutePath());

            outputStream = new FileOutputStream(tempFile);

            // Copy dữ liệu
            byte[] buffer = new byte[16384]; // 16KB buffer
            int bytesRead;
            long totalBytesRead = 0;

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
                totalBytesRead += bytesRead;

                // Kiểm tra kích thước file trong quá trình copy
                if (totalBytesRead > MAX_FILE_SIZE) {
                    Log.e(TAG, "File too large during copy: " + totalBytesRead);
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                    return null;
                }
            }

            outputStream.flush();
            Log.d(TAG, "Temp file created successfully. Size: " + tempFile.length());

            // Validate temp file
            if (tempFile.length() == 0) {
                Log.e(TAG, "Temp file is empty");
                tempFile.delete();
                return null;
            }

            return tempFile;

        } catch (Exception e) {
            Log.e(TAG, "Error creating temp file", e);
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
            return null;

        } finally {
            // Runs on every exit, including the early null returns, so both streams are closed
            // whether or not the copy succeeded.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error closing streams", e);
            }
        }
    }

    // Sử dụng CV name từ UI nhập vào
    private void uploadCVToServer(File file) {
        // Lấy tên CV từ input field
        String cvName = etCVName.getText().toString().trim();

        // uploadCV has already switched on the uploading state, so every exit from this method,
        // whether immediate or through a callback, switches it off again.
        Log.d(TAG, "Uploading CV - Name: " + cvName + ", File: " + file.getName() + ", Size: " + file.length());

        // Guards against a copy that disappeared or was emptied between creation and sending.
        if (!file.exists() || file.length() == 0) {
            Toast.makeText(this, "File không hợp lệ", Toast.LENGTH_SHORT).show();
            setUploadingState(false);
            return;
        }

        // Tạo RequestBody cho text fields
        RequestBody userIdBody = RequestBody.create(
                MediaType.parse("text/plain"), String.valueOf(userId));
        RequestBody nameBody = RequestBody.create(
                MediaType.parse("text/plain"), cvName);
        // The primary flag is sent as the text "1" or "0". The user id and name go as plain-text
        // parts alongside it.
        RequestBody setPrimaryBody = RequestBody.create(
                MediaType.parse("text/plain"), cbSetPrimary.isChecked() ? "1" : "0");

        // Xác định MIME type chính xác
        String mimeType = getContentResolver().getType(selectedFileUri);
        // Resolves the type the same way as validation, but any unmatched case falls back to
        // "application/octet-stream" instead of staying null.
        if (mimeType == null) {
            String extension = getFileExtension(selectedFileName);
            if (extension != null) {
                switch (extension.toLowerCase()) {
                    case "pdf":
                        mimeType = "application/pdf";
                        break;
                    case "doc":
                        mimeType = "application/msword";
                        break;
                    case "docx":
                        mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                        break;
                    default:
                        mimeType = "application/octet-stream";
                }
            } else {
                mimeType = "application/octet-stream";
            }
        }

        // Tạo RequestBody cho file
        RequestBody fileRequestBody = RequestBody.create(MediaType.parse(mimeType), file);
        // The part is sent under the field "cvFile" with the user's display name as its file name,
        // not the name of the temporary copy.
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("cvFile", selectedFileName, fileRequestBody);

        Log.d(TAG, "Upload request - MIME type: " + mimeType + ", File size: " + file.length());

        // The parts are passed in the order user id, name, file, primary flag.
        Call<UploadCVResponse> call = apiService.uploadCV(userIdBody, nameBody, filePart, setPrimaryBody);
        // Retrofit runs the call in the background and delivers the callbacks on the main thread.
        // Both callbacks restore the controls and delete the temporary copy, so the file is
        // removed whether the call succeeds or fails.
        call.enqueue(new Callback<UploadCVResponse>() {
            @Override
            public void onResponse(Call<UploadCVResponse> call, Response<UploadCVResponse> response) {
                // Controls are restored before the response is handled, because the success path
                // finishes the activity.
                setUploadingState(false);
                cleanupTempFile(file);
                handleUploadResponse(response);
            }

            @Override
            public void onFailure(Call<UploadCVResponse> call, Throwable t) {
                setUploadingState(false);
                cleanupTempFile(file);
                Log.e(TAG, "Upload CV failed", t);
                String errorMsg = t.getMessage() != null ? "Lỗi kết nối: " + t.getMessage() : "Lỗi kết nối";
                Toast.makeText(CVUploadActivity.this, errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A failed delete is only logged. A null or already missing file is ignored.
     */
    private void cleanupTempFile(File file) {
        try {
            if (file != null && file.exists()) {
                boolean deleted = file.delete();
                Log.d(TAG, "Temp file cleanup - deleted: " + deleted + ", file: " + file.getName());
            }
        } catch (Exception e) {
            Log.e(TAG, "Error cleaning up temp file", e);
        }
    }

    /**
     * The copy into the cache is made on the calling thread before the network call is queued. A
     * later exception anywhere in this path turns the uploading state off again.
     */
    private void uploadCV() {
        // Validate input trước khi upload
        if (!validateUploadInput()) {
            return;
        }

        try {
            setUploadingState(true);

            // Tạo file tạm từ URI
            File tempFile = createTempFileFromUri(selectedFileUri);
            // Null here covers an unreadable stream, an empty file and a file over the size cap.
            if (tempFile == null) {
                Toast.makeText(this, "Không thể tạo file tạm thời", Toast.LENGTH_SHORT).show();
                setUploadingState(false);
                return;
            }

            // Upload file
            uploadCVToServer(tempFile);

        } catch (Exception e) {
            Log.e(TAG, "Upload CV exception", e);
            Toast.makeText(this, "Lỗi upload: " + e.getMessage(), Toast.LENGTH_LONG).show();
            setUploadingState(false);
        }
    }

    // Validate input trước khi upload
    private boolean validateUploadInput() {
        // The name is trimmed before the checks, so "  ab " becomes "ab" with length 2 and is
        // rejected.
        String cvName = etCVName.getText().toString().trim();

        if (cvName.isEmpty()) {
            tilCVName.setError("Vui lòng nhập tên CV");
            etCVName.requestFocus();
            return false;
        }

        if (cvName.length() < 3) {
            tilCVName.setError("Tên CV phải có ít nhất 3 ký tự");
            etCVName.requestFocus();
            return false;
        }

        // These two checks show a toast instead of a field error, because they are not about the
        // name input.
        if (selectedFileUri == null) {
            Toast.makeText(this, "Vui lòng chọn file CV", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (userId == -1) {
            Toast.makeText(this, "Lỗi: Không xác định được người dùng", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Clear error nếu validation pass
        tilCVName.setError(null);
        // Reaching here means the name is at least three characters long and both a file and a
        // user are present.
        return true;
    }

    // Xử lý response từ server
    private void handleUploadResponse(Response<UploadCVResponse> response) {
        // The error body is read first. string() consumes it, so it can be read only once.
        Log.d(TAG, "Response code: " + response.code());
        Log.d(TAG, "Response message: " + response.message());

        if (response.errorBody() != null) {
            try {
                String errorContent = response.errorBody().string();
                Log.e(TAG, "Error response body: " + errorContent);

                // An HTML or empty error body ends handling with its own toast. Any other error
                // content falls through to the HTTP-code message below.
                if (errorContent.trim().startsWith("<")) {
                    Toast.makeText(this, "Lỗi server: Trả về HTML thay vì JSON", Toast.LENGTH_LONG).show();
                    return;
                }

                if (errorContent.trim().isEmpty()) {
                    Toast.makeText(this, "Lỗi server: Response rỗng", Toast.LENGTH_LONG).show();
                    return;
                }
            } catch (Exception e) {
                Log.e(TAG, "Error reading error body", e);
            }
        }

        // Success needs three things together: an HTTP 2xx code, a parsed body and the body's own
        // success flag.
        if (response.isSuccessful() && response.body() != null) {
            UploadCVResponse uploadResponse = response.body();

            if (uploadResponse.isSuccess()) {
                String message = uploadResponse.getMessage() != null ? uploadResponse.getMessage() : "Upload CV thành công!";
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

                // The caller receives "cv_uploaded", the trimmed "cv_name" and, when the server
                // returns data, "cv_id" through setResult before this screen closes.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("cv_uploaded", true);
                resultIntent.putExtra("cv_name", etCVName.getText().toString().trim());

                if (uploadResponse.getData() != null) {
                    resultIntent.putExtra("cv_id", uploadResponse.getData().getCvId());
                }

                setResult(RESULT_OK, resultIntent);
                finish();
            } else {
                String message = uploadResponse.getMessage() != null ? uploadResponse.getMessage() : "Upload thất bại";
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        } else {
            // Four codes get their own text. Any other code keeps the generic text with the number
            // in it, for example "Lỗi upload (HTTP 403)".
            String errorMsg = "Lỗi upload (HTTP " + response.code() + ")";

            if (response.code() == 404) {
                errorMsg = "Không tìm thấy API endpoint";
            } else if (response.code() == 500) {
                errorMsg = "Lỗi server nội bộ";
            } else if (response.code() == 413) {
                errorMsg = "File quá lớn";
            } else if (response.code() == 400) {
                errorMsg = "Dữ liệu gửi không hợp lệ";
            }

            Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
            Log.e(TAG, "Upload failed: " + response.code() + " - " + response.message());
        }
    }

    private void setUploadingState(boolean uploading) {
        // Turning the state off always sets the text back to "Upload CV", because that state only
        // occurs while a file is held.
        btnUploadCV.setEnabled(!uploading);
        btnUploadCV.setText(uploading ? "Đang upload..." : "Upload CV");

        // Disable các input khác
        etCVName.setEnabled(!uploading);
        cbSetPrimary.setEnabled(!uploading);

        if (uploading) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }
    /**
     * Does nothing without a user id. Each API CV is copied into the app's CV model and the count
     * is passed to updateUIWithExistingCVs. A failure is only logged and the default texts stay.
     */
    private void loadUserCVs() {
        if (userId == -1) {
            return;
        }

        apiService.getUserCVs(new CVRequest(userId)).enqueue(new Callback<CVResponse>() {
            @Override
            public void onResponse(Call<CVResponse> call, Response<CVResponse> response) {
                CVResponse cvResponse = response.body();
                // Every check must pass. Otherwise the texts set by resetUploadSection stay as
                // they are.
                if (response.isSuccessful() && cvResponse != null && cvResponse.isSuccess()
                        && cvResponse.getData() != null && cvResponse.getData().getCvs() != null) {
                    List<CV> cvList = new ArrayList<>();
                    for (CVResponse.CV apiCv : cvResponse.getData().getCvs()) {
                        cvList.add(new CV(apiCv.getId(), apiCv.getCv_name(), apiCv.getCv_path(), apiCv.getFile_type()));
                    }
                    updateUIWithExistingCVs(cvList);
                }
            }

            @Override
            public void onFailure(Call<CVResponse> call, Throwable t) {
                Log.e(TAG, "Load user CVs failed", t);
            }
        });
    }

    // Static methods để start activity
    public static Intent createIntent(Activity activity, int userId, int jobId) {
        // The user id is written under both "user_id" and "candidate_id". The job id is written
        // only when it is not -1, so the receiver's default of -1 stands in for a missing job.
        Intent intent = new Intent(activity, CVUploadActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("candidate_id", userId);
        if (jobId != -1) {
            intent.putExtra("job_id", jobId);
        }
        return intent;
    }

    public static Intent createIntent(Activity activity, int userId) {
        // Passes -1 so that no job extra is written.
        return createIntent(activity, userId, -1);
    }
}
