/*
 * Shows the list of messages fetched from the server, or a no-items text when none come back. The
 * view is inflated and the fetch started only on the first onCreateView; later calls return the
 * same cached view, so the list is not fetched again. The fetch runs on a background thread and
 * its result is applied on the UI thread, while a progress dialog created here and stored in
 * shared state is shown until then.
 */
package com.norledor.nmc.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norledor.nmc.adapter.NMCMessageRecycleViewAdapter;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.dal.DataDownloadServiceHelper;
import com.norledor.nmc.dialogs.CircularProgressDialog;
import com.norledor.nmc.smartnashik.R;

import java.util.List;

public class NewsFragment extends Fragment {
    View rootView;
    RecyclerView messagesRecyclerView;
    RecyclerView.LayoutManager layoutManager;

    TextView noItemTextView;

    NMCMessageRecycleViewAdapter messagesAdapter;

    public NewsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A cached view means the fragment is being shown again, so neither the layout nor the
        // message list is rebuilt.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_news, container, false);

            // Creates the shared progress dialog that this screen's fetch shows and dismisses;
            // other screens replace it with their own.
            Variables.ProgressDialog = new CircularProgressDialog(getActivity());

            messagesRecyclerView = rootView.findViewById(R.id.messagesRecyclerView);
            messagesRecyclerView.setHasFixedSize(true);

            layoutManager = new LinearLayoutManager(getActivity());
            messagesRecyclerView.setLayoutManager(layoutManager);

            noItemTextView = rootView.findViewById(R.id.noItemTextView);

            Variables.ProgressDialog.show();

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Fetched on a worker thread because Android forbids network calls on the main
                    // thread.
                    final List messages = DataDownloadServiceHelper.GetNMCMessages();

                    Activity activity = getActivity();
                    // If the fragment has been detached, the dialog is dismissed and the fetched
                    // messages are dropped.
                    if (activity == null) {
                        Variables.ProgressDialog.dismiss();
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null result and an empty list are treated alike: the no-items text
                            // is shown in place of the list.
                            if (messages != null && messages.size() > 0) {
                                messagesAdapter = new NMCMessageRecycleViewAdapter(NewsFragment.this, messages);
                                messagesRecyclerView.setAdapter(messagesAdapter);
                                noItemTextView.setVisibility(View.GONE);
                                messagesRecyclerView.setVisibility(View.VISIBLE);
                            } else {
                                noItemTextView.setVisibility(View.VISIBLE);
                                messagesRecyclerView.setVisibility(View.GONE);
                            }

                            Variables.ProgressDialog.dismiss();
                        }
                    });
                }
            });
            thread.start();
        } else {
            if (container != null) {
                // Android throws when a view that still has a parent is added again, so the cached
                // view is removed from the container before it is returned.
                container.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
