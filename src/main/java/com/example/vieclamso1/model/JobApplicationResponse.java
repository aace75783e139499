/*
 * Answer to applications, with only the inherited flag and message.
 */
package com.example.vieclamso1.model;

public class JobApplicationResponse extends ApiResponse {
}
