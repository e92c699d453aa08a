/*
 * Stand-in server for the app's "Janus" server (test code, not part of the app).
 * CardApi: the journal's operations and logs, cards and their history, forced presence, LPR
 * search, plate mismatch correction, lost tickets (search, price, issue) and tariffs' weekly
 * distributions. Each reply is computed from the in-memory data set (Data, from the one seed file)
 * and the request; no canned answers; it commands no devices.
 *
 * Data used: operations (one record per journal operation, holding the fields of JournalDetails,
 * OperationJoin/Payment/Validation/Cashier), cashierContents (bills, hoppers, ...), logs, msLogs,
 * transientCards, seasonalCards, seasonalCardManagementSystems, anonymousCards, prebookingCards,
 * weeklyDistributions, tariffs, lostCalculations. A card's history is computed from the
 * operations that name it.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static standin.server.Api.*;

/**
 * Holds only static members: register adds the card, journal, plate and lost-ticket routes to an
 * Api, and the private helpers below compute every reply from the Data collections.
 */
final class CardApi {
    private CardApi() { }

    /** card kind -> collection, history query key, virtualcard key */
    private static final Map<String, String[]> KINDS = Map.of(
            "transient", new String[]{"transientCards", "transientCardId", "TRANSIENT"},
            "seasonal", new String[]{"seasonalCards", "seasonalCardId", "SEASONAL"},
            "anonymous", new String[]{"anonymousCards", "anonymousCardId", "ANONYMOUS"},
            "prebooking", new String[]{"prebookingCards", "prebookingCardId", "PREBOOKING"});

    /**
     * Every route here is added with on, so each needs a token. Api.dispatch runs a handler while
     * holding the Data lock, and it turns a thrown Fail into an error envelope. Handlers may
     * therefore mutate records in place.
     */
    static void register(Api api) {
        // ---- operations (journal details)
        api.on("GET", "operation/search/operations", r -> {
            // Matching operations are ordered newest first and then reshaped into JournalDetails.
            // Only entrances and exits pass matchesSearch.
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject op : Data.sortDesc(r.d.where("operations", op -> matchesSearch(r, op)), "timestamp")) l.add(details(op));
            // The envelope depends only on whether the page key is present. "page=" yields ""
            // rather than null, so it still gets a page, and r.i reads it as page 1.
            return r.s("page") != null ? page(r, null, l) : items(null, l);
        });
        // The POST body is read as an LPRFilterRequest object. A body that is not a JSON object
        // becomes an empty filter.
        api.on("POST", "operation/plate/filter", r -> plateFilter(r, r.obj()));
        // Maps the GET query names onto the body keys that plateFilter reads, for example
        // fromTimestamp to fromDate and plate to licensePlate. An absent parameter becomes
        // JsonNull, which str and lngOrNull read as null, so it filters nothing.
        api.on("GET", "operation/withplate/search", r -> plateFilter(r, o("page", r.L("page"), "pageSize", r.L("pageSize"), "fromDate", r.L("fromTimestamp"),
                "toDate", r.L("toTimestamp"), "licensePlate", r.s("plate"), "cardStatus", r.s("cardStatus"), "deviceId", r.L("deviceId"),
                "virtualParkingId", r.L("virtualParkingId"), "cardType", r.s("cardType"), "confidenceType", r.s("confidenceType"))));
        // operation() fails with invalidData when operationId is missing and with notFound when no
        // record has that id.
        api.on("GET", "operation/get", r -> item("operation", details(operation(r))));
        api.on("GET", "operation/join", r -> {
            JsonObject op = operation(r);
            return item("operationjoin", join(r.d, op));
        });
        // Builds the OperationPayment shape from the same operation record.
        api.on("GET", "operation/payment", r -> {
            JsonObject op = operation(r);
            // amount repeats payed, and transactionId is "T" plus the operation id (operation 42
            // gives "T42"). cardType is always transient_parking, whatever card the operation
            // names.
            return item("operationpayment", o("id", lng(op, "id"), "managementSystemRejectionCode", null, "mediaType", str(op, "mediaType"), "payed", op.get("payed"),
                    "shopId", op.get("shopId"), "discountId", op.get("discountId"), "toPay", op.get("toPay"), "cardIdentifier", str(op, "cardNumber"),
                    "facilityCode", op.get("facilityCode"), "paymentType", op.get("paymentOperationType"), "cardType", "transient_parking",
                    "vatAmount", op.get("vatAmount"), "amount", op.get("payed"), "transactionId", "T" + lng(op, "id"), "protocolNumber", op.get("protocolNumber"),
                    "cashierId", op.get("cashierId"), "shiftId", op.get("shiftId")));
        });
        api.on("GET", "operation/validation", r -> {
            JsonObject op = operation(r);
            // The validation's amount is its appliedDiscount. The voucher, web-validation and
            // merchant fields are always null.
            return item("operationValidation", o("id", lng(op, "id"), "cardNumber", null, "shopId", op.get("shopId"), "shopName", op.get("shopName"),
                    "discountId", op.get("discountId"), "discountName", op.get("discountName"), "voucherId", null, "voucherNumber", null, "voucherRangeId", null,
                    "voucherRangeName", null, "percentageCharge", null, "appliedDiscount", op.get("appliedDiscount"), "merchantAmount", null,
                    "mediaType", str(op, "mediaType"), "cardIdentifier", str(op, "cardNumber"), "paymentType", null, "cardType", "transient_parking",
                    "vatAmount", null, "amount", op.get("appliedDiscount"), "transactionId", "T" + lng(op, "id"), "cashierId", null, "webValidationId", null, "webValidationName", null));
        });
        api.on("GET", "operation/cashier", r -> {
            JsonObject op = operation(r);
            // sessionId is filled with the operation's own id.
            return item("operationcashier", o("id", lng(op, "id"), "protocolNumber", op.get("protocolNumber"), "cashierId", op.get("cashierId"),
                    "shiftId", op.get("shiftId"), "sessionId", lng(op, "id"), "totalAmount", op.get("totalAmount")));
        });
        api.on("GET", "operation/custom", r -> {
            JsonObject op = operation(r);
            return item("operationCustomRedV", o("id", lng(op, "id"), "customOperationType", op.get("customOperationType"), "additionalInformation", op.get("additionalInformation")));
        });
        // Registers four paths. Each lambda captures its own kind, so "operation/cashier/bills"
        // only returns cashierContents rows whose kind is "bills".
        for (String kind : new String[]{"bills", "amounts", "mixedcoins", "hoppers"})
            api.on("GET", "operation/cashier/" + kind, r -> {
                JsonObject op = operation(r);
                List<JsonObject> l = new ArrayList<>();
                // Rows are matched on operationId and kind. without returns copies with those two
                // keys removed, so the stored rows are not shared with the reply.
                for (JsonObject c : r.d.where("cashierContents", c -> eq(c, "operationId", lng(op, "id")) && eq(c, "kind", kind)))
                    l.add(without(c, "operationId", "kind"));
                return page(null, l, r.i("page", 1), r.i("pageSize", 20));
            });

