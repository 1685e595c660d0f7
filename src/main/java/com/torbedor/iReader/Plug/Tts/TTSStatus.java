/*
 * Names the three states that read-aloud can be in: playing, paused or stopped.
 */
package com.torbedor.iReader.Plug.Tts;

/** State of read-aloud. */
public enum TTSStatus {
    Play, Pause, Stop
}
