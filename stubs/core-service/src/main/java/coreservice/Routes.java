package coreservice;

import static coreservice.CoreServices.Access.ADMIN;
import static coreservice.CoreServices.Access.OPEN;
import static coreservice.CoreServices.Access.USER;
import static coreservice.CoreServices.JSON;
import static coreservice.CoreServices.route;
import static coreservice.CoreServices.state;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import coreservice.CoreServices.Call;
import coreservice.CoreServices.Fail;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * The routes of the Core Services stand-in, each computed from the state (CoreServices.state).
 * The data file's sections: products (the dashboard first, dashboardProductId), localProducts
 * (installed here, with their administrator's password), accounts (the directory: sign-in names
 * and passwords), users (registered accounts and their product/role permissions), roles,
 * instances (with per-product status and databases), tags (productId, tagged instance and
 * database ids), licenses, metrics (metric, category, product), alerts (product, instance,
 * metric, severity), views (columns of widget placements), widgets, dashboardVisibility,
 * tabOrders and userWidgetSettings (by user id), serviceStatuses, sessionMinutes.
 */
class Routes {

    private static final int MANAGED = 1;
    private static final int UNMANAGED = 2;
    private static final int DELETED = 7;
    private static final String[] SEVERITIES = {"critical", "warning", "info", "ok"};

