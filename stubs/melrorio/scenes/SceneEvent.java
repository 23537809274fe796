/*
 * Stand-in for the host application's scene events, holding only the topic this plug-in uses.
 */
package melrorio.scenes;

public enum SceneEvent {
	PREVIEW_MODEL
}
