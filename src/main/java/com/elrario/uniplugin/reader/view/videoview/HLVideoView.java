/*
 * Wraps VideoView so that a VideoViewCallback hears about start, pause and buffering. The prepared
 * listener saves the MediaPlayer that later start and pause reports pass on, and that value is
 * null before preparation. Buffering is read from the info listener.
 */
package com.elrario.uniplugin.reader.view.videoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that tells its callback when playback starts or pauses and when buffering starts
 * or ends.
 */
public class HLVideoView extends VideoView {
    private VideoViewCallback mVideoViewCallback;
    private MediaPlayer mMediaPlayer;

    public HLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Installed in the constructor, so this listener holds the view's only prepared-listener
        // slot from the start.
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mMediaPlayer = mp;
            }
        });
        setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (mVideoViewCallback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    mVideoViewCallback.onBufferingStart(mp);
                } else if (mVideoViewCallback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    mVideoViewCallback.onBufferingEnd(mp);
                }
                // Reports the info as not handled.
                return false;
            }
        });
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        mVideoViewCallback = callback;
    }

    /**
     * Before the video is prepared this only asks for playback, which starts (and is reported)
     * once the video is ready.
     */
    @Override
    public void start() {
        super.start();
        // Checked after super.start so the callback fires only when the player is really playing.
        if (mVideoViewCallback != null && isPlaying()) {
            mVideoViewCallback.onStart(mMediaPlayer);
        }
    }

    @Override
    public void pause() {
        super.pause();
        // Reported on every call, even if nothing was playing, and mMediaPlayer may still be null
        // here.
        if (mVideoViewCallback != null) {
            mVideoViewCallback.onPause(mMediaPlayer);
        }
    }

    /**
     * Implementers get the prepared MediaPlayer, or null when the event comes before preparation.
     */
    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void onPause(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);
    }
}
