/*
 * Shows a list of languages and marks as selected the row whose code equals the language code
 * saved in the app's preferences, also giving that row focus. previouslySelected is shared by
 * binding and clicking: it always holds the row currently marked selected. A click moves the mark
 * from that row to the clicked row and then reports the click to BluetoothClickInterface.
 */
package com.dorvobex.iptv.player.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvobex.iptv.player.MyApplication;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.models.LanguageModel;

import java.util.ArrayList;

public class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    LayoutInflater inflater;
    ArrayList<LanguageModel> list;
    BluetoothClickInterface listener;
    /**
     * The item view currently marked selected. It is set during binding for the saved language and
     * updated on each handled click.
     */
    private View previouslySelected;
    private int previouslySelectedPosition;
    boolean staticFocusDone = false;

    public LanguageAdapter(Context mContext, ArrayList<LanguageModel> list, BluetoothClickInterface listener) {
        this.mContext = mContext;
        this.list = list;
        this.listener = listener;
        inflater = LayoutInflater.from(mContext);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cardview_language, parent, false);
        return new LanguageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (holder instanceof LanguageViewHolder) {
            LanguageViewHolder languageHolder = (LanguageViewHolder) holder;
            LanguageModel model = list.get(position);

            // Null entries in the list are bound as empty rows with no text and no click handling.
            if (model != null) {
                // The comparison is exact and case-sensitive. A model with a null code never
                // matches.
                if (model.getCode() != null && model.getCode().equals(MyApplication.getInstance().getPrefManager().getLanguageCode())) {
                    languageHolder.itemView.setSelected(true);
                    // Requesting focus here puts remote or D-pad navigation on the current
                    // language when the list appears.
                    languageHolder.itemView.requestFocus();
                    previouslySelected = languageHolder.itemView;

                } else {
                    // Cleared explicitly because a recycled view may still be marked selected from
                    // an earlier row.
                    languageHolder.itemView.setSelected(false);
                }
                languageHolder.language_text.setText(model.getName());
                languageHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without a listener, a click changes nothing, not even the selected mark.
                        if (listener != null) {
                            // The old row is cleared before the new one is marked, so exactly one
                            // row stays selected. Clicking the row that is already selected leaves
                            // it selected.
                            if(previouslySelected!=null){
                                previouslySelected.setSelected(false);
                            }
                            previouslySelected = languageHolder.itemView;
                            previouslySelected.setSelected(true);
                            listener.onClick(languageHolder, position);
                        }
                    }
                });
            }
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the row's text view, found once when the card is inflated.
     */
    public class LanguageViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout language_linear;
        private final TextView language_text;

        public LanguageViewHolder(View view) {
            super(view);
            language_linear = view.findViewById(R.id.language_linear);
            language_text = view.findViewById(R.id.language_text);

        }
    }

    /**
     * Implemented by the caller to react when a language row is clicked.
     */
    public interface BluetoothClickInterface {
        void onClick(LanguageViewHolder holder, int position);

    }

}
