package unnamed;

/** The chain's stage that skips silence. */
public class SilenceTrimmer implements AudioStage {
}
