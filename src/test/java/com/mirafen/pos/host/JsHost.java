/*
 * Builds a ReactApplicationContext that works without a JS runtime: dynamic proxies play the
 * CatalystInstance, its queue configuration, one message queue thread and the device event
 * emitter, and reflection wires them into the context. Work posted to any queue runs at once on
 * the posting thread, so it has finished when the post returns. Each emit call on the emitter is
 * appended to a synchronized list, which events() copies and count() filters. All three context
 * queues share the one proxy queue.
 */
package com.mirafen.pos.host;

import android.content.Context;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Host stand-in for React Native's JS side, whose runtime can't run on a JVM: a ReactApplicationContext whose
 * CatalystInstance runs queue work where it is posted and records each event sent to JS through
 * RCTDeviceEventEmitter.
 */
public final class JsHost {
    /** One event sent to JS. */
    public static final class Event {
        /**
         * name is emit's first argument and payload its second, kept as the object passed without
         * conversion.
         */
        public final String name;
        public final Object payload;

        Event(String name, Object payload) {
            this.name = name;
            this.payload = payload;
        }
    }

    public final ReactApplicationContext context;
    /**
     * Emits can come from threads a module starts, so the list is synchronized and readers copy it
     * under its lock.
     */
    private final List<Event> events = Collections.synchronizedList(new ArrayList<>());

    public JsHost(Context application) {
        context = new ReactApplicationContext(application);
        // runOnQueue runs the runnable inline and answers true. isOnThread answers true, so checks
        // that code is on a given queue pass. Any other method answers null.
        MessageQueueThread queue = proxy(MessageQueueThread.class, (name, args) -> {
            if (name.equals("runOnQueue")) {
                ((Runnable) args[0]).run();
                return true;
            }
            if (name.equals("callOnQueue")) {
                // The FutureTask is run before it is returned, so the future is already done; an
                // exception from the callable is kept and rethrown by get() wrapped in
                // ExecutionException.
                FutureTask<Object> task = new FutureTask<>((Callable<Object>) args[0]);
                task.run();
                return task;
            }
            return name.equals("isOnThread") ? true : null;
        });
        // Every method whose name starts with "get" answers the same inline queue.
        ReactQueueConfiguration queues = proxy(ReactQueueConfiguration.class,
                (name, args) -> name.startsWith("get") ? queue : null);
        // Only emit is recorded; other emitter methods do nothing and answer null.
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter =
                proxy(DeviceEventManagerModule.RCTDeviceEventEmitter.class, (name, args) -> {
                    if (name.equals("emit")) events.add(new Event((String) args[0], args[1]));
                    return null;
                });
        // getJSModule answers the emitter whatever class is asked for.
        CatalystInstance catalyst = proxy(CatalystInstance.class, (name, args) -> {
            switch (name) {
                case "getReactQueueConfiguration": return queues;
                case "getJSModule": return emitter;
                // With isDestroyed false the context is treated as alive; hasNativeModule false
                // reports every module looked up through the instance as absent.
                case "isDestroyed":
                case "hasRunJSBundle":
                case "hasNativeModule": return false;
                default: return null;
            }
        });
        // As ReactContext.initializeWithInstance does, without its log call (its logging library, fbcore, is not
        // on this class path).
        ReflectionHelpers.setField(ReactContext.class, context, "mCatalystInstance", catalyst);
        // The UI, native-modules and JS queue fields all take the inline queue, so the context's
        // runOn...QueueThread calls execute synchronously.
        ReflectionHelpers.setField(ReactContext.class, context, "mUiMessageQueueThread", queue);
        ReflectionHelpers.setField(ReactContext.class, context, "mNativeModulesMessageQueueThread", queue);
        ReflectionHelpers.setField(ReactContext.class, context, "mJSMessageQueueThread", queue);
    }

    /** The events sent to JS so far, in order. */
    public List<Event> events() {
        // A synchronizedList must be locked by hand while it is iterated; the copy lets callers
        // iterate while emits continue.
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /**
     * Exact, case-sensitive name matches over a snapshot: after events "a", "b", "a", count("a")
     * is 2.
     */
    public int count(String eventName) {
        int count = 0;
        for (Event event : events()) if (event.name.equals(eventName)) count++;
        return count;
    }

    /**
     * Only the method name reaches the answer, so overloads sharing a name are answered alike;
     * args is null for methods without parameters.
     */
    private interface Answer {
        Object answer(String method, Object[] args) throws Exception;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Answer answer) {
        // hashCode, equals and toString are answered here by identity, so the proxies behave in
        // hash maps and comparisons.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (self, method, args) -> {
                    switch (method.getName()) {
                        case "hashCode": return System.identityHashCode(self);
                        case "equals": return self == args[0];
                        case "toString": return type.getSimpleName() + " stand-in";
                        default: return answer.answer(method.getName(), args);
                    }
                });
    }
}
