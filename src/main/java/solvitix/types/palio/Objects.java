/*
 * Supplies the navigator view, the forms and the create/edit actions for palio objects. For
 * sessions with the designer role it subscribes to version-control notifications, keeps the latest
 * edition state per object key in a shared map, and fires change events so presentations refresh.
 * Presentations read that map to colour, style and annotate each object. The forms add an
 * object-type choice and compression/compatibility options. A hidden numeric compatibility slot is
 * kept in two-way sync with a visible combo box by a listener that suppresses echo events with
 * flags.
 */
package solvitix.types.palio;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

import solvitix.gui.RGBToColor;
import solvitix.gui.UIModelElement;
import solvitix.navigator.actions.CreateOmeaByFormAction;
import solvitix.navigator.actions.EditOmeaByFormAction;
import solvitix.types.palio.extra.NavigatorElementPresentation;
import solvitix.types.util.DisplayShortCodeConfiguration;
import solvitix.util.Language;
import solvitix.util.PalioUtils;
import solvitix.util.Shared;

import palio.application.session.CommonSession;
import palio.application.session.SessionListener;
import palio.application.util.BOLikeContext;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;
import palio.services.designer.PalioMetaData;

import pl.com.torn.jpalio.portal.versionControl.ObjectEditionState;
import pl.com.torn.jpalio.util.VersionUtils;

import torn.gui.form.FieldValidators;
import torn.gui.form.FormAdapter;
import torn.gui.form.FormEvent;
import torn.gui.form.FormListener;
import torn.gui.form.StandardForm;
import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.transaction.TransactionNotice;
import torn.omea.gui.ObjectSpace;
import torn.omea.gui.functions.AffinityFeature;
import torn.omea.gui.functions.ChoiceFunction;
import torn.omea.gui.functions.StaticFunction;
import torn.omea.gui.models.ObjectChangesSupport;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.net.NotificationConsumer;
import torn.omea.utils.JavaUtils;
import torn.util.Property;

public class Objects extends PalioType
{
	/**
	 * Registers a session listener that acts on the first session start only, because it removes
	 * itself afterwards; the version-control consumer is therefore registered at most once per
	 * instance, and only when the session has the designer role.
	 */
	public Objects(final PalioEnvironment env)
	{
		super(env, "objects");
		
		env.getSession().addSessionListener(new SessionListener()
		{
			public void connectionEstablished(CommonSession project)  {}
			public void connectionLost(CommonSession project, Exception cause)  {}
			
			public void sessionStarted(CommonSession project)
			{
				if (env.getSession().hasRoles(false, "designer"))
				{
					env.getSession().registerConsumer("palio.version-control", new NotificationConsumer()
					{
						public void subscriptionStarted()
						{
							try
							{
								// The initial snapshot is fed through the same diff path as later
								// notifications, so the map and listeners start from the server's
								// current state.
								Map<Long, ObjectEditionState> initialState = env.getSession().versionControlGetEditionStatus();
								if (initialState != null)
									consumeNotification(initialState);
							}
							catch (OmeaException e)
							{
								Messages.showErrorMessage(e);
							}
						}
						public void subscriptionStoped()  {}
						
						@SuppressWarnings("unchecked")
						public void consumeNotification(Object message)
						{
							// The login is read per notification because colours are computed
							// relative to the current user, and an object's colour can change when
							// that user starts or stops editing.
							final String myName = environment().getSession().getLogin(); 
							final Map<Long, ObjectEditionState> newEditionState = (Map<Long, ObjectEditionState>)message;
							
							// The diff, the map update and the change events all run on the Swing
							// event thread, so presentation refreshes happen there too.
							SwingUtilities.invokeLater(new Runnable()
							{
								public void run()
								{
									// Each message is treated as a full snapshot. Example: current
									// {1:A, 2:B} and message {2:B', 3:C} removes 1 and reports it,
									// reports 2 only if its user-relative colour or its style
									// differs, and reports 3 as new.
									List<OmeaObjectId> changes = new ArrayList<OmeaObjectId>(2);
									Iterator<Map.Entry<Long, ObjectEditionState>> it = currentEditionState.entrySet().iterator();
									while (it.hasNext())
									{
										Map.Entry<Long, ObjectEditionState> entry = it.next();
										ObjectEditionState newState = newEditionState.get(entry.getKey());
										if (newState == null)
										{
											changes.add(PalioMetaData.objects().getObjectId(entry.getKey()));
											it.remove();
										}
										else if (!ObjectEditionState.getColor(entry.getValue(), myName).equals(ObjectEditionState.getColor(newState, myName)))
											changes.add(PalioMetaData.objects().getObjectId(entry.getKey()));
										else if (ObjectEditionState.getStyle(entry.getValue()) != ObjectEditionState.getStyle(newState))
											changes.add(PalioMetaData.objects().getObjectId(entry.getKey()));
									}
									
									// This must run before putAll below; afterwards every message
									// key would already be present and no new id would be
									// reported.
									for (Long newId : newEditionState.keySet())
										if (!currentEditionState.containsKey(newId))
											changes.add(PalioMetaData.objects().getObjectId(newId));

									// Replaces the stored state for every id in the message. Ids
									// that were missing were already removed by the iterator
									// above.
									currentEditionState.putAll(newEditionState);
									
									// Events are fired only after the map is updated, so listeners
									// that re-query colour, style or hint see the new state.
									for (OmeaObjectId objectId : changes)
										currentEditionStateChanges.objectChanged(objectId);
								}
							});
						}
					});
				}
				
				env.getSession().removeSessionListener(this);
			}
			
			public void sessionFinished(CommonSession project)  {}
		});
	}
	
