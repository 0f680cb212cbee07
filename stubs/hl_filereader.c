/*
 * Stand-in for libhl_filereader, the native loader of a closed document engine (not served).
 * It reads and decodes nothing: initEngineAsync returns a short status string naming the engine
 * folder it was given, so HL_FileReader loads and its caller goes on. check() is not implemented
 * (nothing calls it).
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jstring JNICALL Java_com_elrario_nativelib_HL_1FileReader_initEngineAsync(
        JNIEnv *env, jclass clazz, jobject proxy, jobject assetManager, jstring coreFileName,
        jstring dexDir, jstring soSavePath, jstring oatPath, jobject classLoader) {
    char status[512];
    const char *dir = dexDir == NULL ? NULL : (*env)->GetStringUTFChars(env, dexDir, NULL);
    snprintf(status, sizeof status, "stand-in loader: nothing loaded into %s", dir == NULL ? "(null)" : dir);
    if (dir != NULL) {
        (*env)->ReleaseStringUTFChars(env, dexDir, dir);
    }
    return (*env)->NewStringUTF(env, status);
}
