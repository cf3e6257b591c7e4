// Stand-in for the jPALIO services: the roles a designer may have.
package palio.services.users;

public class DesignerRoles {

	/** The role that lets a designer change the portal. */
	public static final String DESIGNER = "designer";

	public static final String[] ALL = { DESIGNER };
}
