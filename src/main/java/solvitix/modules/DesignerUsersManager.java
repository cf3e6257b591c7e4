/*
 * Administers designer users. A table selector lists users with login, names, creation date and
 * lock state, and the right side holds a form editor for the selected user, a role selection pane
 * and a types selector, all driven by that selector. Two modal dialogs, one for creating a user
 * and one for setting a password, are built by factories behind window proxies and call the
 * session directly. The constructor must build the user selector first, because the role pane, the
 * editor and the password action's enabling all attach to it.
 */
package solvitix.modules;

import java.awt.Component;
import java.awt.Container;
import java.util.Date;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JViewport;

import solvitix.gui.GenericComponents;
import solvitix.main.Module;
import solvitix.project.Session;
import solvitix.types.palio.DesignerUsers;
import solvitix.util.Language;

import palio.application.editors.Editors;
import palio.application.gui.OmeaTypeColumnModel;
import palio.application.gui.StandardFormFrame;
import palio.application.util.ActionBuilder;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;
import palio.services.designer.PalioMetaData;

import torn.dynamic.Factory;
import torn.dynamic.MethodInvocation;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.gui.form.FieldValidationException;
import torn.gui.form.FieldValidator;
import torn.gui.form.FieldValidators;
import torn.gui.form.Form;
import torn.gui.form.FormAdapter;
import torn.gui.form.FormEvent;
import torn.gui.form.FormField;
import torn.gui.form.StandardForm;
import torn.gui.frame.WindowPopupManager;
import torn.gui.frame.WindowPopupProxy;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.selectors.Selector;
import torn.omea.utils.JavaUtils;
import torn.util.Property;
import torn.util.ResourceManager;
import torn.util.VetoException;

public class DesignerUsersManager extends Module {

  private final Selector<OmeaObjectId> userSelector;

  public DesignerUsersManager(Session project) {
    super(project, "DS_USERS_MANAGER", Language.getText("users.module-title"));

    // Must run before the next two lines, which both attach to this selector.
    userSelector = createUserSelector();
    roleSelector = project.palio().designerRoles.createSelectionPane(userSelector);
    // Relies on action_changePassword, which as a field initializer is already set before this
    // constructor body runs.
    userEditor = createViewForm();
  }

