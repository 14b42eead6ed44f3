package unnamed;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.concurrent.ExecutorService;

/** The engine loader's state: its native bridge, its thread pool and how far initialization got. */
public class EngineLoader {
    public boolean initialized;
    public boolean initStarted;
    public FlutterJNI flutterJNI;
    public ExecutorService executorService;
}
