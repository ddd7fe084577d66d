// Lit program (ShadedProgram): one point light with ambient, diffuse and specular terms,
// computed per vertex in eye space (u_modelMatrix maps model to eye space, the eye is at 0).
uniform mat4 u_projModelMatrix;
uniform mat4 u_modelMatrix;
uniform vec3 u_lightPos;
uniform vec3 u_ambientLightColor;
uniform vec3 u_diffuseLightColor;
uniform vec3 u_specularLightColor;
uniform float u_specularLightFactor;
uniform float u_lightPower;

attribute vec3 a_vertex;
attribute vec4 a_color;
attribute vec3 a_normal;

varying vec4 v_color;

void main() {
    vec3 position = vec3(u_modelMatrix * vec4(a_vertex, 1.0));
    vec3 light = vec3(u_modelMatrix * vec4(u_lightPos, 1.0));
    vec3 normal = normalize(vec3(u_modelMatrix * vec4(a_normal, 0.0)));

    vec3 toLight = light - position;
    float lightDistance = max(length(toLight), 0.001);
    vec3 lightDir = toLight / lightDistance;
    float power = u_lightPower / lightDistance;

    float diffuse = max(dot(normal, lightDir), 0.0) * power;
    vec3 reflected = reflect(-lightDir, normal);
    float specular = pow(max(dot(reflected, normalize(-position)), 0.0), 1.0 / max(u_specularLightFactor, 0.001)) * power;

    vec3 rgb = a_color.rgb * (u_ambientLightColor + u_diffuseLightColor * diffuse) + u_specularLightColor * specular;
    v_color = vec4(min(rgb, vec3(1.0)), a_color.a);
    gl_Position = u_projModelMatrix * vec4(a_vertex, 1.0);
}
