/*
 * Holds the connection timeouts the application uses, read from a named theme stored under
 * "connection.timeouts" in the global configuration, and builds the preferences panel that edits
 * those themes. One lazily created instance loads the values into a shared static TimeoutsTheme
 * through refresh(), and the Timeouts getters read from that object under the instance lock. The
 * editor lists theme elements, creates and deletes them, binds numeric fields to the selected
 * theme's child elements, and binds a combo box to the ".selected" element, which holds the active
 * theme's name. Once the pane is built, a listener on the root element calls refresh() after each
 * change, so the getters follow edits at once.
 */
package solvitix.prefs;

import java.awt.Component;
import java.text.ParseException;
import java.util.Collection;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;

import solvitix.gui.MenuFactory;
import solvitix.project.TimeoutsTheme;
import solvitix.util.DefaultActionLocale;
import solvitix.util.Language;

import org.dom4j.Element;

import palio.application.Home;
import palio.application.config.CommonPreferences;
import palio.application.config.Configuration;
import palio.application.config.ConfigurationListener;
import palio.application.config.gui.XMLComboBox;
import palio.application.config.gui.XMLControl;
import palio.application.config.gui.XMLControls;
import palio.application.config.gui.XMLList;
import palio.application.gui.Borders;
import palio.application.gui.Control;
import palio.application.gui.Controls;
import palio.application.gui.SpringUtilities;
import palio.application.gui.Swing;
import palio.application.util.ActionBuilder;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

import torn.gui.NumericField;
import torn.gui.input.InputDialog;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.presentation.ObjectPresentation;
import torn.omea.gui.selectors.ListSelector;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.swing.SwingModels;
import torn.omea.net.TimePeriod;
import torn.omea.net.Timeouts;
import torn.omea.utils.JavaUtils;
import torn.util.FormatHandler;
import torn.util.FormatHandlers;
import torn.util.Function;

public class TimeoutsManager implements Timeouts
{
    /**
     * Used both as the configuration path of the timeouts root and as the prefix of every Language
     * text key in this class.
     */
    private static final String ROOT = "connection.timeouts";

    /**
     * Unique instance of this class.
     */
    public static TimeoutsManager instance = null;

    /**
     * Retrieves an instance of this class. The reference
     * is always the same.
     * @return an instance of {@link TimeoutsManager}
     */
    public synchronized static TimeoutsManager getInstance()
    {
        // The method is synchronized on the class, so concurrent first calls cannot create two
        // instances; the constructor has already run refresh() by the time the instance is
        // returned.
        if (instance == null)
            instance = new TimeoutsManager();

        return instance;
    }

    private TimeoutsManager()
    {
        // Loads values before any getter can run, so the first call already returns the selected
        // theme's values or the fallback defaults.
        refresh();
    }

    /**
     * Static state shared by every getter and by refresh(); all of them synchronize on the single
     * instance, so a reader never sees a refresh that is only half done.
     */
    private static final TimeoutsTheme current = new TimeoutsTheme();

    /**
     * Return the initial timeout for authorization.
     */
    public synchronized TimePeriod authorizationTimeout()
    {
        // Each getter delegates to the shared theme object, whose values were last set by
        // refresh().
        return current.authorizationTimeout();
    }

    /**
     * Default operations timeout.
     */
    public synchronized TimePeriod defaultTimeout()
    {
        return current.defaultTimeout();
    }

    /**
     * Maksymalny czas oczekiwania na otrzymanie jakiegokolwiek
     * komunikatu podczas odbioru.
     */
    public synchronized TimePeriod listenNoMessageTimeout()
    {
        return current.listenNoMessageTimeout();
    }

    /**
     * Szacowany czas pomiędzy kolejnymi komunikatami wysyłanymi
     * podczas transmisji.
     */
    public synchronized TimePeriod listenRecallTime()
    {
        return current.listenRecallTime();
    }

    /**
     * Estymowany czas oczekiwania na zakończenie innych połączeń.
     */
    public synchronized TimePeriod waitingForFreeCall()
    {
        return current.waitingForFreeCall();
    }

