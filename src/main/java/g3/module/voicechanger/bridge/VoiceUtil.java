package g3.module.voicechanger.bridge;

public class VoiceUtil {

    private static final String TAG = "VoiceUtil";

    static {
        // Runs once, on first use of the class. If a library is missing, this throws
        // UnsatisfiedLinkError and no method below can be called. The two fmod libraries are
        // loaded before voicechanger.
        System.loadLibrary("fmod");
        System.loadLibrary("fmodL");
        System.loadLibrary("voicechanger");
    }

    /**
     * initialize service
     *
     * @param path file input file path
     * @return int vocal length
     */
    public static native int init(String path);

    /**
     * set vocal pitch with the giving pitch value
     *
     * @param pitch vocal pitch
     */
    public static native void pitch(float pitch);

    /**
     * set pause or continue play vocal audio
     *
     * @param playing boolean pause or play
     */
    public static native void pause(boolean playing);

    /**
     * seek to percent in the vocal audio
     *
     * @param time the percent
     */
    public static native void seekToPercent(float time);

    /**
     * use to stop all vocal current music
     */
    public static native void stop();

    /**
     * convert the origin vocal audio to other vocal pitch same as the pitch already set
     *
     * @param input       String input file path which contain the vocal audio to be convert
     * @param output      convert file path to store the result
     * @param pitchPoint  the pitch position in the origin vocal audio file, use this pitch as standard to convert all the vocal in the origin audio
     */
    public static native void record(String input, String output, int pitchPoint);

    /**
     * fix the vocal pitch if the recorder have error on the pitch
     *
     * @param pitchPoint the pitch point on the standard vocal line
     */
    public static native void fix(int pitchPoint);

    /**
     * call jni layer to release memory
     */
    public static native void release();

}
