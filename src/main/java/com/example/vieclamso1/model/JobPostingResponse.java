/*
 * Answer to job-postings; data.jobs is the page chosen by the request's page and limit values.
 */
package com.example.vieclamso1.model;

import java.util.List;

public class JobPostingResponse extends ApiResponse {
    private JobPostingData data;

    public JobPostingData getData() {
        return data;
    }

    /**
     * One page of postings.
     */
    public static class JobPostingData {
        private List<JobPosting> jobs;

        public List<JobPosting> getJobs() {
            return jobs;
        }
    }
}
