/*
 * Records microphone PCM on one background thread and writes each buffer, MP3-encoded, to a file.
 * startRecord keeps a single static instance, maps quality 0–2 to presets and starts the thread.
 * stopRecord only sets a volatile flag that the read loop polls. Each buffer read also feeds
 * samplingDecibel, which posts a level through handler to the thread that created the instance.
 * Status codes, in contrast, reach the callback directly from the recording thread. A new
 * recording can start only after the previous thread has ended.
 */
package com.jalredex.education.weex.medialoader.pcmmp3;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class VoiceRecord extends Thread {

    public interface VoiceRecordCallBack {
        int RECORD_START = 0;
        int RECORD_STOP = 1;
        int RECORD_FILE_FAIL = -1;//无法创建录音文件
        int RECORD_LAST_TIME_NO_STOP = -2;//上一次录音未停止
        int RECORD_NOT_READY = -3;
        int RECORD_ERROR = -4;
        int RECORD_RELEASE_ERROR = -5;

        void decibel(double decibel);

        void callBack(int code, String msg);
    }


    private static final boolean showLog = true;
    private PcmMp3EncodeNative pcmMp3EncodeNative;
    private VoiceRecordCallBack voiceRecordCallBack;

    private int audioSource = MediaRecorder.AudioSource.MIC;
    private int samplerate = 8000;
    private int channel = AudioFormat.CHANNEL_IN_MONO;
    private int encoding = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * These defaults match QUALITY_LOW; setQuality recomputes both. getMinBufferSize returns
     * bytes, but buffer holds that many shorts, so each read asks for up to bufferSize samples.
     */
    private int bufferSize = AudioRecord.getMinBufferSize(samplerate, channel, encoding);
    private AudioRecord audioRecord;
    private short[] buffer = new short[bufferSize];


    /**
     * These values only select a preset in setQuality; they are not sample rates.
     */
    public static final int QUALITY_HIGH = 800000000;
    public static final int QUALITY_MIDDLE = 800000001;
    public static final int QUALITY_LOW = 800000002;
    public static final int QUALITY_VERY_LOW = 800000003;

    private int quality = QUALITY_VERY_LOW;


    private File file;
    private volatile boolean setToStopped = false;

    private static VoiceRecord voiceRecord;

    /**
     * Zero means no level has been sampled yet. The interval is in milliseconds.
     */
    private long samplingDecibelTime = 0l;
    private long samplingDecibelTimeSpace = 10;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object,
     * normally the one calling startRecord. If that thread has no Looper, construction throws, and
     * startRecord reports RECORD_FILE_FAIL.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 0 is posted only by samplingDecibel, with a boxed Double as obj.
            if (msg.what == 0) {
                if (voiceRecordCallBack != null) {
                    voiceRecordCallBack.decibel((Double) msg.obj);
                }
            }
        }
    };

    /**
     * 设置录音文件路径，无法保证文件路径的正确性
     *
     * @param path
     */
    private VoiceRecord(String path) {
        if (path != null) {
            this.file = new File(path);
            try {
                // A bare file name has no parent, so parent is null here. The resulting exception,
                // like any failure in this block, becomes the generic RuntimeException.
                if (!file.exists()) {
                    File parent = file.getParentFile();
                    parent.mkdirs();
                    file.createNewFile();
                }
                // The result of mkdirs is ignored; only this existence check decides success.
                if (!file.exists()) {
                    throw new RuntimeException("文件路径不存在！");
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException("文件创建失败！");
            }
        } else {
            throw new RuntimeException("输入路径不能为 null！");
        }
    }

    /**
     * 开始录音
     *
     * @param path
     * @param quality
     * @param callBack
     */
    public static void startRecord(String path, int quality, VoiceRecordCallBack callBack) {
        // A recording thread that is still alive, even one that has not yet opened audioRecord, is
        // told to stop and this call reports RECORD_LAST_TIME_NO_STOP instead of starting. An
        // instance whose thread has ended is dropped.
        if (voiceRecord != null) {
            if (voiceRecord.isAlive()) {
                if (!voiceRecord.setToStopped) {
                    voiceRecord.stopRecording();
                }
                if (callBack != null) {
                    callBack.callBack(VoiceRecordCallBack.RECORD_LAST_TIME_NO_STOP, "上次录音未终止");
                }
                return;
            } else {
                voiceRecord = null;
            }

        }
        if (voiceRecord == null) {
            try {
                voiceRecord = new VoiceRecord(path);
                int realQuality;
                // Examples: 1 maps to QUALITY_LOW, 5 to QUALITY_HIGH and -1 to QUALITY_VERY_LOW.
                switch (quality) {
                    case 0:
                        realQuality = QUALITY_VERY_LOW;
                        break;
                    case 1:
                        realQuality = QUALITY_LOW;
                        break;
                    case 2:
                        realQuality = QUALITY_MIDDLE;
                        break;
                    default:
                        realQuality = quality < 0 ? QUALITY_VERY_LOW : QUALITY_HIGH;
                        break;
                }
                // Quality must be set before the thread starts, because run reads samplerate,
                // buffer and bufferSize.
                voiceRecord.setQuality(realQuality);
            } catch (Exception e) {
                e.printStackTrace();
                if (callBack != null) {
                    callBack.callBack(VoiceRecordCallBack.RECORD_FILE_FAIL, "创建音频文件失败");
                }
                return;
            }
        }
        // The callback is attached before start so that RECORD_START from run reaches it.
        voiceRecord.setVoiceRecordCallBack(callBack);
        // A Thread can be started only once, which is why each recording needs a fresh instance.
        voiceRecord.startRecording();
    }

    /**
     * 结束录音 需要等待录音线程结束
     */
    public static void stopRecord() {
        if (voiceRecord != null) {
            if (!voiceRecord.setToStopped) {
                // This only raises the flag. The thread ends after its current read, so the file
                // is complete only once the thread has finished.
                voiceRecord.stopRecording();
            }
            // The thread may still be running at this point, so the instance is kept until the
            // thread ends. startRecord drops it later.
            if (!voiceRecord.isAlive()) {
                voiceRecord = null;
            }
        }

    }

    private void setVoiceRecordCallBack(VoiceRecordCallBack voiceRecordCallBack) {
        this.voiceRecordCallBack = voiceRecordCallBack;
    }

    /**
     * 音频输入-麦克风
     * VOICE_COMMUNICATION
     * CAMCORDER
     * VOICE_UPLINK
     * VOICE_CALL
     * VOICE_DOWNLINK
     * VOICE_RECOGNITION
     *
     * @param audioSource
     */
    private void setAudioSource(int audioSource) {
        // Values outside 0–8 are logged and the previous source is kept.
        if (audioSource >= 0 && audioSource <= 8) {
            this.audioSource = audioSource;
        } else {
            logE("未知声源！");
        }
    }

    private void setQuality(int quality) {
        // Every preset is mono 16-bit. Only the rate differs: 44100 for HIGH, 16000 for MIDDLE and
        // 8000 for LOW and VERY_LOW. VERY_LOW differs from LOW only in the encoder argument in
        // run. An unknown value keeps the previous rate.
        this.quality = quality;
        switch (quality) {
            case QUALITY_MIDDLE:
                this.samplerate = 16000;
                this.channel = AudioFormat.CHANNEL_IN_MONO;
                this.encoding = AudioFormat.ENCODING_PCM_16BIT;
                logI("录音质量变更：中");
                break;
            case QUALITY_LOW:
                this.samplerate = 8000;
                this.channel = AudioFormat.CHANNEL_IN_MONO;
                this.encoding = AudioFormat.ENCODING_PCM_16BIT;
                logI("录音质量变更：低");
                break;
            case QUALITY_VERY_LOW:
                this.samplerate = 8000;
                this.channel = AudioFormat.CHANNEL_IN_MONO;
                this.encoding = AudioFormat.ENCODING_PCM_16BIT;
                logI("录音质量变更：极低");
                break;
            case QUALITY_HIGH:
                this.samplerate = 44100;
                this.channel = AudioFormat.CHANNEL_IN_MONO;
                this.encoding = AudioFormat.ENCODING_PCM_16BIT;
                logI("录音质量变更：高");
                break;
            default:
                logE("未知录音质量！");
                break;
        }
        this.bufferSize = AudioRecord.getMinBufferSize(samplerate, channel, encoding);
        this.buffer = new short[bufferSize];
    }


    /**
     * 开始录音指令接受
     */
    private void startRecording() {
        start();
        logI("开始录音指令接受");
    }

    /**
     * 结束录音指令接受
     */
    private void stopRecording() {
        setToStopped = true;
        logI("停止录音指令接受");
    }

    @Override
    public void run() {
        try {
            pcmMp3EncodeNative = new PcmMp3EncodeNative();
            audioRecord = new AudioRecord(audioSource, samplerate, channel, encoding, bufferSize);
            // Channel count 1 matches CHANNEL_IN_MONO. The third argument is 8 for
            // QUALITY_VERY_LOW and 16 for every other preset.
            pcmMp3EncodeNative.init(1, samplerate, quality==QUALITY_VERY_LOW?8:16);
            // Opening the stream truncates the file the constructor created. It is opened before
            // the state check so that both branches can close it.
            OutputStream outputStream = new FileOutputStream(file);
            int size;
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                logI("开始录音...");
                if (voiceRecordCallBack != null) {
                    voiceRecordCallBack.callBack(VoiceRecordCallBack.RECORD_START, "开始录音");
                }
                audioRecord.startRecording();
                // The flag is checked once per loop, so stopping can take up to one full read.
                while (!setToStopped) {
                    size = audioRecord.read(buffer, 0, buffer.length);//短整型数据读入
                    samplingDecibel(size, buffer);
                    // Encoding happens per buffer, so the file grows as recording proceeds rather
                    // than at the end.
                    byte[] mp3buffer = pcmMp3EncodeNative.encode(buffer, size);
                    outputStream.write(mp3buffer);//存入编码后的数据
                }
                audioRecord.stop();
                logI("录音结束...");
                // RECORD_STOP is reported before the stream is flushed and closed, so the file may
                // not yet be complete when the listener receives it.
                if (voiceRecordCallBack != null) {
                    voiceRecordCallBack.callBack(VoiceRecordCallBack.RECORD_STOP, "录音结束");
                }
                outputStream.flush();
                outputStream.close();
                pcmMp3EncodeNative.destroy();
            } else {
                // When the device is not ready, the truncated file is left empty.
                outputStream.close();
                pcmMp3EncodeNative.destroy();
                logE("录音设备未准备到位");
                if (voiceRecordCallBack != null) {
                    voiceRecordCallBack.callBack(VoiceRecordCallBack.RECORD_NOT_READY, "录音设备未准备到位");
                }
            }
        } catch (Exception e) {
            logE("输出录音数据异常");
            e.printStackTrace();

            if (voiceRecordCallBack != null) {
                voiceRecordCallBack.callBack(VoiceRecordCallBack.RECORD_ERROR, "输出录音数据异常");
            }
        } finally {
            try {
                // This runs on every exit; once run() returns, startRecord and stopRecord drop this
                // instance. If the AudioRecord constructor threw, the failure here is reported as
                // RECORD_RELEASE_ERROR.
                audioRecord.release();
                audioRecord = null;
            } catch (Exception e) {
                logE("释放录音资源异常");
                e.printStackTrace();

                if (voiceRecordCallBack != null) {
                    voiceRecordCallBack.callBack(VoiceRecordCallBack.RECORD_RELEASE_ERROR, "释放录音资源异常");
                }
            }

        }
    }

    /**
     * 定时采集音频分贝值
     *
     * @param size
     * @param buffer
     */
    private void samplingDecibel(int size, short[] buffer) {
        long currentTime = System.currentTimeMillis();
        // The first call always passes, because samplingDecibelTime starts at 0. After that, the
        // stored time advances by a fixed 10 ms rather than jumping to now. With 20 ms reads it
        // falls further behind on each call, so every read yields a level.
        if (currentTime - samplingDecibelTime > samplingDecibelTimeSpace) {
            if (samplingDecibelTime == 0) {
                samplingDecibelTime = currentTime;
            } else {
                samplingDecibelTime += samplingDecibelTimeSpace;
            }
            if (audioRecord != null && size > 0) {
                long sumOfSquares = 0;
                for (int i = 0; i < size; i++) {
                    // The int product cannot overflow: the largest square is 32768² = 2^30.
                    sumOfSquares += buffer[i] * buffer[i];
                }
                // This is 10·log10 of the mean square of the samples read. For example, if every
                // sample is 100, the result is 10·log10(10000) = 40. A read of nothing, or an error,
                // gives no level.
                double value = 10 * Math.log10(sumOfSquares / (double) size);
                // The message is delivered on handler's Looper thread, not on the recording
                // thread.
                handler.sendMessage(handler.obtainMessage(0, value));
                logI("分贝值：" + value);
            }
        }
    }

    private void logI(String msg) {
        // showLog is a compile-time constant, so logging can be switched off in one place.
        if (showLog) {
            Log.i("语音录制", msg);
        }
    }

    private void logE(String msg) {
        if (showLog) {
            Log.e("语音录制", msg);
        }
    }
}
