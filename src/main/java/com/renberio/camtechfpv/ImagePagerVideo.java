/*
 * Plays the video whose address arrives in the launching intent, drawing frames from an lxAVPlayer
 * into an lgXxhView under top and bottom control bars that hide themselves. The player reports
 * back through the AVPlayerInterface methods. The stream callback stores the current time and
 * duration in fields and sends message 102, and the Handler then updates the seek bar and time
 * labels. Tapping the video toggles the bars, and a 4-second hideControlsTask hides them again.
 * The player must be created and get this activity as Interface before playback starts, and
 * onDestroy detaches, stops and releases it.
 */
package com.renberio.camtechfpv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lcfld.nehemehawk.R;
import com.garsaTro.lgXxhView;
import com.briviLio.lxAVPlayer;

import java.util.Locale;

import unnamed.UiUtils;

public class ImagePagerVideo extends Activity implements View.OnClickListener, lxAVPlayer.AVPlayerInterface {
    /**
     * Key under which the launching intent carries the address that onCreate reads and passes to
     * startPlayback.
     */
    public static String EXTRA_VIDEO_URL = "VIDEO_URL";
    lxAVPlayer player = null;
    private FrameLayout videoLayout;
    private TextView playTimeText, totalTimeText, videoNameText;
    private ImageView playButton, backButton;
    View topLayout;
    View bottomLayout;
    private TextView loadingText;
    SeekBar progressBar;
    private lgXxhView videoView;
    /**
     * A drag pauses the player and suspends auto-hide. On release the player seeks to the chosen
     * progress, resumes, and re-arms the 4-second hide timer. The bar's max is the duration in
     * milliseconds (set by message 102), so progress is a position in milliseconds.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags update the label here. Programmatic setProgress calls from message
            // 102 also fire this callback with fromUser false, and that message sets the label
            // itself.
            if (fromUser) {
                progressBar.setProgress(progress);
                // Uses the last duration stored by the stream callback, so dragging to 65000 ms of
                // a 200000 ms clip shows "01:05/03:20".
                updateTimeText(progress, durTimeMs);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            player.PausePlay();
            handler.removeCallbacks(hideControlsTask);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            player.SeekTimeMs(seekBar.getProgress());
            updateTimeText(seekBar.getProgress(), durTimeMs);
            player.ContinuePlay();
            handler.postDelayed(hideControlsTask, 4000);
        }
    };

    /**
     * Fires 4 s after it is posted. Every posting site first removes pending copies, or runs after
     * a drag start that removed them, so one toggle is queued at most.
     */
    Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            toggleControls();
        }
    };

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    toggleControls();
                    break;

                case 111:
                    player.StopPlay();
                    finish();
                    break;

                case 101: {
                    totalTimeText.setText(UiUtils.formatDuration(player.GetDurTimeMs()) + "");
                    break;
                }
                case 102: {
                    // Refreshes only while the player reports Start, so a paused clip keeps its
                    // bar where it stopped.
                    if (player.PlayState() == lxAVPlayer.Ste.Start) {
                        updateTimeText(player.GetCurTimeMs(), player.GetDurTimeMs());
                        // The range is the duration in milliseconds narrowed to int, which matches
                        // the milliseconds the seek listener passes to SeekTimeMs.
                        progressBar.setMax((int) durTimeMs);
                        progressBar.setProgress((int) curTimeMs);
                        totalTimeText.setText(UiUtils.formatDuration(player.GetDurTimeMs()) + "");
                    }
                    break;
                }
            }
        }
    };
    /**
     * Mirrors the play button. setPlayIcon rewrites it on player state callbacks, so it follows
     * the actual state.
     */
    private boolean playing = true;

    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true claims the whole gesture so ACTION_UP arrives, and acting only on UP
            // gives one toggle per tap.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                toggleControls();
            }
            return true;
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_videoplayer);
        player = new lxAVPlayer(this);
        player.Interface = this;

        playTimeText = findViewById(R.id.reviewplay_time);
        totalTimeText = findViewById(R.id.reviewtotal_time);
        playButton = findViewById(R.id.reviewplay_btn);
        progressBar = findViewById(R.id.reviewseekbar);
        videoNameText = findViewById(R.id.reviewvideonames);
        videoView = findViewById(R.id.reviewv1);
        topLayout = findViewById(R.id.reviewvideo_top_layout);
        bottomLayout = findViewById(R.id.reviewvideo_bottom_layout);
        videoLayout = findViewById(R.id.reviewvideolayout);
        loadingText = findViewById(R.id.loading);
        backButton = findViewById(R.id.reviewvideoback_btn);
        // Sizes are in design units scaled by shortSide / designHeight. With shortSide twice
        // designHeight, a 60-unit bar becomes 120 px.
        float height, back, name;
        if (UiUtils.isLargeScreen(this)) {
            height = 50;
            back = 40;
            name = 28;
        } else {
            height = 60;
            back = 50;
            name = 30;
        }
        topLayout.getLayoutParams().height = (int) (MyApplication.shortSide * (height / MyApplication.designHeight));
        backButton.getLayoutParams().width = (int) (MyApplication.shortSide * (back / MyApplication.designHeight));
        backButton.getLayoutParams().height = (int) (MyApplication.shortSide * (back / MyApplication.designHeight));
        videoNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.shortSide * (name / MyApplication.designHeight));

        videoNameText.setText("视频播放");

        String videoUrl = getIntent().getStringExtra(EXTRA_VIDEO_URL);
        // With no address nothing plays, and the seek bar gets no listener, so drags never reach
        // the player.
        if (videoUrl != null) {
            startPlayback(videoUrl);
            progressBar.setOnSeekBarChangeListener(seekListener);
        }


        videoView.setOnTouchListener(touchListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void startPlayback(String videoUrl) {
        Log.e("url", "url = " + videoUrl);
        if (videoUrl == null) return;
        player.StartPlay(-1, videoUrl);

        // Arms the auto-hide so the bars shown at launch disappear after 4 s unless the user
        // touches them.
        videoView.requestFocus();
        handler.removeCallbacks(hideControlsTask);
        handler.postDelayed(hideControlsTask, 4000);
        videoLayout.setOnTouchListener(touchListener);
    }

    /**
     * The top bar's visibility decides the direction, and both bars are always changed together.
     */
    private void toggleControls() {
        if (topLayout.getVisibility() == View.VISIBLE) {
            // clearAnimation cancels a half-played entry animation, so a quick second tap starts
            // the exit from a settled state.
            topLayout.clearAnimation();
            Animation top = AnimationUtils.loadAnimation(this, R.anim.option_leave_from_top);
            top.setAnimationListener(new EmptyAnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    // GONE is set only when the exit animation ends, so the slide-out remains
                    // visible.
                    topLayout.setVisibility(View.GONE);
                }
            });
            topLayout.startAnimation(top);

            bottomLayout.clearAnimation();
            Animation down = AnimationUtils.loadAnimation(this, R.anim.option_leave_from_bottom);
            down.setAnimationListener(new EmptyAnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    bottomLayout.setVisibility(View.GONE);
                }
            });
            bottomLayout.startAnimation(down);

            // Nothing is left to hide, so any pending auto-hide is dropped.
            handler.removeCallbacks(hideControlsTask);
        } else {
            // Made VISIBLE before animating so the entry slide is drawn, after which the 4-second
            // countdown restarts.
            topLayout.setVisibility(View.VISIBLE);
            topLayout.clearAnimation();
            Animation top = AnimationUtils.loadAnimation(this, R.anim.option_entry_from_top);
            topLayout.startAnimation(top);

            bottomLayout.setVisibility(View.VISIBLE);
            bottomLayout.clearAnimation();
            Animation down = AnimationUtils.loadAnimation(this, R.anim.option_entry_from_bottom);
            bottomLayout.startAnimation(down);

            handler.removeCallbacks(hideControlsTask);
            handler.postDelayed(hideControlsTask, 4000);
        }
    }

    /**
     * Extends the visible period after a play button press. It does nothing while the bars are
     * hidden, because a posted toggle would then show them instead.
     */
    private void resetHideTimer() {
        if (topLayout.getVisibility() == View.VISIBLE) {
            handler.removeCallbacks(hideControlsTask);
            handler.postDelayed(hideControlsTask, 4000);
        }
    }

    /**
     * Splits milliseconds with integer division, so 125400 ms becomes 125 s and prints 02:05.
     * Minutes are not folded into hours, so 3725000 ms prints 62:05.
     */
    final void updateTimeText(long curTimeMs, long durTimeMs) {
        long curTotalSec = curTimeMs / 1000;
        long curSec = curTotalSec % 60;
        long curMin = curTotalSec / 60;

        long durTotalSec = durTimeMs / 1000;
        long durSec = durTotalSec % 60;
        long durMin = durTotalSec / 60;


        Log.w("SetTimeText", "SetTimeText: curTimeMs:" + curTimeMs + "  durTimeMs:" + durTimeMs);
        // Locale.ENGLISH keeps ASCII digits whatever the device language.
        String timeStr = String.format(Locale.ENGLISH, "%02d:%02d/%02d:%02d",
                curMin, curSec, durMin, durSec);
        playTimeText.setText(timeStr);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.reviewvideoback_btn) {
            finish();
        } else if (id == R.id.reviewplay_btn) {
            // Flips the local state, updates the icon and drives the player. Later player state
            // callbacks call setPlayIcon again with the reported state.
            playing = !playing;
            setPlayIcon(playing);
            if (playing) {
                player.ContinuePlay();
            } else {
                player.PausePlay();
            }
            resetHideTimer();
        }
    }

    @Override
    public void lgAVPlayerSateCallback(lxAVPlayer player, lxAVPlayer.Ste newStae) {
        Log.d("lgAVPlayerSateCallback", "lgAVPlayerSateCallbac: " + newStae);
        lastState = newStae;
        switch (newStae) {
            case Start:
                setPlayIcon(true);
                break;
            case Pause:
                setPlayIcon(false);
                break;
            // A Stop state closes the screen: the player is stopped, the icon reset, and the
            // activity finished.
            case Stop:
                stopAndFinish();
                updateTimeText(player.GetCurTimeMs(), player.GetDurTimeMs());
                break;
            case Open: {
                // Opening only posts 101, and the Handler then writes the total duration label.
                handler.sendEmptyMessage(101);
                break;
            }
        }
    }

    private void stopAndFinish() {
        player.StopPlay();
        setPlayIcon(false);
        finish();
    }

    /**
     * Single place that sets both the playing flag and the matching icon.
     */
    private void setPlayIcon(boolean play) {
        playing = play;
        playButton.setImageResource(playing ? R.drawable.video_btn_on : R.drawable.video_btn_down);
    }

    lxAVPlayer.Ste lastState;
    /**
     * Written by the stream callback on each frame and read by message 102 and the seek listener.
     */
    private long curTimeMs = 0;
    long durTimeMs = 0;

    @Override
    public void lgAVPlayerStreamCallback(lxAVPlayer player, long nativePlayer, byte[] frameBuf, int streamType, int width, int height) {
        // Null frames are ignored completely: the loading label stays and the times are not
        // refreshed.
        if (frameBuf != null) {
            // The first real frame hides the loading text.
            loadingText.setVisibility(View.GONE);
            if (videoView != null) {
                videoView.feedYuvFrame(frameBuf, width, height);

            }
            curTimeMs = player.GetCurTimeMs();
            durTimeMs = player.GetDurTimeMs();


            // One 102 message per frame, so the time display refreshes at the frame rate.
            handler.sendEmptyMessage(102);
        }
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            // Clearing Interface first means no state or frame callbacks reach this activity while
            // the player stops and releases.
            player.Interface = null;
            player.StopPlay();
            player.lgAvRelease();

        }

        handler.removeMessages(0);

        // A null token removes every pending message and runnable, including hideControlsTask, so
        // none runs after destruction.
        handler.removeCallbacksAndMessages(null);


        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * No-op listener so toggleControls can override onAnimationEnd alone.
     */
    class EmptyAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
