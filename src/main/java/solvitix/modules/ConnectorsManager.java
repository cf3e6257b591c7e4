/*
 * Lets the user open SQL consoles on the server's connectors. A background thread fills a set
 * model with connector names and class names from the session. The toolbar button opens a popup
 * list over that set, and picking an entry adds a tab holding a console for that connector. Each
 * console sends its trimmed editor text to the session in a background process and shows either
 * the returned rows or a success line in its table and status label. Syntax styling state is
 * created on first use and shared by every console.
 */
package solvitix.modules;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.StyleContext;

import solvitix.editor.features.SyntaxHighlightingFeature;
import solvitix.main.Module;
import solvitix.project.Session;
import solvitix.util.DefaultActionLocale;
import solvitix.util.Language;

import palio.application.gui.Borders;
import palio.application.gui.CommonTable;
import palio.application.gui.ObjectTransferBorder;
import palio.application.gui.Swing;
import palio.application.util.ActionBuilder;
import palio.application.util.DataFormats;
import palio.application.util.Messages;
import palio.application.util.MonitoredBackgroundProcess;
import palio.connectors.SQLQueryResult;

import torn.dynamic.MethodInvocation;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.Tokenizer;
import torn.gui.ExtendedAction;
import torn.gui.GUIUtils;
import torn.gui.PopupList;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.models.OmeaModels;
import torn.omea.gui.Comparators;
import torn.omea.gui.functions.BeanFunction;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.presentation.MatrixPresentation;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.models.sets.StaticSetModel;
import torn.omea.gui.swing.SwingModels;
import torn.omea.net.NotificationConsumer;
import torn.omea.utils.BackgroundProcess;
import torn.omea.utils.TraceableThread;
import torn.prefs.Preferences;
import torn.util.Property;
import torn.util.ResourceManager;

public final class ConnectorsManager extends Module {

  private static final Preferences syntaxPreferences = Preferences.getGlobalInstance().node("/gui/editor/text-appeareance/syntax");
  private static final Preferences textPreferences = Preferences.getGlobalInstance().node("/gui/editor/text-appeareance");

  public ConnectorsManager(Session session) {
    super(session, "CONNECTORS_MANAGER", Language.getText("connectors.module-title"));
    // The button's action calls showPopup by reflection through the method name, so renaming that
    // method breaks the button.
    Action newPaneAction = ActionBuilder.action_create(null, new MethodInvocation(this, "showPopup"), new DefaultActionLocale("connectors"));
    // Constructing the ConnectorSet starts the download at once; only its model is kept.
    connectorSet = new ConnectorSet().getConnectors();
    // The button is wrapped together with the connector set; the popup is anchored under this
    // wrapper, and the wrapper's height sets the popup's vertical offset.
    newPaneButton = new ObjectTransferBorder(GUIUtils.createToolBarButton(newPaneAction), connectorSet);
    panes = new JTabbedPane();
  }

  public Container createContentPane() {
    return Swing.borderVertical(8,
      Swing.borderHorizontal(8, newPaneButton, null, null),
      panes,
      null
    );
  }

  public void requestFocus() {
  }

  private final ObjectSetModel<ConnectorInfo> connectorSet;
  private final JComponent newPaneButton;
  private final JTabbedPane panes;
  /**
   * Created lazily inside showPopup and read by its listeners; null until the connector set has
   * first become ready.
   */
  private JList connectorList;

  /**
   * Built once and reused; while it is null, showPopup takes the path that builds it.
   */
  private PopupList popup = null;

  public void hidePopup() {
    if (popup != null) {
      popup.hide();
    }
  }

