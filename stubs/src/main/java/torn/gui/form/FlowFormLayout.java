// Stand-in for the torn framework: the layout of a form that places fields in rows; the stand-in form
// gives each field a row of its own, so this only names the choice.
package torn.gui.form;

public class FlowFormLayout {
}
