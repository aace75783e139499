/*
 * Models the reply to an application-history request: a success flag, a message, and a data
 * payload holding one page of applications plus paging totals. Each application carries its job,
 * company, CV and status values as plain strings and ids. Two helpers turn the raw status into a
 * display label and a color, so screens read both from one place. Both helpers lower-case the
 * status and treat a null status as pending before matching.
 */
package com.example.vieclamso1.model;

import android.graphics.Color;

import java.util.List;

public class ApplicationHistoryResponse {
    private boolean success;
    private String message;
    /**
     * Stays null unless set, so read it only after checking it is present.
     */
    private ApplicationHistoryData data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ApplicationHistoryData getData() {
        return data;
    }

    public void setData(ApplicationHistoryData data) {
        this.data = data;
    }

    /**
     * One page of results: applications holds the rows of current_page, while total_applications
     * and total_pages describe the whole history.
     */
    public static class ApplicationHistoryData {
        /**
         * Null until set; an unset payload gives null, not an empty list.
         */
        private List<ApplicationHistory> applications;
        private int total_applications;
        private int current_page;
        private int total_pages;

        public List<ApplicationHistory> getApplications() {
            return applications;
        }

        public void setApplications(List<ApplicationHistory> applications) {
            this.applications = applications;
        }

        public int getTotal_applications() {
            return total_applications;
        }

        public void setTotal_applications(int total_applications) {
            this.total_applications = total_applications;
        }

        public int getCurrent_page() {
            return current_page;
        }

        public void setCurrent_page(int current_page) {
            this.current_page = current_page;
        }

        public int getTotal_pages() {
            return total_pages;
        }

        public void setTotal_pages(int total_pages) {
            this.total_pages = total_pages;
        }
    }

    public static class ApplicationHistory {
        private int id;
        private int job_posting_id;
        private String job_title;
        private String company_name;
        private String company_logo;
        private String cv_name;
        private String application_date;
        /**
         * Raw status text; the helpers below match it case-insensitively against six known values.
         */
        private String status;
        private String status_updated_date;
        private String application_type;
        private String salary_range;
        private String job_location;

        // Getters and Setters
        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getJob_posting_id() {
            return job_posting_id;
        }

        public void setJob_posting_id(int job_posting_id) {
            this.job_posting_id = job_posting_id;
        }

        public String getJob_title() {
            return job_title;
        }

        public void setJob_title(String job_title) {
            this.job_title = job_title;
        }

        public String getCompany_name() {
            return company_name;
        }

        public void setCompany_name(String company_name) {
            this.company_name = company_name;
        }

        public String getCompany_logo() {
            return company_logo;
        }

        public void setCompany_logo(String company_logo) {
            this.company_logo = company_logo;
        }

        public String getCv_name() {
            return cv_name;
        }

        public void setCv_name(String cv_name) {
            this.cv_name = cv_name;
        }

        public String getApplication_date() {
            return application_date;
        }

        public void setApplication_date(String application_date) {
            this.application_date = application_date;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatus_updated_date() {
            return status_updated_date;
        }

        public void setStatus_updated_date(String status_updated_date) {
            this.status_updated_date = status_updated_date;
        }

        public String getApplication_type() {
            return application_type;
        }

        public void setApplication_type(String application_type) {
            this.application_type = application_type;
        }

        public String getSalary_range() {
            return salary_range;
        }

        public void setSalary_range(String salary_range) {
            this.salary_range = salary_range;
        }

        public String getJob_location() {
            return job_location;
        }

        public void setJob_location(String job_location) {
            this.job_location = job_location;
        }

        // Helper method để lấy trạng thái hiển thị
        public String getFormattedStatus() {
            String status_lower = status != null ? status.toLowerCase() : "pending";
            switch (status_lower) {
                case "pending":
                    return "Đang chờ xét duyệt";
                case "reviewing":
                    return "Đang xem xét";
                case "interviewed":
                    return "Đã phỏng vấn";
                case "accepted":
                    return "Đã chấp nhận";
                case "hired":
                    return "Đã tuyển dụng";
                case "rejected":
                    return "Đã từ chối";
                default:
                    return "Đang chờ xử lý";
            }
        }

        // Helper method để lấy màu trạng thái
        public int getStatusColor() {
            String status_lower = status != null ? status.toLowerCase() : "pending";
            switch (status_lower) {
                case "pending":
                    return android.graphics.Color.GRAY;
                case "reviewing":
                    return android.graphics.Color.parseColor("#FF9800");
                case "interviewed":
                    return android.graphics.Color.BLUE;
                case "accepted":
                case "hired":
                    return android.graphics.Color.GREEN;
                case "rejected":
                    return android.graphics.Color.RED;
                default:
                    return android.graphics.Color.GRAY;
            }
        }
    }
}
