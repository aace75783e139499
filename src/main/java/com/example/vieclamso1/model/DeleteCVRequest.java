package com.example.vieclamso1.model;

/**
 * Request body naming the CV to delete.
 */
public class DeleteCVRequest {
    /**
     * This is sent as JSON with cvId as the key.
     */
    private int cvId;

    public DeleteCVRequest(int cvId) {
        this.cvId = cvId;
    }
}
