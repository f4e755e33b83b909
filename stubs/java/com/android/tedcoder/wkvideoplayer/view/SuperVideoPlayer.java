/*
 * Stand-in for SuperVideoPlayer of the wkvideoplayer library (com.android.tedcoder.wkvideoplayer),
 * which no package registry serves. Written from this app's callers: a view that plays a local
 * video file through the platform VideoView, with a control bar (MediaController) whose buttons
 * report to the app's VideoPlayCallbackImpl: play/pause (onPause when the user pauses), full
 * screen/small (onSwitchPageType), close (onCloseVideo); the end of the video calls onPlayFinish.
 */
package com.android.tedcoder.wkvideoplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

public class SuperVideoPlayer extends FrameLayout {

    public interface VideoPlayCallbackImpl {
        void onCloseVideo();

        void onSwitchPageType();

        void onPlayFinish();

        void onPause();
    }

    private static final long AUTO_HIDE_DELAY_MS = 3000;

    private final VideoView mVideoView;
    private final MediaController mController;
    private VideoPlayCallbackImpl mCallback;
    private boolean mAutoHideController;
    /** Playback asked for (the VideoView reports playing only once the file is prepared). */
    private boolean mPlaying;

    private final Runnable mHideController = new Runnable() {
        @Override
        public void run() {
            mController.setVisibility(View.GONE);
        }
    };

    public SuperVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);

        mVideoView = new VideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        mController = new MediaController(context);
        addView(mController, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));

        mVideoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showController();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mPlaying = false;
                mController.setPlaying(false);
                removeCallbacks(mHideController);
                mController.setVisibility(View.VISIBLE);
                if (mCallback != null) {
                    mCallback.onPlayFinish();
                }
            }
        });
        mController.playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlaying) {
                    pausePlay(true);
                    if (mCallback != null) {
                        mCallback.onPause();
                    }
                } else {
                    play();
                }
            }
        });
        mController.pageTypeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onSwitchPageType();
                }
            }
        });
        mController.closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onCloseVideo();
                }
            }
        });
    }

    public void setVideoPlayCallback(VideoPlayCallbackImpl callback) {
        mCallback = callback;
    }

    /** Hides the control bar a few seconds after playback starts or the video is touched. */
    public void setAutoHideController(boolean autoHide) {
        mAutoHideController = autoHide;
        if (!autoHide) {
            removeCallbacks(mHideController);
        }
    }

    public void setPageType(MediaController.PageType pageType) {
        mController.setPageType(pageType);
    }

    /** Loads the local file at path into the VideoView and starts playing it. */
    public void loadLocalVideo(String path) {
        mVideoView.setVideoPath(path);
        play();
    }

    /** Pauses playback; the control bar is shown when showController is true. */
    public void pausePlay(boolean showController) {
        mVideoView.pause();
        mPlaying = false;
        mController.setPlaying(false);
        removeCallbacks(mHideController);
        if (showController) {
            mController.setVisibility(View.VISIBLE);
        }
    }

    /** Stops playback and releases the video. */
    public void close() {
        removeCallbacks(mHideController);
        mVideoView.stopPlayback();
        mPlaying = false;
        mController.setPlaying(false);
    }

    private void play() {
        mVideoView.start();
        mPlaying = true;
        mController.setPlaying(true);
        showController();
    }

    private void showController() {
        mController.setVisibility(View.VISIBLE);
        removeCallbacks(mHideController);
        if (mAutoHideController && mPlaying) {
            postDelayed(mHideController, AUTO_HIDE_DELAY_MS);
        }
    }
}
