/*
 * Keeps one document listener on whichever document a text component currently holds, moving it
 * whenever the component's document property changes; each document event only prints a fixed
 * message to standard output.
 */
package solvitix.editor.features;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.DocumentEvent;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import solvitix.util.AbstractDocumentListener;

import torn.util.Disposable;
import torn.util.Disposables;

final class DocumentChangeHandler extends AbstractDocumentListener implements Disposable, PropertyChangeListener {
    JTextComponent textComponent;
    Document document = null;

    /**
     * textComponent is set before the property listener is added and before propertyChange(null)
     * runs, because that call reads it to attach to the current document.
     */
    public void install( JTextComponent textComponent, Disposables disposables ) {
        this.textComponent = textComponent;
        textComponent.addPropertyChangeListener( "document", this );
        propertyChange( null );
        if( disposables != null ) {
            disposables.add( this );
        }
    }

    public void dispose() {
        if( document != null ) {
            document.removeDocumentListener( this );
            document = null;
        }
        textComponent.removePropertyChangeListener( "document", this );

    }

    @Override
    protected void documentUpdate( DocumentEvent e ) {
        System.out.println( "ala nie ma kota.. :(" );
    }

    /**
     * Detaches from the old document before attaching to the new one, so only one document is
     * listened to at a time.
     */
    public void propertyChange( PropertyChangeEvent evt ) {
        if( document != null ) {
            document.removeDocumentListener( this );
        }

        document = textComponent.getDocument();
        document.addDocumentListener( this );
    }
}
