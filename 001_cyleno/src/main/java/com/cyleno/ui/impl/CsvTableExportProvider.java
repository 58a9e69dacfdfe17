/*
 * Exports table cells as comma-separated text. The file filter accepts directories and names
 * ending in .csv or .txt. The export task writes each cell's toString text and quotes any text
 * that contains the separator. It puts the separator between cells, a line break after each row
 * and one more after the table.
 */
package com.cyleno.ui.impl;

import com.cyleno.core.api.io.TicketOutputStream;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.filechooser.FileFilter;

import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

public class CsvTableExportProvider extends TableExportProvider {

    private final String separator;

    public CsvTableExportProvider() {
        super(NbBundle.getMessage(CsvTableExportProvider.class, "LBL_CVS_File")); //NOI18N
        // The separator is read once from the module preferences, with "," as the default, so
        // later preference changes only reach new instances.
        separator = NbPreferences.forModule(TicketOutputStream.class).get("textFileOutputFieldSeparator", ","); //NOI18N
    }

    @Override
    public FileFilter getFileFilter() {
        return new FileFilter() {
            @Override
            public boolean accept(File f) {
                // Names are lower-cased first, so "DATA.CSV" also matches.
                return f.isDirectory()
                        || f.getName().toLowerCase().endsWith(getDefaultFileExtension())
                        || f.getName().toLowerCase().endsWith(".txt"); //NOI18N
            }

            @Override
            public String getDescription() {
                return NbBundle.getMessage(CsvTableExportProvider.class, "LBL_CVS_Files"); //NOI18N
            }
        };
    }

    @Override
    public String getDefaultFileExtension() {
        return ".csv"; //NOI18N
    }

    @Override
    protected AbstractExporterTask<BufferedWriter> doCreateExporterTask(String title, File outputFile, JPanel progressPanel) {
        return new AbstractExporterTask<BufferedWriter>(title, outputFile, progressPanel) {
            @Override
            protected BufferedWriter open(File outputFile) throws IOException {
                // FileWriter writes with the platform's default charset.
                return new BufferedWriter(new FileWriter(outputFile));
            }

            @Override
            protected void close(File outputFile) throws IOException {
                exporter.close(); 
            }

            @Override
            protected void exportCell(int targetRow, int targetCol, Object cellValue, boolean isLastInTheRow) throws IOException {
                // A null cell becomes empty text, leaving two separators side by side.
                String text = ""; //NOI18N
                if (null != cellValue) {
                    text += cellValue.toString();
                }

                // With the "," separator, the cell text 1,2 is written as "1,2" in double quotes,
                // so the comma stays inside one field.
                if (text.contains(separator)) {
                    exporter.append('"');
                    exporter.append(text);
                    exporter.append('"');
                } else {
                    exporter.append(text);
                }

                // No separator follows the last cell, so rows do not end with a trailing
                // separator.
                if (!isLastInTheRow) {
                    exporter.append(separator);
                }
            }

            @Override
            protected void nextRow() throws IOException {
                exporter.newLine();
            }

            @Override
            protected int endTable(int targetRow, JTable t, JTable rowTable) throws IOException {
                // The extra line break leaves a blank line after the table, and the row index
                // comes back unchanged.
                exporter.newLine();
                return targetRow;
            }
        };
    }
}
