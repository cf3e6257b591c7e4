/*
 * Wires a full set of editor features onto one text component, feeding each from one of six
 * preference nodes under /gui/editor. Features are installed first, then popup menu objects are
 * stored as client properties, then named actions are put into the component's action map. Many
 * installers receive the caller's Disposables, so disposing that collection is left to the caller.
 * The syntax-highlighting kit is applied only when the component is a JEditorPane.
 */
package solvitix.editor.features;

import javax.swing.ActionMap;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.text.JTextComponent;
import javax.swing.text.Style;
import javax.swing.text.StyleContext;

import solvitix.project.Session;
import solvitix.util.DescriptionResolver;
import solvitix.util.Language;

import palio.application.util.MenuCapable;

import torn.editor.gutter.Gutter;
import torn.prefs.Preferences;
import torn.util.Disposables;

/**
 *  Collection of editor features.
 */
public class Features
{
	/**
	 * The nodes are looked up once when the class loads, so every editor shares the same six
	 * nodes.
	 */
	private static final Preferences textPreferences	      = Preferences.getGlobalInstance().node( "/gui/editor/text-appeareance" );
	private static final Preferences miscPreferences	      = Preferences.getGlobalInstance().node( "/gui/editor/misc" );
	private static final Preferences featuresPreferences	  = Preferences.getGlobalInstance().node( "/gui/editor/features" );
	private static final Preferences searchPreferences	      = Preferences.getGlobalInstance().node( "/gui/editor/search" );
	private static final Preferences behaviorPreferences	  = Preferences.getGlobalInstance().node( "/gui/editor/behavior" );
	private static final Preferences refactorPreferences	  = Preferences.getGlobalInstance().node( "/gui/editor/refactor" );	 

	/**
	 *  Installs all features mainly defined in this class on the specified text component. 
	 */
	public static void installAllFeatures( Session context,
										   final JTextComponent textComponent, 
                                           StyleContext styleContext, 
										   Gutter gutter, 
										   DescriptionResolver describer,
										   Disposables disposables )
	{
		// editor kit with syntax highlighting
		if( textComponent instanceof JEditorPane ) {
			((JEditorPane)textComponent).setEditorKit( SyntaxHighlightingFeature.createEditorKit() );
		}

		// features

		IndentationFeature.install( textComponent, miscPreferences, disposables );
		ClosingTokenFeature.install( textComponent, miscPreferences, disposables );
		CodeCompletionFeature.installCodeCompletion( textComponent, context, behaviorPreferences );
		AutoTextFeature.install( textComponent, featuresPreferences, disposables );
		TabulatorFeature.install( textComponent, styleContext.getStyle( "Default" ), miscPreferences, disposables );
		MultipleContentSupportFeature.install( textComponent );
		HighlightLineAtCursorFeature.install( textComponent, miscPreferences, disposables );
		// Selection colors come from the misc node, while the background below comes from the
		// text-appearance node.
		EditorPropertiesHandler.installSelectionPreferencesHandler( textComponent, miscPreferences, disposables );
		EditorPropertiesHandler.installColorPreferencesHandler( textComponent, textPreferences, disposables );

		// add gutter features

		textComponent.putClientProperty( "line-numbering-menu", new LineNumberingFeature(textComponent,gutter,miscPreferences,disposables) );

		TextBlockCollapsingFeature.install( textComponent, featuresPreferences, gutter, disposables );
		MarkerFeature.install( textComponent, featuresPreferences, gutter, true, disposables );

		// other popup menus

		textComponent.putClientProperty( "line-wrap-menu", new LineWrapFeature(textComponent,miscPreferences,false,disposables) );
		// Both the font-size menu and the tabulator feature work on the Default style of the given
		// StyleContext.
		textComponent.putClientProperty( "quick-font-size-adjust-menu", new QuickFontSizeAdjustFeature(styleContext.getStyle("Default"),textPreferences,disposables) );

		// put features

		ReplaceTabsWithSpacesFeature.install( textComponent, miscPreferences, disposables );
		SmartHomeKeyFeature.install( textComponent, behaviorPreferences, disposables );
		SmartToolTipFeature.install( textComponent, describer );

		// actions

		final SearchFeature				  searchFeature				 = new SearchFeature( textComponent );
		final UndoRedoFeature			  undoRedoFeature			 = new UndoRedoFeature( textComponent, miscPreferences, disposables );
		final CopyPasteActions			  copyPasteActions			 = new CopyPasteActions( textComponent );

		// The search feature is created above before this line because
		// HighlightMatchingTextFeature takes it as an argument.
		HighlightMatchingTextFeature.install( textComponent, searchFeature, searchPreferences, disposables );

        NotExistingMethodHighlighting.install( textComponent, context, refactorPreferences );
		
		// Entries put in the component's own ActionMap shadow same-named actions from its parent
		// map, for this component only.
		ActionMap actionMap = textComponent.getActionMap();
        actionMap.put( "shift-line-left", AutomatedTextManagement.shiftLineLeftAction( textComponent ) );
        actionMap.put( "shift-line-right", AutomatedTextManagement.shiftLineRightAction( textComponent ) );
		actionMap.put( "comment", AutomatedTextManagement.commentAction( textComponent ) );
        actionMap.put( "commentBlock", AutomatedTextManagement.commentBlockAction( textComponent ) );

		actionMap.put( "find-text", searchFeature.findTextAction );
		actionMap.put( "find-next", searchFeature.findNextAction );
		actionMap.put( "go-to-line", searchFeature.goToLineAction );
		actionMap.put( "search-and-replace", searchFeature.searchAndReplaceAction );

        actionMap.put( "undo", undoRedoFeature.undoAction );
        actionMap.put( "redo", undoRedoFeature.redoAction );
        
		// These keys are the names DefaultEditorKit uses for its clipboard actions, so the
		// editor's own copy, cut and paste replace the standard ones.
		actionMap.put( "copy-to-clipboard", copyPasteActions.copyAction );
		actionMap.put( "cut-to-clipboard", copyPasteActions.cutAction );
		actionMap.put( "paste-from-clipboard", copyPasteActions.pasteAction );

		actionMap.put( "jump-to-related-token", MarkerFeature.createJumpToRelatedTokenAction( textComponent, true ) );

		// html tag menu

		textComponent.putClientProperty( "html-text-conversion-menu", new MenuCapable() {

			// The menu is built anew on each call, with the HtmlTag style as its only style.
			public JMenuItem createMenuElement() {
				JMenuItem menuElement = ContextSensitiveTextConversionFeature.createMenu(

					Language.getText( "editor.html-text-conversion-menu" ), new Style[] {
						styleContext.getStyle( "HtmlTag" )
					}
				);

				return menuElement;
			}
		});
	}
}
