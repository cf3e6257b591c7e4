/*
 * Rebinds the plain Home key of a text component so that, while the "smart-home-key-enabled"
 * preference is on, the caret moves to the first character of the current line that is not a
 * space, tab or newline, or to the line start when it is already there. While the preference is
 * off, Home always goes to the line start. One handler object serves as both the key action and
 * the preference listener, and its cached flag is shared between those two roles.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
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

public class SmartHomeKeyFeature
{
    public static void install(/*@NotNull*/final JTextComponent textComponent,
                               /*@NotNull*/final Preferences preferencesNode,
                               /*@NotNull*/Disposables disposables)
    {
        class HomeKeyHandler extends AbstractAction implements PreferenceChangeListener
        {
            /**
             * Cached copy of the preference, read by actionPerformed. It is false until
             * preferenceChange first runs.
             */
            boolean enabled;

            public void preferenceChange(final PreferenceChangeEvent e)
            {
                // Re-reads the key itself rather than using the event, and treats an absent value
                // as true.
                enabled = preferencesNode.getBoolean("smart-home-key-enabled", true);
            }

            public void actionPerformed(final ActionEvent e)
            {
                final int caretPosition = textComponent.getCaretPosition();
                if (caretPosition != -1) {
                    final Document document = textComponent.getDocument();
                    final Element root = document.getDefaultRootElement();
                    // Each child of the default root element is one line, and getElementIndex
                    // picks the child that contains the caret offset.
                    final Element line = root.getElement(root.getElementIndex(caretPosition));
                    if (enabled) {
                        final Segment text = SegmentCache.getSegment();
                        try {
                            final int lineStartOffset = line.getStartOffset();
                            final int lineEndOffset = line.getEndOffset();
                            // The end offset includes the line's newline, so the segment usually
                            // ends with '\n', which getFirstWordChar skips.
                            document.getText(lineStartOffset, lineEndOffset - lineStartOffset, text);

                            final int firstWordChar = getFirstWordChar(text);
                            // For a line "    foo" at offset 100, the index is 4: a caret at 102
                            // jumps to 104 and a caret at 104 goes to 100. A blank line (-1) or an
                            // unindented line (0) always goes to the start.
                            final int newCaretPosition =
                                firstWordChar > 0 && caretPosition != lineStartOffset + firstWordChar
                                ? lineStartOffset + firstWordChar
                                : lineStartOffset;
                            textComponent.setCaretPosition(newCaretPosition);
                        } catch (final BadLocationException ex) {
                            return;
                        } finally {
                            // The segment is borrowed from a shared cache, so it is returned on
                            // every path, including the early return.
                            SegmentCache.releaseSegment(text);
                        }
                    } else {
                        textComponent.setCaretPosition(line.getStartOffset());
                    }
                }
            }

            /**
             * Returns the index relative to the segment start, or -1 when the segment holds only
             * spaces, tabs and newlines; any other character, such as '\r', counts as a word
             * character.
             */
            int getFirstWordChar(final Segment text)
            {
                final char[] chars = text.array;
                for (int i = text.offset, n = text.offset + text.count; i < n; i++) {
                    switch (chars[i]) {
                    case '\t': case '\n': case ' ': continue;
                    default: return i - text.offset;
                    }
                }
                return -1;
            }
        }

        final HomeKeyHandler homeKeyHandler = new HomeKeyHandler();

        disposables.add(Disposal.addPreferenceChangeListenerAndCreateDisposal(
            preferencesNode, "smart-home-key-enabled", homeKeyHandler, true));
        // Only Home with no modifiers is remapped, and the "home" action name replaces any action
        // already stored under it.
        textComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), "home");
        textComponent.getActionMap().put("home", homeKeyHandler);
    }

}
