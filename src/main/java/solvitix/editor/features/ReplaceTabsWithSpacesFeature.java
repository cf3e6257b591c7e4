/*
 * Makes the Tab key insert spaces instead of a tab character when the "replace-tabs-with-spaces"
 * preference is on. A local handler class serves both as the action registered under "tab" and as
 * the listener for the preference node. Preference changes add or remove the Tab binding in the
 * component's input map and refresh the cached tab size. When the action runs, it measures the
 * caret's visual column on its line and inserts enough spaces to reach the next tab stop.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;

import solvitix.util.Disposal;

import torn.editor.common.SegmentCache;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

public class ReplaceTabsWithSpacesFeature
{
    public static void install(/*@NotNull*/final JTextComponent textComponent,
                               /*@NotNull*/final Preferences preferencesNode,
                               /*@NotNull*/Disposables disposables)
    {
        // The field enabled records whether the Tab binding is currently in the input map, so the
        // map is only changed when that state flips.
        final class TabHandler extends AbstractAction implements PreferenceChangeListener
        {
            final KeyStroke TAB = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);
            boolean enabled;
            int tabSize;

            public void preferenceChange(final PreferenceChangeEvent e)
            {
                // A null event re-reads both settings; otherwise only the setting whose key
                // changed is re-read, and any other key is ignored.
                if (e == null) {
                    updateTabSize();
                    updateEnabled();
                } else if ("replace-tabs-with-spaces".equals(e.getKey())) {
                    updateEnabled();
                } else if ("tab-size".equals(e.getKey())) {
                    updateTabSize();
                }

            }

            void updateEnabled()
            {
                boolean newEnabled = preferencesNode.getBoolean("replace-tabs-with-spaces", false);
                // Because enabled starts false, a false preference on the first update leaves the
                // input map untouched.
                if (enabled != newEnabled) {
                    enabled = newEnabled;
                    InputMap inputMap = textComponent.getInputMap();
                    if (enabled) {
                        inputMap.put(TAB, "tab");
                    } else {
                        // Removing the binding from this map leaves Tab to whatever the parent
                        // input maps bind.
                        inputMap.remove(TAB);
                    }
                }
            }

            void updateTabSize()
            {
                tabSize = preferencesNode.getInt("tab-size", 4);
            }

            public void actionPerformed(final ActionEvent e)
            {
                int caretPosition = textComponent.getCaretPosition();
                if (caretPosition != -1) {
                    Segment text = SegmentCache.getSegment();
                    try {
                        Document document = textComponent.getDocument();
                        Element root = document.getDefaultRootElement();
                        // The segment starts at the start of the caret's line, so index i below is
                        // the character's offset within that line.
                        Element line = root.getElement(root.getElementIndex(caretPosition));
                        int lineStart = line.getStartOffset();
                        int lineEnd = line.getEndOffset();
                        document.getText(lineStart, lineEnd - lineStart, text);

                        int linePosition = 0;
                        int n = caretPosition - lineStart;
                        for (int i = 0; i < n; i++) {
                            char c = text.array[text.offset + i];
                            if (c == '\t') {
                                // A tab moves the column to the next multiple of tabSize; with
                                // tabSize 4, column 1 becomes 4 and column 4 becomes 8.
                                linePosition = linePosition - linePosition % tabSize + tabSize;
                            } else {
                                linePosition += 1;
                            }
                        }
                        // This is always between 1 and tabSize. For the line "a\tb" with the caret
                        // after b and tabSize 4, the loop gives columns 1, 4, 5, so 3 spaces are
                        // inserted, reaching column 8.
                        int spaceCount = tabSize - (linePosition % tabSize);

                        //We're now in the right place, insert space equivalent to the tab
                        //which was supposed to happen.
                        document.insertString(caretPosition, spaces(spaceCount), null);
                    } catch (BadLocationException ex) {
                        // The offsets come from the document's own line element, so a failure here
                        // is treated as impossible rather than recovered from.
                        throw new InternalError();
                    } finally {
                        // The segment goes back to the shared cache even when insertion throws.
                        SegmentCache.releaseSegment(text);
                    }
                }
            }
        }

        TabHandler tabHandler = new TabHandler();

        disposables.add(
            Disposal.addPreferenceChangeListenerAndDisposal(preferencesNode, tabHandler, true)
        );
        textComponent.getActionMap().put("tab", tabHandler);

    }

    /**
     * Cached strings are indexed by their length and filled lazily; 81 slots make index 80 valid.
     */
    private static final /*@Nullable*/ String[] spaceStrings = new String[81];
    private static /*@NotNull*/ String spaces(int spaceCount) {
        assert spaceCount > 0;
        // Longer requests are capped at 80 spaces and reuse that entry.
        spaceCount = Math.min(spaceCount, 80);

        /*@Nullable*/ String spaceString = spaceStrings[spaceCount];
        if (spaceString == null) {
            StringBuffer buf = new StringBuffer(spaceCount);
            for (int n = spaceCount; --n >= 0;) {
                buf.append(' ');
            }
            spaceStrings[spaceCount] = spaceString = buf.toString();
        }
        return spaceString;
    }
}