    /**
     * Each call builds a new editor; the panel, the bindings and the refresh listener are created
     * only when that editor's createPane() runs.
     */
    public CommonPreferences.AbstractConfigurationEditor createConfigurationEditor()
    {
        return new CommonPreferences.AbstractConfigurationEditor(){
            public String getName() {
                return Language.getText(ROOT);
            }

            private Component createThemeEditor(Selector<Configuration.Element> themeSelector)
            {
                // The last argument of each numeric control is the same value refresh() uses as
                // the fallback for that parameter, so the form and the runtime agree when a field
                // is empty.
                final XMLControl name		                    = XMLControls.asXML(Controls.asControl(new JTextField()), FormatHandlers.stringFormatHandler(), null);
                final XMLControl authorizationTimeout	        = XMLControls.asXML(Controls.asControl(new NumericField(Integer.class)), FormatHandlers.integerFormatHandler(), 10000);
                final XMLControl defaultTimeout		            = XMLControls.asXML(Controls.asControl(new NumericField(Integer.class)), FormatHandlers.integerFormatHandler(), 30000);
                final XMLControl listenNoMessageTimeout	        = XMLControls.asXML(Controls.asControl(new NumericField(Integer.class)), FormatHandlers.integerFormatHandler(), 60000);
                final XMLControl listenRecallTime		        = XMLControls.asXML(Controls.asControl(new NumericField(Integer.class)), FormatHandlers.integerFormatHandler(), 5000);
                final XMLControl waitingForFreeCall		        = XMLControls.asXML(Controls.asControl(new NumericField(Integer.class)), FormatHandlers.integerFormatHandler(), 30000);

                // When the list selection changes, every control is rebound to the matching child
                // of the newly selected theme element.
                themeSelector.addObjectSelectionListener(new SelectedObjectListener<Configuration.Element>() {

                    // Creates a missing child so the control always has an element to write into;
                    // with no theme selected it returns null, and the controls are given null.
                    private Configuration.Element getChild(Configuration.Element element, String name)
                    {
                        if (element != null) {
                            Configuration.Element child = (Configuration.Element) element.element(name);
                            if (child != null)
                                return child;
                            else
                                return (Configuration.Element) element.addElement(name);
                        } else
                            return null;
                    }

                    public void selectedObjectChanged(Configuration.Element previous, Configuration.Element next) {
                        name.setElement(getChild(next, "name"));
                        authorizationTimeout.setElement(getChild(next, "authorizationTimeout"));
                        defaultTimeout.setElement(getChild(next, "defaultTimeout"));
                        listenNoMessageTimeout.setElement(getChild(next, "listenNoMessageTimeout"));
                        listenRecallTime.setElement(getChild(next, "listenRecallTime"));
                        waitingForFreeCall.setElement(getChild(next, "waitingForFreeCall"));
                    }
                });

                // Five rows of two columns, one label and one field per row, which matches the ten
                // components in the array.
                return SpringUtilities.makeCompactGrid(5, 2, 8, 4, false, false, new Component[]{
                        new JLabel(Language.getText(ROOT + ".authorizationTimeout")),authorizationTimeout.getPane(),
                        new JLabel(Language.getText(ROOT + ".defaultTimeout")), defaultTimeout.getPane(),
                        new JLabel(Language.getText(ROOT + ".listenNoMessageTimeout")), listenNoMessageTimeout.getPane(),
                        new JLabel(Language.getText(ROOT + ".listenRecallTime")), listenRecallTime.getPane(),
                        new JLabel(Language.getText(ROOT + ".waitingForFreeCall")), waitingForFreeCall.getPane()
                });
            }

            protected Component createPane()
            {
                // The list and the combo both show the "theme" children of this root element.
                final Configuration.Element root = Home.getGlobalConfiguration().getAnyElement(ROOT);
                final XMLList list = new XMLList(new JList<Configuration.Element>());
                final XMLComboBox combo = new XMLComboBox(new JComboBox<Configuration.Element>());
                combo.setContentRoot(root, "theme");
                list.setContentRoot(root, "theme");

                ObjectPresentation<Configuration.Element> content = new AbstractPresentation<Configuration.Element>() {
                    @Override
                    public String getTitle(Configuration.Element object) throws ResultUnavailableException
                    {
                        // A theme's title is the text of its "name" child, or null when there is
                        // no element or it has no name.
                        Element name = object != null ? object.element("name") : null;
                        return name != null ? name.getText() : null;
                    }
                };

                // The same renderer is shared, so the list and the combo both display themes by
                // name.
                ListCellRenderer renderer = SwingModels.createListRenderer(content);
                combo.getPane().setRenderer(renderer);
                list.getPane().setCellRenderer(renderer);

                Control comboControl = Controls.asControl(combo.getPane());
                // The combo's choice is stored as a name: format turns a theme element into its
                // name text, and parse turns a name back into the first theme with that name. For
                // example, choosing a theme named "slow" writes "slow", and parse("slow") scans
                // the themes for it.
                final XMLControl comboXMLControl = XMLControls.asXML(comboControl, new FormatHandler()
                {
                    public String format(Object object)
                    {
                        if (object instanceof Configuration.Element) {
                            Configuration.Element element = (Configuration.Element) object;
                            element = (Configuration.Element) element.element("name");
                            if (element == null)
                                return null;
                            else
                                return element.getText();
                        } else
                            return null;
                    }

                    public Object parse(String name)
                    {
                        for (Object element : root.elements("theme")) {
                            // The first match wins; when no theme carries the name, parse returns
                            // null.
                            if (name.equals(((Configuration.Element) element).element("name").getText()))
                                return element;
                        }
                        return null;
                    }
                }, null);
                // Binds the combo to the same ".selected" element that getSelectedThemeElement()
                // reads.
                comboXMLControl.setElement(Home.getGlobalConfiguration().getAnyElement(ROOT + ".selected"));

                // Not editable, so only the name of a listed theme can be chosen.
                combo.getPane().setEditable(false);

                // The list sits in a scroll pane sized 200 by 200.
                Selector<Configuration.Element> selector = new ListSelector(list.getPane(), Swing.scrollable(list.getPane(), 200, 200), list.getModel(), null);
                DefaultActionLocale locale = new DefaultActionLocale(ROOT + ".theme");
                // Wraps the selector with a small menu that holds the create and delete actions;
                // their texts come from the ROOT.theme keys.
                selector = MenuFactory.appendSmallTopMenu(selector, Language.getText(ROOT), new Object[]{
                        ActionBuilder.action_create(selector, new Function(0){
                            public Object invoke() {
                                // Empty input adds nothing.
                                String name = InputDialog.getUserInput(list.getPane(), CommonsLanguage.getText("input.name"));
                                if (JavaUtils.isEmpty(name))
                                    return null;

                                // Duplicate names are refused with an error, because every lookup
                                // by name takes the first match and a second theme with that name
                                // could never be selected.
                                for (Object element : root.elements("theme")) {
                                    if (name.equals(((Configuration.Element) element).element("name").getText())) {
                                        Messages.showErrorMessage(Language.getText(ROOT + ".theme.there-is-one", name));
                                        return null;
                                    }
                                }
                                // A new theme holds only its name; its timeout children are added
                                // by getChild when it is selected, and until they have values
                                // refresh() uses the defaults.
                                Configuration.Element element = (Configuration.Element) root.addElement("theme");
                                element.addElement("name").setText(name);
                                return element;
                            }

                        }, locale),
                        ActionBuilder.action_delete(selector, new Function(1){
                            @Override
                            public Object invoke(Object selection) {
                                // The selection arrives as a collection; each configuration
                                // element in it is detached from its parent, and any other object
                                // is skipped.
                                Collection removed = (Collection) selection;
                                for (Object o : removed) {
                                    if (o instanceof Configuration.Element)
                                        ((Configuration.Element) o).detach();
                                }
                                return null;
                            }
                        }, locale)
                }, null);

                // Any content change, child addition or child removal under the root reloads the
                // shared timeouts, so saved edits apply without a restart.
                root.addConfigurationListener(new ConfigurationListener() {
                    public void contentChanged(Configuration.Element source) {
                        TimeoutsManager.this.refresh();
                    }

                    public void childAdded(Configuration.Element parent, Configuration.Element child) {
                        TimeoutsManager.this.refresh();
                    }

                    public void childRemoved(Configuration.Element parent, Configuration.Element child) {
                        TimeoutsManager.this.refresh();
                    }
                });

                // The combo for the active theme sits on top, and the theme list and its editor
                // are split side by side below it.
                return Swing.border(Swing.borderVertical(8,
                        Swing.borderHorizontal(8, new JLabel(Language.getText(ROOT + ".selected") + ':'), comboControl.getPane(), null),
                        Swing.splitHorizontal(selector.getPane(), createThemeEditor(selector))
                        , null), Borders.empty8Pixels);
            }
        };
    }

