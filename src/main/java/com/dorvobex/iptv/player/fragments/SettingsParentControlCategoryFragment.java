/*
 * Loads the categories for the host's current connection and this fragment's media_type in the
 * background. It then shows them as a multiple-choice list whose checks mirror each category's
 * parental_control flag. A row click copies that row's checked state into its model and writes the
 * lock to the database on a background thread. An empty result shows the error text instead.
 */
package com.dorvobex.iptv.player.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.activities.SettingsFragmentActivity;
import com.dorvobex.iptv.player.database.DatabaseRoom;
import com.dorvobex.iptv.player.models.CategoryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab page of the parental control settings: the connection's categories of one media type, each
 * checked when locked. A click toggles the lock and saves it in the database.
 */
public class SettingsParentControlCategoryFragment extends Fragment {

    private static final String ARG_PARAM1 = "media_type";

    /**
     * Media type passed by newInstance; together with the connection uid it selects which
     * categories getCategories returns.
     */
    private String media_type;
    private SettingsFragmentActivity mContext;
    private ListView list_category;
    private TextView text_error;

    public static SettingsParentControlCategoryFragment newInstance(String media_type) {
        SettingsParentControlCategoryFragment fragment = new SettingsParentControlCategoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, media_type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires SettingsFragmentActivity as host; its connectionInfoModel supplies the uid used
        // in bindData.
        mContext = (SettingsFragmentActivity) getActivity();
        if (getArguments() != null) {
            media_type = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_parent_control_category, container, false);
        bindViews(view);
        bindData();
        return view;
    }

    private void bindViews(View view) {
        list_category = view.findViewById(R.id.list_category);
        text_error = view.findViewById(R.id.text_error);
    }

    private void bindData() {
        new AsyncTask<Void, Void, List<CategoryModel>>() {
            @Override
            protected List<CategoryModel> doInBackground(Void... voids) {
                // The database query runs off the main thread, and the list is applied in
                // onPostExecute.
                return DatabaseRoom.with(mContext).getCategories(mContext.connectionInfoModel.getUid(), media_type);
            }

            @Override
            protected void onPostExecute(List<CategoryModel> categoryList) {
                setCategoryList(categoryList);
            }
        }.execute();
    }

    private void setCategoryList(List<CategoryModel> categoryList) {
        // With no categories, the error text is shown and no adapter is set, so the list stays
        // empty.
        if (categoryList.isEmpty()) {
            text_error.setVisibility(View.VISIBLE);
            return;
        }
        List<String> names = new ArrayList<>();
        for (CategoryModel model : categoryList)
            names.add(model.getCategory_name());
        list_category.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_multiple_choice, names));
        // Checks are set after the adapter so that row i matches categoryList.get(i), since the
        // names were added in the same order.
        for (int i = 0; i < categoryList.size(); i++)
            list_category.setItemChecked(i, categoryList.get(i).isParental_control());
        list_category.setOnItemClickListener((parent, view, position, id) -> {
            CategoryModel model = categoryList.get(position);
            // Takes the list's checked state for the row rather than flipping the model flag
            // itself, so the saved lock matches what the row shows.
            model.setParental_control(list_category.isItemChecked(position));
            // The write runs on AsyncTask's shared executor, keyed on the category uid, and stores
            // the new lock value.
            AsyncTask.execute(() -> DatabaseRoom.with(mContext).setCategoryLock(model.getUid(), model.isParental_control()));
        });
    }
}
