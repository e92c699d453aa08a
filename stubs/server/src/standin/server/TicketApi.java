package standin.server;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

final class TicketApi {
    static void register(Api api) { }
    static List<JsonObject> journal(Data d) { return new ArrayList<>(); }
}
