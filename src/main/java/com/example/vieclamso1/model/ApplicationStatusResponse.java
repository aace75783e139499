/*
 * Answer to applications/status: data.hasApplied tells whether this candidate has already applied
 * to the job.
 */
package com.example.vieclamso1.model;

public class ApplicationStatusResponse extends ApiResponse {
    private StatusData data;

    public StatusData getData() {
        return data;
    }

    public static class StatusData {
        private boolean hasApplied;

        public boolean isHasApplied() {
            return hasApplied;
        }
    }
}
