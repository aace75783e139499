/*
 * Wraps a single candidate id for requests about that candidate's CVs.
 */
package com.example.vieclamso1.model;

public class CVRequest {
    private int candidateId;

    public CVRequest(int candidateId) {
        this.candidateId = candidateId;
    }

    public int getCandidateId() {
        return candidateId;
    }

    public void setCandidateId(int candidateId) {
        this.candidateId = candidateId;
    }
}
