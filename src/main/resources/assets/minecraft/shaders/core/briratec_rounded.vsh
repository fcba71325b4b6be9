#version 150

// Rounded rectangle: a plain position/colour quad. The GUI position is passed on so the
// fragment shader can measure it against Rect, which is given in the same coordinates.

in vec3 Position;
in vec4 Color;

uniform mat4 ModelViewMat;
uniform mat4 ProjMat;

out vec2 guiPos;
out vec4 vertexColor;

void main() {
    gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);
    guiPos = Position.xy;
    vertexColor = Color;
}
