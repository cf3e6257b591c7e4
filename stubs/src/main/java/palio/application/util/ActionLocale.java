// Stand-in for the palio application framework: the texts of the create, delete and edit actions of a kind of item.
package palio.application.util;

public interface ActionLocale {

	String creation();

	String deletion();

	String edition();
}
