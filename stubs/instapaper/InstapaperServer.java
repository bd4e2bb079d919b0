/*
 * Stand-in for the Instapaper Simple API, which can't be reached here; not part of the app.
 * Run from the project's root: java stubs/instapaper/InstapaperServer.java user:password ...
 * It serves https://www.instapaper.com/api/authenticate and /api/add on 127.0.0.1:443 for the accounts
 * on its command line, with a certificate for www.instapaper.com that keytool makes in target/instapaper.p12
 * when it is missing. It prints each page it is given, one line each.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class InstapaperServer {
	private static final char[] STORE_PASSWORD = "changeit".toCharArray();
	private static final Map<String, String> accounts = new HashMap<>();

	public static void main(String[] args) throws Exception {
		for (String account : args) {
			int colon = account.indexOf(':');
			accounts.put(account.substring(0, colon), account.substring(colon + 1));
		}
		File store = new File("target/instapaper.p12");
		if (!store.exists()) {
			store.getParentFile().mkdirs();
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "instapaper", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=www.instapaper.com",
					"-ext", "SAN=dns:www.instapaper.com", "-storetype", "PKCS12", "-keystore", store.getPath(),
					"-storepass", new String(STORE_PASSWORD)).inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool could not make " + store);
			}
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, STORE_PASSWORD);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, STORE_PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		// Only the username and password request parameters are checked here. The Instapaper
		// Simple API also accepts HTTP Basic credentials, which this stub ignores.
		server.createContext("/api/authenticate", exchange -> answer(exchange, signedIn(params(exchange)) ? 200 : 403));
		server.createContext("/api/add", exchange -> {
			Map<String, String> params = params(exchange);
			if (!signedIn(params)) {
				answer(exchange, 403);
			} else if (params.get("url") == null) {
				answer(exchange, 400);
			} else {
				String page = params.get("url") + " " + params.getOrDefault("title", "");
				System.out.println("saved for " + params.get("username") + ": " + page);
				// Answers with only the status as its body. The real /api/add also returns the
				// saved URL and title in its Content-Location and X-Instapaper-Title headers,
				// which this stub leaves out.
				answer(exchange, 201);
			}
		});
		server.start();
		System.out.println("serving https://www.instapaper.com/api on 127.0.0.1:443");
	}

	/** The request's parameters, from its query and its form body. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> params = new HashMap<>();
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static boolean signedIn(Map<String, String> params) {
		String password = accounts.get(params.get("username"));
		return password != null && password.equals(params.get("password"));
	}

	private static void answer(HttpExchange exchange, int status) throws IOException {
		byte[] body = String.valueOf(status).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
