package com.example.vieclamso1.model;

/**
 * Request body naming the job posting to fetch.
 */
public class JobDetailRequest {
    /**
     * This is sent as JSON with jobId as the key.
     */
    private int jobId;

    public JobDetailRequest(int jobId) {
        this.jobId = jobId;
    }
}
