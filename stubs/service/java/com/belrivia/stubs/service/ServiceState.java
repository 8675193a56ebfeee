/*
 * STAND-IN: the in-memory state of the replacement web service (see ReplacementService). Loaded from
 * the data file service-data.json (stubs/service/data, on the test class path): users with passwords,
 * organizations, responders with personal and medical data, equipment, assignments, teams, incidents
 * and history. Lists are filtered, searched, sorted and paged from this state; PUT history (with the
 * nodes it brings that the state does not know yet) and joins are stored in it; sign-in issues random
 * tokens for its users.
 */
package com.belrivia.stubs.service;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class ServiceState {

    public static final String DATA_RESOURCE = "/service-data.json";

    /** The answer of a JSON endpoint: data, or an error code for the envelope. */
    public static final class Reply {
        final JsonElement data;
        final String errorCode;
        final String errorDescription;
        int pageCount = 1;
        int page = 1;
        int records;

        private Reply(final JsonElement data, final String errorCode, final String errorDescription) {
            this.data = data;
            this.errorCode = errorCode;
            this.errorDescription = errorDescription;
            this.records = data != null && data.isJsonArray() ? data.getAsJsonArray().size() : 1;
        }

        static Reply ok(final JsonElement data) {
            return new Reply(data, null, null);
        }

        static Reply error(final String code, final String description) {
            return new Reply(null, code, description);
        }
    }

    /** A signed-in client: the user and the tokens issued to it. */
    public static final class Session {
        public final JsonObject user;
        final String clientId;
        final String clientSecret;
        String refreshToken;
        String accessToken;

        Session(final JsonObject user, final String clientId, final String clientSecret) {
            this.user = user;
            this.clientId = clientId;
            this.clientSecret = clientSecret;
        }
    }

    private final JsonObject data;
    private final Map<String, Session> clients = new HashMap<>();
    private final Map<String, Session> accessTokens = new HashMap<>();
    private long nextPk = 900000;

    private ServiceState(final JsonObject data) {
        this.data = data;
    }

    /** Loads the state from the data file on the class path. */
    public static ServiceState load() throws IOException {
        try (InputStream in = ServiceState.class.getResourceAsStream(DATA_RESOURCE)) {
            if (in == null) throw new IOException("Missing " + DATA_RESOURCE);
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new ServiceState(JsonParser.parseReader(reader).getAsJsonObject());
            }
        }
    }

    // region Sign-in and tokens

    public synchronized boolean checkPassword(final String username, final String password) {
        final JsonObject user = findUser(username);
        return user != null && password != null && password.equals(str(user, "Password"));
    }

    /** requestcontext=newconsumer: registers a client for the user and issues its tokens. */
    public synchronized Map<String, String> newConsumer(final String username, final String password,
                                                       final String clientType) {
        if (!checkPassword(username, password) || clientType == null || clientType.isEmpty()) {
            return null;
        }
        final Session session = new Session(findUser(username), token(), token());
        clients.put(session.clientId, session);
        session.refreshToken = token();
        return tokenReply(session, issueAccessToken(session));
    }

    /** access-token.ashx: the refresh_token and password grants for a registered client. */
    public synchronized Map<String, String> accessToken(final Map<String, String> form) {
        final Session session = clients.get(form.get("client_id"));
        if (session == null || !session.clientSecret.equals(form.get("client_secret"))) {
            return null;
        }
        final String grant = form.getOrDefault("grant_type", "");
        if ("refresh_token".equals(grant)) {
            if (!session.refreshToken.equals(form.get("refresh_token"))) return null;
        } else if ("password".equals(grant)) {
            if (!str(session.user, "UserName").equalsIgnoreCase(form.getOrDefault("username", ""))
                    || !checkPassword(form.get("username"), form.get("password"))) {
                return null;
            }
        } else {
            return null;
        }
        return tokenReply(session, issueAccessToken(session));
    }

    /** A client holds one access token: issuing a new one retires the previous. */
    private String issueAccessToken(final Session session) {
        if (session.accessToken != null) accessTokens.remove(session.accessToken);
        session.accessToken = token();
        accessTokens.put(session.accessToken, session);
        return session.accessToken;
    }

    private static Map<String, String> tokenReply(final Session session, final String accessToken) {
        final Map<String, String> reply = new LinkedHashMap<>();
        reply.put("access_token", accessToken);
        reply.put("client_id", session.clientId);
        reply.put("client_secret", session.clientSecret);
        reply.put("refresh_token", session.refreshToken);
        return reply;
    }

    /** Lower-case letters, digits and hyphens, the form the app's Bearer pattern accepts. */
    private static String token() {
        return UUID.randomUUID().toString();
    }

    public synchronized Session sessionForToken(final String token) {
        return token == null ? null : accessTokens.get(token);
    }

    /** Signs the user in as a new client and returns its access token (for drivers and tests). */
    public String signIn(final String username, final String password) {
        final Map<String, String> reply = newConsumer(username, password, "com.example.android.consumer");
        return reply == null ? null : reply.get("access_token");
    }

    // endregion

    // region JSON endpoints

    public synchronized Reply call(final Session session, final String method, final String route,
                                   final JsonObject input) {
        final String r = route.replaceAll("/+$", "").toLowerCase(Locale.ROOT);
        final JsonObject item = input.has("Item") && input.get("Item").isJsonObject()
                ? input.getAsJsonObject("Item") : new JsonObject();
        if ("POST".equals(method)) {
            switch (r) {
                case "security/users/me/mobile": return Reply.ok(userDetail(session.user));
                case "responder/updated": return updated(session, "Responders", "Responder", item);
                case "responder/me/updated": return updated(session, "Responders", "Responder", meFilter(session));
                case "equipment/updated": return updated(session, "Equipment", "Equipment", item);
                case "responder/me": return resource(session, "Responders", me(session), "Responder");
                case "responder": return resource(session, "Responders", find("Responders", input), "Responder");
                case "responder/personal/me": return personal(session, me(session));
                case "responder/personal": return personal(session, find("Responders", input));
                case "responder/medical/me": return medical(session, me(session));
                case "responder/medical": return medical(session, find("Responders", input));
                case "equipment": return resource(session, "Equipment", find("Equipment", input), "Equipment");
                case "assignment/search": return search(list("Assignments", this::resourceView), item);
                case "equipment/search": return search(list("Equipment", this::resourceView), item);
                case "responder/search": return search(list("Responders", this::resourceView), item);
                case "company/search": return search(list("Teams", this::resourceView), item);
                case "incident/list": return search(list("Incidents", this::incidentView), item);
                case "ics/tag/me": return search(myIncidents(session), item);
                case "ics/incident/counts": return counts(input);
                case "ics/tag/me/history": return myHistory(session, input);
                case "ics/tag/company/history": return companyHistory(session, input);
                default: return null;
            }
        }
        if ("PUT".equals(method)) {
            switch (r) {
                case "ics/history/mobile/checkin":
                case "ics/history": return putHistory(session, input, false);
                case "ics/history/mobile/checkout": return putHistory(session, input, true);
                case "incident/join": return join(session, input);
                default: return null;
            }
        }
        return null;
    }

    private JsonObject userDetail(final JsonObject user) {
        final JsonObject detail = new JsonObject();
        detail.add("PK", user.get("PK"));
        detail.add("ResponderPK", user.get("ResponderPK"));
        detail.add("ValidationSettings", user.has("ValidationSettings") ? user.get("ValidationSettings") : new JsonArray());
        final JsonObject org = organization(num(user, "OrganizationPK"));
        if (org != null) detail.add("Organization", organizationView(org));
        detail.addProperty("FullName", str(user, "FullName"));
        return detail;
    }

    private JsonObject me(final Session session) {
        return byPk("Responders", num(session.user, "ResponderPK"));
    }

    private JsonObject meFilter(final Session session) {
        final JsonObject item = new JsonObject();
        final JsonArray filters = new JsonArray();
        final JsonObject pk = new JsonObject();
        pk.addProperty("Field", "PK");
        pk.addProperty("Operation", "EQ");
        final JsonArray values = new JsonArray();
        values.add(Long.toString(num(session.user, "ResponderPK")));
        pk.add("Value", values);
        filters.add(pk);
        item.add("Filter", filters);
        return item;
    }

    /** Responder/Updated and Equipment/Updated: changed entries with their organizations. */
    private Reply updated(final Session session, final String table, final String key, final JsonObject item) {
        final Predicate<JsonObject> filter = filter(item);
        final JsonArray entries = new JsonArray();
        final Map<Long, JsonObject> orgs = new LinkedHashMap<>();
        for (JsonElement e : array(table)) {
            final JsonObject source = e.getAsJsonObject();
            if (!filter.test(source)) continue;
            final JsonObject entry = new JsonObject();
            entry.add(key, resourceView(source));
            if ("Responders".equals(table) && personalAllowed(session, source) && source.has("Personal")) {
                entry.add("Personal", personalView(source));
            }
            entry.add("Images", images(source));
            entry.add("LastUpdate", source.get("LastUpdate"));
            entries.add(entry);
            final JsonObject org = organization(num(source, "OrganizationPK"));
            if (org != null) orgs.put(num(org, "PK"), org);
        }
        final JsonArray organizations = new JsonArray();
        for (JsonObject org : orgs.values()) {
            final JsonObject entry = new JsonObject();
            entry.add("Organization", organizationView(org));
            entry.add("Images", images(org));
            entry.add("LastUpdate", org.get("LastUpdate"));
            organizations.add(entry);
        }
        final JsonObject content = new JsonObject();
        content.add("Organizations", organizations);
        // The app's UpdatedEquipmentContent reads its list under "Equipments".
        content.add("Equipment".equals(table) ? "Equipments" : table, entries);
        return Reply.ok(content);
    }

    private Reply resource(final Session session, final String table, final JsonObject source, final String kind) {
        if (source == null) return Reply.error("RecordNotFound", kind + " not found.");
        return Reply.ok(resourceView(source));
    }

    private Reply personal(final Session session, final JsonObject responder) {
        if (responder == null || !responder.has("Personal")) {
            return Reply.error("RecordNotFound", "Personal data not found.");
        }
        if (!personalAllowed(session, responder)) {
            return Reply.error("ContentDenied", "Personal data of another organization.");
        }
        return Reply.ok(personalView(responder));
    }

    /** Medical data is given only to the responder it belongs to. */
    private Reply medical(final Session session, final JsonObject responder) {
        if (responder == null || !responder.has("Medical")) {
            return Reply.error("RecordNotFound", "Medical data not found.");
        }
        if (num(responder, "PK") != num(session.user, "ResponderPK")) {
            return Reply.error("ContentDenied", "Medical data of another responder.");
        }
        return Reply.ok(responder.get("Medical"));
    }

    private boolean personalAllowed(final Session session, final JsonObject responder) {
        return num(responder, "OrganizationPK") == num(session.user, "OrganizationPK");
    }

    private JsonObject personalView(final JsonObject responder) {
        final JsonObject personal = responder.getAsJsonObject("Personal").deepCopy();
        personal.add("ResponderPK", responder.get("PK"));
        return personal;
    }

    /** ResourceRequestContent: {"ID": pk} or {"Identity": code, "Organization": {...}}. */
    private JsonObject find(final String table, final JsonObject input) {
        if (input.has("ID") && !input.get("ID").isJsonNull()) {
            return byPk(table, input.get("ID").getAsLong());
        }
        final String identity = str(input, "Identity");
        final JsonObject ref = input.has("Organization") && input.get("Organization").isJsonObject()
                ? input.getAsJsonObject("Organization") : null;
        final JsonObject org = ref == null ? null : organizationFor(ref);
        for (JsonElement e : array(table)) {
            final JsonObject o = e.getAsJsonObject();
            if (identity.equalsIgnoreCase(str(o, "IdentityCode"))
                    && (ref == null || org != null && num(org, "PK") == num(o, "OrganizationPK"))) {
                return o;
            }
        }
        return null;
    }

    /**
     * The organization the app names: by its service key as {"ID": pk}, otherwise by its logical key
     * as {"LK": {"Identity", "Country", ...}} or by the flat codes.
     */
    private JsonObject organizationFor(final JsonObject ref) {
        if (num(ref, "ID") != 0) return organization(num(ref, "ID"));
        final JsonObject key = ref.has("LK") && ref.get("LK").isJsonObject() ? ref.getAsJsonObject("LK") : null;
        for (JsonElement e : array("Organizations")) {
            final JsonObject o = e.getAsJsonObject();
            if (str(key != null ? key : ref, key != null ? "Identity" : "IdentityCode").equalsIgnoreCase(str(o, "IdentityCode"))
                    && str(key != null ? key : ref, key != null ? "Country" : "CountryCode").equalsIgnoreCase(str(o, "CountryCode"))) {
                return o;
            }
        }
        return null;
    }

    // endregion

    // region Incidents and history

    private List<JsonObject> myIncidents(final Session session) {
        final String user = str(session.user, "UserName");
        final List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : array("Incidents")) {
            final JsonObject incident = e.getAsJsonObject();
            boolean mine = false;
            for (JsonElement j : array("Joins")) {
                mine |= user.equalsIgnoreCase(str(j.getAsJsonObject(), "UserName"))
                        && str(incident, "RowID").equalsIgnoreCase(str(j.getAsJsonObject(), "Incident"));
            }
            for (JsonElement h : array("History")) {
                mine |= user.equalsIgnoreCase(str(h.getAsJsonObject(), "PostedBy"))
                        && str(incident, "RowID").equalsIgnoreCase(str(h.getAsJsonObject(), "Incident"));
            }
            if (mine) result.add(incidentView(incident));
        }
        return result;
    }

    private JsonObject incident(final String identity) {
        for (JsonElement e : array("Incidents")) {
            if (str(e.getAsJsonObject(), "RowID").equalsIgnoreCase(identity)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject incidentFor(final JsonObject input) {
        if (input.has("ID") && !input.get("ID").isJsonNull()) return byPk("Incidents", input.get("ID").getAsLong());
        return incident(str(input, "Identity"));
    }

    /** The entities currently in the incident: the latest stored action of each, unless checked out. */
    private Map<String, JsonObject> present(final String incident) {
        final Map<String, JsonObject> latest = new LinkedHashMap<>();
        for (JsonElement e : array("History")) {
            final JsonObject h = e.getAsJsonObject();
            if (!incident.equalsIgnoreCase(str(h, "Incident")) || "GPS".equals(str(h, "Action"))) continue;
            final JsonObject key = entityKey(h);
            if (key == null) continue;
            latest.put(keyOf(key), h);
        }
        latest.values().removeIf(h -> bool(h, "CheckedOut"));
        return latest;
    }

    private Reply counts(final JsonObject input) {
        final JsonObject incident = incidentFor(input);
        if (incident == null) return Reply.error("RecordNotFound", "Incident not found.");
        final int[] triage = new int[5];
        int responders = 0, equipment = 0, companies = 0, civilians = 0;
        final JsonArray assignments = new JsonArray();
        for (JsonObject h : present(str(incident, "RowID")).values()) {
            final JsonObject key = entityKey(h);
            switch (str(key, "NodeType").toLowerCase(Locale.ROOT)) {
                case "responder":
                    final JsonObject responder = byPk("Responders", num(key, "NodeSourcePK"));
                    final JsonObject org = responder == null ? null : organization(num(responder, "OrganizationPK"));
                    if (org != null && "civilian".equalsIgnoreCase(str(org, "VerticalType"))) civilians++;
                    else responders++;
                    break;
                case "equipment": equipment++; break;
                case "company": companies++; break;
                case "assignment": assignments.add(key); break;
                case "patient":
                    final int level = h.has("Triage") && !h.get("Triage").isJsonNull() ? h.get("Triage").getAsInt()
                            : key.has("Triage") && !key.get("Triage").isJsonNull() ? key.get("Triage").getAsInt() : -1;
                    if (level >= 0 && level < triage.length) triage[level]++;
                    break;
                default: break;
            }
        }
        final JsonObject counts = new JsonObject();
        final JsonObject nodes = new JsonObject();
        nodes.add("Nodes", assignments);
        counts.add("Assignments", nodes);
        counts.add("Incident", incidentView(incident));
        counts.addProperty("ParCivilian", civilians);
        counts.addProperty("Company", companies);
        counts.addProperty("Equipment", equipment);
        counts.addProperty("Responder", responders);
        for (int i = 0; i < triage.length; i++) counts.addProperty("Triage" + i, triage[i]);
        return Reply.ok(counts);
    }

    /** ICS/Tag/Me/History: the actions recorded for the signed-in user's own responder. */
    private Reply myHistory(final Session session, final JsonObject input) {
        final JsonObject incident = incidentFor(input);
        final JsonObject me = me(session);
        if (incident == null || me == null) return Reply.error("RecordNotFound", "No history.");
        final JsonObject key = new JsonObject();
        key.addProperty("NodeType", "Responder");
        key.add("Identity", me.get("IdentityCode"));
        key.add("NodeSourcePK", me.get("PK"));
        return history(str(incident, "RowID"), keyOf(key), key);
    }

    /** ICS/Tag/Company/History: the actions of the team the user's responder was last placed in. */
    private Reply companyHistory(final Session session, final JsonObject input) {
        final JsonObject incident = incidentFor(input);
        final JsonObject me = me(session);
        if (incident == null || me == null) return Reply.error("RecordNotFound", "No history.");
        final String myKey = "responder:" + num(me, "PK");
        JsonObject company = null;
        for (JsonElement e : array("History")) {
            final JsonObject h = e.getAsJsonObject();
            final JsonObject key = entityKey(h);
            final JsonObject parent = h.has("Parent") && h.get("Parent").isJsonObject() ? h.getAsJsonObject("Parent") : null;
            if (key != null && parent != null && myKey.equals(keyOf(key))
                    && str(incident, "RowID").equalsIgnoreCase(str(h, "Incident"))
                    && "company".equalsIgnoreCase(str(parent, "NodeType"))) {
                company = parent;
            }
        }
        if (company == null) return Reply.error("RecordNotFound", "The user is in no team of this incident.");
        return history(str(incident, "RowID"), keyOf(company), company);
    }

    private Reply history(final String incident, final String entityKey, final JsonObject key) {
        final List<JsonObject> actions = new ArrayList<>();
        JsonObject entity = null;
        for (JsonElement e : array("History")) {
            final JsonObject h = e.getAsJsonObject();
            final JsonObject k = entityKey(h);
            if (k == null || !incident.equalsIgnoreCase(str(h, "Incident")) || !entityKey.equals(keyOf(k))) continue;
            final JsonObject action = new JsonObject();
            action.add("PK", h.get("PK"));
            action.add("TimeStamp", h.get("TimeStamp"));
            action.add("Action", h.get("Action"));
            if (bool(h, "CheckedOut")) {
                // A check-out is the move to off scene, under the name the app's history screen reads.
                final JsonObject offScene = new JsonObject();
                offScene.addProperty("Name", "OFF SCENE");
                final JsonObject parent = new JsonObject();
                parent.add("Assignment", offScene);
                action.add("Parent", parent);
            } else if (h.has("Parent") && h.get("Parent").isJsonObject()) {
                final JsonObject parent = new JsonObject();
                parent.add("Key", h.get("Parent"));
                action.add("Parent", withContent(parent, h.getAsJsonObject("Parent")));
            }
            actions.add(action);
            if (h.has("Entity") && h.get("Entity").isJsonObject()) entity = h.getAsJsonObject("Entity");
        }
        if (entity == null) {
            entity = new JsonObject();
            entity.add("Key", key);
        }
        // Newest first, the order the app reads history in.
        actions.sort((a, b) -> compare(value(b, "TimeStamp"), value(a, "TimeStamp")));
        final JsonArray newestFirst = new JsonArray();
        actions.forEach(newestFirst::add);
        final JsonObject content = new JsonObject();
        content.add("Actions", newestFirst);
        content.add("Entity", withContent(entity.deepCopy(), key));
        return Reply.ok(content);
    }

    /**
     * Adds the content of the node that key names under its node type ("Responder", "Company",
     * "Equipment"), as the app's EntityWrapper reads it.
     */
    private JsonObject withContent(final JsonObject wrapper, final JsonObject key) {
        final String type = str(key, "NodeType");
        final JsonObject source = byPk(tableOf(type), num(key, "NodeSourcePK"));
        if (source != null) {
            final JsonObject view = resourceView(source);
            view.add("ID", source.get("PK"));
            final JsonObject org = organization(num(source, "OrganizationPK"));
            if (org != null) view.add("Organization", organizationView(org));
            wrapper.add(type, view);
        }
        return wrapper;
    }

    /** PUT ICS/History[/Mobile/CheckIn|CheckOut]: stores each action and answers it with its new PK. */
    private Reply putHistory(final Session session, final JsonObject input, final boolean checkOut) {
        final JsonObject incident = incidentFor(input);
        if (incident == null) return Reply.error("RecordNotFound", "Incident not found.");
        final JsonArray stored = array("History");
        final JsonArray reply = new JsonArray();
        final JsonArray actions = input.has("Actions") ? input.getAsJsonArray("Actions") : new JsonArray();
        for (JsonElement e : actions) {
            final JsonObject h = e.getAsJsonObject().deepCopy();
            h.addProperty("PK", ++nextPk);
            h.addProperty("Incident", str(incident, "RowID"));
            h.addProperty("PostedBy", str(session.user, "UserName"));
            h.addProperty("CheckedOut", checkOut);
            // A node the app knows only by identity and organization is matched to its resource,
            // or stored as a new one from the content sent with it (a collection made on the
            // device), and its key gets the resource's PK as the service assigns it.
            final JsonObject node = entityKey(h);
            if (node != null && num(node, "NodeSourcePK") == 0) {
                final String type = str(node, "NodeType");
                JsonObject found = find(tableOf(type), node);
                final JsonElement content = h.getAsJsonObject("Entity").get(type);
                if (found == null && content != null && content.isJsonObject()) {
                    found = content.getAsJsonObject().deepCopy();
                    final JsonObject org = found.has("Organization") && found.get("Organization").isJsonObject()
                            ? organizationFor(found.getAsJsonObject("Organization")) : null;
                    found.remove("Organization");
                    if (org != null) found.add("OrganizationPK", org.get("PK"));
                    found.addProperty("PK", ++nextPk);
                    array(tableOf(type)).add(found);
                }
                if (found != null) node.add("NodeSourcePK", found.get("PK"));
            }
            stored.add(h);
            final JsonObject answer = e.getAsJsonObject().deepCopy();
            answer.remove("Entity");
            final JsonObject key = entityKey(h);
            if (key != null) answer.add("Entity", key);
            answer.add("PK", h.get("PK"));
            reply.add(answer);
        }
        return Reply.ok(reply);
    }

    /** PUT Incident/Join: stores the user's join and answers with the incident's counts. */
    private Reply join(final Session session, final JsonObject input) {
        final JsonObject incident = incidentFor(input);
        if (incident == null) return Reply.error("RecordNotFound", "Incident not found.");
        if (!bool(incident, "InProgress")) return Reply.error("OperationDenied", "The incident has ended.");
        final JsonObject join = new JsonObject();
        join.addProperty("UserName", str(session.user, "UserName"));
        join.addProperty("Incident", str(incident, "RowID"));
        join.add("Latitude", input.get("Latitude"));
        join.add("Longitude", input.get("Longitude"));
        array("Joins").add(join);
        final JsonObject countsInput = new JsonObject();
        countsInput.addProperty("Identity", str(incident, "RowID"));
        return counts(countsInput);
    }

    private static JsonObject entityKey(final JsonObject action) {
        if (!action.has("Entity") || !action.get("Entity").isJsonObject()) return null;
        final JsonObject entity = action.getAsJsonObject("Entity");
        if (entity.has("Key") && entity.get("Key").isJsonObject()) return entity.getAsJsonObject("Key");
        return entity.has("NodeType") ? entity : null;
    }

    /** A node by its PK where the key holds one (the app then sends Identity ""), else by its identity. */
    private static String keyOf(final JsonObject nodeRef) {
        final long pk = num(nodeRef, "NodeSourcePK");
        return str(nodeRef, "NodeType").toLowerCase(Locale.ROOT) + ":"
                + (pk != 0 ? Long.toString(pk) : str(nodeRef, "Identity").toLowerCase(Locale.ROOT));
    }

    private static String tableOf(final String nodeType) {
        return "Responder".equalsIgnoreCase(nodeType) ? "Responders"
                : "Company".equalsIgnoreCase(nodeType) ? "Teams" : "Equipment";
    }

    // endregion

    // region Lists: filters, search, sort, paging

    private interface View {
        JsonObject apply(JsonObject source);
    }

    private List<JsonObject> list(final String table, final View view) {
        final List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : array(table)) result.add(view.apply(e.getAsJsonObject()));
        return result;
    }

    private Reply search(final List<JsonObject> rows, final JsonObject item) {
        final Predicate<JsonObject> filter = filter(item);
        final String text = str(item, "Search").toLowerCase(Locale.ROOT);
        final List<JsonObject> matches = new ArrayList<>();
        for (JsonObject row : rows) {
            if (filter.test(row) && (text.isEmpty() || containsText(row, text))) matches.add(row);
        }
        if (item.has("Sort") && item.get("Sort").isJsonArray()) {
            Comparator<JsonObject> order = null;
            for (JsonElement s : item.getAsJsonArray("Sort")) {
                final String field = str(s.getAsJsonObject(), "Field");
                Comparator<JsonObject> c = (a, b) -> compare(value(a, field), value(b, field));
                if (bool(s.getAsJsonObject(), "DescendingOrder")) c = c.reversed();
                order = order == null ? c : order.thenComparing(c);
            }
            if (order != null) matches.sort(order);
        }
        final int perPage = item.has("RecordsPerPage") ? item.get("RecordsPerPage").getAsInt() : 0;
        final int page = Math.max(1, item.has("Page") ? item.get("Page").getAsInt() : 1);
        final JsonArray data = new JsonArray();
        final int from = perPage > 0 ? (page - 1) * perPage : 0;
        final int to = perPage > 0 ? Math.min(matches.size(), from + perPage) : matches.size();
        for (int i = from; i < to; i++) data.add(matches.get(i));
        final Reply reply = Reply.ok(data);
        reply.records = matches.size();
        reply.page = page;
        reply.pageCount = perPage > 0 ? (matches.size() + perPage - 1) / perPage : 1;
        return reply;
    }

    private static boolean containsText(final JsonObject row, final String text) {
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            final JsonElement v = e.getValue();
            if (v.isJsonPrimitive() && v.getAsString().toLowerCase(Locale.ROOT).contains(text)) return true;
        }
        return false;
    }

    /** All filters of a list request must hold (Field, Operation, Value[]). */
    private static Predicate<JsonObject> filter(final JsonObject item) {
        Predicate<JsonObject> all = row -> true;
        if (!item.has("Filter") || !item.get("Filter").isJsonArray()) return all;
        for (JsonElement f : item.getAsJsonArray("Filter")) {
            final JsonObject filter = f.getAsJsonObject();
            final String field = str(filter, "Field");
            final String op = str(filter, "Operation").toUpperCase(Locale.ROOT);
            final List<String> values = new ArrayList<>();
            if (filter.has("Value") && filter.get("Value").isJsonArray()) {
                for (JsonElement v : filter.getAsJsonArray("Value")) values.add(v.isJsonNull() ? "" : v.getAsString());
            }
            all = all.and(row -> matches(value(row, field), op, values));
        }
        return all;
    }

    private static boolean matches(final String actual, final String op, final List<String> values) {
        final String first = values.isEmpty() ? "" : values.get(0);
        switch (op) {
            case "EQ": return compare(actual, first) == 0;
            case "NEQ": return compare(actual, first) != 0;
            case "GT": return compare(actual, first) > 0;
            case "GTE": return compare(actual, first) >= 0;
            case "LT": return compare(actual, first) < 0;
            case "LTE": return compare(actual, first) <= 0;
            case "IN": return values.stream().anyMatch(v -> compare(actual, v) == 0);
            case "EXCLUDE": return values.stream().noneMatch(v -> compare(actual, v) == 0);
            case "INCLUSIVE": return values.size() >= 2 && compare(actual, values.get(0)) >= 0
                    && compare(actual, values.get(1)) <= 0;
            case "LIKE": return actual.toLowerCase(Locale.ROOT).contains(first.toLowerCase(Locale.ROOT));
            case "STARTWITH": return actual.toLowerCase(Locale.ROOT).startsWith(first.toLowerCase(Locale.ROOT));
            default: return false;
        }
    }

    /** Numbers compare as numbers, dates as instants, anything else as text ignoring case. */
    private static int compare(final String a, final String b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        try {
            return new BigDecimal(a).compareTo(new BigDecimal(b));
        } catch (NumberFormatException ignored) {
            // not numbers
        }
        final Instant ia = instant(a), ib = instant(b);
        if (ia != null && ib != null) return ia.compareTo(ib);
        return a.compareToIgnoreCase(b);
    }

    private static final Pattern MS_DATE = Pattern.compile("/Date\\((-?\\d+)[^)]*\\)/");

    private static Instant instant(final String s) {
        final Matcher m = MS_DATE.matcher(s);
        if (m.matches()) return Instant.ofEpochMilli(Long.parseLong(m.group(1)));
        try {
            return OffsetDateTime.parse(s).toInstant();
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static String value(final JsonObject row, final String field) {
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            if (e.getKey().equalsIgnoreCase(field)) {
                final JsonElement v = e.getValue();
                return v.isJsonPrimitive() ? v.getAsString() : v.isJsonNull() ? null : v.toString();
            }
        }
        return null;
    }

    // endregion

    // region Views of the stored data in the wire form

    private JsonObject organizationView(final JsonObject org) {
        final JsonObject view = org.deepCopy();
        view.remove("LastUpdate");
        view.remove("ImageColor");
        final JsonObject lk = new JsonObject();
        lk.add("Country", org.get("CountryCode"));
        lk.add("Identity", org.get("IdentityCode"));
        lk.add("OrganizationType", org.get("OrganizationTypeCode"));
        lk.add("State", org.get("StateTerritoryCode"));
        view.add("LK", lk);
        return view;
    }

    /** A responder, equipment, assignment or team with its organization's fields filled in. */
    private JsonObject resourceView(final JsonObject source) {
        final JsonObject view = source.deepCopy();
        for (String hidden : new String[] {"Personal", "Medical", "LastUpdate", "ImageColor"}) view.remove(hidden);
        final JsonObject org = organization(num(source, "OrganizationPK"));
        if (org != null) {
            view.add("OrganizationName", org.get("Name"));
            view.add("OrganizationCountryCode", org.get("CountryCode"));
            view.add("OrganizationIdentityCode", org.get("IdentityCode"));
            view.add("OrganizationStateTerritoryCode", org.get("StateTerritoryCode"));
            view.add("OrganizationTypeCode", org.get("OrganizationTypeCode"));
            view.add("OrganizationVerticalType", org.get("VerticalType"));
        }
        return view;
    }

    private JsonObject incidentView(final JsonObject incident) {
        final JsonObject view = resourceView(incident);
        final JsonObject org = organization(num(incident, "OrganizationPK"));
        if (org != null) view.add("Organization", organizationView(org));
        return view;
    }

    private static JsonArray images(final JsonObject source) {
        final JsonArray images = new JsonArray();
        if (source.has("ImageColor")) {
            final JsonObject image = new JsonObject();
            image.add("RowVersion", source.has("LastUpdate") ? source.get("LastUpdate") : new JsonPrimitive("2020-01-01T00:00:00Z"));
            images.add(image);
        }
        return images;
    }

    /**
     * {Equipment|Responder}/Image/LK/{identity}/{country}/{territory}/{category}/{orgIdentity}: a PNG
     * in the entity's colour, or null when the entity or its image is unknown.
     */
    public synchronized byte[] image(final String route) {
        final String[] parts = route.split("/");
        if (parts.length < 8) return null;
        final String table = "equipment".equalsIgnoreCase(parts[0]) ? "Equipment" : "Responders";
        for (JsonElement e : array(table)) {
            final JsonObject o = e.getAsJsonObject();
            final JsonObject org = organization(num(o, "OrganizationPK"));
            if (org == null || !parts[3].equalsIgnoreCase(str(o, "IdentityCode"))
                    || !parts[4].equalsIgnoreCase(str(org, "CountryCode"))
                    || !parts[7].equalsIgnoreCase(str(org, "IdentityCode")) || !o.has("ImageColor")) {
                continue;
            }
            final BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            final int rgb = Color.decode(str(o, "ImageColor")).getRGB();
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException ex) {
                return null;
            }
            return out.toByteArray();
        }
        return null;
    }

    // endregion

    // region Data helpers

    private JsonArray array(final String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    private JsonObject findUser(final String username) {
        if (username == null) return null;
        for (JsonElement e : array("Users")) {
            if (username.equalsIgnoreCase(str(e.getAsJsonObject(), "UserName"))) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject byPk(final String table, final long pk) {
        for (JsonElement e : array(table)) {
            if (num(e.getAsJsonObject(), "PK") == pk) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject organization(final long pk) {
        return byPk("Organizations", pk);
    }

    private static String str(final JsonObject o, final String key) {
        final JsonElement v = o.get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static long num(final JsonObject o, final String key) {
        final JsonElement v = o.get(key);
        return v == null || v.isJsonNull() ? 0L : v.getAsLong();
    }

    private static boolean bool(final JsonObject o, final String key) {
        final JsonElement v = o.get(key);
        return v != null && !v.isJsonNull() && v.getAsBoolean();
    }

    // endregion
}
