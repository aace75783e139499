/*
 * Gson fills it from the companies answer, with SerializedName mapping snake_case keys to
 * camelCase fields; the constructor builds one by hand. CompanyAdapter reads name, industry, logo
 * and tag, the only fields with getters.
 */
package com.example.vieclamso1.model;

import com.google.gson.annotations.SerializedName;

/**
 * A company as the server lists it; the tag (PROFIT500, FAST500, ...) picks the card's badge.
 */
public class Company {
    /**
     * A String here, whereas JobPosting and the CV records use numeric ids.
     */
    private String id;
    private String name;
    private String industry;
    private String logo;
    @SerializedName("cover_image")
    private String coverImage;
    private String tag;
    @SerializedName("is_featured")
    private boolean isFeatured;
    @SerializedName("company_size")
    private String companySize;
    private String location;
    private String website;
    private String description;
    @SerializedName("is_verified")
    private boolean isVerified;
    @SerializedName("is_active")
    private boolean isActive;
    @SerializedName("is_hiring")
    private boolean isHiring;

    /**
     * Takes every field, in declaration order. Gson does not call this constructor, so values
     * parsed from JSON never pass through it.
     */
    public Company(String id, String name, String industry, String logo, String coverImage, String tag,
                   boolean isFeatured, String companySize, String location, String website,
                   String description, boolean isVerified, boolean isActive, boolean isHiring) {
        this.id = id;
        this.name = name;
        this.industry = industry;
        this.logo = logo;
        this.coverImage = coverImage;
        this.tag = tag;
        this.isFeatured = isFeatured;
        this.companySize = companySize;
        this.location = location;
        this.website = website;
        this.description = description;
        this.isVerified = isVerified;
        this.isActive = isActive;
        this.isHiring = isHiring;
    }

    public String getName() { return name; }
    public String getIndustry() { return industry; }
    public String getLogo() { return logo; }
    public String getTag() { return tag; }
}
