package dev.briratec.ui.render;

import dev.briratec.BriraTec;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RadialGradientPaint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;

/** Procedurally painted sprite sheets: the vector icon set, the logo and the spinner petals.
 * Every mark is drawn on a 24-unit grid and scaled to the sheet's tile size. */
public final class Sprites {
    /** Icon glyphs, one white 24-unit mark per tile on a 15px sheet. */
    public static final ScaledSprite ICONS = new ScaledSprite(BriraTec.id("generated/icons"), 15, Icon.values().length, Sprites::paintIcon);

    /** The logo: five grey-gradient petals with dark edges around a dark centre ringed by white dots. */
    public static final ScaledSprite LOGO = new ScaledSprite(BriraTec.id("generated/logo"), 26, 1, (g, i, px) -> paintLogo(g, px));

    /** The spinner faces: index 0 is a single petal with a linear gradient; index 1 an oval. */
    public static final ScaledSprite PETALS = new ScaledSprite(BriraTec.id("generated/petals"), 10, 2, Sprites::paintPetal);

    private Sprites() {}

    /** Bakes the sprites for the given gui scale. */
    public static void ensure(double guiScale) {
        ICONS.ensure(guiScale);
        LOGO.ensure(guiScale);
        PETALS.ensure(guiScale);
    }

    private static void paintIcon(Graphics2D g, int index, int px) {
        // The 24-unit grid is mapped onto the tile: a 15px tile gives s = 0.625, so the 2-unit
        // stroke comes out at 1.25 pixels.
        float s = px / 24f;
        g.scale(s, s);
        // White round strokes of one width keep every glyph's weight identical at any scale.
        g.setColor(Color.WHITE);
        g.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // Index is the tile position, so tiles follow the enum's declaration order; reordering
        // Icon constants moves glyphs on the sheet.
        switch (Icon.values()[index]) {
            case SETTINGS -> gear(g);
            case LANGUAGE -> globe(g);
            case VANILLA_MENU -> swapArrows(g);
            case EXIT -> exit(g);
            case USER -> user(g);
            case USERS -> users(g);
            case EYE -> eye(g);
            case LAYOUT -> layout(g);
            case SEARCH -> search(g);
            case CHEVRON -> polyline(g, 6, 9, 12, 15, 18, 9);
            case CLOSE -> { g.draw(new Line2D.Double(18, 6, 6, 18)); g.draw(new Line2D.Double(6, 6, 18, 18)); }
            case RESET -> reset(g);
            case SLIDERS -> sliders(g);
            case WARNING -> warning(g);
            case BOLT -> polyline(g, 13, 2.5, 5, 13.5, 11.5, 13.5, 10.5, 21.5, 19, 10.5, 12.5, 10.5, 13, 2.5);
            // A constant without a case leaves its tile blank.
            default -> { }
        }
    }

    /** The warning triangle: outlined, with a stroked bar and a filled dot inside. */
    private static void warning(Graphics2D g) {
        Path2D.Double p = new Path2D.Double();
        p.moveTo(12, 3); p.lineTo(22, 20.5); p.lineTo(2, 20.5); p.closePath();
        g.draw(p);
        g.draw(new Line2D.Double(12, 9.5, 12, 14));
        g.fill(new Ellipse2D.Double(10.9, 16.4, 2.2, 2.2)); // the mark, filled dot under a stroked bar
    }

    /**
     * Takes flat x,y pairs. It needs at least one pair and an even count, or the reads run past
     * the array. The path stays open unless the last pair repeats the first.
     */
    private static void polyline(Graphics2D g, double... pts) {
        Path2D.Double p = new Path2D.Double();
        p.moveTo(pts[0], pts[1]);
        for (int i = 2; i < pts.length; i += 2) p.lineTo(pts[i], pts[i + 1]);
        g.draw(p);
    }

    private static void eye(Graphics2D g) {
        Path2D.Double p = new Path2D.Double();
        p.moveTo(2, 12);
        // Four quadratic arcs meet at the corners x = 2 and x = 22 and peak at y = 4.5 and y =
        // 19.5.
        p.quadTo(6, 4.5, 12, 4.5); p.quadTo(18, 4.5, 22, 12);
        p.quadTo(18, 19.5, 12, 19.5); p.quadTo(6, 19.5, 2, 12);
        p.closePath();
        g.draw(p);
        g.draw(new Ellipse2D.Double(9, 9, 6, 6));
    }

    private static void layout(Graphics2D g) {
        // Four panels in two staggered columns.
        g.draw(new RoundRectangle2D.Double(3, 3, 7, 9, 2, 2));
        g.draw(new RoundRectangle2D.Double(14, 3, 7, 5, 2, 2));
        g.draw(new RoundRectangle2D.Double(14, 12, 7, 9, 2, 2));
        g.draw(new RoundRectangle2D.Double(3, 16, 7, 5, 2, 2));
    }

