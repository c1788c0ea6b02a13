/*
 * Plays the bundled asset video.mp4 full screen on a SurfaceView, then hands control to
 * BgProcessHelper with two runnables. onCreate builds the player and sets its source.
 * surfaceCreated attaches the display and prepares asynchronously, and onPrepared sizes the view
 * to the video and starts it. Completion or an error releases the player and runs the checks; if
 * the asset cannot be read, they run at once. One runnable either starts GameActivity and
 * finishes, or shows a blocking dialog whose confirm button finishes this activity; the other
 * always shows a restart dialog.
 */
package com.renmetra.shared;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.io.IOException;

/**
 * The activity is its own listener for player events and surface callbacks, so every callback
 * below works on the same fields.
 */
public class MediaPlayerActivity extends Activity implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {
    ///////////////////////////////////////////////////////////////////////////
    //
    // Instance
    //
    ///////////////////////////////////////////////////////////////////////////
    private static MediaPlayerActivity s_instance = null;

    public MediaPlayerActivity() {
        // Set on construction and cleared in onDestroy only while it still points at this object,
        // so destroying an older instance after a newer one exists leaves the newer reference
        // intact.
        s_instance = this;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Member
    //
    ///////////////////////////////////////////////////////////////////////////
    private SurfaceView surfaceView = null;
    private SurfaceHolder holder = null;
    /**
     * Created in onCreate and released by whichever of onError, onCompletion or onDestroy runs;
     * after a release it can no longer play.
     */
    private MediaPlayer player = null;

    ///////////////////////////////////////////////////////////////////////////
    //
    // Activity LifeCycle
    //
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.w(this.toString(), "onCreate");

        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView or the framework throws; the
        // fullscreen flag hides the status bar so the video can use the whole display.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Layout and view IDs are found by name through ResourceManager, which yields 0 rather
        // than throwing when a name is missing.
        setContentView(ResourceManager.getLayoutId("activity_media_player"));

        this.surfaceView = findViewById(ResourceManager.getId("surface"));
        this.holder = this.surfaceView.getHolder();
        // Registering the callback makes playback setup wait for surfaceCreated, because the
        // player cannot be given a display before the surface exists.
        this.holder.addCallback(this);
        // Push-buffer surfaces were required for video output on older platform releases; later
        // releases set the type automatically and ignore this call.
        this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        this.player = new MediaPlayer();
        // All three listeners point back at this activity, and their callbacks drive the rest of
        // the sequence.
        this.player.setOnCompletionListener(this);
        this.player.setOnErrorListener(this);
        this.player.setOnPreparedListener(this);
        try {
            // openFd works only for assets stored uncompressed in the package; the start offset
            // and length locate the video inside that file, so all three values must be passed
            // together.
            AssetFileDescriptor fileDescriptor = getAssets().openFd("video.mp4");
            this.player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            // The platform lets the caller close the descriptor once setDataSource has returned.
            fileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Without the video there is nothing to wait for: the checks run at once.
            BgProcessHelper.run(m_runningTrainerNotFound, m_runningTrainerFound);
        }
    }

    /**
     * Scales the surface to the largest size that fits the screen at the video's aspect ratio and
     * centers it. Each ratio says how many times the video exceeds the screen on that axis, and
     * dividing both sides by the larger ratio makes that axis match the screen. Example: on a
     * 1000x2000 screen a 2000x1000 video gives ratios 2.0 and 0.5, so it becomes 1000x500. A
     * 500x250 video gives 0.5 and 0.125 and is enlarged to the same 1000x500. It needs the video
     * size, so it is only called after preparation.
     */
    public void changeVideoSize() {
        // 1.得到视频对象，得到视频宽高
        // 2.得到窗口宽高
        // 3.再算出宽高比，进行判断
        // 4.改变SurfaceView的宽高

        // 得到Display对象，取到屏幕的宽高
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int screenWidth = metric.widthPixels;
        int screenHeight = metric.heightPixels;
        int width = this.player.getVideoWidth();
        int height = this.player.getVideoHeight();
        float vWidth = (float) width / screenWidth;
        float vHeight = (float) height / screenHeight;
        if (vWidth > vHeight) {
            width = (int) Math.ceil(width / vWidth);
            height = (int) Math.ceil(height / vWidth);
        } else {
            width = (int) Math.ceil(width / vHeight);
            height = (int) Math.ceil(height / vHeight);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        // The new params replace the size given in the layout file and keep the scaled surface
        // centered, leaving the rest of the screen uncovered on one axis.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.surfaceView.setLayoutParams(layoutParams);
    }

    @Override
    public void onDestroy() {
        Log.w(this.toString(), "onDestroy");

        super.onDestroy();
        // Leaving before the video ends must not keep the player; a second release does nothing.
        this.player.release();

        if (s_instance == this) {
            s_instance = null;
        }
    }

    /**
     * Returning true keeps MediaPlayer from also calling onCompletion, so an error gives one check.
     */
    public boolean onError(MediaPlayer player, int whatError, int extra) {
        Log.v("Play Error:::", "onError called");
        // Only the two listed codes get a named log line; other codes and the extra value are not
        // logged, but they take the same path below.
        switch (whatError) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.v("Play Error:::", "MEDIA_ERROR_SERVER_DIED");
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.v("Play Error:::", "MEDIA_ERROR_UNKNOWN");
                break;
            default:
                break;
        }

        // This is the activity's own player, the only one with this listener; releasing it ends
        // playback before the checks run.
        player.release();
        BgProcessHelper.run(m_runningTrainerNotFound, m_runningTrainerFound);
        return true;
    }

