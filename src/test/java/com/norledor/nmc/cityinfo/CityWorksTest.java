package com.norledor.nmc.cityinfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.entities.SiteHistory;
import com.norledor.nmc.fragments.KnowOurWorksFragment;
import com.norledor.nmc.fragments.SiteDetailFragment;
import com.norledor.nmc.fragments.SiteListFragment;
import com.norledor.nmc.fragments.ViewHistoryFragment;
import com.norledor.nmc.smartnashik.PhotoViewerActivity;
import com.norledor.nmc.smartnashik.R;
import com.norledor.nmc.smartnashik.VideoViewerActivity;
import com.norledor.nmc.smartnashik.WelcomeViewActivity;
import com.norledor.nmc.start.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import standin.StandInServer;

/**
 * City works (home item 4): the filter, the site list, a site's details on the map and its
 * history with the photo and video viewers, on the stand-in works server (data/works.json).
 */
@RunWith(RobolectricTestRunner.class)
public class CityWorksTest {

    @Test
    public void filterSitesThenDetailsAndHistory() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("works-device");
        AppLauncher.openMenuItem(welcome, 4);
        KnowOurWorksFragment filter = Screens.waitForScreen(welcome, KnowOurWorksFragment.class);
        Spinner divisions = filter.getView().findViewById(R.id.divisionSpinner);
        Spinner wards = filter.getView().findViewById(R.id.wardSpinner);
        // The division list arrives from the server, so its five entries are awaited before the
        // ward count is read. Each ward count includes the "All" entry that the North case shows
        // alone.
        assertTrue(AppLauncher.waitFor(10, () -> divisions.getCount() == 5));
        assertEquals(6, wards.getCount());

        // East division narrows the wards to its two; then Public Works and ward 2.
        divisions.setSelection(1);
        AppLauncher.settle(welcome);
        assertEquals(3, wards.getCount());
        ((Spinner) filter.getView().findViewById(R.id.departmentSpinner)).setSelection(1);
        // Index 2 is the second ward of East, past the "All" entry.
        wards.setSelection(2);
        AppLauncher.settle(welcome);
        assertEquals("River Side", wards.getSelectedItem());
        filter.getView().findViewById(R.id.submitButton).performClick();

        SiteListFragment sites = Screens.waitForScreen(welcome, SiteListFragment.class);
        RecyclerView siteList = sites.getView().findViewById(R.id.siteRecyclerView);
        // The three filters together leave a single site.
        assertEquals(1, siteList.getAdapter().getItemCount());
        View site = Screens.row(welcome, siteList, 0);
        assertEquals("Ghat Road resurfacing", ((TextView) site.findViewById(R.id.siteNameTextView)).getText().toString());
        // The click is sent to parentLayout, the view inside the row that takes taps.
        site.findViewById(R.id.parentLayout).performClick();

        SiteDetailFragment details = Screens.waitForScreen(welcome, SiteDetailFragment.class);
        View detailView = details.getView();
        assertEquals("S-101", ((TextView) detailView.findViewById(R.id.siteIdTextView)).getText().toString());
        assertEquals("Public Works", ((TextView) detailView.findViewById(R.id.departmentTextView)).getText().toString());
        // The ward text joins the ward number and its name with " - ".
        assertEquals("2 - River Side", ((TextView) detailView.findViewById(R.id.wardTextView)).getText().toString());
        assertEquals("4275000", ((TextView) detailView.findViewById(R.id.tenderedCostTextView)).getText().toString());
        // The map is a child fragment of the detail screen, found through its child fragment
        // manager.
        SupportMapFragment map = (SupportMapFragment) details.getChildFragmentManager().findFragmentById(R.id.map);
        assertEquals(View.VISIBLE, map.getView().getVisibility());
        // A one-element array holds the map, because the lambda can only write to an effectively
        // final variable. The callback only runs once the looper settles.
        GoogleMap[] shownMap = new GoogleMap[1];
        map.getMapAsync(ready -> shownMap[0] = ready);
        AppLauncher.settle(welcome);
        // The camera target must equal the site's coordinates to within 1e-9 degrees.
        assertEquals(19.9981, shownMap[0].getCameraPosition().target.latitude, 1e-9);
        assertEquals(73.7897, shownMap[0].getCameraPosition().target.longitude, 1e-9);

        // The history opens on the first status; "Work in progress" has a video, then two photos.
        detailView.findViewById(R.id.viewHistoryButton).performClick();
        ViewHistoryFragment history = Screens.waitForScreen(welcome, ViewHistoryFragment.class);
        RecyclerView media = history.getView().findViewById(R.id.siteHistoryRecyclerView);
        // The history opens on the first status, which has one media item.
        assertTrue(AppLauncher.waitFor(10, () -> media.getAdapter().getItemCount() == 1));
        ((Spinner) history.getView().findViewById(R.id.projectStatusSpinner)).setSelection(1);
        // Changing the status reloads the media for "Work in progress": a video at row 0 and two
        // photos after it.
        assertTrue(AppLauncher.waitFor(10, () -> media.getAdapter().getItemCount() == 3));

        // Row 1 is the first photo. The pager's current item indexes
        // Variables.lstSiteHistoryImages, so the photo tapped must be the one the viewer shows
        // first.
        Screens.row(welcome, media, 1).performClick();
        Intent photo = AppLauncher.waitForNextActivity(1);
        assertEquals(PhotoViewerActivity.class.getName(), photo.getComponent().getClassName());
        PhotoViewerActivity viewer = AppLauncher.open(photo);
        ViewPager pager = viewer.findViewById(R.id.photoViewerPager);
        assertEquals("http://works.civicportal.example/uploads/site-progress.png",
                Variables.lstSiteHistoryImages.get(pager.getCurrentItem()));

