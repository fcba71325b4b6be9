/*
 * Each Entry pairs a shader name with a vertex format. get builds the program through the client's
 * resource manager on its first call and caches it. If that build throws, failed is set, so later
 * calls return null without retrying or logging again.
 */
package dev.briratec.ui.render;

import dev.briratec.BriraTec;

import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_5944;

// Lazily loaded core shaders. A shader that fails to load is logged once and then reported
// as null, so callers fall back to other rendering.
public final class Shaders {
	/**
	 * ROUNDED and ARC share one format, which matches the position-and-colour vertices that
	 * RoundRect and ArcRenderer write.
	 */
	private static final Entry ROUNDED = new Entry("briratec_rounded", class_290.field_1576);
	private static final Entry TEXTURED = new Entry("briratec_tex", class_290.field_1575);
	private static final Entry ARC = new Entry("briratec_arc", class_290.field_1576);

	private Shaders() {
	}

	public static class_5944 rounded() {
		return ROUNDED.get();
	}

	public static class_5944 textured() {
		return TEXTURED.get();
	}

	public static class_5944 arc() {
		return ARC.get();
	}

	private static final class Entry {
		private final String name;
		private final class_293 format;
		private class_5944 program;
		/**
		 * Once set, failed is never cleared, so a failed shader stays unavailable.
		 */
		private boolean failed;

		Entry(String name, class_293 format) {
			this.name = name;
			this.format = format;
		}

		class_5944 get() {
			if (program == null && !failed) {
				try {
					program = new class_5944(class_310.method_1551().method_1478(), name, format);
				} catch (Exception e) {
					failed = true;
					BriraTec.LOGGER.error("Failed to load shader {}, using fallback rendering", name, e);
				}
			}
			return program;
		}
	}
}
