package solvitix.tools.export;

import torn.omea.framework.errors.OmeaException;
import torn.util.FileFormatException;

/**
 * Takes the records of a record file one by one.
 */
public interface RecordConsumer {

    void consumeRecord (Record record) throws OmeaException, FileFormatException;
}
