/*
 * Lets the user pick up to a given number of local images, videos or audio files and returns their
 * paths, in the order they were picked, as a string list under EXTRA_RESULT. onCreate reads the
 * intent extras and builds a main list and a sliding folder panel, then starts LocalMediaLoader,
 * whose callbacks fill the shared lists showMediaFiles and mediaFolders that both adapters read.
 * Video frames and audio covers are extracted on pool threads, cached as JPEG files on external
 * storage, and then loaded on the UI thread if the row still wants them. The camera tile or record
 * button starts a capture activity, and onActivityResult puts the new file at the top of the list
 * and of the first folder.
 */
package com.jalredex.education.weex.medialoader;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvodex.numberschool.R;
import com.jalredex.education.weex.dialog.WaitingDialog;
import com.jalredex.education.weex.medialoader.bean.MediaFile;
import com.jalredex.education.weex.medialoader.bean.MediaFolder;
import com.jalredex.education.weex.medialoader.pcmmp3.VoiceRecordActivity;
import com.jalredex.education.weex.medialoader.slidinguppanel.SlidingUpPanelLayout;
import com.jalredex.education.weex.medialoader.video.VideoRecorderActivity;
import com.jalredex.education.weex.medialoader.video.VideoSelectUtil;
import com.jalredex.education.weex.util.KeyStore;
import com.jalredex.education.weex.util.StatusBarUtil;
import com.jalredex.education.weex.util.ThreadPool;
import com.jalredex.education.weex.util.cache.ImageFileCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 文件选择界面
 */

public class SelectMediaActivity extends AppCompatActivity implements LocalMediaLoader.LocalMediaLoaderListener, View.OnClickListener {


    /**
     * Key of the returned ArrayList of MediaFile.DATA paths, taken from selectMediaFiles in pick
     * order.
     */
    public static final String EXTRA_RESULT = "select_result";
    /**
     * Takes one of TYPE_IMAGE, TYPE_VIDEO or TYPE_AUDIO and decides the layouts, placeholders,
     * loader kind and capture activity.
     */
    public static final String EXTRA_MEDIA_TYPE = "EXTRA_MEDIA_TYPE";
    /**
     * Upper bound on selectMediaFiles.size(), enforced in the select click handler; defaults to 1.
     */
    public static final String EXTRA_SELECT_COUNT = "EXTRA_SELECT_COUNT";
    /**
     * When true, image and video lists start with a null camera tile, and audio mode turns the
     * confirm button into a record button while nothing is selected.
     */
    public static final String EXTRA_SHOW_CAMERA = "EXTRA_SHOW_CAMERA";
    /**
     * These values are also compared with MediaFile.type, so an entry's own type can differ from
     * the screen's mediaType.
     */
    public static final int TYPE_IMAGE = 0;//图片
    public static final int TYPE_VIDEO = 1;//视频
    public static final int TYPE_AUDIO = 2;//音频
    /**
     * Created in onCreate and reused by the panel listener and the video result path; the loader
     * callbacks dismiss it.
     */
    private WaitingDialog waitingDialog;
    /**
     * The camera, VideoRecorderActivity and VoiceRecordActivity all share this request code, so
     * onActivityResult tells them apart by mediaType.
     */
    private static final int CAMERA_REQUESTCODE = 124;// 拍照、录像、录音返回
    /**
     * Relative to the external storage directory, like the two folders below.
     */
    private static final String RECORDER_CAMERA_IMAGE_SAVE_PATH = "CSchool/cameraImage/";
    private static final String RECORDER_VIDEO_SAVE_PATH = "CSchool/recorderVideo/";
    /**
     * A cache file's name is this folder plus the full media path plus ".cache", so the cache
     * mirrors the media directory tree under external storage.
     */
    private static final String SELECT_CACHE_PATH_FOLDER = "CSchool/selectCachePath/";
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat DATE_FORMAT_L = new SimpleDateFormat("mm:ss");
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat DATE_FORMAT_C = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    @SuppressLint("DefaultLocale")
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("##.##"); // 设置保留位数

    private LocalMediaLoader localMediaLoader;
    /**
     * Set in onCreate to the screen width divided by column; grid cells use it as both width and
     * height.
     */
    private int itemWidth = 0;
    private int column = 4;
    private RecyclerView recyclerView;
    private RecyclerView slidingRecyclerView;
    private MediaFileAdapter mediaFileAdapter;
    private MediaFolderAdapter mediaFolderAdapter;
    /**
     * Backs the main list; index 0 may hold null, which is drawn as the camera tile.
     */
    private List<MediaFile> showMediaFiles = new ArrayList<>();//需要显示的数据
    /**
     * Holds the picked entries in pick order; its size drives the confirm button's count and
     * visibility.
     */
    private List<MediaFile> selectMediaFiles = new ArrayList<>();//已经选择要返回的数据
    /**
     * Index 0 is the folder whose contents onActivityResult rebuilds from showMediaFiles and the
     * only one that gets the camera tile on click.
     */
    private List<MediaFolder> mediaFolders = new ArrayList<>();//文件夹数据
    private SlidingUpPanelLayout slidingLayout;
    private View titleLeft, titleRight, mainViewPage, confirmBtn;
    /**
     * Opening the panel restores this anchor, and collapsing it first sets the anchor to 0.
     */
    private float slidingAnchorPoint = 0.4f;
    private TextView titleText, slidingTitleText, confirmNum, confirmText;
    private int mediaType = TYPE_IMAGE;//input param : 	媒体类型
    private boolean showCamera = true;//input param : 	是否显示拍照
    private int selectCount = 1;//input param : 		选择的数量
    private Toast toast;

