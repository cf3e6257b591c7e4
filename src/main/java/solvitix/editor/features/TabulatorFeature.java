/*
 * Keeps a SyntaxDocument's "TabSize" root attribute, a tab width in pixels, in line with the
 * "tab-size" preference and the font in use. One updater object listens to the preference, to the
 * component's "document" property and to the optional style. Each event recomputes the width from
 * the current document and font. Each listener is registered through Disposal, and the resulting
 * handles go into the caller's Disposables.
 */
package solvitix.editor.features;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;

import solvitix.util.Disposal;

import torn.editor.syntax.SyntaxDocument;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

public class TabulatorFeature
{
    public static void install(/*@NotNull*/final JTextComponent textComponent,
                               /*@Nullable*/final Style style,
                               /*@NotNull*/final Preferences preferencesNode,
                               /*@NotNull*/Disposables disposables)
    {
        final class TabulatorUpdater implements ChangeListener, PreferenceChangeListener, PropertyChangeListener
        {
            final SimpleAttributeSet attr = new SimpleAttributeSet();

            public void propertyChange(PropertyChangeEvent e) {
                updateTabSize();
            }

            public void stateChanged(ChangeEvent e) {
                updateTabSize();
            }

            public void preferenceChange(PreferenceChangeEvent e) {
                updateTabSize();
            }


            /**
             * The component's Graphics can be null, for instance before it is displayable. In that
             * case a default context is returned, with an identity transform, no antialiasing and
             * no fractional metrics. A real Graphics is disposed after its context has been read.
             */
            FontRenderContext getFontRenderContext()
            {
                    Graphics g = textComponent.getGraphics();
                    if (g instanceof Graphics2D) {
                        FontRenderContext context = ((Graphics2D)g).getFontRenderContext();
                        g.dispose();
                        return context;
                    } else {
                        return new FontRenderContext(null, false, false);
                    }
            }

            void updateTabSize()
            {
                Document rawDocument = textComponent.getDocument();
                // Documents of any other type are left unchanged.
                if (rawDocument instanceof SyntaxDocument) {
                    final SyntaxDocument document = (SyntaxDocument)rawDocument;
                    Integer oldTabSize = (Integer) document.getDefaultRootElement().getAttributes().getAttribute("TabSize");
                    int tabCount = preferencesNode.getInt("tab-size", 4);
                    Font font = style != null ? document.getStyleContext().getFont(style) : textComponent.getFont();
                    // The width of a space is rounded up to whole pixels before scaling. For
                    // example, with tab-size 4 and a space 7.2 pixels wide, this gives 4 × 8 = 32.
                    Integer newTabSize = tabCount * (int)Math.ceil(font.getStringBounds(" ", getFontRenderContext()).getWidth());
                    // The attribute is written only when the value differs. Because attr is
                    // reused, each write replaces its previous TabSize.
                    if (oldTabSize == null || !oldTabSize.equals(newTabSize)) {
                        attr.addAttribute("TabSize", newTabSize);
                        document.setRootAttributes(attr, false);
                    }
                }
            }

        }

        TabulatorUpdater updater = new TabulatorUpdater();

        disposables.add(
            Disposal.addPreferenceChangeListenerAndCreateDisposal(preferencesNode, "tab-size", updater, true));
        disposables.add(
            Disposal.addPropertyChangeListenerAndCreateDisposal(textComponent, "document", updater));
        // Without a style, the font comes from the component, and no listener here reacts to
        // changes of that font.
        if (style != null) {
            disposables.add(
                Disposal.addChangeListenerAndCreateDisposal(style, updater));
        }
    }
}
