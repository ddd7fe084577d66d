/*
 * Wraps a GL shader program that lights geometry with one point light. After the superclass init
 * succeeds, initProgram looks up attribute and uniform locations by name. Each useProgram call
 * binds the program and then uploads the matrices, light position, three light colors, a fixed
 * specular factor and the light power as uniforms. Callers set matrices and power through setters
 * and can edit the light position in place through getLightPos. Changes reach GL only at the next
 * useProgram.
 */
package org.galnevik.jpgexplore.gl;

import android.content.Context;
import android.opengl.GLES20;

/**
 * Shader program with a single point light (ambient, diffuse and specular terms).
 */
final class ShadedProgram extends ShaderProgram {

    /**
     * Both matrices are kept by reference, so edits to the caller's array show up at the next
     * useProgram. Null means that uniform is not uploaded.
     */
    private float[] projModelMatrix;
    private float[] modelMatrix;

    /**
     * Every location stays -1 until initProgram succeeds, and GL ignores uniform calls at location
     * -1.
     */
    private int vertexLocation = -1;
    private int normalLocation = -1;
    private int colorLocation = -1;
    private int projModelMatrixLocation = -1;
    private int modelMatrixLocation = -1;
    private int lightPosLocation = -1;
    private int ambientLightColorLocation = -1;
    private int diffuseLightColorLocation = -1;
    private int specularLightColorLocation = -1;
    private int specularLightFactorLocation = -1;
    private int lightPowerLocation = -1;

    /**
     * The light starts at the origin. getLightPos hands out this same array for in-place edits.
     */
    private final float[] lightPos = {0, 0, 0};
    private final float[] ambientLightColor = {0.8f, 0.8f, 0.8f};
    private final float[] diffuseLightColor = {0.2f, 0.2f, 0.2f};
    private final float[] specularLightColor = {0.2f, 0.2f, 0.2f};

    /**
     * The light power is zero until setLightPower is called.
     */
    private float lightPower = 0;

    ShadedProgram(Context context, int vertexShaderId, int fragmentShaderId) {
        super(context, vertexShaderId, fragmentShaderId);
    }

    @Override
    public void useProgram() {
        // The program is bound first because glUniform calls write to whichever program is
        // current, so every upload below must follow it.
        super.useProgram();

        // A null matrix is skipped, leaving the uniform at whatever value it last held in this
        // program.
        if (projModelMatrix != null) {
            GLES20.glUniformMatrix4fv(projModelMatrixLocation, 1, false, projModelMatrix, 0);
        }
        if (modelMatrix != null) {
            GLES20.glUniformMatrix4fv(modelMatrixLocation, 1, false, modelMatrix, 0);
        }

        GLES20.glUniform3fv(lightPosLocation, 1, lightPos, 0);
        GLES20.glUniform3fv(ambientLightColorLocation, 1, ambientLightColor, 0);
        GLES20.glUniform3fv(diffuseLightColorLocation, 1, diffuseLightColor, 0);
        GLES20.glUniform3fv(specularLightColorLocation, 1, specularLightColor, 0);
        // The specular factor is a constant here rather than a field, so it cannot be set from
        // outside.
        GLES20.glUniform1f(specularLightFactorLocation, 0.02f);

        GLES20.glUniform1f(lightPowerLocation, lightPower);
    }

    public void setLightPower(float lightPower) {
        this.lightPower = lightPower;
    }

    public void setProjModelMatrix(float[] projModelMatrix) {
        this.projModelMatrix = projModelMatrix;
    }

    @Override
    public int getColorLocation() {
        return colorLocation;
    }

    public void setModelMatrix(float[] modelMatrix) {
        this.modelMatrix = modelMatrix;
    }

    @Override
    public int getNormalLocation() {
        return normalLocation;
    }

    @Override
    public int getVertexLocation() {
        return vertexLocation;
    }

    @Override
    public boolean initProgram() {
        // Locations are resolved only after the superclass init succeeds. On failure they stay -1
        // and false is returned.
        if (super.initProgram()) {
            vertexLocation = getAttribLocation("a_vertex");
            colorLocation = getAttribLocation("a_color");
            normalLocation = getAttribLocation("a_normal");
            projModelMatrixLocation = getUniformLocation("u_projModelMatrix");
            modelMatrixLocation = getUniformLocation("u_modelMatrix");
            lightPosLocation = getUniformLocation("u_lightPos");
            ambientLightColorLocation = getUniformLocation("u_ambientLightColor");
            diffuseLightColorLocation = getUniformLocation("u_diffuseLightColor");
            specularLightColorLocation = getUniformLocation("u_specularLightColor");
            specularLightFactorLocation = getUniformLocation("u_specularLightFactor");
            lightPowerLocation = getUniformLocation("u_lightPower");
            return true;
        }
        return false;
    }

    /**
     * Returns the live array, not a copy, so writing into it moves the light at the next
     * useProgram.
     */
    public float[] getLightPos() {
        return lightPos;
    }
}
