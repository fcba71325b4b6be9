package dev.briratec.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.Locale;

/** A number between min and max on a grid of step counted from min, shown with its unit. */
public final class NumberSetting extends Setting<Double> {

    private final double min;
    private final double max;
    private final double step;
    private final String unit;
    /** As many decimals as the step has: 1 shows none, 0.5 one, 0.05 two. */
    private final int decimals;

    public NumberSetting(String id, double defaultValue, double min, double max, double step, String unit) {
        // The default is stored as given; it is not clamped or snapped.
        super(id, defaultValue);
        this.min = min;
        this.max = max;
        this.step = step;
        this.unit = unit;
        this.decimals = Math.max(0, BigDecimal.valueOf(step).stripTrailingZeros().scale());
    }

    public float floatValue() {
        return value.floatValue();
    }

    /** Where the value lies between min and max, from 0 to 1. */
    public float fraction() {
        return (float) ((value - min) / (max - min));
    }

    /**
     * Fractions outside 0..1 are clamped by sanitize, so dragging past a track end gives min or
     * max.
     */
    public void setFraction(double fraction) {
        set(min + fraction * (max - min));
    }

    /** The value with the step's decimals, then the unit as given, e.g. "2.5px" or "60 FPS". */
    public String format() {
        return String.format(Locale.ROOT, "%." + decimals + "f", value) + unit;
    }

    // Snaps to the nearest step counted from min, so 5..31 in steps of 2 gives only odd values,
    // then clamps to min..max.
    @Override
    protected Double sanitize(Double newValue) {
        if (newValue == null)
            return null;

        double snapped = min + Math.round((newValue - min) / step) * step;
        // Rounded to the step's decimals, so 0.2 + 3 * 0.1 is stored as 0.5 and not
        // 0.5000000000000001.
        double scale = Math.pow(10, decimals);
        snapped = Math.round(snapped * scale) / scale;
        return Math.max(min, Math.min(max, snapped));
    }

    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(value);
    }

    @Override
    public void fromJson(JsonElement json) {
        set(json.getAsDouble());
    }
}
