/*
 * Stand-in for the renderer library's axis-aligned bounding box.
 */
package api.graphics;

import org.joml.Vector3f;

public class BoundingBox {

	private final Vector3f min;
	private final Vector3f max;

	BoundingBox(Vector3f min, Vector3f max) {
		this.min = min;
		this.max = max;
	}

	public Vector3f getSize() {
		return new Vector3f(max).sub(min);
	}

	public Vector3f getCenter() {
		return new Vector3f(min).add(max).mul(0.5f);
	}
}
