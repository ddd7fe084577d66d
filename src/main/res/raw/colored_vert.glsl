// Unlit program (ColoredProgram): vertex colour only.
uniform mat4 u_projModelMatrix;

attribute vec3 a_vertex;
attribute vec4 a_color;

varying vec4 v_color;

void main() {
    v_color = a_color;
    gl_Position = u_projModelMatrix * vec4(a_vertex, 1.0);
}
