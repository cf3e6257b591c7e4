// Stand-in for the torn framework: the customizer of syntax styles; its key of a style's description.
package torn.editor.syntax.customize;

public class SyntaxHighlightingCustomizer {

	public static final Object StyleDescriptionAttribute = "description";
}
