/*
 * STAND-IN for the project's native libraries (the renderer; the CAD SDK). Built by the pom with gcc into
 * target/native/libmelvotra.so. Each JNI function below forwards its call, with its arguments unchanged,
 * to the static method of the same name of a Java stand-in class under stubs/java/, and returns its answer.
 * To add one: a JNIEXPORT function calling FORWARD_<return type>(stand-in class, name, signature, args).
 */
#include <jni.h>

#define RENDERER "melvotra/stubs/RendererStandIn"

static jmethodID lookup(JNIEnv *env, const char *cls, const char *name, const char *sig, jclass *found)
{
	*found = (*env)->FindClass(env, cls);
	return *found ? (*env)->GetStaticMethodID(env, *found, name, sig) : NULL;
}

#define FORWARD_VOID(CLS, NAME, SIG, ...) \
	jclass c; jmethodID m = lookup(env, CLS, NAME, SIG, &c); \
	if (m) (*env)->CallStaticVoidMethod(env, c, m, ##__VA_ARGS__)
#define FORWARD_INT(CLS, NAME, SIG, ...) \
	jclass c; jmethodID m = lookup(env, CLS, NAME, SIG, &c); \
	return m ? (*env)->CallStaticIntMethod(env, c, m, ##__VA_ARGS__) : 0
#define FORWARD_OBJECT(CLS, NAME, SIG, ...) \
	jclass c; jmethodID m = lookup(env, CLS, NAME, SIG, &c); \
	return m ? (*env)->CallStaticObjectMethod(env, c, m, ##__VA_ARGS__) : NULL

/* ---- renderer: melvotra.io.nativexfer.NativeXferMgr */

JNIEXPORT void JNICALL Java_melvotra_io_nativexfer_NativeXferMgr_send(JNIEnv *env, jclass klass,
		jobject data, jint length)
{
	FORWARD_VOID(RENDERER, "send", "(Ljava/nio/ByteBuffer;I)V", data, length);
}

JNIEXPORT jint JNICALL Java_melvotra_io_nativexfer_NativeXferMgr_readAnswer(JNIEnv *env, jclass klass)
{
	FORWARD_INT(RENDERER, "readAnswer", "()I");
}

/* ---- renderer: melvotra.scene3d.nativebuffered.NativeImage */

JNIEXPORT void JNICALL Java_melvotra_scene3d_nativebuffered_NativeImage_associateFilename(JNIEnv *env,
		jobject self, jint key, jstring path, jboolean decrypt)
{
	FORWARD_VOID(RENDERER, "associateFilename", "(ILjava/lang/String;Z)V", key, path, decrypt);
}

JNIEXPORT void JNICALL Java_melvotra_scene3d_nativebuffered_NativeImage_associateBuffer(JNIEnv *env,
		jobject self, jint key, jobject data, jboolean decrypt, jboolean inBigEndian)
{
	FORWARD_VOID(RENDERER, "associateBuffer", "(ILjava/nio/ByteBuffer;ZZ)V", key, data, decrypt, inBigEndian);
}
