package dev.briratec;

import dev.briratec.mixin.KeyboardMixin;
import dev.briratec.net.BriraTecProtocol;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_332;
import net.minecraft.class_742;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import standin.Host;

/**
 * Starts the mod on the stand-in host, as the game does, and joins the local player to a world.
 * Each test class runs in its own JVM, so each gets a freshly started mod.
 */
public abstract class ModTest {
    @TempDir
    protected static Path runDir;
    protected static Host host;

    @BeforeAll
    static void startMod() {
        host = Host.start(runDir.resolve("config"));
        host.join("Player");
    }

    /** Ticks, then one frame, as the game runs them; what the frame drew comes back. */
    protected static class_332 frame(int ticks) {
        host.ticks(ticks);
        return host.frame();
    }

    /** Frames, each after a tick, {@code apart} ms apart for about {@code millis}, so clocks run; the last comes back. */
    protected static class_332 framesFor(int millis, int apart) {
        class_332 last = null;
        for (int waited = 0; waited < millis; waited += apart) {
            sleep(apart);
            last = frame(1);
        }
        return last;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Calls a mixin's handler as the game would once the mixin is applied: on an instance of the
     * mixin class (a test makes one as {@code new SomeMixin() {}}), with the target's arguments.
     */
    protected static Object hook(Object mixin, String handler, Object... args) {
        for (Class<?> type = mixin.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (!method.getName().equals(handler)) continue;
                method.setAccessible(true);
                try {
                    return method.invoke(mixin, args);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
                }
            }
        }
        throw new IllegalArgumentException("No handler " + handler);
    }

    protected static CallbackInfo ci() {
        return new CallbackInfo("hook", true);
    }

    /** A key press in game, as the game's keyboard handler passes it to KeyboardMixin; true when it was taken. */
    protected static boolean press(int key) {
        CallbackInfo ci = ci();
        hook(new KeyboardMixin() { }, "briratec$openClickGui", host.client.method_22683().method_4490(), key, 0, 1, 0, ci);
        return ci.isCancelled();
    }

    /** Another player's client that runs the mod: takes the mod's channels and keeps what the server sent it. */
    protected static final class ModUser implements class_3244.Connection {
        private final List<Map.Entry<class_2960, class_2540>> got = new ArrayList<>();
        public class_742 entity;
        public class_3222 player;

        @Override
        public boolean canReceive(class_2960 channel) {
            return channel.toString().startsWith("briratec:");
        }

        @Override
        public void deliver(class_2960 channel, class_2540 buf) {
            got.add(Map.entry(channel, buf.copy()));
        }

        public UUID uuid() {
            return entity.method_5667();
        }

        /** What the server sent it on the channel, each unread. */
        public List<class_2540> on(class_2960 channel) {
            List<class_2540> bufs = new ArrayList<>();
            for (Map.Entry<class_2960, class_2540> entry : got) if (entry.getKey().equals(channel)) bufs.add(entry.getValue().copy());
            return bufs;
        }

        public void send(class_2960 channel, Consumer<class_2540> writer) {
            ModTest.send(player, channel, writer);
        }
    }

    /** A player with the mod joins at (x, 64, z) and their client announces its profile, so the server counts them as a user. */
    protected static ModUser modUser(String name, double x, double z, BriraTecProtocol.Profile profile) {
        ModUser user = new ModUser();
        user.entity = host.addPlayer(name, x, 64.0, z, user);
        user.player = host.server.method_3760().method_14602(user.uuid());
        user.send(BriraTecProtocol.PROFILE, profile::write);
        return user;
    }

    /** The server gets a payload from the player's client. */
    protected static void send(class_3222 player, class_2960 channel, Consumer<class_2540> writer) {
        class_2540 buf = PacketByteBufs.create();
        writer.accept(buf);
        ServerPlayNetworking.receive(player, channel, buf);
    }
}
