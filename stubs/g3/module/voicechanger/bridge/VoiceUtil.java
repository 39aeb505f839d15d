/*
 * Stand-in for the voice changer's JNI bridge (g3.module.voicechanger.bridge.VoiceUtil in
 * src/main/java), whose native libraries (fmod, fmodL, voicechanger) are not in the tree and can't
 * be loaded here. No effect is applied: record() writes the input through as the output, init()
 * only checks the file (it returns its size in bytes, 0 when it can't be read), and the playback
 * controls do nothing.
 */
package g3.module.voicechanger.bridge;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class VoiceUtil {

    private static final String TAG = "VoiceUtil";

    public static int init(String path) {
        File file = new File(path);
        return file.isFile() ? (int) Math.min(Integer.MAX_VALUE, file.length()) : 0;
    }

    public static void pitch(float pitch) {
    }

    public static void pause(boolean playing) {
    }

    public static void seekToPercent(float time) {
    }

    public static void stop() {
    }

    public static void record(String input, String output, int pitchPoint) {
        try {
            Files.copy(new File(input).toPath(), new File(output).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            android.util.Log.e(TAG, "record " + input + " -> " + output + ": " + e);
        }
    }

    public static void fix(int pitchPoint) {
    }

    public static void release() {
    }
}
