/*
 * Reads a local text file into one string of trimmed, non-blank lines, each ending in a newline,
 * for the importer to split later. doLoad fills rawData and returns whether reading succeeded.
 * getRawData returns the empty string until a load has stored something.
 */
package com.cyleno.wn.importer;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.ChangeListener;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;

/**
 * Load draws from a file.
 */
class FileInputSource extends InputSource {

    private final String fileName;
    private String rawData = "";

    public FileInputSource(ChangeListener l, String fileName) {
        super(l);
        this.fileName = fileName;
    }

    @Override
    public String getRawData() {
        return rawData;
    }

    @Override
    protected boolean doLoad() {
        boolean res = false;
        try {

            StringBuilder lines = new StringBuilder();

            BufferedReader reader = new BufferedReader(new FileReader(fileName));
            String line = null;

            while ((line = reader.readLine()) != null) {

                line = line.trim();

                if (!line.isEmpty()){
                    lines.append(line);
                    lines.append("\n");
                }

                // The abort check runs after each kept line, so a cancelled load still closes the
                // reader, publishes the lines read so far as rawData and returns true.
                if (isAborted()) {
                    break;
                }
            }

            reader.close();

            rawData = lines.toString();

            return res = true;

        } catch (FileNotFoundException fnfE) {
            // A missing file is reported to the user by name, and doLoad returns false with
            // rawData left as it was.
            DialogDisplayer.getDefault().notifyLater(new NotifyDescriptor.Message(NbBundle.getMessage(FileInputSource.class, "Err_CannotReadFile", fileName), NotifyDescriptor.ERROR_MESSAGE));
        } catch (IOException ioE) {

            Logger.getLogger(UrlInputSource.class.getName()).log(Level.INFO, null, ioE);

            DialogDisplayer.getDefault().notifyLater(new NotifyDescriptor.Message(NbBundle.getMessage(FileInputSource.class, "Err_ReadFile"), NotifyDescriptor.ERROR_MESSAGE));
        }

        return res;

    }
}