	/**
	 * Maps the pool key of an object id to its edition state. It is written by the notification
	 * handler and read by every presentation function below.
	 */
	private final Map<Long, ObjectEditionState> currentEditionState = new ConcurrentHashMap<Long, ObjectEditionState>();
	/**
	 * Change events for object ids in the objects pool. Presentations created below subscribe to
	 * it to learn of edition-state changes.
	 */
	private final ObjectChangesSupport<OmeaObjectId> currentEditionStateChanges = new ObjectChangesSupport<OmeaObjectId>(Spaces.omeaPool(PalioMetaData.objects()));

	/**
	 * Builds the navigator presentation from several per-object functions. The icon comes from the
	 * object's type, the colour and style from its edition state, the flag from page/task
	 * affinity, and the hint from the id, description and editors.
	 */
	public AbstractPresentation<OmeaObjectId> createPresentation(boolean tree)
	{
		final ObjectFunctionModel<OmeaObjectId, OmeaObjectId> objectTypeRef = reference("object-type"); 	

		NavigatorElementPresentation presentation = new NavigatorElementPresentation(this, null, DisplayShortCodeConfiguration.codeFunction(this, tree))
		{
			@Override
			public Icon getIcon(OmeaObjectId object) throws ResultUnavailableException
			{
				return ObjectTypes.getIconForType(objectTypeRef.getResult(object));
			}
			
			@Override
			public Color getColor(OmeaObjectId object) throws ResultUnavailableException
			{
				// Assumes the id comes from a SimplePool whose key is a Long, the same key used in
				// the edition-state map.
				Long id = (Long)((SimplePool.Id)object).getKey();
				return RGBToColor.getColor(ObjectEditionState.getColor(currentEditionState.get(id), environment().getSession().getLogin()));
			}
		};
		
		// Nested choice: a page-body affinity gives the page icon; otherwise a task affinity gives
		// the task icon; otherwise the empty icon is used.
		presentation.setFlag(new ChoiceFunction<OmeaObjectId, Icon>(
			new AffinityFeature<OmeaObjectId>(environment().pageBodies()),
			PalioEnvironment.icon_page,
			new ChoiceFunction<OmeaObjectId, Icon>(
				new AffinityFeature<OmeaObjectId>(environment().taskObjects()),
				PalioEnvironment.icon_task,
				PalioEnvironment.icon_empty)));
		
		
		final ObjectFunctionModel<OmeaObjectId, String> description = attribute("description", String.class);
		
		presentation.setHint(new StaticFunction<OmeaObjectId, String>(space())
		{
			public String getResult(OmeaObjectId object) throws ResultUnavailableException
			{
				// Produces HTML such as "<html>ID:42<br>desc<br>[last-saved label]: u1<br>[editors
				// label]:<br> - u2</html>", with localized labels. The description line is left
				// out when empty, and the edition lines when no state is known.
				StringBuilder builder = new StringBuilder(128);
				
				Long id = (Long)((SimplePool.Id)object).getKey();
				builder.append("<html>ID:").append(id);
				
				String _description = description.getResult(object);
				if (!JavaUtils.isEmpty(_description))
					builder.append("<br>").append(_description);
				
				ObjectEditionState editionState = currentEditionState.get(id);
				if (editionState != null)
					synchronized (editionState)
					{
						if (editionState.getLastSaveUser() != null)
							builder.append("<br>").append(Language.getText("objects.last-saved-by")).append(": ").append(editionState.getLastSaveUser());
						if (!editionState.getEditors().isEmpty())
							builder.append("<br>").append(Language.getText("objects.current-editors")).append(':');
						for (String user : editionState.getEditors())
							builder.append("<br> - ").append(user);
					}
				
				builder.append("</html>");
				
				return builder.toString();
			}
		});
		// Without this subscription the presentation would not repaint when edition states change.
		currentEditionStateChanges.addObjectChangesListener(presentation);

		presentation.setStyle(new StaticFunction<OmeaObjectId, Integer>(space())
		{
			// Declares the objects pool as the parameter space, matching the space used by the
			// change-support events.
			public ObjectSpace getParameterSpace()  {return Spaces.omeaPool(PalioMetaData.objects());}
			
			public Integer getResult(OmeaObjectId object) throws ResultUnavailableException
			{
				return ObjectEditionState.getStyle(currentEditionState.get(((SimplePool.Id)object).getKey()));
			}
		});
		
		return presentation;
	}

	
	//////////////////////////////////////////// Actions ////////////////////////////////////////////
	
