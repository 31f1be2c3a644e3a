package net.fabricmc.loader.impl.launch.knot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Stand-in for the Mixin transformer that Knot runs while loading classes. A stand-in host class extends its mixin
 * and calls {@link #inject} at each injection point; this runs the mixin's {@code @Inject} handlers for that
 * method and point, when the mixin is listed in a mixins config that a fabric.mod.json names.
 */
public final class KnotMixins {

    private static Set<String> listed;

    private KnotMixins() {}

    /**
     * Runs the handlers for method at HEAD, TAIL or RETURN with args and a callback info holding value; the
     * first handler that cancels ends the run. The result tells whether it was cancelled, and the return value.
     */
    public static <R> CallbackInfoReturnable<R> inject(Object target, String method, String at, R value, Object... args) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            // @Mixin itself is not kept at run time: being listed in a config makes a class a mixin.
            if (!listed().contains(c.getName())) {
                continue;
            }
            for (Method handler : c.getDeclaredMethods()) {
                Inject inject = handler.getAnnotation(Inject.class);
                if (inject == null || !Arrays.asList(inject.method()).contains(method)
                        || Arrays.stream(inject.at()).map(At::value).noneMatch(at::equals)) {
                    continue;
                }
                CallbackInfoReturnable<R> info = new CallbackInfoReturnable<>(method, inject.cancellable(), value);
                Object[] full = Arrays.copyOf(args, args.length + 1);
                full[args.length] = info;
                handler.setAccessible(true);
                try {
                    handler.invoke(target, full);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                if (info.isCancelled()) {
                    return info;
                }
                value = info.getReturnValue();
            }
        }
        return new CallbackInfoReturnable<>(method, false, value);
    }

    /** The mixin classes of every mod's mixins configs: package + each "mixins" and "client" entry. */
    private static synchronized Set<String> listed() {
        if (listed == null) {
            listed = new HashSet<>();
            for (JsonObject mod : FabricLoader.getInstance().getMods()) {
                if (!mod.has("mixins")) {
                    continue;
                }
                for (JsonElement name : mod.getAsJsonArray("mixins")) {
                    try (InputStream in = KnotMixins.class.getClassLoader().getResourceAsStream(name.getAsString())) {
                        JsonObject config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                        String pkg = config.get("package").getAsString();
                        for (String list : new String[] {"mixins", "client"}) {
                            if (config.has(list)) {
                                config.getAsJsonArray(list).forEach(m -> listed.add(pkg + "." + m.getAsString()));
                            }
                        }
                    } catch (Exception e) {
                        throw new IllegalStateException("Cannot read mixins config " + name, e);
                    }
                }
            }
        }
        return listed;
    }
}
