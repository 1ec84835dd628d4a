/* Stand-in for the native cloud-save library (cloudsave_sdk) behind TapCloudSaveRemote: the
 * signed-in player's saves are kept as files under the config's data_dir, one folder per save
 * (info.json = the save's JSON, save, cover). Answers are the JSON the Kotlin side parses. */
#include <jni.h>
#include <dirent.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

#define FN(name) Java_com_taptap_sdk_cloudsave_internal_TapCloudSaveRemote_##name

static char dir[1024];
static char kid[256];
static int log_level = 3, log_stdout;

static char *fmt(const char *f, ...) {
    va_list a, b;
    va_start(a, f);
    va_copy(b, a);
    int n = vsnprintf(NULL, 0, f, a);
    char *s = malloc(n + 1);
    vsnprintf(s, n + 1, f, b);
    va_end(a);
    va_end(b);
    return s;
}

/* The string value of "key" in json (backslash escapes dropped); 0 when absent or null. */
static int json_str(const char *json, const char *key, char *out, size_t cap) {
    char pat[64];
    snprintf(pat, sizeof pat, "\"%s\"", key);
    const char *p = json ? strstr(json, pat) : NULL;
    if (!p) return 0;
    p += strlen(pat);
    while (*p == ' ' || *p == ':' || *p == '\n' || *p == '\t') p++;
    if (*p++ != '"') return 0;
    size_t n = 0;
    for (; *p && *p != '"' && n + 1 < cap; p++) out[n++] = *p == '\\' ? *++p : *p;
    out[n] = 0;
    return 1;
}

static void log_line(JNIEnv *env, jobject thiz, int severity, const char *where, const char *msg) {
    if (severity < log_level) return;
    if (log_stdout) printf("cloudsave_sdk [%s] %s\n", where, msg);
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "log",
                                      "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, thiz, m, severity, (*env)->NewStringUTF(env, where),
                           (*env)->NewStringUTF(env, "CloudSave"), (*env)->NewStringUTF(env, msg));
}

static void mkdirs(const char *path) {
    char p[1024];
    snprintf(p, sizeof p, "%s", path);
    for (char *s = p + 1; *s; s++)
        if (*s == '/') { *s = 0; mkdir(p, 0700); *s = '/'; }
    mkdir(p, 0700);
}

static char *read_file(const char *path, long *len) {
    FILE *f = fopen(path, "rb");
    if (!f) return NULL;
    fseek(f, 0, SEEK_END);
    *len = ftell(f);
    rewind(f);
    char *buf = malloc(*len + 1);
    *len = (long) fread(buf, 1, *len, f);
    buf[*len] = 0;
    fclose(f);
    return buf;
}

static void write_file(const char *path, const void *data, long len) {
    FILE *f = fopen(path, "wb");
    if (!f) return;
    fwrite(data, 1, len, f);
    fclose(f);
}

static void write_array(JNIEnv *env, const char *path, jbyteArray a) {
    jbyte *b = (*env)->GetByteArrayElements(env, a, NULL);
    write_file(path, b, (*env)->GetArrayLength(env, a));
    (*env)->ReleaseByteArrayElements(env, a, b, JNI_ABORT);
}

static long file_size(const char *path) {
    struct stat st;
    return stat(path, &st) == 0 ? (long) st.st_size : 0;
}

static char *error_json(int code, const char *msg, const char *error) {
    return fmt("{\"success\":false,\"data\":{\"code\":%d,\"msg\":\"%s\",\"error\":\"%s\"}}", code, msg, error);
}

static jstring answer(JNIEnv *env, char *json) {
    jstring s = (*env)->NewStringUTF(env, json);
    free(json);
    return s;
}

static void random_hex(char *out, int bytes) {
    unsigned char r[16];
    FILE *f = fopen("/dev/urandom", "rb");
    if (!f || fread(r, 1, bytes, f) != (size_t) bytes)
        for (int i = 0; i < bytes; i++) r[i] = (unsigned char) rand();
    if (f) fclose(f);
    for (int i = 0; i < bytes; i++) sprintf(out + 2 * i, "%02x", r[i]);
}

/* The folder of save uuid, or NULL when there is no such save (or the id names no save). */
static char *save_dir(const char *uuid) {
    if (!uuid || !*uuid || strspn(uuid, "0123456789abcdef-") != strlen(uuid)) return NULL;
    char *d = fmt("%s/%s", dir, uuid);
    char *info = fmt("%s/info.json", d);
    struct stat st;
    int found = stat(info, &st) == 0;
    free(info);
    if (!found) { free(d); return NULL; }
    return d;
}

