package solvitix.editor.features;

import javax.swing.text.JTextComponent;

import torn.util.Disposables;

/**
 * Class responsible for analizing documents in JTextComponent. The component  is passed as an
 * elmenet of install method.
 *
 */
public class SemanticAnalyzer {

    private static DocumentChangeHandler documentChangeHandler;

    public static void install(JTextComponent textComponent, Disposables disposables) {
        documentChangeHandler = new DocumentChangeHandler();
        documentChangeHandler.install(textComponent, disposables);
    }

}
