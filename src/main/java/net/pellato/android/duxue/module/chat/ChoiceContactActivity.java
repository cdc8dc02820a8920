/*
 * Lists a chat room's members so the user can pick one, then returns the chosen Contact to the
 * caller. The room id comes from the "contact" extra of the launching Intent. loadRoomMembers
 * queues a cacheable Volley request, and RoomRoomMembersListener fills the shared contacts list,
 * removes the current user from it, and notifies the adapter. Tapping a row puts that Contact in
 * the result under "contact" with RESULT_OK and finishes; the back button finishes without setting
 * a result. Swipe-to-refresh sends the same request again.
 */
package net.pellato.android.duxue.module.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

import java.io.Serializable;
import java.util.ArrayList;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.request.RoomRoomMembersRequest;
import net.pellato.android.duxue.entity.response.RoomRoomMembersResponse;
import net.pellato.android.duxue.module.chat.adapter.ContactListChoiceAdapter;

public class ChoiceContactActivity extends Activity implements View.OnClickListener {
    /**
     * Volley tag that VolleyUtil.addToRequestQueue attaches to this screen's requests.
     */
    private static final String TAG = ChoiceContactActivity.class.getSimpleName();
    private SwipeRefreshLayout refreshLayout;
    ImageView backButton;
    private LoadMoreListView listView;
    ContactListChoiceAdapter adapter;
    /**
     * The adapter shares this list by reference; the listener edits it in place and then calls
     * notifyDataSetChanged, so it must not be swapped for a new list.
     */
    ArrayList<Contact> contacts;

    int contactId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_choice_contacts);
        // The launching Intent must carry a Serializable Contact under "contact"; without it,
        // getId throws a NullPointerException.
        Contact contact = (Contact) getIntent().getSerializableExtra("contact");
        contactId = contact.getId();
        initViews();
        initData();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_top_bar_back);
        backButton.setOnClickListener(this);
        listView = (LoadMoreListView) findViewById(R.id.lmlv_contacts);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The position indexes contacts directly, which matches the rows because the
                // adapter displays this same list.
                Contact contact = contacts.get(position);
                data.putExtra("contact", (Serializable) contact);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // Resolves the theme's highlightedTextColor attribute to a resource id, so the refresh
        // spinner follows the active theme.
        int colorId = ThemeUtils.resolveThemeAttr(this, R.attr.highlightedTextColor).resourceId;
        refreshLayout.setColorSchemeResources(colorId);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRoomMembers(contactId);
            }
        });
    }

    private void initData() {
        loadRoomMembers(contactId);
        contacts = new ArrayList<Contact>();
        adapter = new ContactListChoiceAdapter(this, contacts);
        listView.setAdapter(adapter);
    }


    final void loadRoomMembers(int roomId) {
        RoomRoomMembersRequest request = new RoomRoomMembersRequest(roomId, new RoomRoomMembersListener());
        // Caching enables the onCache path, which shows a stored member list only when that list
        // is non-empty.
        request.setShouldCache(true);
        VolleyUtil.addToRequestQueue(request, TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            default:
                break;
        }
    }

    private class RoomRoomMembersListener implements ResponseListener {

        @Override
        public void onSuccess(Object response) {
            RoomRoomMembersResponse stuResponse = (RoomRoomMembersResponse) response;
            refreshMembers(stuResponse);
        }

        @Override
        public void onCache(Object response) {
            RoomRoomMembersResponse stuResponse = (RoomRoomMembersResponse) response;
            refreshMembersIfEmpty(stuResponse);

        }

        @Override
        public void onStart() {
            // Shown for both the first load and pull-to-refresh; onFinish2 hides it again.
            refreshLayout.setRefreshing(true);
        }

        // Applies the cached member list only when it holds members.
        public void refreshMembersIfEmpty(RoomRoomMembersResponse response) {
            if (response != null && response.getMembers() != null && response.getMembers().size() > 0) {
                contacts.clear();
                contacts.addAll(response.getMembers());
                // Removes only the first entry whose id equals the current user's, then stops; for
                // example, member ids 4, 7, 9 with current user 7 leave 4, 9.
                for (int i = 0; i < contacts.size(); i++) {
                    if (Common.getInstance().getCurrentUserId() == contacts.get(i).getId()) {
                        contacts.remove(i);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }

        public void refreshMembers(RoomRoomMembersResponse response) {
            // Unlike the cache path, this replaces the list even when the member list is empty; a
            // null member list makes addAll throw a NullPointerException.
            contacts.clear();
            contacts.addAll(response.getMembers());
            for (int i = 0; i < contacts.size(); i++) {
                if (Common.getInstance().getCurrentUserId() == contacts.get(i).getId()) {
                    contacts.remove(i);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onError(VolleyError error) {
            // The current list stays as it was; a toast is the only report of the failure.
            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFinish2() {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }
}
