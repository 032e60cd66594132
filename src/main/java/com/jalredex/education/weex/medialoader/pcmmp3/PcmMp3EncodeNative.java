/*
 * JNI bridge to the native mp3lame library. VoiceRecord calls init, then encode for each buffer,
 * then destroy.
 */
package com.jalredex.education.weex.medialoader.pcmmp3;

public class PcmMp3EncodeNative {

    static {
        System.loadLibrary("mp3lame");
    }

    public native void destroy();

    public native void init(int channels,int sample_rate,int kb);

    public native byte[] encode(short[] buffer, int readSize);
}
