// Stand-in for the facts server (birthdayfacts/services/listener.php and its person image), which
// can't be had here. A small HTTP server on this machine that answers the app's requests for real:
// it decrypts the requested date with the app's MCrypt, takes the facts of that date from
// facts.json beside this file, leaves out the ids the app already has, and answers with the
// encrypted hex of {"facts":[{"fact":{...}}]}. It also serves person.png for the saved birthdays.
// The app reaches it through Ion's proxy setting: Ion.getDefault(ctx).configure().proxy("localhost", port).
// Run alone: java -cp target/classes:<gson jar> factsserver.FactsServer [port]
package factsserver;

import com.beltelin.agecalc.util.MCrypt;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

public class FactsServer {

	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static final Path DIR = Paths.get("stubs", "factsserver");

	private final HttpServer mServer;

	/**
	 * Starts serving on localhost; port 0 picks a free one.
	 */
	public FactsServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		mServer.createContext("/birthdayfacts/services/listener.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					JsonObject request = new JsonParser().parse(new InputStreamReader(
							exchange.getRequestBody(), UTF_8)).getAsJsonObject();
					send(exchange, "text/plain", answer(request).getBytes(UTF_8));
				} catch (Exception e) {
					send(exchange, 400, "text/plain", String.valueOf(e).getBytes(UTF_8));
				}
			}
		});
		mServer.createContext("/birthdayfacts/img/person.png", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				send(exchange, "image/png", Files.readAllBytes(DIR.resolve("person.png")));
			}
		});
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	/**
	 * The encrypted hex of the facts of the request's date whose ids are not in "existing".
	 */
	static String answer(JsonObject request) throws Exception {
		MCrypt mcrypt = new MCrypt();
		String date = new String(mcrypt.decrypt(request.get("date").getAsString()), UTF_8).trim();
		Set<String> existing = new HashSet<String>();
		for (JsonElement id : request.getAsJsonArray("existing")) {
			existing.add(id.getAsString());
		}
		JsonArray all = new JsonParser().parse(new String(Files.readAllBytes(DIR.resolve("facts.json")),
				UTF_8)).getAsJsonArray();
		JsonArray facts = new JsonArray();
		for (JsonElement element : all) {
			JsonObject fact = element.getAsJsonObject();
			if (date.equals(fact.get("fact_date").getAsString())
					&& !existing.contains(fact.get("fact_id").getAsString())) {
				JsonObject wrapper = new JsonObject();
				wrapper.add("fact", fact);
				facts.add(wrapper);
			}
		}
		JsonObject response = new JsonObject();
		response.add("facts", facts);
		return MCrypt.bytesToHex(mcrypt.encrypt(response.toString()));
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		send(exchange, 200, type, body);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		FactsServer server = new FactsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Facts server stand-in on localhost:" + server.getPort());
	}
}
