/*
 * Answer to cvs/update-status, with only the inherited flag and message.
 */
package com.example.vieclamso1.model;

public class UpdateCVStatusResponse extends ApiResponse {
}
