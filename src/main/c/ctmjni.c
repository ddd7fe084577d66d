/* JNI glue for org.galnevik.openctm.CTMJni over the system OpenCTM library (libopenctm).
 * A handle is a Ctx: the OpenCTM context plus what the plain library lacks (a memory limit,
 * generated normals, and error 11: the file needs more memory than the limit allows). */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <openctm.h>

#define ERR_FATAL_MEMORY 11

typedef struct {
    CTMcontext ctm;
    int error;          /* the glue's own pending error, 0 = none */
    jlong maxMemory;    /* bytes, 0 = no limit */
    CTMfloat *normals;  /* generated when the file has none */
} Ctx;

#define CTX ((Ctx *) (intptr_t) context)
#define FN(name) JNICALL Java_org_galnevik_openctm_CTMJni_##name

JNIEXPORT jlong FN(newContext)(JNIEnv *env, jclass cls, jint mode) {
    Ctx *c = calloc(1, sizeof(Ctx));
    if (c && !(c->ctm = ctmNewContext((CTMenum) mode))) {
        free(c);
        c = NULL;
    }
    return (jlong) (intptr_t) c;
}

JNIEXPORT void FN(freeContext)(JNIEnv *env, jclass cls, jlong context) {
    if (CTX) {
        ctmFreeContext(CTX->ctm);
        free(CTX->normals);
        free(CTX);
    }
}

JNIEXPORT jint FN(getError)(JNIEnv *env, jclass cls, jlong context) {
    if (!CTX)
        return CTM_INVALID_CONTEXT;
    int e = CTX->error;
    CTX->error = 0;
    CTMenum ctmError = ctmGetError(CTX->ctm);
    return e ? e : (jint) ctmError;
}

JNIEXPORT jstring FN(getErrorString)(JNIEnv *env, jclass cls, jint error) {
    return (*env)->NewStringUTF(env, ctmErrorString((CTMenum) error));
}

/* Bytes the decoded mesh will take, from the file header (all little-endian uint32: "OCTM",
 * version, method, vertex count, triangle count, UV map count, attribute map count, flags).
 * Normals always count, as they are generated when missing. -1 when it is no CTM header. */
static double meshBytes(const char *path) {
    unsigned char h[32];
    unsigned long long v[8];
    FILE *f = fopen(path, "rb");
    size_t n = f ? fread(h, 1, sizeof h, f) : 0;
    if (f)
        fclose(f);
    if (n != sizeof h || memcmp(h, "OCTM", 4))
        return -1;
    for (int i = 0; i < 8; i++)
        v[i] = h[4 * i] | h[4 * i + 1] << 8 | h[4 * i + 2] << 16 | (unsigned long long) h[4 * i + 3] << 24;
    return 12.0 * v[4] + (double) v[3] * (12 + 12 + 8.0 * v[5] + 16.0 * v[6]);
}

JNIEXPORT void FN(loadFromFile)(JNIEnv *env, jclass cls, jlong context, jstring fileName) {
    if (!CTX)
        return;
    const char *path = (*env)->GetStringUTFChars(env, fileName, NULL);
    if (!path)
        return;
    if (CTX->maxMemory > 0 && meshBytes(path) > CTX->maxMemory)
        CTX->error = ERR_FATAL_MEMORY;
    else
        ctmLoad(CTX->ctm, path);
    (*env)->ReleaseStringUTFChars(env, fileName, path);
}

JNIEXPORT void FN(setMaxMemoryUsage)(JNIEnv *env, jclass cls, jlong context, jint amount) {
    if (CTX)
        CTX->maxMemory = amount;
}

JNIEXPORT jint FN(getInteger)(JNIEnv *env, jclass cls, jlong context, jint property) {
    return (jint) ctmGetInteger(CTX ? CTX->ctm : NULL, (CTMenum) property);
}

