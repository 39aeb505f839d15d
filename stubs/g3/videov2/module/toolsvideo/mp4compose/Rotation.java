// Stand-in for the video compose library's Rotation (the MediaCodec "Mp4Composer" library, not served by
// Maven Central): the clockwise turn Mp4Composer applies to the picture.
package g3.videov2.module.toolsvideo.mp4compose;

public enum Rotation {
    NORMAL(0),
    ROTATION_90(90),
    ROTATION_180(180),
    ROTATION_270(270);

    private final int rotation;

    Rotation(int rotation) {
        this.rotation = rotation;
    }

    public int getRotation() {
        return rotation;
    }
}
