/*
 * Robolectric tests that drive the plugin's Java side through a loopback engine, whose dart end
 * sends encoded messages and receives replies and events. They cover a message channel's replies
 * and events, the listen and cancel protocol of an event channel, and semantics actions reaching
 * FlutterJNI. They also cover key events that edit a focused text field or return to the view, and
 * an engine loader built once with its pool. The tests share dartSend for Dart-side calls, and the
 * key tests share typingInto for the focused field.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.os.Looper;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.LoopbackEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ChannelsAndKeysTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final LoopbackEngine engine = new LoopbackEngine();
    /**
     * Records, in arrival order, what the Dart end receives or the handlers log, so assertions can
     * check ordering.
     */
    private final List<Object> heard = new ArrayList<>();

    private Object dartSend(String channel, Object message) {
        // A one-slot array lets the lambda set the result. The sentinel stays if no reply arrives
        // before send returns, so this relies on the loopback replying synchronously.
        Object[] reply = {"no reply"};
        engine.dart.send(channel, ValueCodec.INSTANCE.encode(message), bytes -> reply[0] = ValueCodec.INSTANCE.decode(bytes));
        return reply[0];
    }

    @Test
    public void messageChannelHandlesAndSends() {
        MultiChannelHandler channel = new MultiChannelHandler(engine, "chat", ValueCodec.INSTANCE, 6);
        channel.setMessageHandler((message, reply) -> reply.reply("echo " + message));
        // The reply is encoded and decoded back, so the string round-trips through ValueCodec.
        assertEquals("echo hi", dartSend("chat", "hi"));
        channel.setMessageHandler((message, reply) -> {
            throw new IllegalStateException("broken");
        });
        // A handler that throws yields a null reply, and the exception does not reach the sender.
        assertNull(dartSend("chat", "hi"));
        channel.setMessageHandler(null);
        // With the handler removed, messages on the channel still get a null reply.
        assertNull(dartSend("chat", "hi"));
        // From here the Dart end answers, so sendEvent's callback receives the decoded "ack ping".
        engine.dart.setMessageHandler("chat", (bytes, reply) -> reply.reply(ValueCodec.INSTANCE.encode("ack " + ValueCodec.INSTANCE.decode(bytes))));
        channel.sendEvent("ping", heard::add);
        assertEquals(Collections.singletonList("ack ping"), heard);
    }

    @Test
    public void eventChannelRunsTheListenCancelProtocol() {
        // One-slot arrays let the anonymous handler pass out its sink and read the failure switch
        // the test sets later.
        EventStreamSink[] sink = {null};
        boolean[] failListen = {false};
        new MultiChannelHandler(engine, "ticks").setStreamHandler(new EventStreamHandler() {
            public void onListen(EventStreamSink events) {
                heard.add("listen");
                if (failListen[0]) {
                    throw new IllegalArgumentException("no source");
                }
                sink[0] = events;
            }

            public void onCancel() {
                heard.add("cancel");
            }
        });
        engine.dart.setMessageHandler("ticks", (bytes, reply) -> heard.add(ValueCodec.INSTANCE.decode(bytes)));
        // Calls go as a [method, arguments] list, and a success reply is a one-item list holding
        // the result, here null.
        assertEquals(Collections.singletonList(null), dartSend("ticks", Arrays.asList("listen", null)));
        // Events reach Dart as a one-item list for success and as [code, message, details] for an
        // error, as heard shows below.
        sink[0].success(1);
        sink[0].error("bad", "tick lost", null);
        EventStreamSink first = sink[0];
        // Listening again while a stream is active cancels it first, so heard gets cancel before
        // the second listen.
        assertEquals(Collections.singletonList(null), dartSend("ticks", Arrays.asList("listen", null)));
        // The first sink is no longer current, so this value never reaches Dart, and no [2]
        // appears in heard.
        first.success(2);
        // End of stream sends a bare null, and the later success(3) is not delivered.
        sink[0].endOfStream();
        sink[0].success(3);
        assertEquals(Arrays.asList("listen", Collections.singletonList(1), Arrays.asList("bad", "tick lost", null), "cancel", "listen", null), heard);
        // After end of stream one cancel still succeeds; a second finds no stream and returns the
        // error envelope.
        assertEquals(Collections.singletonList(null), dartSend("ticks", Arrays.asList("cancel", null)));
        assertEquals(Arrays.asList("error", "No active stream to cancel", null), dartSend("ticks", Arrays.asList("cancel", null)));
        failListen[0] = true;
        // A listen whose handler throws replies with an error carrying the exception's message and
        // leaves no active stream to cancel.
        assertEquals(Arrays.asList("error", "no source", null), dartSend("ticks", Arrays.asList("listen", null)));
        assertEquals("No active stream to cancel", ((List) dartSend("ticks", Arrays.asList("cancel", null))).get(1));
        // An unknown method such as pause gets a null reply, not an error envelope.
        assertNull(dartSend("ticks", Arrays.asList("pause", null)));
    }

    @Test
    public void accessibilityReachesTheEngine() {
        // This FlutterJNI records each dispatched action in dispatchedActions as an array of node
        // id, action and arguments.
        FlutterJNI jni = new FlutterJNI();
        // The cast selects the constructor overload that takes the channel host and the JNI.
        MultiChannelHandler accessibility = new MultiChannelHandler((DartChannelHost) engine, jni);
        Map<String, Object> tap = new HashMap<>();
        tap.put("type", "tap");
        tap.put("nodeId", 3);
        // A tap on node 3 from Dart becomes a TAP action with null arguments, the first recorded
        // entry.
        dartSend("flutter/accessibility", tap);
        accessibility.dispatchSemanticsAction(4, AccessibilityActionId.LONG_PRESS, "args");
        assertArrayEquals(new Object[]{3, AccessibilityActionId.TAP, null}, jni.dispatchedActions.get(0));
        assertArrayEquals(new Object[]{4, AccessibilityActionId.LONG_PRESS, "args"}, jni.dispatchedActions.get(1));
    }

    /** An engine view whose text field is focused: the input method serves its connection. */
    private EngineView typingInto(InputConnection connection, List<Boolean> handled) throws Exception {
        InputMethodManager imm = context.getSystemService(InputMethodManager.class);
        io.flutter.plugin.editing.b textInput = new io.flutter.plugin.editing.b(imm);
        textInput.j = connection;
        // The override records what keyboardManager decides for each event and returns false, so
        // the test sees every decision, including for events that come back to the view.
        EngineView view = new EngineView(context, engine, textInput) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                handled.add(keyboardManager.handleKeyEvent(event));
                return false;
            }
        };
        // RemoteInputConnectionImpl is not in the public SDK, so it is built by reflection from
        // the looper, wrapped connection, manager and view, then set as the manager's served
        // connection.
        ReflectionHelpers.setField(imm, "mServedInputConnection", ReflectionHelpers.callConstructor((Class<?>) Class.forName("android.view.inputmethod.RemoteInputConnectionImpl"),
                ClassParameter.from(Looper.class, Looper.getMainLooper()), ClassParameter.from(InputConnection.class, connection),
                ClassParameter.from(InputMethodManager.class, imm), ClassParameter.from(View.class, view)));
        return view;
    }

    private static KeyEvent down(int code) {
        // The scan code is 30 plus the key code: KEYCODE_X (52) gets 82, so each key has its own
        // scan code for the keyboard state checked later.
        return new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, 0, 0, 30 + code);
    }

    @Test
    public void unhandledKeysEditTheTextField() throws Exception {
        SpannableStringBuilder text = new SpannableStringBuilder("abcdefg");
        // Start 5 and end 2 select "cde" backwards, so typing x replaces those three characters,
        // giving "abxfg" with the cursor at 3.
        Selection.setSelection(text, 5, 2);
        EditorInfo info = new EditorInfo();
        info.imeOptions = EditorInfo.IME_ACTION_SEND;
        List<Integer> actions = new ArrayList<>();
        List<Boolean> handled = new ArrayList<>();
        EngineView view = typingInto(new EditableConnection(new View(context), text, info) {
            @Override
            public boolean performEditorAction(int action) {
                return actions.add(action);
            }
        }, handled);
        view.dispatchKeyEvent(down(KeyEvent.KEYCODE_X));
        assertEquals("abxfg", text.toString());
        assertEquals(3, Selection.getSelectionEnd(text));
        // From the cursor at 3, left moves it to 2.
        view.dispatchKeyEvent(down(KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(2, Selection.getSelectionStart(text));
        // In a single-line field, Enter runs the IME_ACTION_SEND editor action instead of
        // inserting text.
        view.dispatchKeyEvent(down(KeyEvent.KEYCODE_ENTER));
        assertEquals(Collections.singletonList(EditorInfo.IME_ACTION_SEND), actions);
        // With the multi-line flag, Enter instead inserts a newline at the cursor, between "ab"
        // and "xfg".
        info.inputType = EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE;
        view.dispatchKeyEvent(down(KeyEvent.KEYCODE_ENTER));
        assertEquals("ab\nxfg", text.toString());
        // Up from the second line moves the cursor to offset 0 on the first.
        view.dispatchKeyEvent(down(KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(0, Selection.getSelectionStart(text));
        // The keyboard manager reports each of the five key downs as handled.
        assertEquals(Arrays.asList(true, true, true, true, true), handled);
        // Only downs were sent, and both Enters share one scan code, so five presses leave four
        // pressed keys, each keyed by scan code as a Long and mapped to its key code.
        Map pressed = (Map) ((List) dartSend("flutter/keyboard", Arrays.asList("getKeyboardState", null))).get(0);
        assertEquals(4, pressed.size());
        assertEquals((long) KeyEvent.KEYCODE_DPAD_UP, pressed.get(30L + KeyEvent.KEYCODE_DPAD_UP));
    }

    @Test
    public void handledKeysStopAndOthersGoToTheRootView() throws Exception {
        SpannableStringBuilder text = new SpannableStringBuilder("ab");
        Selection.setSelection(text, 2);
        List<Boolean> handled = new ArrayList<>();
        EngineView view = typingInto(new EditableConnection(new View(context), text, new EditorInfo()), handled);
        // Dart answers every key event as handled, so the X down stops there and the text stays
        // "ab".
        engine.dart.setMessageHandler("flutter/keyevent", (bytes, reply) -> reply.reply(ValueCodec.INSTANCE.encode(Collections.singletonMap("handled", true))));
        view.dispatchKeyEvent(down(KeyEvent.KEYCODE_X));
        assertEquals("ab", text.toString());
        // With no Dart handler, the up event goes unhandled and comes back through the view's
        // dispatchKeyEvent, so it is recorded twice: false, then true.
        engine.dart.setMessageHandler("flutter/keyevent", null);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_X);
        view.dispatchKeyEvent(up);
        assertEquals(Arrays.asList(true, false, true), handled);
        // Once redispatched, the event is no longer kept in the manager's state set.
        assertFalse(((java.util.HashSet) view.keyboardManager.state).contains(up));
    }

    @Test
    public void engineLoaderIsBuiltOnceWithItsPool() throws Exception {
        // getInstance returns the same object on each call.
        MultiChannelHandler loader = MultiChannelHandler.getInstance();
        assertSame(loader, MultiChannelHandler.getInstance());
        // The payload is the EngineLoader and the context is its executor, and getting the
        // instance sets neither init flag.
        EngineLoader engineLoader = (EngineLoader) loader.payload;
        assertSame(loader.context, engineLoader.executorService);
        assertFalse(engineLoader.initStarted || engineLoader.initialized);
        assertEquals("flutter-worker-0", engineLoader.executorService.submit(() -> Thread.currentThread().getName()).get());
        MultiChannelHandler bundle = new MultiChannelHandler(null, null, "lib");
        assertEquals(Arrays.asList("libapp.so", "flutter_assets", "lib"), Arrays.asList(bundle.payload, bundle.state, bundle.context));
    }
}
