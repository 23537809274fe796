/*
 * Stand-in for the renderer library's camera: a position and a view direction, with a 45 degree
 * perspective.
 */
package api.graphics;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class Camera {

	private final Vector3f position;
	private final Vector3f up;
	private final Vector3f front;
	private final float aspect;

	/**
	 * Yaw and pitch are in degrees; yaw -90 looks down -Z.
	 */
	public Camera(Vector3f position, Vector3f up, float aspect, float yaw, float pitch) {
		this.position = new Vector3f(position);
		this.up = new Vector3f(up);
		this.aspect = aspect;
		double y = Math.toRadians(yaw);
		double p = Math.toRadians(pitch);
		front = new Vector3f((float) (Math.cos(y) * Math.cos(p)), (float) Math.sin(p), (float) (Math.sin(y) * Math.cos(p)));
	}

	public void lookAt(Vector3f target) {
		target.sub(position, front).normalize();
	}

	public Matrix4f GetViewMatrix() {
		return new Matrix4f().lookAt(position, new Vector3f(position).add(front), up);
	}

	public Matrix4f GetProjectionMatrix() {
		return new Matrix4f().perspective((float) Math.toRadians(45), aspect, 0.1f, 100f);
	}

	/**
	 * The live position, so a controller can move the camera.
	 */
	public Vector3f getPosition() {
		return position;
	}
}
