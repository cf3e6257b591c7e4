/*
 * Registers a resolver under the "tool-tip-resolver" client property. The resolver turns the mouse
 * point into a document offset, finds the symbol there and asks the describer for text. Kind
 * "object" is described as "object-code", any other kind as "function", and no symbol gives no
 * tip.
 */
package solvitix.editor.features;

import javax.swing.ToolTipManager;
import javax.swing.text.JTextComponent;

import solvitix.util.DescriptionResolver;

/**
 * Tool tips over object codes and function names, as the describer describes them.
 */
public class SmartToolTipFeature {

    public static void install(final JTextComponent textComponent, final DescriptionResolver describer) {
        textComponent.putClientProperty("tool-tip-resolver", (ToolTipResolver) e -> {
            String[] symbol = BrowseSymbolAtCursor.symbolAt(textComponent.getDocument(), textComponent.viewToModel(e.getPoint()));
            return symbol == null ? null : describer.describe("object".equals(symbol[0]) ? "object-code" : "function", symbol[1]);
        });
        ToolTipManager.sharedInstance().registerComponent(textComponent);
    }

}
