/*
 * Binds categories to RecyclerView rows. categoryList and countList are parallel: row i shows
 * countList.get(i), so the caller must supply counts in the same order and at least as many as
 * there are categories. A tap reports that row's CategoryModel to the listener; the adapter keeps
 * no selection.
 */
package com.dorvobex.iptv.player.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.models.CategoryModel;

import java.util.List;

/**
 * Category rows: name, a lock for a parental-locked category, and the number of items in it.
 */
public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.CategoryViewHolder> {

    private final Context mContext;
    private final List<CategoryModel> categoryList;
    /**
     * Item counts, matched to categoryList by index.
     */
    private final List<Long> countList;
    private final adapterInterface listener;

    public interface adapterInterface {
        void onClick(CategoryModel categoryModel);
    }

    public CategoryListAdapter(Context mContext, List<CategoryModel> categoryList, List<Long> countList, adapterInterface listener) {
        this.mContext = mContext;
        this.categoryList = categoryList;
        this.countList = countList;
        this.listener = listener;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        CategoryModel model = categoryList.get(position);
        holder.text_category_name.setText(model.getCategory_name());
        // String.valueOf turns a null Long into the text "null".
        holder.text_category_count.setText(String.valueOf(countList.get(position)));
        // Visibility is set both ways because recycled holders keep the state of the row they
        // showed before.
        holder.iv_lock.setVisibility(model.isParental_control() ? View.VISIBLE : View.GONE);
        // The lambda captures the model bound now; binding the holder again replaces the listener.
        holder.itemView.setOnClickListener(v -> listener.onClick(model));
    }

    @Override
    public int getItemCount() {
        // The row count comes from the categories alone; countList is read only by index.
        return categoryList.size();
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView text_category_name, text_category_count;
        ImageView iv_lock;

        CategoryViewHolder(View view) {
            super(view);
            text_category_name = view.findViewById(R.id.text_category_name);
            text_category_count = view.findViewById(R.id.text_category_count);
            iv_lock = view.findViewById(R.id.iv_lock);
        }
    }
}