    private static void search(Graphics2D g) {
        g.draw(new Ellipse2D.Double(4, 4, 14, 14));
        // The lens has centre 11 and radius 7, so its 45-degree rim point is at 11 + 7/√2 ≈ 15.95;
        // the handle starts just outside it at 16.2.
        g.draw(new Line2D.Double(21, 21, 16.2, 16.2));
    }

    private static void reset(Graphics2D g) {
        // Open circle arc of 270 degrees, starting at the left.
        g.draw(new Arc2D.Double(3, 3, 18, 18, 180, 270, Arc2D.OPEN));
        Path2D.Double p = new Path2D.Double(); // closes the arc towards the upper left
        // Starts at (12, 3), where the arc ends: 180 + 270 = 450, which is 90 degrees, the top.
        p.moveTo(12, 3); p.quadTo(8, 3, 5.3, 5.7); p.lineTo(3, 8);
        g.draw(p);
        polyline(g, 3, 3, 3, 8, 8, 8); // arrowhead
    }

    private static void sliders(Graphics2D g) {
        // Mixer faders: a rail per row with the knob's position marked on it.
        g.draw(new Line2D.Double(21, 4, 14, 4));
        g.draw(new Line2D.Double(10, 4, 3, 4));
        g.draw(new Line2D.Double(21, 12, 12, 12));
        g.draw(new Line2D.Double(8, 12, 3, 12));
        g.draw(new Line2D.Double(21, 20, 16, 20));
        g.draw(new Line2D.Double(12, 20, 3, 20));
        // Vertical ticks 4 units tall, centred on each rail's row.
        g.draw(new Line2D.Double(14, 2, 14, 6));
        g.draw(new Line2D.Double(8, 10, 8, 14));
        g.draw(new Line2D.Double(16, 18, 16, 22));
    }

    private static void gear(Graphics2D g) {
        int teeth = 8;
        // 8 teeth give a 45-degree step per tooth.
        double step = 2 * Math.PI / teeth;
        double rOuter = 10, rInner = 7.3;
        Path2D.Double p = new Path2D.Double();
        for (int i = 0; i < teeth; i++) {
            // The -π/2 offset puts the first tooth at the top, because y grows downward.
            double a = i * step - Math.PI / 2;
            // Each tooth has five points. Inner at ±0.30 step and outer at ±0.15 step make a
            // tapered tooth. The extra inner point at +0.50 bends the gap before the next tooth
            // starts at +0.70. Only the first point moves, so all teeth form one outline.
            polar(p, rInner, a - step * 0.30, i == 0);
            polar(p, rOuter, a - step * 0.15, false);
            polar(p, rOuter, a + step * 0.15, false);
            polar(p, rInner, a + step * 0.30, false);
            polar(p, rInner, a + step * 0.50, false);
        }
        p.closePath();
        g.draw(p);
        g.draw(new Ellipse2D.Double(12 - 3.2, 12 - 3.2, 6.4, 6.4));
    }

    private static void polar(Path2D.Double p, double r, double angle, boolean move) {
        // Polar coordinates about the grid centre (12, 12).
        double x = 12 + Math.cos(angle) * r, y = 12 + Math.sin(angle) * r;
        if (move) p.moveTo(x, y); else p.lineTo(x, y);
    }

    private static void globe(Graphics2D g) {
        g.draw(new Ellipse2D.Double(2.5, 2.5, 19, 19));
        // A narrower ellipse of the same height, centred on x = 12 (7.6 + 4.4).
        g.draw(new Ellipse2D.Double(7.6, 2.5, 8.8, 19)); // the meridian
        g.draw(new Line2D.Double(2.5, 12, 21.5, 12));    // the equator
    }

    private static void swapArrows(Graphics2D g) {
        // Two opposed arrows stacked: a left-pointing arrow on top, a right-pointing one below,
        // built from line segments.
        Path2D.Double p = new Path2D.Double();
        // Arms and bars are separate subpaths with shared endpoints; the round caps make them
        // meet.
        p.moveTo(8, 3); p.lineTo(4, 7); p.lineTo(8, 11); // arm
        p.moveTo(4, 7); p.lineTo(20, 7);                 // bar
        p.moveTo(16, 21); p.lineTo(20, 17); p.lineTo(16, 13); // arm (lower)
        p.moveTo(20, 17); p.lineTo(4, 17);               // bar (lower)
        g.draw(p);
    }

    private static void exit(Graphics2D g) {
        Path2D.Double door = new Path2D.Double();
        door.moveTo(9, 21); door.lineTo(5, 21); door.quadTo(3, 21, 3, 19);
        door.lineTo(3, 5); door.quadTo(3, 3, 5, 3); door.lineTo(9, 3);
        g.draw(door);
        Path2D.Double arrow = new Path2D.Double();
        arrow.moveTo(16, 17); arrow.lineTo(21, 12); arrow.lineTo(16, 7);
        // The shaft runs from the tip back to x = 9, the door's open edge.
        arrow.moveTo(21, 12); arrow.lineTo(9, 12);
        g.draw(arrow);
    }

