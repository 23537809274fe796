/*
 * Stand-in for the renderer library's SWT input adapter; RenderingCanvas only declares a field of
 * this type.
 */
package api.input;

public class SWTEventAdapter {
}
