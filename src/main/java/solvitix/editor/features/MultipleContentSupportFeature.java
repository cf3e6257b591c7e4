package solvitix.editor.features;

import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * An editor shows the documents of many objects in turn: each document keeps its caret position for
 * when it is shown again.
 */
public class MultipleContentSupportFeature {

    public static void install(final JTextComponent textComponent) {
        final Map<Document, Integer> carets = new WeakHashMap<Document, Integer>();
        final Document[] shown = {textComponent.getDocument()};
        textComponent.addCaretListener(e -> {
            if (textComponent.getDocument() == shown[0])
                carets.put(shown[0], Integer.valueOf(e.getDot()));
        });
        textComponent.addPropertyChangeListener("document", e -> {
            shown[0] = textComponent.getDocument();
            Integer caret = carets.get(shown[0]);
            if (caret != null)
                textComponent.setCaretPosition(Math.min(caret.intValue(), shown[0].getLength()));
        });
    }

}