  /**
   * Places the popup directly under the button's bottom edge in screen coordinates, e.g. a button
   * at screen (100, 40) that is 24 pixels high puts the popup at (100, 64). The first call only
   * schedules construction; the list appears on a later pass, and only when the set holds at least
   * one connector.
   */
  public void showPopup() {
    Point buttonPosition = newPaneButton.getLocationOnScreen();
    Point popupLocation = new Point(buttonPosition.x, buttonPosition.y + newPaneButton.getHeight());

    if (popup == null) {
      // build the popup list once the connector set is loaded, then show it
      OmeaModels.invokeWhenReady(connectorSet,
          new Runnable() {
            public void run() {
              // The list sorts entries ascending by their title, which is the connector name, and
              // shows the class name as secondary info.
              @SuppressWarnings("unchecked")
              MatrixPresentation<ConnectorInfo> presentation = new MatrixPresentation<ConnectorInfo>(Spaces.<ConnectorInfo > javaClass(ConnectorInfo.class));
              presentation.setTitle(new BeanFunction(ConnectorInfo.class, "getName"));
              presentation.setInfo(new BeanFunction(ConnectorInfo.class, "getClassName"));
              ListCellRenderer renderer = SwingModels.createListRenderer(presentation);
              ObjectListModel<ConnectorInfo> list = new SetBasedListModel<ConnectorInfo>(connectorSet, presentation.extractTitle(), Comparators.default_ascending);

              connectorList = new JList(SwingModels.createList(list, null));
              connectorList.setCellRenderer(renderer);
              connectorList.addMouseListener(
                  new MouseAdapter() {
                    public void mouseReleased(MouseEvent event) {
                      Object selected = connectorList.getSelectedValue();
                      // Requires the release point to lie inside the list, so a drag that ends
                      // outside it opens nothing.
                      if (selected instanceof ConnectorInfo && connectorList.contains(event.getPoint())) {
                        newTab(((ConnectorInfo) selected).getName());
                        hidePopup();
                      }
                    }
                  }
              );
              connectorList.addKeyListener(
                  new KeyAdapter() {
                    public void keyPressed(KeyEvent event) {
                      int keyCode = event.getKeyCode();

                      // Space and Enter act like a click, so the list can be used from the
                      // keyboard.
                      if (keyCode == KeyEvent.VK_SPACE || keyCode == KeyEvent.VK_ENTER) {
                        Object selected = connectorList.getSelectedValue();
                        if (selected instanceof ConnectorInfo) {
                          newTab(((ConnectorInfo) selected).getName());
                          hidePopup();
                        }
                      }
                    }
                  }
              );

              popup = new PopupList(newPaneButton, connectorList);

              // Calling back now that popup is set reaches the else branch, which shows the list
              // when connectors exist; on an empty set nothing appears.
              showPopup();
            }
          },
          null
      );
    } else if (connectorSet.getObjectCount() > 0) {
      popup.show(popupLocation);
    }
  }

  /**
   * Each pick adds a fresh tab titled with the connector name, so the same connector can have
   * several consoles.
   */
  private void newTab(String connector) {
    panes.addTab(connector,
        createConsole(connector));
  }

  /**
   * Pair of a connector name and its class name, read through the bean getters by the popup
   * presentation.
   */
  public class ConnectorInfo {
    private String name;
    private String className;

    public String getName() {return name;}

    public String getClassName() {return className;}

    public ConnectorInfo(String name, String className) {
      this.name = name;
      this.className = className;
    }

  }

  /**
   * Loads the connector map from the session into a set model on a separate thread and reports the
   * transfer state through that model.
   */
  private class ConnectorSet implements NotificationConsumer {

    public ConnectorSet() {
      connectors = new StaticSetModel<ConnectorInfo>(Spaces.<ConnectorInfo > javaClass(ConnectorInfo.class));
      // Registers under the connectors topic before the first download is started.
      session.registerConsumer("palio.connectors", this);
      subscriptionStarted();
    }

    public StaticSetModel<ConnectorInfo> getConnectors() {return connectors;}
    private final StaticSetModel<ConnectorInfo> connectors;
    /**
     * Non-null while a download runs; read and written under this object's monitor.
     */
    private Thread downloader = null;

    public void consumeNotification(Object object) {
    }

    public void subscriptionStarted() {
      synchronized (this) {
        // Skips the request when a download thread is already running, so at most one download
        // runs at a time.
        if (downloader != null) {
          return;
        }
        downloader = new TraceableThread() {
          public void run() {
            connectors.transferStarted();
            try {
              Map<String, String> result = session.getConnectors();
              // Clears old content before the new entries are added, so a repeated download
              // replaces the list rather than duplicating it.
              connectors.setEmptyContent();
              for (Map.Entry<String, String> entry : result.entrySet()) {
                connectors.addObject(new ConnectorInfo(entry.getKey(), entry.getValue()));
              }
              connectors.transferCompleted();
            } catch (OmeaException e) {
              connectors.transferError(e);
              // On failure the error is recorded on the model before it is marked failed.
              connectors.transferFailed();
            }
            // Cleared under the same lock as the check above, so a later subscriptionStarted can
            // start a new download.
            synchronized (ConnectorSet.this) {
              downloader = null;
            }
          }
        };
        downloader.start();
      }
    }

    public void subscriptionStoped() {
    }

  }

  /**
   * Created for the first console and shared by every later one.
   */
  private StyleContext styleContext;
  private Tokenizer sqlTokenizer;

