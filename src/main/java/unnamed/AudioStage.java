package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** A stage of the audio processing chain. */
public interface AudioStage {
    ByteBuffer EMPTY_BUFFER = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder());
}