/* Writes the save's files and info.json (the ids, sizes, times and the fields of the meta
 * object); returns the info JSON. */
static char *store(JNIEnv *env, const char *d, const char *uuid, const char *meta, jbyteArray save,
                   jbyteArray cover, long created) {
    char file_id[33], *p;
    random_hex(file_id, 16);
    write_array(env, p = fmt("%s/save", d), save);
    long save_size = file_size(p);
    free(p);
    if (cover) write_array(env, p = fmt("%s/cover", d), cover); else p = fmt("%s/cover", d);
    long cover_size = file_size(p);
    free(p);
    const char *open = meta ? strchr(meta, '{') : NULL, *close = meta ? strrchr(meta, '}') : NULL;
    int inner = open && close > open + 1 ? (int) (close - open - 1) : 0;
    char *info = fmt("{\"uuid\":\"%s\",\"file_id\":\"%s\",\"save_size\":%ld,\"cover_size\":%ld,"
                     "\"created_time\":%ld,\"modified_time\":%ld%s%.*s}", uuid, file_id, save_size,
                     cover_size, created, (long) time(NULL), inner ? "," : "", inner, inner ? open + 1 : "");
    write_file(p = fmt("%s/info.json", d), info, (long) strlen(info));
    free(p);
    return info;
}

JNIEXPORT void JNICALL FN(setLogLevel)(JNIEnv *env, jobject thiz, jint max_level, jint to_stdout) {
    log_level = max_level;
    log_stdout = to_stdout;
}

JNIEXPORT jint JNICALL FN(initialize)(JNIEnv *env, jobject thiz, jstring config) {
    const char *c = config ? (*env)->GetStringUTFChars(env, config, NULL) : NULL;
    int ok = json_str(c, "data_dir", dir, sizeof dir);
    if (!json_str(c, "kid", kid, sizeof kid)) kid[0] = 0;
    if (c) (*env)->ReleaseStringUTFChars(env, config, c);
    if (!ok) return -1;
    mkdirs(dir);
    char *msg = fmt("saves in %s", dir);
    log_line(env, thiz, 3, "initialize", msg);
    free(msg);
    return 0;
}

JNIEXPORT jint JNICALL FN(updateSdkToken)(JNIEnv *env, jobject thiz, jstring token) {
    const char *t = token ? (*env)->GetStringUTFChars(env, token, NULL) : NULL;
    if (!json_str(t, "kid", kid, sizeof kid)) kid[0] = 0;
    if (t) (*env)->ReleaseStringUTFChars(env, token, t);
    return 0;
}

JNIEXPORT jint JNICALL FN(version)(JNIEnv *env, jobject thiz) {
    return 1;
}

JNIEXPORT jstring JNICALL FN(listSaves)(JNIEnv *env, jobject thiz) {
    if (!kid[0]) return answer(env, error_json(401, "not signed in", "unauthorized"));
    char *list = calloc(1, 1);
    DIR *d = opendir(dir);
    for (struct dirent *e; d && (e = readdir(d));) {
        long len;
        char *p = fmt("%s/%s/info.json", dir, e->d_name), *info = e->d_name[0] == '.' ? NULL : read_file(p, &len);
        free(p);
        if (!info) continue;
        char *next = fmt("%s%s%s", list, *list ? "," : "", info);
        free(list);
        free(info);
        list = next;
    }
    if (d) closedir(d);
    char *json = fmt("{\"success\":true,\"data\":{\"saves\":[%s]}}", list);
    free(list);
    return answer(env, json);
}

JNIEXPORT jstring JNICALL FN(createSave)(JNIEnv *env, jobject thiz, jstring meta, jbyteArray save, jbyteArray cover) {
    if (!kid[0]) return answer(env, error_json(401, "not signed in", "unauthorized"));
    char uuid[37], hex[33];
    random_hex(hex, 16);
    snprintf(uuid, sizeof uuid, "%.8s-%.4s-%.4s-%.4s-%.12s", hex, hex + 8, hex + 12, hex + 16, hex + 20);
    char *d = fmt("%s/%s", dir, uuid);
    mkdirs(d);
    const char *m = (*env)->GetStringUTFChars(env, meta, NULL);
    char *info = store(env, d, uuid, m, save, cover, (long) time(NULL));
    (*env)->ReleaseStringUTFChars(env, meta, m);
    free(d);
    char *json = fmt("{\"success\":true,\"data\":%s}", info);
    free(info);
    return answer(env, json);
}