  /**
   * Builds one console tab: an SQL editor above a result table, a toolbar with the execute action,
   * and a status label below, all inside an 8-pixel empty border.
   */
  private Component createConsole(final String connector) {
    if (styleContext == null) {
      styleContext = SyntaxHighlightingFeature.createStyleContext(syntaxPreferences, textPreferences, disposables);
    }
    if (sqlTokenizer == null) {
      sqlTokenizer = SyntaxHighlightingFeature.getTokenizer("sqlLanguage");
    }

    final Document doc = new SyntaxDocument(styleContext, sqlTokenizer);
    final JEditorPane editor = new JEditorPane();
    editor.setEditorKit(SyntaxHighlightingFeature.createEditorKit());
    editor.setDocument(doc);
    // Starts with no model; the first successful execution installs one.
    final JTable table = new CommonTable((TableModel) null);
    final JLabel status = new JLabel();

    // Bound to Ctrl+Enter; each console gets its own action instance, so each tracks its own
    // running query.
    Action action_executeQuery = new ExtendedAction(
        Language.getText("connectors.execute-query"),
        new Property(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_MASK)),
        new Property(Action.SHORT_DESCRIPTION, Language.getText("connectors.execute-query-description")),
        new Property(Action.SMALL_ICON, ResourceManager.getIcon("small/search-in-database.gif"))
    ) {
      // Latest background run for this console, cancelled when a new one starts.
      private BackgroundProcess executeQuery = null;

      public void actionPerformed(ActionEvent e) {
        // Cancelling the earlier run keeps a slow earlier query from overwriting a newer result.
        if (executeQuery != null) {
          executeQuery.cancel();
        }
        executeQuery = null;
        final String query;
        try {
          // Reads the whole document; a BadLocationException aborts without starting anything.
          query = doc.getText(0, doc.getLength()).trim();
        } catch (BadLocationException e1) {
          return;
        }
        executeQuery = new MonitoredBackgroundProcess("SQL query execution", false, panes, Language.getText("connectors.execute-query-progress")) {
          public void performProcess() throws CanceledException {
            try {
              final TableModel resultModel;
              final String resultStatus;
              // Text starting with "select" in any letter case, after trimming, is fetched as
              // rows; anything else, e.g. "update t set a = 1", goes to schemaExecute and yields
              // only a status line.
              if (query.length() >= 6 && query.regionMatches(true, 0, "select", 0, 6)) {
                final SQLQueryResult result = session.executeSQLquery(connector, query, 1, 100);
                // A run cancelled while the server call was in progress stops here and never
                // touches the table.
                if (isCanceled()) {
                  throw new CanceledException();
                }

                // Status shows the current time, the number of rows received and the total count
                // the result reports.
                resultStatus = DataFormats.timeFormat.format(new Date()) + " - " + Language.getText("connectors.rows-read", String.valueOf(result.data.size()), String.valueOf(result.allCount));
                // Table model reading straight from the result, where each row is an array indexed
                // by column.
                resultModel = new AbstractTableModel() {
                  public int getRowCount() {
                    return result.data.size();
                  }

                  public int getColumnCount() {
                    return result.columnNames.length;
                  }

                  public Object getValueAt(int rowIndex, int columnIndex) {
                    return result.data.get(rowIndex)[columnIndex];
                  }

                  public String getColumnName(int column) {
                    return result.columnNames[column];
                  }

                  // Column types arrive as class names; an unknown name falls back to Object so
                  // the table still renders.
                  public Class<?> getColumnClass(int columnIndex) {
                    try {
                      return Class.forName(result.columnTypes[columnIndex]);
                    } catch (ClassNotFoundException e) {
                      e.printStackTrace();
                      return Object.class;
                    }
                  }
                };

              } else {
                session.schemaExecute(query, connector);
                if (isCanceled()) {
                  throw new CanceledException();
                }

                resultStatus = DataFormats.timeFormat.format(new Date()) + " - " + Language.getText("connectors.operation-successful");
                // An empty model clears any rows left from a previous select.
                resultModel = new DefaultTableModel();

              }

              // Label and table are updated together through executeGUI_ifNotCancelled, so a run
              // cancelled by this point changes neither.
              executeGUI_ifNotCancelled(new Runnable() {
                public void run() {
                  status.setText(resultStatus);
                  table.setModel(resultModel);
                }
              });
            } catch (OmeaException e1) {
              // A server error after cancellation is treated as cancellation, so no error dialog
              // appears for a query the user already replaced.
              if (isCanceled()) {
                throw new CanceledException();
              } else {
                Messages.showErrorMessage(Language.getText("connectors.execute-query-failed"), e1);
              }
            }
          }
        };
        executeQuery.start();
      }
    };
    Object[] actions = new Object[]{
      action_executeQuery,
    };

    return Swing.border(
        Swing.borderVertical(8,
            Swing.toolBar(false, actions),
            Swing.splitVertical(
                Swing.scrollable(editor, 600, 400),
                Swing.scrollable(table, 600, 600)
            ),
            status
        )
        , Borders.empty8Pixels);
  }

}
