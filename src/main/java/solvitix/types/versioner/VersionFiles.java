/*
 * Builds the versioner pane listing the files of whichever version is selected in another
 * selector. A version selection sets the filter of the file set; the table shows creation date and
 * a label telling a full version file from an update between two versions. Execute opens one
 * reused modal frame of yes/no options and then runs the file on the session in a background task,
 * and save downloads it as a zip. Add and delete actions appear only when the environment is not
 * read-only, and in read-only mode execution and download use their source variants.
 */
package solvitix.types.versioner;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.logging.Level;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;

import solvitix.util.DefaultActionLocale;
import solvitix.util.DesignerLogger;
import solvitix.util.DownloadFileAction;
import solvitix.util.Language;

import palio.application.gui.CommonTable;
import palio.application.gui.ObjectTransferBorder;
import palio.application.gui.StandardFormFrame;
import palio.application.gui.Swing;
import palio.application.gui.WindowPopupManager;
import palio.application.util.ActionBuilder;
import palio.application.util.ActionLocale;
import palio.application.util.BOLikeContext;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

import torn.dynamic.Dynamic;
import torn.gui.DataModels;
import torn.gui.ExtendedAction;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.gui.form.Form;
import torn.gui.form.FormEvent;
import torn.gui.form.FormListener;
import torn.gui.form.StandardForm;
import torn.gui.frame.WindowPopupProxy;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.models.DefaultColumnModel;
import torn.omea.framework.models.OmeaModels;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.Comparators;
import torn.omea.gui.functions.Functions;
import torn.omea.gui.functions.OmeaToObjectFunctionConverter;
import torn.omea.gui.functions.StaticFunction;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.lists.Lists;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.sets.QuerySetModel;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.TableSelector;
import torn.omea.gui.swing.SwingModels;
import torn.omea.utils.Threads;
import torn.util.Function;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * Tablice plików wersji.
 */
public class VersionFiles extends VersionerType {
	
	public VersionFiles(VersionerEnvironment environment) {
		super(environment, "files");
	}


	/**
	 * Returns no presentation; files are shown only through the selection pane.
	 */
	public AbstractPresentation<OmeaObjectId> createPresentation(boolean tree) { // NOPMD
		return null;
	}
	
	/**
	 * Tworzy model zbioru plików wybranej wersji.
	 */
	private OmeaObjectSetModel createFilteredModel(final Selector<OmeaObjectId> versionSelector) {
		// The set starts empty, so no files are listed until a version is selected.
		final QuerySetModel model = environment().createEmptySet(pool());
		
		versionSelector.addObjectSelectionListener(new SelectedObjectListener<OmeaObjectId>() {
			public void selectedObjectChanged(OmeaObjectId previous, OmeaObjectId next) {
				// Clearing the version selection empties the list instead of showing files of all
				// versions.
				if(next==null) {
					model.setEmptyFilter();
				}
				else {
					// Keeps only files whose "version" reference equals the newly selected
					// version.
					model.setFilter(Queries.refAccess(pool(), "version", next));
				}
			}
		});

		return model;
	}
	
