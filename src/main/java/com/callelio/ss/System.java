/*
 * Loads the native library "system" once when the class initialises, then exposes its functions as
 * static native methods.
 */
package com.callelio.ss;

public class System {
    static {
        java.lang.System.loadLibrary("system");
    }

    public native static int exec(String command);

    public native static int sendfd(int tunfd, String path);

    public native static void jniclose(int fd);

    public native static String getABI();
}
