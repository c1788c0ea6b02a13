/*
 * Stand-in for the native game (the cocos2d-x engine and the game, libGame.so), which cannot be
 * had here. It holds only the two natives that com.renmetra.shared.JniBridge declares:
 * getAppIsReady answers true once the library is loaded, and handleGlMessage logs the message it
 * receives through android.util.Log under the tag "Game", so a run shows what reached the game.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_renmetra_shared_JniBridge_getAppIsReady(JNIEnv *env, jclass clazz)
{
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_renmetra_shared_JniBridge_handleGlMessage(JNIEnv *env, jclass clazz, jstring jsonString)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	if (log == NULL) {
		return;
	}
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	if (info == NULL) {
		return;
	}
	jstring tag = (*env)->NewStringUTF(env, "Game");
	(*env)->CallStaticIntMethod(env, log, info, tag, jsonString);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}
