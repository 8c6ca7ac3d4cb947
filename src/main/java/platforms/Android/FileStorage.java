package platforms.Android;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The FileStorage class deals with all the Input and Output functions on the 
 * files and is also responsible for reading and storing the file data.
 */
public final class FileStorage {

    /**
     * Context used to open the files
     */
    private static Context context = null;

    /**
     * function that sets the context of the game
     * @param     Context      context of the game
     */
    public static void setContext(Context context) {
        // Must be set before any other method here, since all of them use context.
        // SolonGame.onCreate sets it.
        FileStorage.context = context;
    }
	
    /**
     * function that writes data to the file 
     * @param     String       name of the file
     * @param     byte         byte array to be saved in the file
     * @exception IOException  thrown if the file output stream could not be open.
     */
    public static void writeFile(String filename, byte[] data) throws IOException {

        // MODE_PRIVATE replaces any file of the same name.
        FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /**
     * function that reads the byte data from a file      
     * @param   String            name of the file to read from
     * @returns byte              the byte data from the file, or null if it could not be read
     */
    public static byte[] readFile(String filename) {
        byte[] buffer = null;
        try {
            FileInputStream in = context.openFileInput(filename);
            // An empty file gives a zero-length array, and a missing or unreadable file gives
            // null.
            buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
        } catch (IOException e) 
        {
            // Callers must tell null, meaning failure, apart from an empty array.
            buffer = null;
        }
        return buffer;
    }

    /**
     * function that deletes a file given the filename
     * @param     String      name of the file to be deleted
     */
    public static void deleteFile(String filename) 
    {
        // The boolean from Context.deleteFile is dropped, so a missing file is not reported.
        context.deleteFile(filename);
    }

    /**
     * function that checks if a file exists, givens a filename
     * @param      String        name of the file to be checked
     * @returns boolean          true or false based on whether the file exists or not
     */
    public static boolean fileExists(String filename) {
        boolean result;
        try {
            // Existence is tested by opening the file. Only FileNotFoundException counts as
            // absent.
            FileInputStream in = context.openFileInput(filename);
            try {
                in.close();
            } catch (IOException e) {
            }
            return true;
        } catch (FileNotFoundException e) {
            result = false;
        }

        return result;
    }
}
