/*
 * Keeps a Style's font size equal to the "font-size" preference multiplied by the Float scale
 * stored in the style's "FontScale" attribute. It also offers a menu of five fixed scales.
 * Choosing a menu item writes its scale into the style. Style changes and font-size preference
 * changes both run one updater, which recomputes the size and writes it only if it differs. Each
 * menu item also listens to the style so its check mark follows the current scale.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import solvitix.util.Disposal;
import solvitix.util.Language;

import palio.application.util.MenuCapable;

import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.ResourceManager;

public class QuickFontSizeAdjustFeature
        implements MenuCapable {

    /**
     * The attribute holds a Float; menu items compare scales with Float.equals, so any other
     * number type never matches.
     */
    public static final String FontScaleAttribute = "FontScale";


    /**
     * An inner class, so each item reads and writes the enclosing feature's style.
     */
    final class QuickFontSizeAdjustMenuItem
            extends JCheckBoxMenuItem
            implements ActionListener,
            ChangeListener {

        private final Float fontScale;

        public QuickFontSizeAdjustMenuItem(String name, float fontScale) {
            super(name);

            this.fontScale = Float.valueOf(fontScale);
            addActionListener(this);

            Object scale = style.getAttribute(FontScaleAttribute);
            // When no scale is stored yet, only the 1.0 item starts checked.
            setState(scale != null ? this.fontScale.equals(scale) : fontScale == 1.0f);

            style.addChangeListener(this);
        }

        public void actionPerformed(ActionEvent e) {
            // Writing the scale changes the style, which runs the Updater to resize the font and
            // every item's stateChanged to move the check mark.
            style.addAttribute(FontScaleAttribute, fontScale);
        }

        public void stateChanged(ChangeEvent e) {
            // Resyncs on any style change, including the font size write that follows a scale
            // change.
            setSelected(fontScale.equals(style.getAttribute(FontScaleAttribute)));
        }
    }


    private final Style style;

    public QuickFontSizeAdjustFeature(final Style style,
                                      final Preferences preferencesNode,
                                      final Disposables disposables) {

        this.style = style;

        class Updater
                implements ChangeListener, PreferenceChangeListener {

            public void stateChanged(ChangeEvent e) {
                udjustFontSize();
            }

            public void preferenceChange(PreferenceChangeEvent e) {
                udjustFontSize();
            }

            void udjustFontSize() {
                // FontSize in the style and the font-size preference must both be Integer. A
                // missing scale, or 1.0, leaves the preference size unchanged. For example, 12
                // scaled by 1.3 gives 15.6, which rounds to 16, and 12 scaled by 0.75 gives 9.
                Integer oldFontSize = (Integer) style.getAttribute(StyleConstants.FontSize);
                Integer unscaledFontSize = (Integer) preferencesNode.get("font-size");
                Float scale = (Float) style.getAttribute(FontScaleAttribute);
                Integer newFontSize = scale != null && scale.floatValue() != 1.0f
                        ? Math.round(unscaledFontSize.intValue() * scale.floatValue())
                        : unscaledFontSize.intValue();

                // Writing FontSize changes the style and calls this updater again. That second
                // pass computes the same size and stops here, so the two listeners do not loop.
                if (!newFontSize.equals(oldFontSize)) {
                    style.addAttribute(StyleConstants.FontSize, newFontSize);
                }
            }
        }

        // One updater serves both the font-size preference and the style's change events.
        Updater updater = new Updater();

        disposables.add(Disposal.addPreferenceChangeListenerAndCreateDisposal(
                preferencesNode,
                "font-size",
                updater,
                true));

        disposables.add(Disposal.addChangeListenerAndCreateDisposal(style, updater));
    }


    public JMenuItem createMenuElement() {
        JMenu menu = new JMenu(Language.getText("editor.font-size.title"));
        menu.setIcon(ResourceManager.getIcon("small/font.gif"));

        // Item labels come from Language keys 1 to 5, and the scales rise from 0.75 to 1.75 in
        // menu order.
        menu.add(new QuickFontSizeAdjustMenuItem(Language.getText("editor.font-size.1"), 0.75f));
        menu.add(new QuickFontSizeAdjustMenuItem(Language.getText("editor.font-size.2"), 0.9f));
        menu.add(new QuickFontSizeAdjustMenuItem(Language.getText("editor.font-size.3"), 1.0f));
        menu.add(new QuickFontSizeAdjustMenuItem(Language.getText("editor.font-size.4"), 1.3f));
        menu.add(new QuickFontSizeAdjustMenuItem(Language.getText("editor.font-size.5"), 1.75f));

        return menu;
    }
}
