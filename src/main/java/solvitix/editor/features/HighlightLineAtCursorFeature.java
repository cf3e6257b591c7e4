/*
 * Shows or hides a cursor-line highlight on a text component as preferences change, creating the
 * highlighter lazily the first time it is enabled.
 */
package solvitix.editor.features;

import java.awt.Color;

import javax.swing.text.JTextComponent;

import solvitix.util.Disposal;

import torn.editor.features.LineAtCursorHighlighter;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

public class HighlightLineAtCursorFeature {

    public static void install( final JTextComponent textComponent, final Preferences preferencesNode, Disposables disposables ) {
        disposables.add( Disposal.addPreferenceChangeListenerAndDisposal( preferencesNode, new PreferenceChangeListener() {

            LineAtCursorHighlighter highlighter;

            // A null event refreshes only the enabled state. Color changes matter only once a
            // highlighter exists, since creating it reads the current color.
            public void preferenceChange( PreferenceChangeEvent e ) {
                if( e == null ) {
                    updateEnabled();
                } else if( "highlight-line-at-cursor-enabled".equals( e.getKey() ) ) {
                    updateEnabled();
                } else if( "highlight-line-at-cursor-color".equals( e.getKey() ) ) {
                    updateColor();
                }
            }

            void updateEnabled() {
                // The default is off, so without the preference no highlighter is ever created.
                boolean enabled = preferencesNode.getBoolean( "highlight-line-at-cursor-enabled", false );
                if( enabled ) {
                    if( highlighter == null ) {
                        highlighter = new LineAtCursorHighlighter();
                        highlighter.setHighlighterColor( (Color) preferencesNode.get( "highlight-line-at-cursor-color" ) );
                    }
                    highlighter.install( textComponent );
                } else if( highlighter != null && highlighter.getTextComponent() != null ) {
                    highlighter.uninstall( textComponent );
                }
            }

            void updateColor() {
                if( highlighter != null ) {
                    highlighter.setHighlighterColor( (Color) preferencesNode.get( "highlight-line-at-cursor-color" ) );
                }
            }
        }, true ) );
    }
}
