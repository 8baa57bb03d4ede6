/*
 * Lists external player apps, each with a name, a package name and the icon of the installed
 * package, loaded through Glide. Focus gain and loss, clicks and long presses are each forwarded
 * to BluetoothClickInterface along with the holder and the bound position. previousFocusedHolder
 * is set when a card gains focus and cleared when any card loses it.
 */
package com.dorvobex.iptv.player.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.models.ExternalPlayerModel;

import java.util.List;

public class ExternalPlayerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    LayoutInflater inflater;
    /**
     * Read live by getItemCount and on every bind.
     */
    List<ExternalPlayerModel> list;
    BluetoothClickInterface listener;
    ExternalPlayerViewHolder previousSelectedHolder;
    /**
     * Set to the card that last gained focus. Set back to null whenever a card loses focus.
     */
    ExternalPlayerViewHolder previousFocusedHolder;
    int previous_selected_position = -1;
    boolean staticFocusDone = false;

    public ExternalPlayerAdapter(Context mContext, List<ExternalPlayerModel> list, BluetoothClickInterface listener) {
        this.mContext = mContext;
        this.list = list;
        this.listener = listener;
        inflater = LayoutInflater.from(mContext);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cardview_external_player, parent, false);
        return new ExternalPlayerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (holder instanceof ExternalPlayerViewHolder) {
            ExternalPlayerViewHolder playerHolder = (ExternalPlayerViewHolder) holder;
            ExternalPlayerModel model = list.get(position);

            // Both text fields are set on every bind, so recycled cards never keep an earlier
            // row's text.
            playerHolder.app_name.setText(model.getPlayer_name());

            playerHolder.app_package_name.setText(model.getPlayer_package_name());
            // The icon is looked up only when a package name is present. getPlayerLogo returns
            // null for a package that is not installed, and then the default icon stays.
            playerHolder.app_image.setImageResource(R.drawable.default_external_player_icon);
            if (model.getPlayer_package_name() != null) {
                Drawable logo = getPlayerLogo(model.getPlayer_package_name());
                if (logo != null) {
                    // The placeholder is shown while Glide loads the drawable. The error image is
                    // shown if loading fails, and both are the default icon.
                    RequestOptions options = new RequestOptions();
                    options.placeholder(R.drawable.default_external_player_icon);
                    options.error(R.drawable.default_external_player_icon);
                    Glide.with(mContext).load(logo).apply(options).into(playerHolder.app_image);
                }
            }

            // The listener is called on both focus gain and focus loss for the same position. The
            // boolean tells it which happened, so it can add or remove a highlight.
            playerHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        previousFocusedHolder = playerHolder;

                        if (listener != null) {
                            listener.onSelected(playerHolder, position, true);
                        }
                    }
                    else{
                        if (listener != null) {
                            listener.onSelected(playerHolder, position, false);
                        }
                        previousFocusedHolder = null;

                    }
                }
            });

            // A null listener means the click does nothing.
            playerHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClick(playerHolder, position);
                    }
                }
            });

            // Returns true only when a listener handled the long press. Otherwise the event is
            // left unconsumed.
            playerHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (listener != null) {
                        listener.onLongPressed(playerHolder, position);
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
     * Caches the icon and the two text views of one card, found once when the card is inflated.
     */
    public class ExternalPlayerViewHolder extends RecyclerView.ViewHolder {

        private final ImageView app_image;
        private final TextView app_name, app_package_name;

        public ExternalPlayerViewHolder(View view) {
            super(view);
            app_image = view.findViewById(R.id.app_image);
            app_name = view.findViewById(R.id.app_name);
            app_package_name = view.findViewById(R.id.app_package_name);

        }
    }

    /**
     * Implemented by the caller. It gets clicks, focus changes (as onSelected with a flag) and
     * long presses for one player card.
     */
    public interface BluetoothClickInterface {
        void onClick(ExternalPlayerViewHolder holder, int position);

        void onSelected(ExternalPlayerViewHolder holder, int position, boolean isSelected);

        void onLongPressed(ExternalPlayerViewHolder holder, int position);
    }

    /**
     * Asks the PackageManager for the installed app's icon. If the package is not installed,
     * NameNotFoundException is caught and logged, and null is returned.
     */
    private Drawable getPlayerLogo(String packageName) {
        Drawable logo = null;
        PackageManager packageManager = mContext.getPackageManager();
        try {
            logo = packageManager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return logo;
    }

}
