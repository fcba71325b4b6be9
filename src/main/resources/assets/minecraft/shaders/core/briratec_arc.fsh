#version 150

// Part of a ring, anti-aliased: it starts Arc.y turns clockwise from 12 o'clock and runs
// clockwise for Arc.x turns. A length of 1 draws the full ring.

#define TAU 6.28318530718

uniform vec4 ColorModulator;
uniform vec4 Circle; // centre x, centre y, radius of the ring's middle line, ring thickness
uniform vec4 Arc;    // length in turns (0..1], start in turns [0, 1), unused, unused

in vec2 guiPos;
in vec4 vertexColor;

out vec4 fragColor;

void main() {
    vec2 p = guiPos - Circle.xy;
    float dist = length(p);
    // About one screen pixel in GUI units, for the anti-aliased edges.
    float aa = max(fwidth(dist), 0.0001);

    // Inside the band of the given thickness around the radius.
    float coverage = clamp(0.5 + (Circle.w * 0.5 - abs(dist - Circle.z)) / aa, 0.0, 1.0);

    if (Arc.x < 1.0) {
        // Turns clockwise from 12 o'clock; screen y points down.
        float turn = atan(p.x, -p.y) / TAU;
        float halfArc = Arc.x * 0.5;
        // Turns from the middle of the arc, 0..0.5, wrapping past 12 o'clock.
        float fromMiddle = abs(fract(turn - Arc.y - halfArc + 0.5) - 0.5);
        // Distance along the ring to the nearer end, positive inside the arc.
        float along = (halfArc - fromMiddle) * TAU * dist;
        coverage *= clamp(0.5 + along / aa, 0.0, 1.0);
    }

    vec4 color = vertexColor * ColorModulator;
    color.a *= coverage;
    if (color.a <= 0.0) {
        discard;
    }
    fragColor = color;
}
