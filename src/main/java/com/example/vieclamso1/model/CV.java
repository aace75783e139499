package com.example.vieclamso1.model;

import android.util.Log;

/**
 * CV record with normalising setters: names and paths are trimmed, and file type is lower-cased
 * with "pdf" as its default.
 */
public class CV {

    private static final String TAG = "CV";

    private int id;

    private String cvName;

    private String cvPath;

    private String fileType;

    private boolean isPrimary;

    private boolean isActive;

    private String createdAt;

    private String updatedAt;

    private long fileSize;

    private String uploadedDate;

    // Constructor mặc định
    public CV() {}

    public CV(int id, String cvName, String cvPath, String fileType) {
        this.id = id;
        this.cvName = cvName != null ? cvName.trim() : "";
        this.cvPath = cvPath != null ? cvPath.trim() : "";
        this.fileType = fileType != null ? fileType.trim().toLowerCase() : "pdf";
        this.isPrimary = false;
        this.isActive = true;
    }

    // ===== GETTERS =====
    public int getId() { return id; }
    public String getCvName() { return cvName != null ? cvName : ""; }
    public String getCvPath() { return cvPath != null ? cvPath : ""; }
    public String getFileType() { return fileType != null ? fileType : "pdf"; }
    public boolean isPrimary() { return isPrimary; }
    public boolean isActive() { return isActive; }
    public String getCreatedAt() { return createdAt != null ? createdAt : ""; }
    public String getUpdatedAt() { return updatedAt != null ? updatedAt : ""; }
    /**
     * Unlike the other string getters, this one can return null.
     */
    public String getUploadedDate() { return uploadedDate; }
    public long getFileSize() { return fileSize; }

    // ===== SETTERS =====
    public void setId(int id) { this.id = id; }
    public void setCvName(String cvName) { this.cvName = cvName != null ? cvName.trim() : ""; }
    public void setCvPath(String cvPath) { this.cvPath = cvPath != null ? cvPath.trim() : ""; }
    public void setFileType(String fileType) { this.fileType = fileType != null ? fileType.trim().toLowerCase() : "pdf"; }
    public void setPrimary(boolean primary) { isPrimary = primary; }
    public void setActive(boolean active) { isActive = active; }
    public void setCreatedAt(String createdAt) { this.createdAt = createdAt; }
    public void setUpdatedAt(String updatedAt) { this.updatedAt = updatedAt; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }
    public void setUploadedDate(String uploadedDate) { this.uploadedDate = uploadedDate; }

    // ===== UTILITY METHODS =====

    /**
     * Kiểm tra CV path có hợp lệ hay không
     */
    public boolean isValidPath() {
        String path = getCvPath();
        // "cvs/" anywhere in the path passes, so "storage/cvs/a.pdf" counts as valid; the
        // startsWith check is covered by contains.
        return path != null && !path.trim().isEmpty() &&
                (path.startsWith("http://") || path.startsWith("https://") ||
                        path.startsWith("cvs/") || path.contains("cvs/"));
    }

    /**
     * Lấy extension của file từ tên hoặc file type
     */
    public String getFileExtension() {
        // Thử lấy từ tên file trước
        String name = getCvName();
        if (name != null && name.contains(".")) {
            // Only the text after the last dot is used: "cv.final.PDF" gives "pdf". A trailing dot
            // gives "".
            return name.substring(name.lastIndexOf(".") + 1).toLowerCase();
        }

        // Nếu không có extension trong tên, lấy từ file type
        return getFileType();
    }

    /**
     * Lấy tên hiển thị cho CV
     */
    public String getDisplayName() {
        String name = getCvName();
        if (name != null && !name.trim().isEmpty()) {
            return name.trim();
        }

        // Nếu không có tên, lấy từ path
        String path = getCvPath();
        if (path != null && !path.isEmpty()) {
            if (path.contains("/")) {
                String fileName = path.substring(path.lastIndexOf("/") + 1);
                if (!fileName.isEmpty()) {
                    if (fileName.contains("?")) {
                        // A query string is dropped, so ".../a.pdf?x=1" shows as "a.pdf".
                        fileName = fileName.substring(0, fileName.indexOf("?"));
                    }
                    return fileName;
                }
            }
        }

        // Cuối cùng, tạo tên mặc định
        return "CV_" + id;
    }

    /**
     * Format kích thước file để hiển thị
     */
    public String getFormattedFileSize() {
        // Zero or negative sizes show as unknown instead of "0 B".
        if (fileSize <= 0) {
            return "Không xác định";
        }

        if (fileSize < 1024) {
            return fileSize + " B";
        } else if (fileSize < 1024 * 1024) {
            // For example, 1536 bytes gives "1.5 KB". String.format uses the default locale, so
            // the decimal separator can be a comma.
            return String.format("%.1f KB", fileSize / 1024.0);
        } else {
            return String.format("%.1f MB", fileSize / (1024.0 * 1024.0));
        }
    }

    /**
     * Tạo URL có thể mở trực tiếp từ browser.
     * Path tương đối được chuẩn hóa về dạng "cvs/..." và gắn vào địa chỉ storage của server.
     */
    public String getOpenableUrl() {
        String originalPath = getCvPath();
        if (originalPath == null || originalPath.isEmpty()) {
            Log.e(TAG, "CV path is null or empty");
            return "";
        }

        Log.d(TAG, "Original CV path: " + originalPath);

        // 1. Nếu đã là URL hoàn chỉnh, return ngay
        if (originalPath.startsWith("http://") || originalPath.startsWith("https://")) {
            Log.d(TAG, "Path is already a complete URL: " + originalPath);
            return originalPath;
        }

        // 2. Lấy path gốc từ server
        String cleanPath = originalPath.trim();

        // 3. Remove leading slashes if any
        while (cleanPath.startsWith("/") || cleanPath.startsWith("\\")) {
            cleanPath = cleanPath.substring(1);
        }

        // 4. Bỏ các prefix storage/public nếu có
        if (cleanPath.startsWith("storage/")) {
            // "storage/" is 8 characters long. These checks run in order, so "storage/public/x"
            // becomes "public/x" and then "x".
            cleanPath = cleanPath.substring(8);
        }
        if (cleanPath.startsWith("public/storage/")) {
            cleanPath = cleanPath.substring(15);
        }
        if (cleanPath.startsWith("public/")) {
            cleanPath = cleanPath.substring(7);
        }

        // 5. Đảm bảo path bắt đầu bằng "cvs/" (kể cả path kiểu Windows "cvs\")
        if (!cleanPath.startsWith("cvs/")) {
            // Only a Windows-style "cvs\" path takes this branch and has its backslashes replaced;
            // a name such as "cvsfile.pdf" gets the folder in front like any other.
            if (cleanPath.startsWith("cvs\\")) {
                // Convert backslash to forward slash
                cleanPath = cleanPath.replace("\\", "/");
            } else {
                // For example, "abc.pdf" becomes "cvs/abc.pdf", and the final URL is the storage
                // base followed by "cvs/abc.pdf".
                cleanPath = "cvs/" + cleanPath;
            }
        }

        String finalUrl = "http://192.168.137.1/storage/" + cleanPath;
        Log.d(TAG, "Generated openable URL: " + finalUrl);
        return finalUrl;
    }

    @Override
    public String toString() {
        return "CV{" +
                "id=" + id +
                ", cvName='" + cvName + '\'' +
                ", cvPath='" + cvPath + '\'' +
                ", fileType='" + fileType + '\'' +
                ", isPrimary=" + isPrimary +
                ", isActive=" + isActive +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", fileSize=" + fileSize +
                '}';
    }
}