    public void onCompletion(MediaPlayer player) {
        Log.v("Play Over:::", "onComletion called");
        try {
            // Release happens before the handoff, so the player is already finished when a dialog
            // or the next activity appears. An exception from either call is printed rather than
            // thrown out of the player callback.
            player.release();

            BgProcessHelper.run(m_runningTrainerNotFound, m_runningTrainerFound);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPrepared(MediaPlayer player) {
        Log.v("onPrepare", "PrepareToPlay");
        // Video dimensions are only known once preparation is done, so sizing happens here rather
        // than in onCreate. If start fails, the error is printed and the view stays sized but
        // idle.
        changeVideoSize();
        try {
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.v("Surface Change:::", "surfaceChanged called");
    }

    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The display is set before preparing so frames have a target; prepareAsync returns at
            // once, and the flow continues in onPrepared on success or in onError on failure.
            player.setDisplay(holder);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.v("Surface Destory:::", "surfaceDestroyed called");
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Lamda
    //
    ///////////////////////////////////////////////////////////////////////////
    private Runnable m_runningTrainerNotFound = new Runnable() {
        @Override
        public void run() {
            Log.w(this.toString(), "m_runningTrainerNotFound");

            // The work is posted with runOnUiThread because dialogs and activity starts must
            // happen on the main thread, while this Runnable may be run from another thread. Both
            // runnables are instance fields built during construction, so they already exist when
            // onCreate or a callback passes them on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean bAllowedToRun = false;
                    String dialogMessage = "";

                    // Checks run in this order and the first match picks the message: test monkey,
                    // emulator, low total memory, low available memory, native library not loaded,
                    // GL surface already present. The game is allowed to start only when none of
                    // them match.
                    if (ActivityManager.isUserAMonkey()) {
                        dialogMessage = ResourceManager.getString("isUserAMonkey");
                    } else if (OsBuildInfo.isAnEmulator()) {
                        dialogMessage = ResourceManager.getString("isAnEmulator");
                    } else if (MemoryHelper.isLowMemoryDevice()) {
                        dialogMessage = ResourceManager.getString("isLowMemoryDevice");
                    } else if (MemoryHelper.isOutOfMemory()) {
                        dialogMessage = ResourceManager.getString("isOutOfMemory");
                    } else if (!GlobalVariables.soLoaded) {
                        dialogMessage = ResourceManager.getString("soLoaded");
                    } else if (GlobalVariables.glSurfaceView != null) {
                        dialogMessage = ResourceManager.getString("glSurfaceView");
                    } else {
                        bAllowedToRun = true;
                    }

                    if (bAllowedToRun) {
                        Intent intent = new Intent(MediaPlayerActivity.this, GameActivity.class);
                        startActivity(intent);

                        // Finishing takes this activity off the back stack, so leaving
                        // GameActivity does not replay the intro.
                        finish();
                    } else {
                        final AlertDialog alertDialog = new AlertDialog.Builder(MediaPlayerActivity.this).create();
                        alertDialog.setMessage(dialogMessage);
                        alertDialog.setButton(ResourceManager.getString("comfirm"), onClickListener);
                        // Neither the back key nor a tap outside closes the dialog, so its confirm
                        // button is the only way out, and that button finishes the activity.
                        alertDialog.setCancelable(false);
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                    }
                }
            });
        }
    };

    private Runnable m_runningTrainerFound = new Runnable() {
        @Override
        public void run() {
            Log.w(this.toString(), "m_runningTrainerFound");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows a fixed restart message in the same non-dismissable dialog with the
                    // same finishing button; the game is never started on this path.
                    final AlertDialog alertDialog = new AlertDialog.Builder(MediaPlayerActivity.this).create();
                    alertDialog.setMessage(ResourceManager.getString("plug_in_restart"));
                    alertDialog.setButton(ResourceManager.getString("comfirm"), onClickListener);
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                }
            });
        }
    };

    /**
     * Both runnables' dialogs share this listener and only read it when they run, so declaring it
     * after them is fine. setButton with a title and a listener assigns the positive button, which
     * is why only BUTTON_POSITIVE is handled.
     */
    private DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    // 终止程序
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
