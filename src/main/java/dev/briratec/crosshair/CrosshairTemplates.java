/*
 * Resets a CrosshairData to a starting template. It resizes the grid to the default 15 cells,
 * clears every cell, restores stock style values from a freshly built crosshair, then paints the
 * shape for the given id in an opaque version of the colour and sets a few style flags. plus draws
 * four straight arms and ring marks the cells near a circle; ids without a case, including
 * "custom", keep the blank grid. The crosshair's name is left unchanged.
 */
package dev.briratec.crosshair;

/** Starting shapes for a fresh crosshair. Every shape stays editable afterwards. */
public final class CrosshairTemplates {
    public static final String[] IDS = {
            "classic", "dot", "cross", "circle", "dynamic_cross", "minimal", "custom"
    };

    private CrosshairTemplates() {
    }

    public static void apply(CrosshairData data, String id, int rgb) {
        // Setting the top byte makes the colour opaque; set would otherwise store an alpha-0
        // colour as an empty cell.
        int color = 0xFF000000 | rgb;
        data.resize(DEFAULT_RESET);
        data.clear();
        // reset the style to stock values
        CrosshairData defaults = new CrosshairData("", DEFAULT_RESET);
        data.copyStyleFrom(defaults);
        int c = data.center();

        // id must be non-null, because a switch on a null String throws.
        switch (id) {
            case "classic" -> {
                // Arms at distances 1 to 4 plus the center cell give a 9×9 plus.
                plus(data, c, 0, 4, 1, color);
                data.set(c, c, color);
                data.invert = true;
            }
            case "dot" -> {
                for (int y = -1; y <= 1; y++) {
                    for (int x = -1; x <= 1; x++) {
                        if (Math.abs(x) + Math.abs(y) < 2) { // 5-cell round-ish dot
                            data.set(c + x, c + y, color);
                        }
                    }
                }
                data.shape = 1;
                data.outline = true;
            }
            case "cross" -> {
                plus(data, c, 2, 6, 1, color); // arms start three cells from the center
                data.outline = true;
                data.centerDot = true;
                data.centerDotColor = rgb;
            }
            case "circle" -> {
                ring(data, c, 4.0, color);
                data.centerDot = true;
                data.centerDotColor = rgb;
            }
            case "dynamic_cross" -> {
                plus(data, c, 2, 5, 1, color);
                data.dynamic = true;
                data.outline = true;
            }
            case "minimal" -> {
                plus(data, c, 1, 2, 1, color); // one cell per arm, two cells from the center
                data.pixel = 1;
            }
            default -> { // custom: blank canvas
            }
        }
    }

    private static final int DEFAULT_RESET = CrosshairData.DEFAULT_SIZE;

    private static void plus(CrosshairData data, int c, int inner, int outer, int thickness, int color) {
        int half = thickness / 2;
        // Fills distances inner + 1 to outer on all four sides; the arm width is 2 * (thickness /
        // 2) + 1, so thickness 1 gives one cell and 2 or 3 give three.
        for (int d = inner + 1; d <= outer; d++) {
            for (int t = -half; t <= half; t++) {
                data.set(c + d, c + t, color);
                data.set(c - d, c + t, color);
                data.set(c + t, c + d, color);
                data.set(c + t, c - d, color);
            }
        }
    }

    private static void ring(CrosshairData data, int c, double radius, int color) {
        int size = data.size();
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                double distance = Math.hypot(x - c, y - c);
                // Keeps cells within half a cell of the radius: with radius 4, (c+4, c) at 4.0 and
                // (c+3, c+3) at about 4.24 are set, while (c+3, c+2) at about 3.61 is not.
                if (Math.abs(distance - radius) < 0.5) {
                    data.set(x, y, color);
                }
            }
        }
    }
}
