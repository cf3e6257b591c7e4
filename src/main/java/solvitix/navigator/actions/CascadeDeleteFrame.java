/*
 * Modal dialog in which the user picks which related elements of a pending deletion should be
 * deleted too. Its table lists the union of the two sets passed in, and the checkbox column reads
 * and writes membership of those same sets, so ticking or unticking a row moves that element from
 * one set to the other. The include-all and exclude-all buttons move every element at once and
 * then repaint. OK does no work of its own, because the caller reads the user's choice back from
 * the sets it passed in.
 */
package solvitix.navigator.actions;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import solvitix.gui.OkCancelFormsDialog;
import solvitix.types.palio.PalioEnvironment;
import solvitix.util.Language;

import palio.application.Home;
import palio.application.gui.CommonTable;
import palio.application.gui.Swing;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.models.DefaultColumnModel;
import torn.omea.gui.Comparators;
import torn.omea.gui.functions.Functions;
import torn.omea.gui.functions.StaticFunction;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.models.sets.WrappedSetModel;
import torn.omea.gui.swing.SwingModels;

public class CascadeDeleteFrame extends OkCancelFormsDialog {

    private final PalioEnvironment env;
    /**
     * Both sets belong to the caller and are changed in place: elements ticked for deletion sit in
     * relatedItems, unticked ones in noDeleteRelated.
     */
    private Set<OmeaObjectId> relatedItems;
    private Set<OmeaObjectId> noDeleteRelated;
    private JButton includeAllButton;
    private JButton excludeAllButton;
    /**
     * Kept as a field so the bulk-button listeners can repaint it after moving elements between
     * the sets.
     */
    private CommonTable table;


    public CascadeDeleteFrame(Frame parent, PalioEnvironment env, Set<OmeaObjectId> relatedItems, Set<OmeaObjectId> noDeleteRelated) {
        super(parent, Language.getText("objects.relatedElements"),Dialog.ModalityType.DOCUMENT_MODAL);
        this.env = env;
        this.relatedItems = relatedItems;
        this.noDeleteRelated = noDeleteRelated;
        // The buttons must exist before initPackAndShow, because createButtonPane adds them to a
        // panel and createTable registers listeners on them.
        includeAllButton = new JButton(Language.getText("objects.include-all"));
        excludeAllButton = new JButton(Language.getText("objects.exclude-all"));
        initPackAndShow(null);
        Home.getGlobalConfiguration().connect(this, "application.objects.cascadeDelete");
    }

    @Override
    protected JComponent createButtonPane(){

        JPanel panel=new JPanel();
        panel.add(includeAllButton);
        panel.add(excludeAllButton);
        panel.add(super.createButtonPane());
        return Swing.borderHorizontal(2,null,null,panel);
    }

    @Override
    public DefaultFormBuilder defineLayout() {
        // A single growing column; the table row added below uses fill:default:grow, so the table
        // takes any extra height.
        DefaultFormBuilder formBuilder = new DefaultFormBuilder(new FormLayout("left:p:grow", ""));
        formBuilder.append(new JLabel(Language.getText("objects.chose-to-delete")));
        formBuilder.nextLine();
        formBuilder.appendRow("fill:default:grow");
        formBuilder.append(createScrollPane(createTable(),400,200));
        formBuilder.nextLine();
        return formBuilder;
    }

    private CommonTable createTable() {
        // The rows are a snapshot of the union taken here, so moving elements between the sets
        // later changes only their checkboxes, never which rows are shown.
        Set<OmeaObjectId> rows = new HashSet<OmeaObjectId>(relatedItems);
        rows.addAll(noDeleteRelated);
        ObjectSetModel<OmeaObjectId> objectSetModel = new WrappedSetModel(Spaces.javaClass(OmeaObjectId.class), rows);
        // Rows are sorted in ascending order by the title the environment's list presentation
        // gives each element.
        SetBasedListModel<OmeaObjectId> setListModel = new SetBasedListModel<OmeaObjectId>(objectSetModel,env.cachedGlobalPresentationForList().extractTitle(),Comparators.default_ascending);
        DefaultColumnModel<OmeaObjectId> content = new DefaultColumnModel<OmeaObjectId>(Spaces.javaClass(OmeaObjectId.class));
        StaticFunction checkboxFunction= new StaticFunction<OmeaObjectId, Boolean>(Spaces.javaClass(OmeaObjectId.class)){
            // A row is ticked exactly when its element is in relatedItems, so a repaint after a
            // bulk move shows the new state without rebuilding the model.
            public Boolean getResult(OmeaObjectId object) throws ResultUnavailableException {
                if(relatedItems.contains(object)){
                    return true;
                }else{
                    return false;
                }
            }

            @Override
            public void updateResult(OmeaObjectId context, Object value) {
                if((Boolean)value){
                    relatedItems.add(context);
                    noDeleteRelated.remove(context);
                }else{
                    relatedItems.remove(context);
                    noDeleteRelated.add(context);
                }
            }

            @Override
            public boolean isEditable() {
                return true;
            }
        };
        content.add(Language.getText("objects.delete"),20, 40, 50,checkboxFunction, Boolean.class);
        content.add(Language.getText("objects.element"),Functions.same(OmeaObjectId.class), env.cachedGlobalTableRenderer(), OmeaObjectId.class);
        table = new CommonTable(SwingModels.createTable(setListModel, content));
        // Moves every declined element into relatedItems, then repaints so each checkbox re-reads
        // its membership.
        includeAllButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                relatedItems.addAll(noDeleteRelated);
                noDeleteRelated.clear();
                table.repaint();
            }
        });
        excludeAllButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                noDeleteRelated.addAll(relatedItems);
                relatedItems.clear();
                table.repaint();
            }
        });

        return table;
    }

    @Override
    public boolean executeAction() {
        return true;
    }

    @Override
    public boolean validateFields() {
        return true;
    }

}