	public static final int SELECT_TYPE_AND_OPTIONS = 0;
	public static final int SELECT_ONLY_OPTIONS = 1;
	public static final int SELECT_NOTHING = 3;

	public class CreateObjectAction extends CreateOmeaByFormAction
	{
		/**
		 * Set by setParent before the action runs. It prefixes the code field and becomes the new
		 * object's "type" reference; null gives an empty prefix.
		 */
		private OmeaObjectId parent;
		
		public CreateObjectAction(Component parent)
		{
			super(Objects.this, parent, false, new Property("SmallIcon", ObjectTypes.jPalioClassicIcon));
		}
		
		public void setParent(OmeaObjectId parent)
		{
			this.parent = parent;
		}
		
		@Override
		protected boolean setupFrame(StandardForm form) throws OmeaException
		{
			// Walks up the parent chain, prepending each code and a dot. Parent "child" under
			// "root" yields "root.child.", so the user only appends the name.
			OmeaObjectId type = parent; 
			StringBuffer buffer = new StringBuffer(256);
			while (type != null)
			{
				OmeaObject object = context().get(type);
				buffer.insert(0, '.').insert(0, object.getAttribute("code"));
				type = object.getReference("parent");
			}
			form.setField("code", buffer.toString());
			form.setField("compression", Boolean.TRUE);
			form.setField("compatible", null); // defaults to current
			
			// The classic type is preselected only if that id exists among the known object types.
			if (environment().objectTypes.all().contains(ObjectTypes.jPalioClassicId))
				form.setField("object-type", ObjectTypes.jPalioClassicId);
			
			return true;
		}
		
		@Override
		protected void createForm(StandardForm form)
		{
			Objects.this.createForm(form, SELECT_TYPE_AND_OPTIONS, false);
		}
		
		@Override
		protected void performExtraAction(BOLikeContext context, OmeaObject object, StandardForm form) throws OmeaException
		{
			// Links the created object to the parent chosen through setParent.
			object.setReference("type", parent);
		}
	}	

	
	public class CreateGroovyClassAction extends CreateOmeaByFormAction
	{
		private OmeaObjectId parent;
		
		public CreateGroovyClassAction(Component parent)
		{
			super(Objects.this, parent, false, new Property("SmallIcon", ObjectTypes.groovyIcon));
		}
		
		public void setParent(OmeaObjectId parent)
		{
			this.parent = parent;
		}
				
		@Override
		protected boolean setupFrame(StandardForm form) throws OmeaException
		{
			// sets up the "code" field with the parent type code prefix
			
			OmeaObjectId type = parent; 
			StringBuffer buffer = new StringBuffer(256);
			while (type != null)
			{
				OmeaObject object = context().get(type);
				buffer.insert(0, '.').insert(0, object.getAttribute("code"));
				type = object.getReference("parent");
			}
			form.setField("code", buffer.toString());
			
			return true;
		}
			
		@Override
		protected void createForm(StandardForm form)
		{
			Objects.this.createForm(form, SELECT_NOTHING, false);
		}

