package stubs;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Properties;

/**
 * Stand-in for the concert light-show channel: an in-process MQTT broker (Moquette) on this
 * machine, to which a run publishes the show's commands.
 */
public class ShowBroker {
    private final Server server = new Server();
    private final int port;
    private MqttClient publisher;

    private ShowBroker(int port) {
        this.port = port;
    }

    /** Starts the broker on the given port, or on a free one for 0. */
    public static ShowBroker start(int port) throws IOException {
        if (port == 0) {
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
        }
        ShowBroker broker = new ShowBroker(port);
        Properties properties = new Properties();
        properties.setProperty("host", "127.0.0.1");
        properties.setProperty("port", String.valueOf(port));
        properties.setProperty("allow_anonymous", "true");
        properties.setProperty("persistence_enabled", "false");
        properties.setProperty("telemetry_enabled", "false");
        broker.server.startServer(new MemoryConfig(properties));
        return broker;
    }

    public String url() {
        return "tcp://localhost:" + port;
    }

    /** Publishes one show command to the topic. */
    public void publish(String topic, String command) throws MqttException {
        if (publisher == null) {
            publisher = new MqttClient(url(), "show-publisher", new MemoryPersistence());
            publisher.connect();
        }
        publisher.publish(topic, command.getBytes(), 1, false);
    }

    public void stop() {
        try {
            if (publisher != null) publisher.disconnect();
        } catch (MqttException ignored) {
        }
        server.stopServer();
    }
}