    static void register() {
        // sign-in, status and the product list are open: the dashboard needs them before anyone signs in
        route("POST", "/auth/signin", OPEN, Routes::signIn);
        route("GET", "/status", OPEN, c -> JSON.createObjectNode().set("serviceStatuses", arr("serviceStatuses")));
        route("GET", "/products", OPEN, c -> map(arr("products"), p -> product(p, c)));
        // the Windows sign-in: the directory's accounts (the Windows stand-in asks), and the sign-in of an
        // account that Windows has authenticated, which needs no password
        route("GET", "/accounts/{id}", OPEN, c -> without(account(c.params[0]), "password"));
        route("POST", "/auth/windows", OPEN, c -> {
            ((ObjectNode) c.body()).put("password", account(c.body().path("account").asText()).path("password").asText());
            return signIn(c);
        });

        route("GET", "/products/all", USER, Routes::productsInTabOrder);
        route("GET", "/products/instances", USER, c -> map(filter(arr("products"),
                p -> matches(c, "name", p, "name") && matches(c, "version", p, "version")
                        && matches(c, "instance", p, "instanceName")), p -> product(p, c)));
        route("GET", "/products/local", USER, c -> map(filter(arr("localProducts"),
                l -> registeredProduct(l) == null), l -> without(l, "password", "version", "rootContext", "defaultPage")));
        route("GET", "/products/filters", USER, c -> map(filter(arr("products"), p -> !isDashboard(p) && maySee(c.user, pid(p))
                && !filter(arr("alerts"), a -> a.path("productId").asInt() == pid(p)).isEmpty()),
                p -> JSON.createObjectNode().put("productId", pid(p)).put("productName", p.path("shortName").asText())));
        route("POST", "/products", ADMIN, Routes::registerProduct);
        route("PUT", "/products/{id}", ADMIN, Routes::updateProduct);
        route("DELETE", "/products/{id}", ADMIN, c -> {
            ObjectNode product = need("products", "productId", c.intParam(0));
            if (isDashboard(product)) {
                throw new Fail(400, "UnableToRemoveDashboard");
            }
            removeProduct(product);
            return null;
        });
        route("POST", "/products/{id}/migrate", ADMIN, Routes::migrateProduct);

        route("GET", "/instances", USER, c -> map(filter(arr("instances"),
                i -> c.query.containsKey("includeDeleted") || i.path("status").asInt() != DELETED), i -> instance(i, c)));
        route("POST", "/instances/search", USER, Routes::searchInstances);
        route("GET", "/instances/user", USER, c -> map(filter(arr("instances"), i -> allowed(c.user, i)
                && (!c.query.containsKey("withDatabases") || i.path("databases").size() > 0)), i -> instance(i, c)));
        route("GET", "/instances/allowed", USER, c -> {
            List<JsonNode> allowed = filter(arr("instances"), i -> allowed(c.user, i)
                    && (!c.query.containsKey("name") || i.path("name").asText().equalsIgnoreCase(c.query.get("name"))));
            if (c.query.containsKey("name") && allowed.isEmpty()) {
                throw new Fail(404, "InstanceNotFound");
            }
            List<Object> result = map(allowed, i -> JSON.createObjectNode().put("id", id(i)).put("name", i.path("name").asText()));
            return c.query.containsKey("name") ? result.get(0) : result;
        });
        route("GET", "/instances/{id}/databases", USER, c -> databases(need("instances", "id", c.intParam(0)), d -> true));
        route("PUT", "/instances/{id}/products", USER, Routes::updateInstanceStatus);
        route("DELETE", "/instances/{id}", ADMIN, c -> {
            need("instances", "id", c.intParam(0)).put("status", DELETED);
            return null;
        });
        route("GET", "/databases", USER, c -> {
            List<Object> all = new ArrayList<>();
            for (JsonNode i : filter(arr("instances"), i -> i.path("status").asInt() != DELETED)) {
                all.addAll(databases(i, d -> true));
            }
            return all;
        });

        route("GET", "/tags", USER, c -> map(arr("tags"), t -> tag(t, c)));
        route("GET", "/tags/filters", USER, c -> map(filter(arr("tags"), t -> hasAlerts(t)),
                t -> JSON.createObjectNode().put("tagId", id(t)).put("tagName", t.path("name").asText())));
        route("POST", "/tags", USER, Routes::createTags);
        route("POST", "/tags/search", USER, Routes::searchTags);
        route("PUT", "/tags/names", USER, c -> {
            for (JsonNode rename : c.body()) {
                ObjectNode tag = need("tags", "id", rename.path("id").asInt());
                checkTagName(tag.path("productId").asInt(), rename.path("newName").asText(), id(tag));
                tag.put("name", rename.path("newName").asText());
            }
            return null;
        });
        route("POST", "/tags/delete", USER, c -> {
            for (JsonNode tag : c.body()) {
                arr("tags").remove(indexOf(arr("tags"), need("tags", "id", tag.path("id").asInt())));
            }
            return null;
        });
        route("GET", "/tags/{id}/instances", USER, c -> map(filter(arr("instances"),
                i -> contains(need("tags", "id", c.intParam(0)).path("instances"), id(i))), i -> instance(i, c)));
        route("GET", "/tags/{id}/databases", USER, c -> {
            JsonNode tag = need("tags", "id", c.intParam(0));
            List<Object> result = new ArrayList<>();
            for (JsonNode i : arr("instances")) {
                result.addAll(databases(i, d -> contains(tag.path("databases"), id(d))));
            }
            return result;
        });
        route("POST", "/tags/resources", USER, c -> changeResources(c.body(), true));
        route("POST", "/tags/resources/delete", USER, c -> changeResources(c.body(), false));
        route("POST", "/tags/import", ADMIN, Routes::importTags);

        route("GET", "/users", USER, c -> map(arr("users"), Routes::user));
        route("POST", "/users", ADMIN, Routes::createUser);
        route("PUT", "/users/{id}", ADMIN, Routes::updateUser);
        route("DELETE", "/users/{id}", ADMIN, c -> {
            arr("users").remove(indexOf(arr("users"), needUser(c.intParam(0))));
            return null;
        });
        route("POST", "/permissions", ADMIN, c -> {
            JsonNode permission = c.body();
            ObjectNode user = needUser(permission.path("userid").asInt());
            setPermission(user, permission.path("productid").asInt(), permission.path("roleid").asInt());
            return user(user);
        });
        route("GET", "/roles", USER, c -> arr("roles"));
        route("GET", "/licenses", USER, c -> arr("licenses"));

        route("GET", "/views/{id}", USER, c -> view(need("views", "id", c.intParam(0)), c));
        route("PUT", "/views/{id}/columns", ADMIN, c -> {
            ObjectNode view = need("views", "id", c.intParam(0));
            view.set("columns", c.body().deepCopy());
            return view(view, c);
        });
        route("POST", "/views/{id}/reset", ADMIN, c -> {
            ObjectNode view = need("views", "id", c.intParam(0));
            view.set("columns", findById((ArrayNode) CoreServices.initial.get("views"), "id", id(view)).get("columns").deepCopy());
            return view(view, c);
        });
        route("GET", "/widgets", USER, c -> map(filter(arr("widgets"), w -> !c.query.containsKey("viewId")
                || placement(need("views", "id", Integer.parseInt(c.query.get("viewId"))), id(w)) == null), w -> widget(w, null, c)));
        route("PUT", "/columns/{id}/widgets/{id}", USER, c -> {
            ObjectNode placed = null;
            for (JsonNode view : arr("views")) {
                JsonNode column = findById((ArrayNode) view.get("columns"), "id", c.intParam(0));
                placed = column == null ? placed : findById((ArrayNode) column.get("widgets"), "widgetId", c.intParam(1));
            }
            if (placed == null) {
                throw new Fail(404, "WidgetNotFound");
            }
            placed.put("collapsed", c.body().path("collapsed").asBoolean());
            placed.set("settings", c.body().get("settings"));
            return null;
        });
        route("GET", "/settings/dashboardVisibility", USER, c -> state.path("dashboardVisibility").asInt());
        route("PUT", "/settings/dashboardVisibility", ADMIN, c -> {
            int visibility = c.body().asInt(-1);
            if (visibility < 0 || visibility > 2) {
                throw new Fail(400, "InvalidVisibility");
            }
            state.put("dashboardVisibility", visibility);
            return null;
        });
        route("PUT", "/settings/tabOrder", USER, c -> {
            state.withObjectProperty("tabOrders").set(Integer.toString(c.userId()), c.body().deepCopy());
            return null;
        });
        route("DELETE", "/settings/tabOrder", USER, c -> {
            state.withObjectProperty("tabOrders").remove(Integer.toString(c.userId()));
            return null;
        });
        route("GET", "/settings/widgets/{id}", USER, c -> state.withObjectProperty("userWidgetSettings")
                .withObjectProperty(Integer.toString(c.userId())).withObjectProperty(c.params[0]));
        route("PUT", "/settings/widgets/{id}", USER, c -> {
            state.withObjectProperty("userWidgetSettings").withObjectProperty(Integer.toString(c.userId())).set(c.params[0], c.body().deepCopy());
            return null;
        });

        // widget data, under each product's restUrl ("/rest/{productId}"); the dashboard's covers every product
        route("GET", "/GetAllMetrics", USER, c -> new TreeSet<>(map(arr("metrics"), m -> m.path("metric").asText())));
        // the alerts page's list: the alerts of the user's products that match every field of the request, by metric
        route("POST", "/alerts/search", USER, Routes::searchAlerts);
        route("GET", "/rest/{id}/alerts/counts", USER, c -> counts(alertsOf(c)));
        route("GET", "/rest/{id}/alerts/categories", USER, c -> top(c, group(alertsOf(c),
                a -> metric(a).path("category").asText()), (category, counts) -> JSON.createObjectNode()
                .put("category", category).set("occurrences", counts)));
        route("GET", "/rest/{id}/alerts/instances", USER, c -> top(c, group(alertsOf(c),
                a -> findById(arr("instances"), "id", a.path("instanceId").asInt()).path("name").asText()),
                (instance, counts) -> JSON.createObjectNode().put("instanceName", instance).set("occurrences", counts)));
        route("GET", "/rest/{id}/alerts/metrics", USER, c -> top(c, group(alertsOf(c),
                a -> a.path("metric").asText() + "\n" + shortName(a.path("productId").asInt())),
                (key, counts) -> JSON.createObjectNode().put("metric", key.split("\n")[0])
                        .put("productName", key.split("\n")[1]).set("occurrences", counts)));
        route("GET", "/rest/{id}/alerts/products", USER, c -> {
            ObjectNode product = need("products", "productId", c.intParam(0));
            Map<String, ObjectNode> byProduct = new LinkedHashMap<>();
            for (JsonNode p : filter(arr("products"), p -> maySee(c.user, pid(p))
                    && (isDashboard(product) ? !isDashboard(p) : p == product))) {
                byProduct.put(Integer.toString(pid(p)), counts(new ArrayList<>()));
            }
            byProduct.putAll(group(alertsOf(c), a -> a.path("productId").asText()));
            return top(c, byProduct, (productId, counts) -> counts.deepCopy().put("productId", Integer.parseInt(productId))
                    .put("productName", shortName(Integer.parseInt(productId))));
        });
    }

