/*
 * Lists live channels in a RecyclerView and marks the one playing. Taps go to
 * adapterInterface.onClick; when the context is a LiveTVActivity, the adapter then copies that
 * activity's currentPlayingChannel to move the mark. With longPressPopup, a long press loads the
 * external players and the favourite state in the background, then showPopup builds a menu. Its
 * positions map to actions: 0 plays with the default player, 1 to n play with an external player,
 * n+1 toggles the favourite, and n+2 is Close. popupWindow holds the one popup kept open at a
 * time.
 */
package com.dorvobex.iptv.player.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.activities.LiveTVActivity;
import com.dorvobex.iptv.player.database.DatabaseRoom;
import com.dorvobex.iptv.player.models.ExternalPlayerModel;
import com.dorvobex.iptv.player.models.LiveChannelModel;
import com.dorvobex.iptv.player.models.LiveChannelWithEpgModel;
import com.dorvobex.iptv.player.utils.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel rows (number, logo, name; the playing channel in the accent colour). With
 * longPressPopup, a long press opens a menu: Play, the saved external players, add to or remove
 * from favourites, Close.
 */
public class ClassicChannelAdapter extends RecyclerView.Adapter<ClassicChannelAdapter.ChannelViewHolder> {

    public interface adapterInterface {
        void onClick(RecyclerView.ViewHolder holder, LiveChannelModel model, int position);

        void onPopupPlayClick(RecyclerView.ViewHolder holder, LiveChannelModel model, int position, String player);
    }

    private final Context mContext;
    private final List<LiveChannelWithEpgModel> list;
    /**
     * The row whose stream_id matches this channel is drawn in the accent colour; null marks no
     * row.
     */
    private LiveChannelWithEpgModel currentlyPlaying;
    private final boolean longPressPopup;
    private final adapterInterface adapterInterface;
    /**
     * The popup opened last; it is dismissed before a new one opens.
     */
    private PopupWindow popupWindow;

    public ClassicChannelAdapter(Context context, List<LiveChannelWithEpgModel> list, LiveChannelWithEpgModel currentlyPlaying,
                                 boolean longPressPopup, adapterInterface adapterInterface) {
        this.mContext = context;
        this.list = list;
        this.currentlyPlaying = currentlyPlaying;
        this.longPressPopup = longPressPopup;
        this.adapterInterface = adapterInterface;
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChannelViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_live_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
        LiveChannelModel model = list.get(position).getLiveTVModel();
        holder.text_channel_no.setText(String.valueOf(model.getNum()));
        holder.text_channel_name.setText(model.getName());
        // Channels are matched by stream_id rather than by reference, so a different model object
        // for the same stream still shows as playing.
        boolean playing = currentlyPlaying != null && currentlyPlaying.getLiveTVModel().getStream_id().equals(model.getStream_id());
        // The colour is set both ways so a recycled row loses a mark it no longer deserves.
        holder.text_channel_name.setTextColor(playing ? 0xFFFFB300 : Color.WHITE);
        Glide.with(mContext).load(model.getStream_icon())
                .apply(new RequestOptions().placeholder(R.drawable.ic_smart_tv_svg).error(R.drawable.ic_smart_tv_svg))
                .into(holder.iv_channel_logo);
        holder.itemView.setOnClickListener(v -> {
            // getAdapterPosition is read at click time, so it reflects the row's current place.
            adapterInterface.onClick(holder, model, holder.getAdapterPosition());
            // The host may have started another channel: move the mark to it.
            if (mContext instanceof LiveTVActivity && ((LiveTVActivity) mContext).currentPlayingChannel != currentlyPlaying) {
                currentlyPlaying = ((LiveTVActivity) mContext).currentPlayingChannel;
                notifyDataSetChanged();
            }
        });
        // Passing null when popups are off removes any long-press listener a recycled holder still
        // carries.
        holder.itemView.setOnLongClickListener(longPressPopup ? v -> {
            openPopup(v, holder, model);
            return true;
        } : null);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private void openPopup(View anchor, ChannelViewHolder holder, LiveChannelModel model) {
        // The two database reads run off the main thread; onPostExecute then builds the popup on
        // the main thread.
        new AsyncTask<Void, Void, Void>() {
            List<ExternalPlayerModel> players;
            boolean favourite;

            @Override
            protected Void doInBackground(Void... voids) {
                players = DatabaseRoom.with(mContext).getAllExternalPlayer();
                favourite = DatabaseRoom.with(mContext).isFavourite(model.getConnection_id(), "live", model.getStream_id());
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                showPopup(anchor, holder, model, players, favourite);
            }
        }.execute();
    }

    private void showPopup(View anchor, ChannelViewHolder holder, LiveChannelModel model, List<ExternalPlayerModel> players, boolean favourite) {
        // Dismissing the previous popup keeps repeated long presses from stacking windows.
        if (popupWindow != null)
            popupWindow.dismiss();
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.layout_popup, null);
        RecyclerView recycler_popup = popupView.findViewById(R.id.recycler_popup);
        recycler_popup.setLayoutManager(new LinearLayoutManager(mContext));
        // The focusable flag gives the popup focus, so key events go to its list.
        popupWindow = new PopupWindow(popupView, (int) mContext.getResources().getDimension(R.dimen.popup_dialog_width),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // For example, with two external players the menu is Play, player A, player B, the
        // favourite item, Close at positions 0 to 4. Position 3 toggles the favourite, and
        // position 4 only dismisses.
        List<String> menuList = new ArrayList<>();
        menuList.add(mContext.getString(R.string.longpressed_popup_play));
        for (ExternalPlayerModel player : players)
            menuList.add(player.getPlayer_package_name());
        menuList.add(mContext.getString(favourite ? R.string.str_remove_from_favourite : R.string.str_add_to_favourite));
        menuList.add(mContext.getString(R.string.popup_close));
        // Every item dismisses the popup first, Close included.
        recycler_popup.setAdapter(new PopupAdapter(mContext, menuList, (popupViewHolder, position) -> {
            popupWindow.dismiss();
            if (position == 0) {
                adapterInterface.onPopupPlayClick(holder, model, holder.getAdapterPosition(), Config.SETTINGS_DEFAULT_PLAYER);
            } else if (position <= players.size()) {
                // An external player is identified by the package name shown in the menu.
                adapterInterface.onPopupPlayClick(holder, model, holder.getAdapterPosition(), menuList.get(position));
            } else if (position == players.size() + 1) {
                // favourite is the state read when the popup opened, which decides whether this
                // tap adds or removes.
                toggleFavourite(model, favourite);
            }
        }));
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    /**
     * The update is fire-and-forget and refreshes nothing on screen; the next popup reads the new
     * state from the database.
     */
    private void toggleFavourite(LiveChannelModel model, boolean favourite) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                if (favourite)
                    DatabaseRoom.with(mContext).removeFavourite(model.getConnection_id(), "live", model.getStream_id());
                else
                    DatabaseRoom.with(mContext).addFavourite(model.getConnection_id(), "live", model.getStream_id());
                return null;
            }
        }.execute();
    }

    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        public TextView text_channel_no, text_channel_name;
        public ImageView iv_channel_logo;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            text_channel_no = itemView.findViewById(R.id.text_channel_no);
            text_channel_name = itemView.findViewById(R.id.text_channel_name);
            iv_channel_logo = itemView.findViewById(R.id.iv_channel_logo);
        }
    }
}
