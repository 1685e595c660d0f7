// Stand-in for the native layout/render engine: the engine's error record (code 0 = none).
package com.torbedor.iReader.JNI.engine;

public class ZLError {
    public int code;
    public String message;

    public ZLError() {
    }

    public void set(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "ZLError{code=" + code + ", message=" + message + "}";
    }
}
