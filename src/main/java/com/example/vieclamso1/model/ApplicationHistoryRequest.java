/*
 * Holds the paging query for a candidate's application history; the one-argument constructor asks
 * for page 1 with 20 items and the status filter "all".
 */
package com.example.vieclamso1.model;

public class ApplicationHistoryRequest {
    private int candidate_id;
    private int page;
    private int limit;
    private String status_filter;

    public ApplicationHistoryRequest(int candidate_id) {
        this.candidate_id = candidate_id;
        this.page = 1;
        this.limit = 20;
        this.status_filter = "all";
    }

    /**
     * Keeps the "all" filter; call setStatus_filter afterwards to narrow it. No range check is
     * made on page or limit.
     */
    public ApplicationHistoryRequest(int candidate_id, int page, int limit) {
        this.candidate_id = candidate_id;
        this.page = page;
        this.limit = limit;
        this.status_filter = "all";
    }

    // Getters and Setters
    public int getCandidate_id() {
        return candidate_id;
    }

    public void setCandidate_id(int candidate_id) {
        this.candidate_id = candidate_id;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getStatus_filter() {
        return status_filter;
    }

    public void setStatus_filter(String status_filter) {
        this.status_filter = status_filter;
    }
}
