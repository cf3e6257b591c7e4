// Stand-in for the torn omea framework: hears of the objects a function reads.
package torn.omea.framework.functions;

import torn.omea.framework.core.OmeaObjectId;

public interface AccessionTracer {

	void objectAccessed(OmeaObjectId id);
}
