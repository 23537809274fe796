/*
 * Stand-in for the renderer library's model instance: a model under a transform, drawn with
 * fixed-function OpenGL in one colour shaded by face normal.
 */
package api.graphics;

import static org.lwjgl.opengl.GL11.*;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class ModelInstance {

	private final Model model;
	private Matrix4f transform = new Matrix4f();

	public ModelInstance(Model model) {
		this.model = model;
	}

	/**
	 * The live matrix; setTransform replaces it.
	 */
	public Matrix4f getTransform() {
		return transform;
	}

	public void setTransform(Matrix4f transform) {
		this.transform = transform;
	}

	/**
	 * The box of the model's vertices under this instance's transform.
	 */
	public BoundingBox getBoundingBox() {
		Vector3f min = new Vector3f(Float.POSITIVE_INFINITY);
		Vector3f max = new Vector3f(Float.NEGATIVE_INFINITY);
		for (Vector3f corner : model.corners) {
			Vector3f p = transform.transformPosition(corner, new Vector3f());
			min.min(p);
			max.max(p);
		}
		return new BoundingBox(min, max);
	}

	/**
	 * The shader's "vp" matrix is the projection and the transform the model-view, lit from the
	 * shader's "camera_position". The second argument is not used by this stand-in.
	 */
	public void draw(Shader shader, Object material) {
		glMatrixMode(GL_PROJECTION);
		glLoadMatrixf(((Matrix4f) shader.uniforms.get("vp")).get(new float[16]));
		glMatrixMode(GL_MODELVIEW);
		glLoadIdentity();
		Vector3f light = (Vector3f) shader.uniforms.get("camera_position");
		glLightfv(GL_LIGHT0, GL_POSITION, new float[] { light.x, light.y, light.z, 1 });
		glLoadMatrixf(transform.get(new float[16]));
		glEnable(GL_LIGHTING);
		glEnable(GL_LIGHT0);
		glEnable(GL_NORMALIZE);
		glEnable(GL_COLOR_MATERIAL);
		glColor3f(0.8f, 0.8f, 0.8f);
		glBegin(GL_TRIANGLES);
		for (int i = 0; i < model.normals.size(); i++) {
			Vector3f n = model.normals.get(i);
			glNormal3f(n.x, n.y, n.z);
			for (int k = 3 * i; k < 3 * i + 3; k++) {
				Vector3f c = model.corners.get(k);
				glVertex3f(c.x, c.y, c.z);
			}
		}
		glEnd();
	}
}
