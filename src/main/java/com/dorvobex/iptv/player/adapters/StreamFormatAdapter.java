/*
 * Lists strings with one of them marked as the current choice, and relays clicks and focus changes
 * to a BluetoothClickInterface. The mark is computed on every bind from the saved stream format
 * and time format in PrefManager, so one adapter serves both settings pages. A click calls the
 * listener and then rebinds every row, so whatever the listener saved decides which row is marked
 * next.
 */
package com.dorvobex.iptv.player.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvobex.iptv.player.MyApplication;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.utils.PrefManager;

import java.util.ArrayList;

/**
 * Rows of strings for the stream format and time format pages. The row equal to the saved stream
 * format or time format is marked (the two lists share no values); the mark follows a click.
 */
public class StreamFormatAdapter extends RecyclerView.Adapter<StreamFormatAdapter.StreamFormatViewHolder> {

    private final Context mContext;
    /**
     * Held by reference, not copied; each row's text and its saved-value comparison both come from
     * this list.
     */
    private final ArrayList<String> list;
    private final BluetoothClickInterface listener;

    public StreamFormatAdapter(Context mContext, ArrayList<String> list, BluetoothClickInterface listener) {
        this.mContext = mContext;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public StreamFormatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StreamFormatViewHolder(LayoutInflater.from(mContext).inflate(R.layout.cardview_language, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull StreamFormatViewHolder holder, int position) {
        String value = list.get(position);
        // Preferences are read again on every bind rather than cached, so the mark always reflects
        // the value saved at that moment.
        PrefManager prefManager = MyApplication.getInstance().getPrefManager();
        holder.language_text.setText(value);
        // A row is marked if it equals either saved value. For example, with rows A and B and a
        // saved time format of B, only B's row is selected.
        holder.itemView.setSelected(value.equals(prefManager.getStreamFormat()) || value.equals(prefManager.getTimeFormat()));
        holder.itemView.setOnClickListener(view -> {
            listener.onClick(holder, holder.getAdapterPosition());
            // The listener runs first and the rebind second, so a value the listener saves moves
            // the mark at once. If the listener saves nothing, the marks stay as they were.
            notifyDataSetChanged();
        });
        // Focus gains and losses are passed on with the row's current position, letting the page
        // react to focus moving between rows.
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> listener.onFocused(holder, holder.getAdapterPosition(), hasFocus));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class StreamFormatViewHolder extends RecyclerView.ViewHolder {
        public final TextView language_text;

        StreamFormatViewHolder(View view) {
            super(view);
            language_text = view.findViewById(R.id.language_text);
        }
    }

    public interface BluetoothClickInterface {
        void onClick(StreamFormatViewHolder holder, int pos);

        void onFocused(StreamFormatViewHolder holder, int pos, boolean hasFocus);
    }
}
