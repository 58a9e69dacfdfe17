/*
 * Shows lottery draws as a number matrix inside a NetBeans window, drawing each row through a
 * selectable NumberMatrixLayout. createContent builds the model and table from the current draws
 * and registers this component as the model's listener. createStatusBarContent builds the layout
 * combo, action buttons and zoom control, and reads the table, so the table must already exist.
 * The shared NumberHighlightProvider from the current lottery holds the highlights. Both its
 * property changes and table model changes go through enableActions, which turns the filter and
 * summary actions on only when highlights and rows exist.
 */
package com.cyleno.wn.ui;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.ui.api.ExportsSupport;
import com.cyleno.ui.api.NumberHighlightProvider;
import com.cyleno.ui.api.NumberMatrixLayout;
import com.cyleno.ui.impl.ExportsImpl;
import com.cyleno.ui.impl.MatrixTable;
import com.cyleno.ui.impl.NumberMatrixLayoutManager;
import com.cyleno.wn.WinningNumbersImpl;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.openide.util.HelpCtx;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.util.WeakListeners;
import org.openide.util.lookup.InstanceContent;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

final class MatrixTopComponent extends AbstractTopComponent implements TableModelListener {


  /**
   * Replaced together with model whenever the draw filter changes; model always holds the instance
   * this component listens to, so the old one can be detached.
   */
  private MatrixTable table;
  private DrawTableModel model;
  /**
   * Created lazily once and reused if the status bar is rebuilt; comboLayout, by contrast, is
   * recreated on every createStatusBarContent call.
   */
  private JButton btnFilter, btnSummary, btnHighlightSelection;
  private JComboBox comboLayout;


  /**
   * Lazily created and disabled at first; only enableActions turns them on, and the toolbar
   * buttons and popup menu share these same instances and their enabled state.
   */
  private Action filterAction, summaryAction;
  /**
   * Held in a field because the highlighter only receives a WeakListeners wrapper; this strong
   * reference keeps the listener alive as long as the component itself.
   */
  private PropertyChangeListener highlightListener;

  
  private static MatrixTopComponent instance;
  
  /**
   * Identifier under which the window system registers this component; findInstance looks it up by
   * this value.
   */
  private static final String PREFERRED_ID = "WnMatrixTopComponent";
  
  private MatrixTopComponent() {
    setName(NbBundle.getMessage(MatrixTopComponent.class, "CTL_MatrixTopComponent"));
    setToolTipText(NbBundle.getMessage(MatrixTopComponent.class, "HINT_MatrixTopComponent"));
    setIcon(ImageUtilities.loadImage("com/cyleno/wn/resources/matrix_wn.png", true));
    
  }
  
  /**
   * Gets default instance. Do not use directly: reserved for *.settings files only,
   * i.e. deserialization routines; otherwise you could get a non-deserialized instance.
   * To obtain the singleton instance, use {@link #findInstance}.
   */
  public static synchronized MatrixTopComponent getDefault() {
    // Creates the singleton on first call; synchronized so concurrent callers cannot create two
    // instances.
    if (instance == null) {
      instance = new MatrixTopComponent();
    }
    return instance;
  }
  
  /**
   * Obtain the MatrixTopComponent instance. Never call {@link #getDefault} directly!
   */
  public static synchronized MatrixTopComponent findInstance() {
    // Prefers the instance the window system knows, falling back to getDefault when nothing is
    // registered under the ID or the registered component is another type.
    TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
    if (win == null) {
      Logger.getLogger(MatrixTopComponent.class.getName()).warning(
              "Cannot find " + PREFERRED_ID + " component. It will not be located properly in the window system.");
      return getDefault();
    }
    if (win instanceof MatrixTopComponent) {
      return (MatrixTopComponent)win;
    }
    Logger.getLogger(MatrixTopComponent.class.getName()).warning(
            "There seem to be multiple components with the '" + PREFERRED_ID + 
            "' ID. That is a potential source of errors and unexpected behavior.");
    return getDefault();
  }

  /** replaces this in object stream */
  @Override
  public Object writeReplace() {
    // Serialization writes a helper instead of this component, and the helper's readResolve
    // returns the singleton.
    return new ResolvableHelper();
  }
  
  @Override
  protected String preferredID() {
    return PREFERRED_ID;
  }

