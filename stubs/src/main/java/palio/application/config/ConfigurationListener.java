// Stand-in for the palio application framework: told of changes under a configuration element.
package palio.application.config;

public interface ConfigurationListener {

	void contentChanged(Configuration.Element source);

	void childAdded(Configuration.Element parent, Configuration.Element child);

	void childRemoved(Configuration.Element parent, Configuration.Element child);
}
