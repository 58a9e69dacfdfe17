/*
 * Base for exporters that write Swing tables to a file. A provider holds a display name and the
 * export options, and createExporterTask copies those options, together with the tables, into a
 * task that the subclass builds. The task runs as an ExtendedTaskExecutor: it sizes the progress
 * bar from the row counts, opens the output, and writes the main table, optionally with headers
 * and only the selected rows. It then writes the optional bottom table, always without headers and
 * with every row, closes the output and reports success. Values reach the format through
 * exportCell with a running target row index. startTable, endTable, exportHeaders, exportRow and
 * nextRow are hooks a format may override, and every loop stops early once cancellation is
 * requested.
 */
package com.cyleno.ui.impl;

import com.cyleno.core.api.TaskAccessor;
import com.cyleno.ui.api.ExtendedTaskExecutor;

import java.io.File;
import java.io.IOException;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableColumnModel;

import org.openide.util.Parameters;

/**
 * The generic provider for exporting data from extended table models to files of various
 * formats.
 */
public abstract class TableExportProvider {

    private final String displayName;
    /**
     * By default every row is exported and the headers are included.
     */
    private boolean selRowsOnly = false;
    private boolean includeHeaders = true;

    //
    // constructors
    //

    /**
     * Creates new instance of {@code TableExportProvider}.
     * @param displayName the display name of the provider, must not be empty
     */
    protected TableExportProvider(final String displayName) {
        // Rejects a null or empty name with an exception.
        Parameters.notEmpty("displayName", displayName); //NOI18N
        this.displayName = displayName;
    }

    //
    // public usage methods
    //

    public final String getDisplayName() { return displayName; }

    public final void setExportSelectedRowsOnly(final boolean selRowsOnly) { this.selRowsOnly = selRowsOnly; }
    public final boolean isExportSelectedRowsOnly() { return selRowsOnly; }

    public final void setIncludeHeaders(final boolean includeHeaders) { this.includeHeaders = includeHeaders; }
    public final boolean isIncludeHeaders() { return includeHeaders; }

    @Override
    public String toString() {
        return getDisplayName();
    }

    //
    // for developers
    //

    /**
     * @return provides the preferred file filter
     */
    public abstract FileFilter getFileFilter();

    public abstract String getDefaultFileExtension();

    /**
     * Creates abstract exporter coupled with this provider.
     *
     * @param title the name of the task executing in progress bar
     * @param outputFile the target output file being exported
     * @param progressPanel panel to display running progress on
     * @param mainTable the main table being exported
     * @param rowTable the table with row header or {@code null}
     * @param bottomTable the bottom table being exported or {@code null}
     * @param bottomRowTable the table with row header in bottom section or {@code null}
     * @return the abstract exporter instance
     */
    public final ExtendedTaskExecutor<TaskAccessor> createExporterTask(final String title, final File outputFile, final JPanel progressPanel,
            final JTable mainTable, final JTable rowTable, final JTable bottomTable, final JTable bottomRowTable) {
        // The options are read once, here, so changing the provider afterwards does not affect a
        // task that already exists.
        final AbstractExporterTask task = doCreateExporterTask(title, outputFile, progressPanel);
        task.mainTable = mainTable;
        task.rowTable = rowTable;
        task.bottomTable = bottomTable;
        task.bottomRowTable = bottomRowTable;
        task.includeHeaders = isIncludeHeaders();
        task.selectionOnly = isExportSelectedRowsOnly();
        return task;
    }

    /**
     * Integer.MAX_VALUE means no limit; a format may override this, and getMaxColumn, with its own
     * cap.
     */
    protected int getMaxRow() {
        return Integer.MAX_VALUE;
    }
    
    protected int getMaxColumn() {
        return Integer.MAX_VALUE;
    }

    /**
     * The tables and options are assigned only after this returns, so a task constructor cannot
     * use them.
     */
    protected abstract AbstractExporterTask doCreateExporterTask(final String title, final File outputFile, final JPanel progresPanel);

    //
    // internal class
    //

    protected abstract static class AbstractExporterTask<T> extends ExtendedTaskExecutor<TaskAccessor> {

        protected T exporter;
        /**
         * The provider's setting overwrites this default in createExporterTask.
         */
        protected boolean includeHeaders = false;
        protected JTable mainTable;
        protected JTable rowTable;
        protected JTable bottomTable;
        protected JTable bottomRowTable;
        private boolean selectionOnly;
        private final File outputFile;
        private TaskAccessor accessor;

        protected AbstractExporterTask(final String title, final File outputFile, final JPanel progresPanel) {
            super(title, progresPanel, true, null);
            this.outputFile = outputFile;
        }

