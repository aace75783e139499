/*
 * Carries a candidate's application to one job: three ids, the CV path, a cover letter and an
 * application type. The Gson key names are pinned by @SerializedName, so renaming a field does not
 * change the JSON. Constructors and setters turn null strings into "" and a null type into
 * "normal".
 */
package com.example.vieclamso1.model;

import com.google.gson.annotations.SerializedName;

public class JobApplicationRequest {
    @SerializedName("candidateId")
    private int candidateId;

    @SerializedName("jobId")
    private int jobId;

    @SerializedName("cvId")
    private int cvId;

    @SerializedName("coverLetter")
    private String coverLetter;

    @SerializedName("applicationType")
    private String applicationType;

    @SerializedName("cvPath")
    private String cvPath;

    /**
     * The shortest form leaves the cover letter and CV path empty and sets the type to "normal".
     */
    public JobApplicationRequest(int candidateId, int jobId, int cvId) {
        this.candidateId = candidateId;
        this.jobId = jobId;
        this.cvId = cvId;
        this.coverLetter = "";
        this.applicationType = "normal";
        this.cvPath = "";
    }

    public JobApplicationRequest(int candidateId, int jobId, int cvId, String cvPath, String coverLetter) {
        this.candidateId = candidateId;
        this.jobId = jobId;
        this.cvId = cvId;
        this.cvPath = cvPath != null ? cvPath : "";
        this.coverLetter = coverLetter != null ? coverLetter : "";
        this.applicationType = "normal";
    }

    public JobApplicationRequest(int candidateId, int jobId, int cvId, String cvPath, String coverLetter, String applicationType) {
        this.candidateId = candidateId;
        this.jobId = jobId;
        this.cvId = cvId;
        this.cvPath = cvPath != null ? cvPath : "";
        this.coverLetter = coverLetter != null ? coverLetter : "";
        this.applicationType = applicationType != null ? applicationType : "normal";
    }

    // Getters and setters
    public int getCandidateId() { return candidateId; }
    public void setCandidateId(int candidateId) { this.candidateId = candidateId; }
    public int getJobId() { return jobId; }
    public void setJobId(int jobId) { this.jobId = jobId; }
    public int getCvId() { return cvId; }
    public void setCvId(int cvId) { this.cvId = cvId; }
    public String getCvPath() { return cvPath; }
    public void setCvPath(String cvPath) { this.cvPath = cvPath != null ? cvPath : ""; }
    public String getCoverLetter() { return coverLetter; }
    public void setCoverLetter(String coverLetter) { this.coverLetter = coverLetter != null ? coverLetter : ""; }
    public String getApplicationType() { return applicationType; }
    public void setApplicationType(String applicationType) { this.applicationType = applicationType != null ? applicationType : "normal"; }

    /**
     * Needs all three ids above zero; e.g. cvId 0 makes it false even when the other two ids are
     * set.
     */
    public boolean isValid() { return candidateId > 0 && jobId > 0 && cvId > 0; }

    /**
     * Shows at most the first 50 cover-letter characters and appends "..." even to shorter text,
     * so "Hi" prints as "Hi...".
     */
    @Override
    public String toString() {
        return "JobApplicationRequest{" + "candidateId=" + candidateId + ", jobId=" + jobId + ", cvId=" + cvId + ", cvPath='" + cvPath + '\'' + ", coverLetter='" + (coverLetter != null ? coverLetter.substring(0, Math.min(50, coverLetter.length())) + "..." : "null") + '\'' + ", applicationType='" + applicationType + '\'' + '}';
    }
}
