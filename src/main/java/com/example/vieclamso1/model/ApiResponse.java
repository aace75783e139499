package com.example.vieclamso1.model;

/**
 * The success flag and message that every answer of the server carries.
 */
public class ApiResponse {
    /**
     * Gson fills these from the success and message keys. A missing key leaves false or null.
     */
    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