        // ---- logs
        api.on("GET", "log", r -> {
            // r.l fails with invalidData when logId is absent. A missing record fails with
            // notFound.
            JsonObject l = r.d.byId("logs", r.l("logId"));
            if (l == null) throw new Fail("janus.error.notFound", "no log " + r.s("logId"));
            // The reply carries a deep copy rather than the stored log object.
            return item("log", copy(l));
        });
        api.on("GET", "log/mslog", r -> {
            JsonObject l = r.d.byId("msLogs", r.l("managementSystemLogId"));
            if (l == null) throw new Fail("janus.error.notFound", "no management system log " + r.s("managementSystemLogId"));
            return item("managementsystemlog", copy(l));
        });

        // ---- cards
        for (Map.Entry<String, String[]> k : KINDS.entrySet()) {
            // Each KINDS entry yields two paths, for example card/virtualcard/seasonal and
            // card/tracking/history/seasonal. Routes are keyed by path, so the map's iteration
            // order does not matter here.
            String kind = k.getKey(), coll = k.getValue()[0], idKey = k.getValue()[1], wrap = k.getValue()[2];
            api.on("GET", "card/virtualcard/" + kind, r -> {
                // Prefers the plain "id" parameter and falls back to the kind's own key, such as
                // seasonalCardId. Every kind uses the transient notFound code.
                long id = r.L("id") != null ? r.l("id") : r.l(idKey);
                JsonObject c = r.d.byId(coll, id);
                if (c == null) throw new Fail("janus.error.transient.notFound", "no " + kind + " card " + id);
                return item(wrap, copy(c));
            });
            api.on("GET", "card/tracking/history/" + kind, r -> {
                // Reads the keys in the opposite order to the virtualcard route: the kind's key
                // first, then "id".
                long id = r.L(idKey) != null ? r.l(idKey) : r.l("id");
                if (r.d.byId(coll, id) == null) throw new Fail("janus.error.transient.notFound", "no " + kind + " card " + id);
                List<JsonObject> l = new ArrayList<>();
                // The history is not stored. It is rebuilt from every operation whose kind key
                // equals the card id, newest first, with one historyEntry per operation.
                for (JsonObject op : Data.sortDesc(r.d.where("operations", op -> eq(op, idKey, id)), "timestamp")) l.add(historyEntry(op, idKey));
                return page(r, null, l);
            });
        }
        // Returns copies of the management-system links whose seasonalCardId matches, each wrapped
        // under the key seasonalcardmanagementsystem.
        api.on("GET", "card/seasonal/managementsystems", r -> items("seasonalcardmanagementsystem",
                copies(r.d.where("seasonalCardManagementSystems", x -> eq(x, "seasonalCardId", r.l("seasonalCardId"))))));
        api.on("GET|PUT|POST", "card/tracking/force/presence", CardApi::forcePresence);
        api.on("GET", "card/tracking/facility/code", r -> {
            // Without a cardType the route assumes a transient card. Only the prefixes seasonal
            // and anonymous select other id keys, so a prebooking type is also searched as
            // transient.
            String type = lc(r.s("cardType", "transient_parking"));
            String key = type.startsWith("seasonal") ? "seasonalCardId" : type.startsWith("anonymous") ? "anonymousCardId" : "transientCardId";
            // Keeps only entrance operations of that card, newest first. The reply is built from
            // the latest entrance.
            List<JsonObject> ops = Data.sortDesc(r.d.where("operations", op -> eq(op, key, r.l("cardId")) && eq(op, "type", "entrance")), "timestamp");
            if (ops.isEmpty()) throw new Fail("janus.error.notFound", "no entrance for card " + r.s("cardId"));
            return item("operationjoin", join(r.d, ops.get(0)));
        });

