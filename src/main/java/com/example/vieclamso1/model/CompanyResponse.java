/*
 * Answer to the companies call; data.companies is the page that getCompanies asked for, and may be
 * null.
 */
package com.example.vieclamso1.model;

import java.util.List;

public class CompanyResponse extends ApiResponse {
    private CompanyData data;

    public CompanyData getData() {
        return data;
    }

    /**
     * One page of companies.
     */
    public static class CompanyData {
        private List<Company> companies;

        public List<Company> getCompanies() {
            return companies;
        }
    }
}
