/*
 * Stand-in server for the app's "Janus" server (test code, not part of the app).
 * CashierApi: the handheld cashier's endpoints (cashier/configuration/*, cashier/shift/*,
 * cashier/payment/*, tariff/usercategory/device). Each reply is computed from the in-memory data
 * set (Data, from the one seed file) and the request; no canned answers; it commands no devices
 * (no printer, no barrier: a payment only changes the data).
 *
 * Data used: cashierDevices {deviceId, description, mobileIdentifier, fatherNodeId} (each also a
 * device of type 212 in the parking tree), cashierShifts (ShiftDetailsDTO records),
 * cashierTransactions {transactionId, kind: ticket|lost|manual|prepaid, ticketNumber, shiftId,
 * deviceId, cost, discount, vouchers, status: open|paid|void}, cashierPayments, transientCards
 * (the tickets: identifier = ticket number, entryTimestamp, paidUntil), tariffs per parking,
 * userCategories (rateFactor), shops, vouchers, cashierSettings.
 * Costs: free for firstMinutesFree, then hourlyRate per started hour, at most dailyMax per day,
 * times the user category's rateFactor, minus what was already paid for the ticket.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static standin.server.Api.*;

final class CashierApi {
    private CashierApi() { }

    private static final String P = "cashier/";
    private static final String E_SHIFT = "janus.error.cashier.shift.";
    private static final String E_PAY = "janus.error.cashier.payment.ms.";

    static void register(Api api) {
        // ---- configuration (the handheld device)
        api.on("GET", P + "configuration/check", r -> {
            JsonObject dev = r.d.find("cashierDevices", "mobileIdentifier", r.s("mobileIdentifier"));
            if (dev == null) throw new Fail("janus.cashier.configuration.notFound", "no cashier device for " + r.s("mobileIdentifier"));
            return item("handheldCashierDevice", copy(dev));
        });
        api.on("GET", P + "configuration/all", r -> items("handheldCashierDevice", copies(r.d.where("cashierDevices", x -> true))));
        api.on("GET", P + "configuration/get", r -> item("handheldCashierDevice", copy(cashierDevice(r.d, r.l("deviceId")))));
        api.on("POST", P + "configuration/create", CashierApi::createDevice);
        api.on("PUT|POST", P + "configuration/update", CashierApi::updateDevice);
        api.on("POST|DELETE", P + "configuration/delete", r -> {
            JsonObject dev = cashierDevice(r.d, r.l("deviceId"));
            r.d.remove("cashierDevices", dev);
            JsonObject node = CoreApi.nodeOfDevice(r.d, r.l("deviceId"));
            if (node != null) node.getAsJsonArray("devices").remove(CoreApi.device(r.d, r.l("deviceId")));
            return ok();
        });

        // ---- shifts
        api.on("POST", P + "shift/get", r -> {
            Auth a = auth(r, true);
            JsonObject s = a.shiftId != null ? r.d.find("cashierShifts", "shiftId", a.shiftId) : activeShift(r.d, a.deviceId);
            if (s == null) throw new Fail(E_SHIFT + "notFound", "no open shift on device " + a.deviceId);
            if (closed(s)) throw new Fail(E_SHIFT + "closed", "shift " + lng(s, "shiftId") + " is closed");
            if (!owns(a, s)) throw new Fail(E_SHIFT + "user.mismatch", "the shift belongs to " + str(s, "username"));
            return shiftReply(r.d, s);
        });
        api.on("POST", P + "shift/open", r -> {
            Auth a = auth(r, true);
            JsonObject onDevice = activeShift(r.d, a.deviceId);
            if (onDevice != null) throw new Fail(E_SHIFT + (eq(onDevice, "username", a.username) ? "user.shiftAlreadyOpenedBySameUser" : "user.shiftAlreadyOpenedBySameDevice"),
                    "shift " + lng(onDevice, "shiftId") + " is still open on this device");
            for (JsonObject s : r.d.where("cashierShifts", s -> eq(s, "username", a.username) && !closed(s)))
                throw new Fail(E_SHIFT + "user.shiftAlreadyOpenedBySameUser", "shift " + lng(s, "shiftId") + " is open on device " + lng(s, "deviceId"));
            JsonObject s = newShift(r.d, a);
            r.d.list("cashierShifts").add(s);
            return shiftReply(r.d, s);
        });
        api.on("PUT", P + "shift/resume", r -> transition(r, "SUSPENDED", "RESUMED"));
        api.on("PUT", P + "shift/suspend", r -> transition(r, "OPEN|RESUMED", "SUSPENDED"));
        api.on("PUT", P + "shift/close", r -> transition(r, "OPEN|RESUMED|SUSPENDED", "CLOSED"));
        api.on("PUT", P + "shift/forceClose", r -> transition(r, "OPEN|RESUMED|SUSPENDED", "FORCED_CLOSED"));
        api.on("POST", P + "shift/all", r -> {
            Auth a = auth(r, false);
            return page(r, null, shiftList(r.d, a.username));
        });
        api.on("POST", P + "shift/all/super", r -> {
            Auth a = auth(r, false);
            if (!bool(a.user, "isSuperCashier")) throw new Fail(E_SHIFT + "user.notCashier", a.username + " is not a super cashier");
            return page(r, null, shiftList(r.d, null));
        });

        // ---- payments
        api.on("GET", P + "payment/limitation/get", r -> {
            JsonObject cs = r.d.obj("cashierSettings");
            return item("cashierLimitations", o("isManualDiscountSupported", bool(cs, "isManualDiscountSupported"), "isVoucherSupported", bool(cs, "isVoucherSupported")));
        });
        api.on("GET", "tariff/usercategory/device", r -> items("usercategory", copies(r.d.where("userCategories", x -> true))));
        api.on("GET", P + "payment/ticketInfo", CashierApi::ticketInfo);
        api.on("POST", P + "payment/apply", CashierApi::apply);
        api.on("DELETE|POST|PUT", P + "payment/void", CashierApi::voidPayment);
        api.on("GET", P + "payment/shop/discounts/get", r -> {
            JsonObject s = openShift(r);
            long vp = parkingOf(r.d, lng(s, "deviceId"));
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject shop : r.d.where("shops", x -> containsId(x.getAsJsonArray("virtualParkingIds"), vp))) {
                JsonArray ds = new JsonArray();
                for (JsonElement d : shop.getAsJsonArray("discounts")) ds.add(o("id", lng(d.getAsJsonObject(), "id"), "name", str(d.getAsJsonObject(), "name")));
                l.add(o("id", lng(shop, "id"), "name", str(shop, "name"), "discounts", ds));
            }
            return items("hfcShop", l);
        });
        api.on("POST", P + "payment/discount/apply", CashierApi::discount);
        api.on("POST", P + "payment/voucher/apply", CashierApi::voucher);
        api.on("GET", P + "payment/lastPaymentReceipt", r -> {
            JsonObject s = shiftOf(r);
            List<JsonObject> l = Data.sortDesc(r.d.where("cashierPayments", p -> eq(p, "shiftId", lng(s, "shiftId")) && eq(p, "status", "applied")), "timestamp");
            if (l.isEmpty()) throw new Fail(E_PAY + "TRANSACTION_NOT_FOUND", "no payment in shift " + lng(s, "shiftId"));
            return item("cashierLastReceiptDataContent", o("lastReceiptDataContent", str(l.get(0), "receipt")));
        });
        api.on("GET", P + "payment/lostTicketInfo", r -> {
            JsonObject s = openShift(r);
            JsonObject tariff = tariff(r.d, lng(s, "deviceId"));
            JsonObject t = newTransaction(r.d, s, "lost", nextTicketNumber(r.d), dbl(tariff, "lostTicketAmount"));
            return item("getLostTicketResult", o("lostTicketAmount", dbl(t, "cost"), "cardIdentifier", str(t, "ticketNumber"), "rawData", str(t, "ticketNumber"),
                    "cardType", "transient_parking", "mediaTypeIdentifier", "barcode", "transactionId", lng(t, "transactionId"), "userCategoryName", "Standard"));
        });
        api.on("GET", P + "payment/manualEntryTicketInfo", r -> {
            JsonObject s = openShift(r);
            long entry = r.l("entryUnixTimeStamp");
            if (entry < 100_000_000_000L) entry *= 1000; // seconds given
            if (entry > Data.now()) throw new Fail(E_SHIFT + "invalidData", "the entry time is in the future");
            JsonObject cat = r.L("userCategoryId") == null ? null : r.d.byId("userCategories", r.l("userCategoryId"));
            double cost = cost(tariff(r.d, lng(s, "deviceId")), cat, Data.now() - entry);
            JsonObject t = newTransaction(r.d, s, "manual", nextTicketNumber(r.d), cost);
            t.addProperty("entryTimestamp", entry);
            t.addProperty("userCategoryId", cat == null ? 1 : lng(cat, "id"));
            return item("getManualDateTicketResult", o("ticketAmount", cost, "transactionId", lng(t, "transactionId"), "userCategoryName", cat == null ? "Standard" : str(cat, "name"),
                    "cardIdentifier", str(t, "ticketNumber"), "rawData", str(t, "ticketNumber"), "cardType", "transient_parking", "mediaTypeIdentifier", "barcode", "reason", null));
        });
    }

    // ---------------------------------------------------------------- configuration

    private static JsonObject cashierDevice(Data d, long deviceId) {
        JsonObject dev = d.find("cashierDevices", "deviceId", deviceId);
        if (dev == null) throw new Fail("janus.cashier.configuration.notFound", "no cashier device " + deviceId);
        return dev;
    }

    private static Object createDevice(Req r) {
        String mid = r.s("mobileIdentifier");
        if (mid == null || mid.isBlank()) throw new Fail("janus.error.invalidData", "mobileIdentifier is required");
        if (r.d.find("cashierDevices", "mobileIdentifier", mid) != null) throw new Fail("janus.error.notUpdatable", "device " + mid + " is already configured");
        Long father = r.L("fatherVirtualParkingId");
        JsonObject node = father == null ? null : CoreApi.node(r.d, father);
        if (father != null && node == null) throw new Fail("janus.error.invalidData", "no parking node " + father);
        long id = 0;
        for (JsonObject x : CoreApi.devices(r.d)) id = Math.max(id, lng(x, "id"));
        id++;
        String desc = r.s("description", "Handheld " + mid);
        JsonObject dev = o("deviceId", id, "description", desc, "mobileIdentifier", mid, "fatherNodeId", father);
        r.d.list("cashierDevices").add(dev);
        if (node != null) node.getAsJsonArray("devices").add(treeDevice(id, desc, node));
        return item("handheldCashierDevice", copy(dev));
    }

    private static JsonObject treeDevice(long id, String desc, JsonObject node) {
        JsonObject proto = o("id", id, "name", desc, "shortName", desc.length() > 12 ? desc.substring(0, 12) : desc, "identifier", "D" + id,
                "description", desc, "qualifier", "ms" + lng(node, "managementSystemId") + ".device." + id, "deviceTypeId", 212,
                "managementSystemId", lng(node, "managementSystemId"), "virtualParkingId", lng(node, "id"), "status", "in_service",
                "updateTimestamp", Data.now(), "subDevices", new JsonArray(), "actionIdentifiers", new JsonArray(), "forcePresenceStatus", "NONE");
        for (String f : new String[]{"isOpened", "isBarrierPermanentlyUp", "isDoorOpened", "isInMantenance", "isStationOffline", "isParkingFull",
                "isTicketsBlocked", "isSeasonalCardsBlocked", "isStationDisabled", "isOverCapacity", "isParkingForcedFull", "isClosedBecauseOfFire",
                "isGraceTimeEnabled", "isExtendedLostTicketEnabled", "isAntiPassbackChanged", "isGraceTimeChanged", "isHasCounters", "isHasAnpr", "isHasRealTimeStatus"})
            proto.addProperty(f, false);
        return proto;
    }

    private static Object updateDevice(Req r) {
        // Every check comes before the first change: an update is refused whole or stored whole.
        JsonObject dev = cashierDevice(r.d, r.l("deviceId"));
        JsonObject other = r.s("mobileIdentifier") == null ? null : r.d.find("cashierDevices", "mobileIdentifier", r.s("mobileIdentifier"));
        if (other != null && other != dev) throw new Fail("janus.error.notUpdatable", "mobile identifier already used by device " + lng(other, "deviceId"));
        Long father = r.L("fatherVirtualParkingId");
        JsonObject node = father == null ? null : CoreApi.node(r.d, father);
        if (father != null && node == null) throw new Fail("janus.error.invalidData", "no parking node " + father);
        if (r.s("description") != null) dev.addProperty("description", r.s("description"));
        if (r.s("mobileIdentifier") != null) dev.addProperty("mobileIdentifier", r.s("mobileIdentifier"));
        long id = lng(dev, "deviceId");
        JsonObject treeDev = CoreApi.device(r.d, id), oldNode = CoreApi.nodeOfDevice(r.d, id);
        if (father != null) {
            dev.addProperty("fatherNodeId", father);
            if (oldNode != null && treeDev != null && oldNode != node) { oldNode.getAsJsonArray("devices").remove(treeDev); treeDev = null; }
            if (treeDev == null) { treeDev = treeDevice(id, str(dev, "description"), node); node.getAsJsonArray("devices").add(treeDev); }
        }
        if (treeDev != null) {
            treeDev.addProperty("name", str(dev, "description"));
            treeDev.addProperty("description", str(dev, "description"));
            treeDev.addProperty("updateTimestamp", Data.now());
            r.d.live("device", "device_updated", copy(treeDev));
        }
        return item("handheldCashierDevice", copy(dev));
    }

    // ---------------------------------------------------------------- shifts

    private record Auth(JsonObject user, String username, Long deviceId, Long shiftId) {}

    /** Checks the AuthenticationShiftRequest body: user, password, cashier role, device. */
    private static Auth auth(Req r, boolean needDevice) {
        JsonObject b = r.obj();
        JsonObject u = str(b, "username") == null ? null : r.d.user(str(b, "username"));
        if (u == null) throw new Fail(E_SHIFT + "user.notFound", "no user " + str(b, "username"));
        if (!String.valueOf(str(u, "password")).equals(str(b, "password"))) throw new Fail(E_SHIFT + "wrong.password", "wrong password");
        if (!bool(u, "isCashier") && !bool(u, "isSuperCashier")) throw new Fail(E_SHIFT + "user.notCashier", str(u, "username") + " is not a cashier");
        Long dev = lngOrNull(b, "deviceId");
        if (needDevice) {
            if (dev == null) throw new Fail(E_SHIFT + "invalidData", "deviceId is required");
            cashierDevice(r.d, dev);
        }
        return new Auth(u, str(u, "username"), dev, lngOrNull(b, "shiftId"));
    }

    private static boolean closed(JsonObject s) { String st = str(s, "status"); return "CLOSED".equals(st) || "FORCED_CLOSED".equals(st); }

    private static boolean owns(Auth a, JsonObject s) { return eq(s, "username", a.username) || bool(a.user, "isSuperCashier"); }

    private static JsonObject activeShift(Data d, long deviceId) {
        for (JsonObject s : Data.sortDesc(d.where("cashierShifts", s -> eq(s, "deviceId", deviceId) && !closed(s)), "shiftId")) return s;
        return null;
    }

    private static JsonObject newShift(Data d, Auth a) {
        JsonObject cs = d.obj("cashierSettings");
        JsonObject s = o("shiftId", d.nextId("cashierShifts", "shiftId"), "deviceId", a.deviceId, "username", a.username, "status", "OPEN",
                "history", o("OPEN", Data.now()), "ticketTemplateType", str(cs, "ticketTemplateType"),
                "ticketTemplateImage", o("base64String", Media.logoBase64()), "ticketTemplateMap", cs.getAsJsonObject("ticketTemplateMap").deepCopy(),
                "localGmt", lng(cs, "localGmt"));
        for (String k : new String[]{"cashAmountCollected", "ccAmountCollected", "totalAmountCollected", "totalAmountDiscounted",
                "transientTicketPaidAmountCollected", "currentVatAmount"}) s.addProperty(k, 0.0);
        for (String k : new String[]{"entryTicketIssued", "lostTicketIssued", "manualDiscountUsed", "voucherUsed", "transientPaid",
                "currentPaymentTimeToExit", "totalCashPaid", "totalCcPaid", "prepayedTicket"}) s.addProperty(k, 0);
        return s;
    }

    private static Object transition(Req r, String from, String to) {
        Auth a = auth(r, false);
        JsonObject s = a.shiftId != null ? r.d.find("cashierShifts", "shiftId", a.shiftId) : a.deviceId != null ? activeShift(r.d, a.deviceId) : null;
        if (s == null) throw new Fail(E_SHIFT + "notFound", "no such shift");
        if (closed(s)) throw new Fail(E_SHIFT + "closed", "shift " + lng(s, "shiftId") + " is closed");
        if (!to.equals("FORCED_CLOSED") && !eq(s, "username", a.username)) throw new Fail(E_SHIFT + "user.mismatch", "the shift belongs to " + str(s, "username"));
        if (!("|" + from + "|").contains("|" + str(s, "status") + "|")) throw new Fail(E_SHIFT + "invalidData", "shift is " + str(s, "status"));
        s.addProperty("status", to);
        s.getAsJsonObject("history").addProperty(to, Data.now());
        if (to.equals("FORCED_CLOSED")) s.addProperty("forcedBy", a.username);
        for (JsonObject t : r.d.where("cashierTransactions", t -> eq(t, "shiftId", lng(s, "shiftId")) && eq(t, "status", "open")))
            if (to.endsWith("CLOSED")) releaseTransaction(r.d, t, "void");
        return shiftReply(r.d, s);
    }

    private static JsonObject shiftReply(Data d, JsonObject s) { return item("cashierShiftDetails", dto(s)); }

    private static JsonObject dto(JsonObject s) { return without(s, "forcedBy"); }

    private static List<JsonObject> shiftList(Data d, String username) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject s : Data.sortDesc(d.where("cashierShifts", s -> username == null || eq(s, "username", username)), "shiftId")) l.add(dto(s));
        return l;
    }

    /** The shift of shiftId/deviceId in the query, which must be open (OPEN or RESUMED). */
    private static JsonObject openShift(Req r) {
        JsonObject s = shiftOf(r);
        String st = str(s, "status");
        if (closed(s)) throw new Fail(E_SHIFT + "closed", "shift " + lng(s, "shiftId") + " is closed");
        if (!"OPEN".equals(st) && !"RESUMED".equals(st)) throw new Fail(E_SHIFT + "invalidData", "shift " + lng(s, "shiftId") + " is " + st);
        return s;
    }

    private static JsonObject shiftOf(Req r) {
        JsonObject b = r.method.equals("GET") || r.method.equals("DELETE") ? new JsonObject() : r.obj();
        Long shiftId = r.L("shiftId") != null ? r.L("shiftId") : lngOrNull(b, "shiftId");
        Long deviceId = r.L("deviceId") != null ? r.L("deviceId") : lngOrNull(b, "deviceId");
        JsonObject s = shiftId != null ? r.d.find("cashierShifts", "shiftId", shiftId) : deviceId != null ? activeShift(r.d, deviceId) : null;
        if (s == null) throw new Fail(E_SHIFT + "notFound", "no shift " + shiftId);
        if (deviceId != null && !eq(s, "deviceId", deviceId)) throw new Fail(E_SHIFT + "invalidData", "shift " + shiftId + " is not on device " + deviceId);
        return s;
    }

    // ---------------------------------------------------------------- tariffs

    private static long parkingOf(Data d, long deviceId) {
        JsonObject dev = d.find("cashierDevices", "deviceId", deviceId);
        if (dev != null && lngOrNull(dev, "fatherNodeId") != null) return lng(dev, "fatherNodeId");
        JsonObject n = CoreApi.nodeOfDevice(d, deviceId);
        return n == null ? 0 : lng(n, "id");
    }

    private static JsonObject tariff(Data d, long cashierDeviceId) {
        long vp = parkingOf(d, cashierDeviceId);
        JsonObject t = d.find("tariffs", "virtualParkingId", vp);
        return t != null ? t : d.list("tariffs").get(0).getAsJsonObject();
    }

    /** The price of a stay of ms milliseconds. */
    static double cost(JsonObject tariff, JsonObject category, long ms) {
        long minutes = Math.max(0, ms / 60_000);
        if (minutes <= lng(tariff, "firstMinutesFree")) return 0;
        long days = minutes / 1440, rest = minutes % 1440;
        double day = dbl(tariff, "dailyMax"), rate = dbl(tariff, "hourlyRate");
        double c = days * day + Math.min(day, Math.ceil(rest / 60.0) * rate);
        double factor = category == null || !category.has("rateFactor") ? 1 : dbl(category, "rateFactor");
        return round(c * factor);
    }

    static double round(double v) { return Math.round(v * 100) / 100.0; }

    private static boolean containsId(JsonArray a, long id) { if (a != null) for (JsonElement e : a) if (e.getAsLong() == id) return true; return false; }

    private static String nextTicketNumber(Data d) {
        long max = 300000000000L;
        for (JsonObject t : d.where("transientCards", x -> true)) try { max = Math.max(max, Long.parseLong(str(t, "identifier"))); } catch (NumberFormatException ignored) { }
        for (JsonObject t : d.where("cashierTransactions", x -> true)) try { max = Math.max(max, Long.parseLong(str(t, "ticketNumber"))); } catch (NumberFormatException ignored) { }
        return String.valueOf(max + 1);
    }

    // ---------------------------------------------------------------- payment flow

    private static JsonObject newTransaction(Data d, JsonObject shift, String kind, String ticket, double cost) {
        long id = 9000;
        for (String c : new String[]{"cashierTransactions", "cashierPayments"}) id = Math.max(id, d.nextId(c, "transactionId"));
        JsonObject t = o("transactionId", id, "kind", kind, "ticketNumber", ticket,
                "shiftId", lng(shift, "shiftId"), "deviceId", lng(shift, "deviceId"), "cost", cost, "discount", null, "vouchers", new JsonArray(),
                "status", "open", "timestamp", Data.now());
        d.list("cashierTransactions").add(t);
        return t;
    }

    private static Object ticketInfo(Req r) {
        JsonObject s = openShift(r);
        String number = r.s("ticketNumber", "").trim();
        JsonObject card = r.d.find("transientCards", "identifier", number);
        if (card == null) throw new Fail(E_PAY + "WRONG_CODE_TICKET", "unknown ticket " + number);
        if (eq(card, "status", "exited")) throw new Fail(E_PAY + "ALREADY_EXITED_TICKET", "ticket " + number + " has already exited");
        boolean prepaid = r.b("prePaidTicket");
        long at = prepaid && r.L("prePaidTicketTime") != null && r.l("prePaidTicketTime") > 0 ? r.l("prePaidTicketTime") : Data.now();
        long entry = lng(card, "entryTimestamp");
        JsonObject tariff = tariff(r.d, lng(s, "deviceId"));
        JsonObject cat = r.d.byId("userCategories", lng(card, "userCategoryId"));
        double paid = 0;
        for (JsonObject p : r.d.where("cashierPayments", p -> eq(p, "ticketNumber", number) && eq(p, "status", "applied"))) paid += dbl(p, "amount");
        paid += dbl(card, "paidElsewhere");
        Long paidUntil = lngOrNull(card, "paidUntil");
        boolean stillValid = paidUntil != null && paidUntil >= at;
        double due = stillValid ? 0 : Math.max(0, round(cost(tariff, cat, at - entry) - paid));
        // one open transaction per ticket and shift: discounts and vouchers stay on it
        JsonObject t = null;
        for (JsonObject x : r.d.where("cashierTransactions", x -> eq(x, "ticketNumber", number) && eq(x, "shiftId", lng(s, "shiftId")) && eq(x, "status", "open"))) t = x;
        if (t == null) t = newTransaction(r.d, s, prepaid ? "prepaid" : "ticket", number, due);
        t.addProperty("cost", due);
        t.addProperty("kind", prepaid ? "prepaid" : "ticket");
        t.addProperty("prePaidTicketTime", prepaid ? at : 0);
        double discounted = discountTotal(t);
        JsonObject dto = o("detectedTicketNumber", number, "ticketNumber", number, "rawData", str(card, "identifier"), "deviceId", lngOrNull(card, "deviceId"),
                "dateIn", entry, "timeToExit", lng(tariff, "graceMinutesAfterPayment"), "permanenceTime", (int) Math.min(Integer.MAX_VALUE, at - entry),
                "dateInManagementSystemGmt", lng(card, "managementSystemGmt"), "validToExit", due == 0, "lastPaidTime", paidUntil,
                "lastPaidTimeManagementSystemGmt", lng(card, "managementSystemGmt"), "mustBePaid", due > 0, "totalDiscount", (int) Math.round(discounted),
                "userCategoryName", cat == null ? "Standard" : str(cat, "name"), "alreadyPaid", paid > 0 || stillValid, "tariffProfileName", str(tariff, "name"),
                "transactionId", lng(t, "transactionId"), "differenceToPay", paid > 0 && due > 0, "calculatedCost", due, "prePaidTicket", prepaid,
                "prePaidTicketTime", prepaid ? at : 0, "shiftId", lng(s, "shiftId"));
        return item("amountCalculationResult", dto);
    }

    private static double discountTotal(JsonObject t) {
        double v = t.get("discount") != null && t.get("discount").isJsonObject() ? dbl(t.getAsJsonObject("discount"), "discountValue") : 0;
        for (JsonElement e : t.getAsJsonArray("vouchers")) v += dbl(e.getAsJsonObject(), "discountValue");
        return round(v);
    }

    private static JsonObject transaction(Req r, JsonObject s, long id) {
        JsonObject t = r.d.find("cashierTransactions", "transactionId", id);
        if (t == null || !eq(t, "shiftId", lng(s, "shiftId"))) throw new Fail(E_PAY + "TRANSACTION_NOT_FOUND", "no transaction " + id + " in shift " + lng(s, "shiftId"));
        return t;
    }

    private static Object apply(Req r) {
        JsonObject s = openShift(r), b = r.obj();
        JsonObject t = transaction(r, s, lng(b, "transactionId"));
        if (!eq(t, "status", "open")) throw new Fail(E_PAY + "ALREADY_PAID_TICKET", "transaction " + lng(t, "transactionId") + " is " + str(t, "status"));
        String type = lc(str(b, "paymentType")).contains("credit") || lc(str(b, "paymentType")).contains("card") ? "credit_card" : "cash";
        double amount = round(Math.max(0, dbl(t, "cost") - discountTotal(t)));
        JsonObject tariff = tariff(r.d, lng(s, "deviceId"));
        double vat = round(amount * dbl(tariff, "vatRate") / (1 + dbl(tariff, "vatRate")));
        long now = Data.now(), grace = lng(tariff, "graceMinutesAfterPayment");
        String kind = str(t, "kind"), number = str(t, "ticketNumber");
        JsonObject card = r.d.find("transientCards", "identifier", number);
        if (card == null) { // lost or manual ticket: the paid ticket is issued now
            long entry = t.has("entryTimestamp") ? lng(t, "entryTimestamp") : now;
            card = o("id", r.d.nextId("transientCards"), "identifier", number, "plate", null, "managementSystemId", CoreApi.msOf(r.d, parkingOf(r.d, lng(s, "deviceId")), null),
                    "virtualParkingId", parkingOf(r.d, lng(s, "deviceId")), "deviceId", lng(s, "deviceId"), "presenceVirtualParkingId", parkingOf(r.d, lng(s, "deviceId")),
                    "operationId", null, "mediaType", "barcode", "status", "payed", "timestamp", entry, "entryTimestamp", entry, "updateTimestamp", now,
                    "localGmt", 60, "managementSystemGmt", 60, "userCategoryId", t.has("userCategoryId") ? lng(t, "userCategoryId") : 1, "lost", kind.equals("lost"),
                    "reason", str(b, "reason"));
            card.addProperty("transientCardId", lng(card, "id"));
            r.d.list("transientCards").add(card);
        }
        card.addProperty("status", "payed");
        card.addProperty("paidUntil", kind.equals("prepaid") && lng(t, "prePaidTicketTime") > 0 ? lng(t, "prePaidTicketTime") + grace * 60_000 : now + grace * 60_000);
        card.addProperty("updateTimestamp", now);
        t.addProperty("status", "paid");
        String receipt = String.format("%s%nTicket %s%nPaid %.2f EUR %s%nVAT %.2f EUR%nShift %d  Device %d%nValid for %d minutes",
                str(r.d.obj("cashierSettings").getAsJsonObject("ticketTemplateMap"), "HEADER_1"), number, amount, type.equals("cash") ? "cash" : "card", vat,
                lng(s, "shiftId"), lng(s, "deviceId"), grace);
        r.d.list("cashierPayments").add(o("transactionId", lng(t, "transactionId"), "shiftId", lng(s, "shiftId"), "deviceId", lng(s, "deviceId"),
                "ticketNumber", number, "amount", amount, "vat", vat, "paymentType", type, "kind", kind, "status", "applied", "timestamp", now,
                "reason", str(b, "reason"), "receipt", receipt));
        add(s, type.equals("cash") ? "cashAmountCollected" : "ccAmountCollected", amount);
        add(s, type.equals("cash") ? "totalCashPaid" : "totalCcPaid", 1);
        add(s, "totalAmountCollected", amount);
        add(s, "transientTicketPaidAmountCollected", amount);
        add(s, "currentVatAmount", vat);
        add(s, "transientPaid", 1);
        if (kind.equals("lost")) add(s, "lostTicketIssued", 1);
        if (kind.equals("manual")) add(s, "entryTicketIssued", 1);
        if (kind.equals("prepaid")) add(s, "prepayedTicket", 1);
        s.addProperty("currentPaymentTimeToExit", grace);
        return shiftReply(r.d, s);
    }

    private static final java.util.Set<String> AMOUNTS = java.util.Set.of("cashAmountCollected", "ccAmountCollected", "totalAmountCollected",
            "totalAmountDiscounted", "transientTicketPaidAmountCollected", "currentVatAmount");

    /** Adds to a shift total (amounts are doubles, counts are ints). */
    private static void add(JsonObject s, String k, double v) {
        if (AMOUNTS.contains(k)) s.addProperty(k, round(dbl(s, k) + v));
        else s.addProperty(k, lng(s, k) + (long) v);
    }

    /** Voids the transaction in progress, or the shift's last payment. */
    private static Object voidPayment(Req r) {
        JsonObject s = shiftOf(r);
        JsonObject t = transaction(r, s, r.l("transactionId"));
        if (eq(t, "status", "open")) { releaseTransaction(r.d, t, "void"); return ok(); }
        if (!eq(t, "status", "paid")) throw new Fail(E_PAY + "TRANSACTION_NOT_FOUND", "transaction " + lng(t, "transactionId") + " is " + str(t, "status"));
        List<JsonObject> l = Data.sortDesc(r.d.where("cashierPayments", p -> eq(p, "shiftId", lng(s, "shiftId")) && eq(p, "status", "applied")), "timestamp");
        if (l.isEmpty() || !eq(l.get(0), "transactionId", lng(t, "transactionId")))
            throw new Fail("janus.error.cashier.payment.not.last.operation", "only the last payment of the shift can be voided");
        JsonObject p = l.get(0);
        double amount = dbl(p, "amount");
        boolean cash = eq(p, "paymentType", "cash");
        add(s, cash ? "cashAmountCollected" : "ccAmountCollected", -amount);
        add(s, cash ? "totalCashPaid" : "totalCcPaid", -1);
        add(s, "totalAmountCollected", -amount);
        add(s, "transientTicketPaidAmountCollected", -amount);
        add(s, "currentVatAmount", -dbl(p, "vat"));
        add(s, "transientPaid", -1);
        String kind = str(p, "kind");
        if ("lost".equals(kind)) add(s, "lostTicketIssued", -1);
        if ("manual".equals(kind)) add(s, "entryTicketIssued", -1);
        if ("prepaid".equals(kind)) add(s, "prepayedTicket", -1);
        p.addProperty("status", "voided");
        JsonObject card = r.d.find("transientCards", "identifier", str(p, "ticketNumber"));
        if (card != null) {
            if ("lost".equals(kind) || "manual".equals(kind)) r.d.remove("transientCards", card);
            else { card.addProperty("status", "entered"); card.remove("paidUntil"); }
        }
        releaseTransaction(r.d, t, "void");
        return ok();
    }

    /** Ends a transaction; its discount and vouchers are given back and taken off the shift totals. */
    private static void releaseTransaction(Data d, JsonObject t, String status) {
        JsonObject s = d.find("cashierShifts", "shiftId", lng(t, "shiftId"));
        if (t.get("discount") != null && t.get("discount").isJsonObject() && s != null) {
            add(s, "manualDiscountUsed", -1);
            add(s, "totalAmountDiscounted", -dbl(t.getAsJsonObject("discount"), "discountValue"));
        }
        for (JsonElement e : t.getAsJsonArray("vouchers")) {
            JsonObject v = d.find("vouchers", "voucherNumber", str(e.getAsJsonObject(), "voucherNumber"));
            if (v != null) v.addProperty("used", false);
            if (s != null) { add(s, "voucherUsed", -1); add(s, "totalAmountDiscounted", -dbl(e.getAsJsonObject(), "discountValue")); }
        }
        t.add("discount", null);
        t.add("vouchers", new JsonArray());
        t.addProperty("status", status);
    }

    private static double discountAmount(String type, double value, double cost, JsonObject t, Data d) {
        return switch (lc(type)) {
            case "percentage" -> round(cost * value / 100);
            case "minute" -> {
                JsonObject card = d.find("transientCards", "identifier", str(t, "ticketNumber"));
                JsonObject sh = d.find("cashierShifts", "shiftId", lng(t, "shiftId"));
                if (card == null || sh == null) yield 0.0;
                long stay = Data.now() - lng(card, "entryTimestamp");
                JsonObject tf = tariff(d, lng(sh, "deviceId")), cat = d.byId("userCategories", lng(card, "userCategoryId"));
                yield round(Math.max(0, cost(tf, cat, stay) - cost(tf, cat, Math.max(0, stay - (long) value * 60_000))));
            }
            default -> value;
        };
    }

    private static Object discount(Req r) {
        JsonObject s = openShift(r), b = r.obj();
        JsonObject t = transaction(r, s, lng(b, "transactionId"));
        if (!eq(t, "status", "open")) throw new Fail(E_PAY + "ALREADY_PAID_TICKET", "transaction is " + str(t, "status"));
        if ("lost".equals(str(t, "kind"))) throw new Fail(E_PAY + "NOT_ALLOWED", "no discount on a lost ticket");
        JsonObject shop = r.d.byId("shops", lng(b, "shopId"));
        if (shop == null) throw new Fail(E_PAY + "SHOP_NOT_FOUND", "no shop " + lng(b, "shopId"));
        if (!containsId(shop.getAsJsonArray("virtualParkingIds"), parkingOf(r.d, lng(s, "deviceId")))) throw new Fail(E_PAY + "SHOP_NOT_ENABLED", str(shop, "name") + " is not enabled here");
        JsonObject disc = null;
        for (JsonObject x : filter(shop.getAsJsonArray("discounts"), x -> eq(x, "id", lng(b, "discountId")))) disc = x;
        if (disc == null) throw new Fail(E_PAY + "SHOP_NOT_FOUND", "no discount " + lng(b, "discountId") + " in " + str(shop, "name"));
        double vouchers = discountTotal(t) - (t.get("discount").isJsonObject() ? dbl(t.getAsJsonObject("discount"), "discountValue") : 0);
        double value = Math.min(discountAmount(str(disc, "type"), dbl(disc, "value"), dbl(t, "cost"), t, r.d), Math.max(0, dbl(t, "cost") - vouchers));
        if (t.get("discount").isJsonObject()) { add(s, "manualDiscountUsed", -1); add(s, "totalAmountDiscounted", -dbl(t.getAsJsonObject("discount"), "discountValue")); }
        JsonObject dto = o("ticketNumber", str(t, "ticketNumber"), "transactionId", lng(t, "transactionId"), "discountName", str(disc, "name"),
                "discountId", lng(disc, "id"), "discountValue", value, "discountType", str(disc, "type"), "isExternal", false,
                "shiftId", lng(s, "shiftId"), "deviceId", lng(s, "deviceId"));
        t.add("discount", dto);
        add(s, "manualDiscountUsed", 1);
        add(s, "totalAmountDiscounted", value);
        return item("cashierPaymentDiscountInfo", dto);
    }

    private static Object voucher(Req r) {
        JsonObject s = openShift(r), b = r.obj();
        JsonObject t = transaction(r, s, lng(b, "transactionId"));
        if (!eq(t, "status", "open")) throw new Fail(E_PAY + "ALREADY_PAID_TICKET", "transaction is " + str(t, "status"));
        JsonObject v = r.d.find("vouchers", "voucherNumber", str(b, "voucherNumber"));
        if (v == null) throw new Fail(E_PAY + "INVALID_VOUCHER_CODE", "unknown voucher " + str(b, "voucherNumber"));
        if (bool(v, "used")) throw new Fail(E_PAY + "ALREADY_USED_VOUCHER", "voucher " + str(v, "voucherNumber") + " was already used");
        double value = Math.min(discountAmount(str(v, "discountType"), dbl(v, "discountValue"), dbl(t, "cost"), t, r.d), Math.max(0, dbl(t, "cost") - discountTotal(t)));
        v.addProperty("used", true);
        JsonObject dto = o("ticketNumber", str(t, "ticketNumber"), "voucherNumber", str(v, "voucherNumber"), "voucherRangeName", str(v, "voucherRangeName"),
                "voucherRangeId", lng(v, "voucherRangeId"), "transactionId", lng(t, "transactionId"), "discountValue", value, "isExternal", false,
                "shiftId", lng(s, "shiftId"), "deviceId", lng(s, "deviceId"), "discountType", str(v, "discountType"));
        t.getAsJsonArray("vouchers").add(dto);
        add(s, "voucherUsed", 1);
        add(s, "totalAmountDiscounted", value);
        return item("CashierPaymentVoucherInfo", dto);
    }
}
