/*
 * Maps the "line-wrap-enabled" preference onto the text component's "lineWrap" client property,
 * falling back to a default given to the constructor. It also provides check box menu items that
 * stay in sync with the preference in both directions. The preference listener updates the
 * property and then forwards the event to every registered menu updater.
 */
package solvitix.editor.features;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

import solvitix.util.Disposal;
import solvitix.util.Language;

import palio.application.util.MenuCapable;

import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.WeakCollection;

public class LineWrapFeature
	implements MenuCapable
{	
	private final Preferences preferencesNode;
	/**
	 * Used both by the listener and by every menu item, so an unset preference is shown the same
	 * way in the editor and in the menu.
	 */
	private final boolean defaultValue;
	private final WeakCollection preferencesListeners =
		new WeakCollection( new ArrayList() );
		
	public LineWrapFeature( final JTextComponent textComponent, 
							final Preferences  preferencesNode, 
							final boolean      defaultValue,
							final Disposables  disposables )
	{
		this.preferencesNode = preferencesNode;
		this.defaultValue = defaultValue;

		disposables.add(
			Disposal.addPreferenceChangeListenerAndCreateDisposal(
				preferencesNode
			,	"line-wrap-enabled"
			,	new PreferenceChangeListener() {
					public void preferenceChange( PreferenceChangeEvent e )
					{
						// Converted to a Boolean object so it can be compared with equals against
						// the client property.
						Boolean lineWrapEnabled = 
							preferencesNode.getBoolean("line-wrap-enabled", defaultValue) ? Boolean.TRUE : Boolean.FALSE;
						
						// A missing property (null) compares unequal, so the first run always sets
						// it; for example, with a false default, the property becomes FALSE.
						if (!lineWrapEnabled.equals( textComponent.getClientProperty("lineWrap") )) {
								textComponent.putClientProperty("lineWrap", lineWrapEnabled); 
						}

						//Notify the menu items that depend on this preference.
						for (Iterator i = preferencesListeners.iterator(); i.hasNext();) {
							PreferenceChangeListener l = (PreferenceChangeListener) i.next();
							// The event, which may be null, is passed on as-is; Updater ignores it
							// and reads the preference directly.
							l.preferenceChange(e);	
						}
					}
				}
			,	true
			)
		);	
	}
	
	public JMenuItem createMenuElement() {
		//Create the item.
		final JCheckBoxMenuItem item = new JCheckBoxMenuItem(Language.getText("editor.line-wrap-enabled"));
		// Adds a 10 pixel left inset and fixes the height at 20 pixels, keeping the preferred
		// width.
		item.setBorder( new EmptyBorder(0, 10, 0, 0) );
		item.setPreferredSize( new Dimension(item.getPreferredSize().width, 20) );
		
		//Sync the selection of the item with the preferencesNode attribute.
		class Updater 
			implements ChangeListener, PreferenceChangeListener	
		{	
			public void stateChanged( ChangeEvent e ) {
				// Fires on every model change of the button, including rollover, so the current
				// value may be written again.
				preferencesNode.put("line-wrap-enabled", 
						            item.isSelected() ? Boolean.TRUE : Boolean.FALSE);
			}
			
			public void preferenceChange( PreferenceChangeEvent e ) {
				item.setSelected( preferencesNode.getBoolean("line-wrap-enabled", 
															  defaultValue) );
			}
		} 
		
		Updater updater = new Updater();
		// Synced before the change listener is attached, so this first setSelected does not write
		// to the preferences.
		updater.preferenceChange(null);
		item.addChangeListener(updater);
		
		//Put into a collection that will be checked when the preference
		//of this feature changes.
		preferencesListeners.add(updater);
		
		return item;
	}
}
