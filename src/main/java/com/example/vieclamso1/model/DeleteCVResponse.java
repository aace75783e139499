/*
 * Answer to cvs/delete, with only the inherited flag and message.
 */
package com.example.vieclamso1.model;

public class DeleteCVResponse extends ApiResponse {
}
