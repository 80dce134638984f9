/*
 * Writes files under the app's private files directory, whose path is taken from the Application
 * singleton when a FileStore is built. saveStream creates the directory, then the file, then
 * copies an InputStream into it in 4 KB chunks. It returns the written file, or null on failure.
 */
package com.fw.audio;

import com.fw.gps.util.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileStore {

    /**
     * This is evaluated per instance at construction, so Application.onCreate must already have
     * set the singleton. The path ends with "/" so that relative names can be appended directly.
     */
    private String rootPath = Application.getInstance().getContext().getFilesDir().getAbsolutePath()+"/";

    public File createDirectory(String directory) {
        File file = new File(rootPath + directory);
        // mkdir creates only the last path level, and its result is ignored, so the File is
        // returned whether or not the directory now exists.
        file.mkdir();
        return file;
    }

    public File createFile(String filename) throws IOException {
        File myFile = new File(rootPath + filename);
        System.out.println(rootPath + filename);
        // createNewFile returns false and leaves an existing file untouched, so an existing name
        // still yields a usable File.
        myFile.createNewFile();
        return myFile;

    }

    public boolean exists(String filename) {
        File myFile = new File(rootPath + filename);
        return myFile.exists();
    }

    public File saveStream(String directory, String filename, InputStream in) {


        // Null is returned if the file could not be created or fully written; a partly written
        // file is deleted.
        File file = null;
        OutputStream out = null;


        try {
            createDirectory(directory);
            // The two names are joined without a separator, so directory must end with "/":
            // "audio/" plus "a.amr" gives rootPath + "audio/a.amr".
            file = createFile(directory+filename);
            //overwrite the file
            out = new FileOutputStream(file);
            byte buf[]=new byte[1024*4];
            int len;
            while((len=in.read(buf))!=-1){
                out.write(buf, 0, len);
            }
            out.flush();
        } catch (IOException e) {

            e.printStackTrace();
            if (file != null)
                file.delete();
            file = null;
        } finally {
            try {
                // out is still null if the failure came before the stream was opened; the
                // NullPointerException branch absorbs that case. The input stream is not closed
                // here and stays with the caller.
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

}
