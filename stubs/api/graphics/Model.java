/*
 * Stand-in for the renderer library's model: the vertices and faces of an OBJ file, polygons split
 * into triangles, with one normal a triangle.
 */
package api.graphics;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

public class Model {

	private final String path;

	/** Three corners a triangle. */
	List<Vector3f> corners = new ArrayList<>();
	/** One normal a triangle. */
	List<Vector3f> normals = new ArrayList<>();

	public Model(String path) {
		this.path = path;
	}

	public void load() {
		load(true);
	}

	/**
	 * Throws when the file can't be read. The flag asks for materials, which this stand-in does not
	 * read.
	 */
	public void load(boolean materials) {
		List<String> lines;
		try {
			lines = Files.readAllLines(Paths.get(path));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		List<Vector3f> vertices = new ArrayList<>();
		corners.clear();
		normals.clear();
		for (String line : lines) {
			String[] parts = line.trim().split("\\s+");
			if (parts[0].equals("v")) {
				vertices.add(new Vector3f(Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3])));
			} else if (parts[0].equals("f")) {
				// "f a b c d" is a fan of triangles; "a/t/n" keeps only the vertex, and a negative index
				// counts back from the last vertex.
				Vector3f[] face = new Vector3f[parts.length - 1];
				for (int i = 1; i < parts.length; i++) {
					int index = Integer.parseInt(parts[i].split("/")[0]);
					face[i - 1] = vertices.get(index < 0 ? vertices.size() + index : index - 1);
				}
				for (int i = 2; i < face.length; i++) {
					corners.add(face[0]);
					corners.add(face[i - 1]);
					corners.add(face[i]);
					normals.add(new Vector3f(face[i - 1]).sub(face[0]).cross(new Vector3f(face[i]).sub(face[0])).normalize());
				}
			}
		}
	}

	public void dispose() {
		corners.clear();
		normals.clear();
	}
}
