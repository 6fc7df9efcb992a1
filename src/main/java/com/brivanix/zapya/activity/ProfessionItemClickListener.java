/*
 * Handles a tap on a profession row. It marks a row icon as selected, then either opens the
 * custom-profession screen for the last row or broadcasts the chosen profession, and in every case
 * closes the owning activity.
 */
package com.brivanix.zapya.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivanix.zapya.R;

/**
 * Item click event listener.
 */
class ProfessionItemClickListener implements AdapterView.OnItemClickListener {

    final UserProfessionEditActivity activity;

    ProfessionItemClickListener(UserProfessionEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The icon is searched for under the list's parent layout rather than in the tapped row,
        // so this finds the first view with the profession_icon id below that layout.
        ImageView icon = (ImageView) ((LinearLayout) parent.getParent()).findViewById(R.id.profession_icon);
        icon.setBackgroundResource(R.drawable.zapya_group_signal_radiobutton_pressed);
        // The last array entry is the custom option. Picking the profession already stored sends
        // no broadcast.
        if (position == activity.professions.length - 1) {
            activity.startActivity(new Intent(activity.getApplicationContext(), UserProfessionCustomActivity.class));
        } else if (!activity.professions[position].equals(activity.defaultProfession)) {
            Intent intent = new Intent("com.brivanix.update.profession.action");
            intent.putExtra("newProfession", activity.professions[position]);
            activity.sendBroadcast(intent);
        }
        activity.finish();
    }
}
