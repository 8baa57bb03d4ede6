/*
 * Shows saved connections as cards, each with a name, a server address, an expiry line and an icon
 * chosen by connection type. The list passed in is read on every bind and size call, so whoever
 * changes it must also notify the adapter. Clicks and long presses go back to the caller through
 * adapterInterface, with the holder and the position that was bound. The date formatter is built
 * once per adapter and reused for every row.
 */
package com.dorvobex.iptv.player.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ConnectionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    LayoutInflater inflater;
    /**
     * Read live on every bind and in getItemCount. Each position passed to the listener indexes
     * into this same list.
     */
    List<ConnectionInfoModel> list;
    /**
     * May be null. Clicks are then ignored, and long presses return false so they are not
     * consumed.
     */
    adapterInterface listener;
    private static final float FOCUSED_FLOAT =  1.07F;
    private static final float UNFOCUSED_FLOAT =  1.0F;
    /**
     * Created with Locale.US so the short month name in the "dd-MMM-yyyy" pattern does not change
     * with the device language.
     */
    SimpleDateFormat simpleDateFormat;

    public ConnectionsAdapter(Context mContext, List<ConnectionInfoModel> list, adapterInterface listener) {
        this.mContext = mContext;
        this.list = list;
        this.listener = listener;
        inflater = LayoutInflater.from(mContext);
        simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The card is inflated against the parent so its layout params are filled in, but it is
        // not attached, because RecyclerView adds the view itself.
        View view = inflater.inflate(R.layout.cardview_connections, parent, false);
        return new ConnectionsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (holder instanceof ConnectionsViewHolder) {
            ConnectionsViewHolder playListHolder = (ConnectionsViewHolder) holder;
            ConnectionInfoModel model = list.get(position);
            playListHolder.text_name.setText(model.getFriendly_name());
            // Holders are recycled, so the address row's visibility is set in both branches. A row
            // hidden for an earlier item would otherwise stay hidden. The name is checked for null
            // first, and the match ignores case.
            if(model.getFriendly_name()!=null && model.getFriendly_name().equalsIgnoreCase("IPTV Service")){
                playListHolder.text_url.setVisibility(View.GONE);
            }
            else{
                playListHolder.text_url.setVisibility(View.VISIBLE);
                playListHolder.text_url.setText(model.getDomain_url());
            }

            // -1 marks a connection with no expiry and shows "Unlimited". Any other value is
            // epoch seconds, turned into milliseconds for formatting.
            if (model.getExpire_date() != -1) {
                playListHolder.text_expire_date.setVisibility(View.VISIBLE);
                // The L suffix keeps the seconds-to-milliseconds multiplication in long
                // arithmetic. For example, 86400 seconds becomes 86,400,000 ms, one day after the
                // epoch, formatted in the device's default time zone.
                playListHolder.text_expire_date.setText(String.format(mContext.getString(R.string.expire_date_s), simpleDateFormat.format(model.getExpire_date() * 1000L)));
            } else {
                playListHolder.text_expire_date.setVisibility(View.VISIBLE);
                playListHolder.text_expire_date.setText(String.format(mContext.getString(R.string.expire_date_s), "Unlimited"));
            }

            // A type of "playlist" in any letter case gets the playlist icon. Every other type
            // gets the other icon.
            if (model.getType().equalsIgnoreCase("playlist")) {
                playListHolder.media_image.setImageResource(R.drawable.ic_m3u_playlist_svg);
            } else {
                playListHolder.media_image.setImageResource(R.drawable.ic_xstream_playlist_svg);
            }

            // The position is captured when the row is bound, and the listener receives that
            // value.
            playListHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        listener.onClick(playListHolder, position);
                    }
                }
            });

            // Returning true consumes the long press so that no click follows it.
            playListHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if(listener!=null){
                        listener.onLongPressed(playListHolder, position);
                        return true;
                    }
                    return false;
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Looks up the card's views once per inflated card, so binding only sets their contents.
     */
    public class ConnectionsViewHolder extends RecyclerView.ViewHolder {

        private final ImageView media_image;
        private final TextView text_name;
        private final TextView text_expire_date;
        private final TextView text_url;
        private final LinearLayout linear_bottom;

        public ConnectionsViewHolder(View view) {
            super(view);
            media_image = view.findViewById(R.id.media_image);
            linear_bottom = view.findViewById(R.id.linear_bottom);
            text_name = view.findViewById(R.id.text_name);
            text_expire_date = view.findViewById(R.id.text_expire_date);
            text_url = view.findViewById(R.id.text_url);

        }
    }

    /**
     * Implemented by the caller to handle taps and long presses on a connection card.
     */
    public interface adapterInterface {
        void onClick(ConnectionsViewHolder holder, int position);
        void onLongPressed(ConnectionsViewHolder holder, int position);
    }

}
