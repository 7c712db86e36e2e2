/* Stand-in for the app's missing native library "keys" (libkeys.so), built by the Maven build with the host gcc.
 *
 * It holds no key. getNativeKey() returns the JVM system property "keys.native" ("" when it is unset);
 * the replacement server (stubs/server) makes a random key when it starts and publishes it there.
 * JNI looks a static native method up by the name of its declaring class, so each of the 11 app classes
 * that declare `static native String getNativeKey()` gets its own symbol ('_' in a class name is "_1"). */
#include <jni.h>

static jstring native_key(JNIEnv *env) {
  jclass system = (*env)->FindClass(env, "java/lang/System");
  jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
                                            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
  jstring name = (*env)->NewStringUTF(env, "keys.native");
  jstring empty = (*env)->NewStringUTF(env, "");
  return (jstring) (*env)->CallStaticObjectMethod(env, system, get, name, empty);
}

#define NATIVE_KEY_FOR(cls)                                                                        \
  JNIEXPORT jstring JNICALL Java_com_melvizo_tvapp_##cls##_getNativeKey(JNIEnv *env, jclass k) { \
    (void) k;                                                                                      \
    return native_key(env);                                                                        \
  }

NATIVE_KEY_FOR(HomeActivity)
NATIVE_KEY_FOR(MovieDetails)
NATIVE_KEY_FOR(TvActivity)
NATIVE_KEY_FOR(SportActivity)
NATIVE_KEY_FOR(SerieDetails)
NATIVE_KEY_FOR(PrivateActivity)
NATIVE_KEY_FOR(VodPlayer2)
NATIVE_KEY_FOR(TvExoPlayerActivityNative)
NATIVE_KEY_FOR(Tv_1Home) /* class Tv_Home */
NATIVE_KEY_FOR(SportChannelsActivity)
NATIVE_KEY_FOR(SerieEpisodes)
