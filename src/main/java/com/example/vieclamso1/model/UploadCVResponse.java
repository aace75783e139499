/*
 * Answer to cvs/upload; data.cvId carries the server's id for the uploaded CV.
 */
package com.example.vieclamso1.model;

public class UploadCVResponse extends ApiResponse {
    private UploadData data;

    public UploadData getData() {
        return data;
    }

    public static class UploadData {
        private int cvId;

        public int getCvId() {
            return cvId;
        }
    }
}
