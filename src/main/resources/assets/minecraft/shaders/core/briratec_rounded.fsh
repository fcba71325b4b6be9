#version 150

// Rounded rectangle with anti-aliased edges. Params.y > 0 draws a soft shadow instead, and
// Params.z > 0 an outline of that thickness along the inside of the edge.

uniform vec4 ColorModulator;
uniform vec4 Rect;   // x, y, width, height
uniform vec4 Params; // corner radius, shadow softness, outline thickness, unused

in vec2 guiPos;
in vec4 vertexColor;

out vec4 fragColor;

// Signed distance to the rounded rectangle: negative inside, positive outside.
float roundedRectDistance(vec2 p, vec2 center, vec2 halfSize, float radius) {
    vec2 q = abs(p - center) - halfSize + radius;
    return length(max(q, 0.0)) + min(max(q.x, q.y), 0.0) - radius;
}

void main() {
    vec2 halfSize = Rect.zw * 0.5;
    float radius = clamp(Params.x, 0.0, min(halfSize.x, halfSize.y));
    float softness = Params.y;
    float thickness = Params.z;

    float dist = roundedRectDistance(guiPos, Rect.xy + halfSize, halfSize, radius);
    // About one screen pixel in GUI units, for the anti-aliased edge.
    float aa = max(fwidth(dist), 0.0001);

    float coverage;
    if (softness > 0.0) {
        // Shadow: half strength at the edge, fading out over softness on either side.
        coverage = 1.0 - smoothstep(-softness, softness, dist);
    } else {
        coverage = clamp(0.5 - dist / aa, 0.0, 1.0);
        if (thickness > 0.0) {
            // Outline: keep only the band of the given thickness inside the edge.
            coverage *= clamp(0.5 + (dist + thickness) / aa, 0.0, 1.0);
        }
    }

    vec4 color = vertexColor * ColorModulator;
    color.a *= coverage;
    if (color.a <= 0.0) {
        discard;
    }
    fragColor = color;
}
