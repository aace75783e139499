package com.example.vieclamso1.model;

/**
 * Asks whether the candidate has applied to the job.
 */
public class ApplicationStatusRequest {
    /**
     * Gson uses the field names as the JSON keys: candidateId and jobId.
     */
    private int candidateId;
    private int jobId;

    public ApplicationStatusRequest(int candidateId, int jobId) {
        this.candidateId = candidateId;
        this.jobId = jobId;
    }
}
