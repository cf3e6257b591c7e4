// Stand-in for the torn omea framework: takes the notifications that the server pushes on a channel.
package torn.omea.net;

public interface NotificationConsumer {

	void subscriptionStarted();

	void subscriptionStoped();

	void consumeNotification(Object message);
}
