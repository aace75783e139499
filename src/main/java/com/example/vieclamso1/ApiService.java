/*
 * Declares the server endpoints as Retrofit calls. Callers get an implementation with
 * ApiClient.getClient().create(ApiService.class), enqueue a Call and receive the result on the
 * main thread. The list calls are GET requests filtered by query values. The detail, CV and
 * application calls POST a JSON body serialized by Gson. Login posts a form, and the CV upload
 * posts multipart parts.
 */
package com.example.vieclamso1;

import com.example.vieclamso1.model.ApplicationStatusRequest;
import com.example.vieclamso1.model.ApplicationStatusResponse;
import com.example.vieclamso1.model.CVRequest;
import com.example.vieclamso1.model.CVResponse;
import com.example.vieclamso1.model.CompanyResponse;
import com.example.vieclamso1.model.DeleteCVRequest;
import com.example.vieclamso1.model.DeleteCVResponse;
import com.example.vieclamso1.model.JobApplicationRequest;
import com.example.vieclamso1.model.JobApplicationResponse;
import com.example.vieclamso1.model.JobDetailRequest;
import com.example.vieclamso1.model.JobPostingResponse;
import com.example.vieclamso1.model.LoginResponse;
import com.example.vieclamso1.model.SingleJobPostingResponse;
import com.example.vieclamso1.model.UpdateCVStatusRequest;
import com.example.vieclamso1.model.UpdateCVStatusResponse;
import com.example.vieclamso1.model.UploadCVResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The REST calls of the app, relative to ApiClient's base URL. A null query value is left out.
 */
public interface ApiService {

    /**
     * page and limit are primitive ints, so they always appear in the URL, e.g. ?page=1&limit=10,
     * even when every String filter is left null.
     */
    @GET("job-postings")
    Call<JobPostingResponse> getJobPostings(
            @Query("page") int page,
            @Query("limit") int limit,
            @Query("city") String city,
            @Query("type") String type,
            @Query("experience") String experience,
            @Query("rank") String rank,
            @Query("sex") String sex,
            @Query("keyword") String keyword,
            @Query("company_id") String companyId,
            @Query("is_expired") String isExpired,
            @Query("salary_min") String salaryMin,
            @Query("sort") String sort,
            @Query("post_type") String postType);

    /**
     * status and verified are boxed Integers, so a caller can pass null to send no filter; the
     * primitive page and limit cannot be left out that way.
     */
    @GET("companies")
    Call<CompanyResponse> getCompanies(
            @Query("page") int page,
            @Query("limit") int limit,
            @Query("keyword") String keyword,
            @Query("industry") String industry,
            @Query("status") Integer status,
            @Query("verified") Integer verified);

    /**
     * The job id travels in the JSON body as jobId, the field name of JobDetailRequest, not in the
     * path.
     */
    @POST("job-postings/detail")
    Call<SingleJobPostingResponse> getJobDetail(@Body JobDetailRequest request);

    /**
     * The request is form-encoded rather than JSON: email and password go as
     * email=...&password=... fields of the body.
     */
    @FormUrlEncoded
    @POST("login")
    Call<LoginResponse> login(@Field("email") String email, @Field("password") String password);

    @POST("cvs")
    Call<CVResponse> getUserCVs(@Body CVRequest request);

    /**
     * The text parts are named by their annotations. The file part carries its own name and
     * headers inside MultipartBody.Part, so its Part annotation has no name.
     */
    @Multipart
    @POST("cvs/upload")
    Call<UploadCVResponse> uploadCV(
            @Part("candidateId") RequestBody candidateId,
            @Part("cvName") RequestBody cvName,
            @Part MultipartBody.Part cvFile,
            @Part("setPrimary") RequestBody setPrimary);

    @POST("cvs/update-status")
    Call<UpdateCVStatusResponse> updateCVStatus(@Body UpdateCVStatusRequest request);

    @POST("cvs/delete")
    Call<DeleteCVResponse> deleteCV(@Body DeleteCVRequest request);

    @POST("applications")
    Call<JobApplicationResponse> submitJobApplication(@Body JobApplicationRequest request);

    /**
     * Sends candidateId and jobId; the answer's data.hasApplied says whether an application
     * already exists.
     */
    @POST("applications/status")
    Call<ApplicationStatusResponse> checkApplicationStatus(@Body ApplicationStatusRequest request);
}
