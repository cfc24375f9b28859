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

/* ---- CAD SDK: melvotra.cad.in.CadImporter (each call also hands on the importer's d_peerObj) */

#define CAD_SDK "melvotra/stubs/CadSdkStandIn"

static jfieldID peerField(JNIEnv *env, jobject self)
{
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "d_peerObj", "J");
}

static jlong peer(JNIEnv *env, jobject self)
{
	return (*env)->GetLongField(env, self, peerField(env, self));
}

JNIEXPORT void JNICALL Java_melvotra_cad_in_CadImporter_create(JNIEnv *env, jobject self)
{
	jclass c; jmethodID m = lookup(env, CAD_SDK, "create", "()J", &c);
	if (m) (*env)->SetLongField(env, self, peerField(env, self), (*env)->CallStaticLongMethod(env, c, m));
}

JNIEXPORT void JNICALL Java_melvotra_cad_in_CadImporter_destroy(JNIEnv *env, jobject self)
{
	jlong p = peer(env, self);
	(*env)->SetLongField(env, self, peerField(env, self), 0);
	FORWARD_VOID(CAD_SDK, "destroy", "(J)V", p);
}

JNIEXPORT jint JNICALL Java_melvotra_cad_in_CadImporter_jniOpen(JNIEnv *env, jobject self,
		jstring filename, jobject progress)
{
	FORWARD_INT(CAD_SDK, "open", "(JLjava/lang/String;Ljava/nio/IntBuffer;)I", peer(env, self), filename, progress);
}

JNIEXPORT jint JNICALL Java_melvotra_cad_in_CadImporter_jniGetLengthUnit(JNIEnv *env, jobject self)
{
	FORWARD_INT(CAD_SDK, "getLengthUnit", "(J)I", peer(env, self));
}

JNIEXPORT jdoubleArray JNICALL Java_melvotra_cad_in_CadImporter_jniGetModelBounds(JNIEnv *env, jobject self)
{
	FORWARD_OBJECT(CAD_SDK, "getModelBounds", "(J)[D", peer(env, self));
}

JNIEXPORT void JNICALL Java_melvotra_cad_in_CadImporter_jniImportCad(JNIEnv *env, jobject self,
		jobject session, jobject progress)
{
	FORWARD_VOID(CAD_SDK, "importCad", "(JLmelvotra/cad/in/IImportSession;Ljava/nio/IntBuffer;)V", peer(env, self), session, progress);
}

JNIEXPORT jint JNICALL Java_melvotra_cad_in_CadImporter_jniSetTriangulationParams(JNIEnv *env, jobject self,
		jdouble normalTol, jint density)
{
	FORWARD_INT(CAD_SDK, "setTriangulationParams", "(JDI)I", peer(env, self), normalTol, density);
}

JNIEXPORT jint JNICALL Java_melvotra_cad_in_CadImporter_jniDetectExporter(JNIEnv *env, jobject self)
{
	FORWARD_INT(CAD_SDK, "detectExporter", "(J)I", peer(env, self));
}