        Screens.row(welcome, media, 0).performClick();
        // Row 0 is the video. Its URL reaches the VideoView, read back through the shadow.
        VideoViewerActivity video = AppLauncher.open(AppLauncher.waitForNextActivity(1));
        assertEquals("http://works.civicportal.example/uploads/ghat-road-progress.mp4",
                shadowOf((VideoView) video.findViewById(R.id.videoView)).getVideoURIString());

        // Another screen from the drawer, then Back: the history shows again.
        AppLauncher.openDrawerItem(welcome, R.id.aboutUsLayout);
        welcome.onBackPressed();
        // The item count of 3 shows that the history came back with its second status still
        // selected, not reset to the first.
        assertEquals(3, Screens.waitForScreen(welcome, ViewHistoryFragment.class).getView()
                .<RecyclerView>findViewById(R.id.siteHistoryRecyclerView).getAdapter().getItemCount());
    }

    /**
     * A site whose details cannot be fetched: the message, and the screen usable again.
     */
    @Test
    public void siteDetailsNotReached() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("works-down-device");
        AppLauncher.openMenuItem(welcome, 4);
        KnowOurWorksFragment filter = Screens.waitForScreen(welcome, KnowOurWorksFragment.class);
        assertTrue(AppLauncher.waitFor(10, () -> ((Spinner) filter.getView().findViewById(R.id.divisionSpinner)).getCount() == 5));
        // Submitting with the filters untouched lists all three sites.
        filter.getView().findViewById(R.id.submitButton).performClick();
        RecyclerView siteList = Screens.waitForScreen(welcome, SiteListFragment.class).getView().findViewById(R.id.siteRecyclerView);
        assertEquals(3, siteList.getAdapter().getItemCount());

        // The server stops after the list has loaded, so only the detail request for the tapped
        // site fails.
        StandInServer.stop();
        Screens.row(welcome, siteList, 0).performClick();
        assertTrue(AppLauncher.waitFor(10, () -> welcome.getString(R.string.error_site_detail).equals(ShadowToast.getTextOfLatestToast())));
        // After the failure the shared progress dialog must be hidden again, and the list must
        // stay on screen.
        assertFalse(Variables.ProgressDialog.isShowing());
        assertTrue(Screens.shown(welcome) instanceof SiteListFragment);
    }

    /**
     * A division with no wards yet (North): the ward list keeps only its "All" entry.
     */
    @Test
    public void divisionWithoutWards() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("works-north-device");
        AppLauncher.openMenuItem(welcome, 4);
        KnowOurWorksFragment filter = Screens.waitForScreen(welcome, KnowOurWorksFragment.class);
        Spinner divisions = filter.getView().findViewById(R.id.divisionSpinner);
        assertTrue(AppLauncher.waitFor(10, () -> divisions.getCount() == 5));
        // Index 4, the last division, is North, which has no wards.
        divisions.setSelection(4);
        AppLauncher.settle(welcome);
        assertEquals(1, ((Spinner) filter.getView().findViewById(R.id.wardSpinner)).getCount());
    }

    /**
     * A site tapped while a data download runs: the screen stays, without the progress dialog.
     */
    @Test
    public void siteTappedWhileDataDownloads() throws Exception {
        WelcomeViewActivity welcome = AppLauncher.registeredWelcome("works-busy-device");
        AppLauncher.openMenuItem(welcome, 4);
        KnowOurWorksFragment filter = Screens.waitForScreen(welcome, KnowOurWorksFragment.class);
        assertTrue(AppLauncher.waitFor(10, () -> ((Spinner) filter.getView().findViewById(R.id.divisionSpinner)).getCount() == 5));
        filter.getView().findViewById(R.id.submitButton).performClick();
        RecyclerView siteList = Screens.waitForScreen(welcome, SiteListFragment.class).getView().findViewById(R.id.siteRecyclerView);

        // This local broadcast marks a data download as running. A site tapped after it gets the
        // download-in-progress toast instead of a detail request.
        LocalBroadcastManager.getInstance(welcome).sendBroadcast(new Intent("Download_Request").putExtra("Service_Started", "STARTED"));
        Screens.row(welcome, siteList, 0).performClick();
        assertTrue(AppLauncher.waitFor(10, () -> welcome.getString(R.string.data_download_progress).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(Variables.ProgressDialog.isShowing());
    }

    /**
     * A video that cannot be played: the loading bars go and the message shows.
     */
    @Test
    public void videoNotPlayable() throws Exception {
        // Only a fresh process is set up, with no registration, because the viewer is built
        // directly rather than reached through the screens.
        AppLauncher.newProcess("works-video-device");
        SiteHistory video = new SiteHistory();
        video.MediaURL = "http://works.civicportal.example/uploads/missing.mp4";
        // The viewer takes its video from Variables.lstSiteHistory, so the list is set before the
        // activity is built.
        Variables.lstSiteHistory = Collections.singletonList(video);
        VideoViewerActivity viewer = Robolectric.buildActivity(VideoViewerActivity.class).setup().get();
        // The VideoView's error listener is called by hand with MEDIA_ERROR_UNKNOWN, since nothing
        // is really played here.
        shadowOf((VideoView) viewer.findViewById(R.id.videoView)).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(View.GONE, viewer.findViewById(R.id.videoProgress).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.smoothProgressBar).getVisibility());
        assertEquals(viewer.getString(R.string.error_video_playback), ShadowToast.getTextOfLatestToast());
    }
}
