/*
 * Shows one text row per string in the caller's list and reports clicks through
 * BluetoothClickInterface. Each entry goes through UtilMethods.getAppNameFromPackageName before
 * display, and the adapter reads the list it was given rather than a copy of it.
 */
package com.dorvobex.iptv.player.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.utils.UtilMethods;

import java.util.List;

/**
 * Rows of text (popup menus and the recording and catch-up lists). An entry that is a package name
 * shows the installed app's label; the click hands back the row's position in the list.
 */
public class PopupAdapter extends RecyclerView.Adapter<PopupAdapter.PopupViewHolder> {

    /**
     * Callback for a row click. It gets the holder and the row's current adapter position, so the
     * caller looks the entry up in its own list.
     */
    public interface BluetoothClickInterface {
        void onClick(PopupViewHolder holder, int position);
    }

    private final Context mContext;
    /**
     * The caller's list, held by reference. Binding and getItemCount read it live, so after the
     * owner changes it, it must call a notify method before the rows change.
     */
    private final List<String> list;
    private final BluetoothClickInterface clickInterface;

    public PopupAdapter(Context context, List<String> list, BluetoothClickInterface clickInterface) {
        this.mContext = context;
        this.list = list;
        this.clickInterface = clickInterface;
    }

    @Override
    public PopupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PopupViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_popup, parent, false));
    }

    @Override
    public void onBindViewHolder(PopupViewHolder holder, int position) {
        // Every entry takes the same lookup path, so rows that are plain labels and rows that are
        // package names are bound the same way.
        holder.text_popup_item.setText(UtilMethods.getAppNameFromPackageName(mContext, list.get(position)));
        holder.text_popup_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not when the row was bound, so a
                // row that has moved since binding reports where it is now. RecyclerView gives
                // NO_POSITION (-1) for a row that is being removed.
                clickInterface.onClick(holder, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class PopupViewHolder extends RecyclerView.ViewHolder {
        public TextView text_popup_item;

        public PopupViewHolder(View itemView) {
            super(itemView);
            text_popup_item = itemView.findViewById(R.id.text_popup_item);
        }
    }
}
