/*
 * Stand-in for the renderer library's fly camera controller: the mouse wheel moves the camera
 * along its view direction.
 */
package api.ui;

import api.graphics.Camera;

import org.eclipse.swt.events.MouseEvent;
import org.joml.Vector3f;

public class FlyCameraController {

	private final Camera camera;

	public FlyCameraController(Camera camera) {
		this.camera = camera;
	}

	/**
	 * A positive count moves forward, a tenth of a unit per step.
	 */
	public void mouseScrolled(MouseEvent event) {
		// The view matrix's +Z axis points back from the view direction.
		Vector3f back = camera.GetViewMatrix().positiveZ(new Vector3f());
		camera.getPosition().sub(back.mul(event.count * 0.1f));
	}
}
