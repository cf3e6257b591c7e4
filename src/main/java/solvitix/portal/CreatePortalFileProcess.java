/*
 * Collects element ids grouped by pool and writes them into one zip file. Ids are added first,
 * through addObject and its bulk forms, together with an optional object to execute. exportAll
 * then writes the portal entry, one record entry per element, and a source entry for each element
 * that has a tag. reference writes ids of the types pool as dotted code paths when codes are used.
 */
package solvitix.portal;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import torn.omea.framework.core.DataObject;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.errors.OmeaException;

/**
 * Writes a portal file: a zip of the chosen elements. Each element is an entry "pool/key" of
 * "name=value" lines, references written as "pool/key" of their target (folders as "types:dotted.code"
 * when codes are used); an object's source follows in "objects/key.source". The entry "portal"
 * names the pools in the order to import them and the object to execute after the import.
 */
public class CreatePortalFileProcess
{
	private final boolean useCodes;
	/**
	 * Maps a pool id to its ids, both in first-added order; each pool has a set, so an id added
	 * twice is written once.
	 */
	private final Map<String, Collection<OmeaObjectId>> elements = new LinkedHashMap<String, Collection<OmeaObjectId>>();
	private OmeaObjectId objectToExecute;

	public CreatePortalFileProcess(Component parent, boolean useCodes)
	{
		this.useCodes = useCodes;
	}

	public void addObject(OmeaObjectId id)
	{
		elements.computeIfAbsent(id.getPool().getId(), pool -> new LinkedHashSet<OmeaObjectId>()).add(id);
	}

	public void addObjects(QueryResult result)
	{
		while (result.hasNext())
			addObject(result.next().getId());
	}

	public void addObjects(Collection<OmeaObjectId> ids)
	{
		for (OmeaObjectId id : ids)
			addObject(id);
	}

	/** The elements of the pool added so far. */
	public Collection<OmeaObjectId> getCreatedOrUpdatedObjects(OmeaPool pool)
	{
		Collection<OmeaObjectId> added = elements.get(pool.getId());
		// Returns a copy, so callers may change it; a pool with nothing added gives an empty list.
		return added == null ? new ArrayList<OmeaObjectId>() : new ArrayList<OmeaObjectId>(added);
	}

	public void addObjectToExecute(OmeaObjectId object)
	{
		// Replaces any object set before; only one is written.
		objectToExecute = object;
	}

	public void exportAll(OmeaContext context, File target) throws OmeaException
	{
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(target)))
		{
			// For example, useCodes true with elements added from types and then objects gives
			// codes=true and pools=types,objects.
			StringBuilder portal = new StringBuilder("codes=" + useCodes + "\npools=" + String.join(",", elements.keySet()) + "\n");
			if (objectToExecute != null)
				portal.append("execute=").append(reference(context, objectToExecute)).append(' ')
					.append(context.get(objectToExecute).getAttribute("code")).append('\n');
			write(zip, "portal", portal);
			for (Collection<OmeaObjectId> ids : elements.values())
				for (OmeaObjectId id : ids)
				{
					OmeaObject element = context.get(id);
					StringBuilder record = new StringBuilder();
					// The TreeMap writes fields sorted by name. Null values and the tag field are
					// skipped, and a field that refers to another pool is written as reference of
					// the referenced id instead of its raw value.
					for (Map.Entry<String, Object> value : new TreeMap<String, Object>(((DataObject) element).getValues()).entrySet())
					{
						OmeaPool referenced = id.getPool().getReferencedPool(value.getKey());
						if (value.getValue() != null && !"tag".equals(value.getKey()))
							record.append(value.getKey()).append('=').append(referenced == null ? value.getValue()
								: reference(context, element.getReference(value.getKey()))).append('\n');
					}
					write(zip, id.getPool().getId() + "/" + id.getKey(), record);
					// The tag's content goes into its own entry, pool/key.source, after the
					// record.
					if (element.getReference("tag") != null)
						write(zip, id.getPool().getId() + "/" + id.getKey() + ".source",
							context.get(element.getReference("tag")).getAttribute("content"));
				}
		}
		catch (IOException e)
		{
			// Write failures, including a file that cannot be opened, come out as OmeaException;
			// the try closes the zip either way.
			throw new OmeaException(e);
		}
	}

	private String reference(OmeaContext context, OmeaObjectId id) throws OmeaException
	{
		if (!useCodes || !id.getPool().getId().equals("types"))
			return id.getPool().getId() + "/" + id.getKey();
		// Walks up the parent chain and puts each code in front, so folder b under a gives b, then
		// a.b, and the result is types:a.b.
		String path = "";
		for (OmeaObjectId at = id; at != null; at = context.get(at).getReference("parent"))
			path = context.get(at).getAttribute("code") + (path.isEmpty() ? "" : ".") + path;
		return "types:" + path;
	}

	private static void write(ZipOutputStream zip, String name, Object text) throws IOException
	{
		zip.putNextEntry(new ZipEntry(name));
		// Writes UTF-8 bytes; null text makes an empty entry.
		zip.write(String.valueOf(text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}
}