	/**
	 *	Create filtered list selector.
	 */
	private Selector<OmeaObjectId> createFilteredListSelector(final Selector<OmeaObjectId> versionSelector) {
		final OmeaObjectSetModel set = createFilteredModel(versionSelector);
		assert(set.getPool().getId().equals(this.type()));
		
		// Binds the attribute paths to the filtered set and the context so each row's values can
		// be resolved per object.
		OmeaToObjectFunctionConverter converter = Functions.converter(set, context());
		final ObjectFunctionModel<OmeaObjectId,String> _diffVersionName = converter.convert(
			OmeaFunctions.pathToAttribute(pool(), "diff-version.name"), String.class);
		final ObjectFunctionModel<OmeaObjectId,String> _versionName = converter.convert(
			OmeaFunctions.pathToAttribute(pool(), "version.name"), String.class);
		StaticFunction<OmeaObjectId,String> diffVersion =
			new StaticFunction<OmeaObjectId, String>(Spaces.omeaPool(pool())) {
				public String getResult(OmeaObjectId object) throws ResultUnavailableException {
					String diffVersionName = _diffVersionName.getResult(object);
					String versionName = _versionName.getResult(object);
					// With no diff-version the file is a full version; otherwise it is an update,
					// e.g. diff "1.2" and version "1.3" give the "files.update-version" text with
					// both names.
					if(diffVersionName==null) {
						return Language.getText("files.full-version", versionName);
					}
					return Language.getText("files.update-version", diffVersionName, versionName); 
				}
			};

		// filtering model
		DefaultColumnModel<OmeaObjectId> content = new DefaultColumnModel<OmeaObjectId>(
			Spaces.omeaPool(pool()));
		content.add(
			CommonsLanguage.getText("generics.creation-date"),	-1,	160, -1,
			converter.convert(
				OmeaFunctions.attribute(pool(), "create-date"),
				Date.class), Date.class);
		content.add(
			Language.getText("files.version-title"), diffVersion, String.class);
		
		// Rows are ordered ascending by the version label, not by creation date.
		ObjectListModel<OmeaObjectId> list = new SetBasedListModel(set, diffVersion, Comparators.default_ascending);
		
		CommonTable jTable = new CommonTable(SwingModels.createTable(list, content));
		// Combines the transfer states of the list and the columns so the border and error
		// messages cover both.
		ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels(
			new ObjectTransferModel[] { list, content });
		
		JLabel header = new JLabel(lang("title"));
		header.setHorizontalAlignment(SwingConstants.CENTER);
		Object[] refreshActions = { ActionBuilder.defaultRefreshAction(set) };
		JPanel top = Swing.borderHorizontal(2, null, header,
			Swing.toolBar(false, refreshActions));
		top.setPreferredSize(new Dimension(26, 26));
		TableSelector<OmeaObjectId> selector = new TableSelector<OmeaObjectId>(
			jTable, Swing.borderVertical(2, top,
			new ObjectTransferBorder(new JScrollPane(jTable), allTransfers), null),
			list,set);
		Messages.showTransferErrors(selector.getPane(), allTransfers);

		// With auto-selection off no file is preselected, so the execute action stays disabled
		// until the user picks a row.
		selector.setAutoSelectionEnabled(false);
		
		Action action_execute = new GenericAction(
			Language.getText("files.execute-title"),
			new Property("ShortDescription", Language.getText("files.execute-description")),
			new Property("MenuItemIcon", ResourceManager.getIcon("cool/pages.gif")),
			new Property("SmallIcon", ResourceManager.getIcon("cool/pages.gif")),
			createVersionFileExecutionFunction(selector, environment()));
		ActionBuilder.enableWhenItemSelected(selector, action_execute);
		
		
		Action action_save = new DownloadFileAction(
			selector, "files", environment().getSession(), "palio.versioner-files")
		{
			// The name is the session instance, a dash and the version name, plus ".zip"; instance
			// "prod" and version "2.0" give "prod-2.0.zip". If the lookup throws, the dash and
			// name are left out, giving "prod.zip".
			@Override
			protected String getDefaultName(OmeaObjectId id) {
				StringBuilder builder = new StringBuilder(32);
				builder.append(environment().getSession().getSource().getInstance());
				try {
					OmeaObject object = environment().context().get(id);
					object = environment().context().get(object.getReference("version"));
					builder.append("-").append(object.getAttribute("name"));
				}
				catch(OmeaException e) {
				}
				builder.append(".zip");
				return builder.toString();
			}
			@Override
			protected Object createDownloadRequest(OmeaObjectId object) {
				// The request is a two-element array: the command, which is the source variant in
				// read-only mode, and the file's key.
				return new Object[] {
					environment().isReadonly() ?
						"DOWNLOAD_SOURCE" : "DOWNLOAD",
					((SimplePool.Id)object).getKey()
				};
			}
		};
		

		// Add and delete are offered only when the environment is writable.
		if(!environment().isReadonly()) {

			Action deleteAction = ActionBuilder.action_delete(
				selector, new Function(1) {
					@SuppressWarnings("unchecked")
					public Object invoke(Object o) {
						// Accepts a single id or a collection; from a collection only the first
						// element is dropped. Errors are shown to the user and the function always
						// returns null.
						try {
							OmeaObjectId id = null;
							if(o instanceof OmeaObjectId) {
								id = (OmeaObjectId)o;
							}
							else if(o instanceof Collection) {
								Iterator it = ((Collection)o).iterator();
								if(it.hasNext()) {
									id = (OmeaObjectId)it.next();
								}
							}
							if(id != null) {
								// The key is cast to Long, so file ids must carry Long keys.
								environment().getSession().dropVersionFile((Long)((SimplePool.Id)id).getKey());
							}
						}
						catch(OmeaException ex) {
							Messages.showErrorMessage(null, ex);
						}
						return null;
					}
				},
				actionLocale());

			Action createAction = new CreateFileAction(this,
				Language.getText("generics.add"),
				new Property("ShortDescription",
					Language.getText("files.create.title")),
				new Property("MenuItemIcon", ResourceManager.getIcon("cool/plus.gif")),
				new Property("SmallIcon", ResourceManager.getIcon("cool/plus.gif")),
				versionSelector);
			// A file needs a target version, so add is enabled only while a version is selected.
			ActionBuilder.enableWhenItemSelected(versionSelector, createAction);
			
			// The "-" entries separate groups of buttons within the toolbar.
			Object[] actions = { createAction, deleteAction, "-", action_execute, "-", action_save };
			top.add(Swing.toolBar(false, actions), BorderLayout.WEST);
		}
		else {
			Object[] actions = { action_execute, "-", action_save };
			top.add(Swing.toolBar(false, actions), BorderLayout.WEST);
		}
		
		
		
		return selector;
	}
	

	
	/**
	 * The given selector is the version selector that drives the file filter.
	 */
	public Selector<OmeaObjectId> createSelectionPane(Selector<OmeaObjectId> groupSelector) {
		return createFilteredListSelector(groupSelector);
	}

	
	/**
	 * Built lazily once and reused by later delete actions.
	 */
	private ActionLocale actionLocale = null;
	
