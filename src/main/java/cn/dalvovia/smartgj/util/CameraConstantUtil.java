/*
 * Holds MediaRecorder settings and a tree of folders under external storage, and creates those
 * folders when the class is first initialized. Every path is built by concatenation and ends with
 * a separator, so a file name can be appended directly. Reading a path constant triggers that
 * initialization; the names, encoder values and numbers are compile-time constants and do not.
 */
package cn.dalvovia.smartgj.util;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;

public class CameraConstantUtil {

    public final static String ROOT_DIR_NAME = "vidmeme";
    public final static String CAMERA_DIR_NAME = "camera";
    public final static String IMPORT_DIR_NAME = "import";
    public final static String MUSIC_DIR_NAME = "music";
    public final static String INTRO_DIR_NAME = "intro";
    public final static String DASH_DIR_NAME = "dash";
    public final static String TMP_DIR_NAME = "tmp";

    public static final String VIDEO_ASPECT_STRING = "3:4";
    public static final int VIDEO_SOURCE = MediaRecorder.VideoSource.CAMERA;
    public static final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;

    public static final int VIDEO_ENCODER = MediaRecorder.VideoEncoder.H264;
    public static final int AUDIO_ENCODER = MediaRecorder.AudioEncoder.AAC;
    public static final int OUTPUT_FORMAT = MediaRecorder.OutputFormat.MPEG_4;

    /**
     * Resolved once at class load; for example, a storage root of /sdcard gives /sdcard/ here and
     * /sdcard/vidmeme/ for ROOT_DIR_PATH.
     */
    public final static String SD_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator;

    public final static String ROOT_DIR_PATH = SD_PATH + ROOT_DIR_NAME + File.separator;
    public final static String VIDEO_CAMERA_PATH = ROOT_DIR_PATH + CAMERA_DIR_NAME + File.separator;
    public final static String VIDEO_IMPORT_PATH = ROOT_DIR_PATH + IMPORT_DIR_NAME + File.separator;

    public final static String VIDEO_TMP_PATH = ROOT_DIR_PATH + TMP_DIR_NAME + File.separator;
    public final static String VIDEO_DASH_PATH = ROOT_DIR_PATH + DASH_DIR_NAME + File.separator;

    public final static String VIDEO_MUSIC_PATH = ROOT_DIR_PATH + MUSIC_DIR_NAME + File.separator;//音乐存储路径
    public final static String VIDEO_INTRO_PATH = ROOT_DIR_PATH + INTRO_DIR_NAME + File.separator;

    public static final int VIDEO_BITRATE = 1500000;
    public static final int FRAME_RATE = 25;
    /**
     * 480 by 640 matches the 3:4 aspect string above, since 480/640 = 0.75.
     */
    public static final int VIDEO_WIDTH = 480;
    public static final int VIDEO_HEIGHT = 640;
    public static final int TIME_LIMIT = 30;

    public static final int TIME_CAN_BE_SAVED = 6;

    public static final int TIME_LIMIT_IMPORT = 600;

    static {
        // mkdir creates a single level and its result is ignored, so the root must come before its
        // children; if the root can't be made, every later mkdir fails without any error.
        File file = new File(ROOT_DIR_PATH);
        if (!file.exists()) {
            file.mkdir();
        }
        file = new File(VIDEO_CAMERA_PATH);
        if (!file.exists()) {
            file.mkdir();
        }
        file = new File(VIDEO_IMPORT_PATH);
        if (!file.exists()) {
            file.mkdir();
        }
        file = new File(VIDEO_TMP_PATH);
        if (!file.exists()) {
            file.mkdir();
        }
        file = new File(VIDEO_DASH_PATH);
        if (!file.exists()) {
            file.mkdir();
        }
        file = new File(VIDEO_MUSIC_PATH);
        if (!file.exists()) {
            file.mkdir();
        }
        file = new File(VIDEO_INTRO_PATH);
        if (!file.exists()) {
            file.mkdir();
        }
    }


}
