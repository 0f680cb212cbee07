/*
 * Plays a video from an http(s) URL or a local path in HLVideoView, with HLMediaController as its
 * controls, under a title bar showing the file name. setData checks the source, attaches the
 * controller, posts the source setup and starts playback. It also registers this fragment for the
 * view's callbacks, which hide the title bar during playback and in full screen and show it again
 * on pause or completion. A missing local file shows a toast and finishes the hosting activity, as
 * does the back button.
 */
package com.elrario.uniplugin.reader.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elrario.uniplugin.reader.R;
import com.elrario.uniplugin.reader.view.videoview.HLMediaController;
import com.elrario.uniplugin.reader.view.videoview.HLVideoView;

import io.dcloud.plugin.reader.utils.StringUtil;

import java.io.File;

public class VideoFragment extends AbsBaseFragment implements HLVideoView.VideoViewCallback {

  private final String mFileName;
  private boolean isFullscreen;
  View mVideoLayout;
  HLVideoView mVideoView;
  HLMediaController mMediaController;
  /**
   * Position in milliseconds taken in onPause while the video was playing.
   */
  private int mSeekPosition;

  ViewGroup mTitleLayout;
  private TextView mTvName;

  public VideoFragment(String filePath, String fileName) {
    super(filePath);
    mFileName = fileName;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_video, container, false);
    initView(view);
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setData();
  }

  private void initView(View view) {
    mVideoLayout=  view.findViewById(R.id.video_layout);
    mVideoView= view.findViewById(R.id.videoView);
    mMediaController= view.findViewById(R.id.media_controller);
    mTitleLayout=view.findViewById(R.id.title_bar);
    mTvName=view.findViewById(R.id.tv_name);

    mTitleLayout.setBackgroundResource(R.color.color_666666);
    view.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mActivity. finish();
      }
    });
  }

  private void setData() {
    // Accepts any path beginning with "http", in any case (which includes https), or any local
    // path that exists. Anything else ends the activity before the view is set up.
    if (!(StringUtil.getNoNullStr(mFilePath).toLowerCase().startsWith("http") ||  new File(mFilePath).exists())) {
      errorFinish("视频文件不存在!");
      return;
    }
    mVideoView.setMediaController(mMediaController);
    setVideoSource();
    mVideoView.setVideoViewCallback(this);
    // setVideoSource only posts its work, so this start() runs before the source is set.
    mVideoView.start();
    mMediaController.setTitle(mFileName);
    mTvName.setText(mFileName);
    mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      public void onCompletion(MediaPlayer mp) {
        mTitleLayout.setVisibility(View.VISIBLE);
      }
    });
  }

  private void errorFinish(String info) {
    Toast.makeText( mActivity, info, Toast.LENGTH_SHORT).show();
    mActivity. finish();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Records the position and pauses only if the video is currently playing. A video that is
    // already paused is left alone.
    if (null!=mVideoView && mVideoView.isPlaying()) {
      mSeekPosition = mVideoView.getCurrentPosition();
      mVideoView.pause();
    }
  }

  /**
   * 设置视频源：网络地址用URI，本地文件用路径
   */
  private void setVideoSource() {
    // Runs on the main thread after the current layout work, once the video layout is attached.
    mVideoLayout.post(new Runnable() {
      @Override
      public void run() {
        if (StringUtil.getNoNullStr(mFilePath).toLowerCase().startsWith("http")) {
          mVideoView.setVideoURI(Uri.parse(mFilePath));
        } else {
          File videoFile =  new File(mFilePath);
          // The local file is checked again because it may have been removed between setData and
          // this posted run.
          if (!videoFile.exists()) {
            errorFinish("视频文件不存在!");
          } else {
            mVideoView.setVideoPath(mFilePath);
          }
        }
        mVideoView.requestFocus();
      }
    });
  }

  /**
   * Hides the title bar in full screen and shows it otherwise.
   */
  @Override
  public void onScaleChange(boolean fullScreen) { // 全屏
    isFullscreen = fullScreen;
    mTitleLayout.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
  }

  @Override
  public void onPause(MediaPlayer mediaPlayer) { // 暂停
    mTitleLayout.setVisibility(View.VISIBLE);
  }

  @Override
  public void onStart(MediaPlayer mediaPlayer) { // 开始播放
    mTitleLayout.setVisibility(View.GONE);
  }

  @Override
  public void onBufferingStart(MediaPlayer mediaPlayer) { // 开始缓冲
  }

  @Override
  public void onBufferingEnd(MediaPlayer mediaPlayer) {
  }
}
