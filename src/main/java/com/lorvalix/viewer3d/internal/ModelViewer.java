/*
 * Shows one model, optionally with a sketch and addon models, centred and scaled to a target size.
 * After each load the model spins one full turn around the vertical axis and then stands still.
 * handle only stores a preview event; the next render applies it through loadPendingEvent, which
 * ends in setModel3D. modelChanged then rebuilds the instances, their scale transform and the
 * satellites from model3D, sketchModel, addons and dims. Each frame, render swaps a rotated
 * transform in and restores the unrotated one afterwards.
 */
package com.lorvalix.viewer3d.internal;

import api.graphics.Camera;
import api.graphics.Model;
import api.graphics.ModelInstance;
import api.graphics.Scene;
import api.ui.FlyCameraController;

import dressing.events.Event;
import dressing.events.EventHandler;

import melrorio.scenes.SceneEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class ModelViewer extends Scene implements EventHandler {



	private Model model3D;
	private Model sketchModel;
	/**
	 * Maps each addon model to the transforms of its copies, relative to the main model; each
	 * matrix becomes one satellite.
	 */
	private HashMap<Model,Matrix4f[]> addons;
	
	private ModelInstance instance;
	private ModelInstance sketch;
	
	private ArrayList<ModelInstance> satellites= new ArrayList<ModelInstance>();
	
	private long lastFrame;

	private FlyCameraController cameraController;

	private Matrix4f model = new Matrix4f();
	private Vector3f dims;
	
	private long animationStart;
	private float angularDistance = (float) (Math.PI * 2);
	private float rotationSpeed = (float) Math.PI/2;
	private Matrix3f normal;
	private Event pendingEvent;
	public ModelViewer() {
		
		super.init();
		init();
	}

	@Override
	public void init() {

		camera = new Camera(new Vector3f(3, 1.5f, 3), new Vector3f(0, 1, 0), 16f / 12, -90f, 0f);
		camera.lookAt(new Vector3f());
		
		cameraController = new FlyCameraController(camera);
		
		subscribe(SceneEvent.PREVIEW_MODEL.name());
	}

	public void render(long delta) {
		
		if(pendingEvent != null) {
			
			loadPendingEvent();
		}
		if (instance != null) {
			shader.begin(camera);
			
			long ms = (System.currentTimeMillis() - animationStart) ;
			
			// Example: 1000 ms after the load, rotation = 2π − (π/2)·1 = 3π/2. From 4000 ms on it
			// is zero or negative, and no rotation is applied.
			float rotation = angularDistance - (rotationSpeed*ms/1000);
			
			model.identity();
			
			// Holds the scale-and-centre transform set by modelChanged; it is put back at the end
			// of the frame so rotations do not accumulate.
			Matrix4f transform = instance.getTransform();
		
			if(rotation>0) {
			model.rotate(rotation, new Vector3f(0,1,0));
			
			instance.setTransform(new Matrix4f(model).mul(transform));
			
			if(sketch !=null)
			sketch.setTransform(new Matrix4f(model).mul(transform));
			}
			// View-projection is projection times view, so vertices go into view space before
			// projection.
			shader.setMat4("vp", camera.GetProjectionMatrix().mul(camera.GetViewMatrix()));
			shader.setVec3("camera_position", camera.getPosition());
			instance.draw(shader, null);
			
			if(sketch !=null)
			sketch.draw(shader, null);
			
			// Satellite transforms are relative, so each is composed with the main instance's
			// current, possibly rotated, transform only for drawing and then restored.
			for (ModelInstance sat : satellites) {
				Matrix4f relativeTransform = sat.getTransform();
				sat.setTransform(new Matrix4f(instance.getTransform()).mul(relativeTransform));
				sat.draw(shader, null);
				sat.setTransform(relativeTransform);
			}
			
			
			instance.setTransform(transform);
		}
		lastFrame = System.currentTimeMillis();
	}

	
	private void modelChanged() {
	
		instance = new ModelInstance(model3D);

		if(sketchModel != null)
		sketch = new ModelInstance(sketchModel);
		else
			sketch = null;
		
		
		// Scale factors are chosen per axis, so the aspect ratio is not kept: dims (1, 1, 1) and
		// size (2, 4, 0.5) give factors (0.5, 0.25, 2).
		Vector3f currentSize = instance.getBoundingBox().getSize();
		Vector3f center = instance.getBoundingBox().getCenter();
		Vector3f scaleFactor = new Vector3f(dims.x/currentSize.x, dims.y/currentSize.y, dims.z/currentSize.z);
		
		// In JOML the translation is applied to vertices first, so the box centre moves to the
		// origin and is then scaled.
		Matrix4f scale = new Matrix4f().scale(scaleFactor).translate(center.mul(-1));
		
		instance.getTransform().set(scale);
		
		if(sketch != null)
		sketch.getTransform().set(scale);
		
		animationStart = System.currentTimeMillis();
		
		rotationSpeed = (float) Math.PI/2;
		
		// Satellites are rebuilt from addons on every change; a null addons map leaves none.
		satellites.clear();
		
		if(addons !=null) {
			
			for(Model k: addons.keySet()) {
				
				for(Matrix4f trans: addons.get(k)) {
					
					ModelInstance satellite = new ModelInstance(k);
					satellite.setTransform(trans);
					satellites.add(satellite);
					
				}
				
			}
			
			
		}
		
	}

	public Model getModel3D() {
		return model3D;
	}

	public void setModel3D(Model model) {
		this.model3D = model;
		modelChanged();
	}


	public void dispose() {
		
		shader.dispose();
		
	}

	public long getLastFrame() {
		return lastFrame;
	}

	public void setLastFrame(long lastFrame) {
		this.lastFrame = lastFrame;
	}

	public Camera getCamera() {
		return camera;
	}

	public void setCamera(Camera camera) {
		this.camera = camera;
	}

	@Override
	public FlyCameraController getCameraController() {
		return cameraController;
	}

	public void setCameraController(FlyCameraController cameraController) {
		this.cameraController = cameraController;
	}

	public Vector3f getDims() {
		return dims;
	}

	public void setDims(Vector3f dims) {
		this.dims = dims;
	}

	public HashMap<Model,Matrix4f[]> getAddons() {
		return addons;
	}

	public void setAddons(HashMap<Model,Matrix4f[]> addons) {
		this.addons = addons;
	}

	
	/**
	 * Requires pendingEvent with a data map holding "value" and "has_addons"; a missing
	 * "has_addons" throws when unboxed. The previous models are disposed before the new ones are
	 * loaded.
	 */
	public void loadPendingEvent() {
		
		if(sketchModel !=null)
		sketchModel.dispose();
		
		sketchModel = null;
		
		if(model3D != null)
		model3D.dispose();
		
		model3D = null;
		
		if(addons != null)
		addons.keySet().forEach(Model::dispose);
		
		Map<String,Object> data = (Map<String, Object>) pendingEvent.getData();
		
		String modelPath = (String) data.get("value");
		String sketchPath = (String) data.get("sketch");
		
    	
    	Model model = new Model(modelPath);
    	
    	model.load(false);
    	
    	if(sketchPath!= null) {
    		
    	sketchModel = new Model(sketchPath);
    	sketchModel.load(false);
		}
    	
    	boolean hasAddon = (boolean) data.get("has_addons");
    	
    	// This local map shadows the field until setAddons stores it.
    	HashMap<Model, Matrix4f[]> addons = new HashMap<>();
    	
    	if(hasAddon) {
    		addons.putAll(loadAddons(modelPath));
    		    		
    	}
    	
    	// Array.get boxes primitive elements, so float[] and Float[] both pass the cast. A
    	// double[] or fewer than three elements falls back to (1, 1, 1). With no "size" entry, v
    	// stays (0, 0, 0).
    	Object sizeData = data.get("size");
    	
    	Vector3f v = new Vector3f();
    	
    	
    	if (sizeData != null) {
    	    try {
    	        v.x = (float) Array.get(sizeData, 0);
    	        v.y = (float) Array.get(sizeData, 1);
    	        v.z = (float) Array.get(sizeData, 2);
    	    } catch (Exception e) {
    	    	v.set(1);
    	    }
    	}
    	    	
    	// Dims and addons are stored before setModel3D, whose modelChanged reads both.
    	// pendingEvent is cleared last so render stops calling this method.
    	setDims(v);
    	setAddons(addons);
    	setModel3D(model);
    	pendingEvent = null;
	}
	
	@Override
	public void handle(Event event) {
		
		// Only the topic is checked and the event stored; the work waits for the next render, and
		// a newer event replaces an unhandled older one.
		if(event.getTopic().equals(SceneEvent.PREVIEW_MODEL.name())) 
		pendingEvent = event;
		
	}
	/**
	 * Each subdirectory beside the model file is one addon. The first .obj file it lists is
	 * loaded, and the first .txt file gives its transforms. A folder missing either, or with a bad
	 * transform line, throws inside the try and is skipped after its stack trace is printed.
	 */
	public HashMap<Model,Matrix4f[]> loadAddons(String modelPath){
		
		File f = new File(modelPath);
		
		File modelFolder = f.getParentFile();
		
		File[] folders = modelFolder.listFiles(new FileFilter() {
			
			@Override
			public boolean accept(File pathname) {
				
				return pathname.isDirectory();
			}
		});
		
		FileFilter dotobjFilter = new FileFilter() {
			
			@Override
			public boolean accept(File pathname) {
				
				return pathname.getName().endsWith(".obj");
			}
		};
		
		FileFilter transformFilter = new FileFilter() {
			
			@Override
			public boolean accept(File pathname) {
				
				return pathname.getName().endsWith(".txt");
			}
		};
		
		HashMap<Model,Matrix4f[]> instances = new HashMap<>();
		
		for(File folder : folders)
			try {
			File model = folder.listFiles(dotobjFilter)[0];
			File transforms = folder.listFiles(transformFilter)[0];
			
			Model addonModel = new Model(model.getAbsolutePath());
			addonModel.load(false);
			
			Matrix4f[] trans = readTransformsFromFile(transforms);
			instances.put(addonModel, trans);
			
			
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		
		return instances;
	}
	
	/**
	 * Each line holds one matrix as 16 comma-separated floats, with brackets optional, e.g. [1, 0,
	 * 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 2, 0, 0, 1].
	 */
	public static Matrix4f[] readTransformsFromFile(File file) {
	    ArrayList<Matrix4f> transforms = new ArrayList<>();
	    
	    try (BufferedReader br = new BufferedReader(new FileReader(file.getAbsolutePath()))) {
	        String line;
	        
	        // Read each line in the file
	        while ((line = br.readLine()) != null) {
	            // Remove brackets and trim any extra whitespace
	            line = line.replaceAll("[\\[\\]]", "").trim();
	            
	            // Split line by comma to get individual float values
	            String[] floats = line.split(",\\s*");
	            
	            // Convert the float values to an array of floats
	            float[] values = new float[floats.length];
	            // A blank line, or one with fewer than 16 values, throws an unchecked exception
	            // that is not caught here and leaves the method.
	            for (int i = 0; i < floats.length; i++) {
	                values[i] = Float.parseFloat(floats[i]);
	            }
	            
	            // Create a Matrix4f from the float array (4x4 matrix)
	            Matrix4f matrix = new Matrix4f(
	                values[0], values[1], values[2], values[3],
	                values[4], values[5], values[6], values[7],
	                values[8], values[9], values[10], values[11],
	                values[12], values[13], values[14], values[15]
	            );
	            
	            // Add the Matrix4f to the list
	            transforms.add(matrix);
	        }
	    } catch (IOException e) {
	        // On an I/O error, the matrices read so far are still returned.
	        e.printStackTrace();
	    }
	    
	    // Convert the ArrayList to a fixed-size array
	    return transforms.toArray(new Matrix4f[0]);
	}
	
}
