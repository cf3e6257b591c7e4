/*
 * Builds the Swing style set used for syntax highlighting, keeps it in step with preference nodes,
 * hands out one shared tokenizer per known language name, and supplies an editor kit whose view
 * factory gives "section" elements a filterable box view. createStyleContext creates a "Default"
 * style and one child style for each further name in syntaxStyles, then optionally wires up
 * listeners. The syntax preferences are imported at once and again on hierarchy changes. The text
 * preferences feed foreground and font family into the Default style. importPreferences and
 * exportPreferences copy the five attributes in syntaxStyleAttributes between each style and a
 * preference child node of the same name.
 */
package solvitix.editor.features;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

import solvitix.editor.CssTwoLevelSemanticTokenizer;
import solvitix.editor.EmptyTokenizer;
import solvitix.editor.GroovyTwoLevelSemanticTokenizer;
import solvitix.editor.JavaScriptTwoLevelSemanticTokenizer;
import solvitix.editor.PalioTwoLevelSemanticTokenizer;
import solvitix.editor.ParagraphContext;
import solvitix.editor.SqlTokenizer;
import solvitix.util.Disposal;
import solvitix.util.Language;

import torn.editor.syntax.SyntaxEditorKit;
import torn.editor.syntax.Tokenizer;
import torn.editor.syntax.customize.SyntaxHighlightingCustomizer;
import torn.editor.textblock.FilterableBoxView;
import torn.prefs.HierarchyChangeListener;
import torn.prefs.LazyHierarchyChangeListener;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

public class SyntaxHighlightingFeature
{
    /**
     * Gives the styles and their descriptions only, with no preference listeners.
     */
    public static StyleContext createStyleContext()
    {
        return createStyleContext(null, null, null);
    }

    /**
     * Whenever either preference node is non-null, disposables must be non-null too, because the
     * installers add their listener registrations to it.
     */
    public static StyleContext createStyleContext(
        /*@Nullable*/ Preferences syntaxPreferences,
        /*@Nullable*/ Preferences textPreferences,
        /*@Nullable*/ Disposables disposables)
    {
        StyleContext context = new StyleContext();

        // Default has no parent, and every other style is its child, so any attribute a child
        // leaves undefined resolves through Default.
        final Style defaultStyle = context.addStyle("Default", null);
        defaultStyle.addAttribute(
            SyntaxHighlightingCustomizer.StyleDescriptionAttribute,
            Language.getText("syntax.Default"));
        // Starts at 1 because index 0 is "Default", which already exists; syntaxStyles and
        // syntaxStyleDescr are indexed in parallel.
        for (int i = 1; i < syntaxStyles.length; i++) {
            final Style style = context.addStyle(syntaxStyles[i], defaultStyle);
            style.addAttribute(SyntaxHighlightingCustomizer.StyleDescriptionAttribute, syntaxStyleDescr[i]);
        }
        if (syntaxPreferences != null) {
            installSyntaxPreferenceUpdateHandler(syntaxPreferences, context, disposables);
        }
        if (textPreferences != null) {
            installTextPreferencesUpdateHandler(textPreferences, context, disposables);
        }

        return context;
    }

    private static void installTextPreferencesUpdateHandler(
        /*@NotNull*/final Preferences textPreferences,
        /*@NotNull*/StyleContext styleContext,
        /*@NotNull*/Disposables disposables)
    {
        final Style defaultStyle = styleContext.getStyle("Default");

        disposables.add(
            Disposal.addPreferenceChangeListenerAndDisposal(
                textPreferences,
                new PreferenceChangeListener() {
                    public void preferenceChange(PreferenceChangeEvent e)
                    {
                        // A null event is handled as a full refresh of both keys, while changes to
                        // any other key are ignored.
                        if (e == null) {
                            setAttribute(
                                StyleConstants.Foreground,
                                textPreferences.get("foreground"));
                            setAttribute(
                                StyleConstants.FontFamily,
                                textPreferences.get("font-family"));
                        } else if ("foreground".equals(e.getKey())) {
                            setAttribute(
                                StyleConstants.Foreground,
                                textPreferences.get("foreground"));
                        } else if ("font-family".equals(e.getKey())) {
                            setAttribute(
                                StyleConstants.FontFamily,
                                textPreferences.get("font-family"));
                        }
                    }

                    // A null preference value removes the attribute from Default instead of
                    // storing null.
                    void setAttribute(Object attrName, /*@Nullable*/ Object value)
                    {
                        if (value != null) {
                            defaultStyle.addAttribute(attrName, value);
                        } else {
                            defaultStyle.removeAttribute(attrName);
                        }
                    }

                },
                true));
    }

