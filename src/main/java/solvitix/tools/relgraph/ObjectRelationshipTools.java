/*
 * Finds references between objects by scanning their source text for $(code) markers, and shows
 * the result as trees in dialogs. An object's source is its unsaved edit when the edit context has
 * one, otherwise the content of the "object tags" entry with the same key. referenced parses one
 * object's source, while referees reads the source of every object to find the code. Each tree
 * node for an object holds a Shown, and double-clicking it hands the id to the selection delegate.
 */
package solvitix.tools.relgraph;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

import solvitix.modules.object.ObjectEditContext;
import solvitix.util.Language;

import palio.application.util.Messages;
import palio.application.util.Utils;
import palio.services.designer.PalioMetaData;

import torn.delegate.SelectionDelegate;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.queries.Queries;

/**
 * The references between objects: an object refers to another by naming its code as
 * $(code) in its source, saved or not yet saved.
 */
public class ObjectRelationshipTools {

    /**
     * Group 1 is the code, made of word characters and dots: "$(site.menu)" yields "site.menu",
     * while "$(a-b)" does not match.
     */
    private static final Pattern REFERENCE = Pattern.compile ("\\$\\(([\\w.]+)\\)");

    private final OmeaContext context;
    private final ObjectEditContext editContext;
    private final SelectionDelegate selection;

    public ObjectRelationshipTools (OmeaContext context, ObjectEditContext editContext, SelectionDelegate selection) {
        this.context = context;
        this.editContext = editContext;
        this.selection = selection;
    }

    private String source (OmeaObjectId object) throws OmeaException {
        // An unsaved edit wins over stored content, so the graphs show what is open in the editor;
        // a null edit content falls back to the stored one.
        Object edited = editContext.isItemModified (object) ? editContext.getItemContent (object) : null;
        if (edited != null) {
            return (String) edited;
        }
        OmeaObject tag = context.get (PalioMetaData.getInstance ().getPool ("object tags").getObjectId (object.getKey ()), false);
        // A missing tag and a tag without content both give "", so such an object refers to
        // nothing and matches no reference.
        return tag == null || tag.getAttribute ("content") == null ? "" : (String) tag.getAttribute ("content");
    }

    private String code (OmeaObjectId object) throws OmeaException {
        return (String) context.get (object).getAttribute ("code");
    }

    /** The objects whose codes the object's source names. */
    Collection<OmeaObjectId> referenced (OmeaObjectId object) throws OmeaException {
        // The set keeps each referenced object once, in order of first mention, even if its code
        // appears several times.
        Set<OmeaObjectId> found = new LinkedHashSet<OmeaObjectId> ();
        Matcher matcher = REFERENCE.matcher (source (object));
        while (matcher.find ()) {
            QueryResult named = context.select (Queries.isEqual (
                OmeaFunctions.attribute (PalioMetaData.objects (), "code"),
                OmeaFunctions.fixed (matcher.group (1))));
            // Only the first object with the code is taken, and a code that names no object is
            // dropped.
            if (named.hasNext ()) {
                found.add (named.next ().getId ());
            }
        }
        return found;
    }

    /** The objects whose sources name the object's code. */
    Collection<OmeaObjectId> referees (OmeaObjectId object) throws OmeaException {
        List<OmeaObjectId> found = new ArrayList<OmeaObjectId> ();
        // Plain substring match on the full marker: code "menu" matches "$(menu)" but not
        // "$(menu.top)", because the closing parenthesis is part of the text.
        String reference = "$(" + code (object) + ")";
        // Every object's source is fetched, one lookup each, so this grows with the size of the
        // portal.
        for (OmeaObjectId other : context.list (PalioMetaData.objects ())) {
            if (source (other).contains (reference)) {
                found.add (other);
            }
        }
        return found;
    }

    public void showReferencedObjects (JFrame parent, OmeaObjectId object) {
        show (parent, object, true, false);
    }

    public void showRefereeObjects (JFrame parent, OmeaObjectId object) {
        show (parent, object, false, true);
    }

    /** The graph of the object's neighbours: what it refers to and what refers to it. */
    public void showPartialReferenceGraph (JFrame parent, OmeaObjectId object) {
        show (parent, object, true, true);
    }

    /** The graph of all the portal's objects, each with the objects it refers to. */
    public void showFullReferenceGraph (JFrame parent) {
        try {
            DefaultMutableTreeNode root = new DefaultMutableTreeNode (Language.getText ("objects.object-references"));
            // Only one level is built: each object lists its direct references as leaves without
            // recursing, so reference cycles cannot loop.
            for (OmeaObjectId object : context.list (PalioMetaData.objects ())) {
                DefaultMutableTreeNode node = node (object);
                for (OmeaObjectId other : referenced (object)) {
                    node.add (node (other));
                }
                root.add (node);
            }
            show (parent, root, Language.getText ("objects.show-full-reference-graph"));
        } catch (OmeaException ex) {
            Messages.showErrorMessage (ex);
        }
    }

    private void show (JFrame parent, OmeaObjectId object, boolean referenced, boolean referees) {
        try {
            // The root is the object's own node, and the flags decide which of the two headed
            // branches hang under it.
            DefaultMutableTreeNode root = node (object);
            if (referenced) {
                root.add (branch ("objects.refers-to", referenced (object)));
            }
            if (referees) {
                root.add (branch ("objects.referred-by", referees (object)));
            }
            show (parent, root, Language.getText ("objects.references-of", code (object)));
        } catch (OmeaException ex) {
            Messages.showErrorMessage (ex);
        }
    }

    private void show (JFrame parent, DefaultMutableTreeNode root, String title) {
        final JTree tree = new JTree (new DefaultTreeModel (root));
        // getRowCount is read again on each pass and grows as rows open, so nested rows are
        // expanded too and the whole tree shows open.
        for (int row = 0; row < tree.getRowCount (); row++) {
            tree.expandRow (row);
        }
        ((DefaultTreeCellRenderer) tree.getCellRenderer ()).setLeafIcon (null);
        final JDialog dialog = new JDialog (parent, title);
        // Root texts and branch headings are not Shown, so double-clicking them does nothing.
        Utils.onDoubleClick (tree, e -> {
            Object chosen = tree.getSelectionPath () == null ? null : ((DefaultMutableTreeNode) tree.getSelectionPath ().getLastPathComponent ()).getUserObject ();
            if (chosen instanceof Shown) {
                selection.objectSelected (((Shown) chosen).id);
            }
        });
        dialog.getContentPane ().add (new JScrollPane (tree), BorderLayout.CENTER);
        dialog.setSize (400, 300);
        dialog.setLocationRelativeTo (parent);
        // JDialog made with only a parent and a title is not modal, so this returns at once and
        // several graphs can stay open.
        dialog.setVisible (true);
    }

    private DefaultMutableTreeNode branch (String key, Collection<OmeaObjectId> objects) throws OmeaException {
        DefaultMutableTreeNode branch = new DefaultMutableTreeNode (Language.getText (key));
        for (OmeaObjectId object : objects) {
            branch.add (node (object));
        }
        return branch;
    }

    private DefaultMutableTreeNode node (OmeaObjectId object) throws OmeaException {
        return new DefaultMutableTreeNode (new Shown (object, code (object)));
    }

    /** An object shown by its code. */
    private static class Shown {
        final OmeaObjectId id;
        final String code;

        Shown (OmeaObjectId id, String code) {
            this.id = id;
            this.code = code;
        }

        /**
         * The tree labels each node with this text, so objects appear by their code.
         */
        public String toString () {
            return code;
        }
    }
}