		@Override
		protected void performExtraAction(final BOLikeContext context, OmeaObject object, StandardForm form) throws OmeaException
		{
			// Builds a Groovy class skeleton. A package line is written only when PalioUtils
			// yields a non-empty package for the code, and the class name also comes from the
			// code.
			StringBuilder builder = new StringBuilder(256);
			String code = (String)form.getField("code");
			String _package = PalioUtils.getPackage(code);
			if (!JavaUtils.isEmpty(_package))
				builder.append("package ").append(_package).append(";\n\n");

			builder.append("import palio.*;\n");
			builder.append("import palio.modules.*;\n");
			builder.append('\n');
			builder.append("public class ").append(PalioUtils.getName(code)).append(" {\n\n}");
			
			object.setReference("type", parent);			
			object.setReference("object-type", ObjectTypes.groovyId);
			
			// Commits first, then re-reads the object by id to obtain its "tag" reference, and
			// writes the skeleton into that tag's content.
			context.commitChanges();
			
			OmeaObject tag = context.getEditable(context.get(object.getId()).getReference("tag"));
			tag.setAttribute("content", builder.toString());
		}
	}	

	
	public class EditObjectAction extends EditOmeaByFormAction
	{
		public EditObjectAction(Component parent)
		{
			super(Objects.this, parent, false);
		}
		
		@Override
		protected void createForm(StandardForm form)
		{
			Objects.this.createForm(form, SELECT_TYPE_AND_OPTIONS, false);
		}
	}	
	
	
	/**
	 * Adds fields in a fixed order: optional type choice, name/code, description, then the
	 * options. In mode 0 a listener enables compression and compatibility only while the selected
	 * type is a palio-language type.
	 */
	public void createForm(final StandardForm form, int objectTypeSelectionMode, boolean skipNameAndCode)
	{		
		if (objectTypeSelectionMode == SELECT_TYPE_AND_OPTIONS)
		{
			environment().objectTypes.addChoiceField(form, "object-type", Language.getText("objects.object-type"));
			form.nextLine();
			form.addFormListener(new FormAdapter()
			{
				public void dataChanged(FormEvent e)
				{
					OmeaObjectId objectType = (OmeaObjectId)form.getField("object-type");
					form.setFieldEnabled("compression", ObjectTypes.isPalioLanguage(objectType));
					form.setFieldEnabled("compatible", ObjectTypes.isPalioLanguage(objectType));
				}
			});
		}

		if (!skipNameAndCode)
			Shared.addNameAndCodeFields(form);
		
		form.addTextAreaField("description", CommonsLanguage.getText("generics.description"), 6, 1152);
		form.nextLine();
		
		if ((objectTypeSelectionMode == SELECT_ONLY_OPTIONS) || (objectTypeSelectionMode == SELECT_TYPE_AND_OPTIONS))
		{
			form.addYesNoField("compression", Language.getText("objects.compression"));
			form.nextLine();
			addCompatibilityField(form, "compatible");
			form.nextLine();
		}
	
		// The description is limited to 1000 characters by this validator.
		form.addFieldValidator("description", FieldValidators.maxChars(1000));
		if (objectTypeSelectionMode == SELECT_TYPE_AND_OPTIONS)
			form.addFieldValidator("object-type", FieldValidators.notNull());
	}

	/**
	 * The fixed choices are shared by all forms. The current-version entry is rebuilt on each
	 * addCompatibilityField call, because the server version comes from the session.
	 */
	private static final UIModelElement<Long> compatible6007 = new UIModelElement<Long>(6007L, Language.getText("objects.compatible.6007"));
	private static final UIModelElement<Long> compatible1000 = new UIModelElement<Long>(1000L, Language.getText("objects.compatible.1000"));
	private UIModelElement<Long> compatibleCurrent = null;
	
