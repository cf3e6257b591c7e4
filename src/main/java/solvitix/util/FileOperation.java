package solvitix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import palio.application.util.Messages;

/**
 * Reads or writes a file the user chooses.
 */
public class FileOperation
{
    public interface FileLoadOperation
    {
        Object perform(InputStream stream, File file) throws IOException;
    }

    public interface SaveFileOperation
    {
        Object perform(OutputStream stream, File file) throws IOException;
    }

    private static File directory;

    /**
     * Asks for a file to read and hands it to the operation.
     * @return what the operation returned, or null when the user cancelled or reading failed
     */
    public static Object performFileOperation(JFrame parent, FileLoadOperation operation)
    {
        File file = choose(parent, false);
        if (file != null)
            try (InputStream stream = new FileInputStream(file))
            {
                return operation.perform(stream, file);
            }
            catch (IOException e)
            {
                Messages.showErrorMessage(e);
            }
        return null;
    }

    /**
     * Asks for a file to write and hands it to the operation.
     * @return what the operation returned, or null when the user cancelled or writing failed
     */
    public static Object performFileOperation(JFrame parent, SaveFileOperation operation)
    {
        File file = choose(parent, true);
        if (file != null)
            try (OutputStream stream = new FileOutputStream(file))
            {
                return operation.perform(stream, file);
            }
            catch (IOException e)
            {
                Messages.showErrorMessage(e);
            }
        return null;
    }

    private static File choose(JFrame parent, boolean save)
    {
        JFileChooser chooser = new JFileChooser(directory);
        int answer = save ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
        if (answer != JFileChooser.APPROVE_OPTION)
            return null;
        directory = chooser.getCurrentDirectory();
        return chooser.getSelectedFile();
    }
}