  /**
   * @see solvitix.main.Module#createContentPane()
   */
  public Container createContentPane() {
    JPanel pane = GUIUtils.createVerticalPanel();

    // Links the editor to the selector so the form follows the selected user.
    Editors.connectSelectorToEditor(userEditor, userSelector);
    pane.add(userEditor.getPane());
    pane.add(roleSelector.getPane());
    pane.add(session.palio().types.createSelectorForDesignerUsers(userSelector).getPane());

    // Selector on the left; the stacked editor, roles and types on the right.
    return new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, userSelector.getPane(), pane);
  }

  public void requestFocus() {
    userSelector.getControl().requestFocus();
  }

  // Selector for designer users

  private Selector<OmeaObjectId> createUserSelector() {
    DesignerUsers designerUsers = session.palio().designerUsers;

    // Column model for the selector table; each entry maps a header to a designer-user attribute
    // and its value class.
    OmeaTypeColumnModel content = new OmeaTypeColumnModel(designerUsers);

    content.addAttribute(Language.getText("users.login"), "login", String.class);
    content.addAttribute(Language.getText("users.first-name"), "firstName", String.class);
    content.addAttribute(Language.getText("users.last-name"), "lastName", String.class);
    content.addAttribute(CommonsLanguage.getText("generics.creation-date"), "createDate", Date.class);
    content.addAttribute(Language.getText("users.locked"), "locked", Boolean.class);

    // The login attribute is passed as the selector's key attribute, and createItem is handed over
    // by name as the creation callback.
    return GenericComponents.createGenericTableSelectionPane(
        session, session.palio(), Language.getText("users.module-title"),
        designerUsers.all(), content, designerUsers.attribute("login"),
        new MethodInvocation(this, "createItem"),
        false
    );
  }

  /**
   * Only opens the creation dialog; the dialog itself creates the user and selects it, so nothing
   * is returned.
   */
  @SuppressWarnings("unused")
  public Object createItem() {
    createUserFrameProxy.popupWindow();
    return null;
  }

  // Selector for designer roles

  private final Selector roleSelector;

  // Editor for user

  private final Editor userEditor;
  /**
   * Kept as a field because the password dialog reads the login of the user shown here.
   */
  private StandardForm viewForm;

  private Editor createViewForm() {
    viewForm = new StandardForm();

    viewForm.addStringField("login", Language.getText("users.login"), 32);
    viewForm.addStringField("firstName", Language.getText("users.first-name"));
    viewForm.addStringField("lastName", Language.getText("users.last-name"));
    viewForm.addYesNoField("locked", Language.getText("users.locked"));
    viewForm.addTextAreaField("description", CommonsLanguage.getText("generics.description"), 3, 1024);

    // The password action is enabled only while a user is selected.
    ActionBuilder.enableWhenItemSelected(userSelector, action_changePassword);

    return Editors.createDefaultEntityEditor(
        session.palio().sharedLocalContext(),
        userSelector,
        Editors.createFormEditorModule(Language.getText("users.details"), session.palio().sharedLocalContext(), viewForm),
        new Action[]{
          action_changePassword
        }
    );
  }

  // Change password dialog

  private final Action action_changePassword = new GenericAction(
      Language.getText("users.change-password"),
      new Property("SmallIcon", ResourceManager.getIcon("cool/key.gif")),
      new MethodInvocation(this, "changePassword")
  );

  // Password fields with repetition check

  private static void insertPasswordParts(final StandardForm form) {
    form.addStringField("password", CommonsLanguage.getText("password.new"), 1);
    form.addStringField("password_repeat", CommonsLanguage.getText("password.repetition"), 1);
    // The validator sits on the first field but reads both, so a mismatch is reported against the
    // new password.
    form.addFieldValidator("password", new FieldValidator() {
      public void validate(FormField field) throws FieldValidationException {
        String first = (String) form.getField("password");
        String second = (String) form.getField("password_repeat");
        if (!JavaUtils.comparePasswords(first, second)) {
          throw new FieldValidationException(CommonsLanguage.getText("password.wrong-repetition"));
        }
      }
    });
  }

  private class PasswordChangeFrame extends StandardFormFrame {
    public PasswordChangeFrame(Component parent) {
      super(Language.getText("users.change-password-for-user"), 75);
      setModal(true);
      setParentFrameFromComponent(parent);
      setupFrame();
      pack();
      // When the parent is the view of a scroll pane, the dialog is centered on the visible
      // viewport rather than on the whole scrollable component.
      if (parent.getParent() instanceof JViewport) {
        parent = parent.getParent();
      }
      GUIUtils.centerOn(this, parent);
    }

    protected Form createForm() {
      StandardForm form = new StandardForm();
      insertPasswordParts(form);
      return form;
    }

    protected boolean performAction() {
      try {
        // The target login comes from the main user form, i.e. the user currently shown there, not
        // from this dialog.
        String login = (String) viewForm.getField("login");
        String password = (String) getForm().getField("password");
        // A password that comparePasswords matches with null needs an explicit confirmation;
        // declining returns false and nothing is changed.
        if (JavaUtils.comparePasswords(password, null)) {
          if (!Messages.confirm(getForm().getPane(), Language.getText("users.no-password-confirm"))) {
            return false;
          }
        }
        session.changeUserPassword(login, null, password);
        return true;
      } catch (OmeaException ex) {
        // Server errors are shown and the action reports failure.
        Messages.showErrorMessage(ex);
        return false;
      }
    }
  }

  @SuppressWarnings("unused")
  public void changePassword() {
    passwordChangeFrameProxy.popupWindow();
  }

  /**
   * The factory parents the dialog to the user editor pane; it runs only when the window is
   * requested, after the constructor has set userEditor.
   */
  private final WindowPopupProxy passwordChangeFrameProxy = WindowPopupManager.reuseOneWindow(
    new Factory() {
      public Object createObject() {
        return new PasswordChangeFrame(userEditor.getPane());
      }
    }
  );

  // Create a user dialog

  private class CreateUserFrame extends StandardFormFrame {
    public CreateUserFrame(Component parent) {
      super(Language.getText("users.creation"), 75);
      setModal(true);
      setParentFrameFromComponent(parent);
      setupFrame();
      pack();
      if (parent.getParent() instanceof JViewport) {
        parent = parent.getParent();
      }
      GUIUtils.centerOn(this, parent);
    }

    /**
     * Builds the creation form: names, login, description, then the shared password pair, with
     * login and both names required.
     */
    protected Form createForm() {
      StandardForm form = new StandardForm();

      form.addStringField("firstName", Language.getText("users.first-name"));
      form.addStringField("lastName", Language.getText("users.last-name"));
      form.addStringField("login", Language.getText("users.login"));
      form.addTextAreaField("description", CommonsLanguage.getText("generics.description"), 3);

      // Suggests a login from the names until the user types into the login field.
      form.addFormListener(new FormAdapter() {
        // True from the last whole-form change until the login is edited by hand.
        private boolean autocompletion;

        private boolean isFilled(String fieldId) {
          Object v = form.getField(fieldId);
          return v instanceof String && ((String) v).length() > 0;
        }

        public void dataChanged(FormEvent e) {
          Object changedField = e.getFieldId();

          // A change covering all fields, such as the form being filled as a whole, switches
          // suggestion back on.
          if (FormEvent.ALL_FIELDS.equals(changedField)) {
            autocompletion = true;
            return;
          }

          if (!e.isUserAction()) {
            return;
          }

          // Typing in the login field turns suggestion off until the next whole-form change.
          if ("login".equals(changedField)) {
            autocompletion = false;
          }

          if (!autocompletion) {
            return;
          }

          if (!"firstName".equals(changedField) && !"lastName".equals(changedField)) {
            return;
          }

          // Login is the lowercased first letter of the first name plus the lowercased last name,
          // e.g. "John" and "Doe" give "jdoe"; an empty first name gives just "doe".
          StringBuffer buffer = new StringBuffer(16);
          if (isFilled("firstName")) {
            buffer.append(Character.toLowerCase(((String) form.getField("firstName")).charAt(0)));
          }
          if (isFilled("lastName")) {
            buffer.append(((String) form.getField("lastName")).toLowerCase());
          }

          form.setField("login", buffer.toString());
        }
      });

      insertPasswordParts(form);

      form.addFieldValidator("login", FieldValidators.notNull());
      form.addFieldValidator("firstName", FieldValidators.notNull());
      form.addFieldValidator("lastName", FieldValidators.notNull());

      return form;
    }

    protected boolean performAction() {
      try {
        Form form = getForm();

        String login = (String) form.getField("login");
        String firstName = (String) form.getField("firstName");
        String lastName = (String) form.getField("lastName");
        String password = (String) form.getField("password");
        String description = (String) form.getField("description");

        // Same empty-password confirmation as in the password dialog.
        if (JavaUtils.comparePasswords(password, null)) {
          if (!Messages.confirm(form.getPane(), Language.getText("users.no-password-confirm"))) {
            return false;
          }
        }

        // The returned id is used to select the new user in the table.
        Long id = session.createDesignerUser(login, firstName, lastName, password, description);
        try {
          userSelector.setSelectedItem(PalioMetaData.designerUsers().getObjectId(id));
        } catch (VetoException ex) {
          // the user is created even if selecting it is vetoed
        }

        return true;

      } catch (OmeaException ex) {
        Messages.showErrorMessage(ex);
        return false;
      }
    }
  }

  /**
   * The creation dialog is parented to the selector pane and built only when createItem requests
   * it.
   */
  private final WindowPopupProxy createUserFrameProxy = WindowPopupManager.reuseOneWindow(
    new Factory() {
      public Object createObject() {
        return new CreateUserFrame(userSelector.getPane());
      }
    }
  );
}
