/*
 * Lists the current user's leave requests, filling the list first from a cached reply and then
 * from the server reply. The list object is shared with the adapter and is changed in place,
 * followed by notifyDataSetChanged. New leaves posted on the EventBus go to the top of the list
 * while the activity is registered, from onCreate to onDestroy. A header button opens the screen
 * for asking for leave in student mode.
 */
package com.renvenia.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.widget.adapter.ShowMyLeavesAdapter;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.UsersShowMyLeavesRequest;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.UsersShowMyLeavesResponse;
import net.pellato.android.duxue.module.home.leave.LeaveForType.AskForLeaveTotalTypeActivity;

public class ShowMyLeavesActivity extends BaseActivity {

	/**
	 * Tags the Volley request so it can be found in the queue by this name.
	 */
	private static String TAG = ShowMyLeavesActivity.class.getSimpleName();

	/**
	 * Owned by the adapter as well; it must be cleared and refilled rather than reassigned, or the
	 * adapter would keep showing the old list.
	 */
	private List<UsersShowMyLeavesResponse.leaves> leaves;
	private ShowMyLeavesAdapter leavesAdapter;

	private ListView leavesListView;

	private View emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);
		setContentView(R.layout.activity_show_my_leaves);

		EventBus.getDefault().register(this);

		leavesListView = (ListView) findViewById(R.id.lv_show_my_leaves);
		View loadingView = findViewById(R.id.rl_loading);
		// The loading view acts as the empty view until a server reply arrives. onSuccess or
		// onError then swaps in the real empty view, and onFinish2 hides the loading view.
		leavesListView.setEmptyView(loadingView);

		TextView askForLeave = (TextView) findViewById(R.id.iv_top_bar_leave_now);
		askForLeave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShowMyLeavesActivity.this, AskForLeaveTotalTypeActivity.class);
				intent.putExtra("mode", AskForLeaveTotalTypeActivity.Mode.STUDENT);
				startActivity(intent);
			}
		});

		emptyView = findViewById(R.id.empty);
		leaves = new ArrayList<UsersShowMyLeavesResponse.leaves>();
		leavesAdapter = new ShowMyLeavesAdapter(this, leaves);
		leavesListView.setAdapter(leavesAdapter);
		loadMyLeaves();
	}

	private void loadMyLeaves() {
		// Caching is enabled so the listener's onCache can show a stored reply before the network
		// reply arrives.
		UsersShowMyLeavesRequest usersShowMyLeavesRequest = new UsersShowMyLeavesRequest(new AppShowMyLeavesResponseListener());
		usersShowMyLeavesRequest.setShouldCache(true);
		VolleyUtil.addToRequestQueue(usersShowMyLeavesRequest, TAG);
	}


	/**
	 * Handles the back button by finishing the activity.
	 */
	public void onAction(View view) {
		switch (view.getId()) {
			case R.id.iv_top_bar_back:
				this.finish();
				break;
		}
	}

	@Subscribe
	public void onEventMainThread(UsersShowMyLeavesResponse.leaves leave) {
		leaves.add(0, leave);
		leavesAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private class AppShowMyLeavesResponseListener implements ResponseListener<UsersShowMyLeavesResponse> {

		@Override
		public void onSuccess(UsersShowMyLeavesResponse response) {
			leavesListView.setEmptyView(emptyView);
			// A null reply or a null leaves list returns early and keeps whatever onCache already
			// showed.
			if (response == null || response.getLeaves() == null) {
				return;
			}
			leaves.clear();
			leaves.addAll(response.getLeaves());
			leavesAdapter.notifyDataSetChanged();
		}

		@Override
		public void onError(VolleyError error) {
			leavesListView.setEmptyView(emptyView);
			if (error instanceof CustomError) {
				InterfaceResponse e = ((CustomError) error).getResponse();
				// Server-side errors show the message carried in the error body; any other failure
				// shows the generic internet-error text.
				Toast.makeText(MyApplication.getInstance(), e.getError().getError(), Toast.LENGTH_SHORT).show();
			} else
				Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onStart() {
			ProgressDialog.getInstance().show(ShowMyLeavesActivity.this, R.string.progressing);
		}

		@Override
		public void onCache(UsersShowMyLeavesResponse response) {
			// Only a non-empty cached list replaces the current items, so an empty cache does not
			// clear the list.
			if (response.getLeaves() != null && !response.getLeaves().isEmpty()) {
				leaves.clear();
				leaves.addAll(response.getLeaves());
				leavesAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFinish2() {
			ProgressDialog.getInstance().dismiss();
			findViewById(R.id.rl_loading).setVisibility(View.GONE);
		}
	}
}
