package solvitix.editor.features;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import solvitix.editor.features.autotext.PLSQLStatementCloser;
import solvitix.util.Disposal;

import torn.editor.autotext.AutoText;
import torn.editor.autotext.AutoTextGenerator;
import torn.editor.autotext.HTMLTagCloser;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

/**
 *  This class takes care of auto-text feature for editor. 
 */
public class AutoTextFeature {

	/**
	 *  Installs auto-text handler on a text component with text preferences associated with language of the editor.
	 *  
	 *  @param textComponent The JTextComponent on which autotext feature should be installed.
	 *  @param preferencesNode The text preferences node.
	 *  @param disposables Disposables collection into which created objects should be added.
	 */
	public static void install( final JTextComponent textComponent, 
								final Preferences preferencesNode, 
								Disposables disposables )
	{
		class AutoTextHandler
			implements PreferenceChangeListener, AutoTextGenerator {

			final AutoText autoText = new AutoText( this );
			
			AutoTextGenerator htmlAutoTextGenerator;
			AutoTextGenerator plsqlAutoTextGenerator;
			
			boolean html;
			boolean plsql;

            public void preferenceChange( PreferenceChangeEvent e ) {
				String key = e == null ? null : e.getKey();
				
				// autotext on/off

				if( key == null || "auto-text-enabled".equals(key) ) {
					boolean on = preferencesNode.getBoolean( "auto-text-enabled", true );


                    if( on ) {
                        if( autoText.getTextComponent() == null ) {
							autoText.install( textComponent );
                        }
					}
					else {
						if( autoText.getTextComponent() != null ) {
							autoText.uninstall( textComponent );
						}
					}
				}

				// generators

				html = preferencesNode.getBoolean( "auto-text-html", true );
				plsql = preferencesNode.getBoolean( "auto-text-plsql", true );
				if( html && htmlAutoTextGenerator == null )
					htmlAutoTextGenerator = new HTMLTagCloser();

				if( plsql && plsqlAutoTextGenerator == null )
					plsqlAutoTextGenerator = new PLSQLStatementCloser();
			}

            public String getAutoText( Document document, int currentPosition ) {
				String text;

				// ask html auto-text generator

				if( html && (text = htmlAutoTextGenerator.getAutoText(document,currentPosition)) != null )
					return text;

				// ask plsql auto-text generator

				if( plsql && (text = plsqlAutoTextGenerator.getAutoText(document,currentPosition)) != null )
					return text;

				return null;
			}
		}

		disposables.add( Disposal.addPreferenceChangeListenerAndDisposal(preferencesNode,new AutoTextHandler(),true) );
	}
}
