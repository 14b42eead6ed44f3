package unnamed;

import android.content.Context;

import java.util.List;

/** A component started at app start-up, after the initializer classes it depends on. */
public interface StartupInitializer {
    Object create(Context context);

    List<Class<? extends StartupInitializer>> dependencies();
}
