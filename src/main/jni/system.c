/* The JNI library "system" behind com.callelio.ss.System. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <sys/socket.h>
#include <sys/un.h>
#include <sys/wait.h>

JNIEXPORT jint JNICALL Java_com_callelio_ss_System_exec(JNIEnv *env, jclass clazz, jstring command) {
    const char *cmd = (*env)->GetStringUTFChars(env, command, NULL);
    int status = system(cmd);
    (*env)->ReleaseStringUTFChars(env, command, cmd);
    return WIFEXITED(status) ? WEXITSTATUS(status) : -1;
}

/* Sends tunfd over the Unix socket at path as SCM_RIGHTS: 0 on success, -1 on failure. */
JNIEXPORT jint JNICALL Java_com_callelio_ss_System_sendfd(JNIEnv *env, jclass clazz, jint tunfd, jstring path) {
    int fd = socket(AF_UNIX, SOCK_STREAM, 0);
    if (fd < 0) return -1;

    struct sockaddr_un addr;
    memset(&addr, 0, sizeof(addr));
    addr.sun_family = AF_UNIX;
    const char *sock_path = (*env)->GetStringUTFChars(env, path, NULL);
    strncpy(addr.sun_path, sock_path, sizeof(addr.sun_path) - 1);
    (*env)->ReleaseStringUTFChars(env, path, sock_path);

    if (connect(fd, (struct sockaddr *) &addr, sizeof(addr)) < 0) {
        close(fd);
        return -1;
    }

    char dummy = '!';
    struct iovec iov = { &dummy, 1 };
    char control[CMSG_SPACE(sizeof(int))];
    memset(control, 0, sizeof(control));
    struct msghdr msg;
    memset(&msg, 0, sizeof(msg));
    msg.msg_iov = &iov;
    msg.msg_iovlen = 1;
    msg.msg_control = control;
    msg.msg_controllen = sizeof(control);

    struct cmsghdr *cmsg = CMSG_FIRSTHDR(&msg);
    cmsg->cmsg_level = SOL_SOCKET;
    cmsg->cmsg_type = SCM_RIGHTS;
    cmsg->cmsg_len = CMSG_LEN(sizeof(int));
    memcpy(CMSG_DATA(cmsg), &tunfd, sizeof(int));

    int sent = sendmsg(fd, &msg, 0);
    close(fd);
    return sent < 0 ? -1 : 0;
}

JNIEXPORT void JNICALL Java_com_callelio_ss_System_jniclose(JNIEnv *env, jclass clazz, jint fd) {
    close(fd);
}

JNIEXPORT jstring JNICALL Java_com_callelio_ss_System_getABI(JNIEnv *env, jclass clazz) {
#if defined(__x86_64__)
    const char *abi = "x86_64";
#elif defined(__aarch64__)
    const char *abi = "arm64-v8a";
#elif defined(__i386__)
    const char *abi = "x86";
#elif defined(__arm__)
    const char *abi = "armeabi-v7a";
#else
    const char *abi = "unknown";
#endif
    return (*env)->NewStringUTF(env, abi);
}
