/*
 * Opens the detail screen for a tapped row of the parent score list, passing that row's exam
 * object to it under the "exam" intent extra.
 */
package net.pellato.android.duxue.module.classes.report;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.io.Serializable;

class ParentScoresItemClickListener implements AdapterView.OnItemClickListener {

    final ParentScoresListActivity listActivity;

    ParentScoresItemClickListener(ParentScoresListActivity parentScoresListActivity) {
        this.listActivity = parentScoresListActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(this.listActivity.activity, ParentScoreDetailActivity.class);
        // position indexes scores directly because the adapter is built on that same list and no
        // header rows are added to the list view.
        intent.putExtra("exam", (Serializable) this.listActivity.scores.get(position));
        this.listActivity.startActivity(intent);
    }
}
