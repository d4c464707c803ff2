/*
 * Part of the stand-in game server, for the event-tracking service "adtrace.v2" that takes the log
 * plugin's uploads and is not on this machine. The http path names what came (angry_event,
 * angry_vital, big_data, angry_log, or a monitor's own path), the body is the JSON of a batch (an
 * array of records) or of one monitor record, and the header Is-Test marks test records. Each upload
 * is printed and answered Gw-Code 1 (the uploader reads no more than that).
 * Registered for every path of the service: LogUpload.install(server).
 */
package standin.server;

public class LogUpload {
    public static void install(GameServer server) {
        server.handle("adtrace.v2", null, LogUpload::upload);
    }

    private static GameServer.Reply upload(GameServer.Request request) {
        String path = request.httpPath.replaceFirst("^/+", "");
        System.out.println("[log upload] " + path + " (Is-Test " + request.headers.get("Is-Test") + "): " + request.body);
        return GameServer.Reply.ok("");
    }
}
