/*
 * Records audio into a timestamped mp3 under external storage, lets the user play it back, and
 * returns its path, size and duration to the calling activity as the result. One integer,
 * recorderPlayStopState, drives the center button through idle (-1), recording (0), recorded (1)
 * and playing (2); onClick moves it one step and swaps icons and overlay views to match. While
 * recording, VoiceRecord reports through callBack and decibel, and both post their work to the UI
 * thread to update a round progress ring, the elapsed time and a ten-bar level meter. decibel also
 * stores one level per 10 ms slot in recordDecibel. During playback a pooled worker polls the
 * MediaPlayer position and replays those stored levels on the same meter, and an optional time
 * limit from the intent stops recording automatically.
 */
package com.jalredex.education.weex.medialoader.pcmmp3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.evvodex.numberschool.R;
import com.jalredex.education.weex.util.ThreadPool;
import com.jalredex.education.weex.util.ThreadPool.ThreadPoolMethodCallBack;

import java.io.File;
import java.io.IOException;

/**
 * 录音界面
 */
public class VoiceRecordActivity extends Activity implements View.OnClickListener, VoiceRecord.VoiceRecordCallBack {
    /**
     * Relative to the external storage root; each recording gets its own file named voice_record_
     * plus the current milliseconds plus .mp3 inside this folder.
     */
    public static final String RECORDER_VOICE_SAVE_PATH = "Bandou/recorderVoice/";
    // 允许的录音最大时间
    public static final String LIMITED_TIME_LENGTH = "LIMITED_TIME_LENGTH";
    // 录音质量
    public static final String VOICE_QUALITY = "VOICE_QUALITY";
    /**
     * Root view. effectShow adds the effect overlay to it before initView adds operateLayout, so
     * the button panel is drawn above the overlay where they overlap.
     */
    private RelativeLayout mLayout;
    // 开始录音放这
    private RelativeLayout operateLayout;
    // 录音播放停止 删除 完成
    private ImageView recorderPlayStop;
    /**
     * toBack cancels the activity; toConfirm returns the recording and stays hidden until a
     * recording has been stopped.
     */
    private ImageView toBack, toConfirm;
    // 包括进度条效果
    private RelativeLayout effectShowLayout;
    /**
     * Its max is 100 for the plain full or empty ring, limitedTime in milliseconds while recording
     * with a limit, and the track duration during playback.
     */
    private RoundProgressBar progressEffect;
    private TextView effectShowState;
    private TextView effectShowTime, effectShowEndTime;
    private ImageView effectShowRecord, effectShowPlay;
    private LinearLayout effectShowRecordRight;
    //条形图
    private ImageView[] decibelViews = new ImageView[10];
    /**
     * Time limit in mm:ss form, set only when a limit is given; null makes the running time show
     * elapsed time without a total.
     */
    private String limitedTimeStr = null;
    /**
     * Length of the finished recording in mm:ss, read when recording stops; if that read fails it
     * stays null, and playback then shows the position without a total.
     */
    private String endTimeStr = null;
    /**
     * One scaled level per 10 ms slot of the recording. It is allocated on the first sampled level
     * and read back during playback at index position / 10.
     */
    private byte[] recordDecibel = null;
    /**
     * -1 idle, 0 recording, 1 recorded and stopped, 2 playing. onClick advances it, and the
     * playback worker moves 1 to 2 just before its closing click.
     */
    private int recorderPlayStopState = -1;
    /**
     * Set from the play click until the stop branch releases and clears it; sendVoiceFileMessage
     * reads the duration from it when it is set.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Set once playback has started and cleared by the stop branch. The worker loop exits when it
     * drops, and runs its closing UI update only while it is still true.
     */
    private boolean isPlaying = false;
    /**
     * Raised by the completion listener so the polling loop ends at the natural end of the track.
     */
    private boolean isPlayCompletion = false;

    /**
     * Null until recording starts; while null, the confirm action cancels instead of returning a
     * file.
     */
    private String voiceFilePath = null;
    // 启动录音的时间
    private long voiceRecordTime = 0;
    // 刷新界面的时间间隔
    private long voiceRecordTimeSpace = 1000;
    /**
     * Start time plus the whole seconds already shown; it advances by voiceRecordTimeSpace each
     * time the elapsed-time text ticks.
     */
    private long voiceRecordTimeTemp = 0;
    // 允许的录音最大时间
    private long limitedTime = 0;
    // 录音质量
    private int quality = 0;