/* Largest distance of a vertex from the origin (the point the view turns around). */
JNIEXPORT jfloat FN(calcRadius)(JNIEnv *env, jclass cls, jlong context) {
    if (!CTX)
        return 0;
    CTMuint n = ctmGetInteger(CTX->ctm, CTM_VERTEX_COUNT);
    const CTMfloat *v = ctmGetFloatArray(CTX->ctm, CTM_VERTICES);
    float r2 = 0;
    for (CTMuint i = 0; v && i < n; i++) {
        const CTMfloat *p = v + 3 * i;
        float d = p[0] * p[0] + p[1] * p[1] + p[2] * p[2];
        if (d > r2)
            r2 = d;
    }
    return sqrtf(r2);
}

/* Smooth normals: each vertex gets the normalized sum of its triangles' area-weighted normals. */
JNIEXPORT void FN(generateNormals)(JNIEnv *env, jclass cls, jlong context) {
    if (!CTX)
        return;
    CTMuint vc = ctmGetInteger(CTX->ctm, CTM_VERTEX_COUNT);
    CTMuint tc = ctmGetInteger(CTX->ctm, CTM_TRIANGLE_COUNT);
    const CTMfloat *v = ctmGetFloatArray(CTX->ctm, CTM_VERTICES);
    const CTMuint *t = ctmGetIntegerArray(CTX->ctm, CTM_INDICES);
    if (!v || !t)
        return;
    CTMfloat *n = calloc((size_t) vc * 3, sizeof(CTMfloat));
    if (!n) {
        CTX->error = CTM_OUT_OF_MEMORY;
        return;
    }
    for (CTMuint i = 0; i < tc; i++) {
        const CTMfloat *a = v + 3 * t[3 * i], *b = v + 3 * t[3 * i + 1], *c = v + 3 * t[3 * i + 2];
        float e1[3] = {b[0] - a[0], b[1] - a[1], b[2] - a[2]};
        float e2[3] = {c[0] - a[0], c[1] - a[1], c[2] - a[2]};
        float fn[3] = {e1[1] * e2[2] - e1[2] * e2[1], e1[2] * e2[0] - e1[0] * e2[2],
                       e1[0] * e2[1] - e1[1] * e2[0]};
        for (int k = 0; k < 3; k++)
            for (int j = 0; j < 3; j++)
                n[3 * t[3 * i + k] + j] += fn[j];
    }
    for (CTMuint i = 0; i < vc; i++) {
        CTMfloat *p = n + 3 * i;
        float len = sqrtf(p[0] * p[0] + p[1] * p[1] + p[2] * p[2]);
        if (len > 0)
            p[0] /= len, p[1] /= len, p[2] /= len;
    }
    free(CTX->normals);
    CTX->normals = n;
}

/* Direct buffers over the context's own arrays (size elements of 4 bytes); they stay valid until
 * the context is freed. NULL leaves OpenCTM's error pending. */
JNIEXPORT jobject FN(getDirectIntegerArray)(JNIEnv *env, jclass cls, jlong context, jint property, jint size) {
    const CTMuint *a = ctmGetIntegerArray(CTX ? CTX->ctm : NULL, (CTMenum) property);
    return a ? (*env)->NewDirectByteBuffer(env, (void *) a, (jlong) size * 4) : NULL;
}

JNIEXPORT jobject FN(getDirectFloatArray)(JNIEnv *env, jclass cls, jlong context, jint property, jint size) {
    const CTMfloat *a = CTX && property == CTM_NORMALS && CTX->normals ? CTX->normals
            : ctmGetFloatArray(CTX ? CTX->ctm : NULL, (CTMenum) property);
    return a ? (*env)->NewDirectByteBuffer(env, (void *) a, (jlong) size * 4) : NULL;
}

JNIEXPORT jstring FN(getAttribMapString)(JNIEnv *env, jclass cls, jlong context, jint attribMap, jint property) {
    const char *s = ctmGetAttribMapString(CTX ? CTX->ctm : NULL, (CTMenum) attribMap, (CTMenum) property);
    return s ? (*env)->NewStringUTF(env, s) : NULL;
}

JNIEXPORT jfloat FN(getAttribMapFloat)(JNIEnv *env, jclass cls, jlong context, jint attribMap, jint property) {
    return ctmGetAttribMapFloat(CTX ? CTX->ctm : NULL, (CTMenum) attribMap, (CTMenum) property);
}
