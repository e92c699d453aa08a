package standin.server;

import com.sun.net.httpserver.HttpExchange;
import java.util.Map;
import java.util.function.IntSupplier;

final class Media {
    Media(Data d, IntSupplier port) { }
    void register(Api api) { }
    void serve(HttpExchange ex, String path, Map<String, String> q) throws java.io.IOException { ex.sendResponseHeaders(404, -1); ex.close(); }
    void stop() { }
}