  @Override
  protected Component createContent() {

    final WinningNumbersImpl wn = getWinningNumbers();

    final NumberHighlightProvider highlighter = getNumberHighlighter();
    // Without a highlighter provider in the current lottery, no table is built and null is
    // returned as the content.
    if (null != highlighter) {
      // Registered through a weak wrapper tied to this component, so the highlighter does not keep
      // the window reachable.
      highlighter.addPropertyChangeListener(WeakListeners.propertyChange(getNumberHighlightListener(), this));
      // Detaches from a previous model before replacing it, so a stale model can no longer trigger
      // enableActions.
      if (null != model) model.removeTableModelListener(this);
      model = DrawTableModel.createMatrixModel(getDrawConfig(), wn.getDraws());
      model.addTableModelListener(this);
      // Starts with the draw configuration's default layout; the layout combo and popup menu
      // change it later through setMatrixLayout.
      table = new MatrixTable(getDrawConfig(), NumberMatrixLayout.getDefault(getDrawConfig()), highlighter, model);
      // A fresh row sorter per model, since a sorter is bound to the model it was created for.
      table.setRowSorter(DrawTableModel.createRowSorter(model));
      JScrollPane tableScroll = new JScrollPane(table);
      tableScroll.setBorder(BorderFactory.createEmptyBorder());
      // Paints the viewport like the table so the empty area below the last row matches the rows.
      tableScroll.getViewport().setBackground(UIManager.getDefaults().getColor("Table.background")); 
      ExportsSupport.makePrintableOnly(NbBundle.getMessage(MatrixTopComponent.class, "Export_WN_Matrix"), table);

      table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

        @Override
        public void valueChanged(ListSelectionEvent e) {
          // Ignores intermediate events during a drag, so selection handling runs once when the
          // selection settles.
          if (e.getValueIsAdjusting()) return;
          drawSelectionChanged(getSelectedDrawIndexes());
          btnHighlightSelection.setEnabled(table.getSelectedRowCount() > 0);
        }
      });

