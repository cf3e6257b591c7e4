package solvitix.util;

import java.awt.Component;
import java.awt.ItemSelectable;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.Style;

import palio.application.session.WorkspaceListener;
import palio.application.session.WorkspaceManager;

import torn.editor.context.EditContext;
import torn.prefs.HierarchyChangeListener;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposable;

public class Disposal
{

    /**
     * Dodaje listener zmian w preferencjach i tworzy wiążącą je
     * obłudkę listenera.
     * @param node węzeł preferencji
     * @param listener listener
     * @return dezinstalator listenera
    */
    public static Disposable addPreferenceHierarchyChangeListenerAndCreateDisposal(
            final Preferences node, final HierarchyChangeListener listener)
    {
        node.addHierarchyChangeListener(listener);
        return new Disposable()
        {
            public void dispose()
            {
                node.removeHierarchyChangeListener(listener);
            }
        };
    }

    /**
     * Dodaje listener zmian w preferencjach i tworzy wiążącą je
     * obłudkę listenera.
     * @param node          węzeł preferencji
     * @param listener      listener
     * @param callListener  czy na rzecz nowego listenera ma zostać wywołane zdarzenie zmiany preferencji
     * @return dezinstalator listenera
    */
    public static Disposable addPreferenceChangeListenerAndDisposal(
            final Preferences node, final PreferenceChangeListener listener, final boolean callListener)
    {
        if (callListener)
            listener.preferenceChange(null);
        node.addPreferenceChangeListener(listener);
        return new Disposable()
        {
            public void dispose()
            {
                node.removePreferenceChangeListener(listener);
            }
        };
    }

    /**
     * Dodaje listener zmian w preferencjach i tworzy wiążącą je
     * obłudkę listenera.
     * @param node          węzeł preferencji
     * @param preference_name   klucz preferencji
     * @param listener      listener
     * @param callListener  czy na rzecz nowego listenera ma zostać wywołane zdarzenie zmiany preferencji
     * @return dezinstalator listenera
    */
    public static Disposable addPreferenceChangeListenerAndCreateDisposal(
            final Preferences node, final String preference_name, final PreferenceChangeListener listener, final boolean callListener)
    {
        if (callListener)
            listener.preferenceChange(null);
        node.addPreferenceChangeListener(preference_name, listener);
        return new Disposable()
        {
            public void dispose()
            {
                node.removePreferenceChangeListener(preference_name, listener);
            }
        };
    }

    /**
     * Dodaje listener zmian w pewnej właściwości okna
     * @param target komponent, którego dotyczy listener.
     * @param property_name klucz właściwości
     * @param listener listener zmiany właściwości
     * @return dezinstalator listenera.
     */
    public static Disposable addPropertyChangeListenerAndCreateDisposal(
            final Component target, final String property_name, final PropertyChangeListener listener)
    {
        target.addPropertyChangeListener(property_name, listener);
        return new Disposable()
        {
            public void dispose()
            {
                target.removePropertyChangeListener(property_name, listener);
            }
        };
    }

    public static Disposable addDocumentListenerAndCreateDisposal(
            final Document document, final DocumentListener listener)
    {
        document.addDocumentListener(listener);
        return new Disposable()
        {
            public void dispose()
            {
                document.removeDocumentListener(listener);
            }
        };
    }

    /**
     *
     * @param listener listener teczki
     * @return dezinstalator listenera.
     */
    public static Disposable addWorkspaceListenerAndCreateDisposal(final WorkspaceListener listener)
    {
        WorkspaceManager.addWorkspaceListener(listener);
        return new Disposable()
        {
            public void dispose()
            {
                WorkspaceManager.removeWorkspaceListener(listener);
            }
        };
    }

    /**
     * Dodaje listener do stylu
     * @param target styl, którego dotyczy listener.
     * @param listener listener zmian stylu
     * @return dezinstalator listenera.
     */
    public static Disposable addChangeListenerAndCreateDisposal(
            final Style target, final ChangeListener listener)
    {
        target.addChangeListener(listener);
        return new Disposable()
        {
            public void dispose()
            {
                target.removeChangeListener(listener);
            }
        };
    }

    /**
     * Dodaje listener zmian stanu modyfikacji do kontekstu edycyjnego.
     * @param edit_context  kontekst edycyjny, do którego dodawany ma być listener
     * @param listener      listener do dodania
     * @return  deinstalacja dodanego listenera
     */
    public static Disposable addModificationStateListenerAndCreateDisposal(
            final EditContext edit_context, final ChangeListener listener)
    {
        edit_context.addModificationStateListener(listener);
        return new Disposable()
        {
            public void dispose()
            {
                edit_context.removeModificationStateListener(listener);
            }
        };
    }

    public static Disposable addAncestorListenerAndCreateDisposal(
            final JComponent component, final AncestorListener listener)
    {
        component.addAncestorListener(listener);
        return new Disposable()
        {
            public void dispose()
            {
                component.removeAncestorListener(listener);
            }
        };
    }


    public static Disposable addItemListenerAndCreateDisposal(
            final ItemSelectable selectable, final ItemListener listener)
    {
        selectable.addItemListener(listener);
        return new Disposable()
        {
            public void dispose()
            {
                selectable.removeItemListener(listener);
            }
        };
    }

}
