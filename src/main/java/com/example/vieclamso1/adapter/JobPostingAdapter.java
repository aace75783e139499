/*
 * Binds a list of job postings to RecyclerView rows built from the item_job layout. Each bind
 * fills the text, logo and badges and wires three click targets. A row tap and the apply button
 * both open JobDetailActivity with the job as an extra and then notify the optional listener. The
 * bookmark button flips this adapter's set of saved ids and reports the new state. The posting
 * list and the saved-id set live in the adapter and outlast view recycling, so every bind reads
 * state from them rather than from the reused views.
 */
package com.example.vieclamso1.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.vieclamso1.JobDetailActivity;
import com.example.vieclamso1.R;
import com.example.vieclamso1.model.JobPosting;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class JobPostingAdapter extends RecyclerView.Adapter<JobPostingAdapter.JobPostingViewHolder> {

    private final Context context;
    /**
     * Shared with the caller: updateJobPostings clears and refills this same list object in place,
     * so the list handed to the constructor changes too; a null list shows zero rows.
     */
    private List<JobPosting> jobPostingList;
    /**
     * Optional; when null, row and apply taps still open the detail screen, but bookmark taps do
     * nothing.
     */
    private OnJobPostingClickListener onJobPostingClickListener;
    // Ids of the jobs whose bookmark is on, so a recycled row shows the state of its own job
    private final Set<Integer> savedJobIds = new HashSet<>();

    public JobPostingAdapter(Context context, List<JobPosting> jobPostingList) {
        this.context = context;
        this.jobPostingList = jobPostingList;
    }

    public void setOnJobPostingClickListener(OnJobPostingClickListener listener) {
        this.onJobPostingClickListener = listener;
    }

    @NonNull
    @Override
    public JobPostingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_job, parent, false);
        return new JobPostingViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull JobPostingViewHolder holder, int position) {
        JobPosting job = jobPostingList.get(position);

        // Load logo công ty bằng Glide
        loadCompanyLogo(holder.ivCompanyLogo, job);

        // Bind job data
        holder.tvJobTitle.setText(job.getTitle());
        holder.tvCompanyName.setText(job.getCompanyName());

        // Xử lý mức lương
        if (job.getSalary() != null && !job.getSalary().isEmpty()) {
            holder.tvSalary.setText(job.getSalary());
        } else {
            holder.tvSalary.setText(context.getString(R.string.salary_negotiable, "Thỏa thuận"));
        }

        // Xử lý địa điểm
        if (job.getLocation() != null && !job.getLocation().isEmpty()) {
            holder.tvLocation.setText(job.getLocation());
        } else if (job.getCity() != null && !job.getCity().isEmpty()) {
            holder.tvLocation.setText(job.getCity());
        } else {
            holder.tvLocation.setText(context.getString(R.string.location_undefined, "Chưa xác định"));
        }

        // Hiển thị badge Hot job
        if (job.isHot()) {
            holder.ivHotJob.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the badge takes no space in the row.
            holder.ivHotJob.setVisibility(View.GONE);
        }

        // Hiển thị thông tin bổ sung
        if (job.getType() != null && !job.getType().isEmpty()) {
            holder.tvType.setVisibility(View.VISIBLE);
            holder.tvType.setText(job.getType());
        } else {
            holder.tvType.setVisibility(View.GONE);
        }

        if (job.getExperience() != null && !job.getExperience().isEmpty()) {
            holder.tvExperience.setVisibility(View.VISIBLE);
            holder.tvExperience.setText(job.getExperience());
        } else {
            holder.tvExperience.setVisibility(View.GONE);
        }

        // Hiển thị hạn nộp
        if (job.getClosingDate() != null && !job.getClosingDate().isEmpty()) {
            holder.tvClosingDate.setText(context.getString(R.string.deadline_format, job.getClosingDate()));
        } else {
            holder.tvClosingDate.setText(context.getString(R.string.no_deadline, "Hạn nộp: Không giới hạn"));
        }

        // Click vào item để xem chi tiết
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, JobDetailActivity.class);
            intent.putExtra(JobDetailActivity.EXTRA_JOB_POSTING, job);
            context.startActivity(intent);

            if (onJobPostingClickListener != null) {
                onJobPostingClickListener.onJobPostingClick(job);
            }
        });

        // Lưu việc làm
        boolean jobSaved = savedJobIds.contains(job.getId());
        holder.btnSave.setSelected(jobSaved);
        holder.btnSave.setImageResource(jobSaved ? R.drawable.ic_bookmark_filled : R.drawable.ic_bookmark_outline);
        holder.btnSave.setOnClickListener(v -> {
            // Without a listener the tap is ignored entirely: there is no toggle, no change to the
            // set and no icon change.
            if (onJobPostingClickListener != null) {
                // The button's selected flag is set from the job's saved state on every bind.
                boolean isSaved = !holder.btnSave.isSelected();
                holder.btnSave.setSelected(isSaved); // Toggle trạng thái

                // Đổi icon tùy trạng thái
                if (isSaved) {
                    savedJobIds.add(job.getId());
                    holder.btnSave.setImageResource(R.drawable.ic_bookmark_filled); // icon khi lưu
                } else {
                    savedJobIds.remove(job.getId());
                    holder.btnSave.setImageResource(R.drawable.ic_bookmark_outline); // icon khi bỏ lưu
                }

                // Reported after the set and icon already show the new state; e.g. an unsaved job
                // tapped once is added to the set, shows the filled icon, and then the listener
                // gets isSaved true.
                onJobPostingClickListener.onSaveJobPostingClick(job, isSaved);
            }
        });

        // Ứng tuyển
        holder.btnApply.setOnClickListener(v -> {
            Intent intent = new Intent(context, JobDetailActivity.class);
            intent.putExtra(JobDetailActivity.EXTRA_JOB_POSTING, job);
            context.startActivity(intent);

            if (onJobPostingClickListener != null) {
                onJobPostingClickListener.onApplyJobClick(job);
            }
        });
    }

    // Phương thức load logo công ty bằng Glide
    private void loadCompanyLogo(ImageView imageView, JobPosting job) {
        // With a logo, Glide loads the URL asynchronously and shows the placeholder while loading
        // and if the load fails; without a logo the placeholder is set directly.
        if (job.hasCompanyLogo()) {
            String logoUrl = job.getCompanyLogoUrl();

            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.ic_company_placeholder)
                    .error(R.drawable.ic_company_placeholder)
                    .centerCrop();

            Glide.with(context)
                    .load(logoUrl)
                    .apply(requestOptions.circleCrop())
                    .into(imageView);
        } else {
            // Không có logo thì dùng ảnh mặc định
            imageView.setImageResource(R.drawable.ic_company_placeholder);
        }
    }

    @Override
    public int getItemCount() {
        return jobPostingList != null ? jobPostingList.size() : 0;
    }

    /**
     * Does nothing, not even a refresh, when the adapter was built with a null list; a null new
     * list empties the rows. savedJobIds is kept, so bookmarks carry over to jobs with the same
     * id.
     */
    public void updateJobPostings(List<JobPosting> newJobPostingList) {
        if (jobPostingList != null) {
            jobPostingList.clear();
            if (newJobPostingList != null) {
                jobPostingList.addAll(newJobPostingList);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up each child view once per holder, so binding only sets values.
     */
    public static class JobPostingViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCompanyLogo;
        ImageView ivHotJob;
        TextView tvJobTitle, tvCompanyName, tvSalary, tvLocation, tvType, tvExperience, tvClosingDate;
        ImageButton btnSave, btnApply;

        public JobPostingViewHolder(@NonNull View itemView) {
            super(itemView);
            ivCompanyLogo = itemView.findViewById(R.id.ivCompanyLogo);
            ivHotJob = itemView.findViewById(R.id.ivHotJob);
            tvJobTitle = itemView.findViewById(R.id.tvJobTitle);
            tvCompanyName = itemView.findViewById(R.id.tvCompanyName);
            tvSalary = itemView.findViewById(R.id.tvSalary);
            tvLocation = itemView.findViewById(R.id.tvLocation);
            tvType = itemView.findViewById(R.id.tvType);
            tvExperience = itemView.findViewById(R.id.tvExperience);
            tvClosingDate = itemView.findViewById(R.id.tvClosingDate);
            btnSave = itemView.findViewById(R.id.btnSave);
            btnApply = itemView.findViewById(R.id.btnApply);
        }
    }

    /**
     * Each callback fires after the adapter's own handling of the tap, and only if a listener was
     * set.
     */
    public interface OnJobPostingClickListener {
        void onJobPostingClick(JobPosting job);
        void onSaveJobPostingClick(JobPosting job, boolean isSaved);
        void onApplyJobClick(JobPosting job);
    }
}