        // ---- plates
        api.on("GET|PUT|POST", "card/tracking/anpr/resolve", r -> {
            JsonObject op = r.d.byId("operations", r.l("operationId"));
            if (op == null) throw new Fail("janus.error.notFound", "no operation " + r.s("operationId"));
            // r.s with a default treats an empty value as missing, so "plate=" falls through to
            // newPlate.
            String plate = r.s("plate", r.s("newPlate"));
            // With neither parameter, the plate already stored on the operation's card is applied
            // again.
            if (plate == null) plate = str(cardOf(r.d, op), "plate");
            if (plate == null || plate.isBlank()) throw new Fail("janus.error.invalidData", "a plate is required");
            // The plate is upper-cased before correct() stores it on the operation and the card.
            correct(r, op, plate.toUpperCase(), r.s("reason"));
            return ok();
        });
        api.on("GET|PUT|POST", "card/tracking/plate/automatic/correction", r -> {
            String number = r.s("cardNumber"), plate = r.s("plate");
            // A blank plate is rejected here, whereas a missing virtualParkingId only widens the
            // search.
            if (number == null || plate == null || plate.isBlank()) throw new Fail("janus.error.invalidData", "cardNumber and plate are required");
            Long vp = r.L("virtualParkingId");
            // Considers only operations of this card number that carry a plate, optionally limited
            // to the subtree of virtualParkingId.
            List<JsonObject> ops = Data.sortDesc(r.d.where("operations", op -> eq(op, "cardNumber", number) && str(op, "plate") != null
                    && (vp == null || under(r.d, lngOrNull(op, "virtualParkingId"), vp))), "timestamp");
            // This check runs before the property check, so a card with no plate reads reports
            // notFound even where automatic correction is off.
            if (ops.isEmpty()) throw new Fail("janus.error.notFound", "no plate read for card " + number);
            long ms = CoreApi.msOf(r.d, r.L("virtualParkingId"), r.L("deviceId"));
            // The correction is allowed only if the management system resolved by CoreApi.msOf has
            // lpr_automatic_correction set to "active". eq compares strings without regard to
            // case.
            boolean active = r.d.where("managementSystemProperties", p -> eq(p, "propertyName", "lpr_automatic_correction")
                    && eq(p, "managementSystemId", ms) && eq(p, "propertyValue", "active")).size() > 0;
            if (!active) throw new Fail("janus.error.notUpdatable", "automatic correction is not active here");
            // Only the newest matching read is corrected.
            correct(r, ops.get(0), plate.toUpperCase(), "automatic correction");
            return ok();
        });

