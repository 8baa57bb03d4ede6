package com.dorvobex.iptv.player.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvobex.iptv.player.R;

import java.util.List;

/**
 * One line of text per item, for the recording, catch-up and multi-screen lists.
 */
public class TextListAdapter extends RecyclerView.Adapter<TextListAdapter.TextViewHolder> {

    private final Context mContext;
    private final List<String> list;
    private final TextClickInterface clickInterface;

    public TextListAdapter(Context mContext, List<String> list, TextClickInterface clickInterface) {
        this.mContext = mContext;
        this.list = list;
        this.clickInterface = clickInterface;
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TextViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_rec_text, parent, false));
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, int position) {
        holder.text_item.setText(list.get(position));
        holder.text_item.setOnClickListener(v -> {
            if (clickInterface != null) clickInterface.onClick(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class TextViewHolder extends RecyclerView.ViewHolder {
        public TextView text_item;

        TextViewHolder(View itemView) {
            super(itemView);
            text_item = itemView.findViewById(R.id.text_item);
        }
    }

    public interface TextClickInterface {
        void onClick(int position);
    }
}
