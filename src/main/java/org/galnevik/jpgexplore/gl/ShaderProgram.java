/*
 * Base for the GL ES shader programs: the constructor reads vertex and fragment source from raw
 * resources, and initProgram compiles and links them in the current GL context, keeping 0 as the
 * program id on failure. Subclasses look up attribute and uniform locations after a successful
 * initProgram and report them through the location getters that mesh drawing reads. Every failure
 * path deletes the shader and program objects made so far and logs the cause.
 */
package org.galnevik.jpgexplore.gl;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class ShaderProgram {

    private final static String TAG = "a";

    private final String fragmentSource;
    private final String vertexSource;
    /**
     * 0 means no usable program, a value GL never returns for a created one.
     */
    private int programId = 0;

    ShaderProgram(Context context, int vertexSource, int fragmentSource) {
        this.vertexSource = readRawResource(context, vertexSource);
        this.fragmentSource = readRawResource(context, fragmentSource);
    }

    private static int compileShader(int type, String shaderCode) {
        int shader = GLES20.glCreateShader(type);
        // Returns 0 for every failure, GL's own value for no object, so callers test one value.
        if (shader == 0) {
            Log.e(TAG, "Failed create shader object");
            return 0;
        }

        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);

        int[] params = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, params, 0);
        if (params[0] == 0) {
            Log.e(TAG, "Failed compile shader: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    private static int linkProgram(String vertexShaderCode, String fragmentShaderCode) {
        int programId = GLES20.glCreateProgram();
        if (programId == 0) {
            Log.e(TAG, "Failed create program object");
            return 0;
        }

        int vertexId = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        if (vertexId == 0) {
            // Only the program exists yet, so only it is deleted.
            GLES20.glDeleteProgram(programId);
            return 0;
        }

        int fragmentId = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
        if (fragmentId == 0) {
            GLES20.glDeleteProgram(programId);
            GLES20.glDeleteShader(vertexId);
            return 0;
        }

        GLES20.glAttachShader(programId, vertexId);
        GLES20.glAttachShader(programId, fragmentId);
        GLES20.glLinkProgram(programId);

        int[] params = new int[1];
        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, params, 0);
        if (params[0] == 0) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                Log.e(TAG, "Error linking program: " + GLES20.glGetProgramInfoLog(programId));
            } else {
                Log.e(TAG, "Error linking program");
            }
            GLES20.glDeleteProgram(programId);
            GLES20.glDeleteShader(vertexId);
            GLES20.glDeleteShader(fragmentId);
            return 0;
        }
        // On success the shaders stay attached and are not deleted here.
        return programId;
    }

    private static String readRawResource(Context context, int resId) {
        final StringBuilder builder = new StringBuilder();
        final InputStream input = context.getResources().openRawResource(resId);
        try {
            // InputStreamReader here decodes with the platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
                // readLine strips line ends, so each is put back; preprocessor directives and
                // compile-log line numbers depend on them.
                builder.append("\n");
            }
        } catch (IOException e) {
            // On a read error the text read so far is still returned.
            Log.w(TAG, "Can't read shader file with res id = " + resId);
        } finally {
            try {
                // A close failure is ignored so it can't replace the read result.
                input.close();
            } catch (Throwable ignored) {
            }
        }
        return builder.toString();
    }

    protected int getAttribLocation(String name) {
        int location = GLES20.glGetAttribLocation(programId, name);
        // Unlike GL, a missing name throws; attributes the shader never uses are inactive and
        // count as missing too.
        if (location == -1) {
            throw new IllegalArgumentException("Attribute with name: " + name + " not found");
        }
        return location;
    }

    public int getColorLocation() {
        // Subclasses must override; throw null raises a NullPointerException.
        throw null;
    }

    public int getNormalLocation() {
        // -1 means no normal attribute; hasNormals and MeshBuffers rely on this value.
        return -1;
    }

    public int getVertexLocation() {
        throw null;
    }

    public final boolean hasNormals() {
        return getNormalLocation() != -1;
    }

    public boolean initProgram() {
        // Also called after the context is recreated, to rebuild the program there.
        programId = linkProgram(vertexSource, fragmentSource);
        if (programId == 0) {
            Log.e(TAG, "Failed create program: error_code = " + GLES20.glGetError());
        }

        return programId != 0;
    }

    public boolean isProgramValid() {
        return programId != 0;
    }

    public void useProgram() {
        // With programId 0 this leaves no program in use.
        GLES20.glUseProgram(programId);
    }

    protected int getUniformLocation(String name) {
        int location = GLES20.glGetUniformLocation(programId, name);
        if (location == -1) {
            throw new IllegalArgumentException("Uniform with name: " + name + " not found");
        }
        return location;
    }
}
