package communitysite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the community site, which can't be had here: a small HTTP server on 127.0.0.1 that
 * serves, from memory, only the REST routes (api.ashx/v2/...) that TellaNoUtility calls. It is
 * seeded from a JSON file of users (Username, ApiKey, Statuses) and groups (Id, Name, Blogs, Forums
 * with Threads, Wikis), and stores what is posted to it in that same tree.
 * Answers: 401 for a token that is no user's, 404 for what does not exist, 400 for a missing or
 * empty form field, else 200 with the stored item as JSON.
 */
public class CommunitySite implements HttpHandler {

	public final JSONObject data;
	public final int port;
	private int nextId = 1000;

	CommunitySite(JSONObject data, int port)
	{
		this.data = data;
		this.port = port;
	}

	/** Arguments: the port (0 for a free one) and the seed data file. */
	public static void main(String[] args) throws IOException
	{
		CommunitySite site = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("Community site stand-in at http://127.0.0.1:" + site.port + "/");
	}

	public static CommunitySite start(int port, String dataFile) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		CommunitySite site = new CommunitySite(new JSONObject(Files.readString(Path.of(dataFile))),
				server.getAddress().getPort());
		server.createContext("/", site);
		server.start();
		return site;
	}

	public synchronized void handle(HttpExchange exchange) throws IOException
	{
		// The route is what follows api.ashx/v2/, less .json and any query.
		String uri = exchange.getRequestURI().toString();
		int at = uri.indexOf("api.ashx/v2/");
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		int status = 200;
		JSONObject answer = new JSONObject();
		String user = userOf(exchange.getRequestHeaders().getFirst("Rest-User-Token"));
		try {
			if (user == null) {
				status = 401;
			} else if (at >= 0) {
				String[] path = uri.substring(at + 12).replaceAll("(\\.json)?(\\?.*)?$", "").split("/");
				answer = serve(exchange.getRequestMethod(), path, form, user);
			} else {
				throw new NoSuchElementException();
			}
		} catch (NoSuchElementException e) {
			status = 404;
		} catch (IllegalArgumentException e) {
			status = 400;
		}
		System.out.println(exchange.getRequestMethod() + " " + uri + " " + status);
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private JSONObject serve(String method, String[] p, Map<String, String> form, String user)
	{
		String request = method + " " + String.join("/", p);
		if (is(request, "GET groups/*/(blogs|forums|wikis)")) {
			String type = p[2].substring(0, 1).toUpperCase() + p[2].substring(1);
			JSONArray containers = new JSONArray();
			for (Object o : find(data.getJSONArray("Groups"), "Id", p[1]).getJSONArray(type)) {
				containers.put(new JSONObject().put("Id", ((JSONObject) o).getString("Id")).put("Name", ((JSONObject) o).getString("Name")));
			}
			return new JSONObject().put(type, containers);
		}
		if (is(request, "GET groups/*/forums/threads/active")) {
			JSONArray threads = new JSONArray();
			for (Object forum : find(data.getJSONArray("Groups"), "Id", p[1]).getJSONArray("Forums")) {
				threads.putAll(((JSONObject) forum).getJSONArray("Threads"));
			}
			return new JSONObject().put("Threads", threads);
		}
		if (is(request, "POST users/*/statuses/*/replies")) {
			JSONArray statuses = find(data.getJSONArray("Users"), "Username", p[1]).getJSONArray("Statuses");
			return add(find(statuses, "Id", p[3]), "Replies", form, "MessageBody");
		}
		if (is(request, "POST users/*/activities")) {
			if (!form.getOrDefault("GroupId", "").isEmpty()) {
				find(data.getJSONArray("Groups"), "Id", form.get("GroupId"));
			}
			JSONObject status = add(find(data.getJSONArray("Users"), "Username", p[1]), "Statuses", form, "MessageSubject", "MessageBody");
			return status.put("Replies", new JSONArray());
		}
		if (is(request, "POST blogs/*/posts")) {
			return add(container("Blogs", p[1]), "Posts", form, "Title", "Body");
		}
		if (is(request, "POST forums/*/threads")) {
			JSONObject thread = add(container("Forums", p[1]), "Threads", form, "Subject", "Body");
			return thread.put("SearchUniqueId", UUID.randomUUID().toString()).put("Replies", new JSONArray());
		}
		if (is(request, "POST wikis/*/pages")) {
			return add(container("Wikis", p[1]), "Pages", form, "Title", "Body");
		}
		if (is(request, "POST forums/threads/*/replies")) {
			for (Object group : data.getJSONArray("Groups")) {
				for (Object forum : ((JSONObject) group).getJSONArray("Forums")) {
					int i = index(((JSONObject) forum).getJSONArray("Threads"), "Id", p[2]);
					if (i >= 0) {
						return add(((JSONObject) forum).getJSONArray("Threads").getJSONObject(i), "Replies", form, "Body");
					}
				}
			}
		}
		if (is(request, "GET conversations")) {
			JSONArray mine = new JSONArray();
			for (Object c : data.getJSONArray("Conversations")) {
				if (((JSONObject) c).getJSONArray("Participants").toList().contains(user)) {
					mine.put(c);
				}
			}
			return new JSONObject().put("Conversations", mine);
		}
		if (is(request, "POST conversations")) {
			JSONArray participants = new JSONArray().put(user);
			for (String name : field(form, "Usernames").split(",")) {
				participants.put(find(data.getJSONArray("Users"), "Username", name.trim()).getString("Username"));
			}
			JSONObject conversation = add(data, "Conversations", form, "Subject", "Body").put("Participants", participants);
			add(conversation.put("Messages", new JSONArray()), "Messages", form, "Body").put("Author", user);
			return conversation;
		}
		if (is(request, "POST conversations/*/messages")) {
			return add(conversation(p[1], user), "Messages", form, "Body").put("Author", user);
		}
		if (is(request, "DELETE conversations/*/messages/*")) {
			return remove(conversation(p[1], user).getJSONArray("Messages"), p[3]);
		}
		if (is(request, "DELETE conversations/*")) {
			return remove(data.getJSONArray("Conversations"), conversation(p[1], user).getString("Id"));
		}
		throw new NoSuchElementException();
	}

	/** Whether the request is the route, where * stands for one path segment. */
	private static boolean is(String request, String route)
	{
		return request.matches(route.replace("*", "[^/]+"));
	}

	/** The user whose API key the token is, or the Base64 of "key:user" of. */
	private String userOf(String token)
	{
		for (Object o : data.getJSONArray("Users")) {
			JSONObject u = (JSONObject) o;
			String key = u.getString("ApiKey");
			String basic = Base64.getEncoder().encodeToString((key + ":" + u.getString("Username")).getBytes(StandardCharsets.UTF_8));
			if (key.equals(token) || basic.equals(token)) {
				return u.getString("Username");
			}
		}
		return null;
	}

	/** Stores a new item, with an Id and the given form fields, in the parent's list. */
	private JSONObject add(JSONObject parent, String list, Map<String, String> form, String... fields)
	{
		JSONObject item = new JSONObject().put("Id", String.valueOf(nextId++));
		for (String name : fields) {
			item.put(name, field(form, name));
		}
		parent.getJSONArray(list).put(item);
		return item;
	}

	private JSONObject container(String type, String id)
	{
		for (Object group : data.getJSONArray("Groups")) {
			int i = index(((JSONObject) group).getJSONArray(type), "Id", id);
			if (i >= 0) {
				return ((JSONObject) group).getJSONArray(type).getJSONObject(i);
			}
		}
		throw new NoSuchElementException();
	}

	/** A conversation that the user is in. */
	private JSONObject conversation(String id, String user)
	{
		JSONObject conversation = find(data.getJSONArray("Conversations"), "Id", id);
		if (!conversation.getJSONArray("Participants").toList().contains(user)) {
			throw new NoSuchElementException();
		}
		return conversation;
	}

	private static String field(Map<String, String> form, String name)
	{
		String value = form.get(name);
		if (value == null || value.isEmpty()) {
			throw new IllegalArgumentException(name);
		}
		return value;
	}

	private static JSONObject find(JSONArray items, String key, String value)
	{
		int i = index(items, key, value);
		if (i < 0) {
			throw new NoSuchElementException();
		}
		return items.getJSONObject(i);
	}

	private static JSONObject remove(JSONArray items, String id)
	{
		find(items, "Id", id);
		return (JSONObject) items.remove(index(items, "Id", id));
	}

	private static int index(JSONArray items, String key, String value)
	{
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getString(key).equals(value)) {
				return i;
			}
		}
		return -1;
	}
}