	private ActionLocale actionLocale() {
		if(actionLocale == null) {
			actionLocale = new DefaultActionLocale(type());
		}
		return actionLocale;
	}
	
	/**
	 * Funkcja otwierająca okno wykonania wybranego pliku wersji.
	 */
	public static Function createVersionFileExecutionFunction(
			final Selector selector, final VersionerEnvironment context) {
		// The frame class is named by string and built through Dynamic.factory with the pane,
		// environment and selector, matching the VersionFileExecutionFrame constructor order;
		// WindowPopupManager.reuseOneWindow is given this factory.
		final WindowPopupProxy popupProxy = WindowPopupManager.reuseOneWindow(
			Dynamic.factory("solvitix.types.versioner.VersionFiles$VersionFileExecutionFrame",
				Frame.class, new Object[] { selector.getPane(), context, selector }));
		return new Function(0) {
			public Object invoke() {
				// Does nothing unless a file is selected.
				if(selector.getSelectedItem()!=null) {
					popupProxy.popupWindow();
				}
				return null;
			}
		};
	}

	
	/** 
	 * Okienko uruchamiające wybrany plik wersji.
	 */
	
	public static class VersionFileExecutionFrame extends StandardFormFrame {
		
		final VersionerEnvironment environment;
		final Selector selector;
		/**
		 * Captured in canShowFrame and read later by the background task in performAction.
		 */
		OmeaObjectId selected = null;
		
		public VersionFileExecutionFrame(Component parent,
				VersionerEnvironment environment, Selector selector) {
			super(Language.getText("files.execution-frame.title"), 75);
			this.environment = environment;
			this.selector = selector;
			setModal(true);
			setParentFrameFromComponent(parent);
			setupFrame();
			pack();
			// When the table sits inside a scroll pane, the frame is centred on the visible
			// viewport rather than on the table itself.
			if(parent.getParent() instanceof JViewport) {
				parent = parent.getParent();
			}
			GUIUtils.centerOn(this, parent);
		}


		protected Form createForm() {
			StandardForm form = new StandardForm();
			// Field ids double as the option names sent to the server when a field is set to yes.
			form.addYesNoField("delete-all", Language.getText("files.execution-frame.delete-all"));
			form.setFieldToolTipText("delete-all", Language.getText("files.execution-frame.delete-all-tooltip"));
			form.addBevelSeparator();
			form.addYesNoField("ignore-media", Language.getText("files.execution-frame.ignore-media"));
			form.addYesNoField("ignore-privs", Language.getText("files.execution-frame.ignore-privs"));
			form.addYesNoField("ignore-roles", Language.getText("files.execution-frame.ignore-roles"));
			form.addYesNoField("ignore-tasks", Language.getText("files.execution-frame.ignore-tasks"));
			form.addYesNoField("ignore-params", Language.getText("files.execution-frame.ignore-params"));
			form.addBevelSeparator();
			form.addFormListener(new FormListener() {
				public void fieldAdded(FormEvent e) {
				}
				public void dataChanged(FormEvent e) {
					// Runs on every data change, user or programmatic: ignore-roles is editable
					// only while ignore-privs is explicitly FALSE.
					form.setFieldEditable("ignore-roles",
						Boolean.FALSE.equals(form.getField("ignore-privs")));
					if(!e.isUserAction()) {
						return;
					}
					// Only a user action forces the value: ticking ignore-privs also sets
					// ignore-roles to TRUE.
					if(Boolean.TRUE.equals(form.getField("ignore-privs"))) {
						form.setField("ignore-roles", Boolean.TRUE);
					}
						
				}
			});
			return form;
		}
		