    /**
     * Each lock lets only one pool thread at a time use a MediaMetadataRetriever of its kind;
     * video frames and audio covers have separate locks.
     */
    private Lock createVideoScreenshotlock = new ReentrantLock();
    private Lock audioAlbumlock = new ReentrantLock();
    /**
     * Path under external storage chosen when the camera is launched and read back in
     * onActivityResult.
     */
    private String cameraFileName = null;
    /**
     * Set by loadComplete; until then, leaving the anchored panel state shows the waiting dialog.
     */
    private boolean isCompleteData = false;
    /**
     * Records audio cache paths whose cover extraction was already started, so showAudioAlbum does
     * not start it again.
     */
    private KeyStore keyStore = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_media);

        StatusBarUtil.StatusBarDarkLightColorLogic(this, getResources().getColor(R.color.themeColor), Color.BLACK, true);
        // Must come before the layout managers and adapters are built, because mediaType decides
        // which ones are used.
        initIntentData();
        // For example, a 1080 px wide screen with 4 columns gives 270 px square cells.
        itemWidth = getResources().getDisplayMetrics().widthPixels / column;
        slidingLayout = findViewById(R.id.sliding_layout);
        recyclerView = findViewById(R.id.RecyclerView);
        slidingRecyclerView = findViewById(R.id.SlidingRecyclerView);
        titleLeft = findViewById(R.id.layout_title_left);
        titleRight = findViewById(R.id.layout_title_right);
        titleText = findViewById(R.id.layout_title_text);
        slidingTitleText = findViewById(R.id.layout_sliding_title_text);
        mainViewPage = findViewById(R.id.mainViewPage);
        confirmBtn = findViewById(R.id.sliding_confirm_layout);
        confirmNum = findViewById(R.id.sliding_confirm_num);
        confirmText = findViewById(R.id.sliding_confirm_text);

        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);

         /*
          * 设置 sliding layout 的 Anchor（锚点）
          */
        slidingLayout.setAnchorPoint(slidingAnchorPoint);
        // Audio is shown as a one-column list of rows; images and videos use a grid.
        if (mediaType == TYPE_AUDIO) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(this, column));
        }
        slidingRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Both adapters exist before the loader starts, so its callbacks can notify them.
        recyclerView.setAdapter(mediaFileAdapter = new MediaFileAdapter());
        slidingRecyclerView.setAdapter(mediaFolderAdapter = new MediaFolderAdapter());

        localMediaLoader = new LocalMediaLoader(this, mediaType, this);

        // Results come back through loadAllFirstHundred and then loadComplete.
        localMediaLoader.loadMediaData();

        if (mediaType == TYPE_IMAGE) {
            slidingTitleText.setText("更多图片");
        }
        if (mediaType == TYPE_VIDEO) {
            slidingTitleText.setText("更多视频");
        }
        if (mediaType == TYPE_AUDIO) {
            slidingTitleText.setText("更多音频");
        }

         /*
         * 上边滑动面板显示时拦截触屏点击事件，避免触屏错乱
         */
        mainViewPage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // While the panel is anchored or expanded, the page under it swallows touches, and
                // the finger lift collapses the panel.
                boolean panelOpen = slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED;
                if (panelOpen && event.getAction() == MotionEvent.ACTION_UP) {
                    // Sets the anchor to 0 before collapsing, the same order used in onClick and
                    // onKeyUp; opening restores slidingAnchorPoint.
                    slidingLayout.setAnchorPoint(0F);
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
                // Returning true consumes the event, so the list under the panel does not react to
                // it.
                return panelOpen;
            }
        });

         /*
          * 可以监听滑动条的状态
          */
        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(android.view.View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(android.view.View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // Hides the confirm button as soon as the panel starts to open, so it does not
                // overlap the folder list.
                if (previousState == SlidingUpPanelLayout.PanelState.COLLAPSED && newState != SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    confirmBtn.setVisibility(android.view.View.GONE);
                }
                // On collapse the button comes back if something is picked, or as the record
                // button in audio mode with showCamera.
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    if (selectMediaFiles.size() > 0) {
                        confirmBtn.setVisibility(android.view.View.VISIBLE);
                    } else {
                        if (showCamera && mediaType == TYPE_AUDIO) confirmBtn.setVisibility(android.view.View.VISIBLE);
                    }
                }
                // If the panel leaves the anchored state before loadComplete has run, the dialog
                // is shown; loadComplete dismisses it.
                if (previousState == SlidingUpPanelLayout.PanelState.ANCHORED && !isCompleteData){
                    //如果文件夹还没有加载好
                    if (waitingDialog == null) {
                        waitingDialog = new WaitingDialog(SelectMediaActivity.this);
                    }
                    waitingDialog.show("正在加载数据，请稍候...");
                }
            }
        });

        // Stays up until the first loader callback dismisses it.
        waitingDialog = new WaitingDialog(this);
        waitingDialog.show("正在加载数据，请稍候...");

        // In audio mode with recording allowed, the confirm button starts out as a record button
        // with its count hidden.
        if (showCamera && mediaType == TYPE_AUDIO && selectMediaFiles.size() == 0) {
            confirmText.setText("录音");
            confirmNum.setVisibility(View.GONE);
            confirmBtn.setVisibility(android.view.View.VISIBLE);
        }
        // The minimum rightward swipe that closes the screen, e.g. 360 px on a 1080 px wide
        // screen.
        flingWidth = getResources().getDisplayMetrics().widthPixels / 3;
        // Fed every touch event from dispatchTouchEvent.
        mGestureDetector = new GestureDetector(this, simpleOnGestureListener);

    }

    /**
     * Each extra falls back to the field's current value when it is missing; this also gets the
     * KeyStore instance that showAudioAlbum needs.
     */
    public void initIntentData() {
        mediaType = getIntent().getIntExtra(EXTRA_MEDIA_TYPE, mediaType);
        showCamera = getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, showCamera);
        selectCount = getIntent().getIntExtra(EXTRA_SELECT_COUNT, selectCount);
        keyStore = KeyStore.getInstance(this);

    }

    /**
     * Binds showMediaFiles, where a null entry becomes the camera tile.
     */
    public class MediaFileAdapter extends RecyclerView.Adapter<MediaFileAdapter.MediaFileViewHolder> {

        @Override
        public MediaFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Audio gets a row layout and the other types get a square tile layout.
            return mediaType == TYPE_AUDIO ? new MediaFileViewHolder(LayoutInflater.from(SelectMediaActivity.this).inflate(R.layout.item_media_file_audio, parent, false)) :
                    new MediaFileViewHolder(LayoutInflater.from(SelectMediaActivity.this).inflate(R.layout.item_media_file, parent, false));
        }

        @Override
        public void onBindViewHolder(MediaFileViewHolder holder, int position) {
            holder.setData(position);
        }

        @Override
        public int getItemCount() {
            return showMediaFiles.size();
        }

        public class MediaFileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView image;
            ImageView select;
            LinearLayout videoTimeLayout;
            TextView videoTime;
            TextView name;
            TextView message;
            MediaFile mediaFile;
            long waitingTime = 0;
            boolean waitingImage = false;
            Bitmap bitmap = null;
            int position;

            public MediaFileViewHolder(View itemView) {
                super(itemView);
                // Only grid tiles are forced square; audio rows keep their layout size.
                if (mediaType != TYPE_AUDIO) {
                    itemView.getLayoutParams().width = itemWidth;
                    itemView.getLayoutParams().height = itemWidth;
                }
                image = itemView.findViewById(R.id.image);
                select = itemView.findViewById(R.id.select);
                videoTimeLayout = itemView.findViewById(R.id.videoTimeLayout);
                videoTime = itemView.findViewById(R.id.videoTime);
                name = itemView.findViewById(R.id.name);
                message = itemView.findViewById(R.id.message);

                // The placeholder stays as the background while the generated thumbnail loads on
                // top of it.
                if (mediaType == TYPE_VIDEO) {
                    image.setBackgroundResource(R.mipmap.medialoader_video_placeholder);
                } else if (mediaType == TYPE_AUDIO) {
                    image.setBackgroundResource(R.mipmap.medialoader_audio_placeholder);
                }

                image.setOnClickListener(this);
                select.setOnClickListener(this);
                itemView.setOnClickListener(this);
            }

            public void setData(int position) {
                mediaFile = showMediaFiles.get(position);
                this.position = position;
                if (mediaFile != null) {
                    // Clears the bitmap left by the row this holder showed before, so a stale
                    // image does not flash before the new one loads.
                    image.setImageBitmap(null);
                    select.setVisibility(View.VISIBLE);
                    if (mediaType == TYPE_VIDEO || mediaType == TYPE_IMAGE) {
                        // Branches on the entry's own type: images load straight from their file,
                        // and anything else gets the duration overlay.
                        if (mediaFile.type == TYPE_IMAGE) {
                            ImageFileCache.getInstance().loadImageToImageViewMultiplex(image, mediaFile.DATA, null);
                            videoTimeLayout.setVisibility(View.GONE);
                        } else {
                            videoTimeLayout.setVisibility(View.VISIBLE);
                            // The "00:00" stays if formatting the duration throws.
                            videoTime.setText("00:00");
                            try {
                                videoTime.setText(DATE_FORMAT_L.format(new Date(mediaFile.DURATION)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (mediaType == TYPE_AUDIO) {
                        name.setText(mediaFile.DISPLAY_NAME);
                        // Over 1000 KB is shown in MB: 2,621,440 bytes is 2560 KB, so it shows
                        // "2.5MB", while 512,000 bytes shows "500KB".
                        String size = mediaFile.SIZE / 1024F > 1000 ? (DECIMAL_FORMAT.format(mediaFile.SIZE / 1024F / 1024.0) + "MB") :
                                (DECIMAL_FORMAT.format(mediaFile.SIZE / 1024F) + "KB");
                        size += " | " + DATE_FORMAT_C.format(new Date(mediaFile.DATE_ADDED * 1000L));
                        // Durations under one second show 00:00 only when they are exactly zero;
                        // any other value shows 00:01.
                        if (mediaFile.DURATION < 1000) {
                            size += mediaFile.DURATION == 0 ? " | 00:00" : " | 00:01";
                        } else {
                            size += " | " + DATE_FORMAT_L.format(new Date(mediaFile.DURATION));
                        }
                        message.setText(size);
                    }

                    // The mark reflects whether this entry is in selectMediaFiles, so it stays
                    // correct after the holder is recycled.
                    if (selectMediaFiles.contains(mediaFile)) {
                        select.setImageResource(R.mipmap.medialoader_selected);
                    } else {
                        if (mediaType == TYPE_AUDIO) {
                            select.setImageResource(R.mipmap.medialoader_select_g);
                        } else {
                            select.setImageResource(R.mipmap.medialoader_select);
                        }
                    }

                    // Video frames and audio covers are generated or read from the cache
                    // asynchronously.
                    if (mediaType == TYPE_VIDEO) {
                        showVideoScreenshot(false, image, mediaFile.DATA, this.position);
                    }
                    if (mediaType == TYPE_AUDIO) {
                        showAudioAlbum(false, image, mediaFile.DATA, this.position);
                    }
                } else {
                    // Camera tile: clearing the tag makes any thumbnail task still running for
                    // this view skip it, so the camera icon is not overwritten.
                    videoTimeLayout.setVisibility(View.GONE);
                    select.setVisibility(View.GONE);
                    image.setTag(null);
                    image.setImageResource(R.mipmap.medialoader_camera);
                }
            }

            @Override
            public void onClick(View v) {
                // The thumbnail, the select mark and the whole item all route here; the default
                // branch handles the item itself.
                switch (v.getId()) {
                    case R.id.image:
                        // Only image and video have a capture path here; audio recording starts
                        // from the confirm button instead.
                        if (mediaFile == null) {//点击了拍照图标
                            if (mediaType == TYPE_IMAGE) {
                                Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  //启动相机拍摄
                                //保存图片
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                                // The file name comes from the capture time to the second, using
                                // the pattern yyyyMMdd_HHmmss.
                                cameraFileName = RECORDER_CAMERA_IMAGE_SAVE_PATH + "IMG_" + sdf.format(new Date(System.currentTimeMillis())) + ".jpg";
                                File dest = new File(Environment.getExternalStorageDirectory(), cameraFileName);
                                // Creates the empty target file and its folders first, so
                                // FileProvider has a file to map and the camera has a file to
                                // write into.
                                if (!dest.exists()) {
                                    if (!dest.getParentFile().exists()) dest.getParentFile().mkdirs();
                                    try {
                                        dest.createNewFile();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                Uri photoUri;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    photoUri = FileProvider.getUriForFile(SelectMediaActivity.this, SelectMediaActivity.this.getPackageName() + ".fileprovider", dest);
                                    in.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);   // 添加权限
                                } else {
                                    photoUri = Uri.fromFile(dest);
                                }
                                // 指定存储路径，这样就可以保存原图了
                                in.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                startActivityForResult(in, CAMERA_REQUESTCODE);
                            }
                            if (mediaType == TYPE_VIDEO) {

                                Intent intent = new Intent(SelectMediaActivity.this, VideoRecorderActivity.class);
                                File videoSavePath = new File(Environment.getExternalStorageDirectory(), RECORDER_VIDEO_SAVE_PATH);
                                intent.putExtra("VIDEO_SAVE_PATH", videoSavePath.getAbsolutePath());

                                Intent activityIntent = getIntent();
                                // The recorder limits are forwarded only when positive; quality is
                                // forwarded unless the caller passed a negative value, so the
                                // default 0 is forwarded too.
                                long LIMITED_TIME_LENGTH = activityIntent.getLongExtra("LIMITED_TIME_LENGTH", 0);
                                long LIMITED_FILE_LENGTH = activityIntent.getLongExtra("LIMITED_FILE_LENGTH", 0);
                                int VIDEO_WIDTH = activityIntent.getIntExtra("VIDEO_WIDTH", 0);
                                int VIDEO_HEIGHT = activityIntent.getIntExtra("VIDEO_HEIGHT", 0);
                                int VIDEO_QUALITY = activityIntent.getIntExtra("VIDEO_QUALITY", 0);
                                if (LIMITED_TIME_LENGTH > 0) intent.putExtra("LIMITED_TIME_LENGTH", LIMITED_TIME_LENGTH);
                                if (LIMITED_FILE_LENGTH > 0) intent.putExtra("LIMITED_FILE_LENGTH", LIMITED_FILE_LENGTH);
                                if (VIDEO_WIDTH > 0) intent.putExtra("VIDEO_WIDTH", VIDEO_WIDTH);
                                if (VIDEO_HEIGHT > 0) intent.putExtra("VIDEO_HEIGHT", VIDEO_HEIGHT);
                                if (VIDEO_QUALITY > -1) intent.putExtra("VIDEO_QUALITY", VIDEO_QUALITY);
                                startActivityForResult(intent, CAMERA_REQUESTCODE);
                            }
                        } else {//点击了具体某个图片或视频或音频
                            // Tapping an existing item opens it in an outside viewer via
                            // ACTION_VIEW, with a wildcard MIME type for the media kind.
                            if (mediaType == TYPE_IMAGE) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                Uri uri = null;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    uri = FileProvider.getUriForFile(SelectMediaActivity.this, SelectMediaActivity.this.getPackageName() + ".fileprovider", new File(mediaFile.DATA));
                                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);   // 添加权限
                                } else {
                                    uri = Uri.fromFile(new File(mediaFile.DATA));    //获取指定目录下的文件
                                }
                                i.setDataAndType(uri, "image/*");
                                startActivity(i);
                            }
                            if (mediaType == TYPE_VIDEO) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                Uri uri = null;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    uri = FileProvider.getUriForFile(SelectMediaActivity.this, SelectMediaActivity.this.getPackageName() + ".fileprovider", new File(mediaFile.DATA));
                                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                } else {
                                    uri = Uri.fromFile(new File(mediaFile.DATA));    //获取指定目录下的文件
                                }
                                i.setDataAndType(uri, "video/*");
                                startActivity(i);
                            }
                            if (mediaType == TYPE_AUDIO) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                Uri uri = null;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    uri = FileProvider.getUriForFile(SelectMediaActivity.this, SelectMediaActivity.this.getPackageName() + ".fileprovider", new File(mediaFile.DATA));
                                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                } else {
                                    uri = Uri.fromFile(new File(mediaFile.DATA));    //获取指定目录下的文件
                                }
                                i.setDataAndType(uri, "audio/*");
                                startActivity(i);
                            }
                        }

                        break;
                    // Toggles membership in selectMediaFiles and updates the mark, the count and
                    // the confirm button.
                    case R.id.select://点击了选择图标
                        if (mediaFile != null) {
                            if (selectMediaFiles.contains(mediaFile)) {
                                if (mediaType == TYPE_AUDIO) {
                                    select.setImageResource(R.mipmap.medialoader_select_g);
                                } else {
                                    select.setImageResource(R.mipmap.medialoader_select);
                                }
                                selectMediaFiles.remove(mediaFile);
                                // When the last pick is removed, audio with recording turns back
                                // into the record button; otherwise the button is hidden.
                                if (selectMediaFiles.size() <= 0) {
                                    if (showCamera && mediaType == TYPE_AUDIO) {
                                        confirmText.setText("录音");
                                        confirmNum.setVisibility(View.GONE);
                                    } else {
                                        confirmBtn.setVisibility(android.view.View.GONE);
                                    }
                                }
                                // The count is updated even if the button was just hidden, so it
                                // is right when it reappears.
                                confirmNum.setText("" + selectMediaFiles.size());
                            } else {
                                // Stops at selectCount, e.g. with selectCount 1 and one item
                                // already picked, a second pick only shows the toast.
                                if (selectMediaFiles.size() < selectCount) {
                                    select.setImageResource(R.mipmap.medialoader_selected);
                                    selectMediaFiles.add(mediaFile);
                                    confirmNum.setText("" + selectMediaFiles.size());
                                    // Switches the label from the record text back to confirm on
                                    // every pick.
                                    confirmText.setText("确定");
                                    confirmNum.setVisibility(View.VISIBLE);
                                    confirmBtn.setVisibility(android.view.View.VISIBLE);
                                } else {
                                    showToast("已达到最高选择数量");
                                }
                            }
                        }
                        break;
                    default:
                        // Tapping an audio row anywhere outside its two icons also plays the file;
                        // in grid modes such taps do nothing.
                        if (itemView == v && mediaType == TYPE_AUDIO) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            Uri uri = null;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(SelectMediaActivity.this, SelectMediaActivity.this.getPackageName() + ".fileprovider", new File(mediaFile.DATA));
                                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                uri = Uri.fromFile(new File(mediaFile.DATA));    //获取指定目录下的文件
                            }
                            i.setDataAndType(uri, "audio/*");
                            startActivity(i);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Replaces the shown list with the loader's first batch, puts the camera tile in front for
     * image and video, and closes the loading dialog.
     */
    @Override
    public void loadAllFirstHundred(List<MediaFile> mediaFiles) {
        showMediaFiles.clear();
        showMediaFiles.addAll(mediaFiles);
        if (showCamera && mediaType != TYPE_AUDIO) {
            showMediaFiles.add(0, null);
        }
        mediaFileAdapter.notifyDataSetChanged();
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }
    }

    /**
     * Copies the folder list, sets the title and marks loading as done, which makes the panel
     * listener stop showing the dialog.
     */
    @Override
    public void loadComplete(List<MediaFolder> mediaFolders) {
        this.mediaFolders.clear();
        if (mediaFolders != null) this.mediaFolders.addAll(mediaFolders);
        mediaFolderAdapter.notifyDataSetChanged();
        // The title uses the first folder's name only when its num equals showMediaFiles.size(),
        // which counts the null camera tile when one was added.
        if (mediaFolders != null && mediaFolders.size() > 0 && mediaFolders.get(0) != null && mediaFolders.get(0).num == showMediaFiles.size()) {
            titleText.setText(mediaFolders.get(0).DISPLAY_NAME);
        }
        isCompleteData = true;
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }
    }

    /**
     * Handles the back arrow, the panel toggle and the confirm button.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_title_left:
                finish();
                break;
            case R.id.layout_title_right:
                // Opening sets the state before restoring the anchor; closing zeroes the anchor
                // before collapsing.
                if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                    slidingLayout.setAnchorPoint(slidingAnchorPoint);
                } else {
                    slidingLayout.setAnchorPoint(0F);
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
                break;
            case R.id.sliding_confirm_layout:
                // In image and video mode this returns the picks, even an empty list; in audio
                // mode an empty selection means the button is the record button.
                if (selectMediaFiles.size() > 0 || mediaType != TYPE_AUDIO) {
                    Intent intent = new Intent();
                    ArrayList<String> result = new ArrayList<>();
                    for (MediaFile mediaFile : selectMediaFiles) {
                        result.add(mediaFile.DATA);
                    }
                    intent.putStringArrayListExtra(EXTRA_RESULT, result);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    if (mediaType == TYPE_AUDIO) {
                        Intent intent = new Intent(SelectMediaActivity.this, VoiceRecordActivity.class);
                        Intent activityIntent = getIntent();
                        long LIMITED_TIME_LENGTH = activityIntent.getLongExtra("LIMITED_TIME_LENGTH", 0);
                        // The caller's VIDEO_QUALITY extra is passed on to the recorder as
                        // VOICE_QUALITY, but only when it is positive.
                        int VIDEO_QUALITY = activityIntent.getIntExtra("VIDEO_QUALITY", 0);
                        if (LIMITED_TIME_LENGTH > 0) intent.putExtra("LIMITED_TIME_LENGTH", LIMITED_TIME_LENGTH);
                        if (VIDEO_QUALITY > 0) intent.putExtra("VOICE_QUALITY", VIDEO_QUALITY);
                        startActivityForResult(intent, CAMERA_REQUESTCODE);
                    }
                }
                break;
        }
    }

    /**
     * Binds mediaFolders in the sliding panel; tapping a row swaps the main list to that folder.
     */
    public class MediaFolderAdapter extends RecyclerView.Adapter<MediaFolderAdapter.MediaFolderViewHolder> {

        @Override
        public MediaFolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MediaFolderViewHolder(LayoutInflater.from(SelectMediaActivity.this).inflate(R.layout.item_media_folder, parent, false));
        }

        @Override
        public void onBindViewHolder(MediaFolderViewHolder holder, int position) {
            holder.setData(position);
        }

        @Override
        public int getItemCount() {
            return mediaFolders.size();
        }

        public class MediaFolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView image;
            TextView name;
            TextView count;
            MediaFolder mediaFolder;
            int position;

            public MediaFolderViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.image);
                name = itemView.findViewById(R.id.name);
                count = itemView.findViewById(R.id.count);

                if (mediaType == TYPE_VIDEO) {
                    image.setBackgroundResource(R.mipmap.medialoader_video_placeholder);
                } else if (mediaType == TYPE_AUDIO) {
                    image.setBackgroundResource(R.mipmap.medialoader_audio_placeholder);
                }
                itemView.setOnClickListener(this);
            }

            public void setData(int position) {
                mediaFolder = mediaFolders.get(position);
                this.position = position;
                // A null folder entry leaves the row as it was.
                if (mediaFolder != null) {
                    image.setImageBitmap(null);
                    name.setText(mediaFolder.DISPLAY_NAME);
                    count.setText("" + mediaFolder.num);
                    if (mediaType == TYPE_IMAGE) {
                        // Each folder's cover is made from its FIRST_DATA file, in the same way as
                        // the main list's thumbnails.
                        ImageFileCache.getInstance().loadImageToImageViewMultiplex(image, mediaFolder.FIRST_DATA, null);
                    }
                    if (mediaType == TYPE_VIDEO) {
                        showVideoScreenshot(false, image, mediaFolder.FIRST_DATA, this.position);
                    }
                    if (mediaType == TYPE_AUDIO) {
                        showAudioAlbum(false, image, mediaFolder.FIRST_DATA, this.position);
                    }
                }
            }

            @Override
            public void onClick(View v) {
                // Replaces the main list with the folder's files and retitles the screen.
                if (mediaFolder != null) {
                    titleText.setText(mediaFolder.DISPLAY_NAME);
                    showMediaFiles.clear();
                    showMediaFiles.addAll(mediaFolder.getMediaFiles());
                    // The first folder gets the camera tile, unless its copied contents already
                    // begin with one from onActivityResult, which copies showMediaFiles tile
                    // included.
                    if (position == 0 && showCamera && mediaType != TYPE_AUDIO) {
                        if (showMediaFiles.get(0) != null) showMediaFiles.add(0, null);
                    }
                    mediaFileAdapter.notifyDataSetChanged();
                    // The panel is open while its rows can be tapped, so this goes through onClick
                    // and collapses it.
                    titleRight.performClick();
                }
            }
        }
    }

    /**
     * Loads the cached frame if one exists; otherwise extracts it on a pool thread, saves it, and
     * calls itself again with retryCache true, which only loads and never reschedules.
     */
    private void showVideoScreenshot(boolean retryCache, ImageView img, String path, int pos) {
        String cachePath = SELECT_CACHE_PATH_FOLDER + path + ".cache";
        final File imageFile = new File(Environment.getExternalStorageDirectory(), cachePath);
        if (retryCache || imageFile.exists()) {
            ImageFileCache.getInstance().loadImageToImageViewMultiplex(img, imageFile.getPath(), null);
        } else {
            // The view is tagged with the cache file it waits for; a rebind retags it.
            img.setTag(imageFile.getPath());
            // Last in, first out, so the rows bound most recently, which are the ones on screen,
            // get their frames first.
            ThreadPool.executeLastInFirstOut(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap bitmap = createVideoScreenshot(path);
                        // With no frame nothing is saved and no callback runs; the next bind of
                        // this path tries again.
                        if (bitmap == null) return;
                        saveBitmapToPath(bitmap, imageFile);
                        // The view reads the saved file, so the extracted bitmap can be freed
                        // here.
                        bitmap.recycle();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Loads only if the view still waits for this file; a rebind or a
                                // camera tile changes the tag.
                                if (imageFile.getPath().equals(img.getTag())) {
                                    showVideoScreenshot(true, img, path, pos);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Same flow as showVideoScreenshot, except that a KeyStore flag also counts as cached, so the
     * cover is looked for only once per path.
     */
    private void showAudioAlbum(boolean retryCache, ImageView img, String path, int pos) {
        final String cachePath = SELECT_CACHE_PATH_FOLDER + path + ".cache";
        boolean isChecking = keyStore.get(cachePath, false);
        final File imageFile = new File(Environment.getExternalStorageDirectory(), cachePath);
        // Once flagged, the view loads from the cache path even if no file was written, e.g. for
        // audio without an embedded picture.
        if (isChecking || retryCache || imageFile.exists()) {
            ImageFileCache.getInstance().loadImageToImageViewMultiplex(img, imageFile.getPath(), null);
        } else {
            img.setTag(imageFile.getPath());
            ThreadPool.executeLastInFirstOut(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The flag is set before extraction, so files that turn out to have no
                        // cover are not rescanned on later binds.
                        keyStore.put(cachePath, true);
                        Bitmap bitmap = getAudioAlbum(path);
                        if (bitmap == null) return;
                        saveBitmapToPath(bitmap, imageFile);
                        bitmap.recycle();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (imageFile.getPath().equals(img.getTag())) {
                                    showAudioAlbum(true, img, path, pos);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Under the video lock, reads one frame with getFrameAtTime and no time given; returns null if
     * the source cannot be opened or read.
     */
    private Bitmap createVideoScreenshot(String filePath) {
        createVideoScreenshotlock.lock();
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            // Every exception is caught inside the try, so the unlock below is reached and other
            // pool threads are not blocked.
            media.setDataSource(filePath);
            bitmap = media.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        } finally {
            try {
                media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        createVideoScreenshotlock.unlock();
        return bitmap;
    }

    /**
     * 获取音频内嵌的封面图片
     */
    public Bitmap getAudioAlbum(String audioPath) {
        audioAlbumlock.lock();
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            mmr.setDataSource(audioPath);
            byte[] data = mmr.getEmbeddedPicture();
            if (data != null) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        audioAlbumlock.unlock();
        return bitmap;
    }

    /**
     * Writes the bitmap as JPEG at quality 60 unless the file already exists; returns the path
     * even if the write fails.
     */
    private String saveBitmapToPath(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) return null;
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        File dir = file.getParentFile();
        if (!dir.exists()) dir.mkdirs();
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            // A half-written file is deleted, so the exists() check in the show methods does not
            // treat it as a cached image.
            e.printStackTrace();
            try {
                file.delete();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return file.getAbsolutePath();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back first collapses an open panel and consumes the key; only a second Back reaches the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            slidingLayout.setAnchorPoint(0F);
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Cancels the previous toast so repeated messages replace each other instead of queueing.
     */
    public void showToast(String str) {
        if (toast != null) {
            toast.cancel();
        }
        this.toast = Toast.makeText(SelectMediaActivity.this, str, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_REQUESTCODE && resultCode == RESULT_OK) {
            // Images and videos go in after the camera tile, so a result is ignored only when that
            // tile is missing; audio goes first, into any list.
            if (showMediaFiles == null || (mediaType != TYPE_AUDIO && showMediaFiles.isEmpty())) {
                return;
            }
            // cameraFileName is the path chosen when this screen started the camera.
            if (mediaType == TYPE_IMAGE && cameraFileName != null) {//图片返回
                File file = new File(Environment.getExternalStorageDirectory(), cameraFileName);
                // Asks the media scanner to index the new file, so the system media index includes
                // it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file)));
                // Index 1 puts the new photo directly after the camera tile. TYPE_IMAGE marks it as
                // an image for setData.
                showMediaFiles.add(1, new MediaFile(TYPE_IMAGE, file.getAbsolutePath(), null, 0, 0, 0, null, 0, 0, 0, 0));
                mediaFileAdapter.notifyDataSetChanged();
                // Rebuilds the first folder from the shown list and moves its cover to the new
                // file; any other folder that shared the old cover gets the new one too.
                if (mediaFolders != null && mediaFolders.size() > 0) {
                    mediaFolders.get(0).getMediaFiles().clear();
                    mediaFolders.get(0).getMediaFiles().addAll(showMediaFiles);
                    String oldPath = mediaFolders.get(0).FIRST_DATA;
                    mediaFolders.get(0).FIRST_DATA = file.getAbsolutePath();
                    for (MediaFolder mediaFolder : mediaFolders) {
                        if (TextUtils.equals(mediaFolder.FIRST_DATA, oldPath)) {
                            mediaFolder.FIRST_DATA = file.getAbsolutePath();
                        }
                    }
                    mediaFolderAdapter.notifyDataSetChanged();
                }
            }
            if (mediaType == TYPE_VIDEO) {//视频返回
                // VideoRecorderActivity returns the recorded file as the result's data URI.
                final String videoPath = data.getData().getPath();
                if (videoPath == null) return;
                final File videoFile = new File(videoPath);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + videoFile)));
                if (waitingDialog == null) {
                    waitingDialog = new WaitingDialog(SelectMediaActivity.this);
                }
                waitingDialog.show("请稍候...");
                // Reads the video's details on a pool thread and then updates the lists on the UI
                // thread.
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        final Object[] videoInfo = VideoSelectUtil.getVideoFileMessage(videoPath);
                        // Only a six-element array is used; anything else just closes the dialog.
                        if (videoInfo != null && videoInfo.length == 6) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    System.out.println("(long) message[1]" + (long) videoInfo[1] + "    " + videoInfo.toString());
                                    // Inserted at index 1, after the camera tile; the second
                                    // element is multiplied by 1000 before it is stored, so 12
                                    // becomes 12000.
                                    showMediaFiles.add(1, new MediaFile(TYPE_VIDEO, videoFile.getAbsolutePath(), null, 0, 0, (long) videoInfo[0], null, (int) videoInfo[2], (int) videoInfo[3], (long) videoInfo[1] * 1000, 0));
                                    mediaFileAdapter.notifyDataSetChanged();
                                    if (mediaFolders != null && mediaFolders.size() > 0) {
                                        mediaFolders.get(0).getMediaFiles().clear();
                                        mediaFolders.get(0).getMediaFiles().addAll(showMediaFiles);
                                        String oldPath = mediaFolders.get(0).FIRST_DATA;
                                        mediaFolders.get(0).FIRST_DATA = videoFile.getAbsolutePath();
                                        for (MediaFolder mediaFolder : mediaFolders) {
                                            if (TextUtils.equals(mediaFolder.FIRST_DATA, oldPath)) {
                                                mediaFolder.FIRST_DATA = videoFile.getAbsolutePath();
                                            }
                                        }
                                        mediaFolderAdapter.notifyDataSetChanged();
                                    }
                                    if (waitingDialog != null) {
                                        waitingDialog.dismiss();
                                    }
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    waitingDialog.dismiss();
                                }
                            });
                        }
                    }
                });


            }
            if (mediaType == TYPE_AUDIO) {//音频返回
                // VoiceRecordActivity returns the file path, its size and its recorded time as
                // extras.
                final String audioPath = data.getStringExtra("path");
                final long size = data.getLongExtra("size", 0);
                final long time = data.getLongExtra("time", 0);
                if (audioPath == null) return;
                final File audioFile = new File(audioPath);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + audioFile)));
                // The pool task only posts back to the UI thread, which does the list work.
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Audio lists have no camera tile, so the recording goes to index
                                // 0, with the current time in seconds as DATE_ADDED to match
                                // setData's x1000.
                                showMediaFiles.add(0, new MediaFile(TYPE_AUDIO, audioFile.getAbsolutePath(), audioFile.getName(), System.currentTimeMillis() / 1000, 0, size, null, 0, 0, time, 0));
                                mediaFileAdapter.notifyDataSetChanged();
                                if (mediaFolders != null && mediaFolders.size() > 0) {
                                    mediaFolders.get(0).getMediaFiles().clear();
                                    mediaFolders.get(0).getMediaFiles().addAll(showMediaFiles);
                                    String oldPath = mediaFolders.get(0).FIRST_DATA;
                                    mediaFolders.get(0).FIRST_DATA = audioFile.getAbsolutePath();
                                    for (MediaFolder mediaFolder : mediaFolders) {
                                        if (TextUtils.equals(mediaFolder.FIRST_DATA, oldPath)) {
                                            mediaFolder.FIRST_DATA = audioFile.getAbsolutePath();
                                        }
                                    }
                                    mediaFolderAdapter.notifyDataSetChanged();
                                    // Scrolls to the top so the new recording is visible.
                                    recyclerView.scrollToPosition(0);
                                }
                            }
                        });
                    }
                });

            }
        }
    }

    private GestureDetector mGestureDetector;
    private int flingWidth = 0;
    /**
     * Closes the screen on a quick rightward swipe anywhere, including over the lists.
     */
    private GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        private long downTime = 0;

        @Override
        public boolean onDown(MotionEvent e) {
            // Remembers when the finger went down, so onFling can measure how long the gesture
            // took.
            downTime = System.currentTimeMillis();
            return super.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float rawX1 = e1.getRawX();
            float rawX2 = e2.getRawX();
            // The fling must end within 200 ms of the touch starting.
            if (System.currentTimeMillis() - downTime < 200) {
                // With flingWidth 360 this needs at least 360 px to the right, with vertical drift
                // above -360 px and at most 120 px, since flingWidth / 3 is integer division.
                if (e2.getRawY() - e1.getRawY() <= flingWidth / 3
                        && e2.getRawY() - e1.getRawY() > -1 * flingWidth
                        && rawX2 - rawX1 >= flingWidth) {
                    //滑动触发 关闭本页面
                    finish();
                    // Plays the fade-in and slide-out-right animations instead of the default
                    // transition.
                    overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_out_right);
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event before the child views do, but does not consume it, so
        // normal touch handling continues.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

}