JNIEXPORT jstring JNICALL FN(updateSave)(JNIEnv *env, jobject thiz, jstring uuid, jstring meta, jbyteArray save,
                                         jbyteArray cover) {
    if (!kid[0]) return answer(env, error_json(401, "not signed in", "unauthorized"));
    const char *u = (*env)->GetStringUTFChars(env, uuid, NULL);
    char *d = save_dir(u), *json;
    if (!d) {
        json = error_json(404, "archive not found", "not_found");
    } else {
        long len, created = (long) time(NULL);
        char *p = fmt("%s/info.json", d), *old = read_file(p, &len), *at = old ? strstr(old, "\"created_time\":") : NULL;
        if (at) created = atol(at + strlen("\"created_time\":"));
        free(p);
        free(old);
        const char *m = (*env)->GetStringUTFChars(env, meta, NULL);
        char *info = store(env, d, u, m, save, cover, created);
        (*env)->ReleaseStringUTFChars(env, meta, m);
        json = fmt("{\"success\":true,\"data\":%s}", info);
        free(info);
        free(d);
    }
    (*env)->ReleaseStringUTFChars(env, uuid, u);
    return answer(env, json);
}

JNIEXPORT jstring JNICALL FN(deleteSave)(JNIEnv *env, jobject thiz, jstring uuid) {
    if (!kid[0]) return answer(env, error_json(401, "not signed in", "unauthorized"));
    const char *u = (*env)->GetStringUTFChars(env, uuid, NULL);
    char *d = save_dir(u), *json;
    (*env)->ReleaseStringUTFChars(env, uuid, u);
    if (!d) return answer(env, error_json(404, "archive not found", "not_found"));
    long len;
    char *p = fmt("%s/info.json", d), *info = read_file(p, &len);
    remove(p);
    free(p);
    remove(p = fmt("%s/save", d));
    free(p);
    remove(p = fmt("%s/cover", d));
    free(p);
    remove(d);
    free(d);
    json = fmt("{\"success\":true,\"data\":%s}", info);
    free(info);
    return answer(env, json);
}

/* Byte 0 = 0 followed by the file's bytes, or 1 followed by the error JSON. */
static jbyteArray read_part(JNIEnv *env, jstring uuid, jstring file_id, const char *part) {
    char *d = NULL, *data = NULL, want[80] = "";
    long len = 0;
    const char *u = (*env)->GetStringUTFChars(env, uuid, NULL), *f = (*env)->GetStringUTFChars(env, file_id, NULL);
    if (kid[0] && (d = save_dir(u))) {
        long ilen;
        char *p = fmt("%s/info.json", d), *info = read_file(p, &ilen);
        snprintf(want, sizeof want, "\"file_id\":\"%s\"", f);
        free(p);
        if (info && strstr(info, want)) data = read_file(p = fmt("%s/%s", d, part), &len), free(p);
        free(info);
        free(d);
    }
    (*env)->ReleaseStringUTFChars(env, uuid, u);
    (*env)->ReleaseStringUTFChars(env, file_id, f);
    int failed = data == NULL;
    if (failed) {
        data = kid[0] ? error_json(404, "archive not found", "not_found") : error_json(401, "not signed in", "unauthorized");
        len = (long) strlen(data);
    }
    jbyteArray out = (*env)->NewByteArray(env, (jsize) (len + 1));
    jbyte flag = (jbyte) failed;
    (*env)->SetByteArrayRegion(env, out, 0, 1, &flag);
    (*env)->SetByteArrayRegion(env, out, 1, (jsize) len, (const jbyte *) data);
    free(data);
    return out;
}

JNIEXPORT jbyteArray JNICALL FN(readSave)(JNIEnv *env, jobject thiz, jstring uuid, jstring file_id) {
    return read_part(env, uuid, file_id, "save");
}

JNIEXPORT jbyteArray JNICALL FN(readCover)(JNIEnv *env, jobject thiz, jstring uuid, jstring file_id) {
    return read_part(env, uuid, file_id, "cover");
}
