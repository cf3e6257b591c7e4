// Stand-in for the torn omea framework: conditions on the objects of a pool, evaluated in a context.
package torn.omea.framework.queries;

import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.functions.OmeaIdFunction;

public class Queries {

	/** A condition on the objects of a pool. */
	private interface Condition {
		boolean test(OmeaContext context, OmeaObjectId id) throws OmeaException;
	}

	private static Query query(final OmeaPool pool, final Condition condition) {
		return new Query() {
			public OmeaPool getPool() {
				return pool;
			}
			public boolean matches(OmeaContext context, OmeaObjectId id) throws OmeaException {
				return condition.test(context, id);
			}
		};
	}

	/** The id that Queries.is names, or null for another query. */
	public static OmeaObjectId givenId(Query query) {
		return query instanceof Is ? ((Is) query).id : null;
	}

	private static class Is implements Query {
		private final OmeaObjectId id;

		Is(OmeaObjectId id) {
			this.id = id;
		}

		public OmeaPool getPool() {
			return id.getPool();
		}

		public boolean matches(OmeaContext context, OmeaObjectId other) {
			return id.equals(other);
		}
	}

	public static Query all(OmeaPool pool) {
		return query(pool, (context, id) -> true);
	}

	public static Query none(OmeaPool pool) {
		return query(pool, (context, id) -> false);
	}

	public static Query is(OmeaObjectId id) {
		return new Is(id);
	}

	public static Query refAccess(OmeaPool pool, String reference, OmeaObjectId target) {
		return refAccess(OmeaFunctions.reference(pool, reference), target);
	}

	/** Objects whose reference points at the target. */
	public static Query refAccess(final OmeaIdFunction reference, final OmeaObjectId target) {
		return query(reference.getPool(), (context, id) -> Objects.equals(target, reference.getResult(context, id)));
	}

	public static Query refAccessOneOf(OmeaPool pool, String reference, Collection<?> targets) {
		return refAccessOneOf(OmeaFunctions.reference(pool, reference), targets);
	}

	/** Objects whose reference points at one of the targets. */
	public static Query refAccessOneOf(final OmeaIdFunction reference, Collection<?> targets) {
		final Set<Object> in = new HashSet<Object>(targets);
		return query(reference.getPool(), (context, id) -> in.contains(reference.getResult(context, id)));
	}

	public static Query accessNull(OmeaPool pool, String reference) {
		return refAccess(pool, reference, null);
	}

	public static Query isEqual(final OmeaIdFunction left, final OmeaIdFunction right) {
		return query(left.getPool(), (context, id) -> Objects.equals(left.getResult(context, id), right.getResult(context, id)));
	}

	/** SQL LIKE: % any text, _ one character, \ escapes. */
	public static Query isLike(final OmeaIdFunction text, String pattern, boolean caseSensitive) {
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c == '\\' && i + 1 < pattern.length())
				regex.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
			else if (c == '%')
				regex.append(".*");
			else if (c == '_')
				regex.append('.');
			else
				regex.append(Pattern.quote(String.valueOf(c)));
		}
		final Pattern like = Pattern.compile(regex.toString(), Pattern.DOTALL | (caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
		return query(text.getPool(), (context, id) -> {
			Object value = text.getResult(context, id);
			return value != null && like.matcher(value.toString()).matches();
		});
	}

	/** Objects whose value lies between the bounds; a null bound is open. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Query between(final OmeaIdFunction value, final Comparable from, final Comparable to) {
		return query(value.getPool(), (context, id) -> {
			Object v = value.getResult(context, id);
			return v != null && (from == null || from.compareTo(v) <= 0) && (to == null || to.compareTo(v) >= 0);
		});
	}

	public static Query and(final Query first, final Query second) {
		return query(first.getPool(), (context, id) -> first.matches(context, id) && second.matches(context, id));
	}

	public static Query not(final Query query) {
		return query(query.getPool(), (context, id) -> !query.matches(context, id));
	}
}
