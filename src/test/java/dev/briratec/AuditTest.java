package dev.briratec;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_4071;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** The opt-in audit: the property is read at start, so this test starts the host itself. */
class AuditTest {
    @TempDir
    Path runDir;

    @Test
    void auditsTranslationsOnceOnTheFirstTickWithoutOverlay() {
        System.setProperty("briratec.audit", "true");
        // The stand-in applies no mixins, so the mixin half of the audit checks nothing here.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        System.setErr(new PrintStream(log, true));
        try {
            Host host = Host.start(runDir.resolve("config"));
            host.client.overlay = new class_4071() { };
            host.ticks(2);
            assertEquals(List.of("Audit: every mixin applied"), audit(log));
            host.client.overlay = null;
            host.ticks(3);
        } finally {
            System.setErr(err);
        }
        assertEquals(List.of("Audit: every mixin applied", "Audit finished: 0 missing translations"), audit(log));
    }

    private static List<String> audit(ByteArrayOutputStream log) {
        return log.toString().lines().filter(l -> l.contains("Audit")).map(l -> l.substring(l.indexOf("Audit"))).toList();
    }
}
