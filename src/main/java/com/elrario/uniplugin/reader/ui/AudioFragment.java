/*
 * Plays one local or remote audio file with MediaPlayer and drives a seek bar and three buttons.
 * onCreateView binds the views, then onActivityCreated calls loadData, which prepares the player,
 * starts a 10 ms Timer that copies the play position into the seek bar, wires the buttons and
 * registers a call-state listener. mPlayer is shared between the UI thread and the Timer thread.
 * onDestroyView cancels the timer, releases the player and unregisters the phone listener. An
 * incoming call stops playback and stores the position. When the phone returns to idle, playback
 * starts again from that position.
 */
package com.elrario.uniplugin.reader.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import com.elrario.uniplugin.reader.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AudioFragment extends AbsBaseFragment {

    private static final String TAG = "AudioFragment";
    private MediaPlayer mPlayer;
    private SeekBar skbProgress;
    private Button playBtn, stopBtn;
    private Button replayBtn;
    /**
     * Milliseconds saved when a call rings while audio is playing. 0 means there is nothing to
     * resume.
     */
    private int playPosition;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private MyPhoneListener mPhoneListener;

    public AudioFragment(String filePath) {
        super(filePath);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio, container, false);
        skbProgress = view.findViewById(R.id.seekBar);
        playBtn = view.findViewById(R.id.btn_play);
        stopBtn = view.findViewById(R.id.btn_stop);
        replayBtn = view.findViewById(R.id.btn_replay);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    public void loadData() {
        try {
            // The seek bar exists only after onCreateView. Without it no player or timer is
            // created, but the listeners are still set up.
            if (null != skbProgress) {
                mPlayer = new MediaPlayer();
                try {
                    mPlayer.setDataSource(mFilePath);
                    mPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    // An unprepared player can't play, seek or stop, so the controls are left
                    // without one.
                    mPlayer.release();
                    mPlayer = null;
                    // Returning here also skips initListener and the phone listener, so the
                    // buttons do nothing.
                    return;
                }
                // The seek bar's range is the duration in milliseconds, so a progress value is a
                // position that can be passed straight to seekTo.
                skbProgress.setMax(mPlayer.getDuration());
                mTimer = new Timer();
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // mPlayer is set to null in onDestroyView; the check stops a tick that
                        // follows it, and the local copy and the catch one that is still running
                        // when it releases the player.
                        MediaPlayer player = mPlayer;
                        if (player == null)
                            return;
                        try {
                            if (player.isPlaying()) {
                                skbProgress.setProgress(player.getCurrentPosition());
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                };
                // The task starts at once and repeats every 10 ms on the Timer's own thread, not
                // the UI thread.
                mTimer.schedule(mTimerTask, 0, 10);
            }
            initListener();
            TelephonyManager teleManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
            mPhoneListener = new MyPhoneListener();
            teleManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Needs a non-null mPlayer, because the completion listener is set on it directly.
     */
    private void initListener() {
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    // The button label names the action the next tap will take: "播放" while paused
                    // and "暂停" while playing.
                    if (mPlayer.isPlaying()) {
                        mPlayer.pause();
                        playBtn.setText("播放");
                    } else {
                        mPlayer.start();
                        playBtn.setText("暂停");
                    }
                }
            }
        });

        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mPlayer != null) {
                        // Uses pause plus seekTo(0) instead of stop. A stopped player must be
                        // prepared again before start, but a paused one can be started again by
                        // the play button.
                        mPlayer.pause();
                        mPlayer.seekTo(0);
                        skbProgress.setProgress(0);
                        playBtn.setText("播放");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        replayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    // Replay goes through play(0), which resets and prepares the player again.
                    play(0);
                }
            }
        });
        // 当播放器播放完毕后，回调该方法执行重新播放操作
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                skbProgress.setProgress(0);
                playBtn.setText("暂停");
                // A completed player starts again from the beginning without a new prepare.
                mp.seekTo(0);
                mPlayer.start();
            }
        });

        skbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is in milliseconds because the seek bar's max is the duration. Dragging
                // to 30000 therefore seeks to 30 s.
                mPlayer.seekTo(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

    }

    /**
     * reset() returns the player to its idle state so that setDataSource can be called again. This
     * also works after the ringing handler has stopped the player. play itself never calls start.
     * Starting and seeking are left to MyPreparedListener.
     */
    private void play(int currentTime) {
        try {
            mPlayer.reset();// 把各项参数恢复到初始状态
            mPlayer.setDataSource(mFilePath);
            mPlayer.prepare(); // 进行缓冲
            skbProgress.setMax(mPlayer.getDuration());
            mPlayer.setOnPreparedListener(new MyPreparedListener(currentTime)); // 注册一个监听器
            playBtn.setText("暂停");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mTimer != null) {
            // The timer is cancelled before the player is released, so no new tick begins after
            // this. The null check in the task covers a tick that is already running.
            mTimer.cancel();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        if (mPhoneListener != null) {
            TelephonyManager teleManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
            // LISTEN_NONE unregisters the listener. Without this call, the telephony service would
            // keep calling into a fragment whose player is gone.
            teleManager.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
            mPhoneListener = null;
        }
    }

    /**
     * 当MediaPlayer对象调用prepare()方法后会执行该方法
     */
    private final class MyPreparedListener implements MediaPlayer.OnPreparedListener {
        /**
         * Shadows the outer playPosition field. This listener keeps its own copy of the position
         * passed to play.
         */
        private int playPosition; // 覆盖, 记录播放位置

        public MyPreparedListener(int playPosition) {

            this.playPosition = playPosition;

        }

        @Override
        public void onPrepared(MediaPlayer player) {

            // Starts mPlayer, the field, not the player argument. Both refer to the same object as
            // long as play was called on mPlayer.
            mPlayer.start(); // 开始播放

            if (playPosition > 0) { // 如果音乐不是从头开始播放

                // The seek comes after start. A position of 0 plays from the beginning with no
                // seek.
                mPlayer.seekTo(playPosition);

            }

        }

    }

    /**
     * 手机状态侦听器，当有电话拨入时让MediaPlayer暂停
     */

    private final class MyPhoneListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            switch (state) {

                case TelephonyManager.CALL_STATE_RINGING:// 电话拨入状态 把音乐的播放位置记录下来,并把音乐暂停掉

                    if (mPlayer.isPlaying()) {

                        playPosition = mPlayer.getCurrentPosition();

                        // stop leaves the player unprepared. Resuming therefore goes through play,
                        // which calls reset and prepare. If the call arrives while audio is
                        // paused, nothing is saved.
                        mPlayer.stop();

                    }

                    break;

                case TelephonyManager.CALL_STATE_IDLE: // 电话空闲状态 此状态唤醒音乐播放 从上一次暂停的位置开始播放

                    // Example: ringing at 42000 ms stores 42000. On idle, play(42000) prepares the
                    // file again, the prepared listener starts playback and seeks to 42000, and
                    // the field is cleared to 0 so that a later idle does not resume again.
                    if (playPosition > 0 && mFilePath != null) {

                        play(playPosition);

                        playPosition = 0;

                    }

                    break;

            }

        }

    }
}
