/*
 * Records a video from the camera into an mp4 file and returns it to the caller as a result. It
 * reads a save directory, a target size and optional time and size limits from the launching
 * intent. The preview surface's callbacks drive the camera: surfaceCreated opens it and picks a
 * size and frame rate, surfaceChanged configures it and starts the preview, and surfaceDestroyed
 * stops any recording and releases the camera. The record button never stops recording directly.
 * It hides the SurfaceView, the surface is destroyed, and stopRecorder switches the screen to a
 * VideoView review of the file. Confirm returns the file Uri with RESULT_OK, while back and setup
 * failures return RESULT_CANCELED.
 */
package com.jalredex.education.weex.medialoader.video;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.evvodex.numberschool.R;
import com.jalredex.education.weex.dialog.ConfirmDialog;
import com.jalredex.education.weex.util.ThreadPool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own listener for surface, click, touch and recorder-info events, so the fields below
 * are shared between those callbacks; only the timer task runs off the UI thread, and it posts its
 * work back to it.
 */
public class VideoRecorderActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener, MediaRecorder.OnInfoListener {
    //视频录制文件路径
    public static final String VIDEO_SAVE_PATH = "VIDEO_SAVE_PATH";
    //视频宽高
    public static final String VIDEO_HEIGHT = "VIDEO_HEIGHT";
    public static final String VIDEO_WIDTH = "VIDEO_WIDTH";
    //限制文件大小
    public static final String LIMITED_FILE_LENGTH = "LIMITED_FILE_LENGTH";
    //录制时间
    public static final String LIMITED_TIME_LENGTH = "LIMITED_TIME_LENGTH";
    //视频质量
    public static final String VIDEO_QUALITY = "VIDEO_QUALITY";
    //视频质量取值
    public static final int VIDEO_QUALITY_LOW = 0;
    /**
     * Codes run from 0 to 8, and initParameters keeps the default for any intent value outside
     * that range.
     */
    public static final int VIDEO_QUALITY_HIGH = 1;
    public static final int VIDEO_QUALITY_176_144P = 2;
    public static final int VIDEO_QUALITY_352_288P = 3;
    public static final int VIDEO_QUALITY_720_480P = 4;
    public static final int VIDEO_QUALITY_1280_720P = 5;
    public static final int VIDEO_QUALITY_1920_1080P = 6;
    public static final int VIDEO_QUALITY_320_240P = 7;
    public static final int VIDEO_QUALITY_3840_2160P = 8;

    /**
     * Milliseconds, since it is passed to setMaxDuration and added to System.currentTimeMillis in
     * the timer; 0 means no limit and the label counts up.
     */
    private long limitedTime = 0;//限制摄像时间
    /**
     * Bytes, as passed to setMaxFileSize; 0 means no size limit is set on the recorder.
     */
    private long limitedFile = 0;//限制摄像文件大小
    /**
     * The target size for surfaceCreated's search of picture sizes, where the height must match
     * before the width is compared.
     */
    private int videoWidth = 720;//录制视频宽
    private int videoHeight = 480;//录制视频高
    /**
     * Replaced in surfaceCreated by the first supported preview rate at or above this value, or by
     * the last listed rate.
     */
    private int videoFrameRates = 25;//录制视频帧频率
    /**
     * Holds the directory from the intent until initParameters replaces it with the full path of
     * the new mp4 file.
     */
    private String savePath = null;//保存路径
    private int videoQuality = VIDEO_QUALITY_320_240P;//视频质量

    private RelativeLayout mLayout;
    private SurfaceView mSurfaceView;//预览视图
    private RelativeLayout operateLayout;//操作视图
    private ImageView startAndStopRecorder;//开始停止录制
    private ImageView toBack;//返回
    private ImageView toConfirm;//确定
    private TextView toPlay;//播放
    private TextView toFlash;//闪光灯
    private TextView toScreen;//横竖屏
    private TextView toTime;//时间
    private VideoView videoView;//视频播放
    /**
     * Stays null until surfaceCreated picks a size; its aspect ratio drives the preview size and
     * view layout, and its height picks the recording profile.
     */
    private Camera.Size size = null;//分辨率

