/*
 * Exports chosen objects to a user-chosen file as records, one per object, written by ExportUtils.
 * Every id is first turned into a Record; entries that are not ids of the "objects" pool are
 * skipped without notice. A read error on any object shows a message and ends the export before a
 * file is asked for. When nothing is left to write, no file dialog appears.
 */
package solvitix.tools.export;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;

import solvitix.util.FileOperation;

import palio.application.util.Messages;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;

/**
 * Writes objects into a record file that the import reads back: for each object its
 * id, name, description, code, source (tag) and object type.
 */
public class ObjectExporter {

    public static void exportObject (JFrame parent, OmeaContext context, OmeaObjectId object) {
        if (object != null) {
            exportObjects (parent, context, Collections.singletonList (object));
        }
    }

    public static void exportObjects (JFrame parent, OmeaContext context, Collection<?> ids) {
        final List<Record> records = new ArrayList<Record> ();
        try {
            for (Object id : ids) {
                // Any mix of items can be passed in, because only OmeaObjectId entries whose pool
                // id is "objects" become records.
                if (id instanceof OmeaObjectId && ((OmeaObjectId) id).getPool ().getId ().equals ("objects")) {
                    records.add (record (context, (OmeaObjectId) id));
                }
            }
        } catch (OmeaException ex) {
            // One failing object throws away every record built so far, so a partial file is never
            // written.
            Messages.showErrorMessage (ex);
            return;
        }
        if (!records.isEmpty ()) {
            // FileOperation opens and closes the stream and shows IO errors itself; records is
            // final so the anonymous operation can read it.
            FileOperation.performFileOperation (parent, new FileOperation.SaveFileOperation () {
                public Object perform (OutputStream stream, File file) throws IOException {
                    ExportUtils.exportRecords (stream, records);
                    return null;
                }
            });
        }
    }

    private static Record record (OmeaContext context, OmeaObjectId id) throws OmeaException {
        OmeaObject object = context.get (id);
        Record record = new Record ("objects");
        record.setFieldValue ("id", String.valueOf (id.getKey ()));
        record.setFieldValue ("name", (String) object.getAttribute ("name"));
        record.setFieldValue ("description", (String) object.getAttribute ("description"));
        record.setFieldValue ("code", (String) object.getAttribute ("code"));
        // The tag reference is followed to read the source text; a tag with no content is written
        // as an empty string.
        Object tag = context.get (object.getReference ("tag")).getAttribute ("content");
        record.setFieldValue ("tag", tag == null ? "" : (String) tag);
        // The object type is stored as the key of the referenced type object, not its name.
        record.setFieldValue ("object-type", String.valueOf (object.getReference ("object-type").getKey ()));
        return record;
    }
}
