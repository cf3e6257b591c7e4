package solvitix.modules.schema.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Files of one extension, and directories, for a file chooser.
 */
public class FileChooserFilter extends FileFilter
{
private final String extension;
private final String description;

public FileChooserFilter(String extension,String description)
{
	this.extension=extension;
	this.description=description;
}

public boolean accept(File file)
{
	return file.isDirectory() || file.getName().toLowerCase().endsWith("."+extension.toLowerCase());
}

public String getDescription()
{
	return description;
}

/** the file with the extension appended, when it has not got it. */
public File extend(File file)
{
	return file.isDirectory() || accept(file) ? file : new File(file.getPath()+"."+extension);
}

}
