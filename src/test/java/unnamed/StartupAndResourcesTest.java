/*
 * Robolectric tests that drive MultiChannelHandler through its several constructors. It is used as
 * a startup runner that reads initializer class names from a metadata Bundle, as a line reader, as
 * a result launcher over a ResultRegistry, and as a loader that releases resource handles. The
 * Base initializers share the static created list, so the startup test clears it first and then
 * checks the order of create calls.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

import online.ayamedia.aya_media.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupAndResourcesTest {
    /**
     * Simple names of initializers in the order their create ran; it is static, so it keeps
     * entries across tests until cleared.
     */
    static final List<String> created = new ArrayList<>();

    public static class Base implements StartupInitializer {
        public Object create(Context context) {
            created.add(getClass().getSimpleName());
            return getClass().getSimpleName();
        }

        public List<Class<? extends StartupInitializer>> dependencies() {
            return Collections.emptyList();
        }
    }

    public static class Dependent extends Base {
        public List<Class<? extends StartupInitializer>> dependencies() {
            return Collections.singletonList(Base.class);
        }
    }

    /**
     * CycleA and CycleB name each other as dependency, so following either one leads back to it.
     */
    public static class CycleA extends Base {
        public List<Class<? extends StartupInitializer>> dependencies() {
            return Collections.singletonList(CycleB.class);
        }
    }

    public static class CycleB extends Base {
        public List<Class<? extends StartupInitializer>> dependencies() {
            return Collections.singletonList(CycleA.class);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void startupStringComesFromTheAppResources() {
        // The value checked here is the one the metadata entries below carry to mark a class as an
        // initializer.
        assertEquals("androidx.startup", context.getString(R.string.androidx_startup));
    }

    @Test
    public void initializeComponentsCreatesDependenciesFirstAndOnce() {
        created.clear();
        Bundle bundle = new Bundle();
        bundle.putString(Dependent.class.getName(), "androidx.startup");
        bundle.putString(Base.class.getName(), "androidx.startup");
        // String carries the marker but is no StartupInitializer, and the ignored key carries
        // another value; the expected list below has neither.
        bundle.putString(String.class.getName(), "androidx.startup");
        bundle.putString("ignored", "other");
        MultiChannelHandler startup = MultiChannelHandler.getInstanceFor(context);
        // Once an instance exists, a null context still yields that same instance.
        assertSame(startup, MultiChannelHandler.getInstanceFor(null));
        startup.initializeComponents(bundle);
        // Dependent is listed first, yet Base is created before it and only once, although Base is
        // both listed and Dependent's dependency.
        assertEquals(Arrays.asList("Base", "Dependent"), created);
    }

    @Test
    public void cycleAndUnknownClassFail() {
        MultiChannelHandler startup = new MultiChannelHandler(context);
        InitializationFailure cycle = assertThrows(InitializationFailure.class,
                () -> startup.initializeComponent(CycleA.class, new java.util.HashSet()));
        // The cycle message sits two causes down: the thrown InitializationFailure wraps an
        // exception whose own cause names it.
        assertTrue(String.valueOf(cycle.getCause().getCause()).contains("Cycle detected"));
        Bundle bundle = new Bundle();
        bundle.putString("no.such.Initializer", "androidx.startup");
        // A class name that cannot be found also surfaces as InitializationFailure.
        assertThrows(InitializationFailure.class, () -> startup.initializeComponents(bundle));
    }

    @Test
    public void lineReaderServesQueuedLinesThenTrimmedReaderLines() throws Exception {
        ArrayDeque<String> queued = new ArrayDeque<>(Collections.singletonList("  queued "));
        MultiChannelHandler reader = new MultiChannelHandler(queued, new BufferedReader(new StringReader("  \n\n abc \ndef")));
        // Queued lines come back untouched. Then the reader's lines come back trimmed, with blank
        // ones skipped: from "  ", "", " abc " and "def", only "abc" and "def" are returned.
        assertEquals("  queued ", reader.nextLine());
        assertEquals("abc", reader.nextLine());
        assertEquals("def", reader.nextLine());
        assertFalse(reader.hasNextLine());
        assertThrows(NoSuchElementException.class, reader::nextLine);
    }

    @Test
    public void launchDispatchesRegisteredKeyAndUnmarksOnFailure() {
        List<Object[]> launches = new ArrayList<>();
        ResultRegistry registry = new ResultRegistry() {
            public void dispatchLaunch(int code, ContractHolder contract, LaunchInput input, DelegateHolder options) {
                // Records the request code and whether "pick" was already marked launched when
                // dispatch ran; a null input makes the dispatch fail.
                launches.add(new Object[]{code, launchedKeys.contains("pick")});
                if (input == null) {
                    throw new IllegalArgumentException("no input");
                }
            }
        };
        registry.keyToRequestCode.put("pick", 7);
        ContractHolder contract = new ContractHolder(26);
        MultiChannelHandler launcher = new MultiChannelHandler(registry, "pick", contract, 3);
        launcher.launchContract(new LaunchInput() { }, null);
        assertEquals(7, launches.get(0)[0]);
        // The key is marked before dispatch, not after it returns.
        assertEquals(true, launches.get(0)[1]);
        assertEquals(Collections.singletonList("pick"), registry.launchedKeys);
        registry.launchedKeys.clear();
        assertThrows(IllegalArgumentException.class, () -> launcher.launchContract(null, null));
        // A failing dispatch leaves the key unmarked again.
        assertTrue(registry.launchedKeys.isEmpty());
        IllegalStateException unregistered = assertThrows(IllegalStateException.class,
                () -> new MultiChannelHandler(registry, "other", contract, 3).launchContract(null, null));
        // A key without a request code is refused with an IllegalStateException whose message
        // includes the contract's toString.
        assertTrue(unregistered.getMessage().startsWith("Attempting to launch an unregistered ActivityResultLauncher with contract ContractHolder(26)"));
    }

    @Test
    public void releaseLoaderLowersTheCountOfTheHandlesKey() {
        ResourceEngine engine = new ResourceEngine();
        ResourceKey key = new ResourceKey();
        ActiveEntry entry = new ActiveEntry();
        entry.acquireCount = 2;
        engine.activeEntries.put(key, entry);
        MultiChannelHandler loader = new MultiChannelHandler(engine, key);
        ResourceHandle handle = new ResourceHandle(loader);
        loader.releaseLoader(handle);
        // One release lowers the entry for the loader's key from 2 to 1.
        assertEquals(1, entry.acquireCount);
        loader.releaseLoader(handle);
        // Releasing the same handle again leaves the count at 1, so each handle lowers it once.
        assertEquals(1, entry.acquireCount);
        MultiChannelHandler orphan = new MultiChannelHandler(engine, new ResourceKey());
        orphan.releaseLoader(new ResourceHandle(orphan));
        // With no active entry for its key, the release still returns normally, and the orphan's
        // payload, read as a HashMap, has nothing for the first handle.
        assertNull(((java.util.HashMap) orphan.payload).get(handle));
    }
}
