/*
 * Covers the news screen and the device's message box under Robolectric. The first test lists the
 * server's news, opens a news photo, then saves two notifications through NotificationManager. It
 * then starts a new process, so the toolbar badge is counted from storage, and opens the box,
 * which lists newest first and leaves no unread notifications. The second test saves a
 * notification while an empty box is open and announces it with the DISPLAY_MESSAGE broadcast,
 * which the box must pick up. The third test counts the app's receivers for that broadcast before
 * opening news and after destroying it; the two counts must match.
 */
package com.norledor.nmc.cityinfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norledor.nmc.bl.NotificationManager;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.entities.MultiMediaNotification;
import com.norledor.nmc.smartnashik.MessageActivity;
import com.norledor.nmc.smartnashik.NewsActivity;
import com.norledor.nmc.smartnashik.PhotoViewerActivity;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;
import com.norledor.nmc.start.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * News (home item 17) from the server's message list (data/news.json), and the message box that
 * the toolbar's badge opens, listing the notifications stored on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsAndMessagesTest {

    @Test
    public void newsThenStoredMessages() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("news-device");
        AppLauncher.openMenuItem(welcome, 17);
        // News opens as its own activity, so its intent is caught and the activity is built from
        // it.
        Intent newsIntent = AppLauncher.waitForNextActivity(1);
        assertEquals(NewsActivity.class.getName(), newsIntent.getComponent().getClassName());
        NewsActivity news = AppLauncher.open(newsIntent);
        RecyclerView messages = news.findViewById(R.id.messagesRecyclerView);
        // The adapter stays null until the news arrives, so it is checked before its count.
        assertTrue(AppLauncher.waitFor(10, () -> messages.getAdapter() != null && messages.getAdapter().getItemCount() == 3));
        // Settling lays out the rows, so that findViewByPosition returns a view rather than null.
        AppLauncher.settle(news);
        View first = messages.getLayoutManager().findViewByPosition(0);
        assertTrue(((TextView) first.findViewById(R.id.messageTextView)).getText().toString().startsWith("Water supply in the East division"));
        // The expected text is formatted with the same pattern and the default locale and time
        // zone, so the check holds in any zone.
        assertEquals(new SimpleDateFormat("dd MMM yyyy hh:mm aa").format(new Date(1704439800000L)),
                ((TextView) first.findViewById(R.id.dateTextView)).getText().toString());
        first.performClick();
        assertEquals(PhotoViewerActivity.class.getName(), AppLauncher.waitForNextActivity(1).getComponent().getClassName());
        // Tapping a news item with an image opens the photo viewer and leaves that item's images
        // in Variables.lstSiteHistoryImages.
        assertEquals(Arrays.asList("http://works.civicportal.example/uploads/news-1.png"), Variables.lstSiteHistoryImages);

        for (String text : new String[] {"Your complaint 1201 was registered", "Your complaint 1202 was registered"}) {
            MultiMediaNotification stored = new MultiMediaNotification();
            stored.Message = text;
            new NotificationManager().SaveMediaNotification(stored);
        }
        AppLauncher.newProcess("news-device");
        welcome = AppLauncher.start();
        // The badge shows the two notifications saved before the restart.
        assertEquals("2", ((TextView) welcome.findViewById(R.id.notificationCountTextView)).getText().toString());
        welcome.findViewById(R.id.notificationLayout).performClick();
        MessageActivity box = AppLauncher.open(AppLauncher.waitForNextActivity(1));
        RecyclerView stored = box.findViewById(R.id.notificationRecyclerView);
        assertEquals(2, stored.getAdapter().getItemCount());
        AppLauncher.settle(box);
        // Position 0 holds the notification saved last, so the box lists newest first.
        assertEquals("Your complaint 1202 was registered",
                ((TextView) stored.getLayoutManager().findViewByPosition(0).findViewById(R.id.receiptTextView)).getText().toString());
        // Opening the box marks every stored notification as read, so the unread count drops to
        // zero.
        assertEquals(0, new NotificationManager().GetUnreadMediaNotificationCount());
    }

    /**
     * A message stored and announced while the box is open shows in it, also when the box
     * opened empty.
     */
    @Test
    public void messageArrivingInAnOpenEmptyBox() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("inbox-device");
        welcome.findViewById(R.id.notificationLayout).performClick();
        MessageActivity box = AppLauncher.open(AppLauncher.waitForNextActivity(1));
        RecyclerView stored = box.findViewById(R.id.notificationRecyclerView);
        // With nothing stored, the box shows its empty text.
        assertEquals(View.VISIBLE, box.findViewById(R.id.noNotificationTextView).getVisibility());

        MultiMediaNotification arrived = new MultiMediaNotification();
        arrived.Message = "Your complaint 1301 was registered";
        // The notification is saved before the broadcast is sent, and the extra notification_saved
        // is true, so the box can reload from storage.
        new NotificationManager().SaveMediaNotification(arrived);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.norledor.nmc.smartnashik.DISPLAY_MESSAGE")
                .putExtra("notification_saved", true).putExtra("msg", arrived.Message));
        AppLauncher.settle(box);
        // The list must show with the new notification, even though the box opened with nothing in
        // it.
        assertEquals(View.VISIBLE, stored.getVisibility());
        assertEquals(1, stored.getAdapter().getItemCount());
        assertEquals(arrived.Message, ((TextView) stored.getLayoutManager().findViewByPosition(0).findViewById(R.id.receiptTextView)).getText().toString());
    }

    /**
     * The news screen, once closed, no longer listens for messages.
     */
    @Test
    public void closedNewsStopsListening() throws Exception {
        AppLauncher.registeredWelcome("news-closed-device");
        Intent message = new Intent("com.norledor.nmc.smartnashik.DISPLAY_MESSAGE");
        // The receivers already registered for the message action give the baseline for the count
        // after the news screen closes.
        int listening = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(message).size();
        ActivityController<NewsActivity> news = Robolectric.buildActivity(NewsActivity.class).setup();
        RecyclerView messages = news.get().findViewById(R.id.messagesRecyclerView);
        // A set adapter shows that the news screen has finished starting up before it is
        // destroyed.
        assertTrue(AppLauncher.waitFor(10, () -> messages.getAdapter() != null));
        news.destroy();
        // Back at the baseline count means the news screen removed its receiver when it was
        // destroyed.
        assertEquals(listening, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(message).size());
    }
}