    /**
     * Reads the active theme and sets each timeout from it, falling back per parameter; with no
     * theme selected the values become 10000, 30000, 60000, 5000 and 30000.
     */
    private synchronized void refresh()
    {
        Configuration.Element selected = getSelectedThemeElement();
        current.setAuthorizationTimeout(getTimeoutValue(selected, "authorizationTimeout", 10000));
        current.setDefaultTimeout(getTimeoutValue(selected, "defaultTimeout", 30000));
        current.setListenNoMessageTimeout(getTimeoutValue(selected, "listenNoMessageTimeout", 60000));
        current.setListenRecallTime(getTimeoutValue(selected, "listenRecallTime", 5000));
        current.setWaitingForFreeCall(getTimeoutValue(selected, "waitingForFreeCall", 30000));
    }

    private Configuration.Element getSelectedThemeElement()
    {
        // The element's text is the name of the active theme, and empty text means no theme is
        // chosen.
        Configuration.Element selected = Home.getGlobalConfiguration().getAnyElement(ROOT + ".selected");
        String name = selected.getText();
        if (JavaUtils.isEmpty(name))
            return null;

        for (Object element : Home.getGlobalConfiguration().getAnyElement(ROOT).elements("theme")) {
            if (name.equals(((Configuration.Element) element).element("name").getText()))
                return (Configuration.Element) element;
        }
        // selected theme no longer exists
        selected.setText("");
        return null;
    }

    /**
     * Returns the default when there is no theme, the child is missing, its text is empty, or the
     * text cannot be parsed as an integer. For example, "15000" gives TimePeriod(15000), while
     * "abc" raises ParseException and gives the default.
     */
    private TimePeriod getTimeoutValue(Configuration.Element theme, String parameter, int defaultValue) {
        if (theme == null)
            return new TimePeriod(defaultValue);

        Configuration.Element child = (Configuration.Element) theme.element(parameter);
        if (child == null)
            return new TimePeriod(defaultValue);

        String text = child.getText();
        if (JavaUtils.isEmpty(text))
            return new TimePeriod(defaultValue);

        try {
            return new TimePeriod(((Integer) FormatHandlers.integerFormatHandler().parse(child.getText())).intValue());
        } catch (ParseException e) {
            return new TimePeriod(defaultValue);
        }
    }
}