    // ---- sign-in, products, instances

    private static Object signIn(Call c) {
        String name = c.body().path("account").asText();
        ObjectNode account = null;
        for (JsonNode a : arr("accounts")) {
            String full = a.path("account").asText();
            if (full.equalsIgnoreCase(name) || full.substring(full.indexOf('\\') + 1).equalsIgnoreCase(name)) {
                account = (ObjectNode) a;
            }
        }
        if (account == null || !account.path("password").asText().equals(c.body().path("password").asText())) {
            throw new Fail(401, "InvalidCredentials");
        }
        ObjectNode user = userByAccount(account.path("account").asText());
        if (user == null) {
            throw new Fail(401, "NotADashboardUser");
        }
        if (!user.path("enabled").asBoolean()) {
            throw new Fail(403, "UserDisabled");
        }
        String[] token = new String[1];
        long expiry = CoreServices.newSession(user, token);
        return user(user).put("token", token[0]).put("expiryTime", expiry);
    }

    private static JsonNode account(String name) {
        for (JsonNode a : arr("accounts")) {
            if (a.path("account").asText().equalsIgnoreCase(name)) {
                return a;
            }
        }
        throw new Fail(404, "UserDoesNotExist");
    }

    private static Object productsInTabOrder(Call c) {
        List<JsonNode> ordered = filter(arr("products"), p -> true);
        JsonNode order = state.withObjectProperty("tabOrders").path(Integer.toString(c.userId()));
        List<JsonNode> settings = new ArrayList<>();
        order.forEach(settings::add);
        settings.sort(Comparator.comparingInt(s -> s.path("key").asInt()));
        List<JsonNode> tabbed = new ArrayList<>();
        for (JsonNode setting : settings) {
            JsonNode p = findById(arr("products"), "productId", setting.path("value").asInt());
            if (p != null && !isDashboard(p) && ordered.remove(p)) {
                tabbed.add(p);
            }
        }
        ordered.addAll(1, tabbed);
        return map(ordered, p -> product(p, c));
    }

    private static Object registerProduct(Call c) {
        JsonNode add = c.body();
        JsonNode local = null;
        for (JsonNode l : arr("localProducts")) {
            if (l.path("name").asText().equals(add.path("name").asText())
                    && l.path("serviceHost").asText().equalsIgnoreCase(add.path("serviceHost").asText())
                    && l.path("servicePort").asInt() == add.path("servicePort").asInt()) {
                local = l;
            }
        }
        if (local == null) {
            throw new Fail(404, "ProductNotFound");
        }
        if (!local.path("administrator").asText().equalsIgnoreCase(add.path("administrator").asText())
                || !local.path("password").asText().equals(add.path("password").asText())) {
            throw new Fail(401, "InvalidCredentials");
        }
        String instanceName = add.path("displayName").asText();
        if (registeredProduct(local) != null || productInstance(local.path("name").asText(), instanceName) != null) {
            throw new Fail(400, "ProductAlreadyRegistered");
        }
        int id = nextId("products", "productId");
        arr("products").addObject().put("productId", id).put("name", local.path("name").asText())
                .put("version", local.path("version").asText()).put("instanceName", instanceName)
                .put("shortName", instanceName).put("location", location(local))
                .put("rootContext", local.path("rootContext").asText()).put("defaultPage", local.path("defaultPage").asText())
                .put("restUrl", "/rest/" + id).put("isredirectable", true)
                .put("connectingUser", add.path("administrator").asText()).put("connectionPassword", add.path("password").asText());
        return without(add, "password").put("version", local.path("version").asText());
    }

