/*
 * Installs a closing-token manager on a text component and keeps its engine in step with the
 * "closing-token-engine" preference. The preference listener is registered through a disposal that
 * joins the caller's disposables. On each change, the listener reads the preference, turns any
 * name missing from the known engine list into null, and passes the result to the manager. Two
 * parallel arrays give the engine names and their localized descriptions, index for index, for
 * callers offering a choice.
 */
package solvitix.editor.features;

import javax.swing.text.JTextComponent;

import solvitix.util.Disposal;
import solvitix.util.Language;

import torn.editor.autoclosing.ClosingTokenManager;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.CollectionUtils;
import torn.util.Disposables;

/**
 *  This class deals with closing token manager (automatic insertion of closing
 *  parentheses and other tokens).
 */
public class ClosingTokenFeature {

    public static void install( final JTextComponent textComponent, final Preferences preferencesNode, Disposables disposables ) {
        final ClosingTokenManager closingTokenManager = new ClosingTokenManager();
        closingTokenManager.install( textComponent );
        disposables.add(
                Disposal.addPreferenceChangeListenerAndCreateDisposal(
                        preferencesNode,
                        "closing-token-engine",
                        new PreferenceChangeListener() {

                            public void preferenceChange( PreferenceChangeEvent e ) {
                                String name = (String) preferencesNode.get( "closing-token-engine" );
                                if( name != null ) {
                                    // A stored name outside the list becomes null, so the manager
                                    // only ever receives a listed name or null.
                                    if( !CollectionUtils.contains( closingTokenEngineNames, name ) ) {
                                        name = null;
                                    }
                                }
                                closingTokenManager.setClosingTokenEngineByName( name );
                            }

                        },
                        true));
    }

    /**
     * Must keep the same length and order as the descriptions array, since callers pair them by
     * index.
     */
    private static final String[] closingTokenEngineNames = new String[]{
        "torn.editor.autoclosing.null",
        "torn.editor.autoclosing.SimpleClosingTokenEngine"
    };
    /**
     * The descriptions are looked up once, when the class is initialized.
     */
    private static final String[] closingTokenEngineDescriptions = new String[]{
        Language.getText( "editor.autoclosing.null" ),
        Language.getText( "editor.autoclosing.SimpleClosingTokenEngine" )
    };

    /**
     * Returns the shared array itself, not a copy, and the listener's name check reads that same
     * array, so callers must not modify it.
     */
    public static String[] getAvailableClosingTokenEngineNames() {
        return closingTokenEngineNames;
    }

    public static String[] getAvailableClosingTokenEngineDescriptions() {
        return closingTokenEngineDescriptions;
    }
}
