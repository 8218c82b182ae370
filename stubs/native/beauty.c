/*
 * Stand-in for the native Beauty library that com.braviro.Beauty loads (libBeauty.so); the real
 * one is not to be had. FaceBeauty applies the skin-white and skin-soft levels to the BGR bytes in
 * place: whitening lifts each channel toward white, softening mixes each pixel with the mean of
 * its 3x3 neighbourhood. The eye, mouth and face-shape levels, faceJson and grey are not used.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define MAX_LEVEL 50.0 /* the callers pass the slider level (0..100) halved */

static double strength(double level) {
    return level <= 0 ? 0 : level >= MAX_LEVEL ? 1 : level / MAX_LEVEL;
}

JNIEXPORT jint JNICALL Java_com_braviro_Beauty_FaceBeauty(JNIEnv *env, jobject self, jint width,
        jint height, jdouble leyelarge, jdouble reyelarge, jdouble mouthlarge, jdouble skinwhite,
        jdouble skinsoft, jdouble coseye, jdouble facelift, jbyteArray faceJson, jbyteArray grey,
        jbyteArray img) {
    jsize len = (*env)->GetArrayLength(env, img);
    if (width <= 0 || height <= 0 || len < (jsize) width * height * 3) return -1;
    jbyte *bytes = (*env)->GetByteArrayElements(env, img, NULL);
    unsigned char *p = (unsigned char *) bytes;
    size_t n = (size_t) width * height * 3;
    double soft = strength(skinsoft), white = strength(skinwhite) * 0.5;
    if (soft > 0) {
        unsigned char *src = malloc(n);
        memcpy(src, p, n);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                for (int c = 0; c < 3; c++) {
                    int sum = 0, count = 0;
                    for (int dy = -1; dy <= 1; dy++)
                        for (int dx = -1; dx <= 1; dx++) {
                            int yy = y + dy, xx = x + dx;
                            if (yy < 0 || yy >= height || xx < 0 || xx >= width) continue;
                            sum += src[((size_t) yy * width + xx) * 3 + c];
                            count++;
                        }
                    size_t i = ((size_t) y * width + x) * 3 + c;
                    p[i] = (unsigned char) (src[i] + (sum / (double) count - src[i]) * soft + 0.5);
                }
        free(src);
    }
    if (white > 0)
        for (size_t i = 0; i < n; i++) p[i] = (unsigned char) (p[i] + (255 - p[i]) * white + 0.5);
    (*env)->ReleaseByteArrayElements(env, img, bytes, 0);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_braviro_Beauty_BeautyVersion(JNIEnv *env, jobject self) {
    return 1;
}
