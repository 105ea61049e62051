/*
 * Stand-in for the game's native engine (libgame.so), not the engine itself: it implements the
 * native methods that the Java side calls and reports each call through android.util.Log under
 * the tag "engine". Like the engine, it grants a completed Play Games quest by calling back
 * GoogleGamesUtil.claimGoogleQuestRwd.
 */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *text)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "engine"), (*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_com_belrevex_divinecomedy_GoogleGamesUtil_sendClaimGoogleQuestRwdReq(JNIEnv *env, jclass cls, jstring questid, jstring milestoneid)
{
	char text[512];
	const char *q = (*env)->GetStringUTFChars(env, questid, NULL);
	const char *m = (*env)->GetStringUTFChars(env, milestoneid, NULL);
	snprintf(text, sizeof text, "sendClaimGoogleQuestRwdReq %s %s", q, m);
	(*env)->ReleaseStringUTFChars(env, questid, q);
	(*env)->ReleaseStringUTFChars(env, milestoneid, m);
	report(env, text);
	jmethodID claim = (*env)->GetStaticMethodID(env, cls, "claimGoogleQuestRwd", "(Ljava/lang/String;Ljava/lang/String;)V");
	(*env)->CallStaticVoidMethod(env, cls, claim, questid, milestoneid);
}

JNIEXPORT void JNICALL Java_com_belrevex_engine_HLHelper_setEditTextDialogResult(JNIEnv *env, jclass cls, jstring result, jboolean fromAction)
{
	char text[1024];
	const char *s = (*env)->GetStringUTFChars(env, result, NULL);
	snprintf(text, sizeof text, "setEditTextDialogResult %s %s", s, fromAction ? "true" : "false");
	(*env)->ReleaseStringUTFChars(env, result, s);
	report(env, text);
}

JNIEXPORT void JNICALL Java_com_belrevex_engine_HLHelper_deactiveTextInput(JNIEnv *env, jclass cls)
{
	report(env, "deactiveTextInput");
}

JNIEXPORT void JNICALL Java_com_belrevex_engine_HLGLSurfaceView_nativeInit(JNIEnv *env, jclass cls, jint width, jint height)
{
	char text[64];
	snprintf(text, sizeof text, "nativeInit %d %d", width, height);
	report(env, text);
}

JNIEXPORT void JNICALL Java_com_belrevex_engine_HLGLSurfaceView_nativeRender(JNIEnv *env, jclass cls)
{
	report(env, "nativeRender");
}

JNIEXPORT void JNICALL Java_com_belrevex_engine_HLGLSurfaceView_nativeTouches(JNIEnv *env, jclass cls, jint action, jint pointerId, jintArray ids, jfloatArray xs, jfloatArray ys)
{
	char text[1024];
	jsize n = (*env)->GetArrayLength(env, ids);
	jint *id = (*env)->GetIntArrayElements(env, ids, NULL);
	jfloat *x = (*env)->GetFloatArrayElements(env, xs, NULL);
	jfloat *y = (*env)->GetFloatArrayElements(env, ys, NULL);
	int len = snprintf(text, sizeof text, "nativeTouches %d %d", action, pointerId);
	for (jsize k = 0; k < n && len < (int) sizeof text; k++)
		len += snprintf(text + len, sizeof text - len, " %d:%.0f,%.0f", id[k], x[k], y[k]);
	(*env)->ReleaseIntArrayElements(env, ids, id, JNI_ABORT);
	(*env)->ReleaseFloatArrayElements(env, xs, x, JNI_ABORT);
	(*env)->ReleaseFloatArrayElements(env, ys, y, JNI_ABORT);
	report(env, text);
}