    /**
     * Time of the last ACTION_DOWN on the playback view, used in onTouch to tell a short tap from
     * a long press.
     */
    long touchTime = 0;
    private Camera camera;
    /**
     * Non-null only between a successful startRecorder and stopRecorder, so onClick and
     * stopRecorder use it as the "is recording" flag.
     */
    private MediaRecorder mMediaRecorder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Even if initParameters calls finish, the rest of onCreate still runs; the activity only
        // finishes after this method returns.
        initParameters();

        setContentView(initView());

        // The camera is not opened here; it opens only once the surface callback registered by
        // initSurfaceView reports that the surface exists.
        initSurfaceView();
    }

    /**
     * 初始化参数
     */
    private void initParameters() {
        // Callers may store the limits as long or int. getLongExtra returns the default 0 for an
        // int extra, so a zero result is read again as an int below.
        limitedTime = getIntent().getLongExtra(LIMITED_TIME_LENGTH, 0);
        limitedFile = getIntent().getLongExtra(LIMITED_FILE_LENGTH, 0);

        videoWidth = getIntent().getIntExtra(VIDEO_WIDTH, videoWidth);
        videoHeight = getIntent().getIntExtra(VIDEO_HEIGHT, videoHeight);
        //兼容接口
        if (limitedTime == 0) limitedTime = getIntent().getIntExtra(LIMITED_TIME_LENGTH, 0);
        if (limitedFile == 0) limitedFile = getIntent().getIntExtra(LIMITED_FILE_LENGTH, 0);
        savePath = getIntent().getStringExtra(VIDEO_SAVE_PATH);
        int videoQualityTemp = getIntent().getIntExtra(VIDEO_QUALITY, videoQuality);
        // An out-of-range quality, such as 9 or -1, is ignored and the default is kept.
        if (videoQualityTemp >= 0 && videoQualityTemp <= 8) videoQuality = videoQualityTemp;

        // Without a directory there is nowhere to write, so the activity cancels straight away.
        if (savePath == null) {
            showToast("请设置录制视频文件保存目录！");
            setResult(RESULT_CANCELED);
            finish();
            return;
        } else {
            File checkPath = new File(savePath);
            if (!checkPath.exists()) {
                // A missing directory is created with all its parents, and a failed mkdirs cancels
                // just like a missing path does.
                if (!checkPath.mkdirs()) {
                    showToast("创建存储目录失败！");
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
            }
            // For example, "/data/videos/" becomes "/data/videos/CSchool_video_<millis>.mp4"; File
            // drops the trailing separator, so no double slash appears.
            savePath = checkPath.getPath() + "/CSchool_video_" + System.currentTimeMillis() + ".mp4";
        }
    }

    /**
     * 初始化操作界面
     */
    private View initView() {
        mLayout = new RelativeLayout(this);
        mSurfaceView = new SurfaceView(this);
        operateLayout = new RelativeLayout(this);
        // initOperateLayout has already added the VideoView to mLayout, so it sits underneath.
        // Children added later draw on top, which puts the controls above the SurfaceView.
        initOperateLayout();
        mLayout.setBackgroundColor(Color.BLACK);
        mLayout.addView(mSurfaceView);
        mLayout.addView(operateLayout);
        return mLayout;
    }

    /**
     * 初始化【操作界面】
     */
    private void initOperateLayout() {
        RelativeLayout.LayoutParams operateLayoutParams = null;
        RelativeLayout.LayoutParams startAndStopRecorderParams = null;
        RelativeLayout.LayoutParams toBackParams = null;
        RelativeLayout.LayoutParams toConfirmParams = null;
        RelativeLayout.LayoutParams toPlayParams = null;
        RelativeLayout.LayoutParams toFlashParams = null;
        RelativeLayout.LayoutParams toScreenParams = null;
        RelativeLayout.LayoutParams toTimeParams = null;
        // A degree with %180 == 0 (display rotation 90 or 270) means landscape, and the buttons go
        // in a right-hand column. Otherwise they go in a strip along the bottom.
        int previewDegree = getPreviewDegree(this);
        operateLayout.setLayoutParams(new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        startAndStopRecorder = new ImageView(this);
        toBack = new ImageView(this);
        toConfirm = new ImageView(this);
        toPlay = new TextView(this);
        toFlash = new TextView(this);
        toScreen = new TextView(this);
        toTime = new TextView(this);
        videoView = new VideoView(this);
        RelativeLayout otherLayout = new RelativeLayout(this);
        //根据屏幕方向布局
        if (previewDegree % 180 == 0) {
            // The column is a third of the screen height wide. On a 1080 px tall display it is 360
            // px, set against the right edge.
            operateLayoutParams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().heightPixels / 3, FrameLayout.LayoutParams.MATCH_PARENT);
            operateLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            startAndStopRecorderParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            startAndStopRecorderParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            toBackParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            toBackParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            toBackParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Back sits at the bottom of the column and confirm at the top, each inset by an
            // eighth of the screen height (135 px on a 1080 px display).
            toBackParams.bottomMargin = getResources().getDisplayMetrics().heightPixels / 8;
            toConfirmParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            toConfirmParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            toConfirmParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            toConfirmParams.topMargin = getResources().getDisplayMetrics().heightPixels / 8;
            toPlayParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            toPlayParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            toFlashParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            toFlashParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            toFlashParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            toFlashParams.bottomMargin = 50;
            toFlashParams.leftMargin = 50;
            toScreenParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            toScreenParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            toScreenParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            toScreenParams.topMargin = 50;
            toScreenParams.leftMargin = 50;

            toTimeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            toTimeParams.addRule(RelativeLayout.CENTER_VERTICAL);
            toTimeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            toTimeParams.leftMargin = 50;
            // The red spot drawable sits above the time text in landscape and to its left in
            // portrait.
            toTime.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.video_recorder_btn_bg_red_spot, 0, 0);
            toScreen.setText("竖屏");
        } else {
            // The strip is a third of the screen width tall. On a 1080 px wide display it is 360
            // px, set along the bottom edge.
            operateLayoutParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().widthPixels / 3);
            operateLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            operateLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            startAndStopRecorderParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            startAndStopRecorderParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            toBackParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            toBackParams.addRule(RelativeLayout.CENTER_VERTICAL);
            toBackParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            toBackParams.leftMargin = getResources().getDisplayMetrics().widthPixels / 8;
            toConfirmParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            toConfirmParams.addRule(RelativeLayout.CENTER_VERTICAL);
            toConfirmParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            toConfirmParams.rightMargin = getResources().getDisplayMetrics().widthPixels / 8;
            toPlayParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            toPlayParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            toFlashParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            toFlashParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            toFlashParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            toFlashParams.topMargin = 50;
            toFlashParams.leftMargin = 50;
            toScreenParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            toScreenParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            toScreenParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            toScreenParams.topMargin = 50;
            toScreenParams.rightMargin = 50;

            toTimeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            toTimeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            toTimeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            toTimeParams.topMargin = 50;
            toTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.video_recorder_btn_bg_red_spot, 0, 0, 0);
            toScreen.setText("横屏");
        }
        //设置布局参数
        otherLayout.setLayoutParams(operateLayoutParams);
        // otherLayout takes the column or strip params and holds the record, back and confirm
        // buttons, so their rules place them inside that band. Play, flash, orientation and time
        // are placed against the full-screen operateLayout.
        startAndStopRecorder.setLayoutParams(startAndStopRecorderParams);
        toBack.setLayoutParams(toBackParams);
        toConfirm.setLayoutParams(toConfirmParams);
        toPlay.setLayoutParams(toPlayParams);
        toFlash.setLayoutParams(toFlashParams);
        toScreen.setLayoutParams(toScreenParams);
        toTime.setLayoutParams(toTimeParams);
        /**
         * 【开始/停止】 录制
         */
        startAndStopRecorder.setBackgroundResource(R.drawable.video_recorder_btn_bg_recorder_c);
        startAndStopRecorder.setScaleType(ImageView.ScaleType.CENTER);
        startAndStopRecorder.setImageResource(R.drawable.video_recorder_btn_bg_start_recorder);
        /**
         * 【返回】 录制
         */
        toBack.setImageResource(R.mipmap.no);
        toBack.setScaleType(ImageView.ScaleType.CENTER);
        toBack.setBackgroundResource(R.drawable.video_recorder_btn_bg_circle_normal);
        /**
         * 【确认】 录制
         */
        toConfirm.setImageResource(R.mipmap.yes);
        toConfirm.setScaleType(ImageView.ScaleType.CENTER);
        toConfirm.setBackgroundResource(R.drawable.video_recorder_btn_bg_circle_normal);
        /**
         * 【播放】 视频
         */
        toPlay.setText("▶");
        toPlay.setTextSize(25);
        toPlay.setTextColor(Color.WHITE);
        toPlay.setGravity(Gravity.CENTER);
        toPlay.setPadding(5, 0, 0, 0);
        toPlay.setBackgroundResource(R.drawable.video_recorder_btn_bg_circle_play);
        /**
         * 【闪光】 录制
         */
        toFlash.setText("开灯");
        toFlash.setTextSize(12);
        toFlash.setTextColor(Color.WHITE);
        toFlash.setPadding(20, 20, 20, 20);
        toFlash.setGravity(Gravity.CENTER);
        /**
         * 【横竖屏】显示
         */
        toScreen.setTextSize(12);
        toScreen.setTextColor(Color.WHITE);
        toScreen.setPadding(20, 20, 20, 20);
        toScreen.setGravity(Gravity.CENTER);
        /**
         * 录像时间
         */
        toTime.setText("00:00");
        toTime.setTextSize(15);
        toTime.setTextColor(Color.WHITE);
        toTime.setGravity(Gravity.CENTER);
        toTime.setCompoundDrawablePadding(15);
        toTime.setPadding(0, 15, 0, 20);
        //添加视图
        operateLayout.addView(otherLayout);
        operateLayout.addView(toPlay);
        operateLayout.addView(toFlash);
        operateLayout.addView(toScreen);
        operateLayout.addView(toTime);
        otherLayout.addView(startAndStopRecorder);
        otherLayout.addView(toBack);
        otherLayout.addView(toConfirm);
        //添加视频
        mLayout.addView(videoView);
        // Runs last because it sets visibility and listeners on views that must all exist by now.
        initOperateLogic();
    }

    /**
     * 绑定控件事件
     */
    private void initOperateLogic() {
        //初始化按钮占位显示
        toPlay.setVisibility(View.GONE);
        // Play, confirm and the playback view appear only after stopRecorder. The time label
        // appears on the first timer tick once recording starts.
        toConfirm.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        toTime.setVisibility(View.GONE);
        //绑定监听事件
        startAndStopRecorder.setOnClickListener(this);
        toFlash.setOnClickListener(this);
        toScreen.setOnClickListener(this);
        toBack.setOnClickListener(this);
        toConfirm.setOnClickListener(this);
        toPlay.setOnClickListener(this);
        // Only the playback view takes touches, for tap-to-pause.
        videoView.setOnTouchListener(this);
    }

    private void initSurfaceView() {
        mSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        // Push buffers were needed for camera preview on old platform versions; newer ones ignore
        // the setting.
        mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        SurfaceHolder holder = mSurfaceView.getHolder();
        holder.addCallback(this);
    }

    /**
     * 屏幕窗口大小计算
     */
    private void adjustmentSurfaceViewSize() {
        // If no size was picked, the views keep their original layout.
        if (size != null) {
            float videoRate = size.width * 1f / size.height;
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            int surfaceWidth = screenWidth;
            int surfaceHeight = screenHeight;
            // Camera sizes are landscape-shaped, so the ratio stretches the long screen axis. For
            // example, a 1280x720 size in portrait with screenWidth 1080 gives surfaceHeight
            // 1080 * 1.777 = 1920.
            if (getPreviewDegree(this) % 180 == 0) {
                surfaceWidth = (int) (screenHeight * videoRate);
            } else {
                surfaceHeight = (int) (screenWidth * videoRate);
            }
            //控件尺寸
            if (mSurfaceView.getHeight() > 0 && mSurfaceView.getWidth() / mSurfaceView.getHeight() == (int) videoRate) {
                return;
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(surfaceWidth, surfaceHeight);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mSurfaceView.setLayoutParams(params);
            // The playback view gets the same size and centring, so the recorded clip is framed
            // like the preview.
            RelativeLayout.LayoutParams videoViewParam = new RelativeLayout.LayoutParams(surfaceWidth, surfaceHeight);
            videoViewParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoView.setLayoutParams(videoViewParam);
        }
    }


    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            // Any failure here, including no camera being available, goes to the catch below and
            // shows the dialog.
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            // Picks from picture sizes, in list order. First it wants an exact height and width
            // match, then the first size of the same height, then the first size no taller than
            // the target. With a target of 720x480 and sizes [1280x720, 640x480], it picks
            // 640x480. If every size is taller, size stays null.
            List<Camera.Size> sizeList = parameters.getSupportedPictureSizes();
            List<Camera.Size> sameHeightSizes = new ArrayList<>();
            for (Camera.Size tempSize : sizeList) {
                if (tempSize.height != videoHeight) continue;
                sameHeightSizes.add(tempSize);
                if (tempSize.width == videoWidth) {
                    size = tempSize;
                    break;
                }
            }
            if (size == null) {
                if (sameHeightSizes.size() > 0) {
                    size = sameHeightSizes.get(0);
                } else {
                    for (Camera.Size tempSize : sizeList) {
                        if (tempSize.height <= videoHeight) {
                            size = tempSize;
                            break;
                        }
                    }
                }
            }
            // With the default 25: the list [15, 24, 30] gives 30, and [15, 20] gives 20, the last
            // entry.
            List<Integer> fps = parameters.getSupportedPreviewFrameRates();
            if (fps != null && fps.size() > 0) {
                for (int fpx = 0; fpx < fps.size(); fpx++) {
                    int fp = fps.get(fpx);
                    if (videoFrameRates <= fp) {
                        videoFrameRates = fp;
                        break;
                    } else if (fpx == fps.size() - 1) {
                        videoFrameRates = fps.get(fps.size() - 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // After the error is acknowledged, the activity finishes with RESULT_CANCELED. The
            // camera may still be null when surfaceChanged runs, and that call's catch absorbs the
            // resulting exception.
            new ConfirmDialog(this, "打开相机失败，请赋予拍照请确认系统相机是否可用", true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setResult(RESULT_CANCELED);
                    finish();
                    overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
                }
            }).show();
        }
    }

    /**
     * Runs after surfaceCreated and on every later size or format change, re-applying the
     * parameters and restarting the preview each time.
     */
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        try {
            Log.i(getClass().getSimpleName(), "width:" + width + ";height:" + height);
            refreshCamera(surfaceHolder);

        } catch (Exception e) {
            e.printStackTrace();
            // Release and null the camera so surfaceDestroyed and later calls do not use a camera
            // that failed to configure.
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The recorder has to let go of the camera and lock it back before the preview is stopped
        // and the camera is released; stopRecorder also switches the screen to review mode.
        stopRecorder();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }


    /**
     * 刷新相机
     */
    private void refreshCamera(SurfaceHolder surfaceHolder) throws IOException {
        // Needs an open camera. With a null camera this call throws, and surfaceChanged's catch
        // handles it.
        Camera.Parameters parameters = camera.getParameters();
        setPreviewFpsRange(parameters);
        setPreviewSizes(parameters);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        // Parameters are applied before the display is attached and the preview starts, so the
        // preview begins with the chosen frame rate, size and focus.
        camera.setParameters(parameters);
        //屏幕窗口大小计算
        adjustmentSurfaceViewSize();
        //屏幕方向
        camera.setDisplayOrientation(getPreviewDegree(this));
        camera.setPreviewDisplay(surfaceHolder);
        //开启预览
        camera.startPreview();
    }


    /**
     * 设置预览帧率范围
     */
    private void setPreviewFpsRange(Camera.Parameters parameters) {
        List<int[]> fps = parameters.getSupportedPreviewFpsRange();
        if (fps == null || fps.size() <= 0) return;
        // Takes the first listed range as it stands, without comparing it to the others.
        int[] range = fps.get(0);
        if (range == null || range.length < 2) return;
        parameters.setPreviewFpsRange(range[0], range[1]);
    }

    /**
     * 设置最佳预览大小，最接近屏幕大小
     */
    private void setPreviewSizes(Camera.Parameters parameters) {
        // Preview size search. Keep only the preview sizes with exactly the same width/height
        // ratio as size, in descending height order. Then pick the tallest one no taller than the
        // screen's short side, or the last (smallest) one if all are taller.
        if (size != null) {
            float videoRate = size.width * 1f / size.height;
            int screenHeight = 0;
            //取屏宽作为判定标准
            if (getPreviewDegree(this) % 180 == 0) {
                screenHeight = getResources().getDisplayMetrics().heightPixels;
            } else {
                // In both branches this ends up as the short side of the screen, because
                // heightPixels is the short side in landscape and widthPixels is the short side in
                // portrait.
                screenHeight = getResources().getDisplayMetrics().widthPixels;
            }
            List<Camera.Size> previewSize = parameters.getSupportedPreviewSizes();
            List<Camera.Size> sizeList = new ArrayList<>();
            //按高度从大到小排列同比例的预览尺寸
            for (int i = 0; i < previewSize.size(); i++) {
                // This is an exact float comparison. It still matches sizes with the same reduced
                // ratio: 1280x720 and 1920x1080 both divide to the identical float for 16/9.
                if ((previewSize.get(i).width * 1f / previewSize.get(i).height) == videoRate) {
                    int iTemp = -1;
                    for (int x = 0; x < sizeList.size(); x++) {
                        // Inserts before the first entry with a smaller height, which keeps the
                        // list descending. Equal heights stay in the order they arrived.
                        if (previewSize.get(i).height > sizeList.get(x).height) {
                            iTemp = x;
                            break;
                        }
                    }
                    if (iTemp == -1) {
                        sizeList.add(previewSize.get(i));
                    } else {
                        sizeList.add(iTemp, previewSize.get(i));
                    }
                }
            }
            if (sizeList.size() > 0) {
                int previewIndex = sizeList.size() <= 0 ? sizeList.size() - 1 : 0;
                if (previewIndex < 0) previewIndex = 0;
                if (screenHeight > 0) {
                    for (int i = previewIndex; i < sizeList.size(); i++) {
                        // With 16:9 heights [1080, 720, 480] and a 720 px short side, this picks
                        // 1280x720. With a 400 px short side, no height fits, so it picks the
                        // last, the 480 one.
                        if (sizeList.get(i).height <= screenHeight) {
                            previewIndex = i;
                            break;
                        } else if (i == sizeList.size() - 1) {
                            previewIndex = sizeList.size() - 1;
                        }
                    }
                }
                Log.i("CameraActivity", "setPreviewSizes:" + sizeList.get(previewIndex).width + "x" + sizeList.get(previewIndex).height);
                // If no preview size shares the ratio, this is skipped and the camera keeps its
                // current preview size.
                parameters.setPreviewSize(sizeList.get(previewIndex).width, sizeList.get(previewIndex).height);
            }
        }
    }

    /**
     * 获取相机预览角度
     */
    public static int getPreviewDegree(Activity activity) {
        // 获得手机的方向
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // A fixed mapping equal to (90 - rotationDegrees + 360) % 360: ROTATION_0 gives 90,
        // ROTATION_90 gives 0, ROTATION_180 gives 270, and ROTATION_270 gives 180. Camera info is
        // not read. The result sets the layout, the preview rotation and the recording orientation
        // hint.
        int degree = 0;
        // 根据手机的方向计算相机预览画面应该选择的角度
        switch (rotation) {
            case Surface.ROTATION_0:
                degree = 90;
                break;
            case Surface.ROTATION_90:
                degree = 0;
                break;
            case Surface.ROTATION_180:
                degree = 270;
                break;
            case Surface.ROTATION_270:
                degree = 180;
                break;
        }
        return degree;
    }

    /**
     * flash开灯
     */
    private void cameraFlashOnOff() {
        Camera.Parameters parameters = camera.getParameters();
        if (parameters == null) return;
        List<String> flashModes = parameters.getSupportedFlashModes();
        // Toggles only when both torch and off are supported. Otherwise nothing changes, including
        // the label.
        if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH) && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
            // A null flash mode does not equal torch, so it counts as off and the torch is turned
            // on.
            if (TextUtils.equals(parameters.getFlashMode(), Camera.Parameters.FLASH_MODE_TORCH)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                Log.i(this.getClass().getSimpleName(), "off flash");
                toFlash.setText("开灯");
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                Log.i(this.getClass().getSimpleName(), "on flash");
                toFlash.setText("关灯");
            }
            camera.setParameters(parameters);
        }
    }


    /**
     * 开始录制
     */
    private void startRecorder() {
        try {
            // The camera is unlocked so MediaRecorder can use it, and the catch below locks it
            // back if setup fails. The recorder's setup order is required: sources, then profile,
            // then output and limits, then prepare, then start.
            mMediaRecorder = new MediaRecorder();
            camera.unlock();
            mMediaRecorder.setCamera(camera);
            /* 设置视频采集方式：摄像头 */
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            /* 设置音频采集方式：麦克风 */
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            //设置视频格式和分辨率
            if (size.height >= 1080 && CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)) {
                // The profile sets the output format, encoders, frame size and rate from the
                // picked size's height. For example, 1280x720 gives 720P if the device has it,
                // then falls back to 480P and finally LOW. A null size throws here and goes to the
                // catch.
                mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_1080P));
            } else if (size.height >= 720 && CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
                mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_720P));
            } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
                mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_480P));
            } else {
                mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
            }
            //录制视频旋转°
            mMediaRecorder.setOrientationHint(getPreviewDegree(this));
            /* 设置显示视频的SurfaceView对象 */
            mMediaRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());
            /* 设置视频文件输出的路径 */
            mMediaRecorder.setOutputFile(savePath);
            /* 设置录制限制文件大小 */
            if (limitedFile > 0) mMediaRecorder.setMaxFileSize(limitedFile);
            /* 设置录制时间大小 */
            if (limitedTime > 0) mMediaRecorder.setMaxDuration((int) limitedTime);
            //录制信息监听
            mMediaRecorder.setOnInfoListener(this);
            /* 准备、开始 */
            mMediaRecorder.prepare();
            // prepare must come after the output file, limits and info listener are set, and start
            // after prepare.
            mMediaRecorder.start();
            // The timer starts only when start succeeded; any exception above skips it.
            runTime();
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing records: the recorder goes and the camera is the preview's again.
            if (mMediaRecorder != null) mMediaRecorder.release();
            mMediaRecorder = null;
            if (null != camera) camera.lock();
        }
    }

    /**
     * 停止录制
     */
    private void stopRecorder() {
        try {
            if (mMediaRecorder != null) {
                // Any exception from release is caught here, so surfaceDestroyed always goes on to
                // release the camera; one from stop (no data yet) still lets the recorder go. With
                // no active recorder the call does nothing.
                try {
                    mMediaRecorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                mMediaRecorder.release();
                mMediaRecorder = null;
                // Lock the camera back so the preview owns it again before surfaceDestroyed
                // releases it.
                if (null != camera) camera.lock();
                if (timeRunTimer != null) {
                    timeRunTimer.cancel();
                    timeRunTimer = null;
                }
                // Switch to review mode: hide the preview, record, flash, orientation and time
                // controls, and show the playback view with play and confirm. Back stays visible.
                if (mSurfaceView.getVisibility() != View.GONE) mSurfaceView.setVisibility(View.GONE);
                startAndStopRecorder.setVisibility(View.GONE);
                toFlash.setVisibility(View.GONE);
                toScreen.setVisibility(View.GONE);
                toTime.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                toConfirm.setVisibility(View.VISIBLE);
                toPlay.setVisibility(View.VISIBLE);
                initVideoPlay();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runTime() {
        // Cancels any earlier timer, then fires the task right away and every 1000 ms after.
        if (timeRunTimer != null) timeRunTimer.cancel();
        timeRunTimer = new Timer();
        timeRunTimer.schedule(timeRunTask, 0, 1000);
    }

    /**
     * When recording started, set on the first tick while the time label is still hidden, so the
     * counter starts from the first display rather than from start().
     */
    private long timeRun = 0;
    private Timer timeRunTimer = null;
    private TimerTask timeRunTask = new TimerTask() {
        @Override
        public void run() {
            // Timer callbacks run on the timer's own thread, so the view updates are posted to the
            // UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    long now = System.currentTimeMillis();
                    if (toTime.getVisibility() == View.GONE) {
                        toTime.setVisibility(View.VISIBLE);
                        timeRun = now;
                    }
                    long allTime = 0;
                    //有限制时间则倒计时，否则正计时
                    if (limitedTime > 0) {
                        // Counts down from the limit. With a 60000 ms limit and 15500 ms gone,
                        // 44500 ms remain, which shows "00:44". At zero or below it triggers the
                        // same stop path as a manual tap on the record button.
                        allTime = (timeRun + limitedTime - now);
                        if (allTime <= 0) startAndStopRecorder.performClick();
                    } else {
                        allTime = (now - timeRun);
                    }
                    //分
                    int minute = (int) ((allTime / 1000) / 60);
                    //秒
                    int second = (int) (((allTime) - (minute * 60 * 1000)) / 1000);
                    // For example, 125000 ms gives minute 2 and second 5, shown as "02:05". Values
                    // above 9 are not padded, so 100 minutes or more shows three digits.
                    String tempMinute = minute > 9 ? "" + minute : "0" + minute;
                    String tempSecond = second > 9 ? "" + second : "0" + second;
                    toTime.setText(tempMinute + ":" + tempSecond);
                }
            });
        }
    };

    public void onClick(View view) {
        //开始/停止录制
        if (view == startAndStopRecorder) {
            // Starts recording when idle. While recording, a tap hides the SurfaceView; its
            // surface is destroyed and surfaceDestroyed calls stopRecorder. If startRecorder
            // fails, the recorder stays null and the start icon stays.
            if (mMediaRecorder == null) {
                startRecorder();
                if (mMediaRecorder != null) {
                    startAndStopRecorder.setImageResource(R.drawable.video_recorder_btn_bg_stop_recorder);
                    // Once recording starts, the orientation toggle stays hidden until the
                    // activity ends.
                    toScreen.setVisibility(View.GONE);
                }
            } else {
                //如果录制了，隐藏surfaceView，销毁时停止录制
                mSurfaceView.setVisibility(View.GONE);
            }
        }
        //开关闪光
        if (view == toFlash) {
            cameraFlashOnOff();
        }
        //横竖屏转换
        if (view == toScreen) {
            // Any requested orientation other than landscape, including the initial unspecified
            // one, switches to landscape first.
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        //返回
        if (view == toBack) {
            // Nothing is deleted here, so a file that was already recorded stays in the save
            // directory.
            setResult(RESULT_CANCELED);
            finish();
        }
        //确认返回
        if (view == toConfirm) {
            Intent video = new Intent();
            Uri videoUri = Uri.fromFile(new File(savePath));
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, videoUri));
            video.setData(videoUri);
            setResult(RESULT_OK, video);
            finish();
        }
        if (view == toPlay) {
            // The play button hides during playback and comes back on completion or on a
            // tap-to-pause.
            videoView.start();
            toPlay.setVisibility(View.GONE);
        }
    }


    private void initVideoPlay() {
        videoView.setVideoPath(savePath);
        videoView.seekTo(1);
        // When the clip ends, the play button shows again so the clip can be replayed.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                toPlay.setVisibility(View.VISIBLE);
            }
        });
    }


    private Toast toast;

    public void showToast(String message) {
        // Cancels any toast still showing, so a new message replaces it instead of queuing behind
        // it.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
    }


    /**
     * A press under 1000 ms (down to up) pauses playback and shows play: released after 300 ms it
     * pauses, after 1500 ms nothing happens. Returning true consumes every event on this view.
     */
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view == videoView) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                touchTime = System.currentTimeMillis();
            }
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (System.currentTimeMillis() - touchTime < 1000) {
                    videoView.pause();
                    toPlay.setVisibility(View.VISIBLE);
                }
            }
        }
        return true;
    }

    /**
     * 录制达到限制提示
     *
     * @param mediaRecorder
     * @param what
     * @param extra
     */
    @Override
    public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
        //达到限制时结束录制
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            // Waits 500 ms through ThreadPool.executeDelay, then clicks the record button. That
            // takes the same hide-surface stop path as a manual stop, and a toast explains why the
            // recording ended.
            ThreadPool.executeDelay(500, new ThreadPool.ThreadPoolMethodCallBack() {
                @Override
                public void callBack(String methodName, Object backObj) {
                    startAndStopRecorder.performClick();
                    showToast("已超过录制限制时间，录制已结束！");
                }
            });
        }
        // The file-size limit ends the recording the same way, with its own message.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            ThreadPool.executeDelay(500, new ThreadPool.ThreadPoolMethodCallBack() {
                @Override
                public void callBack(String methodName, Object backObj) {
                    startAndStopRecorder.performClick();
                    showToast("已超过录制文件大小，录制已结束！");
                }
            });
        }
    }
}
