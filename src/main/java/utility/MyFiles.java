/*
 * Writes text into the app's private file area after passing it through
 * CommonFunction.encryptData, and reads it back through CommonFunction.decryptData, with one fixed
 * key constant for both calls. saveData and getData therefore work as a pair. fileExistance and
 * deletefile resolve names inside that same private directory.
 */
package utility;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class MyFiles {

    private static final String key = "YOUR_KEY_HERE_16";

    public static void saveData(Context context, String filename, String data) {
        try {
            // MODE_PRIVATE overwrites any existing file with this name, so each save replaces the
            // previous contents rather than appending.
            FileOutputStream fOut = context.openFileOutput(filename, Context.MODE_PRIVATE);
            OutputStreamWriter osw = new OutputStreamWriter(fOut);
            osw.write(CommonFunction.encryptData(key, data));
            osw.flush();
            osw.close();

        } catch (IOException e) {
            // The error is only printed; nothing is returned or thrown, so the caller gets no
            // signal that the write did not complete.
            e.printStackTrace();
        }
    }

    public static String getData(Context context, String filename) {
        String filedata = "";
        try {
            FileInputStream fis = context.openFileInput(filename);
            InputStreamReader isr = new InputStreamReader(fis);
            char[] inputBuffer = new char[100];
            int charRead;
            // Reads in 100-character chunks until read returns -1 at end of stream; a
            // 250-character file arrives as chunks of 100, 100 and 50.
            while ((charRead = isr.read(inputBuffer)) > 0) {
                // char to string conversion
                String readstring = String.copyValueOf(inputBuffer, 0,
                        charRead);
                filedata += readstring;
                inputBuffer = new char[100];
            }
            isr.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs even when opening or reading failed, in which case whatever was read so far, empty
        // if the file could not be opened, is passed to decryptData.
        String data = CommonFunction.decryptData(key, filedata);

        return data;
    }

    public static boolean fileExistance(Context context, String fname) {

        // getFileStreamPath resolves the name in the directory openFileOutput writes to, so this
        // reports whether saveData has created the file.
        File file = context.getFileStreamPath(fname);
        return file.exists();
    }

    public static boolean deletefile(Context context, String fname) {
        // getFilesDir is that same private directory; delete returns false if the file is absent
        // or could not be removed.
        File file1 = new File(context.getFilesDir(), fname);
        return file1.delete();

    }

}
