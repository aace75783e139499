/*
 * Gson fills postings from the job-postings and job-postings/detail answers, with SerializedName
 * mapping snake_case keys. The Parcel constructor and writeToParcel copy all nineteen fields, so a
 * posting round-trips through a Parcel. The helper methods turn null or empty values into false or
 * a fallback text.
 */
package com.example.vieclamso1.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A job posting as the server sends it. Parcelable, since it travels to JobDetailActivity as an
 * Intent extra.
 */
public class JobPosting implements Parcelable {
    // The post types that the home screen's hot list asks the server for
    private static final String POST_TYPE_FEATURED = "Tin nổi bật";
    /**
     * isHot compares postType against these two strings exactly, accents and case included.
     */
    private static final String POST_TYPE_SPECIAL = "Tin đặc biệt";

    private int id;
    private String title;
    @SerializedName("company_name")
    private String companyName;
    @SerializedName("company_logo")
    private String companyLogo;
    private String salary;
    private String location;
    private String city;
    private String type;
    private String experience;
    @SerializedName("closing_date")
    private String closingDate;
    @SerializedName("number_of_recruits")
    private int numberOfRecruits;
    private String sex;
    private String rank;
    private String description;
    private String benefits;
    private String place;
    @SerializedName("skills_required")
    private String skillsRequired;
    @SerializedName("job_skills")
    private String jobSkills;
    @SerializedName("post_type")
    private String postType;

    /**
     * Reads in exactly the order that writeToParcel writes. A field added to one method but not
     * the other shifts every later value.
     */
    protected JobPosting(Parcel in) {
        id = in.readInt();
        title = in.readString();
        companyName = in.readString();
        companyLogo = in.readString();
        salary = in.readString();
        location = in.readString();
        city = in.readString();
        type = in.readString();
        experience = in.readString();
        closingDate = in.readString();
        // This readInt pairs with the writeInt for numberOfRecruits; swapping a read type
        // misaligns every field after it.
        numberOfRecruits = in.readInt();
        sex = in.readString();
        rank = in.readString();
        description = in.readString();
        benefits = in.readString();
        place = in.readString();
        skillsRequired = in.readString();
        jobSkills = in.readString();
        postType = in.readString();
    }

    /**
     * writeString accepts null, and readString gives null back, so missing JSON values survive the
     * round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(companyName);
        dest.writeString(companyLogo);
        dest.writeString(salary);
        dest.writeString(location);
        dest.writeString(city);
        dest.writeString(type);
        dest.writeString(experience);
        dest.writeString(closingDate);
        dest.writeInt(numberOfRecruits);
        dest.writeString(sex);
        dest.writeString(rank);
        dest.writeString(description);
        dest.writeString(benefits);
        dest.writeString(place);
        dest.writeString(skillsRequired);
        dest.writeString(jobSkills);
        dest.writeString(postType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild postings from a Parcel, including arrays through newArray.
     */
    public static final Creator<JobPosting> CREATOR = new Creator<JobPosting>() {
        @Override
        public JobPosting createFromParcel(Parcel in) {
            return new JobPosting(in);
        }

        @Override
        public JobPosting[] newArray(int size) {
            return new JobPosting[size];
        }
    };

    public int getId() { return id; }
    public String getTitle() { return title; }
    public String getCompanyName() { return companyName; }
    /**
     * Returns the raw company_logo value; the name adds Url, but nothing is built or checked.
     */
    public String getCompanyLogoUrl() { return companyLogo; }
    public String getSalary() { return salary; }
    public String getLocation() { return location; }
    public String getCity() { return city; }
    public String getType() { return type; }
    public String getExperience() { return experience; }
    public String getClosingDate() { return closingDate; }
    public int getNumberOfRecruits() { return numberOfRecruits; }
    public String getSex() { return sex; }
    public String getRank() { return rank; }
    public String getDescription() { return description; }
    public String getBenefits() { return benefits; }
    public String getPlace() { return place; }
    public String getSkillsRequired() { return skillsRequired; }
    public String getJobSkills() { return jobSkills; }

    /**
     * False for both a null name and an empty one, so callers can handle the two cases alike.
     */
    public boolean hasCompany() {
        return companyName != null && !companyName.isEmpty();
    }

    public boolean hasCompanyLogo() {
        return companyLogo != null && !companyLogo.isEmpty();
    }

    /**
     * Calling equals on the constants means a null postType is simply not hot.
     */
    public boolean isHot() {
        return POST_TYPE_FEATURED.equals(postType) || POST_TYPE_SPECIAL.equals(postType);
    }

    public String getFormattedSalary() {
        // A null or empty salary becomes Thỏa thuận; any other value comes back unchanged, with no
        // formatting applied.
        return salary != null && !salary.isEmpty() ? salary : "Thỏa thuận";
    }
}
