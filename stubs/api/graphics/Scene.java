/*
 * Stand-in for the renderer library's base scene: a camera and the shader it draws with.
 */
package api.graphics;

public abstract class Scene implements IScene {

	protected Camera camera;
	protected Shader shader;

	/**
	 * Sets up the shader. The constructor does not call it; subclasses do.
	 */
	public void init() {
		shader = new Shader();
	}
}
