/*
 * Answer to login. LoginActivity treats the log-in as done only when success is true and both data
 * and data.user are non-null.
 */
package com.example.vieclamso1.model;

import com.google.gson.annotations.SerializedName;

public class LoginResponse extends ApiResponse {
    private LoginData data;

    public LoginData getData() {
        return data;
    }

    /**
     * The logged-in user and the token of the new session.
     */
    public static class LoginData {
        private String token;
        private User user;

        public String getToken() {
            return token;
        }

        public User getUser() {
            return user;
        }
    }

    public static class User {
        private int id;
        private String username;
        /**
         * Reads the full_name key; id and username match their keys as they are.
         */
        @SerializedName("full_name")
        private String fullName;

        public int getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }

        public String getFullName() {
            return fullName;
        }
    }
}
