/*
 * Builds the page-design module: a page-type selector drives a cascade selector listing pages, and
 * the selected page feeds both a property form editor and a privilege pair editor placed beside
 * the list. New-page forms take their type from the selected page type and get a dotted code built
 * by walking that type's parent chain. Every editor and form is read-only unless the session holds
 * the designer role.
 */
package solvitix.modules;

import java.awt.Container;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

import solvitix.gui.GenericComponents;
import solvitix.gui.editor.DefaultPairEditor;
import solvitix.main.Module;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.editors.Editors;
import palio.application.util.CommonsLanguage;
import palio.application.util.FormSetup;
import palio.application.util.Navigable;
import palio.services.designer.PalioMetaData;

import torn.dynamic.Dynamic;
import torn.dynamic.MethodInvocation;
import torn.gui.GUIUtils;
import torn.gui.form.FlowFormLayout;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.models.sets.QuerySetModel;
import torn.omea.gui.selectors.CascadeSelector;
import torn.omea.gui.selectors.Selector;
import torn.util.VetoException;

/**
 * PageManager allows to design pages.
 *
 */
public final class PageManager extends Module implements Navigable
{
   /**
    * Chosen page type; it filters the page list and seeds the type and code of new pages.
    */
   private final Selector pageTypeSelector;
   /**
    * Holds both the type selector and the page list, and supplies the selected page to the
    * editors.
    */
   private final CascadeSelector pageSelector;

   /**
    * Creates Page Manager window.
    */
   public PageManager(Session session)
   {
      super(session, "PAGE_MANAGER", Language.getText("pages.module-title"));
      
      pageTypeSelector = session.palio().types.createSelector();
      // Must follow the type selector's creation, because the cascade selector and its form setup
      // read it.
      pageSelector = createPageSelector();
   }
   
   public Container createContentPane()
   {
      JPanel editors = GUIUtils.createVerticalPanel();
      Editor pageEditor = Editors.createDefaultEntityEditor(session.palio().sharedLocalContext(), pageSelector,
            Editors.createFormEditorModule(CommonsLanguage.getText("generics.properties"),
                  session.palio().sharedLocalContext(), createPageForm(false)));
      // Both editors are connected to the same selector, so they always show the page picked in
      // the list.
      Editors.connectSelectorToEditor(pageEditor, pageSelector);
      editors.add(pageEditor.getPane());
      DefaultPairEditor privEditor = new DefaultPairEditor(Language.getText("pages.accessible-with-privs"),
            session.palio(), "pages privs", "priv", "page", isReadOnly());
      Editors.connectSelectorToEditor(privEditor, pageSelector);
      editors.add(privEditor.getPane());
      // The selector sits on the left and the two stacked editors on the right.
      return new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, pageSelector.getPane(), editors);
   }

   public void requestFocus()
   {
      pageSelector.getDetailtSelector().getControl().requestFocus();
   }

   private CascadeSelector createPageSelector()
   {
      QuerySetModel visiblePages = session.palio().createEmptySet(PalioMetaData.pages());
      FormSetup formSetup = new FormSetup()
      {
         public void setupForm(Form form) throws OmeaException
         {
            // setting read-only fields
            // type
            OmeaObjectId type = ((OmeaObjectId)pageTypeSelector.getSelectedItem());
            // The type field is filled from the current selection rather than typed by the user.
            form.setField("type", type);
            // code
            StringBuffer sb = new StringBuffer(256);
            // Builds the code from the innermost type outward by prepending code and dot; a type
            // "b" with parent "a" gives "b." and then "a.b.", and with no type selected the code
            // stays empty.
            while(type != null)
            {
               OmeaObject objectType = session.palio().context().get(type);
               sb.insert(0, '.').insert(0, objectType.getAttribute("code"));
               type = objectType.getReference("parent");
            }
            form.setField("code", sb.toString());
         }
      };
      return GenericComponents.createVerticallySplitCascadeSelector(pageTypeSelector,
            GenericComponents.createPalioTableSelectionPane(session.palio(),
                  Language.getText("pages.module-title"), visiblePages,
                  Dynamic.factory(new MethodInvocation(this, "createPageForm"), new Object[]{Boolean.TRUE}),
                  formSetup, pageTypeSelector, null, isReadOnly()),
            GenericComponents.genericCascadeHandler(session.palio(), visiblePages, disposables));
   }
   
   public Form createPageForm(boolean createUsage)
   {
      StandardForm form = new StandardForm(new FlowFormLayout());
      // When true, the type is kept hidden; otherwise it is shown as a choice field on its own
      // line.
      if(createUsage)
         form.addInvisibleField("type");
      else
      {
         session.palio().types.addChoiceField(form, "type", Language.getText("types.single"), true, isReadOnly());
         form.nextLine();
      }
      session.palio().pages.createForm(form, false, isReadOnly());
      form.addBevelSeparator();
      return form;
   }

   public void showItem(Object item)
   {
      // Items of any other kind are ignored.
      if(item instanceof OmeaObjectId)
      {
         try
         {
            pageSelector.setSelectedItem(item);
         }
         catch(VetoException ex)
         {
         }
      }
   }
   
   private boolean isReadOnly()
   {
      // Shared by every editor and form here to decide whether editing is allowed.
      return !session.hasRoles(false, "designer");
   }
}
