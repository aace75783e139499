/*
 * Answer to the cvs call: data.cvs lists the user's CVs as the nested CV records, a type separate
 * from the model.CV that CVAdapter binds.
 */
package com.example.vieclamso1.model;

import java.util.List;

/**
 * A user's CVs as the server lists them; underscore names mirror the response keys.
 */
public class CVResponse extends ApiResponse {
    private CVData data;

    public CVData getData() {
        return data;
    }

    public static class CVData {
        private List<CV> cvs;

        public List<CV> getCvs() {
            return cvs;
        }
    }

    public static class CV {
        /**
         * Boxed, so it stays null when the key is absent; the boolean flags fall back to false in
         * that case.
         */
        private Integer id;
        private String cv_name;
        private String cv_path;
        private String file_type;
        private String file_size;
        private boolean is_primary;
        private boolean is_active;
        private String uploaded_date;
        private String created_at;
        private String updated_at;

        public Integer getId() { return id; }
        public String getCv_name() { return cv_name; }
        public String getCv_path() { return cv_path; }
        public String getFile_type() { return file_type; }
        public String getFile_size() { return file_size; }
        /**
         * The accessors keep the key names, so they read is_primary() and is_active() rather than
         * isPrimary().
         */
        public boolean is_primary() { return is_primary; }
        public boolean is_active() { return is_active; }
        public String getUploaded_date() { return uploaded_date; }
        public String getCreated_at() { return created_at; }
        public String getUpdated_at() { return updated_at; }
    }
}
