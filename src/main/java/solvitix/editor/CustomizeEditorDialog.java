/*
 * Builds a four-tab dialog over the editor preferences under /gui/editor. Each field made by
 * field() reads its key at once and queues a change that writes the field's value back. Syntax
 * styles are edited in the dialog's own style context, loaded from the stored syntax node. Nothing
 * is written until OK, which runs the queued changes in the order the fields were made, exports
 * the styles and closes; Cancel only closes, so its edits are dropped.
 */
package solvitix.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import solvitix.editor.features.ClosingTokenFeature;
import solvitix.editor.features.IndentationFeature;
import solvitix.editor.features.SyntaxHighlightingFeature;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.gui.Borders;
import palio.application.gui.CommonFrame;
import palio.application.util.Utils;

import torn.editor.syntax.customize.SyntaxHighlightingCustomizer;
import torn.prefs.Preferences;

/**
 * Edits the preferences the editor's features read: the text's font and colours, the syntax styles,
 * and the typing and view aids. OK stores them, and the open editors follow.
 */
public class CustomizeEditorDialog extends CommonFrame {

    /**
     * All keys live under this node; the text tab and the syntax page both use its child
     * "text-appeareance", so the styles imported from "text-appeareance/syntax" are exported back
     * to the same node.
     */
    private static final Preferences root = Preferences.getGlobalInstance().node("/gui/editor");

    /**
     * One writer per field, added by field(); each reads its control only when run, so the value
     * written is the one shown when OK is pressed.
     */
    private final List<Runnable> changes = new ArrayList<Runnable>();
    /**
     * A working copy of the styles: the syntax page changes these, and they reach the preferences
     * only through the export on OK.
     */
    private final StyleContext styles = SyntaxHighlightingFeature.createStyleContext();

