package unnamed;

import java.nio.ByteBuffer;

/** The chain's stage that changes speed and pitch, with its pending and active formats and buffers. */
public class RateProcessor implements AudioStage {
    public float speed;
    public float pitch;
    public StageFormat pendingInputFormat;
    public StageFormat pendingOutputFormat;
    public StageFormat inputFormat;
    public StageFormat outputFormat;
    public ByteBuffer buffer;
    public ByteBuffer outputBuffer;
    public int pendingOutputSampleRate;
}
