/*
 * Exports and loads preview models of mechanic designs under the workspace's .obj folder.
 * createPreviews exports an .obj for each design that lacks one, and load parses the first .obj in
 * every subfolder into a Model stored by file name. load may run on a separate loader thread, so
 * writes to the map take the map's lock.
 */
package com.lorvalix.viewer3d.api.graphics;

import api.graphics.Model;

import com.badlogic.gdx.math.Vector3;

import dressing.config.WorkspaceConfiguration;
import dressing.model.DesignObject3D;
import dressing.model.MechanicDesignCreator;

import melrorio.assets.ModelExporter;
import melrorio.object3d.KitchenElement;
import melrorio.object3d.WorldObjectFactory;
import melrorio.shaders.PbrMaterial;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.List;

import param.MechanicDesign;

public class PreviewController {

	private List<MechanicDesign> designs;
	/**
	 * Keys keep the extension, so a folder Sink holding Sink.obj is stored under "Sink.obj".
	 */
	private HashMap<String, Model> previews = new HashMap<>(); 
	
	private static PreviewController controller;

	private Thread loader;

	private void init() {
		loader = new Thread(() -> {
			load();
		});
		loader.start();
		
	}

	public void load() {

		File previewFolder = new File(WorkspaceConfiguration.DOT_OBJ_FOLDER);

		// Only subdirectories are visited; loose files in the folder are ignored.
		File folders[] = previewFolder.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				return pathname.isDirectory();
			}
		});

		for (File folder : folders) {
			loadPreviewModel(folder);
		}
		
	}

	private void loadPreviewModel(File folder) {
		File dotObj = null;

		try {
			// Takes the first .obj match, case-insensitively; a folder with none throws on index
			// 0, and the catch prints it and skips that folder.
			dotObj = folder.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String name) {
					return name.toLowerCase().endsWith(".obj");
				}
			})[0];

			// get model to viewer 
			Model model = new Model(dotObj.getAbsolutePath());
			model.load();
			
			// Locked because load may run on the loader thread while other code uses the map.
			synchronized (previews) {
				
				previews.put(dotObj.getName(), model);
			}
			

		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	public void createPreviews(List<MechanicDesign> designs) {

		for (MechanicDesign design: designs) {
			try {
				DesignObject3D designobject = MechanicDesignCreator.getInstance().constructObject(design,
						MechanicDesignCreator.preview);

				// check if there is a corresponding obj in the preview folder
				// create preview
				
				String path = WorkspaceConfiguration.DOT_OBJ_FOLDER + File.separator + designobject.getName() + File.separator + designobject.getName()+".obj";
				File file = new File(path);
				if(!file.exists()) {
					// create the model
					KitchenElement element = WorldObjectFactory.getFactory().createObjectFromDefinition(designobject, false);		
					
					// set the material for the doorhandle 
					PbrMaterial doorHandleMtl = new PbrMaterial();
					// A zero vector gives the handles a black base colour, with medium metalness
					// and low roughness.
					doorHandleMtl.setAlbedo(new Vector3());
					doorHandleMtl.setMetalness(0.5f);
					doorHandleMtl.setRoughness(0.1f);
					
					element.getDoorHandles().values().forEach(handle -> {
						handle.setMaterial(doorHandleMtl);
					});		
					
					// Runs before the export, which reads the model built from the element.
					WorldObjectFactory.getFactory().createDesignModelSynch(element);
					ModelExporter modelExporter = new ModelExporter();	
					com.badlogic.gdx.graphics.g3d.Model model = element.getModel().getModel();
					modelExporter.exportModelInstance(model, WorkspaceConfiguration.DOT_OBJ_FOLDER, element.getName(), "textures");					
				}
				
			} catch (Exception e) {
				// A failing design is printed and skipped so the remaining designs are still
				// processed.
				e.printStackTrace();
			}
		}
	}

	public static PreviewController getController() {
		return controller;
	}

	public static void setController(PreviewController controller) {
		PreviewController.controller = controller;
	}
	
	

}