    public CustomizeEditorDialog(ObjectContentEditor editor, Session session) {
        super(Language.getText("editor.customize"));
        Preferences text = root.node("text-appeareance"), misc = root.node("misc"), features = root.node("features");
        String[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        JTabbedPane tabs = new JTabbedPane();
        // Each field's default picks its kind; the font choice shows and stores the family names
        // themselves, with "Monospaced" as the name looked up when none is stored.
        tabs.addTab(Language.getText("editor.customize.text"), page(
            field(text, "font-family", new String[][]{fonts, fonts, {"Monospaced"}}), field(text, "font-size", 12),
            field(text, "foreground", Color.BLACK), field(text, "background", Color.WHITE),
            field(misc, "selection-foreground", Color.WHITE), field(misc, "selection-background", Color.BLUE)));
        tabs.addTab(Language.getText("editor.customize.syntax"), createSyntaxPage());
        tabs.addTab(Language.getText("editor.customize.typing"), page(
            field(misc, "indent-engine", new String[][]{IndentationFeature.getAvailableIndentEngineNames(), IndentationFeature.getAvailableIndentEngineDescriptions(), {"torn.editor.indent.SimpleIndentEngine"}}),
            field(misc, "closing-token-engine", new String[][]{ClosingTokenFeature.getAvailableClosingTokenEngineNames(), ClosingTokenFeature.getAvailableClosingTokenEngineDescriptions(), {"torn.editor.autoclosing.SimpleClosingTokenEngine"}}),
            field(misc, "tab-size", 4), field(misc, "replace-tabs-with-spaces", false),
            field(features, "auto-text-enabled", true), field(features, "auto-text-html", true), field(features, "auto-text-plsql", true),
            field(root.node("behavior"), "smart-home-key-enabled", true), field(root.node("behavior"), "code-completion-enabled", true)));
        tabs.addTab(Language.getText("editor.customize.view"), page(
            field(misc, "line-numbering-enabled", false), field(misc, "line-numbering-color", Color.GRAY), field(misc, "line-wrap-enabled", false),
            field(misc, "highlight-line-at-cursor-enabled", false), field(misc, "highlight-line-at-cursor-color", Color.YELLOW),
            field(features, "text-block-collapsing-enabled", true), field(features, "text-block-collapsing-color", Color.GRAY),
            field(features, "text-block-collapsing-script", true), field(features, "text-block-collapsing-tags", true),
            field(features, "text-block-collapsing-tag-list", ""),
            field(features, "marker-enabled", true), field(features, "marker-color", Color.RED),
            field(root.node("search"), "highlight-matching-text-enabled", true), field(root.node("search"), "highlight-matching-text-color", Color.YELLOW),
            field(root.node("refactor"), "highlight-not-existing-methods", true)));

        JButton ok = new JButton(Language.getText("editor.customize.ok")), cancel = new JButton(Language.getText("editor.customize.cancel"));
        // OK is the only place preferences are written: each queued writer puts its key, then the
        // style copy is exported.
        ok.addActionListener(e -> {
            for (Runnable change : changes)
                change.run();
            SyntaxHighlightingFeature.exportPreferences(text.node("syntax"), styles);
            close();
        });
        cancel.addActionListener(e -> close());
        JPanel pane = new JPanel(new BorderLayout(8, 8));
        pane.setBorder(Borders.empty8Pixels);
        pane.add(tabs, BorderLayout.CENTER);
        pane.add(Utils.createMainButtonBar(new Object[]{ok, cancel}), BorderLayout.SOUTH);
        setContentPane(pane);
        pack();
        setLocationRelativeTo(editor);
    }

    /**
     * Lays out one tab as a two-column grid of label and field, with rows added as needed; the
     * grid sits at the top of a BorderLayout so it keeps its preferred height instead of
     * stretching to fill the tab.
     */
    private static JPanel page(Component... fields) {
        JPanel grid = new JPanel(new GridLayout(0, 2, 8, 4));
        for (Component field : fields) {
            // A check box carries its label as its own text, so its left cell stays blank; other
            // fields get the label that field() stored as their name.
            grid.add(new JLabel(field instanceof JCheckBox ? "" : field.getName()));
            grid.add(field);
        }
        JPanel page = new JPanel(new BorderLayout());
        page.setBorder(Borders.empty8Pixels);
        page.add(grid, BorderLayout.NORTH);
        return page;
    }

    /** A field of the preference, of a kind by its default: check box, number, colour, choice (names, descriptions, {default}), text. */
    private Component field(final Preferences node, final String key, Object fallback) {
        // The label is looked up from the key, e.g. "tab-size" gives editor.customize.tab-size,
        // and is kept as the field's name for page().
        String label = Language.getText("editor.customize." + key);
        final Supplier<Object> value;
        Component field;
        if (fallback instanceof Boolean) {
            JCheckBox box = new JCheckBox(label, node.getBoolean(key, (Boolean) fallback));
            value = () -> box.isSelected();
            field = box;
        } else if (fallback instanceof Integer) {
            // The stored or default size starts the spinner, which allows 1 to 79 in steps of 1;
            // the value written back is the spinner's value object.
            JSpinner spinner = new JSpinner(new SpinnerNumberModel(node.getInt(key, (Integer) fallback), 1, 79, 1));
            value = spinner::getValue;
            field = spinner;
        } else if (fallback instanceof Color) {
            // The button's background is the value: it starts as the stored colour, and a chosen
            // colour replaces it.
            JButton button = colourButton((Color) node.get(key, fallback));
            value = button::getBackground;
            field = button;
        } else if (fallback instanceof String[][]) {
            // choices[0] are the stored names, choices[1] the texts shown in the same order, and
            // choices[2][0] the name used when the key is unset.
            final String[][] choices = (String[][]) fallback;
            JComboBox<String> box = new JComboBox<String>(choices[1]);
            // A stored name not in the list gives indexOf -1, which Math.max turns into 0, so the
            // first entry is shown and, on OK, written back; e.g. an engine name no longer offered
            // becomes the first engine.
            box.setSelectedIndex(Math.max(0, Arrays.asList(choices[0]).indexOf(node.get(key, choices[2][0]))));
            // Maps the shown index back to its name, so a description never reaches the
            // preferences.
            value = () -> choices[0][box.getSelectedIndex()];
            field = box;
        } else {
            JTextField line = new JTextField((String) node.get(key, fallback));
            value = line::getText;
            field = line;
        }
        field.setName(label);
        changes.add(() -> node.put(key, value.get()));
        return field;
    }

    /** A button that chooses a colour; its action listeners hear of a colour once it is chosen. */
    private JButton colourButton(Color colour) {
        // Overriding fireActionPerformed puts the chooser before every listener: a cancelled
        // chooser returns null, so the colour stays and no listener runs, which keeps the syntax
        // page from storing without a new colour.
        final JButton button = new JButton(" ") {
            protected void fireActionPerformed(ActionEvent e) {
                Color chosen = JColorChooser.showDialog(CustomizeEditorDialog.this, Language.getText("editor.customize.colour"), getBackground());
                if (chosen != null) {
                    setBackground(chosen);
                    super.fireActionPerformed(e);
                }
            }
        };
        button.setBackground(colour);
        return button;
    }

    /** The styles, each with its colour and look, in a copy of the editor's styles stored on OK. */
    private Component createSyntaxPage() {
        // Loads the stored styles into the working copy before the list reads them.
        SyntaxHighlightingFeature.importPreferences(root.node("text-appeareance/syntax"), styles);
        final JList<String> list = new JList<String>(SyntaxHighlightingFeature.syntaxStyles);
        // Each row shows the style's description attribute rather than its name; the list model
        // itself keeps the names that getStyle needs.
        list.setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList<?> l, Object name, int index, boolean selected, boolean focused) {
                return super.getListCellRendererComponent(l, styles.getStyle((String) name).getAttribute(SyntaxHighlightingCustomizer.StyleDescriptionAttribute),
                                                          index, selected, focused);
            }
        });
        final JButton colour = colourButton(Color.BLACK);
        // The style attributes toggled by the check boxes; each box's text key is built from the
        // attribute's string form.
        final Object[] looks = {StyleConstants.Bold, StyleConstants.Italic, StyleConstants.Underline};
        final JCheckBox[] boxes = new JCheckBox[looks.length];
        JPanel look = new JPanel(new GridLayout(0, 1, 4, 4));
        look.add(colour);
        for (int i = 0; i < looks.length; i++)
            look.add(boxes[i] = new JCheckBox(Language.getText("editor.customize." + looks[i])));
        // Writes the controls into the selected style, replacing its foreground and each of the
        // three looks.
        Runnable store = () -> {
            Style style = styles.getStyle(list.getSelectedValue());
            style.addAttribute(StyleConstants.Foreground, colour.getBackground());
            for (int i = 0; i < looks.length; i++)
                style.addAttribute(looks[i], Boolean.valueOf(boxes[i].isSelected()));
        };
        // Loads the selected style into the controls; a look the style does not hold counts as
        // off.
        list.addListSelectionListener(e -> {
            Style style = styles.getStyle(list.getSelectedValue());
            colour.setBackground(StyleConstants.getForeground(style));
            for (int i = 0; i < looks.length; i++)
                boxes[i].setSelected(Boolean.TRUE.equals(style.getAttribute(looks[i])));
        });
        // Every colour choice or box toggle writes straight into the style copy, so switching to
        // another style loses nothing.
        colour.addActionListener(e -> store.run());
        for (JCheckBox box : boxes)
            box.addActionListener(e -> store.run());
        // Done after the listener is added, so the first style's colour and looks fill the
        // controls at once.
        list.setSelectedIndex(0);
        JPanel page = new JPanel(new BorderLayout(8, 8));
        page.setBorder(Borders.empty8Pixels);
        page.add(new JScrollPane(list), BorderLayout.CENTER);
        JPanel side = new JPanel(new BorderLayout());
        side.add(look, BorderLayout.NORTH);
        page.add(side, BorderLayout.EAST);
        return page;
    }

}