    /**
     * The title feature is requested before setContentView. The intent extras are read before the
     * views are built because effectShow formats the time limit from them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initParameters();
        View view = initView();
        setContentView(view);
        initBarColor();
    }

    /**
     * A missing or zero limit means unlimited recording; the quality value is passed unchanged to
     * VoiceRecord.startRecord.
     */
    private void initParameters() {
        // 允许的录音最大时间
        limitedTime = getIntent().getLongExtra(LIMITED_TIME_LENGTH, 0);
        // 录音质量
        quality = getIntent().getIntExtra(VOICE_QUALITY, 0);
    }

    /**
     * mLayout must exist before initOperateLayout runs, because effectShow attaches the overlay to
     * it from inside that call.
     */
    private View initView() {
        mLayout = new RelativeLayout(this);
        operateLayout = new RelativeLayout(this);
        initOperateLayout();
        mLayout.setBackgroundColor(Color.WHITE);
        mLayout.addView(operateLayout);
        return mLayout;
    }

    /**
     * Places the center button, back and confirm in a panel along the right edge in landscape or
     * along the bottom in portrait, with back and confirm an eighth of the screen in from opposite
     * ends. For example, in portrait on a 1080 px wide screen the panel is 360 px tall and back
     * and confirm sit 135 px from the left and right edges.
     */
    private void initOperateLayout() {
        int degree = getPreviewDegree(this);
        recorderPlayStop = new ImageView(this);
        toBack = new ImageView(this);
        toConfirm = new ImageView(this);
        LayoutParams layoutParams1, layoutParams2, layoutParams3, layoutParams4;
        // getPreviewDegree yields 0 or 180 for rotations 90 and 270, and 0 for an unrecognized
        // rotation, so this branch covers the sideways orientations.
        if ((degree % 180) == 0) {
            //横屏模式
            layoutParams1 = new LayoutParams(getResources().getDisplayMetrics().heightPixels / 3, LayoutParams.MATCH_PARENT);
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            //录制键居中
            layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams3.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams3.bottomMargin = getResources().getDisplayMetrics().heightPixels / 8;
            layoutParams4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams4.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams4.topMargin = getResources().getDisplayMetrics().heightPixels / 8;
        } else {
            //竖屏下
            layoutParams1 = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().widthPixels / 3);
            layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams3.leftMargin = getResources().getDisplayMetrics().widthPixels / 8;
            layoutParams4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams4.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams4.rightMargin = getResources().getDisplayMetrics().widthPixels / 8;
        }

        operateLayout.setLayoutParams(layoutParams1);
        recorderPlayStop.setLayoutParams(layoutParams2);
        toBack.setLayoutParams(layoutParams3);
        toConfirm.setLayoutParams(layoutParams4);

        recorderPlayStop.setScaleType(ScaleType.CENTER);
        recorderPlayStop.setImageResource(R.mipmap.audio_record);

        toBack.setImageResource(R.mipmap.audio_no);
        toBack.setScaleType(ScaleType.CENTER_CROP);
        toBack.setBackgroundResource(R.drawable.voice_recorder_btn_bg_circle_normal);

        toConfirm.setImageResource(R.mipmap.audio_yes);
        toConfirm.setScaleType(ScaleType.CENTER_CROP);
        toConfirm.setBackgroundResource(R.drawable.voice_recorder_btn_bg_circle_normal);

        operateLayout.addView(recorderPlayStop);
        operateLayout.addView(toBack);
        operateLayout.addView(toConfirm);

