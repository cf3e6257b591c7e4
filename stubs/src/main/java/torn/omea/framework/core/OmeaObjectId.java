// Stand-in for the torn omea framework: the id of an object, a value of its pool and key.
package torn.omea.framework.core;

import java.io.Serializable;

public interface OmeaObjectId extends Serializable {

	OmeaPool getPool();

	Object getKey();
}