        @Override
        protected void execute(TaskAccessor accessor) throws IOException {
            this.accessor = accessor;

            // The progress total is the full row count of both tables, even when only the
            // selection is exported. For example, 100 main rows and 20 bottom rows give 120 steps.
            long stepCount = mainTable.getRowCount();
            if (null != bottomTable)
                stepCount += bottomTable.getRowCount();

            initProgress(stepCount);

            exporter = open(outputFile);
            int row = 0;

            // The target row is threaded through both calls. For a main table of 5 rows with
            // headers, the header is written to row 0, the data to rows 1 to 5, and endTable
            // returns 7, so the bottom table starts at row 7 and row 6 stays empty.
            row = exportTable(row, mainTable, rowTable, includeHeaders, selectionOnly);
            if (null != bottomTable)
                row = exportTable(row, bottomTable, bottomRowTable, false, false);

            close(outputFile);

            // Also reached after a cancellation, because the loops just stop early.
            success(null);
        }

        @Override
        protected void stateChanged(final boolean isRunning) {
        }

        protected abstract T open(File outputFile) throws IOException;

        protected abstract void close(File outputFile) throws IOException;

        protected int exportTable(int targetRow, final JTable table, final JTable rowTable, final boolean withHeaders,
                final boolean selectionOnly) throws IOException {
            targetRow = startTable(targetRow, table, rowTable);

            // Headers are written only when they are requested and the table has a header
            // component.
            if (withHeaders && null != table.getTableHeader()) {
                targetRow = exportHeaders(targetRow, table, rowTable);
                nextRow();
            }

            if (selectionOnly) {
                // getSelectedRows returns view indices, and getValueAt also takes view indices, so
                // a sorted view is exported in the order it is shown.
                final int[] selRows = table.getSelectedRows();
                for (int i = 0; i < selRows.length && !isCancelRequested(); i++) {
                    targetRow = exportRow(targetRow, table, rowTable, selRows[i]);
                    nextRow();
                    incrementProgress();
                }
            } else {
                final int rowCount = table.getRowCount();
                for (int i = 0; i < rowCount && !isCancelRequested(); i++) {
                    targetRow = exportRow(targetRow, table, rowTable, i);
                    nextRow();
                    incrementProgress();
                }
            }

            targetRow = endTable(targetRow, table, rowTable);
            return targetRow;
        }

        protected int startTable(int targetRow, final JTable table, final JTable rowTable) throws IOException {
            return targetRow;
        }

        protected int endTable(int targetRow, final JTable table, final JTable rowTable) throws IOException {
            return targetRow + 1;
        }

        protected int exportHeaders(int targetRow, final JTable table, final JTable rowTable) throws IOException {
            int col = 0;
            if (null != rowTable) {
                // A row-header table without a header still gets one empty cell per column, so the
                // data headers stay aligned with the data columns.
                if (null == rowTable.getTableHeader()) {
                    for (int i = 0; i < rowTable.getColumnCount(); i++)
                        exportCell(targetRow, col++, null, false);
                } else {
                    final TableColumnModel model = rowTable.getColumnModel();
                    final int colCount = model.getColumnCount();
                    for (int i = 0; i < colCount && !isCancelRequested(); i++) {
                        final Object value = model.getColumn(i).getHeaderValue();
                        exportCell(targetRow, col++, value, false);
                    }
                }
            }
            final TableColumnModel model = table.getColumnModel();
            final int colCount = model.getColumnCount();
            for (int i = 0; i < colCount && !isCancelRequested(); i++) {
                final Object value = model.getColumn(i).getHeaderValue();
                // lastColumn is true only for the final main-table column; row-header cells always
                // pass false.
                exportCell(targetRow, col++, value, i >= colCount - 1);
            }
            return targetRow + 1;
        }

        protected int exportRow(int targetRow, final JTable table, final JTable rowTable, final int sourceRow) throws IOException {
            int col = 0;
            if (null != rowTable) {
                for (int i = 0; i < rowTable.getColumnCount() && !isCancelRequested(); i++) {
                    // The row-header table is read at the same source row, so it needs at least as
                    // many rows as the main table.
                    final Object value = rowTable.getValueAt(sourceRow, i);
                    exportCell(targetRow, col++, value, false);
                }
            }
            final int colCount = table.getColumnCount();
            for (int i = 0; i < colCount && !isCancelRequested(); i++) {
                final Object value = table.getValueAt(sourceRow, i);
                exportCell(targetRow, col++, value, i >= colCount - 1);
            }
            return targetRow + 1;
        }

        /**
         * A hook called after each header row and each data row; the base version does nothing.
         */
        protected void nextRow() throws IOException {
        }

        protected abstract void exportCell(int row, int column, Object value, boolean lastColumn) throws IOException;

        protected final boolean isCancelRequested() {
            // Returns false until execute has stored the accessor.
            return null != accessor && accessor.isCancelRequested();
        }
    }
}