	/**
	 * The hidden slot holds the compatibility level as a Long decoded from a version string; the
	 * visible combo under slot + ".choice" shows a labelled entry for it. The updater below
	 * converts between the two in both directions.
	 */
	public void addCompatibilityField(final StandardForm form, final String slot)
	{
		String currentServerVersionAsString = environment().getSession().getServerVersion();
		int currentServerVersionAsInteger = VersionUtils.decodeVersion(currentServerVersionAsString);
		compatibleCurrent = new UIModelElement<Long>((long)currentServerVersionAsInteger, currentServerVersionAsString + " " + Language.getText("objects.compatible.current")); 
		
		form.addInvisibleField(slot);
	
		final String slotChoice = slot + ".choice";
		final DefaultComboBoxModel elements = new DefaultComboBoxModel();
		elements.addElement(compatibleCurrent);
		elements.addElement(compatible6007);
		elements.addElement(compatible1000);
		form.addChoiceField(slotChoice, Language.getText("objects.compatible"), elements);

		class CompatibleFieldsUpdater implements FormListener, ContextListener, Runnable
		{
			/**
			 * The flags stop the echo: when one field is set from the other, the resulting change
			 * event for the set field is ignored instead of triggering the reverse update.
			 */
			private boolean ignoreVisibleFieldEvents = false;
			private boolean ignoreInvisibleFieldEvents = false;
			UIModelElement<Long> compatibleTemporary = null;
			UIModelElement<Long> compatibleCurrent = Objects.this.compatibleCurrent; // this form's own, which the next form does not replace
			
			public void fieldAdded(FormEvent e) {}
			
			/**
			 * A change to the hidden slot, or a whole-form reload, updates the combo; a change to
			 * the combo updates the slot.
			 */
			public void dataChanged(FormEvent e)
			{
				Object fieldId = e.getFieldId();
				if (fieldId.equals(FormEvent.ALL_FIELDS) || fieldId.equals(slot))
				{
					if (!ignoreInvisibleFieldEvents)
						updateVisibleFields();
				}
				else if (fieldId.equals(slotChoice))
				{
					if (!ignoreVisibleFieldEvents)
						updateInvisibleFields();
				}
			}
			
			private void updateInvisibleFields()
			{
				ignoreInvisibleFieldEvents = true;
				try
				{
					UIModelElement<Long> value = (UIModelElement<Long>)form.getField(slotChoice);
					// With no choice selected, the slot gets the decoded current server version.
					form.setField(slot, value != null ? value.getElement() : (long)VersionUtils.decodeVersion(environment().getSession().getServerVersion()));
				}
				finally
				{
					ignoreInvisibleFieldEvents = false;
				}
			}
			
			private void updateVisibleFields()
			{
				ignoreVisibleFieldEvents = true;
				try
				{
					// Removes any earlier ad-hoc entry, so at most one extra entry sits in the
					// combo at a time.
					if (compatibleTemporary != null)
					{
						elements.removeElement(compatibleTemporary);
						compatibleTemporary = null;
					}
					
					Long value = (Long)form.getField(slot);
					// Mapping: null or the current version gives the current entry; above 6007 a
					// temporary entry is inserted at index 1 under its encoded version; exactly
					// 6007 gives the 6007 entry; anything lower, e.g. 5000, gives the 1000 entry.
					UIModelElement fittingElement = compatibleCurrent; 
					if (value != null)
					{
						if (value.equals(compatibleCurrent.getElement()))
							fittingElement = compatibleCurrent;
						else if (value > 6007)
						{
							fittingElement = compatibleTemporary = new UIModelElement<Long>(value, VersionUtils.encodeVersion(value.intValue()) + " " + Language.getText("objects.compatible.known"));
							elements.insertElementAt(compatibleTemporary, 1);
						}
						else if (value == 6007)
							fittingElement = compatible6007;
						else
							fittingElement = compatible1000;
					}
					
					form.setField(slotChoice, fittingElement);
				}
				finally
				{
					ignoreVisibleFieldEvents = false;
				}
			}
			
			public void transactionCommited(TransactionNotice notice) {}
			
			// ContextListener implementation: refreshes the current server version once the context is opened

			public void contextOpened()
			{
				// The refresh is deferred to the Swing thread, since it changes the combo model
				// and form fields.
				SwingUtilities.invokeLater(this);
			}
			
			public void contextClosed() {}

			// implementation of Runnable (executed in AWT thread when the context is opened)
			
			public void run()
			{
				// Rebuilds the current-version entry at index 0 from the server version reported
				// now, then re-selects the combo entry from the hidden slot value.
				ignoreVisibleFieldEvents = true;
				try
				{
					elements.removeElement(compatibleCurrent);
					String currentServerVersionAsString = environment().getSession().getServerVersion();
					int currentServerVersionAsInteger = VersionUtils.decodeVersion(currentServerVersionAsString);
					compatibleCurrent = new UIModelElement<Long>((long)currentServerVersionAsInteger, currentServerVersionAsString + " " + Language.getText("objects.compatible.current"));
					elements.insertElementAt(compatibleCurrent, 0);
					
					updateVisibleFields();
				}
				finally
				{
					ignoreVisibleFieldEvents = false;
				}
			}
		};
		
		// One updater serves both the form and the environment context, so it sees field edits and
		// context openings.
		CompatibleFieldsUpdater updater = new CompatibleFieldsUpdater();
		form.addFormListener(updater);
		environment().context().addContextListener(updater);
	}
}
