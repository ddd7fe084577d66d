/*
 * Draws one mesh under a camera that orbits it: callers change the mesh, zoom, rotation, scale and
 * light power, and the GL thread's resize and draw turn these into view, model and projection
 * matrices and pick the lit or unlit program. Mesh changes pass through an atomic reference and a
 * concurrent queue so that buffers are created and closed on the GL thread alone. Camera
 * orientation, light power, distance, background and field of view round-trip through a Bundle.
 */
package org.galnevik.jpgexplore.gl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Bundle;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

import org.galnevik.jpgexplore.R;
import org.galnevik.jpgexplore.gl.math.Quaternion;
import org.galnevik.jpgexplore.gl.math.RotationMatrix;
import org.galnevik.openctm.Mesh;

public final class SceneRenderer extends BaseRenderer {

    private final ColoredProgram coloredProgram;
    private final ShadedProgram lightProgram;
    private final AtomicReference<MeshBuffers> meshRef = new AtomicReference<>();
    /**
     * Buffers that setMesh replaced; draw closes them on the GL thread, which owns their names.
     */
    private final Queue<MeshBuffers> replacedBuffers = new ConcurrentLinkedQueue<>();
    private float backgroundColor[];
    /**
     * Kept in 0..1 by setLightPower; 0 selects the unlit program, and lit strength is power to the
     * fourth times scale.
     */
    private float lightPower = 0.0f;
    /**
     * The view scales by 1/scale, so all distances are in units of scale.
     */
    private float scale = 10f;
    private float cameraOrientation[];
    /**
     * Camera distance before scaling, held within minDistance..maxDistance by zoom.
     */
    private float distance = 5000f;
    private float fieldOfView = 45f;
    private float minDistance = 1000f;
    private float maxDistance = 50000f;
    /**
     * True only between restoreState finding a saved distance and the next setScale.
     */
    private boolean distanceRestored;

    /**
     * Its y value is set to scale on each lit draw.
     */
    private final float lightPosition[] = {0, 0, 0};
    private final float[] mvpMatrix = new float[16];
    private final float[] projectionMatrix = new float[16];
    private final float[] modelMatrix = new float[16];
    private final float[] viewMatrix = new float[16];

    public SceneRenderer(Context context, boolean useContinuousMode) {
        super(useContinuousMode);
        backgroundColor = new float[] {0.15f, 0.15f, 0.18f, 1};
        cameraOrientation = new float[4];
        // Identity quaternion: the camera starts unrotated.
        Quaternion.setIdentity(cameraOrientation, 0);

        coloredProgram = new ColoredProgram(context, R.raw.colored_vert, R.raw.colored_frag);
        lightProgram = new ShadedProgram(context, R.raw.colored_light_vert, R.raw.colored_light_frag);
    }

    private void drawWithProgram(MeshBuffers buffers, ShaderProgram shader) {
        // Read once so the whole frame uses one scale even if setScale runs meanwhile.
        final float scale = this.scale;

        Matrix.setIdentityM(viewMatrix, 0);
        float scaleXyz = 1f / scale;
        Matrix.scaleM(viewMatrix, 0, scaleXyz, scaleXyz, scaleXyz);
        // Example: scale 200 and distance 600 move the mesh to -600 and then scale by 0.005,
        // giving depth -3 inside the 0.1 to 20000 clip range.
        Matrix.translateM(viewMatrix, 0, 0, 0, -distance);

        RotationMatrix.multiplyByRotation(modelMatrix, 0, viewMatrix, 0, cameraOrientation, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);

        if (shader instanceof ShadedProgram) {
            ShadedProgram program = (ShadedProgram) shader;

            program.setProjModelMatrix(mvpMatrix);
            program.setModelMatrix(modelMatrix);

            lightPosition[1] = scale;
            Quaternion.multiply(program.getLightPos(), 0, cameraOrientation, 0, lightPosition, 0);
            // Example: power 0.5 at scale 200 gives 0.0625 times 200 = 12.5.
            program.setLightPower((float) (Math.pow(lightPower, 4.0) * scale));

        } else if (shader instanceof ColoredProgram) {
            ColoredProgram program = (ColoredProgram) shader;
            program.setMvpMatrix(mvpMatrix);
        }

        buffers.draw(shader);
    }

    private ShaderProgram selectProgram(boolean useLight) {
        // The unlit program is the fallback when the lit one failed to link.
        return (useLight && lightProgram.isProgramValid()) ? lightProgram : coloredProgram;
    }

    private void updateProjection() {
        float aspect = getWidth() / (float)getHeight();
        // Depths are divided by scale first, so the farthest distance, 50 times scale, lands at
        // depth 50.
        Matrix.perspectiveM(projectionMatrix, 0, fieldOfView, aspect, 0.1f, 20000);
    }

