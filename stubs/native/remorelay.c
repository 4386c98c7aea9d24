/*
 * Stand-in for the native relay engine library libremorelay. Each JNI entry point of
 * com.velmelin.remorelay.RelayNative forwards its UTF-8 byte arrays to the static method of the
 * same name on the Java stand-in relay.stub.RelayEngine (stubs/java) and hands back its result.
 * The class is looked up on every call through the loader of RelayNative, so each class loader
 * (for example each Robolectric sandbox) reaches its own RelayEngine. A Java exception thrown by
 * the engine stays pending and is rethrown to the Kotlin caller.
 */
#include <jni.h>

#define ENGINE "relay/stub/RelayEngine"

static jmethodID engine_method(JNIEnv *env, jclass *cls, const char *name, const char *sig) {
    *cls = (*env)->FindClass(env, ENGINE);
    if (*cls == NULL) return NULL;
    return (*env)->GetStaticMethodID(env, *cls, name, sig);
}

/* byte[] name() */
static jbyteArray call0(JNIEnv *env, const char *name) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, name, "()[B");
    if (m == NULL) return NULL;
    return (jbyteArray)(*env)->CallStaticObjectMethod(env, cls, m);
}

/* byte[] name(byte[]) */
static jbyteArray call1(JNIEnv *env, const char *name, jbyteArray arg) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, name, "([B)[B");
    if (m == NULL) return NULL;
    return (jbyteArray)(*env)->CallStaticObjectMethod(env, cls, m, arg);
}

/* void name() */
static void callv(JNIEnv *env, const char *name) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, name, "()V");
    if (m == NULL) return;
    (*env)->CallStaticVoidMethod(env, cls, m);
}

JNIEXPORT jbyteArray JNICALL Java_com_velmelin_remorelay_RelayNative_nativeStart(
        JNIEnv *env, jclass self, jbyteArray configDir, jbyteArray logDir, jbyteArray deviceName, jint flags) {
    jclass cls;
    jmethodID m = engine_method(env, &cls, "start", "([B[B[BI)[B");
    if (m == NULL) return NULL;
    return (jbyteArray)(*env)->CallStaticObjectMethod(env, cls, m, configDir, logDir, deviceName, flags);
}

JNIEXPORT void JNICALL Java_com_velmelin_remorelay_RelayNative_nativeStop(JNIEnv *env, jclass self) {
    callv(env, "stop");
}

JNIEXPORT void JNICALL Java_com_velmelin_remorelay_RelayNative_nativeRefresh(JNIEnv *env, jclass self) {
    callv(env, "refresh");
}

JNIEXPORT jbyteArray JNICALL Java_com_velmelin_remorelay_RelayNative_nativeSnapshot(JNIEnv *env, jclass self) {
    return call0(env, "snapshot");
}

JNIEXPORT jbyteArray JNICALL Java_com_velmelin_remorelay_RelayNative_nativeUpdateNetwork(
        JNIEnv *env, jclass self, jbyteArray payloadJson) {
    return call1(env, "updateNetwork", payloadJson);
}

JNIEXPORT jbyteArray JNICALL Java_com_velmelin_remorelay_RelayNative_nativeUpdateDeviceName(
        JNIEnv *env, jclass self, jbyteArray name) {
    return call1(env, "updateDeviceName", name);
}

JNIEXPORT jbyteArray JNICALL Java_com_velmelin_remorelay_RelayNative_nativeRegenerateSecret(JNIEnv *env, jclass self) {
    return call0(env, "regenerateSecret");
}

JNIEXPORT jbyteArray JNICALL Java_com_velmelin_remorelay_RelayNative_nativeActivateLicense(
        JNIEnv *env, jclass self, jbyteArray key) {
    return call1(env, "activateLicense", key);
}

JNIEXPORT jbyteArray JNICALL Java_com_velmelin_remorelay_RelayNative_nativeDeactivateLicense(JNIEnv *env, jclass self) {
    return call0(env, "deactivateLicense");
}

JNIEXPORT jbyteArray JNICALL Java_com_velmelin_remorelay_RelayNative_nativeExportLogs(JNIEnv *env, jclass self) {
    return call0(env, "exportLogs");
}
