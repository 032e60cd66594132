/*
 * JNI side of com.jalredex.education.weex.medialoader.pcmmp3.PcmMp3EncodeNative on LAME:
 * init sets up one encoder, encode turns 16-bit PCM into MP3 frames, destroy closes it.
 */
#include <jni.h>
#include <lame/lame.h>
#include <stdlib.h>

static lame_global_flags *lame = NULL;
static int lame_channels = 1;

JNIEXPORT void JNICALL
Java_com_jalredex_education_weex_medialoader_pcmmp3_PcmMp3EncodeNative_init(JNIEnv *env, jobject thiz,
        jint channels, jint sample_rate, jint kb) {
    if (lame != NULL) {
        lame_close(lame);
    }
    lame = lame_init();
    lame_channels = channels;
    lame_set_in_samplerate(lame, sample_rate);
    lame_set_out_samplerate(lame, sample_rate);
    lame_set_num_channels(lame, channels);
    if (channels == 1) {
        lame_set_mode(lame, MONO);
    }
    lame_set_brate(lame, kb);
    lame_set_quality(lame, 5);
    lame_init_params(lame);
}

/* buffer holds readSize samples (interleaved when stereo); returns the MP3 bytes produced */
JNIEXPORT jbyteArray JNICALL
Java_com_jalredex_education_weex_medialoader_pcmmp3_PcmMp3EncodeNative_encode(JNIEnv *env, jobject thiz,
        jshortArray buffer, jint read_size) {
    int produced = 0;
    if (read_size > 0) {
        int mp3_size = (int) (1.25 * read_size + 7200);
        unsigned char *mp3 = malloc(mp3_size);
        jshort *pcm = (*env)->GetShortArrayElements(env, buffer, NULL);
        if (lame_channels == 1) {
            produced = lame_encode_buffer(lame, pcm, pcm, read_size, mp3, mp3_size);
        } else {
            produced = lame_encode_buffer_interleaved(lame, pcm, read_size / lame_channels, mp3, mp3_size);
        }
        (*env)->ReleaseShortArrayElements(env, buffer, pcm, JNI_ABORT);
        if (produced < 0) {
            produced = 0;
        }
        jbyteArray result = (*env)->NewByteArray(env, produced);
        (*env)->SetByteArrayRegion(env, result, 0, produced, (const jbyte *) mp3);
        free(mp3);
        return result;
    }
    return (*env)->NewByteArray(env, 0);
}

JNIEXPORT void JNICALL
Java_com_jalredex_education_weex_medialoader_pcmmp3_PcmMp3EncodeNative_destroy(JNIEnv *env, jobject thiz) {
    if (lame != NULL) {
        lame_close(lame);
        lame = NULL;
    }
}
