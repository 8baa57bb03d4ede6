/*
 * Shows extra app entries as square cards, each with a name and an icon loaded through Glide. Each
 * card is sized once, when it is created, so that six fit across the screen after a fixed margin
 * is set aside. Clicks and long presses go to adapterClick with the holder and the bound position.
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
import com.dorvobex.iptv.player.models.PrivateMenuModel;
import com.dorvobex.iptv.player.utils.UtilMethods;

import java.util.List;

public class PrivateMenuListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    LayoutInflater inflater;
    List<PrivateMenuModel> list;
    adapterClick listener;
    ExternalPlayerViewHolder previousSelectedHolder;
    ExternalPlayerViewHolder previousFocusedHolder;
    int previous_selected_position = -1;
    boolean staticFocusDone = false;

    public PrivateMenuListAdapter(Context mContext, List<PrivateMenuModel> list, adapterClick listener) {
        this.mContext = mContext;
        this.list = list;
        this.listener = listener;
        inflater = LayoutInflater.from(mContext);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cardview_private_menu, parent, false);

        // Done at creation time, so recycled holders keep their size and binding never changes it.
        // For example, a 1920 px wide display with 140 dp equal to 280 px gives (1920 - 280) / 6 =
        // 273 px per side, since integer division drops the remainder.
        resizeCardItem(view, 6, 140);

        return new ExternalPlayerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (holder instanceof ExternalPlayerViewHolder) {
            ExternalPlayerViewHolder playerHolder = (ExternalPlayerViewHolder) holder;
            PrivateMenuModel model = list.get(position);

            playerHolder.app_name.setText(model.getAddition_app_name());

            // The default icon is the placeholder while the icon loads and the fallback if loading
            // fails. A recycled card therefore shows it until the new icon arrives.
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.default_external_player_icon);
            options.error(R.drawable.default_external_player_icon);
            Glide.with(mContext).load(model.getAddition_app_icon()).apply(options).into(playerHolder.app_image);

            playerHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null listener means the click does nothing.
                    if (listener != null) {
                        listener.onClick(playerHolder, position);
                    }
                }
            });

            // Returns true only when a listener handled the long press, which keeps a click from
            // also firing.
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
     * Holds the icon and name views of one card, found once when the card is inflated.
     */
    public class ExternalPlayerViewHolder extends RecyclerView.ViewHolder {

        private final ImageView app_image;
        private final TextView app_name;

        public ExternalPlayerViewHolder(View view) {
            super(view);
            app_image = view.findViewById(R.id.app_image);
            app_name = view.findViewById(R.id.app_name);

        }
    }

    /**
     * Implemented by the caller to handle taps and long presses on a menu card.
     */
    public interface adapterClick {
        void onClick(ExternalPlayerViewHolder holder, int position);

        void onLongPressed(ExternalPlayerViewHolder holder, int position);
    }

    /**
     * Gets an installed package's icon from the PackageManager. If the package is not found, the
     * exception is logged and null is returned.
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

    // Makes the card a square: screen width minus the given dp, split into column_count parts.
    public void resizeCardItem(View view, int column_count, int reserved_dp) {
        // Integer division drops any leftover pixels, so the cards can fall slightly short of the
        // full width.
        int width = (UtilMethods.getDisplayWidth(mContext) - UtilMethods.dpToPx(reserved_dp)) / column_count;

        // Changes the existing layout params in place. This needs the view to already have params,
        // which inflating it against the parent provides.
        view.getLayoutParams().width = width;
        view.getLayoutParams().height = width;

    }
	
}
