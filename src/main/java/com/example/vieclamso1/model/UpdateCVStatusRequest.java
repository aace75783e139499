/*
 * Pairs one CV id with the primary flag to set on it; both values are stored as given, with no
 * check on the id.
 */
package com.example.vieclamso1.model;

public class UpdateCVStatusRequest {
    private int cvId;
    private boolean isPrimary;

    public UpdateCVStatusRequest(int cvId, boolean isPrimary) {
        this.cvId = cvId;
        this.isPrimary = isPrimary;
    }

    public int getCvId() {
        return cvId;
    }

    public boolean isPrimary() {
        return isPrimary;
    }

    public void setCvId(int cvId) {
        this.cvId = cvId;
    }

    public void setPrimary(boolean primary) {
        isPrimary = primary;
    }
}
