/*
 * Answer to job-postings/detail; data is the single JobPosting itself.
 */
package com.example.vieclamso1.model;

public class SingleJobPostingResponse extends ApiResponse {
    private JobPosting data;

    public JobPosting getData() {
        return data;
    }
}
