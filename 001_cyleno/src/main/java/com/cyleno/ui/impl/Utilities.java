/*
 * Static helpers for a Swing and NetBeans platform lottery UI: sizing and coloring ticket number
 * fields, seeding a ticket with starting numbers, storing settings in Preferences, reading
 * per-column presentation hints, building buttons, separators and icons, zipping the current
 * lottery directory into a backup, and playing a notification sound. The last-used folder and
 * decimal places live under a node built by nodeForClass on the current Lottery's preferences,
 * while thread count, buffer size and cache limits use the module's preferences. The setters shown
 * here clamp values before storing them. backupCurrentLottery asks for a target file and then
 * hands off to backupLottery, which writes each file through addZipEntry. playSound tries the
 * user's clip first, falls back to a bundled sound, and switches sound off in the preferences when
 * playback fails.
 */
package com.cyleno.ui.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.license.License;
import com.cyleno.ui.api.NumberColoring;
import com.cyleno.ui.api.PresentationHints;
import com.cyleno.ui.support.BusyToggleButton;
import com.cyleno.ui.support.MultiCheckTable;
import com.cyleno.ui.support.ScrollablePanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.JTextComponent;

import org.netbeans.api.javahelp.Help;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileChooserBuilder;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;
import org.openide.util.Parameters;
import org.openide.windows.WindowManager;

/**
 * Holds only static members; the private constructor prevents instances.
 */
public class Utilities {

  private Utilities() {
  }


  /**
   * Counts the decimal digits of the config's max number, capped at 5: 49 gives 2, 999 gives 3,
   * and 12000 or anything larger gives 5. Values below 10, including zero and negatives, keep the
   * initial 1.
   */
  public static int countDigitsInMaxNumber(TicketConfig config) {
    int res = 1;


    int maxNumber = config.getMaxNumber();
    if (maxNumber >= 10000) {
      res = 5;
    } else if (maxNumber >= 1000) {
      res = 4;
    } else if (maxNumber >= 100) {
      res = 3;
    } else if (maxNumber >= 10) {
      res = 2;
    }


    return res;

  }

  /**
   * Measures a text field holding one more zero than the digit count, so a max of 49 measures
   * "000" and leaves a spare character of room. Creating a JTextField on each call makes the width
   * follow the current look and feel's font and insets; the result is never below 10 pixels.
   */
  public static int getPreferredTicketNumberFieldWidth(TicketConfig config) {
    int digits = countDigitsInMaxNumber(config);

    StringBuilder text = new StringBuilder("0");
    for (int i = 0; i < digits; i++) {
      text.append("0");
    }

    return Math.max(10, new JTextField(text.toString()).getPreferredSize().width);
  }


  /**
   * Horizontal gap in pixels between adjacent ticket number fields.
   */
  public static int getTicketNumberFieldDistance() {
    return 5;
  }

  /**
   * Gap in pixels before the first bonus number field, three times the normal field gap.
   */
  public static int getFirstBonusNumberFieldDistance() {
    return 15;
  }

  public static Color toMaskedColor(Color c) {
    return toBrighterOrDarkerColor(c);
  }

  /**
   * Chooses by the summed RGB value: a sum above 390 (the maximum is 765) counts as light and is
   * darkened, so white at 765 darkens, while (100,100,100) at 300 is brightened. Null is treated
   * as white and therefore yields a darker white.
   */
  public static Color toBrighterOrDarkerColor(Color c) {
    if (null == c) {
      c = Color.white;
    }

    int colSum = c.getBlue() + c.getGreen() + c.getRed();
    return colSum > 390 ? c.darker() : c.brighter();

  }

  /**
   * Creates an empty buffer from the factory, fills its main and bonus arrays in place with
   * ascending starting values, and then converts the buffer to a Ticket.
   */
  public static Ticket createInitializedTicket(TicketFactory factory) {
    TicketBuffer buffer = factory.createTicketBuffer();

    TicketConfig config = factory.getTicketConfig();

    int[] mainNumbers = buffer.getMainNumbers();
    int[] bonusNumbers = buffer.getBonusNumbers();

    fillInitialTicketNumbers(config, mainNumbers, bonusNumbers);

    return buffer.toTicket();
  }

