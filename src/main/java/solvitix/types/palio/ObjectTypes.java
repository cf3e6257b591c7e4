/*
 * Describes object-type records: each is shown by its name, with an icon picked from its numeric
 * key. One sorted list model is built lazily and shared by the two helpers that place an
 * object-type choice into a form or a combo box. Static ids, icons and key ranges let other code
 * recognise particular types without a lookup. getIconForType holds the key-to-icon mapping used
 * by the presentation.
 */
package solvitix.types.palio;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.ListModel;

import palio.application.gui.Control;
import palio.application.gui.Controls;
import palio.application.gui.FormUtils;
import palio.services.designer.PalioMetaData;

import torn.gui.DataModels;
import torn.gui.form.StandardForm;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.gui.Comparators;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.swing.SwingModels;
import torn.util.ResourceManager;

public class ObjectTypes extends PalioType
{
    /** Constructor */
    public ObjectTypes(PalioEnvironment env) {
        super(env, "object-types");
    }

    /* Presentation */
    public AbstractPresentation<OmeaObjectId> createPresentation(boolean tree) {
        // The title comes from the name attribute and the icon from getIconForType. The
        // presentation is connected to nameFunction so it is tied to that function's results.
        final ObjectFunctionModel<OmeaObjectId,String> nameFunction = attribute("name", String.class);
        final AbstractPresentation<OmeaObjectId> presentation = new AbstractPresentation<OmeaObjectId>(
            space()) {
            public String getTitle(OmeaObjectId object) throws ResultUnavailableException {
                return nameFunction.getResult(object);
            }

            public Icon getIcon(OmeaObjectId object) throws ResultUnavailableException {
                return getIconForType(object);
            }
        };
        presentation.connectToFunction(nameFunction);
        return presentation;
    }

    /* Cached list model */
    private ObjectListModel<OmeaObjectId> listModel = null;

    /**
     * Built once on first call and sorted ascending by name; both choice-field helpers reuse this
     * same instance.
     */
    public ObjectListModel<OmeaObjectId> listModel() {
        if(listModel == null) {
            OmeaObjectSetModel items = this.all();
            this.listModel =
                new SetBasedListModel<OmeaObjectId>(items, attribute("name"), Comparators.default_ascending);
        }
        return listModel;
    }

    /**
     * Fixed ids for keys 1, 11 and 101 in the object-types metadata pool.
     */
    public static final SimplePool.Id jPalioClassicId =
        PalioMetaData.objectTypes().getObjectId(1L);

    public static final SimplePool.Id jPalioStaticId =
        PalioMetaData.objectTypes().getObjectId(11L);

    public static final SimplePool.Id groovyId =
        PalioMetaData.objectTypes().getObjectId(101L);

    /**
     * A null id gives false. Only keys 1 and 11 count, so key 101 or any other key returns false.
     */
    public static boolean isPalioLanguage(OmeaObjectId id) {
        if(id == null) {
            return false;
        }
        return id.equals(ObjectTypes.jPalioClassicId) || id.equals(ObjectTypes.jPalioStaticId);
    }

    /* Object language icons */
    public static final Icon jPalioClassicIcon =
        ResourceManager.getIcon("cool/object-palio.png");
    public static final Icon groovyIcon = ResourceManager.getIcon("cool/object-groovy.png");

    /**
     * Key bounds for the two type families: keys 1 and 11 lie in the first range, and keys 101 and
     * 102 lie in the second.
     */
    public static final long JPALIO_MIN = 1;
    public static final long JPALIO_MAX = 100;

    public static final long GROOVY_MIN = 101;
    public static final long GROOVY_MAX = 200;

    /** Available icons for object types */
    public static Icon getIconForType(OmeaObjectId omeaId) {
        if(omeaId == null) {
            return null;
        }
        // The id is assumed to be a SimplePool.Id with a Long key; any other id type fails the
        // cast. For example, key 102 returns groovyIcon, and an unlisted key such as 5 falls
        // through to jPalioClassicIcon. Keys 11, 110 and 201 load their icon from ResourceManager
        // on each call instead of using a static field.
        long id = (Long)((SimplePool.Id)omeaId).getKey();
        if(id == 1)
         {
            return jPalioClassicIcon;
        } else if(id == 11)
         {
            return ResourceManager.getIcon("cool/object-palio-static.png");
        } else if(id == 101)
         {
            return groovyIcon;
        } else if(id == 102)
         {
            return groovyIcon;
        } else if(id == 110)
         {
            return ResourceManager.getIcon("cool/object-groovy-jpa.png");
        } else if(id == 201)
         {
            return ResourceManager.getIcon("cool/object-static.png");
        } else
         {
            // default
            return jPalioClassicIcon;
        }
    }

    /** Forms help */
    public void addChoiceField(StandardForm form, String fieldId, String description) {
        // The choices come from the shared cached list model shown through the list presentation,
        // and they are drawn with the environment's global list renderer.
        ListModel listModel =
            SwingModels.createList(this.listModel(), cachedPresentationForList());
        FormUtils.addChoiceField(form, fieldId, description, true, listModel, null);
        form.setRendererForField(fieldId, environment().cachedGlobalListRenderer());
    }

    public Control createChoiceField() {
        ListModel listModel =
            SwingModels.createList(this.listModel(), cachedPresentationForList());
        // Same list and renderer as addChoiceField, but placed in a standalone combo box wrapped
        // as a Control.
        JComboBox comboBox = new JComboBox(DataModels.createComboBoxModel(listModel));
        comboBox.setRenderer(environment().cachedGlobalListRenderer());
        return Controls.asControl(comboBox);
    }
}
