/*
 * Keeps one syntax document per item id, so every view that asks for the same item gets the same
 * document. getSharedDocument picks the language from the type id or the object's code, reuses the
 * stored document while its tokenizer matches, and loads the given text into it. The edit
 * context's deletion events drop an item's document, and dispose stops listening and forgets them
 * all.
 */
package solvitix.editor;

import java.util.HashMap;
import java.util.Map;

import javax.swing.text.Document;
import javax.swing.text.StyleContext;

import solvitix.editor.features.SyntaxHighlightingFeature;
import solvitix.project.Session;

import palio.application.util.Utils;

import torn.editor.context.EditContext;
import torn.editor.context.EditContextAdapter;
import torn.editor.context.EditContextEvent;
import torn.editor.context.EditContextListener;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.Tokenizer;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.util.Disposable;

/**
 * One document an object, shared by every view that edits it, highlighted in the object's language:
 * Groovy for the Groovy types, CSS or JavaScript for codes ending in ".css" or ".js", else Palio.
 */
public class DocumentSharingContext implements Disposable {

    /** Styles of CSS tokens, each taking its look from an editor style. */
    private static final String[][] aliases = {
        {"CssDefault", "Default"}, {"CssComment", "JavaComment"}, {"CssKeyword", "JavaKeyword"},
        {"CssUnit", "PalioParameterKeyword"}, {"CssColor", "PalioParameterNumber"}, {"CssNumber", "PalioParameterNumber"}};

    private final Session session;
    private final StyleContext styleContext;
    private final EditContext editContext;
    /**
     * Keyed by item id; entries leave only through deletionHandler or dispose.
     */
    private final Map<Object, SyntaxDocument> documents = new HashMap<Object, SyntaxDocument>();
    private final SyntaxDocument empty;

    private final EditContextListener deletionHandler = new EditContextAdapter() {
        public void itemDeleted(EditContextEvent e) {
            documents.remove(e.getItem());
        }
    };

    public DocumentSharingContext(Session session, StyleContext styleContext, EditContext editContext) {
        this.session = session;
        this.styleContext = styleContext;
        this.editContext = editContext;
        // Each CSS style missing from the context is added with its editor style as parent, so it
        // resolves its look through that style; a style already present is left as it is.
        for (String[] alias : aliases)
            if (styleContext.getStyle(alias[0]) == null)
                styleContext.addStyle(alias[0], styleContext.getStyle(alias[1]));
        // Returned for a null item and shared by all such callers.
        empty = new SyntaxDocument(styleContext, SyntaxHighlightingFeature.getTokenizer(""));
        editContext.addEditContextListener(deletionHandler);
    }

    /**
     * The document of the item, with the text; an empty one for no item.
     */
    public Document getSharedDocument(Object itemId, Long typeId, String text) {
        if (itemId == null)
            return empty;
        Tokenizer<?> tokenizer = SyntaxHighlightingFeature.getTokenizer(getLanguage(itemId, typeId));
        SyntaxDocument document = documents.get(itemId);
        // The tokenizer is compared by reference: when the language changes, e.g. an object whose
        // code now ends in ".css", a new document replaces the old one.
        if (document == null || document.getTokenizer() != tokenizer) {
            document = new SyntaxDocument(styleContext, tokenizer);
            documents.put(itemId, document);
        }
        // The text is set on every call, also on a reused document.
        Utils.setText(document, text);
        return document;
    }

    private String getLanguage(Object itemId, Long typeId) {
        // A null type counts as 1, which is not a Groovy type, so the object's code decides.
        long type = typeId == null ? 1 : typeId.longValue();
        if (type == 101 || type == 102 || type == 110)
            return SyntaxHighlightingFeature.GROOVY_LANGUAGE;
        String code = null;
        try {
            OmeaObject object = session.palio().context().get((OmeaObjectId) itemId, false);
            code = object == null ? null : (String) object.getAttribute("code");
        } catch (Exception e) {
            // an object that cannot be read is shown as Palio
        }
        // The suffix test is case-sensitive: "main.css" is CSS, while "MAIN.CSS" and "page" are
        // Palio.
        if (code != null && code.endsWith(".css"))
            return SyntaxHighlightingFeature.CSS_LANGUAGE;
        if (code != null && code.endsWith(".js"))
            return SyntaxHighlightingFeature.JAVA_SCRIPT_LANGUAGE;
        return SyntaxHighlightingFeature.PALIO_LANGUAGE;
    }

    public void dispose() {
        editContext.removeEditContextListener(deletionHandler);
        documents.clear();
    }

}
