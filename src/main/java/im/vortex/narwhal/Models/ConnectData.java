/*
 * Carries the trimmed host, the parsed port and the key from the main screen to ClientWriter; it
 * has only getters, so the values are fixed when it is built.
 */
package im.vortex.narwhal.Models;

public class ConnectData {
    private String host;
    private int port;
    private String key;

    public ConnectData(String host, int port, String key) {
        this.host = host;
        this.port = port;
        this.key = key;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getKey() {
        return key;
    }
}
