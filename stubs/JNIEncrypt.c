/*
 * Stand-in for the app's native library JNIEncrypt, which can't be had. It implements only
 * OnlineDAO.EngineAK, and holds no key: it returns the ENGINE_AK setting of the environment
 * ("" when that is unset).
 */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL Java_ir_almelix_mpapp_dataproviders_OnlineDAO_EngineAK(JNIEnv *env, jobject self) {
    const char *key = getenv("ENGINE_AK");
    return (*env)->NewStringUTF(env, key != NULL ? key : "");
}
