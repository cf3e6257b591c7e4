/*
 * Saves a project's selected schema to a file the user picks, either as a GIF image of the drawn
 * schema or as an XML document built from it. One shared file chooser is reused, and its starting
 * folder is read from and saved to the global configuration under a key per extension. Success
 * shows an info message, and any failure deletes the destination file.
 */
package solvitix.modules.schema.io;

import java.awt.Graphics;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFileChooser;

import solvitix.main.MainFrame;
import solvitix.modules.schema.project.DefaultSchemaProject;
import solvitix.modules.schema.sql.GenericDatabaseBuilder;

import palio.application.Home;
import palio.application.util.Messages;

import ranab.img.gif.GifImage;

import torn.schema.util.DefaultSchema;

public class StorageHandler
{
public static enum StorageType{GIF,XML};

/**
 * Created on the first call and kept for later calls.
 */
private static JFileChooser destinationChooser=null;	

public static void executeStorageTask(DefaultSchemaProject project,StorageType storageType,String title,String extension,String fileDescription)
{	
	DefaultSchema schema=(DefaultSchema)project.getSelectedSchema();

	if(destinationChooser==null) destinationChooser=new JFileChooser();		
	// An empty path is the fallback when no folder is stored for keys such as "erd.storage.gif".
	destinationChooser.setCurrentDirectory(new File(Home.getGlobalConfiguration().getString("erd.storage."+extension,"")));
	FileChooserFilter filter=new FileChooserFilter(extension,fileDescription+" (*."+extension+')');
	destinationChooser.resetChoosableFileFilters();
	destinationChooser.addChoosableFileFilter(filter);		
	destinationChooser.setSelectedFile(new File(destinationChooser.getCurrentDirectory(),"*."+extension));
	destinationChooser.setDialogTitle(title);
	if(destinationChooser.showSaveDialog(MainFrame.getTopmostFrame())!=JFileChooser.APPROVE_OPTION) return;
	// Saved only after approval, so cancelling keeps the earlier folder.
	Home.getGlobalConfiguration().setString("erd.storage."+extension,destinationChooser.getCurrentDirectory().getAbsolutePath()); 		
	File destinationFile=filter.extend(destinationChooser.getSelectedFile());

	boolean result=false;
	try
	{
		FileOutputStream fos=new FileOutputStream(destinationFile);		
		try
		{
			switch(storageType)
			{
			case GIF:
				// The image matches the schema's width and height, and the schema paints itself
				// onto it before encoding.
				GifImage image=new GifImage(schema.getWidth(),schema.getHeight());
				Graphics g=image.getGraphics();
				schema.print(g);
				g.dispose();
				image.encode(fos);
				break;
			case XML:
				DocumentManager.storeDocument(GenericDatabaseBuilder.createDocument(schema),fos,"http://schemas.example/dtd/GenericDatabase.dtd");
				break;
			}
			// Reached only if writing threw nothing; a write error is reported in the catch below,
			// and the stream is still closed.
			result=true;
		}
		catch(Exception ex)
		{
			Messages.showErrorMessage(ex);
		}
		fos.close();
	}
	catch(IOException ex)
	{
		Messages.showErrorMessage(ex);
		// A failure to open or close the file also leaves the result false, so the partial file is
		// removed.
		result=false;
	}		

	if(result)
		Messages.showInfoMessage(MainFrame.getTopmostFrame(),title+" zakończone sukcesem!");
	else
		destinationFile.delete();  
}

}