    private static void user(Graphics2D g) {
        g.draw(new Ellipse2D.Double(8, 3, 8, 8));
        Path2D.Double body = new Path2D.Double();
        body.moveTo(19, 21); body.lineTo(19, 19); body.quadTo(19, 15, 15, 15);
        body.lineTo(9, 15); body.quadTo(5, 15, 5, 19); body.lineTo(5, 21);
        g.draw(body);
    }

    /** Two figures: a front figure plus a second figure's head and shoulder peeking out
     * behind it on the right. */
    private static void users(Graphics2D g) {
        g.draw(new Ellipse2D.Double(5, 3, 8, 8)); // the front figure's head
        Path2D.Double body = new Path2D.Double();
        body.moveTo(16, 21); body.lineTo(16, 19); body.quadTo(16, 15, 12, 15);
        body.lineTo(6, 15); body.quadTo(2, 15, 2, 19); body.lineTo(2, 21); // front figure, shifted left
        body.moveTo(22, 21); body.lineTo(22, 19); body.quadTo(22, 16.4, 19, 16.1); // the back figure's shoulder
        g.draw(body);
        // Centre (15, 7), radius 4. The ±75.5-degree sweep keeps only the right side; its ends sit
        // at x ≈ 16 because cos 75.5° ≈ 0.25.
        g.draw(new Arc2D.Double(11, 3, 8, 8, -75.5, 151, Arc2D.OPEN)); // the back head's visible arc
    }

    private static void paintLogo(Graphics2D g, int px) {
        float s = px / 24f;
        g.scale(s, s);
        // Moves the origin to the centre so each petal rotates about it.
        g.translate(12, 12);
        // Length 10.6 plus half the 0.55 edge stroke stays inside the 12-unit half-tile.
        Shape petal = petalShape(10.6, 5.8);
        // Radial gradient from white at the centre through light grey to grey at the rim.
        RadialGradientPaint petalPaint = new RadialGradientPaint(
            0, 0, 11.5f, new float[]{0f, 0.42f, 1f},
            new Color[]{new Color(0xFFFFFF), new Color(0xE6E6E6), new Color(0xA8A8A8)});
        BasicStroke edge = new BasicStroke(0.55f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
        for (int i = 0; i < 5; i++) {
            // 72 = 360 / 5. Petal 0 points up (-y) and later petals turn clockwise on screen.
            Shape p = AffineTransform.getRotateInstance(Math.toRadians(i * 72)).createTransformedShape(petal);
            // The paint must be reset on every pass. The setColor below replaces it, and without
            // this the later petals would fill in the edge colour.
            g.setPaint(petalPaint);
            g.fill(p);
            g.setStroke(edge);
            g.setColor(new Color(64, 64, 64, 150));
            g.draw(p);
        }
        // Dark centre disc ringed by five small white dots between the petals.
        g.setColor(new Color(0x161616));
        g.fill(new Ellipse2D.Double(-2.3, -2.3, 4.6, 4.6));
        g.setColor(new Color(0xFFFFFF));
        for (int i = 0; i < 5; i++) {
            // The +36 places each dot halfway between two petals. The -90 matches petal 0 pointing
            // up.
            double a = Math.toRadians(i * 72 + 36 - 90);
            // Radius 3.7 with dot radius 0.65 spans 3.05–4.35, clear of the 2.3-radius disc.
            double x = Math.cos(a) * 3.7, y = Math.sin(a) * 3.7;
            g.fill(new Ellipse2D.Double(x - 0.65, y - 0.65, 1.3, 1.3));
        }
    }

    /** A petal with its base at the origin, pointing toward -y: two convex flanks under a
     * notched tip. Shared by the logo and the spinner petal. */
    static Path2D.Double petalShape(double length, double width) {
        Path2D.Double p = new Path2D.Double();
        p.moveTo(0, 0);
        // Tips sit at x = ±0.32·width, y = -length. Flanks are controlled at up to ±width, so the
        // petal is narrower than 2·width.
        p.curveTo(-width * 0.9, -length * 0.25, -width, -length * 0.75, -width * 0.32, -length);
        // For the logo's length 10.6 the notch bottom is at y ≈ -8.9.
        p.lineTo(0, -length * 0.84); // the shallow apical notch
        p.lineTo(width * 0.32, -length);
        p.curveTo(width, -length * 0.75, width * 0.9, -length * 0.25, 0, 0);
        p.closePath();
        return p;
    }

    private static void paintPetal(Graphics2D g, int index, int px) {
        float s = px / 24f;
        g.scale(s, s);
        // Any index other than 0 draws the oval; PETALS declares two tiles.
        if (index == 0) {
            // Petal with a gradient running from its base to its tip.
            g.translate(12, 22);
            g.setPaint(new GradientPaint(0, 0, new Color(0xFFE6EE), 0, -20, new Color(0xF08DB1)));
            g.fill(petalShape(20, 8.5));
        } else {
            // Upright oval with a vertical gradient.
            g.setPaint(new GradientPaint(12, 21, new Color(0xFFD9E5), 12, 3, new Color(0xE57AA2)));
            g.fill(new Ellipse2D.Double(6, 3, 12, 18));
        }
    }
}
