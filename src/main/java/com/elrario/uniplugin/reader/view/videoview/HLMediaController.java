/*
 * Keeps the platform controller's views inside the layout and drives them by hand: show makes this
 * view visible, starts a once-a-second refresh loop and schedules an auto-hide, while hide stops
 * the loop. The player passed to setMediaPlayer is kept here because refresh reads its position,
 * duration, buffering and playing state. A title set before setAnchorView is stored and applied
 * when that call builds the title view.
 */
package com.elrario.uniplugin.reader.view.videoview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * The platform's media controls with a title, shown in place in the layout that holds this view.
 * A MediaController inflated from a layout has no floating window of its own, so showing, hiding
 * and the progress refresh are done here.
 */
public class HLMediaController extends MediaController {
    /**
     * Milliseconds that show() waits before hiding the controls again.
     */
    private static final int DEFAULT_TIMEOUT = 3000;
    private MediaPlayerControl mPlayer;
    private TextView mTitleView;
    private String mTitle;

    /**
     * Posted by show(timeout) and removed on every new show, so only the latest timeout counts.
     */
    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Reposts itself each second while visible; hide() removes it, and a run that still happens
     * afterwards stops reposting because isShowing is false.
     */
    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            refresh();
            if (isShowing()) {
                postDelayed(this, 1000);
            }
        }
    };

    public HLMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts hidden, so isShowing is false until show is called.
        setVisibility(GONE);
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        super.setMediaPlayer(player);
        // refresh reads the player through this field, and it does nothing until the field is set.
        mPlayer = player;
    }

    /**
     * The platform puts its controls into this view here; the title goes above them.
     */
    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(view);
        // Built after super.setAnchorView because the title goes into the container that call adds
        // as child 0; inserting at index 0 puts it before the controls.
        mTitleView = new TextView(getContext());
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setPadding(16, 8, 16, 0);
        mTitleView.setText(mTitle);
        ((ViewGroup) getChildAt(0)).addView(mTitleView, 0);
    }

    public void setTitle(String title) {
        mTitle = title;
        // Before setAnchorView there is no title view, so the title is only stored and shown once
        // that view is built.
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    @Override
    public void show(int timeout) {
        setVisibility(VISIBLE);
        // Removing before posting keeps a single refresh loop when show is called repeatedly; the
        // first refresh runs on the next message, not a second later.
        removeCallbacks(mRefresh);
        post(mRefresh);
        removeCallbacks(mHide);
        // A timeout of 0 leaves the controls visible until hide is called.
        if (timeout != 0) {
            postDelayed(mHide, timeout);
        }
    }

    @Override
    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
        // Stops the refresh loop; a pending mHide just sets GONE again when it runs.
        removeCallbacks(mRefresh);
    }

    @Override
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /** Brings the platform controls' play button, bar and times up to the player's state. */
    private void refresh() {
        if (mPlayer == null) {
            return;
        }
        // The controls are the platform's own views, looked up by their ids in the android
        // package; each lookup may give null, so each is checked.
        ImageButton pause = findViewById(platformId("pause"));
        if (pause != null) {
            pause.setImageResource(mPlayer.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        ProgressBar progress = findViewById(platformId("mediacontroller_progress"));
        if (progress != null && duration > 0) {
            // Scaled to a 0–1000 bar: 30000 ms into 120000 ms gives 250. The long multiply keeps
            // 1000 * position from overflowing int past about 35 minutes, and a duration of zero
            // or below skips the bar instead of dividing by it.
            progress.setProgress((int) (1000L * position / duration));
            // The buffer percentage 0–100 times 10 lands on the same 0–1000 scale.
            progress.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
        }
        TextView total = findViewById(platformId("time"));
        TextView current = findViewById(platformId("time_current"));
        if (total != null && current != null) {
            total.setText(time(duration));
            current.setText(time(position));
        }
    }

    private int platformId(String name) {
        // getIdentifier returns 0 when no id of that name exists.
        return getResources().getIdentifier(name, "id", "android");
    }

    private static String time(int ms) {
        // Negative times show as 00:00, and minutes are not wrapped into hours, so 3725000 ms
        // gives "62:05".
        int seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