  /**
   * Gives consecutive values per number pool, so no two positions that share a pool get the same
   * value. The first position of a pool starts at getMinNumber for main numbers or getMinBonus(i)
   * for bonus numbers, and later positions continue from the pool's last value + 1. For example,
   * main pools A,A,A with min 1 give 1,2,3; a bonus in pool A then gets 4, while a bonus in its
   * own pool B gets its minimum. One counter map serves both loops, so main positions are always
   * numbered first.
   */
  public static void fillInitialTicketNumbers(TicketConfig config, int[] mainNumbers, int[] bonusNumbers) {
    Map<String, Integer> poolCounters = new HashMap<String, Integer>();

    for (int i = 0; i < mainNumbers.length; i++) {
      String poolId = config.getMainNumberPoolId(i);

      int number = -1;

      if (null == poolCounters.get(poolId)) {
        number = config.getMinNumber();
      } else {
        number = poolCounters.get(poolId).intValue();
      }

      mainNumbers[i] = number;

      // Records the next free value for this pool.
      poolCounters.put(poolId, number + 1);
    }

    for (int i = 0; i < bonusNumbers.length; i++) {
      String poolId = config.getBonusNumberPoolId(i);

      int number = -1;

      if (null == poolCounters.get(poolId)) {
        number = config.getMinBonus(i);
      } else {
        number = poolCounters.get(poolId).intValue();
      }

      bonusNumbers[i] = number;

      poolCounters.put(poolId, number + 1);
    }
  }

  /**
   * Uses a fixed width of 100; the height is a label's preferred height plus a horizontal progress
   * bar's, which is room for one text line and one bar under the current look and feel.
   */
  public static void adjustProgressPanelPreferredSize(JPanel progressPanel) {
    int prefW = 100;

    int prefH = new JLabel("dummy").getPreferredSize().height
        + new JProgressBar(JProgressBar.HORIZONTAL).getPreferredSize().height;

    progressPanel.setPreferredSize(new Dimension(prefW, prefH));
  }

  /**
   * Descends one child node per package segment and per outer-class name of cls, leaving out the
   * final simple name; "com.cyleno" is first shortened to "ce". For example,
   * com.cyleno.ui.impl.Utilities becomes ce.ui.impl.Utilities and yields the node path ce/ui/impl.
   * For a nested class X$Y, X becomes a node and Y is dropped. Empty segments, such as those
   * produced by "$$", are skipped.
   */
  public static Preferences nodeForClass(Preferences prefs, Class cls) {
    String className = cls.getName();

    className = className.replaceAll("com\\.cyleno", "ce");

    String[] split = className.split("\\.|\\$");// match dots and dollars

    for (int i = 0; i < split.length - 1; i++) { // do not use last part
      String nodeName = split[i].trim();
      if (!nodeName.isEmpty()) {
        prefs = prefs.node(nodeName);
      }
    }
    return prefs;
  }
  /**
   * Key under the Utilities preferences node; the same constant also serves as the lock shared by
   * the last-folder getter and setter.
   */
  private static final String PROP_LAST_USED_FOLDER = "lastUsedFolder";

  /**
   * Reads the stored path, defaulting to the current lottery's directory. If that path is gone or
   * is not a directory, it falls back to the user's home directory, and the result is normalized
   * through FileUtil.
   */
  public static File getLastUsedFolder() {
    synchronized (PROP_LAST_USED_FOLDER) {
      Lottery lot = Lottery.getCurrent();
      Preferences prefs = lot.getPreferences();


      prefs = nodeForClass(prefs, Utilities.class);

      String name = prefs.get(PROP_LAST_USED_FOLDER, lot.getLotteryDir().getPath());

      File res = new File(name);

      if (!res.exists() || !res.isDirectory()) {
        res = new File(System.getProperty("user.home"));
      }

      res = FileUtil.normalizeFile(res);

      return res;
    }
  }

  /**
   * Ignores null and any path that is not an existing directory, so only a folder that
   * getLastUsedFolder would accept gets stored.
   */
  public static void setLastUsedFolder(File lastUsedFolder) {
    synchronized (PROP_LAST_USED_FOLDER) {
      if (null == lastUsedFolder) {
        return;
      }

      if (!lastUsedFolder.exists() || !lastUsedFolder.isDirectory()) {
        return;
      }

      Preferences prefs = Lottery.getCurrent().getPreferences();


      prefs = nodeForClass(prefs, Utilities.class);

      prefs.put(PROP_LAST_USED_FOLDER, lastUsedFolder.getPath());
    }
  }

