/*
 * Holds its own copy of the companies: updateCompanies replaces the contents and redraws every
 * row. Each bind fills the name, the industry, an optional tag badge and a logo loaded by Glide.
 * Row taps go to the click listener only when one is set, so the adapter works without one.
 */
package com.example.vieclamso1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.vieclamso1.R;
import com.example.vieclamso1.model.Company;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds Company items to item_company cards; the tag picks the badge's background.
 */
public class CompanyAdapter extends RecyclerView.Adapter<CompanyAdapter.CompanyViewHolder> {

    private final Context context;
    /**
     * Filled only through updateCompanies, so later edits to the caller's list do not reach the
     * adapter.
     */
    private final List<Company> companyList = new ArrayList<>();
    private OnCompanyClickListener onCompanyClickListener;

    public CompanyAdapter(Context context) {
        this.context = context;
    }

    /**
     * May be set at any time, because the row lambdas read this field when a tap happens, not when
     * the row is bound.
     */
    public void setOnCompanyClickListener(OnCompanyClickListener listener) {
        this.onCompanyClickListener = listener;
    }

    public void updateCompanies(List<Company> companies) {
        companyList.clear();
        // A null list leaves the adapter empty instead of failing.
        if (companies != null) {
            companyList.addAll(companies);
        }
        // Rebinds every row, since the whole list may have changed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CompanyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_company, parent, false);
        return new CompanyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CompanyViewHolder holder, int position) {
        Company company = companyList.get(position);

        holder.tvCompanyName.setText(company.getName());
        holder.tvCompanyCategory.setText(company.getIndustry());

        String tag = company.getTag();
        // A null or empty tag hides the badge. Visibility is set in both branches because a
        // recycled row may carry the previous company's state.
        if (tag != null && !tag.isEmpty()) {
            holder.tvCompanyTag.setVisibility(View.VISIBLE);
            holder.tvCompanyTag.setText(tag);
            // This is a case-sensitive exact match: PROFIT500 and FAST500 get their own
            // backgrounds, and any other tag, e.g. fast500, gets the default one.
            if (tag.equals("PROFIT500")) {
                holder.tvCompanyTag.setBackgroundResource(R.drawable.bg_tag_profit);
            } else if (tag.equals("FAST500")) {
                holder.tvCompanyTag.setBackgroundResource(R.drawable.bg_tag_fast);
            } else {
                holder.tvCompanyTag.setBackgroundResource(R.drawable.bg_tag_default);
            }
        } else {
            holder.tvCompanyTag.setVisibility(View.GONE);
        }

        // Glide shows the placeholder while loading and again on error. Without a logo, the
        // placeholder is set directly, replacing the image the recycled row last showed.
        if (company.getLogo() != null && !company.getLogo().isEmpty()) {
            Glide.with(context)
                    .load(company.getLogo())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_company_placeholder)
                            .error(R.drawable.ic_company_placeholder))
                    .into(holder.ivCompanyLogo);
        } else {
            holder.ivCompanyLogo.setImageResource(R.drawable.ic_company_placeholder);
        }

        holder.itemView.setOnClickListener(v -> {
            // Checked at tap time, so rows bound before a listener was set still reach it.
            if (onCompanyClickListener != null) {
                onCompanyClickListener.onCompanyClick(company);
            }
        });
    }

    @Override
    public int getItemCount() {
        return companyList.size();
    }

    public static class CompanyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCompanyLogo;
        TextView tvCompanyName, tvCompanyCategory, tvCompanyTag;

        public CompanyViewHolder(@NonNull View itemView) {
            super(itemView);
            ivCompanyLogo = itemView.findViewById(R.id.ivCompanyLogo);
            tvCompanyName = itemView.findViewById(R.id.tvCompanyName);
            tvCompanyCategory = itemView.findViewById(R.id.tvCompanyCategory);
            tvCompanyTag = itemView.findViewById(R.id.tvCompanyTag);
        }
    }

    public interface OnCompanyClickListener {
        void onCompanyClick(Company company);
    }
}
