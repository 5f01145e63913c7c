/*
 * Stand-in for the game's native engine (libnative-lib.so), which is not part of this project.
 * It implements the native methods of Natives and hdNativeInterface, and each one only prints one
 * line to stderr with its name and its int and float arguments.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_cytara_mahjongsolitaire_Natives_OnGameInitialize(JNIEnv *env, jclass cls, jobject context, jint nWidth, jint nHeight, jint nBaseY, jint nInsufficientAvailMem, jobject asset)
{
    fprintf(stderr, "OnGameInitialize %d %d %d %d\n", nWidth, nHeight, nBaseY, nInsufficientAvailMem);
}

JNIEXPORT void JNICALL Java_com_cytara_mahjongsolitaire_Natives_OnReloadOpenglObjects(JNIEnv *env, jclass cls, jobject asset)
{
    fprintf(stderr, "OnReloadOpenglObjects\n");
}

JNIEXPORT void JNICALL Java_com_cytara_mahjongsolitaire_Natives_OnGameUpdate(JNIEnv *env, jclass cls, jobject asset)
{
    fprintf(stderr, "OnGameUpdate\n");
}

JNIEXPORT void JNICALL Java_com_cytara_mahjongsolitaire_Natives_OnGameTouchEvent(JNIEnv *env, jclass cls, jint nTouchID, jint nMode, jfloat fX, jfloat fY, jobject asset)
{
    fprintf(stderr, "OnGameTouchEvent %d %d %g %g\n", nTouchID, nMode, fX, fY);
}

JNIEXPORT void JNICALL Java_com_cytara_mahjongsolitaire_Natives_OnSurfaceChanged(JNIEnv *env, jclass cls, jint nWidth, jint nHeight, jint nBaseY, jobject asset)
{
    fprintf(stderr, "OnSurfaceChanged %d %d %d\n", nWidth, nHeight, nBaseY);
}

JNIEXPORT void JNICALL Java_com_cytara_mahjongsolitaire_Natives_OnGameMessage(JNIEnv *env, jclass cls, jint nMsg, jint nParam0, jint nParam1, jobject asset)
{
    fprintf(stderr, "OnGameMessage %d %d %d\n", nMsg, nParam0, nParam1);
}

JNIEXPORT void JNICALL Java_com_eltavan_libraryInterface_hdNativeInterface_OnPlaySoundComplete(JNIEnv *env, jclass cls, jint handle, jobject mgr)
{
    fprintf(stderr, "OnPlaySoundComplete %d\n", handle);
}
