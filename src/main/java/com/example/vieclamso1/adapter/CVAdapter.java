/*
 * Each row shows a CV's name, its upper-cased file type with the size, and a primary badge. A tap
 * on the row and the three popup actions are handed to OnCVClickListener with the bound CV; the
 * adapter changes nothing itself.
 */
package com.example.vieclamso1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.vieclamso1.R;
import com.example.vieclamso1.model.CV;

import java.util.List;

/**
 * Binds CVs to item_cv rows; a row's options button opens cv_options_menu. The list is kept by
 * reference, so the caller refills it and notifies.
 */
public class CVAdapter extends RecyclerView.Adapter<CVAdapter.CVViewHolder> {

    private final Context context;
    private final List<CV> cvList;
    private final OnCVClickListener listener;

    public CVAdapter(Context context, List<CV> cvList, OnCVClickListener listener) {
        this.context = context;
        this.cvList = cvList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CVViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_cv, parent, false);
        return new CVViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CVViewHolder holder, int position) {
        CV cv = cvList.get(position);

        holder.tvCVName.setText(cv.getDisplayName());
        // For a CV whose type is pdf, this reads PDF, a bullet, and then whatever
        // getFormattedFileSize returns.
        holder.tvFileInfo.setText(cv.getFileType().toUpperCase() + " • " + cv.getFormattedFileSize());
        // Set on every bind because rows are recycled; GONE also frees the badge's space.
        holder.tvPrimaryBadge.setVisibility(cv.isPrimary() ? View.VISIBLE : View.GONE);

        // Listeners are replaced on each bind, and the lambdas capture this CV, so a recycled row
        // never reports the CV it showed before.
        holder.itemView.setOnClickListener(v -> listener.onCVClick(cv));
        holder.ivOptions.setOnClickListener(v -> {
            // A new popup, anchored to the options icon, is built on every tap.
            PopupMenu popup = new PopupMenu(context, holder.ivOptions);
            popup.inflate(R.menu.cv_options_menu);
            popup.setOnMenuItemClickListener(item -> {
                int id = item.getItemId();
                if (id == R.id.action_set_primary) {
                    listener.onSetPrimary(cv);
                } else if (id == R.id.action_rename) {
                    listener.onRename(cv);
                } else if (id == R.id.action_delete) {
                    listener.onDelete(cv);
                } else {
                    // An unknown item id is reported as not handled; the three known ids return
                    // true.
                    return false;
                }
                return true;
            });
            popup.show();
        });
    }

    @Override
    public int getItemCount() {
        return cvList.size();
    }

    public static class CVViewHolder extends RecyclerView.ViewHolder {
        TextView tvCVName, tvFileInfo, tvPrimaryBadge;
        ImageView ivOptions;

        public CVViewHolder(@NonNull View itemView) {
            super(itemView);
            tvCVName = itemView.findViewById(R.id.tvCVName);
            tvFileInfo = itemView.findViewById(R.id.tvFileInfo);
            tvPrimaryBadge = itemView.findViewById(R.id.tvPrimaryBadge);
            ivOptions = itemView.findViewById(R.id.ivOptions);
        }
    }

    /**
     * Every method receives the CV bound to the row at the time of the tap.
     */
    public interface OnCVClickListener {
        void onCVClick(CV cv);
        void onSetPrimary(CV cv);
        void onRename(CV cv);
        void onDelete(CV cv);
    }
}
