package unnamed;

/** The sample rate, channel count and encoding of a stage's audio; UNSET before it is known. */
public class StageFormat {
    public static final StageFormat UNSET = new StageFormat(-1, -1, -1);
    public final int sampleRate;
    public final int channelCount;
    public final int encoding;

    public StageFormat(int sampleRate, int channelCount, int encoding) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.encoding = encoding;
    }
}