    private static void installStyleAutoCopy(/*@Nullable*/final Style fromStyle, /*@Nullable*/final Style toStyle)
    {
        if (fromStyle != null && toStyle != null) {
            fromStyle.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    for (Object attributeName : syntaxStyleAttributes) {
                        Object oldValue = toStyle.getAttribute(attributeName);
                        Object newValue = fromStyle.getAttribute(attributeName);
                        if (!eq(oldValue, newValue)) {
                            if (newValue != null) {
                                toStyle.addAttribute(attributeName, newValue);
                            } else {
                                toStyle.removeAttribute(attributeName);
                            }
                        }
                    }
                }
            });
        }
    }

    private static void installSyntaxPreferenceUpdateHandler(
        /*@NotNull*/final Preferences syntaxEditorPreferences,
        /*@NotNull*/final StyleContext styleContext,
        /*@NotNull*/Disposables disposables)
    {
        // Imports once right away, so the styles match the stored preferences before any change
        // arrives.
        importPreferences(syntaxEditorPreferences, styleContext);

        // On each hierarchy change that reaches this listener, every style is re-imported, not
        // only the node that changed.
        HierarchyChangeListener lazyUpdater = new LazyHierarchyChangeListener(new ChangeListener() {

                public void stateChanged(ChangeEvent e) {
                    importPreferences(syntaxEditorPreferences, styleContext);
                }

        });

        disposables.add(
            Disposal.addPreferenceHierarchyChangeListenerAndCreateDisposal(
                syntaxEditorPreferences, lazyUpdater));
    }

    /**
     * The order matters: index 0 must be "Default" for createStyleContext, and each name is also
     * the name of the style's preference child node.
     */
    public static final String syntaxStyles[] = {
        "Default", "PalioDefault", "JavaDefault", "HtmlDefault", "SuperPalioDefault", "JavaScriptDefault", "PalioParameterDefault", "StringDefault", "RegexDefault",
        "JavaKeyword", "JavaComment", "JavaScriptKeyword", "JavaScriptMethod", "JavaScriptComment",
        "TagMarker", "HtmlTag", "HtmlAttribute", "HtmlComment",
        "PalioComment",
        "PalioOperator",
        "PalioTypes",
        "PalioObjectReference",
        "PalioObjectCode",
        "PalioMethod",
        "PalioParameterDate",
        "PalioParameterNumber",
        "PalioParameterKeyword",
        "PalioGlobalVariable",
        "PalioLocalVariable"};


    /**
     * Resolved once, when the class is initialized, and kept in the same order as syntaxStyles.
     */
    private static final String syntaxStyleDescr[] = {
        Language.getText("syntax.Default"), Language.getText("syntax.PalioDefault"), Language.getText("syntax.JavaDefault"),
        Language.getText("syntax.HtmlDefault"), Language.getText("syntax.SuperPalioDefault"), Language.getText("syntax.JavaScriptDefault"),
        Language.getText("syntax.PalioParameterDefault"), Language.getText("syntax.StringDefault"),Language.getText("syntax.RegexDefault"),
        Language.getText("syntax.JavaKeyword"), Language.getText("syntax.JavaComment"),
        Language.getText("syntax.JavaScriptKeyword"), Language.getText("syntax.JavaScriptMethod"), Language.getText("syntax.JavaScriptComment"),
        Language.getText("syntax.TagMarker"), Language.getText("syntax.HtmlTag"),
        Language.getText("syntax.HtmlAttribute"), Language.getText("syntax.HtmlComment"),
        Language.getText("syntax.PalioComment"),
        Language.getText("syntax.PalioOperator"),
        Language.getText("syntax.PalioTypes"),
        Language.getText("syntax.PalioObjectReference"),
        Language.getText("syntax.PalioObjectCode"),
        Language.getText("syntax.PalioMethod"),
        Language.getText("syntax.PalioParameterDate"),
        Language.getText("syntax.PalioParameterNumber"),
        Language.getText("syntax.PalioParameterKeyword"),
        Language.getText("syntax.PalioGlobalVariable"),
        Language.getText("syntax.PalioLocalVariable")};

    /**
     * The only attributes persisted or imported; each one's toString() is used as its preference
     * key.
     */
    private static final Object syntaxStyleAttributes[] = {
        StyleConstants.Foreground,
        StyleConstants.Background,
        StyleConstants.Italic,
        StyleConstants.Bold,
        StyleConstants.Underline
    };

    /**
     * Created on first request and then shared by all callers for the life of the class.
     */
    private static Tokenizer<ParagraphContext> palioSemanticTokenizer;
    private static Tokenizer<ParagraphContext> groovySemanticTokenizer;
    private static Tokenizer<ParagraphContext> javaScriptSemanticTokenizer;
    private static Tokenizer<ParagraphContext> cssSemanticTokenizer;
    private static Tokenizer<ParagraphContext> sqlSemanticTokenizer;

    /**
     * Language keys recognised by getTokenizer; any other string yields an uncached
     * EmptyTokenizer.
     */
    public static final String PALIO_LANGUAGE = "palioLanguage";
    public static final String GROOVY_LANGUAGE = "groovyLanguage";
    public static final String JAVA_SCRIPT_LANGUAGE = "javaScriptLanguage";
    public static final String CSS_LANGUAGE = "cssLanguage";
    public static final String SQL_LANGUAGE = "sqlLanguage";

    /**
     * Styles missing from the context are skipped, and no node is created for them.
     */
    public static void exportPreferences(final Preferences syntaxPrefs, final StyleContext context)
    {
        for (String styleName : syntaxStyles) {
            Style style;
            if ((style = context.getStyle(styleName)) != null) {
                Preferences styleNode = syntaxPrefs.node(styleName);
                for (Object attribute : syntaxStyleAttributes) {
                    // isDefined looks only at the style's own attributes, so a value inherited
                    // from Default is written as null rather than copied into the child's node.
                    styleNode.put(attribute.toString(),
                                  style.isDefined(attribute) ? style.getAttribute(attribute) : null);
                }
            }
        }
    }

    /**
     * Mirrors exportPreferences: for example, if a node stores Foreground but no Bold, Foreground
     * is set on the style and Bold is removed locally, so Bold falls back to Default.
     */
    public static void importPreferences(final Preferences syntaxPrefs, final StyleContext context)
    {
        // Scratch buffers reused across styles; they are emptied after each style so one style's
        // values never carry into the next.
        final SimpleAttributeSet addAttr = new SimpleAttributeSet();
        final ArrayList removeAttr = new ArrayList();

        for (String styleName : syntaxStyles) {
            Style style;
            if ((style = context.getStyle(styleName)) != null) {
                Preferences styleNode = syntaxPrefs.node(styleName);
                for (Object attribute : syntaxStyleAttributes) {
                    Object value = styleNode.get(attribute.toString());
                    if (value == null) {
                        removeAttr.add(attribute);
                    } else {
                        addAttr.addAttribute(attribute, value);
                    }
                }
                if (!removeAttr.isEmpty()) {
                    style.removeAttributes(Collections.enumeration(removeAttr));
                }
                if (!addAttr.isEmpty()) {
                    style.addAttributes(addAttr);
                }

                // Removing the set's own attributes from itself empties it.
                addAttr.removeAttributes(addAttr);
                removeAttr.clear();
            }
        }
    }

    /**
     * Synchronized, so concurrent first calls for one language create only one tokenizer. A
     * constructor failure is rethrown as a RuntimeException whose message includes the cause. The
     * field then stays null, so the next call tries again. A null language throws
     * NullPointerException from equals.
     */
    public static synchronized Tokenizer<ParagraphContext> getTokenizer(String language)
    {
        if (language.equals(PALIO_LANGUAGE)) {
            if (palioSemanticTokenizer == null) {
                try {
                    palioSemanticTokenizer = new PalioTwoLevelSemanticTokenizer();
                } catch (Exception ex) {
                    throw new RuntimeException("Creating Palio tokenizer failed : " + ex);
                }
            }
            return palioSemanticTokenizer;
        } else if (language.equals(GROOVY_LANGUAGE)) {
            if (groovySemanticTokenizer == null) {
                try {
                    groovySemanticTokenizer = new GroovyTwoLevelSemanticTokenizer();
                } catch (Exception ex) {
                    throw new RuntimeException("Creating Java tokenizer failed : " + ex);
                }
            }
            return groovySemanticTokenizer;
        } else if (language.equals(JAVA_SCRIPT_LANGUAGE)) {
            if (javaScriptSemanticTokenizer == null) {
                try {
                    javaScriptSemanticTokenizer = new JavaScriptTwoLevelSemanticTokenizer();
                } catch (Exception ex) {
                    throw new RuntimeException("Creating Java script tokenizer failed : " + ex);
                }
            }
            return javaScriptSemanticTokenizer;
        } else if (language.equals(CSS_LANGUAGE)) {
            if (cssSemanticTokenizer == null) {
                try {
                    cssSemanticTokenizer = new CssTwoLevelSemanticTokenizer();
                } catch (Exception ex) {
                    throw new RuntimeException("Creating Css tokenizer failed : " + ex);
                }
            }
            return cssSemanticTokenizer;
        } else if (language.equals(SQL_LANGUAGE)) {
            // Unlike the other branches, SQL tokenizer creation is not wrapped, so its exceptions
            // pass through unchanged.
            return sqlSemanticTokenizer != null ? sqlSemanticTokenizer : (sqlSemanticTokenizer = new SqlTokenizer());
        } else {
            return new EmptyTokenizer();
        }
    }

    private static boolean eq(/*@Nullable*/ Object a, /*@Nullable*/ Object b)
    {
        return (a == null ? b == null : a.equals(b));
    }

    /**
     * Every call returns a new kit, and each kit acts as its own view factory.
     */
    public static EditorKit createEditorKit()
    {
        class PalioEditorKit extends SyntaxEditorKit implements ViewFactory
        {
            /**
             * Captures the view factory that SyntaxEditorKit itself supplies, before this class's
             * override is consulted, so create can delegate without recursing into itself.
             */
            ViewFactory superViewFactory = super.getViewFactory();

            /**
             * Only elements named "section" get a vertical FilterableBoxView; unnamed elements and
             * all others use the inherited factory.
             */
            public View create(Element elem)
            {
                String kind = elem.getName();
                if (kind != null) {
                    if (kind.equals("section")) {
                        return new FilterableBoxView(elem, View.Y_AXIS);
                    }
                }
                return superViewFactory.create(elem);
            }

            public @Override ViewFactory getViewFactory()
            {
                return this;
            }
        }
        return new PalioEditorKit();
    }
}
