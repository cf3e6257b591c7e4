// Stand-in for the palio application framework: the texts of the create and delete actions of a kind of item.
package palio.application.util;

public interface ActionLocale {

	String creation();

	String deletion();
}