		protected boolean performAction() {
			// Collects the ids of fields set to TRUE, in getFields order; ticking ignore-media and
			// ignore-tasks yields ["ignore-media", "ignore-tasks"].
			final ArrayList<String> options = new ArrayList<String>(5);
			for(Object fieldId : getForm().getFields()) {
				if(Boolean.TRUE.equals(getForm().getField(fieldId))) {
					options.add((String)fieldId);
				}
			}
			// The frame returns true at once while execution runs in the background, so a failure
			// is only logged, not shown to the user.
			Threads.startAsynchronous(false, new Runnable() {
				public void run() {
					String[] _options = options.toArray(new String[options.size()]);
					Long versionFile = (Long)((SimplePool.Id)selected).getKey();
					try {
						// Read-only sessions run the source variant of execution.
						if(environment.isReadonly()) {
							environment.getSession().executeSourceVersionFile(
								versionFile, _options);
						}
						else {
							environment.getSession().executeVersionFile(
								versionFile, _options);
						}
					}
					catch(OmeaException e) {
						DesignerLogger.getLogger("solvitix.services.versioner")
							.log(Level.SEVERE, "cannot-execute-version", e);
					}
				}
			});
			return true;
		}
		
		@Override
		protected boolean canShowFrame() {
			// Without a selected file the frame is not shown; otherwise every option is reset to
			// FALSE so choices from the previous run do not carry over.
			if(!super.canShowFrame()) {
				return false;
			}
			selected = (OmeaObjectId)selector.getSelectedItem();
			if(selected==null) {
				return false;
			}
			getForm().setField("delete-all", Boolean.FALSE);
			getForm().setField("ignore-media", Boolean.FALSE);
			getForm().setField("ignore-privs", Boolean.FALSE);
			getForm().setField("ignore-roles", Boolean.FALSE);
			getForm().setField("ignore-tasks", Boolean.FALSE);
			getForm().setField("ignore-params", Boolean.FALSE);
			return true;
		}
		
	
	}
	
	/**
	 * Adds a file to the selected version: a full one, or an update from another version,
	 * which the server makes of the portal as it is now.
	 */
	public static class CreateFileAction extends ExtendedAction {
		private final VersionFiles files;
		private final Selector<OmeaObjectId> versionSelector;

		public CreateFileAction(VersionFiles files, String name, Property shortDescription, Property menuItemIcon, Property smallIcon,
			Selector<OmeaObjectId> versionSelector) {
			super(name, shortDescription, menuItemIcon, smallIcon);
			this.files = files;
			this.versionSelector = versionSelector;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		public void actionPerformed(ActionEvent e) {
			// Without a selected target version nothing happens.
			OmeaObjectId version = versionSelector.getSelectedItem();
			if (version == null)
				return;
			Versions versions = files.environment().versions;
			// The choices are null first, meaning a full version, followed by every version sorted
			// by name.
			JComboBox from = new JComboBox(DataModels.createComboBoxModel(SwingModels.createList(Lists.compound(new ObjectListModel[] {
				Lists.singleton(null), Lists.set(versions.all(), versions.attribute("name"), Comparators.default_ascending) }), null)));
			// Preselecting null makes a full version file the default.
			from.setSelectedItem(null);
			from.setRenderer(SwingModels.createListRenderer(versions.cachedPresentationForList()));
			Object[] message = { Language.getText("files.create.diff-version"), from };
			if (JOptionPane.showConfirmDialog(versionSelector.getPane(), message, Language.getText("files.create.title"),
				JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
				return;
			// The same shared local context is committed on success and cancelled on failure, so a
			// failed attempt leaves no pending changes.
			BOLikeContext context = files.environment().sharedLocalContext();
			try {
				// The new file is made permanent before its references are set; a null
				// diff-version yields a full version file, which the table labels with
				// "files.full-version".
				OmeaObject file = context.newTransitoryObject(Queries.all(files.pool()));
				file.makePermanent();
				file.setReference("version", version);
				file.setReference("diff-version", (OmeaObjectId)from.getSelectedItem());
				context.commitChanges();
			}
			catch (OmeaException ex) {
				context.cancelChanges();
				Messages.showErrorMessage(ex);
			}
		}
	}
	
}
