package solvitix.tools.export;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A record of a record file: its type (a pool's id) and its fields.
 */
public class Record {

    private final String type;
    private final Map<String, String> fields = new LinkedHashMap<String, String> ();

    public Record (String type) {
        this.type = type;
    }

    public String getType () {
        return type;
    }

    /**
     * Returns the field's value, or null when the record lacks it.
     */
    public String getFieldValue (String name) {
        return fields.get (name);
    }

    public void setFieldValue (String name, String value) {
        fields.put (name, value);
    }

    Map<String, String> getFields () {
        return fields;
    }
}
