// Stand-in for the jPALIO library: a database schema kept in a portal's repository, under its code and
// version (its content is asked for apart).
package pl.com.torn.jpalio.portal.schema;

import java.io.Serializable;
import java.util.Date;

public class DatabaseSchemaFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Long id;
	private final String code;
	private final String version;
	private final Date createTime;

	public DatabaseSchemaFile(Long id, String code, String version, Date createTime) {
		this.id = id;
		this.code = code;
		this.version = version;
		this.createTime = createTime;
	}

	public Long getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getVersion() {
		return version;
	}

	public Date getCreateTime() {
		return createTime;
	}
}
