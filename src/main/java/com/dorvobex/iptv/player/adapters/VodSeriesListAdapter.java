/*
 * Binds movies, series and episodes into one grid of cards, each with a name and a poster loaded
 * by Glide. Each model's type decides which of its getters supply the name and image, and a click
 * returns both the model and its current position to adapterInterface. The list is held by
 * reference, so it shows the caller's later changes once the caller notifies the adapter.
 */
package com.dorvobex.iptv.player.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.models.BaseModel;
import com.dorvobex.iptv.player.models.SeriesInfoModel;
import com.dorvobex.iptv.player.models.SeriesModel;
import com.dorvobex.iptv.player.models.VodModel;

import java.util.List;

/**
 * Poster cards with the name, for movies, series and episodes.
 */
public class VodSeriesListAdapter extends RecyclerView.Adapter<VodSeriesListAdapter.VodItemViewHolder> {

    private final Context mContext;
    private final List<BaseModel> mediaList;
    /**
     * Receives every card click. The holder is typed as a plain RecyclerView.ViewHolder, so the
     * caller gets no access to this adapter's views.
     */
    private final adapterInterface listener;

    public interface adapterInterface {
        void onClick(RecyclerView.ViewHolder viewHolder, BaseModel itemModel, int position);
    }

    public VodSeriesListAdapter(Context mContext, List<BaseModel> mediaList, adapterInterface listener) {
        this.mContext = mContext;
        this.mediaList = mediaList;
        this.listener = listener;
    }

    @Override
    public VodItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VodItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_vod, parent, false));
    }

    @Override
    public void onBindViewHolder(VodItemViewHolder holder, int position) {
        // The model is captured here, so a click delivers the object this card was bound with.
        BaseModel model = mediaList.get(position);
        // Both values start as null. A BaseModel of any type other than the three below leaves the
        // name blank and the poster at the fallback image.
        String name = null, image = null;
        if (model instanceof VodModel) {
            name = ((VodModel) model).getName();
            image = ((VodModel) model).getStream_icon();
        } else if (model instanceof SeriesModel) {
            name = ((SeriesModel) model).getName();
            image = ((SeriesModel) model).getCover();
        } else if (model instanceof SeriesInfoModel.Episodes) {
            name = ((SeriesInfoModel.Episodes) model).getTitle();
            image = ((SeriesInfoModel.Episodes) model).getMovie_image();
        }
        holder.text_name.setText(name);
        // The logo is shown while the poster loads, when it fails to load, and when the image is
        // null. Because Glide cancels any earlier request on the same ImageView, a recycled card
        // never ends up showing a previous item's poster.
        Glide.with(mContext).load(image).placeholder(R.drawable.logo_wide).error(R.drawable.logo_wide).into(holder.iv_poster);
        // The position is read at click time, so it matches the list even if rows were inserted
        // above this card after it was bound.
        holder.itemView.setOnClickListener(v -> listener.onClick(holder, model, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    public static class VodItemViewHolder extends RecyclerView.ViewHolder {
        public TextView text_name;
        ImageView iv_poster;

        VodItemViewHolder(View view) {
            super(view);
            text_name = view.findViewById(R.id.text_name);
            iv_poster = view.findViewById(R.id.iv_poster);
        }
    }
}
