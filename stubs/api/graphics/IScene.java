/*
 * Stand-in for the renderer library's scene contract.
 */
package api.graphics;

import api.ui.FlyCameraController;

public interface IScene {

	FlyCameraController getCameraController();

	long getLastFrame();

	void render(long delta);
}
