package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A dialog with a single-choice list: the map's texts in key order; a pick is marked and closes it. */
public class ListDialogHelper {
    private final List<String> mItems = new ArrayList<>();
    private ListView mListView;

    public ListDialogHelper(Activity activity, Map<Integer, String> items) {
        for (int i = 0; i < items.size(); i++) {
            mItems.add(items.get(i));
        }
        mListView = new ListView(activity);
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        mListView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, mItems));
        ZYDialog.setTagOnZYItemClick(mListView);
    }

    /** Marks the item at position as the chosen one. */
    public void updateView(int position) {
        mListView.setItemChecked(position, true);
    }

    public Dialog buildDialogSys(Activity activity, final OnZYItemClickListener listener,
                                 DialogInterface.OnDismissListener dismissListener) {
        return ZYDialog.newDialog(activity)
                .setContent(mListView)
                .setOnZYItemClickListener(new OnZYItemClickListener() {
                    @Override
                    public void onItemClick(ZYDialog dialog, AdapterView<?> parent, View view, int position, long id) {
                        listener.onItemClick(dialog, parent, view, position, id);
                        dialog.dismiss();
                    }
                })
                .setOnDismissListener(dismissListener)
                .create();
    }
}