  /**
   * Recursively turns off c and every descendant. Text components are made read-only rather than
   * disabled, so they keep their enabled state and their text stays readable.
   */
  public static void disableAll(Component c) {
    if (null == c) {
      return;
    }

    if (c instanceof JTextComponent) {
      ((JTextComponent) c).setEditable(false);
    } else {
      c.setEnabled(false);
    }

    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        disableAll(child);
      }
    }
  }

  /**
   * Returns 1 whenever the license check fails for the current time; otherwise it returns the
   * stored setting, which defaults to 2.
   */
  public static int getExecutionThreadCount() {
    if (!License.isValid(System.currentTimeMillis())) return 1;

    return NbPreferences.forModule(Utilities.class).getInt("ExecutionThreads", 2);

  }

  /**
   * Clamps the count to 1..64 before storing it, so 0 is stored as 1 and 100 as 64.
   */
  static void setExecutionThreadCount(int threadCount) {
    threadCount = Math.max(threadCount, 1);
    threadCount = Math.min(threadCount, 64);

    NbPreferences.forModule(Utilities.class).putInt("ExecutionThreads", threadCount);

  }

  /**
   * Defaults to 10000; setDefaultTicketBufferSize keeps stored values within 100..100000.
   */
  public static int getDefaultTicketBufferSize() {
    return NbPreferences.forModule(Utilities.class).getInt("TicketBufferSize", 10000);
  }

  public static int getMaxTicketCountToCache() {
    return NbPreferences.forModule(Utilities.class).getInt("MaxTicketCountToCache", 100000);
  }

  /**
   * Defaults to 1024 * 1024 = 1048576.
   */
  public static int getMaxFileSizeToCache() {
    return NbPreferences.forModule(Utilities.class).getInt("MaxFileSizeToCache", 1024 * 1024);
  }

  /**
   * Defaults to 1,000,000; no setter in this class writes this key.
   */
  public static int getMaxPackageTicketCountToCache() {
    return NbPreferences.forModule(Utilities.class).getInt("MaxPackageTicketCountToCache", 1000 * 1000);
  }

  /**
   * Sizes the viewport so that at most maxVisibleRows rows show. The width is the table's
   * preferred width, plus 1 under Aqua, plus a vertical scrollbar's width when there are more rows
   * than fit. The height is the visible row count times the single row height, so 30 rows with a
   * max of 10 and a row height of 16 give a height of 160. An empty table gives a height of 0.
   */
  public static void adjustPreferredSize(JScrollPane scroll, JTable table, int maxVisibleRows) {

    Dimension d = table.getPreferredSize();

    if (isAquaLaF()) {
      d.width += 1;
    }

    int rowCount = Math.min(maxVisibleRows, table.getRowCount());

    if (table.getRowCount() > rowCount) {
      // A scrollbar that is never displayed measures the width a vertical bar takes under the
      // current look and feel.
      JScrollBar bar = new JScrollBar(JScrollBar.VERTICAL);

      d.width += bar.getPreferredSize().width;
    }

    d.height = rowCount * table.getRowHeight();

    scroll.getViewport().setPreferredSize(d);
  }

  /**
   * Clamps to 100..100000 before storing, so 50 is stored as 100.
   */
  static void setDefaultTicketBufferSize(int bufferSize) {
    bufferSize = Math.max(bufferSize, 100);
    bufferSize = Math.min(bufferSize, 100000);

    NbPreferences.forModule(Utilities.class).putInt("TicketBufferSize", bufferSize);

  }

  /**
   * The copyArray overloads make shallow copies of the same length, and a null input returns null
   * rather than throwing.
   */
  public static int[] copyArray(int[] src) {
    if (null == src) {
      return null;
    } else {
      int[] res = new int[src.length];
      System.arraycopy(src, 0, res, 0, res.length);
      return res;
    }
  }

  public static long[] copyArray(long[] src) {
    if (null == src) {
      return null;
    } else {
      long[] res = new long[src.length];
      System.arraycopy(src, 0, res, 0, res.length);
      return res;
    }
  }

  public static boolean[] copyArray(boolean[] src) {
    if (null == src) {
      return null;
    } else {
      boolean[] res = new boolean[src.length];
      System.arraycopy(src, 0, res, 0, res.length);
      return res;
    }
  }

  public static double[] copyArray(double[] src) {
    if (null == src) {
      return null;
    } else {
      double[] res = new double[src.length];
      System.arraycopy(src, 0, res, 0, res.length);
      return res;
    }
  }

  /**
   * Only the String references are copied, which is enough because strings are immutable.
   */
  public static String[] copyArray(String[] src) {
    if (null == src) {
      return null;
    } else {
      String[] res = new String[src.length];
      System.arraycopy(src, 0, res, 0, res.length);
      return res;
    }
  }

  /**
   * Uses the platform editor toolbar border when the look and feel defines one; otherwise it draws
   * a 1-pixel bottom line in the controlShadow color.
   */
  public static Border getToolbarBorder() {
    Border b = UIManager.getBorder("Nb.Editor.Toolbar.border");
    if (null == b) {
      b = BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("controlShadow"));
    }
    return b;
  }

  /**
   * Wraps tableMain in a scroll pane and installs tableRowHeader as the row header view, with
   * focus and every kind of selection turned off so it only labels rows. If the row header table
   * has a column header, that header fills the upper-left corner with column reordering disabled.
   */
  public static JScrollPane createGrid(JTable tableMain, JTable tableRowHeader) {
    JScrollPane scroll = new JScrollPane(tableMain);

    tableRowHeader.setBackground(Utilities.getControlBackground());
    tableRowHeader.setFocusable(false);
    tableRowHeader.setRowSelectionAllowed(false);
    tableRowHeader.setColumnSelectionAllowed(false);
    tableRowHeader.setCellSelectionEnabled(false);
    // Sets the viewport background to the table background, so the area below the last row matches
    // the table rather than the panel color.
    scroll.getViewport().setBackground(UIManager.getColor("Table.background"));
    scroll.setRowHeaderView(tableRowHeader);


    if (null != tableRowHeader.getTableHeader()) {
      tableRowHeader.getTableHeader().setReorderingAllowed(false);
      scroll.setCorner(JScrollPane.UPPER_LEFT_CORNER, tableRowHeader.getTableHeader());
    }


    return scroll;
  }

  public static JPanel createScrollablePanel() {
    return new ScrollablePanel();
  }

  /**
   * Single-column form; the varargs overload below takes several checkbox columns.
   */
  public static JTable createMultiCheckTable(int checkBoxColumn) {
    return new MultiCheckTable(checkBoxColumn);
  }

  public static JTable createMultiCheckTable(int ... checkBoxColumns) {
    return new MultiCheckTable(checkBoxColumns);
  }

  /**
   * Reads the Windows desktop property for the active XP style; when the property is absent, as on
   * other platforms, the result is false.
   */
  public static boolean isXPTheme() {
    Boolean isXP = (Boolean)Toolkit.getDefaultToolkit().getDesktopProperty("win.xpstyle.themeActive");
    return isXP == null ? false : isXP.booleanValue();
  }

  public static boolean isAquaLaF() {
    return "Aqua".equals(UIManager.getLookAndFeel().getID());
  }

  /**
   * Aqua takes the explorer view background key, and every other look and feel takes the standard
   * "control" color.
   */
  public static Color getControlBackground() {
    if (isAquaLaF()) {
      return UIManager.getColor("NbExplorerView.background");
    } else {
      return UIManager.getColor("control");
    }
  }

  /**
   * Parses "r,g,b" where any comma, colon, semicolon or hyphen separates the parts, so "255,128,0"
   * and "255;128;0" both work. It returns defaultValue for null or empty input, for anything that
   * does not split into exactly three parts, for a non-integer part, and for a component outside
   * 0..255. Because '-' is a separator, a negative number adds a part and fails the count. Spaces
   * such as "255, 128, 0" fail integer parsing.
   */
  public static Color decode(String value, Color defaultValue) {
    if (null == value || value.isEmpty()) return defaultValue;

    String[] split = value.split(",|:|;|-");

    if (split.length != 3) {
      return defaultValue;
    }

    try {

      int red = Integer.parseInt(split[0]);
      int green = Integer.parseInt(split[1]);
      int blue = Integer.parseInt(split[2]);

      return new Color(red, green, blue);

    } catch (NumberFormatException nfe) {
    } catch (IllegalArgumentException iae) { // value has wrong range for a color component
    }

    return defaultValue;

  }

  /**
   * Writes "r,g,b" with commas, a form decode accepts, and drops alpha. A null color is not
   * accepted.
   */
  public static String encode(Color value) {
    StringBuilder buffer = new StringBuilder(15);

    buffer.append(value.getRed());
    buffer.append(',');
    buffer.append(value.getGreen());
    buffer.append(',');
    buffer.append(value.getBlue());

    return buffer.toString();
  }

  /**
   * Reads the setting from the Utilities node of the current lottery's preferences, defaulting to
   * 2, and clamps it to 0..10 even when the stored value lies outside that range.
   */
  public static int getDecimalPlaces() {
    int val = nodeForClass(Lottery.getCurrent().getPreferences(), Utilities.class).getInt("decimal_places", 2);
    val = Math.max(0, val);
    val = Math.min(val, 10);
    return val;
  }

  /**
   * Clamps to 0..10 before storing, so -3 is stored as 0 and 12 as 10.
   */
  public static void setDecimalPlaces(int value) {
    value = Math.max(0, value);
    value = Math.min(value, 10);
    nodeForClass(Lottery.getCurrent().getPreferences(), Utilities.class).putInt("decimal_places", value);
  }

  /**
   * Only Boolean.TRUE counts; a missing hint or a hint of any other type gives false.
   */
  static boolean isColumnResizable(PresentationHints hints) {
    return Boolean.TRUE.equals(hints.getHint("hint_col_resizable"));
  }

  /**
   * Returns -1 when the hint is missing or not an Integer, so callers must treat -1 as no
   * alignment given.
   */
  static int getHorizontalAlignment(PresentationHints hints) {
    Object alignment = hints.getHint("hint_horizontal_alignment");
    if (alignment instanceof Integer) {
      return (Integer)alignment;
    } else {
      return -1;
    }
  }

  /**
   * Any object is accepted and converted with toString; a missing hint gives null.
   */
  static String getPrototypeValue(PresentationHints hints) {
    Object obj = hints.getHint("hint_prototype");
    return null == obj ? null : obj.toString();
  }

  /**
   * Returns -1 when the hint is missing or not an Integer.
   */
  static int getColumnWidth(PresentationHints hints) {
    Object colWidth = hints.getHint("hint_col_width");
    if (colWidth instanceof Integer) {
      return (Integer)colWidth;
    }
    return -1;
  }

  static boolean isMonospacedFont(PresentationHints hints) {
    return Boolean.TRUE.equals(hints.getHint("hint_monospaced_font"));
  }

  /**
   * Returns null when the hint is missing or is not a TableCellRenderer.
   */
  static TableCellRenderer getTableCellRenderer(PresentationHints hints) {
    Object res = hints.getHint("hint_cell_renderer");
    if (res instanceof TableCellRenderer) {
      return (TableCellRenderer)res;
    } else {
      return null;
    }
  }

  /**
   * Accepts only a String value; anything else, including a missing hint, gives null.
   */
  static String getNumberPoolId(PresentationHints hints) {
    Object pool = hints.getHint("hint_number_pool_id");

    if (pool instanceof String) {
      return pool.toString();
    }

    return null;
  }

  static boolean isTicketNumberValue(PresentationHints hints) {
    // Compares by reference, so the hint must be the very constant object, not an equal copy.
    return hints.getHint("hint_value_type") == PresentationHints.VALUE_TYPE_TICKET_NUMBER;
  }

  /**
   * True for both number pairs and ticket number arrays; isTicketNumberArrayValue below matches
   * only the array type.
   */
  static boolean isNumberArrayValue(PresentationHints hints) {
    Object valueType = hints.getHint("hint_value_type");

    return valueType == PresentationHints.VALUE_TYPE_NUMBER_PAIR
        || valueType == PresentationHints.VALUE_TYPE_TICKET_NUMBER_ARRAY;
  }

  static boolean isTicketNumberArrayValue(PresentationHints hints) {
    Object valueType = hints.getHint("hint_value_type");

    return valueType == PresentationHints.VALUE_TYPE_TICKET_NUMBER_ARRAY;
  }

  /**
   * Acts only when the table's model is an ExtendedTableModel and the column's hints name a number
   * pool. A single ticket-number column gets a selection listener that installs a simple coloring,
   * and a number-array column gets one that installs a frequency coloring; any other value type
   * adds nothing. Each call registers another listener.
   */
  public static void maybeWireNumberColoring(final ExtendedTable table, final int modelColumnIndex, final String coloringTitle) {
    if (!(table.getModel() instanceof ExtendedTableModel)) {
      return;
    }

    PresentationHints hints = ((ExtendedTableModel)table.getModel()).getPresentationHints(modelColumnIndex);

    final String numberPoolId = getNumberPoolId(hints);

    if (null != numberPoolId) {
      if (isTicketNumberValue(hints)) {
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

          public void valueChanged(ListSelectionEvent e) {
            // Skips intermediate events while the selection is still adjusting, so the coloring is
            // built once per settled selection. An empty selection leaves the current coloring in
            // place.
            if (e.getValueIsAdjusting()) {
              return;
            }

            if (table.getSelectedRowCount() < 1) {
              return;
            }

            NumberColoring.setCurrent(table, table.createSimpleNumberColoring(coloringTitle, modelColumnIndex, numberPoolId));
          }
        });
      } else if (isNumberArrayValue(hints)){
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

          public void valueChanged(ListSelectionEvent e) {
            // Same guards as the simple-coloring listener above.
            if (e.getValueIsAdjusting()) {
              return;
            }

            if (table.getSelectedRowCount() < 1) {
              return;
            }

            NumberColoring.setCurrent(table, table.createFrequencyNumberColoring(coloringTitle, modelColumnIndex, numberPoolId));
          }
        });
      }
    }
  }

  /**
   * Styles a BusyToggleButton like the platform's tab buttons. It applies the tab button border
   * when the look and feel defines one, turns off border painting for classic, non-XP Windows on
   * Java 1.5, and gives Aqua the small square variant. The right margin of 20 plus the icon-text
   * gap leaves extra space on the right side.
   */
  public static BusyToggleButton createBusyTabButton(String title) {
    BusyToggleButton button = new BusyToggleButton(title);

    button.setRolloverEnabled(true);

    Border b = UIManager.getBorder("nb.tabbutton.border");
    if (null != b) {
      button.setBorder(b);
    }

    if ("Windows".equals(UIManager.getLookAndFeel().getID()) && !isXPTheme() && System.getProperty("java.version").startsWith("1.5")) {
      button.setBorderPainted(false);
    } else if ("Aqua".equals(UIManager.getLookAndFeel().getID())) {
      button.putClientProperty("JButton.buttonType", "square");//NOI18N
      button.putClientProperty("JComponent.sizeVariant", "small");//NOI18N
    }
    button.setFocusable(true);
    button.setFocusPainted(true);
    button.setMargin(new Insets(2, 4, 2, 20 + button.getIconTextGap()));

    return button;
  }

  /**
   * Returns a new JToolBar.Separator.
   */
  public static JComponent createToolbarSeparator() {
    return SeparatorToolbar.createSeparator();
  }

  private static class SeparatorToolbar
          extends JToolBar {

    public static JComponent createSeparator() {
      return new JToolBar.Separator();
    }
  } // end inner class

  /**
   * Builds a flat button that is never focusable, has no painted border or filled content area,
   * and takes its icons only from the platform's UIManager keys for normal, rollover and pressed
   * states. Rollover is enabled only when a mouseover image exists, and if no key is defined the
   * button has no icon at all.
   */
  public static JButton createAbortProgressButton() {
    JButton abortButton = new JButton();
    abortButton.setBorderPainted(false);
    abortButton.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
    abortButton.setOpaque(false);
    abortButton.setContentAreaFilled(false);
    abortButton.setFocusPainted(false);
    abortButton.setFocusable(false);

    //no default icon

    // overridable UI properties:
    // nb.progress.cancel.icon
    Image img = (Image)UIManager.get("nb.progress.cancel.icon");//NOI18N
    if (null != img) {
      abortButton.setIcon(new ImageIcon(img));
    }
    // nb.progress.cancel.icon.mouseover
    img = (Image)UIManager.get("nb.progress.cancel.icon.mouseover");//NOI18N
    if (null != img) {
      abortButton.setRolloverEnabled(true);
      abortButton.setRolloverIcon(new ImageIcon(img));
    }
    // nb.progress.cancel.icon.pressed
    img = (Image)UIManager.get("nb.progress.cancel.icon.pressed");//NOI18N
    if (null != img) {
      abortButton.setPressedIcon(new ImageIcon(img));
    }

    abortButton.setToolTipText(NbBundle.getMessage(Utilities.class, "Btn_Abort"));
    return abortButton;
  }

  /**
   * ctx must not be null, because Parameters.notNull throws otherwise. When no Help implementation
   * is registered in the default Lookup, a warning is logged instead of failing.
   */
  public static void showHelp(HelpCtx ctx) {
    Parameters.notNull("ctx", ctx);

    Help hlp = Lookup.getDefault().lookup(Help.class);

    if (null != hlp) {
      hlp.showHelp(ctx);
    } else {
      Logger.getLogger(Utilities.class.getName()).log(Level.WARNING, "No Help implementation found.");
    }
  }
  /**
   * Loaded once from module resources when the class is initialized.
   */
  public static final Icon ICON_ERROR = new ImageIcon(ImageUtilities.loadImage("com/cyleno/ui/resources/error.png"));
  public static final Icon ICON_WARNING = new ImageIcon(ImageUtilities.loadImage("com/cyleno/ui/resources/warning.png"));
  public static final Icon ICON_INFO = new ImageIcon(ImageUtilities.loadImage("com/cyleno/ui/resources/info.png"));
  /**
   * Paints nothing but reports 16x16, reserving a blank area of that size.
   */
  public static final Icon ICON_EMPTY = new Icon() {

    public void paintIcon(Component c, Graphics g, int x, int y) {
    }

    public int getIconWidth() {
      return 16;
    }

    public int getIconHeight() {
      return 16;
    }
  };
  /**
   * A triangle 12 pixels wide and 6 rows high, giving a 14x14 icon; the small variant is 5 wide
   * and 3 rows, giving 7x7.
   */
  public static final Icon BIG_DROP_DOWN_ICON = new DropDownIcon(12, 6);

  private static final Icon SMALL_DROP_DOWN_ICON = new DropDownIcon(5, 3);

  /**
   * Paints the given icon, then the small arrow 1 pixel to its right, centered vertically. For a
   * 16x16 icon the result is 16+1+7 = 24 wide and max(16,7) = 16 high, and the arrow starts at y +
   * (16-7)/2 = y + 4.
   */
  public static Icon addDropDownArrow(final Icon icon) {

    return new Icon() {

      public void paintIcon(Component c, Graphics g, int x, int y) {
        icon.paintIcon(c, g, x, y);

        SMALL_DROP_DOWN_ICON.paintIcon(c, g, x + icon.getIconWidth() + 1, y + (icon.getIconHeight() - SMALL_DROP_DOWN_ICON.getIconHeight()) / 2);
      }

      public int getIconWidth() {
        return icon.getIconWidth() + 1 + SMALL_DROP_DOWN_ICON.getIconWidth();
      }

      public int getIconHeight() {
        return Math.max(icon.getIconHeight(), SMALL_DROP_DOWN_ICON.getIconHeight());
      }
    };
  }

  /**
   * Draws a downward-pointing filled triangle one horizontal line per row in the component's
   * foreground color.
   */
  private static class DropDownIcon implements Icon {

    private final int triangleWidth;
    private final int triangleHeight;

    DropDownIcon(int width, int height) {
      triangleWidth = width;
      triangleHeight = height;
    }

    /**
     * Each row starts one pixel further right and ends one pixel further left. For width 12 and
     * height 6, row 0 spans x+1..x+13, row 1 spans x+2..x+12, and row 5 spans x+6..x+8.
     * Antialiasing is switched on whenever the Graphics is a Graphics2D.
     */
    public void paintIcon(Component c, Graphics g, int x, int y) {
      if (g instanceof Graphics2D) {
        Graphics2D g2d = (Graphics2D)g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      }
      g.setColor(c.getForeground());
      int height = c.getHeight();
      c.getWidth();

      int startY = (height - triangleHeight) / 2 + 1;
      if (startY < 0) {
        startY = 0;
      }

      int startX = x + 1;

      if (startX < 0) {
        startX = 0;
      }

      for (int i = 0; i < triangleHeight; i++) {
        g.drawLine(startX, startY, startX + triangleWidth - 2 * i, startY++);
        startX++;
      }
    }

    /**
     * The width is the triangle width plus 2, and the height reuses it so the icon is square, for
     * example 12 giving 14x14.
     */
    public int getIconWidth() {
      return triangleWidth + 2;
    }

    public int getIconHeight() {
      return getIconWidth();
    }
  }

  /**
   * Opens a save dialog that starts in the lottery directory, accepts only files, lists .zip files
   * and folders, and pre-fills "<dirname>_backup.zip". Cancelling writes nothing. An existing
   * target is overwritten only after the user answers Yes. The chosen name is used as is, and no
   * .zip extension is appended.
   */
  public static void backupCurrentLottery() {
    final File lotteryDir = Lottery.getCurrent().getLotteryDir();

    FileChooserBuilder fcb = new FileChooserBuilder("lotteryBackup");//NOI18N
    fcb.setDefaultWorkingDirectory(lotteryDir);
    fcb.forceUseOfDefaultWorkingDirectory(true);
    fcb.setFilesOnly(true);
    fcb.setTitle(NbBundle.getMessage(Utilities.class, "LBL_SelectBackupName"));
    fcb.addFileFilter(new FileFilter() {

      public boolean accept(File f) {
        if (f.isDirectory()) {
          return true;
        }

        return f.isFile() && f.getName().toLowerCase().endsWith(".zip");
      }

      public String getDescription() {
        return NbBundle.getMessage(Utilities.class, "LBL_BackupFiles");
      }
    });


    JFileChooser chooser = fcb.createFileChooser();
    chooser.setSelectedFile(new File(lotteryDir, lotteryDir.getName() + "_backup.zip"));

    if (JFileChooser.APPROVE_OPTION != chooser.showSaveDialog(WindowManager.getDefault().getMainWindow())) {
      return;
    }

    File targetFile = chooser.getSelectedFile();

    if (targetFile.exists()) {
      NotifyDescriptor nd = new NotifyDescriptor.Confirmation(NbBundle.getMessage(Utilities.class, "ASK_OverwriteBackup"));
      if (NotifyDescriptor.YES_OPTION != DialogDisplayer.getDefault().notify(nd)) {
        return;
      }
    }
    backupLottery(lotteryDir, targetFile);
  }

  /**
   * Zips lottery.xml, winningnumbers.db, .settings (recursing if it is a directory) and every
   * readable .playslip file directly inside lotteryDir; missing files are skipped. Entry names are
   * paths relative to lotteryDir and so begin with the file separator, such as "/lottery.xml" on
   * Unix. On success a message is shown later, while an IOException is reported through
   * Exceptions.printStackTrace and not passed to the caller.
   */
  static void backupLottery(File lotteryDir, File targetFile) {
    final String zipDirName = lotteryDir.getAbsolutePath();


    try {
      ZipOutputStream zipper = new ZipOutputStream(new FileOutputStream(targetFile));

      addZipEntry(zipper, new File(lotteryDir, "lottery.xml"), zipDirName);
      addZipEntry(zipper, new File(lotteryDir, "winningnumbers.db"), zipDirName);
      addZipEntry(zipper, new File(lotteryDir, ".settings"), zipDirName);

      // listFiles returns only direct children, so playslips in subfolders are not included.
      for (File f : lotteryDir.listFiles(new java.io.FileFilter() { // add playslips

        public boolean accept(File pathname) {
          return pathname.isFile() && pathname.canRead() && pathname.getName().toLowerCase().endsWith(".playslip");
        }
      })) {
        addZipEntry(zipper, f, zipDirName);
      }

      zipper.close();

      DialogDisplayer.getDefault().notifyLater(new NotifyDescriptor.Message(NbBundle.getMessage(Utilities.class,
          "MSG_LotteryCopiedTo", targetFile.getAbsolutePath())));

    } catch (IOException ioE) {
      Exceptions.printStackTrace(ioE);
    }

  }

  /**
   * Recurses into directories and adds each file found, but never adds entries for the directories
   * themselves. The parent path prefix is stripped only when the absolute path starts with it;
   * otherwise the full absolute path becomes the entry name. Content is copied in 4096-byte chunks
   * until read returns 0 or -1.
   */
  private static void addZipEntry(ZipOutputStream zipper, File fileToAdd, String parentFolderName) throws IOException {
    if (!fileToAdd.exists()) {
      return;
    }

    if (fileToAdd.isDirectory()) {
      File[] children = fileToAdd.listFiles();

      for (File f : children) {
        addZipEntry(zipper, f, parentFolderName);
      }
    } else {
      String entryName = fileToAdd.getAbsolutePath();
      if (entryName.startsWith(parentFolderName)) {
        entryName = entryName.substring(parentFolderName.length());
      }

      zipper.putNextEntry(new ZipEntry(entryName));

      FileInputStream input = new FileInputStream(fileToAdd);

      byte[] buffer = new byte[4096];

      int len;

      while ((len = input.read(buffer)) > 0) {
        zipper.write(buffer, 0, len);
      }

      input.close();
    }
  }
  /**
   * Set once the first bundled-sound failure is logged, so later failures in the same run are not
   * logged again.
   */
  private static boolean soundProblemReported = false;

  /**
   * Does nothing unless the playSounds preference is true. The user's clip is tried first; on any
   * failure other than ThreadDeath it is logged, the soundClip setting is cleared, and playback
   * falls back to the bundled sound. If the bundled sound also fails, the problem is logged at
   * most once per run and playSounds is turned off, so later calls return at once.
   */
  public static void playSound() {
    Preferences prefs = NbPreferences.forModule(Lottery.class);

    if (!prefs.getBoolean("playSounds", false)) return;

    String clipFileName = prefs.get("soundClip", "");

    File clipFile = new File(clipFileName);

    if (clipFile.exists() && clipFile.canRead()) {
      try {
        playSoundFile(clipFile);

        return;
      } catch (ThreadDeath td) {
        // ThreadDeath is rethrown so the Throwable catch below does not swallow a stopped thread.
        throw td;
      } catch (Throwable e) {
        Logger.getLogger(Utilities.class.getName()).log(Level.INFO, "Cannot play selected sound clip.", e);
        prefs.put("soundClip", "");
      }
    }

    try {
      // The resource stream is buffered because AudioSystem.getAudioInputStream needs mark and
      // reset support on a plain InputStream.
      InputStream input = new BufferedInputStream(Utilities.class.getResourceAsStream("/com/cyleno/ui/resources/pop.wav"));
      AudioInputStream stream = AudioSystem.getAudioInputStream(input);
      AudioFormat format = stream.getFormat();
      DataLine.Info info = new DataLine.Info(Clip.class, format);
      Clip clip = (Clip)AudioSystem.getLine(info);
      clip.open(stream);
      clip.start();

    } catch (Exception e) {
      if (!soundProblemReported) {
        soundProblemReported = true;

        Logger.getLogger(Utilities.class.getName()).log(Level.INFO, "Cannot play sounds.", e);

      }
      prefs.putBoolean("playSounds", false);
    }
  }

  /**
   * Opens the file as a Clip and starts it, returning while playback continues. Failures
   * propagate, and playSound uses them to decide on its fallback.
   */
  static void playSoundFile(File input) throws UnsupportedAudioFileException, IOException, LineUnavailableException {
    AudioInputStream stream = AudioSystem.getAudioInputStream(input);
    AudioFormat format = stream.getFormat();
    DataLine.Info info = new DataLine.Info(Clip.class, format);
    Clip clip = (Clip)AudioSystem.getLine(info);
    clip.open(stream);
    clip.start();
  }
} // end of class
