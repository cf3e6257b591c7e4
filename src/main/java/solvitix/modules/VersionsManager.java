/*
 * Shows the session's versions in a selection pane built by a versioner environment made for the
 * session at construction.
 */
package solvitix.modules;

import java.awt.Container;

import solvitix.main.Module;
import solvitix.project.Session;
import solvitix.types.versioner.VersionerEnvironment;
import solvitix.util.Language;

import torn.omea.gui.selectors.Selector;

/**
 * The versions of the portal and their files, as the session's server keeps them.
 */
public final class VersionsManager extends Module {

  private final VersionerEnvironment versioner;
  private Selector versions;

  public VersionsManager(Session session) {
    super(session, "VERSIONS_MANAGER", Language.getText("versions.local.module-title"));
    versioner = new VersionerEnvironment(session, false);
  }

  public Container createContentPane() {
    // Must run before requestFocus, which reads this field; MainFrame.showModule makes the content
    // pane before it asks for focus.
    versions = versioner.versions.createSelectionPane(true);
    return (Container) versions.getPane();
  }

  public void requestFocus() {
    versions.getControl().requestFocus();
  }
}
