/*
 * Stand-in for the renderer library's shader. Drawing is fixed-function OpenGL, so the shader
 * only keeps its uniforms for ModelInstance.draw to read.
 */
package api.graphics;

import java.util.HashMap;
import java.util.Map;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class Shader {

	final Map<String, Object> uniforms = new HashMap<>();

	public void begin(Camera camera) {
		uniforms.clear();
	}

	public void setMat4(String name, Matrix4f value) {
		uniforms.put(name, new Matrix4f(value));
	}

	public void setVec3(String name, Vector3f value) {
		uniforms.put(name, new Vector3f(value));
	}

	public void dispose() {
		uniforms.clear();
	}
}
