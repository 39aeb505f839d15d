/*
 * Stand-in for the voice changer's native libraries (fmod, fmodL, voicechanger), which are not here: under
 * Robolectric, the host, this shadow gives the JNI bridge g3.module.voicechanger.bridge.VoiceUtil its native
 * methods. No effect is applied: record() writes the input through as the output; the other calls do nothing.
 */
package g3.videoeditor.host;

import g3.module.voicechanger.bridge.VoiceUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = VoiceUtil.class, isInAndroidSdk = false)
public class ShadowVoiceUtil {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static int init(String path) {
        File file = new File(path);
        return file.isFile() ? (int) Math.min(Integer.MAX_VALUE, file.length()) : 0;
    }

    @Implementation
    protected static void record(String input, String output, int pitchPoint) {
        try {
            Files.copy(new File(input).toPath(), new File(output).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            android.util.Log.e("VoiceUtil", "record " + input + " -> " + output + ": " + e);
        }
    }
}