        //进度条及录音效果
        effectShow();
        // 初始化操作状态
        initOperateLogic();
    }

    /**
     * Builds the centered overlay: a progress ring with a content disc holding the state text, an
     * icon area (record or play icon, final duration, level bars) and the running time. The ring
     * is half the shorter screen side, e.g. 540 px on a 1080 x 1920 portrait screen, and the disc
     * is 25 dp smaller. It depends on limitedTime already being read.
     */
    private void effectShow() {
        effectShowLayout = new RelativeLayout(this);
        progressEffect = new RoundProgressBar(this);
        LinearLayout effectShowContent = new LinearLayout(this);
        effectShowState = new TextView(this);
        effectShowTime = new TextView(this);
        RelativeLayout effectShowIc = new RelativeLayout(this);
        effectShowEndTime = new TextView(this);
        effectShowRecord = new ImageView(this);
        effectShowPlay = new ImageView(this);
        effectShowRecordRight = new LinearLayout(this);
        effectShowRecordRight.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < decibelViews.length; i++) {
            // i * 2 / 2 is integer math equal to i, so bar widths run from 15 dp at the top down
            // to 6 dp at the bottom; each bar is 2 dp tall with 1 dp above and below.
            LinearLayout.LayoutParams layoutParamsRightItem = new LinearLayout.LayoutParams(dip2px(15 - i * 2 / 2), dip2px(2));
            decibelViews[i] = new ImageView(this);
            layoutParamsRightItem.topMargin = dip2px(1);
            layoutParamsRightItem.bottomMargin = dip2px(1);
            decibelViews[i].setLayoutParams(layoutParamsRightItem);
            decibelViews[i].setBackgroundColor(Color.WHITE);
            // Only the bottom bar starts visible, which is the meter's resting state.
            if (i == decibelViews.length - 1) {
                decibelViews[i].setVisibility(View.VISIBLE);
            } else {
                decibelViews[i].setVisibility(View.INVISIBLE);
            }
            effectShowRecordRight.addView(decibelViews[i]);
        }
        int size = 0;
        // Orientation here is judged from the screen's width and height, while the button panel
        // and the margin below use getPreviewDegree.
        if (getResources().getDisplayMetrics().widthPixels < getResources().getDisplayMetrics().heightPixels) {
            //竖屏状态
            size = getResources().getDisplayMetrics().widthPixels * 1 / 2;
        } else {
            //横屏状态
            size = getResources().getDisplayMetrics().heightPixels * 1 / 2;
        }
        int sizeContent = size - dip2px(25);

        LayoutParams layoutParams1, layoutParams2, layoutParams3, layoutParams4, layoutParams5, layoutParams6, layoutParams7;
        layoutParams1 = new LayoutParams(size, size);
        layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams2 = new LayoutParams(size, size);
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams3 = new LayoutParams(sizeContent, sizeContent);
        layoutParams3.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams4.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams5 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams5.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams6 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams6.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams7 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams7.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams7.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // The overlay is pushed away from the button panel: a right margin in landscape, where the
        // panel is on the right, and a bottom margin in portrait, where it sits at the bottom.
        if ((getPreviewDegree(this) % 180) == 0) {
            //横屏模式
            layoutParams1.rightMargin = dip2px(50);

        } else {
            //竖屏下
            layoutParams1.bottomMargin = dip2px(50);
        }

        effectShowLayout.setLayoutParams(layoutParams1);
        progressEffect.setLayoutParams(layoutParams2);
        effectShowContent.setLayoutParams(layoutParams3);
        effectShowEndTime.setLayoutParams(layoutParams4);
        effectShowRecord.setLayoutParams(layoutParams5);
        effectShowPlay.setLayoutParams(layoutParams6);
        effectShowTime.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        effectShowRecordRight.setLayoutParams(layoutParams7);
        // Insets the level bars from the disc's right edge by 2/9 of the disc size.
        effectShowRecordRight.setPadding(0, 0, 2 * (sizeContent) / 9, 0);

        progressEffect.setMax(100);
        progressEffect.setProgress(0);
        progressEffect.setCircleColor(0xFFE1E1E1);
        progressEffect.setCircleProgressColor(0xFFFAD50C);
        progressEffect.setRoundWidth(size / 2);

        effectShowContent.setBackgroundResource(R.drawable.voice_recorder_effect_bg);
        effectShowContent.setGravity(Gravity.CENTER);
        effectShowContent.setOrientation(LinearLayout.VERTICAL);

        effectShowState.setText(" ");
        effectShowState.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2px(27));
        effectShowState.setTextColor(Color.WHITE);
        effectShowState.setGravity(Gravity.CENTER);
        effectShowState.setPadding(0, 0, 0, dip2px(8));


        effectShowRecord.setImageResource(R.mipmap.audio_effect_record);
        effectShowRecord.setScaleType(ScaleType.CENTER);

        effectShowPlay.setImageResource(R.mipmap.audio_effect_play);
        effectShowPlay.setScaleType(ScaleType.CENTER);
        effectShowPlay.setPadding(dip2px(8), 0, 0, 0);

        effectShowTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2px(28));
        effectShowTime.setTextColor(Color.WHITE);
        effectShowTime.setGravity(Gravity.CENTER);
        effectShowTime.setCompoundDrawablePadding(dip2px(4));
        // initOperateLogic clears this red spot again, and it returns only when recording starts.
        effectShowTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.video_recorder_btn_bg_red_spot, 0, 0, 0);
        effectShowTime.setPadding(0, dip2px(8), 0, 0);

        // Example: a 90000 ms limit gives minute 1 and second 30, so the text reads 00:00/01:30
        // and the ring max becomes 90000, the same scale as the elapsed milliseconds decibel feeds
        // it. Seconds are truncated, so 1500 ms shows as 00:01, and minutes are not capped at 59.
        if (limitedTime > 0) {
            long allTime = limitedTime;
            int minute = (int) (allTime / (60 * 1000));
            int second = (int) ((allTime - minute * 60 * 1000) / (1000));
            String minuteStr = (minute < 10) ? ("0" + minute) : ("" + minute);
            String secondStr = (second < 10) ? ("0" + second) : ("" + second);
            this.limitedTimeStr = (minuteStr + ":" + secondStr);
            effectShowTime.setText("00:00/" + limitedTimeStr);
            progressEffect.setMax(limitedTime);
        } else {
            // With no limit the ring has no time scale and is simply shown full while recording.
            effectShowTime.setText("00:00");
            progressEffect.setMax(100);
        }

        effectShowEndTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2px(50));
        effectShowEndTime.setTextColor(Color.WHITE);
        effectShowEndTime.setGravity(Gravity.CENTER);
        effectShowEndTime.setText("");


        effectShowLayout.addView(progressEffect);
        effectShowLayout.addView(effectShowContent);
        effectShowContent.addView(effectShowState);
        effectShowContent.addView(effectShowIc);
        effectShowContent.addView(effectShowTime);
        effectShowIc.addView(effectShowRecord);
        effectShowIc.addView(effectShowPlay);
        effectShowIc.addView(effectShowEndTime);
        effectShowIc.addView(effectShowRecordRight);

        mLayout.addView(effectShowLayout);
    }


    /**
     * Puts the views into the idle state. Confirm is hidden, and the overlay shows only the record
     * icon, the bottom level bar and the zero time, without the red spot.
     */
    private void initOperateLogic() {
        toConfirm.setVisibility(View.GONE);

        recorderPlayStop.setOnClickListener(this);
        toBack.setOnClickListener(this);
        toConfirm.setOnClickListener(this);

        effectShowState.setVisibility(View.INVISIBLE);
        effectShowRecordRight.setVisibility(View.INVISIBLE);
        effectShowPlay.setVisibility(View.INVISIBLE);
        effectShowEndTime.setVisibility(View.INVISIBLE);
        effectShowTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        progressEffect.setProgress(0);
    }

    /**
     * 根据屏幕旋转方向换算预览角度
     */
    public static int getPreviewDegree(Activity activity) {
        // Maps ROTATION_0 to 90, ROTATION_90 to 0, ROTATION_180 to 270 and ROTATION_270 to 180.
        // The callers here only test degree % 180, so the only thing that matters is whether the
        // display is turned sideways.
        int degree = 0;
        // 获得手机的方向
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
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
            default:
                break;
        }
        return degree;
    }

    /**
     * Empty hook called last in onCreate; because it is protected, a subclass can override it to
     * style the window after the content view is set.
     */
    protected void initBarColor() {
    }

    /**
     * The three checks are separate ifs, but a view matches at most one. The center button
     * advances the state machine one step per click, and the playback worker, the time-limit
     * callback and onDestroy drive it the same way through performClick.
     */
    @Override
    public void onClick(View v) {
        if (toBack == v) {
            VoiceRecordActivity.this.setResult(RESULT_CANCELED);
            VoiceRecordActivity.this.finish();
        }

        if (recorderPlayStop == v) {
            // Idle to recording. The file name carries the current milliseconds, so each session
            // writes a new file. Elapsed time and levels start only when VoiceRecord answers with
            // RECORD_START through callBack.
            if (recorderPlayStopState == -1) {
                //开始录制
                recorderPlayStopState = 0;
                recorderPlayStop.setImageResource(R.mipmap.audio_stop);
                effectShowState.setText("录音中");
                effectShowState.setVisibility(View.VISIBLE);
                effectShowRecordRight.setVisibility(View.VISIBLE);
                effectShowTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.video_recorder_btn_bg_red_spot, 0, 0, 0);
                progressEffect.setProgress(0);
                File voiceRecordPath = new File(new File(Environment.getExternalStorageDirectory(), RECORDER_VOICE_SAVE_PATH),
                        "voice_record_" + System.currentTimeMillis() + ".mp3");
                voiceFilePath = voiceRecordPath.getAbsolutePath();
                VoiceRecord.startRecord(voiceFilePath, quality, VoiceRecordActivity.this);
            } else if (recorderPlayStopState == 0) {
                //录制完成
                recorderPlayStopState = 1;
                // Recording to recorded. Confirm appears only from here on, the ring is shown full
                // against a max of 100, and the overlay swaps the running time for the final
                // duration.
                recorderPlayStop.setImageResource(R.mipmap.audio_play);
                toConfirm.setVisibility(View.VISIBLE);
                effectShowState.setText("已录制");
                effectShowRecordRight.setVisibility(View.INVISIBLE);
                effectShowTime.setVisibility(View.INVISIBLE);
                effectShowRecord.setVisibility(View.INVISIBLE);
                effectShowPlay.setVisibility(View.INVISIBLE);
                effectShowEndTime.setVisibility(View.VISIBLE);
                effectShowTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                progressEffect.setMax(100);
                progressEffect.setProgress(100);
                VoiceRecord.stopRecord();
                // A throwaway MediaPlayer is prepared only to read the length and is then
                // released; 75400 ms gives minute 1 and second 15, shown as 01:15. Any failure is
                // only logged and leaves endTimeStr as it was.
                try {
                    MediaPlayer mp = new MediaPlayer();
                    mp.setDataSource(voiceFilePath);
                    mp.prepare();
                    int allTime = mp.getDuration();
                    mp.release();
                    int minute = allTime / (60 * 1000);
                    int second = (allTime - minute * 60 * 1000) / (1000);
                    String minuteStr = (minute < 10) ? ("0" + minute) : ("" + minute);
                    String secondStr = (second < 10) ? ("0" + second) : ("" + second);
                    endTimeStr = minuteStr + ":" + secondStr;
                    effectShowEndTime.setText(endTimeStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (recorderPlayStopState == 1) {
                // 点击开始播放
                if (mMediaPlayer == null) {
                    // Recorded to playing, and only if no player exists; a click while
                    // mMediaPlayer is still set does nothing. The views switch to the playing look
                    // before the player is prepared.
                    recorderPlayStopState = 2;
                    recorderPlayStop.setImageResource(R.mipmap.audio_stop);
                    effectShowState.setText("播放中");
                    effectShowRecord.setVisibility(View.INVISIBLE);
                    effectShowEndTime.setVisibility(View.INVISIBLE);
                    effectShowRecordRight.setVisibility(View.VISIBLE);
                    effectShowTime.setVisibility(View.VISIBLE);
                    effectShowPlay.setVisibility(View.VISIBLE);
                    progressEffect.setProgress(0);
                    try {
                        mMediaPlayer = new MediaPlayer();
                        mMediaPlayer.setDataSource(voiceFilePath);
                        // Playback is started and the flags are set inside this listener, so the
                        // polling worker runs only once the player can report its duration and
                        // position.
                        mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mMediaPlayer.start();
                                isPlaying = true;
                                isPlayCompletion = false;
                                // 播放数据改变线程
                                ThreadPool.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Scales the ring to the track duration, then loops: read
                                        // the position, post the time text and the level bars to
                                        // the UI thread, and pause with ThreadPool.sleep(10). The
                                        // loop ends when playback is stopped, the player is
                                        // cleared, the track completes, or any call throws.
                                        int duration = mMediaPlayer.getDuration();
                                        progressEffect.setMax(duration);
                                        while (isPlaying && mMediaPlayer != null && !isPlayCompletion) {
                                            try {
                                                final int currentPosition = mMediaPlayer.getCurrentPosition();
                                                int minute = currentPosition / (60 * 1000);
                                                int second = (currentPosition - minute * 60 * 1000) / (1000);
                                                String minuteStr = (minute < 10) ? ("0" + minute) : ("" + minute);
                                                String secondStr = (second < 10) ? ("0" + second) : ("" + second);
                                                final String str = minuteStr + ":" + secondStr;
                                                //数字01数据展示
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        progressEffect.setProgress(currentPosition);
                                                        // With no known total only the position is shown,
                                                        // e.g. 00:07; otherwise it reads like 00:07/01:15.
                                                        if (endTimeStr == null) {
                                                            effectShowTime.setText(str);
                                                        } else {
                                                            effectShowTime.setText(str + "/" + endTimeStr);
                                                        }
                                                    }
                                                });
                                                // 条形图展示
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // effectShowRecordRight 可见状态才进行展示；未记录到分贝值时不展示
                                                        if (recordDecibel != null && effectShowRecordRight.getVisibility() == View.VISIBLE) {
                                                            // Positions map to the same 10 ms slots decibel
                                                            // wrote while recording, so 2345 ms reads slot 234.
                                                            // A position past the array wraps around through the
                                                            // modulo.
                                                            int decibelIndex = currentPosition / 10;
                                                            if (decibelIndex >= recordDecibel.length) {
                                                                decibelIndex = decibelIndex % (recordDecibel.length);
                                                            }
                                                            // A stored level of zero or below leaves the bars as
                                                            // they were instead of blanking them.
                                                            int decibel = recordDecibel[decibelIndex];
                                                            if (decibel > 0) {
                                                                for (int i = 0; i < decibelViews.length; i++) {
                                                                    if (decibelViews[i] != null) {
                                                                        // Thresholds run from 90 for the top bar down to 0
                                                                        // for the bottom bar, so a level of 35 lights bars 6
                                                                        // to 9, the bottom four.
                                                                        int decibelForDecibelViews = (decibelViews.length - i - 1) * 10;
                                                                        if (decibel > 0 && decibel > decibelForDecibelViews) {
                                                                            decibelViews[i].setVisibility(View.VISIBLE);
                                                                        } else {
                                                                            decibelViews[i].setVisibility(View.INVISIBLE);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                });
                                                // An exception from the player, including a
                                                // NullPointerException once the stop branch has
                                                // cleared mMediaPlayer between checks, ends the loop
                                                // through the break below.
                                                ThreadPool.sleep(10);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                break;
                                            }
                                        }
                                        // isPlaying is still true only when the loop ended without
                                        // the stop branch, that is on completion or an exception.
                                        // The UI then shows the full ring and total time, and a
                                        // synthetic click reuses the stop branch to release the
                                        // player and return to recorded.
                                        if (isPlaying) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    progressEffect.setMax(100);
                                                    progressEffect.setProgress(100);
                                                    if (endTimeStr == null) {
                                                        effectShowTime.setText("");
                                                    } else {
                                                        effectShowTime.setText(endTimeStr + "/" + endTimeStr);
                                                    }
                                                    // The synthetic click has to land in the stop
                                                    // branch, so state 1 is moved to 2; any other state
                                                    // is left unchanged.
                                                    if (recorderPlayStopState == 1) {
                                                        recorderPlayStopState = 2;
                                                    }
                                                    recorderPlayStop.performClick();
                                                }
                                            });
                                        }
                                    }
                                });

                            }
                        });
                        // Completion only raises a flag; the worker sees it on its next pass and
                        // does the cleanup.
                        mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                isPlayCompletion = true;
                            }
                        });
                        mMediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // An IOException from setDataSource or prepare returns the views to the
                        // recorded look and the state to 1.
                        recorderPlayStopState = 1;
                        recorderPlayStop.setImageResource(R.mipmap.audio_play);
                        effectShowState.setText("已录制");
                        effectShowRecordRight.setVisibility(View.INVISIBLE);
                        effectShowTime.setVisibility(View.INVISIBLE);
                        effectShowRecord.setVisibility(View.INVISIBLE);
                        effectShowPlay.setVisibility(View.INVISIBLE);
                        effectShowEndTime.setVisibility(View.VISIBLE);
                        progressEffect.setMax(100);
                        progressEffect.setProgress(100);
                    }
                }
            } else if (recorderPlayStopState == 2) {
                //点击停止播放
                if (isPlaying) {
                    // Playing to recorded. The player is stopped, released and cleared only if
                    // playback had actually started; otherwise only the views and the state are
                    // reset.
                    if (mMediaPlayer != null) {
                        try {
                            mMediaPlayer.stop();
                            mMediaPlayer.release();
                            mMediaPlayer = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Clearing the flag makes the worker loop exit and skip its own closing click.
                    isPlaying = false;
                }
                recorderPlayStopState = 1;
                recorderPlayStop.setImageResource(R.mipmap.audio_play);
                effectShowState.setText("已录制");
                effectShowRecordRight.setVisibility(View.INVISIBLE);
                effectShowTime.setVisibility(View.INVISIBLE);
                effectShowRecord.setVisibility(View.INVISIBLE);
                effectShowPlay.setVisibility(View.INVISIBLE);
                effectShowEndTime.setVisibility(View.VISIBLE);
                progressEffect.setMax(100);
                progressEffect.setProgress(100);
            }
        }
        // Confirm stays hidden until recording has been stopped, so this branch is reached only
        // after a file has been written.
        if (toConfirm == v) {
            //完成录音
            sendVoiceFileMessage();
        }
    }

    /**
     * 完成录音
     */
    @SuppressWarnings("deprecation")
    private void sendVoiceFileMessage() {
        // Returns RESULT_OK with the extras path (String), size (bytes, long) and time
        // (milliseconds, long) when the file exists, and RESULT_CANCELED otherwise; the activity
        // finishes in every case.
        if (voiceFilePath == null) {
            VoiceRecordActivity.this.setResult(RESULT_CANCELED);
            VoiceRecordActivity.this.finish();
        } else {
            File voiceFile = new File(voiceFilePath);
            if (voiceFile != null && voiceFile.exists()) {
                long fileSize = voiceFile.length();
                long time = 0;
                // The live player is set only during playback; otherwise a temporary one is
                // prepared to measure the file. If that throws IOException, time stays 0 and the
                // result is still sent.
                if (mMediaPlayer != null) {
                    time = mMediaPlayer.getDuration();
                } else {
                    try {
                        MediaPlayer mp = new MediaPlayer();
                        mp.setDataSource(voiceFilePath);
                        mp.prepare();
                        time = mp.getDuration();
                        mp.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The media-scan broadcast asks the system to index the new file; the deprecation
                // suppression on this method covers this intent action.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + voiceFile)));
                Intent data = new Intent();
                data.putExtra("path", voiceFilePath);
                data.putExtra("size", fileSize);
                data.putExtra("time", time);
                VoiceRecordActivity.this.setResult(RESULT_OK, data);
                VoiceRecordActivity.this.finish();
            } else {
                VoiceRecordActivity.this.setResult(RESULT_CANCELED);
                VoiceRecordActivity.this.finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving in the middle of a recording goes through the normal stop click so the recorder
        // is stopped. Leaving in the middle of playback does the same so the player is released.
        if (recorderPlayStopState == 0) {
            recorderPlayStop.performClick();
        } else if (recorderPlayStopState == 2) {
            if (isPlaying) {
                recorderPlayStop.performClick();
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////// 工具包方法，用于计算UI  //////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////
    public int dip2px(float dpValue) {
        // Rounds to the nearest pixel: 15 dp at density 2.5 gives 37.5 + 0.5, which is 38.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public float sp2px(float spValue) {
        float density = getResources().getDisplayMetrics().density;
        // Uses density rather than the font-scaled density and shrinks by 10/18: 27 sp at density
        // 3 gives 27 * 3 * 10 / 18 = 45 px. With COMPLEX_UNIT_PX, the text therefore ignores the
        // user's font size setting.
        return spValue * density * 10 / 18;
    }

    public void showToast(String toastString) {
        // Cancels any toast still showing, so a new message replaces it instead of waiting behind
        // it.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(this, toastString, Toast.LENGTH_LONG);
        toast.show();
    }

    private Toast toast;

    /////////////////////////////////////////////////////////////////
    ///////////////////////////// 录制解码模块  //////////////////////////////
    ////////////////////////////////////////////////////////////////////
    @Override
    public void callBack(int flag, String msg) {
        // Runs on the UI thread. On RECORD_START it stamps both the start time and the seconds
        // marker, which every later decibel call measures from. A limited session starts the ring
        // empty, and an unlimited one shows it full against its max of 100; other flags change
        // nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //启动录音成功
                if (flag == RECORD_START) {
                    voiceRecordTimeTemp = voiceRecordTime = System.currentTimeMillis();
                    if (limitedTime > 0) {
                        progressEffect.setProgress(0);
                    } else {
                        progressEffect.setProgress(100);
                    }
                    if (limitedTimeStr != null) {
                        effectShowTime.setText("00:00/" + limitedTimeStr);
                    } else {
                        effectShowTime.setText("00:00");
                    }
                }
            }
        });

    }

    @Override
    public void decibel(final double db) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For each level report, posted to the UI thread: advance the ring to the elapsed
                // milliseconds, tick the time text once per whole second, schedule the auto-stop
                // when the limit is reached, then record and show the level.
                long currentVoiceRecordTime = System.currentTimeMillis();
                // With a 90000 ms limit, a call 30000 ms after start sets progress 30000 of 90000;
                // past the limit it stays pinned at 90000.
                if (limitedTime > 0) {
                    if (currentVoiceRecordTime - voiceRecordTime <= limitedTime) {
                        progressEffect.setProgress(currentVoiceRecordTime - voiceRecordTime);
                    } else {
                        progressEffect.setProgress(limitedTime);
                    }
                } else {
                    progressEffect.setProgress(100);
                }
                // Only one second is added per call, so the text always shows whole seconds; with
                // start 0 and temp 1000, a call at 2350 moves temp to 2000 and shows 00:02. After
                // a gap of several seconds between calls, the text catches up one second per later
                // call.
                if ((currentVoiceRecordTime - voiceRecordTimeTemp) >= voiceRecordTimeSpace) {
                    voiceRecordTimeTemp += voiceRecordTimeSpace;
                    long recordedTime = voiceRecordTimeTemp - voiceRecordTime;
                    // Once the shown time reaches the limit, ThreadPool.executeDelay schedules a
                    // click after 500; it runs the recording-to-recorded branch and shows the
                    // time-limit toast.
                    if (limitedTime > 0 && recordedTime >= limitedTime) {
                        ThreadPool.executeDelay(500, new ThreadPoolMethodCallBack() {
                            @Override
                            public void callBack(String methodName, Object result) {
                                recorderPlayStop.performClick();
                                showToast("已超过录音限制时间，录音已结束！");
                            }
                        });
                    }
                    int minute = (int) (recordedTime / (60 * 1000));
                    int second = (int) ((recordedTime - minute * 60 * 1000) / (1000));
                    String minuteStr = (minute < 10) ? ("0" + minute) : ("" + minute);
                    String secondStr = (second < 10) ? ("0" + second) : ("" + second);
                    String timeStr = minuteStr + ":" + secondStr;
                    if (limitedTimeStr != null) {
                        effectShowTime.setText(timeStr + "/" + limitedTimeStr);
                    } else {
                        effectShowTime.setText(timeStr);
                    }
                }
                // Levels are sampled only when at least 10 ms have passed since the latest
                // whole-second mark, and only while the meter is visible.
                if ((currentVoiceRecordTime - voiceRecordTimeTemp) >= 10) {
                    if (effectShowRecordRight.getVisibility() == View.VISIBLE) {
                        if (recordDecibel == null) {
                            // 每 10 毫秒记录一个分贝值，未限时最多记录 30000 个
                            if (limitedTime > 0) {
                                // One byte per 10 ms: a 60000 ms limit gives 6000 slots, and
                                // without a limit 30000 slots cover 300 s. The cast applies to
                                // limitedTime before the division.
                                recordDecibel = new byte[((int) limitedTime / 10)];
                            } else {
                                recordDecibel = new byte[30000];
                            }
                        }
                        // Maps the level linearly so that 30 becomes 0 and 55 becomes 100. Stored
                        // levels are capped at 127, the most a byte holds.
                        double decibel = (db - 30) * 4;
                        // The slot index is elapsed milliseconds divided by 10, the same mapping
                        // the playback worker applies to the player position; slots past the end
                        // are not stored.
                        int decibelI = (int) ((currentVoiceRecordTime - voiceRecordTime) / 10);
                        if (decibelI < recordDecibel.length) {
                            recordDecibel[decibelI] = (byte) Math.min(decibel, 127);
                        }
                        // Same thresholds as playback: a scaled level of 72 exceeds 70 and below,
                        // lighting bars 2 to 9. Unlike playback, a level of 0 or less hides every
                        // bar.
                        for (int i = 0; i < decibelViews.length; i++) {
                            if (decibelViews[i] != null) {
                                int decibelForDecibelViews = (decibelViews.length - i - 1) * 10;
                                if (decibel > 0 && decibel > decibelForDecibelViews) {
                                    decibelViews[i].setVisibility(View.VISIBLE);
                                } else {
                                    decibelViews[i].setVisibility(View.INVISIBLE);
                                }
                            }

                        }
                    }
                }
            }
        });
    }
}
