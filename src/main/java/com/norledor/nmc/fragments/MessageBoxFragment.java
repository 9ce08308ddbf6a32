/*
 * Shows the stored multimedia notifications in a vertical RecyclerView and switches between the
 * list and a "no notification" text view depending on whether the list is empty. The list is held
 * in the public static lstMediaNotifications and is reloaded through the app's own
 * NotificationManager on view creation, on refresh and when a notification arrives; the last two
 * then tell the adapter to redraw.
 */
package com.norledor.nmc.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norledor.nmc.adapter.NotificationRecycleViewAdapter;
import com.norledor.nmc.bl.NotificationManager;
import com.norledor.nmc.entities.MultiMediaNotification;
import com.norledor.nmc.smartnashik.R;

import java.util.List;

public class MessageBoxFragment extends Fragment {
    View rootView;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Because it is static, reloading it from any instance replaces the list for every instance.
     */
    public static List<MultiMediaNotification> lstMediaNotifications;
    NotificationRecycleViewAdapter adapter;
    NotificationManager notificationManager = new NotificationManager();

    /**
     * Must run only after onCreateView, since it uses rootView, recyclerView and adapter, and
     * while the fragment is attached, because of getActivity. It shows the list whatever its size,
     * then marks the notifications updated and cancels all of this app's notifications in the
     * status bar.
     */
    public void RefreshViewIfNotificationComes() {
        lstMediaNotifications = notificationManager.GetMediaNotifications(true);
        recyclerView.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.noNotificationTextView).setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        notificationManager.UpdateMediaNotifications();

        // Fully qualified because the simple name NotificationManager already refers to the app's
        // own class.
        android.app.NotificationManager systemNotificationManager = (android.app.NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        systemNotificationManager.cancelAll();
    }

    View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Hides the tapped control itself before reloading. Unlike
            // RefreshViewIfNotificationComes, this path does not mark the notifications updated.
            view.setVisibility(View.GONE);
            lstMediaNotifications = notificationManager.GetMediaNotifications(true);
            if (lstMediaNotifications.size() > 0) {
                rootView.findViewById(R.id.noNotificationTextView).setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.noNotificationTextView).setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_message_box, container, false);
        lstMediaNotifications = notificationManager.GetMediaNotifications(true);
        recyclerView = rootView.findViewById(R.id.notificationRecyclerView);
        // Tells RecyclerView that content changes do not change its own size, so it can skip a
        // full layout pass.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);

        // The adapter is set even on an empty list, which RefreshViewIfNotificationComes fills
        // later; notifications are marked updated only when the list is non-empty.
        adapter = new NotificationRecycleViewAdapter(this);
        recyclerView.setAdapter(adapter);
        if (lstMediaNotifications.size() > 0) {
            rootView.findViewById(R.id.noNotificationTextView).setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            notificationManager.UpdateMediaNotifications();
        } else {
            rootView.findViewById(R.id.noNotificationTextView).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