    private static Object updateProduct(Call c) {
        ObjectNode product = need("products", "productId", c.intParam(0));
        JsonNode update = c.body();
        String user = update.path("connectionUser").asText(null);
        boolean sameUser = user == null || user.equalsIgnoreCase(product.path("connectingUser").asText());
        if (sameUser && !product.path("connectionPassword").asText().equals(update.path("connectionPassword").asText())) {
            throw new Fail(403, "InvalidCredentials");
        }
        String instanceName = update.path("instanceName").asText(null);
        JsonNode other = instanceName == null ? null : productInstance(product.path("name").asText(), instanceName);
        if (other != null && other != product) {
            throw new Fail(409, "InstanceAlreadyExists");
        }
        for (String[] field : new String[][] {{"location", "location"}, {"connectionUser", "connectingUser"},
                {"connectionPassword", "connectionPassword"}, {"shortName", "shortName"}, {"instanceName", "instanceName"}}) {
            if (update.hasNonNull(field[0])) {
                product.put(field[1], update.get(field[0]).asText());
            }
        }
        return product(product, c);
    }

    private static Object migrateProduct(Call c) {
        int id = c.intParam(0);
        JsonNode target = c.body();
        if (id <= 0) {
            throw new Fail(400, "InvalidProductId");
        }
        ObjectNode product = need("products", "productId", id);
        if (isDashboard(product)) {
            throw new Fail(400, "UnableToMigrate");
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(target.path("host").asText(), target.path("port").asInt()), 2000);
        } catch (IOException | IllegalArgumentException e) {
            throw new Fail(400, "DashboardUnreachable");
        }
        product.put("location", "http://" + target.path("host").asText() + ":" + target.path("port").asInt())
                .put("connectingUser", target.path("user").asText()).put("connectionPassword", target.path("password").asText());
        return JSON.createObjectNode().put("message", "Migrated");
    }

    /** Removes a product with everything that refers to it: permissions, instance links, tags, widgets. */
    private static void removeProduct(ObjectNode product) {
        int id = pid(product);
        arr("products").remove(indexOf(arr("products"), product));
        for (JsonNode user : arr("users")) {
            removeIf((ArrayNode) user.get("permissions"), p -> p.path("productid").asInt() == id);
        }
        for (JsonNode instance : arr("instances")) {
            removeIf((ArrayNode) instance.get("products"), p -> p.path("productId").asInt() == id);
        }
        removeIf(arr("tags"), t -> t.path("productId").asInt() == id);
        removeIf(arr("alerts"), a -> a.path("productId").asInt() == id);
        removeIf(arr("widgets"), w -> w.path("productId").asInt() == id);
        for (JsonNode view : arr("views")) {
            for (JsonNode column : view.get("columns")) {
                removeIf((ArrayNode) column.get("widgets"), w -> findById("widgets", "id", w.path("widgetId").asInt()) == null);
            }
        }
    }

    private static Object searchInstances(Call c) {
        JsonNode q = c.body();
        return map(filter(arr("instances"), i -> {
            String name = q.path("instanceName").asText("");
            boolean ok = name.isEmpty() || i.path("name").asText().toLowerCase().contains(name.toLowerCase());
            ok &= inList(q.path("status"), i.path("status").asInt());
            ok &= q.path("mysqlVersions").asText("").isEmpty() || q.path("mysqlVersions").asText().equals(i.path("version").asText());
            ok &= q.path("productId").asText("").isEmpty()
                    || findById((ArrayNode) i.get("products"), "productId", q.path("productId").asInt()) != null;
            if (!q.path("tags").asText("").isEmpty()) {
                ok &= !filter(arr("tags"), t -> inList(q.path("tags"), id(t)) && contains(t.path("instances"), id(i))).isEmpty();
            }
            ok &= inRange(i.path("discoveredOn"), q.path("discoveredAfter"), q.path("discoveredBefore"));
            ok &= inRange(i.path("lastSeen"), q.path("lastSeenAfter"), q.path("lastSeenBefore"));
            return ok;
        }), i -> instance(i, c));
    }

    /** Sets the status of each product on the instance as sent; the instance is Managed when one of them is. */
    private static Object updateInstanceStatus(Call c) {
        ObjectNode instance = need("instances", "id", c.intParam(0));
        for (JsonNode sent : c.body().path("products")) {
            ObjectNode link = findById((ArrayNode) instance.get("products"), "productId", sent.path("productId").asInt());
            if (link != null) {
                link.put("status", sent.path("status").asInt());
            }
        }
        instance.put("status", filter(instance.get("products"), p -> p.path("status").asInt() == MANAGED).isEmpty() ? UNMANAGED : MANAGED);
        return instance(instance, c);
    }

    // ---- tags

    private static Object createTags(Call c) {
        List<Object> created = new ArrayList<>();
        for (JsonNode request : c.body()) {
            int productId = request.path("productID").asInt();
            if (findById(arr("products"), "productId", productId) == null) {
                throw new Fail(400, "ProductNotFound");
            }
            checkTagName(productId, request.path("name").asText(), -1);
            created.add(tag(newTag(productId, request.path("name").asText(), request.path("description").asText()), c));
        }
        return created;
    }

    private static Object searchTags(Call c) {
        JsonNode options = c.body();
        return map(filter(arr("tags"), t -> inList(options.path("productIds"), t.path("productId").asInt())
                && (options.path("instanceIds").asText("").isEmpty() || anyIn(options.path("instanceIds"), t.path("instances")))
                && (options.path("databaseIds").asText("").isEmpty() || anyIn(options.path("databaseIds"), t.path("databases")))),
                t -> tag(t, c));
    }

    /**
     * Imports product-local tags as global tags: under newTagName when it is set, into the global
     * tag of the same name when there is one (merge), otherwise as a new global tag. The resources
     * sent with a tag are used, else those of the tag it names.
     */
    private static Object importTags(Call c) {
        int dashboard = state.path("dashboardProductId").asInt();
        List<Object> result = new ArrayList<>();
        for (JsonNode sent : c.body()) {
            JsonNode source = findById(arr("tags"), "id", sent.path("id").asInt());
            String copyName = sent.path("newTagName").asText("");
            String name = copyName.isEmpty() ? sent.path("name").asText() : copyName;
            if (!copyName.isEmpty()) {
                checkTagName(dashboard, copyName, -1);
            }
            ObjectNode global = null;
            for (JsonNode t : arr("tags")) {
                if (t.path("productId").asInt() == dashboard && t.path("name").asText().equalsIgnoreCase(name)) {
                    global = (ObjectNode) t;
                }
            }
            if (global == null) {
                global = newTag(dashboard, name, "Global Tag");
            }
            if (sent.hasNonNull("resources")) {
                changeResources(JSON.createObjectNode().put("tagID", id(global)).set("resources", sent.get("resources")), true);
            } else if (source != null) {
                addAll(global.withArrayProperty("instances"), source.path("instances"));
                addAll(global.withArrayProperty("databases"), source.path("databases"));
            }
            result.add(tag(global, c));
        }
        return result;
    }

    private static ObjectNode newTag(int productId, String name, String description) {
        ObjectNode tag = arr("tags").addObject().put("id", nextId("tags", "id")).put("name", name)
                .put("productId", productId).put("description", description);
        tag.putArray("instances");
        tag.putArray("databases");
        return tag;
    }

    private static void checkTagName(int productId, String name, int exceptId) {
        if (name.trim().isEmpty()) {
            throw new Fail(400, "InvalidTagName");
        }
        for (JsonNode t : arr("tags")) {
            if (t.path("productId").asInt() == productId && id(t) != exceptId && t.path("name").asText().equalsIgnoreCase(name)) {
                throw new Fail(409, "TagAlreadyExists");
            }
        }
    }

    private static Object changeResources(JsonNode tagResource, boolean add) {
        ObjectNode tag = need("tags", "id", tagResource.path("tagID").asInt());
        for (JsonNode resource : tagResource.path("resources")) {
            int id = resource.path("resourceId").asInt();
            boolean instance = "instance".equals(resource.path("resourceType").asText());
            ArrayNode ids = tag.withArrayProperty(instance ? "instances" : "databases");
            if (instance ? findById(arr("instances"), "id", id) == null : databaseInstance(id) == null) {
                throw new Fail(404, "ResourceNotFound");
            }
            if (add && !contains(ids, id)) {
                ids.add(id);
            } else if (!add) {
                removeIf(ids, n -> n.asInt() == id);
            }
        }
        return null;
    }

    private static boolean hasAlerts(JsonNode tag) {
        return !filter(arr("alerts"), a -> contains(tag.path("instances"), a.path("instanceId").asInt())).isEmpty();
    }

    // ---- users

    private static Object createUser(Call c) {
        JsonNode request = c.body();
        String name = request.path("account").asText();
        if (userByAccount(name) != null) {
            throw new Fail(409, "UserAlreadyExists");
        }
        JsonNode account = account(name);
        if (!account.path("directoryAccess").asBoolean(true)) {
            throw new Fail(403, "NoDirectoryAccess");
        }
        String displayName = request.path("displayName").asText("");
        ObjectNode user = arr("users").addObject().put("id", nextId("users", "id"))
                .put("account", account.path("account").asText())
                .put("displayName", displayName.isEmpty() ? account.path("displayName").asText() : displayName)
                .put("userType", request.path("type").asText("U")).put("enabled", true);
        user.putArray("permissions");
        return JSON.createObjectNode().put("userID", id(user)).put("account", user.path("account").asText())
                .put("displayName", user.path("displayName").asText()).put("type", user.path("userType").asText());
    }

    private static Object updateUser(Call c) {
        ObjectNode user = needUser(c.intParam(0));
        JsonNode update = c.body();
        if (update.hasNonNull("displayName")) {
            user.put("displayName", update.get("displayName").asText());
        }
        if (update.hasNonNull("isEnabled")) {
            user.put("enabled", update.get("isEnabled").asBoolean());
        }
        if (update.hasNonNull("permissions")) {
            user.putArray("permissions");
            for (JsonNode p : update.get("permissions")) {
                setPermission(user, p.path("productId").asInt(), p.path("roleId").asInt());
            }
        }
        return user(user);
    }

    /** Gives the user the role on the product, in place of any role held there before. */
    private static void setPermission(ObjectNode user, int productId, int roleId) {
        if (findById(arr("products"), "productId", productId) == null || findById(arr("roles"), "roleId", roleId) == null) {
            throw new Fail(400, "InvalidPermission");
        }
        removeIf(user.withArrayProperty("permissions"), p -> p.path("productid").asInt() == productId);
        user.withArrayProperty("permissions").addObject().put("productid", productId).put("roleid", roleId);
    }

    private static ObjectNode needUser(int id) {
        ObjectNode user = findById(arr("users"), "id", id);
        if (user == null) {
            throw new Fail(404, "UserDoesNotExist");
        }
        return user;
    }

    private static ObjectNode userByAccount(String account) {
        for (JsonNode u : arr("users")) {
            if (u.path("account").asText().equalsIgnoreCase(account)) {
                return (ObjectNode) u;
            }
        }
        return null;
    }

    static boolean isAdmin(JsonNode user) {
        for (JsonNode p : user.path("permissions")) {
            if ("DashboardAdministrator".equals(findById(arr("roles"), "roleId", p.path("roleid").asInt()).path("roleName").asText())) {
                return true;
            }
        }
        return false;
    }

    /** An administrator may see every instance, other users those that a product they hold a role on monitors. */
    private static boolean allowed(JsonNode user, JsonNode instance) {
        if (instance.path("status").asInt() == DELETED) {
            return false;
        }
        if (isAdmin(user)) {
            return true;
        }
        for (JsonNode p : user.path("permissions")) {
            if (findById((ArrayNode) instance.get("products"), "productId", p.path("productid").asInt()) != null) {
                return true;
            }
        }
        return false;
    }

    // ---- alerts

    private static List<JsonNode> alertsOf(Call c) {
        ObjectNode product = need("products", "productId", c.intParam(0));
        JsonNode tags = JSON.getNodeFactory().textNode(c.query.getOrDefault("tags", ""));
        return filter(arr("alerts"), a -> maySee(c.user, a.path("productId").asInt())
                && (isDashboard(product) || a.path("productId").asInt() == pid(product)) && tagged(tags, a));
    }

    /**
     * The alerts that the user may see and that match the AlertsFilterRequest in the body (each field a comma-separated
     * list, empty or absent for any): product and tag ids, severities, and texts that the category and metric contain.
     * One group per metric and product, with the metric's texts; the most severe alerts first.
     */
    private static Object searchAlerts(Call c) {
        JsonNode q = c.body == null ? JSON.createObjectNode() : c.body;
        Map<String, List<JsonNode>> groups = new LinkedHashMap<>();
        List<JsonNode> alerts = filter(arr("alerts"), a -> true);
        alerts.sort(Comparator.comparingInt(a -> Arrays.asList(SEVERITIES).indexOf(a.path("severity").asText().toLowerCase())));
        for (JsonNode a : alerts) {
            int productId = a.path("productId").asInt();
            if (maySee(c.user, productId) && inList(q.path("product"), productId)
                    && anyText(q.path("severity"), a.path("severity").asText(), true)
                    && anyText(q.path("category"), metric(a).path("category").asText(), false)
                    && anyText(q.path("metric"), a.path("metric").asText(), false)
                    && tagged(q.path("tag"), a)) {
                groups.computeIfAbsent(a.path("metric").asText() + "\n" + productId, k -> new ArrayList<>()).add(a);
            }
        }
        List<Object> result = new ArrayList<>();
        for (List<JsonNode> group : groups.values()) {
            String metric = group.get(0).path("metric").asText();
            String category = metric(group.get(0)).path("category").asText();
            ObjectNode out = JSON.createObjectNode();
            out.putObject("metadata").put("message", metric + " on {0}").put("preview", category)
                    .put("pluralMessage", metric + " alerts").put("pluralPreview", category);
            ArrayNode rows = out.putArray("alerts");
            for (JsonNode a : group) {
                JsonNode product = findById(arr("products"), "productId", a.path("productId").asInt());
                rows.addObject().put("severity", a.path("severity").asText()).put("productName", product.path("name").asText())
                        .put("productInstance", product.path("instanceName").asText())
                        .put("instance", findById(arr("instances"), "id", a.path("instanceId").asInt()).path("name").asText());
            }
            result.add(out);
        }
        return result;
    }

    /** Whether the alert's instance carries one of the tags (a comma-separated list of ids, empty for any). */
    private static boolean tagged(JsonNode tagIds, JsonNode a) {
        return tagIds.asText("").isEmpty() || !filter(arr("tags"), t -> inList(tagIds, id(t))
                && contains(t.path("instances"), a.path("instanceId").asInt())).isEmpty();
    }

    /** An administrator may see every product, other users those they hold a role on. */
    private static boolean maySee(JsonNode user, int productId) {
        return isAdmin(user) || findById((ArrayNode) user.get("permissions"), "productid", productId) != null;
    }

    /** Whether a comma-separated list (empty or absent for any) has the text, whole or (not exact) within it. */
    private static boolean anyText(JsonNode csv, String text, boolean exact) {
        if (csv.asText("").isEmpty()) {
            return true;
        }
        for (String part : csv.asText().split(",")) {
            String p = part.trim().toLowerCase();
            if (exact ? text.equalsIgnoreCase(p) : text.toLowerCase().contains(p)) {
                return true;
            }
        }
        return false;
    }

    private static JsonNode metric(JsonNode alert) {
        for (JsonNode m : arr("metrics")) {
            if (m.path("metric").asText().equals(alert.path("metric").asText())) {
                return m;
            }
        }
        return JSON.createObjectNode().put("category", "Other");
    }

    private static ObjectNode counts(List<JsonNode> alerts) {
        ObjectNode counts = JSON.createObjectNode();
        for (String severity : SEVERITIES) {
            counts.put(severity, filter(alerts, a -> a.path("severity").asText().equalsIgnoreCase(severity)).size());
        }
        return counts;
    }

    private static Map<String, ObjectNode> group(List<JsonNode> alerts, Function<JsonNode, String> key) {
        Map<String, List<JsonNode>> groups = new LinkedHashMap<>();
        for (JsonNode a : alerts) {
            groups.computeIfAbsent(key.apply(a), k -> new ArrayList<>()).add(a);
        }
        Map<String, ObjectNode> counted = new LinkedHashMap<>();
        groups.forEach((k, list) -> counted.put(k, counts(list)));
        return counted;
    }

    /** The groups with the most alerts first, as many as the count parameter asks (default 10). */
    private static List<Object> top(Call c, Map<String, ObjectNode> groups,
            BiFunction<String, ObjectNode, ObjectNode> row) {
        List<Map.Entry<String, ObjectNode>> entries = new ArrayList<>(groups.entrySet());
        entries.sort(Comparator.comparingInt((Map.Entry<String, ObjectNode> e) -> -total(e.getValue())));
        int count = Integer.parseInt(c.query.getOrDefault("count", "10"));
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<String, ObjectNode> e : entries.subList(0, Math.min(count, entries.size()))) {
            rows.add(row.apply(e.getKey(), e.getValue()));
        }
        return rows;
    }

    private static int total(JsonNode counts) {
        int total = 0;
        for (String severity : SEVERITIES) {
            total += counts.path(severity).asInt();
        }
        return total;
    }

    // ---- answers in the shape the dashboard's models read

    /**
     * A product without its connection password; a restUrl or location starting with "/" is on this server
     * (locations under /apps: the product web applications' stand-in, ProductApps).
     */
    private static ObjectNode product(JsonNode p, Call c) {
        ObjectNode out = without(p, "connectionPassword");
        if (out.path("location").asText().startsWith("/")) {
            out.put("location", "http://" + c.host + out.path("location").asText());
        }
        if (out.path("restUrl").asText().startsWith("/")) {
            out.put("restUrl", "http://" + c.host + out.path("restUrl").asText());
        }
        return out;
    }

    private static ObjectNode instance(JsonNode i, Call c) {
        ObjectNode out = JSON.createObjectNode().put("id", id(i)).put("name", i.path("name").asText())
                .put("version", i.path("version").asText()).put("status", i.path("status").asInt());
        ArrayNode products = out.putArray("products");
        for (JsonNode link : i.path("products")) {
            JsonNode p = findById(arr("products"), "productId", link.path("productId").asInt());
            if (p != null) {
                products.add(product(p, c).put("status", link.path("status").asInt()));
            }
        }
        return out;
    }

    private static List<Object> databases(JsonNode instance, Predicate<JsonNode> which) {
        return map(filter(instance.path("databases"), which), d -> {
            ObjectNode out = JSON.createObjectNode().put("id", d.path("id").asText()).put("name", d.path("name").asText());
            out.putObject("instance").put("id", id(instance)).put("name", instance.path("name").asText());
            return out;
        });
    }

    private static JsonNode placement(JsonNode view, int widgetId) {
        for (JsonNode column : view.path("columns")) {
            ObjectNode placed = findById((ArrayNode) column.get("widgets"), "widgetId", widgetId);
            if (placed != null) {
                return placed;
            }
        }
        return null;
    }

    private static JsonNode databaseInstance(int databaseId) {
        for (JsonNode i : arr("instances")) {
            if (findById((ArrayNode) i.get("databases"), "id", databaseId) != null) {
                return i;
            }
        }
        return null;
    }

    private static ObjectNode tag(JsonNode t, Call c) {
        ObjectNode out = JSON.createObjectNode().put("id", t.path("id").asText()).put("name", t.path("name").asText());
        out.set("product", product(findById(arr("products"), "productId", t.path("productId").asInt()), c));
        ArrayNode resources = out.putArray("resources");
        t.path("instances").forEach(i -> resources.addObject().put("resourceId", i.asInt()).put("resourceType", "instance"));
        t.path("databases").forEach(d -> resources.addObject().put("resourceId", d.asInt()).put("resourceType", "database"));
        return out;
    }

    private static ObjectNode user(JsonNode u) {
        ObjectNode out = without(u, "permissions");
        ArrayNode permissions = out.putArray("permissions");
        for (JsonNode p : u.path("permissions")) {
            JsonNode product = findById(arr("products"), "productId", p.path("productid").asInt());
            permissions.addObject().put("userid", id(u)).put("productid", p.path("productid").asInt())
                    .put("roleid", p.path("roleid").asInt())
                    .put("role", findById(arr("roles"), "roleId", p.path("roleid").asInt()).path("roleName").asText())
                    .put("product", product.path("name").asText()).put("instanceName", product.path("instanceName").asText());
        }
        return out;
    }

    /** A view with the configs of the widgets placed in it, each with its placement's state and settings. */
    private static ObjectNode view(JsonNode v, Call c) {
        ObjectNode out = (ObjectNode) v.deepCopy();
        ArrayNode configs = out.putArray("widgetConfigs");
        for (JsonNode column : v.path("columns")) {
            for (JsonNode placed : column.path("widgets")) {
                JsonNode w = findById(arr("widgets"), "id", placed.path("widgetId").asInt());
                if (w != null) {
                    configs.add(widget(w, placed, c));
                }
            }
        }
        return out;
    }

    private static ObjectNode widget(JsonNode w, JsonNode placed, Call c) {
        ObjectNode out = without(w, "productId");
        out.set("product", product(findById(arr("products"), "productId", w.path("productId").asInt()), c));
        if (placed != null) {
            out.put("collapsed", placed.path("collapsed").asBoolean());
            out.set("settings", placed.hasNonNull("settings") ? placed.get("settings") : out.get("settings"));
        }
        return out;
    }

    // ---- helpers over the state

    static ArrayNode arr(String name) {
        return state.withArrayProperty(name);
    }

    static ObjectNode findById(ArrayNode list, String idField, int id) {
        if (list != null) {
            for (JsonNode n : list) {
                if (n.path(idField).asInt() == id) {
                    return (ObjectNode) n;
                }
            }
        }
        return null;
    }

    static ObjectNode findById(String list, String idField, int id) {
        return findById(arr(list), idField, id);
    }

    private static ObjectNode need(String list, String idField, int id) {
        ObjectNode found = findById(list, idField, id);
        if (found == null) {
            throw new Fail(404, "NotFound");
        }
        return found;
    }

    private static int id(JsonNode n) {
        return n.path("id").asInt();
    }

    private static int pid(JsonNode product) {
        return product.path("productId").asInt();
    }

    private static int nextId(String list, String idField) {
        int max = 0;
        for (JsonNode n : arr(list)) {
            max = Math.max(max, n.path(idField).asInt());
        }
        return max + 1;
    }

    private static boolean isDashboard(JsonNode product) {
        return pid(product) == state.path("dashboardProductId").asInt();
    }

    private static String shortName(int productId) {
        return findById(arr("products"), "productId", productId).path("shortName").asText();
    }

    private static JsonNode productInstance(String name, String instanceName) {
        for (JsonNode p : arr("products")) {
            if (p.path("name").asText().equals(name) && p.path("instanceName").asText().equalsIgnoreCase(instanceName)) {
                return p;
            }
        }
        return null;
    }

    private static String location(JsonNode local) {
        return local.path("location").asText("http://" + local.path("serviceHost").asText() + ":" + local.path("servicePort").asInt());
    }

    /** The registered product of a local product: same name, same service address. */
    private static JsonNode registeredProduct(JsonNode local) {
        for (JsonNode p : arr("products")) {
            if (p.path("name").asText().equals(local.path("name").asText()) && p.path("location").asText().equals(location(local))) {
                return p;
            }
        }
        return null;
    }

    private static boolean matches(Call c, String param, JsonNode n, String field) {
        return !c.query.containsKey(param) || c.query.get(param).equalsIgnoreCase(n.path(field).asText());
    }

    private static ObjectNode without(JsonNode n, String... fields) {
        ObjectNode copy = (ObjectNode) n.deepCopy();
        copy.remove(Arrays.asList(fields));
        return copy;
    }

    private static List<JsonNode> filter(Iterable<JsonNode> nodes, Predicate<JsonNode> which) {
        List<JsonNode> result = new ArrayList<>();
        nodes.forEach(n -> {
            if (which.test(n)) {
                result.add(n);
            }
        });
        return result;
    }

    private static <T> List<T> map(Iterable<JsonNode> nodes, Function<JsonNode, T> f) {
        List<T> result = new ArrayList<>();
        nodes.forEach(n -> result.add(f.apply(n)));
        return result;
    }

    private static void removeIf(ArrayNode list, Predicate<JsonNode> which) {
        for (Iterator<JsonNode> it = list.elements(); it.hasNext();) {
            if (which.test(it.next())) {
                it.remove();
            }
        }
    }

    private static int indexOf(ArrayNode list, JsonNode node) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == node) {
                return i;
            }
        }
        return -1;
    }

    private static boolean contains(JsonNode ids, int id) {
        for (JsonNode n : ids) {
            if (n.asInt() == id) {
                return true;
            }
        }
        return false;
    }

    private static void addAll(ArrayNode ids, JsonNode more) {
        for (JsonNode n : more) {
            if (!contains(ids, n.asInt())) {
                ids.add(n.asInt());
            }
        }
    }

    /** Whether the id is in a comma-separated list; an absent or empty list holds every id. */
    private static boolean inList(JsonNode csv, int id) {
        String text = csv.asText("");
        if (csv.isNull() || csv.isMissingNode() || text.isEmpty()) {
            return true;
        }
        for (String part : text.split(",")) {
            if (part.trim().equals(Integer.toString(id))) {
                return true;
            }
        }
        return false;
    }

    private static boolean anyIn(JsonNode csv, JsonNode ids) {
        for (JsonNode n : ids) {
            if (inList(csv, n.asInt())) {
                return true;
            }
        }
        return false;
    }

    /** Whether a date of the data ("2024-05-01") lies between two request dates in milliseconds (each optional). */
    private static boolean inRange(JsonNode date, JsonNode after, JsonNode before) {
        if (!after.isNumber() && !before.isNumber()) {
            return true;
        }
        if (date.isMissingNode()) {
            return false;
        }
        long millis = LocalDate.parse(date.asText()).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        return (!after.isNumber() || millis >= after.asLong()) && (!before.isNumber() || millis <= before.asLong());
    }
}