        // ---- lost tickets
        api.on("GET", "card/tracking/transient/lost/search/paged", r -> page(r, null, lostSearch(r)));
        // This unpaged variant wraps each ticket as {TRANSIENT: ticket}. The paged route above
        // lists the tickets bare.
        api.on("GET", "card/tracking/transient/lost/search", r -> items("TRANSIENT", lostSearch(r)));
        // Finds tickets whose identifier equals ticketNumber (case-insensitive), optionally within
        // one management system. Unlike lostSearch, this does not check whether the ticket is
        // still present.
        api.on("GET", "card/tracking/transient/lost/search/number", r -> items("TRANSIENT",
                copies(r.d.where("transientCards", c -> eq(c, "identifier", r.s("ticketNumber")) && (r.L("managementSystemId") == null || eq(c, "managementSystemId", r.L("managementSystemId")))))));
        api.on("GET", "card/tracking/transient/lost/calc", CardApi::lostCalc);
        api.on("GET|PUT|POST", "card/tracking/transient/lost/issue", CardApi::lostIssue);
        api.on("POST", "tariff/weeklydistribution/suitable/children", r -> {
            // The body is a JSON array of virtual parking ids, for example [3, 7]. A blank or
            // non-array body leaves ids empty, and then every distribution is returned.
            JsonElement b = r.json();
            List<Long> ids = new ArrayList<>();
            if (b.isJsonArray()) for (JsonElement e : b.getAsJsonArray()) ids.add(e.getAsLong());
            List<JsonObject> l = new ArrayList<>();
            // A distribution qualifies when its virtualParkingIds array contains any requested id.
            // That array is removed from the copies that are returned.
            for (JsonObject w : r.d.where("weeklyDistributions", w -> ids.isEmpty() || ids.stream().anyMatch(id -> contains(w.getAsJsonArray("virtualParkingIds"), id))))
                l.add(without(w, "virtualParkingIds"));
            // An empty result is reported with the WEEKLY_DISTRIBUTION_NOT_FOUND code rather than
            // as an empty list.
            if (l.isEmpty()) throw new Fail("janus.error.cashier.payment.ms.WEEKLY_DISTRIBUTION_NOT_FOUND", "no tariff for these parkings");
            return items("weeklydistribution", l);
        });
    }

    /** LPR search (LPRFilterRequest): plate reads filtered and paged. */
    private static Object plateFilter(Req r, JsonObject b) {
        // lc turns a missing plate into "", and an empty plate filter matches every read.
        String plate = lc(str(b, "licensePlate"));
        // Absent body keys give null here, and null switches that filter off.
        Long vp = lngOrNull(b, "virtualParkingId"), dev = lngOrNull(b, "deviceId"), from = lngOrNull(b, "fromDate"), to = lngOrNull(b, "toDate");
        List<JsonObject> l = new ArrayList<>();
        // Only operations that have a plate are candidates. The plate must contain the filter text
        // case-insensitively, both date bounds are inclusive, and the parking filter takes in
        // child parkings through under().
        for (JsonObject op : Data.sortDesc(r.d.where("operations", op -> str(op, "plate") != null
                && (plate.isEmpty() || lc(str(op, "plate")).contains(plate))
                && (vp == null || under(r.d, lngOrNull(op, "virtualParkingId"), vp)) && (dev == null || eq(op, "deviceId", dev))
                && (from == null || lng(op, "timestamp") >= from) && (to == null || lng(op, "timestamp") <= to)
                && same(b, "cardType", op) && same(b, "cardStatus", op) && same(b, "confidenceType", op)), "timestamp"))
            l.add(journalOperation(op));
        // A missing or zero page becomes 1, and a missing or non-positive pageSize becomes 20. For
        // example, an empty body gives page 1 of 20.
        return page(null, l, (int) Math.max(1, lng(b, "page")), (int) (lng(b, "pageSize") > 0 ? lng(b, "pageSize") : 20));
    }

    // ---------------------------------------------------------------- shapes

    /** model.JournalDetails of an operation (both the camel and the snake names the model maps). */
    static JsonObject details(JsonObject op) {
        // Both event and type come from the operation's type. prebooking_card_id is read from
        // prebookingCardId. Keys missing from the record still appear, as JsonNull, so the
        // serializer writes them as null.
        JsonObject d = o("id", lng(op, "id"), "managementSystemId", op.get("managementSystemId"), "virtualParkingId", op.get("virtualParkingId"),
                "deviceId", op.get("deviceId"), "event", op.get("type"), "type", op.get("type"), "additionalInformation", op.get("additionalInformation"),
                "cashierOperationType", op.get("cashierOperationType"), "customOperationType", op.get("customOperationType"), "joinType", op.get("joinType"),
                "validationResult", op.get("validationResult"), "transientCardId", op.get("transientCardId"), "anonymousCardId", op.get("anonymousCardId"),
                "seasonalCardId", op.get("seasonalCardId"), "prebooking_card_id", op.get("prebookingCardId"), "cardNumber", op.get("cardNumber"),
                "creditCardId", op.get("creditCardId"), "paymentOperationType", op.get("paymentOperationType"), "customerId", op.get("customerId"),
                "plate", op.get("plate"), "expectedPlate", op.get("expectedPlate"), "confidenceType", op.get("confidenceType"),
                "timestamp", op.get("timestamp"), "localGmt", op.get("localGmt"), "managementSystemGmt", op.get("managementSystemGmt"));
        return d;
    }

    /** model.JournalOperation of an operation (LPR results). */
    private static JsonObject journalOperation(JsonObject op) {
        // Starts from the JournalDetails shape and drops the two keys that JournalOperation lacks.
        // It then adds the card type and status stored on the operation.
        JsonObject j = details(op);
        j.remove("event");
        j.remove("prebooking_card_id");
        j.addProperty("cardType", str(op, "cardType"));
        j.addProperty("cardStatus", str(op, "cardStatus"));
        return j;
    }

    private static JsonObject join(Data d, JsonObject op) {
        JsonObject card = cardOf(d, op);
        // The rejection code is null when validationResult is "valid" (case-insensitive);
        // otherwise it is the result text itself. The presence parking is taken from the card, not
        // from the operation.
        return o("id", lng(op, "id"), "managementSystemRejectionCode", eq(op, "validationResult", "valid") ? null : str(op, "validationResult"),
                "mediaType", str(op, "mediaType"), "cardIdentifier", str(op, "cardNumber"), "facilityCode", op.get("facilityCode"),
                "presenceVirtualParkingId", card == null ? null : card.get("presenceVirtualParkingId"));
    }

    /** A history entry (model.TransientCard) made from one operation of the card. */
    private static JsonObject historyEntry(JsonObject op, String idKey) {
        // String.valueOf turns a missing type into "null", which falls to "undefined". For
        // example, an exit with joinType force_exit gives exit_forced, and an exit whose
        // validation is not valid gives not_exited.
        String status = switch (String.valueOf(str(op, "type"))) {
            case "entrance" -> lc(str(op, "joinType")).startsWith("force") ? "forcedly_entered" : eq(op, "validationResult", "valid") ? "entered" : "not_entered";
            case "exit" -> lc(str(op, "joinType")).startsWith("force") ? "exit_forced" : eq(op, "validationResult", "valid") ? "exited" : "not_exited";
            case "payment" -> "payed";
            case "validation" -> "validated";
            default -> "undefined";
        };
        // The presence parking is set only for entrances. When idKey is transientCardId, the
        // second add writes the same value under the same key.
        return o("id", lng(op, "id"), "managementSystemId", op.get("managementSystemId"), "virtualParkingId", op.get("virtualParkingId"),
                "deviceId", op.get("deviceId"), "mediaType", op.get("mediaType"), "status", status, "plate", op.get("plate"), "identifier", op.get("cardNumber"),
                "presenceVirtualParkingId", "entrance".equals(str(op, "type")) ? op.get("virtualParkingId") : null, "operationId", lng(op, "id"),
                "transientCardId", op.get("transientCardId"), idKey, op.get(idKey), "timestamp", op.get("timestamp"), "localGmt", op.get("localGmt"),
                "managementSystemGmt", op.get("managementSystemGmt"));
    }

    private static JsonObject operation(Req r) {
        JsonObject op = r.d.byId("operations", r.l("operationId"));
        if (op == null) throw new Fail("janus.error.notFound", "no operation " + r.s("operationId"));
        return op;
    }

    private static JsonObject cardOf(Data d, JsonObject op) {
        // Returns the card of the first kind, in the map's iteration order, whose id key is set on
        // the operation. Map.of fixes no order, so if an operation names several cards, which one
        // is returned is not determined.
        for (String[] k : KINDS.values()) if (lngOrNull(op, k[1]) != null) return d.byId(k[0], lng(op, k[1]));
        return null;
    }

    // ---------------------------------------------------------------- search helpers

    /** Whether node id lies at or below the node ancestor (by path). */
    static boolean under(Data d, Long id, long ancestor) {
        // A node with no parking id is under nothing.
        if (id == null) return false;
        // Equal ids match without looking up the nodes. Otherwise a node counts as under the
        // ancestor when its path starts with the ancestor's path, and both nodes must exist.
        if (id == ancestor) return true;
        JsonObject n = CoreApi.node(d, id), a = CoreApi.node(d, ancestor);
        return n != null && a != null && String.valueOf(str(n, "path")).startsWith(String.valueOf(str(a, "path")));
    }

    private static boolean same(JsonObject b, String k, JsonObject op) {
        String v = str(b, k);
        // A missing or blank filter matches every operation; otherwise the values must be equal,
        // ignoring case.
        return v == null || v.isBlank() || v.equalsIgnoreCase(str(op, k));
    }

    private static boolean contains(JsonArray a, long id) { for (JsonElement e : a) if (e.getAsLong() == id) return true; return false; }

    /** The filters of operation/search/operations, from the query: plate reads (entries and exits) only. */
    private static boolean matchesSearch(Req r, JsonObject op) {
        // Only plate reads count here: any type other than entrance or exit is dropped before the
        // other filters run.
        if (!eq(op, "type", "entrance") && !eq(op, "type", "exit")) return false;
        Long vp = r.L("virtualParkingId"), dev = r.L("deviceId"), start = r.L("dateStart"), end = r.L("dateEnd");
        if (vp != null && !under(r.d, lngOrNull(op, "virtualParkingId"), vp)) return false;
        if (dev != null && !eq(op, "deviceId", dev)) return false;
        // dateStart and dateEnd are both inclusive.
        if (start != null && lng(op, "timestamp") < start) return false;
        if (end != null && lng(op, "timestamp") > end) return false;
        // Text filters match substrings case-insensitively. The cardIdentifier parameter is
        // compared against the operation's cardNumber field.
        for (String k : new String[]{"plate", "cardNumber", "cardIdentifier"}) {
            String v = r.s(k);
            String field = k.equals("cardIdentifier") ? "cardNumber" : k;
            if (v != null && !v.isBlank() && !lc(str(op, field)).contains(v.toLowerCase())) return false;
        }
        for (String k : new String[]{"transientCardId", "seasonalCardId", "anonymousCardId"})
            if (r.L(k) != null && !eq(op, k, r.L(k))) return false;
        // With isOnlyWrongOperation set, an operation is dropped only when it is valid and has no
        // expectedPlate. A plate mismatch therefore still shows even if validation passed.
        if (r.b("isOnlyWrongOperation") && eq(op, "validationResult", "valid") && str(op, "expectedPlate") == null) return false;
        // An operation counts as having images only if it carries a plate.
        if (r.b("isOnlyOperationWithImages") && str(op, "plate") == null) return false;
        return true;
    }

    // ---------------------------------------------------------------- state changes

    private static Object forcePresence(Req r) {
        String type = lc(r.s("cardType"));
        // A missing or unknown cardType is treated as transient.
        String kind = type.startsWith("seasonal") ? "seasonal" : type.startsWith("anonymous") ? "anonymous" : type.startsWith("prebooking") ? "prebooking" : "transient";
        String[] k = KINDS.get(kind);
        long cardId = r.l("cardId");
        JsonObject card = r.d.byId(k[0], cardId);
        // For seasonal cards, cardId may instead be the id of a seasonalCardManagementSystems
        // link. The card is then found through that link's seasonalCardId.
        if (card == null && kind.equals("seasonal")) {
            JsonObject cms = r.d.byId("seasonalCardManagementSystems", cardId);
            if (cms != null) card = r.d.byId("seasonalCards", lng(cms, "seasonalCardId"));
        }
        if (card == null) throw new Fail("janus.error.transient.notFound", "no " + kind + " card " + cardId);
        Long dev = r.L("deviceId"), vp = r.L("virtualParkingId");
        JsonObject device = dev == null ? null : CoreApi.device(r.d, dev);
        String fp = device == null ? "" : String.valueOf(str(device, "forcePresenceStatus"));
        // A request with a virtualParkingId is always an entrance. Otherwise the device decides: a
        // device whose status is "ALL", or no device at all, produces an exit.
        boolean entrance = vp != null || fp.contains("ENTRY");
        // A named device must allow ENTRY, EXIT or ALL. A deviceId that matches no device is not
        // checked.
        if (device != null && !fp.contains("ENTRY") && !fp.contains("EXIT") && !fp.equals("ALL"))
            throw new Fail("janus.force.presence.not.supported.operation", str(device, "name") + " cannot force a presence");
        // The device's own parking is only filled in after the direction has been chosen, so it
        // cannot turn an exit into an entrance.
        if (vp == null && device != null) vp = lngOrNull(device, "virtualParkingId");
        long at = r.L("changeTimestamp") != null ? r.l("changeTimestamp") : Data.now();
        // The card is changed in place. On exit, the presence parking is set to JsonNull, and
        // isEntered is only updated on cards that already have that key.
        card.addProperty("status", entrance ? "forcedly_entered" : "exit_forced");
        card.add("presenceVirtualParkingId", entrance ? json(vp) : null);
        if (card.has("isEntered")) card.addProperty("isEntered", entrance);
        card.addProperty("updateTimestamp", Data.now());
        // Appends a synthetic journal operation so that search and history show the forced move.
        // Its joinType starts with "force", which makes historyEntry report forcedly_entered or
        // exit_forced.
        JsonObject op = o("id", r.d.nextId("operations"), "managementSystemId", CoreApi.msOf(r.d, vp, dev), "virtualParkingId", vp, "deviceId", dev,
                "transientCardId", null, "seasonalCardId", null, "anonymousCardId", null, "prebookingCardId", null, "customerId", null,
                "type", entrance ? "entrance" : "exit", "event", entrance ? "entrance" : "exit", "cardNumber", str(card, "identifier"), "plate", card.get("plate"),
                "paymentOperationType", null, "joinType", entrance ? "force_entry" : "force_exit", "cashierOperationType", null, "customOperationType", null,
                "validationResult", "valid", "additionalInformation", "Forced by " + r.username(), "creditCardId", null, "timestamp", at,
                "localGmt", 60, "managementSystemGmt", 60, "confidenceType", null, "cardType", kind.equals("seasonal") ? "seasonal_parking" : "transient_parking",
                "cardStatus", entrance ? "in_parking" : "out_parking", "mediaType", card.get("mediaType"), "facilityCode", r.s("facilityCode"), "expectedPlate", null);
        // Fills in only the id key of this card's kind. After the seasonal fallback this is the
        // seasonal card's id, not the link's id.
        op.addProperty(k[1], lng(card, "id"));
        r.d.list("operations").add(op);
        // Records a monitor event marked forced, named after the card identifier.
        MonitorApi.log(r, entrance ? "entrance" : "exit", vp, dev, o("name", str(card, "identifier"), "forced", true));
        return ok();
    }

    private static void correct(Req r, JsonObject op, String plate, String reason) {
        // The old plate is kept only for the log entry below.
        String old = str(op, "plate");
        op.addProperty("plate", plate);
        op.add("expectedPlate", null);
        // A failed validation whose text mentions "plate" (for example "wrong_plate") becomes
        // "valid". Other failures keep their result.
        if (!eq(op, "validationResult", "valid") && lc(str(op, "validationResult")).contains("plate")) op.addProperty("validationResult", "valid");
        JsonObject card = cardOf(r.d, op);
        // The card's plate follows the correction, so a later anpr/resolve with no plate reuses
        // it.
        if (card != null) card.addProperty("plate", plate);
        MonitorApi.log(r, "custom", lngOrNull(op, "virtualParkingId"), lngOrNull(op, "deviceId"),
                o("plate", plate, "oldPlate", old, "operationId", lng(op, "id"), "reason", reason));
    }

    /** Tickets present in the parking (model Ticket = TransientCard shape), filtered by the query. */
    private static List<JsonObject> lostSearch(Req r) {
        // virtualParkingId is required here, and r.l fails without it.
        long vp = r.l("virtualParkingId");
        Long dev = r.L("deviceId"), start = r.L("dateStart"), end = r.L("dateEnd");
        // The identifier filter takes identifier, then cardNumber, then ticketNumber. An empty
        // value counts as missing at each step.
        String plate = lc(r.s("plate")), ident = lc(r.s("identifier", r.s("cardNumber", r.s("ticketNumber"))));
        // A ticket is listed while it has not exited (normally or forced), is not marked lost, and
        // lies within the parking's subtree. The date filters apply to entryTimestamp and are
        // inclusive.
        Predicate<JsonObject> p = c -> !eq(c, "status", "exited") && !eq(c, "status", "exit_forced") && !bool(c, "lost")
                && under(r.d, lngOrNull(c, "virtualParkingId"), vp) && (dev == null || eq(c, "deviceId", dev))
                && (start == null || lng(c, "entryTimestamp") >= start) && (end == null || lng(c, "entryTimestamp") <= end)
                && (plate.isEmpty() || lc(str(c, "plate")).contains(plate)) && (ident.isEmpty() || lc(str(c, "identifier")).contains(ident));
        return copies(Data.sortDesc(r.d.where("transientCards", p), "entryTimestamp"));
    }

    private static Object lostCalc(Req r) {
        long vp = r.l("virtualParkingId");
        JsonObject card = r.L("cardId") != null ? r.d.byId("transientCards", r.l("cardId")) : null;
        // The stay ends at dateOut, or now when dateOut is absent.
        long now = Data.now(), out = r.L("dateOut") != null ? r.l("dateOut") : now;
        Long in = r.L("dateIn");
        // Without dateIn, the entry time of the given ticket is used.
        if (in == null && card != null) in = lng(card, "entryTimestamp");
        if (in == null) throw new Fail("janus.error.invalidData", "dateIn or a ticket is required");
        if (in > out) throw new Fail("janus.error.invalidData", "dateIn is after dateOut");
        JsonObject wd = r.L("tariffWeeklyDistributionId") == null ? null : r.d.byId("weeklyDistributions", r.l("tariffWeeklyDistributionId"));
        // Only an id that was sent but matches nothing is an error. Without the parameter, wd
        // stays null and no discount applies.
        if (r.L("tariffWeeklyDistributionId") != null && wd == null) throw new Fail("janus.error.cashier.payment.ms.WEEKLY_DISTRIBUTION_NOT_FOUND", "no tariff " + r.s("tariffWeeklyDistributionId"));
        JsonObject tariff = null;
        // Keeps the last tariff in collection order whose parking is vp or one of its ancestors.
        for (JsonObject t : r.d.where("tariffs", t -> under(r.d, vp, lng(t, "virtualParkingId")))) tariff = t;
        // Falls back to the first tariff of all when none applies to the parking.
        if (tariff == null) tariff = r.d.list("tariffs").get(0).getAsJsonObject();
        // The charge is never below the tariff's lostTicketAmount. For example, a duration cost of
        // 10 against a lostTicketAmount of 15 gives 15.
        double cost = Math.max(CashierApi.cost(tariff, null, out - in), dbl(tariff, "lostTicketAmount"));
        // A distribution named with "night" takes 20% off, so 15 becomes CashierApi.round(12.0).
        if (wd != null && lc(str(wd, "name")).contains("night")) cost = CashierApi.round(cost * 0.8);
        // The calculation is stored unissued with all its inputs, and lostIssue later finds it by
        // calculationIdentifier.
        JsonObject calc = o("calculationIdentifier", r.d.nextId("lostCalculations", "calculationIdentifier"), "cost", cost, "virtualParkingId", vp,
                "deviceId", r.L("deviceId"), "cardId", card == null ? null : json(lng(card, "id")), "dateIn", in, "dateOut", out,
                "tariffWeeklyDistributionId", r.L("tariffWeeklyDistributionId"), "reason", r.s("reason"), "issued", false, "username", r.username());
        r.d.list("lostCalculations").add(calc);
        return item("LostTicketCost", o("calculationIdentifier", lng(calc, "calculationIdentifier"), "cost", cost));
    }

    private static Object lostIssue(Req r) {
        // The identifier must be numeric, because r.l fails on anything else.
        JsonObject calc = r.d.find("lostCalculations", "calculationIdentifier", r.l("calculationIdentifier"));
        if (calc == null) throw new Fail("janus.error.notFound", "no calculation " + r.s("calculationIdentifier"));
        // A calculation can be issued once; a second issue fails as notUpdatable.
        if (bool(calc, "issued")) throw new Fail("janus.error.notUpdatable", "calculation " + lng(calc, "calculationIdentifier") + " was already issued");
        long vp = r.L("virtualParkingId") != null ? r.l("virtualParkingId") : lng(calc, "virtualParkingId");
        long now = Data.now(), id = r.d.nextId("transientCards");
        long max = 400000000000L;
        // The new ticket number is one more than the largest numeric identifier, with 400000000000
        // as the floor. Identifiers that are null or not numeric are skipped. For example,
        // "400000000123" and "ABC" give 400000000124; with no numeric identifiers the result is
        // 400000000001.
        for (JsonObject c : r.d.where("transientCards", x -> true)) try { max = Math.max(max, Long.parseLong(str(c, "identifier"))); } catch (NumberFormatException ignored) { }
        String number = String.valueOf(max + 1);
        Long old = lngOrNull(calc, "cardId");
        JsonObject oldCard = old == null ? null : r.d.byId("transientCards", old);
        // Marking the replaced ticket lost removes it from lostSearch results.
        if (oldCard != null) { oldCard.addProperty("lost", true); oldCard.addProperty("updateTimestamp", now); }
        // The new ticket is present in the parking from the calculated dateIn. It inherits the old
        // ticket's plate, and replaces links it back to the old ticket.
        JsonObject card = o("id", id, "transientCardId", id, "identifier", number, "plate", oldCard == null ? null : oldCard.get("plate"),
                "managementSystemId", CoreApi.msOf(r.d, vp, null), "virtualParkingId", vp, "deviceId", calc.get("deviceId"), "presenceVirtualParkingId", vp,
                "operationId", null, "mediaType", "barcode", "status", "issued", "timestamp", lng(calc, "dateIn"), "entryTimestamp", lng(calc, "dateIn"),
                "paidUntil", null, "updateTimestamp", now, "localGmt", 60, "managementSystemGmt", 60, "userCategoryId", 1, "lost", false,
                "lostTicketAmount", dbl(calc, "cost"), "replaces", old, "reason", r.s("reason"));
        r.d.list("transientCards").add(card);
        // Marking the calculation issued and linking the new card id is what makes the check above
        // refuse a repeat.
        calc.addProperty("issued", true);
        calc.addProperty("issuedCardId", id);
        MonitorApi.log(r, "custom", vp, lngOrNull(calc, "deviceId"), o("lostTicketIssued", number, "amount", dbl(calc, "cost"), "reason", r.s("reason")));
        // The reply repeats the new ticket's number and id together with the charged amount.
        return item("ResponseCustomAction", o("status", "ok", "cardIdentifier", number, "transientCardId", id, "amount", dbl(calc, "cost")));
    }
}
