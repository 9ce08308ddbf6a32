/*
 * Plays one video in a VideoView, taking its URL from the entry of Variables.lstSiteHistory at
 * Variables.SelectedPhotoIndex. onResume sets the listeners, media controller and URI each time
 * and seeks to the position that onPause stored. Playback starts automatically once the player is
 * prepared. The toolbar progress bar, shown while loading, is hidden again by onPrepared or
 * onError.
 */
package com.norledor.nmc.smartnashik;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.norledor.nmc.common.Constants;
import com.norledor.nmc.common.Variables;
import com.norledor.nmc.widgets.DrawerArrowDrawable;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class VideoViewerActivity extends AppCompatActivity implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {


    //region Members

    VideoView videoView;
    /**
     * Loading indicator, hidden once the player is prepared or reports an error.
     */
    ProgressBar videoProgress;
    /**
     * The same toolbar bar that setupViews hides; onResume shows it again while the video loads.
     */
    SmoothProgressBar smoothProgressBar;
    DrawerArrowDrawable drawerArrow;

    int selectedIndex = -1;
    /**
     * Playback position in milliseconds, saved by onPause and sought to in onResume. At 0 the
     * video starts from the beginning.
     */
    int savedPosition = 0;

    //endregion

    //region Apply Theme in Lollipop

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void applyStatusBarTheme() {
        if ( Constants.CURRENT_SDK >= Build.VERSION_CODES.LOLLIPOP ) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.dark_theme_color));
            window.setNavigationBarColor(getResources().getColor(R.color.dark_theme_color));
        }
    }

    //endregion

    //region Set up Views

    void setupViews() {
        ImageView homeImageView = findViewById(R.id.homeImageView);
        homeImageView.setImageDrawable(drawerArrow);
        homeImageView.setOnClickListener(homeClickListener);

        // Fixed at the end of its progress range, since this screen has no drawer.
        drawerArrow.setProgress(1f);

        ImageView drawerImageView = findViewById(R.id.drawerImageView);
        drawerImageView.setVisibility(View.GONE);

        RelativeLayout notificationLayout = findViewById(R.id.notificationLayout);
        notificationLayout.setVisibility(View.GONE);

        ImageView languageImageView = findViewById(R.id.languageImageView);
        languageImageView.setVisibility(View.GONE);

        SmoothProgressBar smoothProgressBar = findViewById(R.id.smoothProgressBar);
        smoothProgressBar.setVisibility(View.GONE);
    }

    //endregion

    //region Click Listeners

    View.OnClickListener homeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.homeImageView) {
                // onBackPressed already applies this transition; it is set again after returning.
                onBackPressed();
                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
            }
        }
    };

    //endregion

    //region Overriden Methods


    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity; the slide animation is applied after
        // it.
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
        finish();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_viewer);


        applyStatusBarTheme();

        Toolbar toolbar = findViewById(R.id.mainToolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);

        drawerArrow = new DrawerArrowDrawable(this) {
            @Override
            public boolean isLayoutRtl() {
                return false;
            }
        };

        setupViews();

        // Looked up once here; onResume, onPause and the player callbacks all use these fields.
        videoView = findViewById(R.id.videoView);
        smoothProgressBar = findViewById(R.id.smoothProgressBar);
        videoProgress = findViewById(R.id.videoProgress);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Both indicators are hidden so the screen does not keep showing loading after a failure.
        videoProgress.setVisibility(View.GONE);
        smoothProgressBar.setVisibility(View.GONE);
        Toast.makeText(this, R.string.error_video_playback, Toast.LENGTH_LONG).show();
        // Returning true marks the error as handled, so VideoView shows no dialog of its own and
        // the completion callback is not made.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position is read before pausing, so onResume can continue from the same point.
        savedPosition = videoView.getCurrentPosition();
        if (videoView.isPlaying())
            videoView.pause();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Playback begins as soon as the player is prepared, without the user tapping play.
        mediaPlayer.start();
        videoProgress.setVisibility(View.GONE);
        smoothProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listeners and a new MediaController are attached on every resume, together with the URI
        // below.
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(VideoViewerActivity.this);
        videoView.setOnErrorListener(VideoViewerActivity.this);
        videoView.setKeepScreenOn(true);
        MediaController mediaController = new MediaController(this);
        mediaController.setMediaPlayer(videoView);
        videoView.setMediaController(mediaController);
        videoView.requestFocus();

        // The list must be set and SelectedPhotoIndex in range, otherwise get throws. For example,
        // an index of 2 plays the third entry's MediaURL.
        String mediaURL = Variables.lstSiteHistory.get(Variables.SelectedPhotoIndex).MediaURL;
        videoView.setVideoURI(Uri.parse(mediaURL));
        // Places the video surface above the window so that other views do not cover it.
        videoView.setZOrderOnTop(true);
        smoothProgressBar.setVisibility(View.VISIBLE);

        if (videoView != null) {
            // Seeks to 0 on the first resume; after a pause, playback continues where it stopped.
            videoView.seekTo(savedPosition);
            videoView.requestFocus();
        }
    }

    //endregion
}
