/*
 * Stand-in for Twitter's service, which can't be had here: an HTTP server on loopback with the
 * OAuth steps that twitter4j calls and the status update. A run points twitter4j at it through
 * twitter4j's own settings (see pointTwitter4jHere). The authorization page grants at once for the
 * account that the browser is signed in as (screen_name, "viajante" by default), sending the
 * browser back to the app's callback with a verifier. Each account keeps its statuses, and a
 * repeated one is refused as the service does: 403 with error code 187.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterService {

	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private final HttpServer server;
	private final AtomicLong nextId = new AtomicLong(1000);
	/** request token to its callback, then to the account that granted it */
	private final Map<String, String> callbacks = new ConcurrentHashMap<String, String>();
	private final Map<String, String> verifiers = new ConcurrentHashMap<String, String>();
	private final Map<String, String> grantedTo = new ConcurrentHashMap<String, String>();
	/** access token to account, and account to its statuses */
	private final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
	private final Map<String, List<String>> statuses = new ConcurrentHashMap<String, List<String>>();

	public TwitterService() throws IOException {
		this(0);
	}

	/** Listens on the given port of loopback, or on a free one for 0. */
	public TwitterService(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/oauth/request_token", this::requestToken);
		server.createContext("/oauth/authorize", this::authorize);
		server.createContext("/oauth/access_token", this::accessToken);
		server.createContext("/1.1/statuses/update.json", this::update);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	/** Sets twitter4j's settings, read when twitter4j is first used, to this server. */
	public void pointTwitter4jHere() {
		System.setProperty("twitter4j.restBaseURL", getBaseUrl() + "1.1/");
		System.setProperty("twitter4j.oauth.requestTokenURL", getBaseUrl() + "oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", getBaseUrl() + "oauth/authorize");
		System.setProperty("twitter4j.oauth.accessTokenURL", getBaseUrl() + "oauth/access_token");
		System.setProperty("twitter4j.oauth.consumerKey", "mileumlugares-local");
		System.setProperty("twitter4j.oauth.consumerSecret", UUID.randomUUID().toString());
	}

	public void stop() {
		server.stop(0);
	}

	/** The statuses of an account, oldest first. */
	public List<String> getStatuses(String screenName) {
		List<String> list = statuses.get(screenName);
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}

	private void requestToken(HttpExchange exchange) throws IOException {
		Map<String, String> oauth = params(exchange);
		if (oauth.get("oauth_consumer_key") == null || oauth.get("oauth_callback") == null) {
			error(exchange, 401, 32, "Could not authenticate you.");
			return;
		}
		String token = UUID.randomUUID().toString();
		callbacks.put(token, oauth.get("oauth_callback"));
		Http.send(exchange, 200, "text/plain",
				"oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true");
	}

	private void authorize(HttpExchange exchange) throws IOException {
		Map<String, String> query = Http.form(exchange.getRequestURI().getRawQuery());
		String token = query.get("oauth_token");
		String callback = token == null ? null : callbacks.get(token);
		if (callback == null) {
			Http.send(exchange, 403, "text/html", "<html><body>Token desconhecido.</body></html>");
			return;
		}
		String verifier = UUID.randomUUID().toString();
		verifiers.put(token, verifier);
		grantedTo.put(token, query.containsKey("screen_name") ? query.get("screen_name") : "viajante");
		exchange.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?")
				+ "oauth_token=" + token + "&oauth_verifier=" + verifier);
		Http.send(exchange, 302, "text/html", "<html><body>Autorizado.</body></html>");
	}

	private void accessToken(HttpExchange exchange) throws IOException {
		Map<String, String> oauth = params(exchange);
		String token = oauth.get("oauth_token");
		String verifier = oauth.get("oauth_verifier");
		if (token == null || verifier == null || !verifier.equals(verifiers.remove(token))) {
			error(exchange, 401, 89, "Invalid or expired token.");
			return;
		}
		callbacks.remove(token);
		String account = grantedTo.remove(token);
		String access = nextId.incrementAndGet() + "-" + UUID.randomUUID();
		accounts.put(access, account);
		Http.send(exchange, 200, "text/plain", "oauth_token=" + access + "&oauth_token_secret=" + UUID.randomUUID()
				+ "&user_id=" + Math.abs(account.hashCode()) + "&screen_name=" + account);
	}

	private void update(HttpExchange exchange) throws IOException {
		Map<String, String> params = params(exchange);
		String account = accounts.get(String.valueOf(params.get("oauth_token")));
		if (account == null) {
			error(exchange, 401, 89, "Invalid or expired token.");
			return;
		}
		String status = params.get("status");
		if (status == null || status.isEmpty()) {
			error(exchange, 403, 170, "Missing required parameter: status.");
			return;
		}
		List<String> list = statuses.computeIfAbsent(account, a -> new ArrayList<String>());
		synchronized (list) {
			if (list.contains(status)) {
				error(exchange, 403, 187, "Status is a duplicate.");
				return;
			}
			list.add(status);
		}
		SimpleDateFormat date = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		Http.send(exchange, 200, "application/json", "{\"id\":" + nextId.incrementAndGet()
				+ ",\"created_at\":\"" + date.format(new Date()) + "\",\"text\":\"" + json(status)
				+ "\",\"user\":{\"id\":" + Math.abs(account.hashCode()) + ",\"screen_name\":\"" + json(account) + "\"}}");
	}

	private static void error(HttpExchange exchange, int status, int code, String message) throws IOException {
		Http.send(exchange, status, "application/json",
				"{\"errors\":[{\"code\":" + code + ",\"message\":\"" + json(message) + "\"}]}");
	}

	/** The OAuth parameters of the Authorization header with those of the form sent. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params;
		try (InputStream in = exchange.getRequestBody()) {
			params = Http.form(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header != null && header.startsWith("OAuth ")) {
			Matcher m = OAUTH_PARAM.matcher(header);
			while (m.find())
				params.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
		}
		return params;
	}

	private static String json(String text) {
		StringBuilder out = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\')
				out.append('\\').append(c);
			else if (c < 0x20)
				out.append(String.format("\\u%04x", (int) c));
			else
				out.append(c);
		}
		return out.toString();
	}
}