    /**
     * Example: at scale 200 the limits are 200 and 10000, so distance 600 with offset -500 clamps
     * to 200.
     */
    public void zoom(float offset) {
        distance += offset;
        if (distance > maxDistance) {
            distance = maxDistance;
        } else if (distance < minDistance) {
            distance = minDistance;
        }
    }

    public void rotate(float xAngle, float yAngle, float zAngle) {
        final float quaternion[] = new float[4];

        Quaternion.fromEuler(quaternion, 0, xAngle, yAngle, zAngle);
        Quaternion.multiplyConjugate(cameraOrientation, 0, quaternion, 0);
    }

    @Override
    void resize(int width, int height, boolean isContextRecreated) {
        // Depth state is set on every resize, not once, so it is also in place in a recreated
        // context.
        GLES20.glViewport(0, 0, width, height);

        updateProjection();

        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glClearDepthf(1.0f);
        GLES20.glDepthMask(true);

        if (isContextRecreated) {
            // The names of replaced buffers died with the old context, so only their meshes are
            // closed.
            for (MeshBuffers replaced = replacedBuffers.poll(); replaced != null; replaced = replacedBuffers.poll()) {
                replaced.getMesh().close();
            }
            // The unlit program must link because it is the fallback; a lit program that fails
            // stays invalid and selectProgram skips it.
            if (!coloredProgram.initProgram()) {
                throw new RuntimeException("Can't initialize base colored program");
            }
            lightProgram.initProgram();

            final MeshBuffers buffers = meshRef.get();
            if (buffers != null) {
                // force makes new buffer names, since the old ones belonged to the lost context.
                buffers.init(selectProgram(lightPower != 0), true);
            }
        }
    }

    /**
     * Arrays of the wrong length are ignored, and missing keys fall back to defaults. The next
     * setScale keeps the restored distance.
     */
    public void restoreState(Bundle savedState) {
        final float[] orient = savedState.getFloatArray("camOrient");
        if (orient != null && orient.length == cameraOrientation.length) {
            cameraOrientation = orient;
        }

        lightPower = savedState.getFloat("lightPower", 0.0f);
        distance = savedState.getFloat("distance", 5000f);
        // containsKey separates a saved distance from the default one, so only a saved value
        // survives setScale.
        distanceRestored = savedState.containsKey("distance");

        final float[] color = savedState.getFloatArray("bgColor");
        if (color != null && color.length == backgroundColor.length) {
            backgroundColor = color;
        }

        fieldOfView = savedState.getFloat("fovY", 45f);
    }

    /**
     * Replaces the buffers only when the mesh object changes. The old buffers and their mesh are
     * closed by the next draw.
     */
    public void setMesh(Mesh mesh) {
        MeshBuffers buffers = meshRef.get();
        // Passing the same mesh again is a no-op; null clears the mesh while still queueing the
        // old buffers.
        if (buffers == null || buffers.getMesh() != mesh) {
            // MeshBuffers makes no GL calls when built, so this can run off the GL thread.
            meshRef.set(mesh != null ? new MeshBuffers(mesh) : null);
            if (buffers != null) {
                replacedBuffers.add(buffers);
            }
        }
    }

    @Override
    void draw(boolean forced) {
        GLES20.glClearColor(backgroundColor[0], backgroundColor[1], backgroundColor[2], backgroundColor[3]);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        for (MeshBuffers replaced = replacedBuffers.poll(); replaced != null; replaced = replacedBuffers.poll()) {
            replaced.close();
        }

        MeshBuffers buffers = meshRef.get();
        if (buffers != null) {
            drawWithProgram(buffers, selectProgram(lightPower != 0));
        }
    }

    public void setLightPower(float power) {
        // Example: 1.3 becomes 1 and -0.2 becomes 0.
        if (power < 0) {
            power = 0;
        } else if (power > 1) {
            power = 1;
        }
        lightPower = power;
    }

    public void saveState(Bundle savedState) {
        // These keys must match those read by restoreState.
        savedState.putFloatArray("camOrient", cameraOrientation);
        savedState.putFloat("lightPower", lightPower);
        savedState.putFloat("distance", distance);
        savedState.putFloatArray("bgColor", backgroundColor);
        savedState.putFloat("fovY", fieldOfView);
    }

    /**
     * Scale is at least 10, and the distance limits follow it. For example, scale 200 gives
     * distance 600 with limits 200 to 10000; a distance restored just before is kept.
     */
    public void setScale(float scale) {
        if (scale < 10) {
            scale = 10;
        }
        this.scale = scale;
        minDistance = 1 * scale;
        maxDistance = 50 * scale;
        if (!distanceRestored) {
            distance = 3 * scale;
        }
        distanceRestored = false;
    }

    public float getLightPower() {
        return lightPower;
    }

    public float getMeshSize() {
        MeshBuffers buffers = meshRef.get();
        // Gives 1 when no mesh is set.
        return buffers != null ? buffers.getMesh().getRadius() : 1;
    }
}
