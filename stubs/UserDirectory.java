// Stand-in for the external user directory that E3PolicyAction.queryUsers posts to (its `address`
// setting in struts.xml). It is not the real directory: a single-file Java program that answers a
// POST with the users of a text file (one `account,name` a line) in the form queryUsers passes on.
// Run: java stubs/UserDirectory.java [port] [users file]   (defaults: 8090, stubs/users.txt)
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class UserDirectory {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		String file = args.length > 1 ? args[1] : "stubs/users.txt";
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/users", exchange -> {
			if (!"POST".equals(exchange.getRequestMethod())) {
				exchange.sendResponseHeaders(405, -1);
				return;
			}
			List<String> lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
			StringBuilder result = new StringBuilder();
			int count = 0;
			for (String line : lines) {
				String[] user = line.split(",", 2);
				if (user.length < 2) {
					continue;
				}
				result.append(count++ == 0 ? "" : ",").append("{'YHZH':'").append(user[0].trim())
						.append("','YHMC':'").append(user[1].trim()).append("'}");
			}
			byte[] body = ("{'totalCount':" + count + ",'result':[" + result + "]}").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("User directory stub on http://localhost:" + port + "/users, users from " + file);
	}
}
