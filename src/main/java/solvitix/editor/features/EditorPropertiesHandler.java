package solvitix.editor.features;

import java.awt.Color;

import javax.swing.text.JTextComponent;

import solvitix.util.Disposal;

import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

public class EditorPropertiesHandler {
	/**
	 *  Installs text component selection color handler that defines and updates text component selection colors 
	 *  based on application preferences.
	 */
	public static void installSelectionPreferencesHandler( final JTextComponent textComponent, 
														   final Preferences preferencesNode, 
														   Disposables disposables )
	{
		disposables.add( Disposal.addPreferenceChangeListenerAndDisposal(preferencesNode,new PreferenceChangeListener() {

			public void preferenceChange( PreferenceChangeEvent e ) {
				if( e == null || "selection-foreground".equals(e.getKey()) || "selection-background".equals(e.getKey()) )
				{
					textComponent.setSelectionColor( (Color)preferencesNode.get("selection-background") );
					textComponent.setSelectedTextColor( (Color)preferencesNode.get("selection-foreground") );
				}
			}
		},true));
	}

	/**
	 *  Installs text component background color handler that defines and updates text component 
	 *  background color based on application preferences.
	 */
	public static void installColorPreferencesHandler( final JTextComponent textComponent, 
													   final Preferences preferencesNode, 
													   Disposables disposables ) {
		disposables.add( Disposal.addPreferenceChangeListenerAndCreateDisposal(preferencesNode,"background",new PreferenceChangeListener() {

			public void preferenceChange( PreferenceChangeEvent e ) {
				textComponent.setBackground( (Color)preferencesNode.get("background") );
			}
		},true));
	}


}