      // Checks the popup trigger on both press and release, because Swing platforms differ in
      // which of the two events reports it. The point is converted to this component's coordinates
      // because showPopupMenu shows the menu relative to this.
      MouseAdapter popupAdapter = new MouseAdapter() {

        @Override
        public void mouseReleased(MouseEvent e) {
          if (e.isPopupTrigger()) {
            e.consume();
            showPopupMenu(SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), MatrixTopComponent.this));
          }

        }

        @Override
        public void mousePressed(MouseEvent e) {
          if (e.isPopupTrigger()) {
            e.consume();
            showPopupMenu(SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), MatrixTopComponent.this));
          }
        }

      };
      table.addMouseListener(popupAdapter);
      // Also listens on the scroll pane, so right-clicking the empty area below the rows opens the
      // menu too.
      tableScroll.addMouseListener(popupAdapter);
      bindDefaultActions(table);

      return tableScroll;
    } else {
      return null;
    }
  }

  @Override
  protected Component createStatusBarContent() {
    if (null == btnFilter) {
      btnFilter = new JButton(getFilterAction());
      btnFilter.setFocusable(false);
    }
    if (null == btnSummary) {
      btnSummary = new JButton(getSummaryAction());
      btnSummary.setFocusable(false);
    }
    if (null == btnHighlightSelection) {
      btnHighlightSelection = new JButton(NbBundle.getMessage(MatrixTopComponent.class, "Btn_Highlight_Selection"));
      btnHighlightSelection.setEnabled(false);
      btnHighlightSelection.setFocusable(false);
      btnHighlightSelection.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
          higlightCurrentSelection();
        }
      });
    }
    // A new combo and layout list model on each call; the listener below applies the chosen layout
    // to the table.
    comboLayout = new JComboBox(createLayoutModel());
    comboLayout.addItemListener(new ItemListener() {

      @Override
      public void itemStateChanged(ItemEvent e) {
        // Item listeners get a DESELECTED and a SELECTED event per change; only the SELECTED one
        // is acted on. A null selection falls back to the default layout and reselects it in the
        // combo.
        if (e.getStateChange() == ItemEvent.SELECTED) {
          NumberMatrixLayout layout = (NumberMatrixLayout)comboLayout.getSelectedItem();
          if (null == layout) {
            layout = NumberMatrixLayout.getDefault(getDrawConfig());
            comboLayout.setSelectedItem(layout);
          }
          table.setMatrixLayout(layout);
        }
      }
    });

    JToolBar toolbar = new JToolBar();
    toolbar.setFocusable(false);
    toolbar.setFloatable(false);

    toolbar.add(new JLabel(NbBundle.getMessage(MatrixTopComponent.class, "Lbl_Matrix_Layout")));
    toolbar.add(comboLayout);
    toolbar.addSeparator(new Dimension(5,5));
    toolbar.addSeparator();
    toolbar.add(btnFilter);
    toolbar.add(btnSummary);
    toolbar.add(btnHighlightSelection);
    toolbar.addSeparator();
    toolbar.addSeparator(new Dimension(5,5));
    // Needs table to exist already, so createContent must have produced it before this runs.
    toolbar.add(table.createZoomControl());
    toolbar.setOpaque(false);

    return toolbar;

  }

  @Override
  protected void onDrawFilterChanged(List<Draw> filteredDraws) {
    // Same replacement sequence as in createContent: detach, rebuild from the filtered draws,
    // reattach, then give the table the new model and a matching sorter.
    if (null != model) model.removeTableModelListener(this);
    model = DrawTableModel.createMatrixModel(getDrawConfig(), filteredDraws);
    model.addTableModelListener(this);
    table.setModel(model);
    table.setRowSorter(DrawTableModel.createRowSorter(model));
  }

  @Override
  protected DrawTableModel getModel() {
    return model;
  }

  @Override
  protected JTable getTable() {
    return table;
  }


  private ComboBoxModel createLayoutModel() {
    return NumberMatrixLayoutManager.getDefault().createLayoutListModel(getDrawConfig());
  }

  @Override
  protected InstanceContent createActivatedNodeContent() {
    InstanceContent ic = super.createActivatedNodeContent();
    NumberHighlightProvider highlighter = getNumberHighlighter();
    if (null != highlighter) {
      ic.add(highlighter);
    }
    return ic;
  }

  private void enableActions() {
    int currentHighlight = getCurrentHighlightCount();
    // Both conditions must hold: for example, three highlighted numbers but a model with zero rows
    // leaves filter and summary disabled.
    boolean enable = (currentHighlight > 0 && null != model && model.getRowCount() > 0);
    getFilterAction().setEnabled(enable);
    getSummaryAction().setEnabled(enable);
  }

  private NumberHighlightProvider getNumberHighlighter() {
    // Looked up anew on each call from the current lottery; callers must handle a null result.
    return Lottery.getCurrent().getLookup().lookup(NumberHighlightProvider.class);
  }

  private PropertyChangeListener getNumberHighlightListener() {
    if (null == highlightListener) {
      highlightListener = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
          enableActions();
        }
      };
    }
    return highlightListener;
  }

  private Action getFilterAction() {
    if (null == filterAction) {
      filterAction = new AbstractAction() {

        @Override
        public void actionPerformed(ActionEvent e) {
          // Deferred with invokeLater so the click's event handling returns before filtering
          // starts.
          SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
              filterTickets();
            }
          });
        }
      };
      filterAction.setEnabled(false);
      filterAction.putValue(Action.NAME, NbBundle.getMessage(MatrixTopComponent.class, "Btn_Filter"));

    }
    return filterAction;
  }

  private Action getSummaryAction() {
    if (null == summaryAction) {
      summaryAction = new AbstractAction() {

        @Override
        public void actionPerformed(ActionEvent e) {
          SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
              calculateSummary();
            }
          });
        }
      };
      summaryAction.setEnabled(false);
      summaryAction.putValue(Action.NAME, NbBundle.getMessage(MatrixTopComponent.class, "Btn_Match_Summary"));

    }
    return summaryAction;
  }

  /**
   * Clears the highlights once, then adds highlights for every selected draw, so the result covers
   * all of them. Each draw becomes a ticket. Each shape of the layout that the ticket fills
   * highlights its number in every pool the shape lists. For example, two selected draws that fill
   * shapes 2 and 5 highlight the numbers of both shapes.
   */
  private void higlightCurrentSelection() {
    int[] selIndexes = getSelectedDrawIndexes();
    NumberHighlightProvider highlighter = getNumberHighlighter();
    NumberMatrixLayout layout = (NumberMatrixLayout)comboLayout.getSelectedItem();
    // Beeps instead of changing highlights when there is no provider, no selected row or no
    // layout.
    if (null == highlighter || selIndexes.length == 0 || null == layout) {
      // nothing to highlight
      Toolkit.getDefaultToolkit().beep();
    } else {
      highlighter.clear();
      for (int i=0; i<selIndexes.length; i++) {
        Ticket t = WinningNumbersImpl.draw2ticket(getDrawAt(selIndexes[i]));
        for (int j=0; j<layout.getShapeCount(); j++) {
          if (layout.isShapeFilled(j, t)) {
            int number = layout.getNumberAt(j);
            String[] pools = layout.getPoolsAt(j);
            for (int k=0; k<pools.length; k++) {
              highlighter.setHighlighted(number, pools[k], true);
            }
          }
        }
      }
    }
  }

  /**
   * Returns 0 when the combo has no layout or no highlighter provider exists; otherwise the layout
   * counts the provider's highlights.
   */
  private int getCurrentHighlightCount() {
    int result = 0;
    NumberMatrixLayout layout = (NumberMatrixLayout)comboLayout.getSelectedItem();
    if (null != layout) {
      NumberHighlightProvider highlighter = getNumberHighlighter();
      if (null != highlighter) {
        result = layout.countHighlights(highlighter);
      }
    }
    return result;
  }


  /**
   * Rebuilt on every trigger, so the radio marks and enabled states reflect the current selection,
   * highlights and layout.
   */
  private void showPopupMenu(final Point p) {
    // create popup menu
    JPopupMenu menu = new JPopupMenu();
    NumberMatrixLayout[] layouts = NumberMatrixLayout.getLayouts(getWinningNumbers().getDrawConfig());
    JMenu layoutsMenu = new JMenu(NbBundle.getMessage(MatrixTopComponent.class, "Popup_Matrix_Layout"));
    for (int i=0; i<layouts.length; i++) {
      final NumberMatrixLayout nml = layouts[i];
      JRadioButtonMenuItem item = new JRadioButtonMenuItem(nml.getDisplayName());
      item.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
          // Sets the table layout directly and also updates the combo model so the toolbar shows
          // the same choice.
          table.setMatrixLayout(nml);
          comboLayout.getModel().setSelectedItem(nml);
        }
      });
      // The radio mark is set by comparing display names with the text of the combo's current
      // item.
      item.setSelected(nml.getDisplayName().equals(comboLayout.getSelectedItem().toString()));
      layoutsMenu.add(item);
    }
    menu.add(layoutsMenu);
    // Adds the shared action fields, so these items follow the enabled state set by enableActions;
    // only the menu item texts differ from the toolbar.
    menu.add(filterAction).setText(NbBundle.getMessage(MatrixTopComponent.class, "Popup_Remove_Matching_Tickets"));
    menu.add(summaryAction).setText(NbBundle.getMessage(MatrixTopComponent.class, "Popup_Match_Summary"));

    Action a = new AbstractAction(NbBundle.getMessage(MatrixTopComponent.class, "Popup_Highlight_Selection")) {

      @Override
      public void actionPerformed(ActionEvent e) {
        higlightCurrentSelection();
      }
    };
    // Mirrors the toolbar button: highlighting the selection needs at least one selected row.
    a.setEnabled(table.getSelectedRowCount() > 0);
    menu.add(a);

    // enable clear highlights only if something has been highlighted
    a = new AbstractAction(NbBundle.getMessage(MatrixTopComponent.class, "Popup_Clear_Highlight")) {

      @Override
      public void actionPerformed(ActionEvent e) {
        getNumberHighlighter().clear();
      }
    };
    // Counted through the selected layout, so highlights the layout does not count leave this
    // disabled.
    a.setEnabled(getCurrentHighlightCount() > 0);
    menu.add(a);
    menu.addSeparator();
    menu.add(new AbstractAction(NbBundle.getMessage(MatrixTopComponent.class, "Lbl_PRINT")) {

      @Override
      public void actionPerformed(ActionEvent e) {
        ExportsImpl.getDefault().print();
      }
    });
    // Shown relative to this component, which is why callers convert event points into its
    // coordinates.
    menu.show(this, p.x, p.y);
  }

  private void filterTickets() {
    NumberHighlightProvider highlightProvider = getNumberHighlighter();
    if (null == highlightProvider) {
      Toolkit.getDefaultToolkit().beep();
    } else {
      // Receives the whole current model, while the summary below receives only
      // model.getVisibleDraws().
      NumberHighlightFilterPanel filterPanel = new NumberHighlightFilterPanel(
              getWinningNumbers(),
              (NumberMatrixLayout)comboLayout.getSelectedItem(),
              highlightProvider,
              model);
      filterPanel.showDialog();
    }
  }

  private void calculateSummary() {
    NumberHighlightProvider highlightProvider = getNumberHighlighter();
    if (null == highlightProvider) {
      Toolkit.getDefaultToolkit().beep();
    } else {
      NumberHighlightMatchSummaryPanel summaryPanel = new NumberHighlightMatchSummaryPanel(
              getWinningNumbers(),
              (NumberMatrixLayout)comboLayout.getSelectedItem(),
              highlightProvider,
              model.getVisibleDraws());
      summaryPanel.showDialog();
    }
  }

  @Override
  public void tableChanged(TableModelEvent e) {
    enableActions();
  }

  @Override
  public HelpCtx getHelpCtx() {
    // Help context identified by the class's fully qualified name.
    return new HelpCtx("com.cyleno.wn.ui.MatrixTopComponent");
  }

  final static class ResolvableHelper implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Called during deserialization in place of this helper, so deserializing always yields the
     * shared instance from getDefault.
     */
    public Object readResolve() {
      return MatrixTopComponent.getDefault();
    }
  }
}
