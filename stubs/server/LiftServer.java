// Replacement for the company's server, which can't be had: answers login.php, getData.php and submit.php
// on 127.0.0.1 from the users and lifts in data files, and records each submitted job.
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiftServer {
    static Map<String, String[]> users, usersById, lifts, liftsById;
    public static final List<String> jobs = Collections.synchronizedList(new ArrayList<String>());

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, "stubs/users.txt", "stubs/lifts.txt");
        System.out.println("Listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    // users: id;username;password; lifts: code;id;building;lift;state;city;address;pma
    public static HttpServer start(int port, String usersFile, String liftsFile) throws IOException {
        users = read(usersFile, 1);
        usersById = read(usersFile, 0);
        lifts = read(liftsFile, 0);
        liftsById = read(liftsFile, 1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = new HashMap<>();
            String body = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), "UTF-8")).readLine();
            for (String pair : String.valueOf(body).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            byte[] answer = ("[" + answer(exchange.getRequestURI().getPath(), form) + "]").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        return server;
    }

    static String answer(String page, Map<String, String> form) {
        if (page.endsWith("/login.php")) {
            String[] user = users.get(form.get("username"));
            if (user != null && user[2].equals(form.get("password"))) return json("status", "1", "id", user[0]);
        } else if (page.endsWith("/getData.php")) {
            String[] l = lifts.get(form.get("code"));
            if (l != null) return json("status", "1", "id", l[1], "building", l[2], "lift", l[3], "state", l[4],
                    "city", l[5], "address", l[6], "pma", l[7], "maintenance_status", form.get("status_maintenance"));
        } else if (page.endsWith("/submit.php") && usersById.containsKey(form.get("user_id")) && liftsById.containsKey(form.get("code"))) {
            String job = form.get("user_id") + ";" + form.get("code") + ";" + form.get("status");
            jobs.add(job);
            System.out.println("job " + job);
            return json("status", "1");
        }
        return json("status", "2");
    }

    static String json(String... pairs) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            out.append(i == 0 ? "\"" : ",\"").append(pairs[i]).append("\":\"")
                    .append(pairs[i + 1]).append('"');
        }
        return out.append('}').toString();
    }

    static Map<String, String[]> read(String file, int key) throws IOException {
        Map<String, String[]> rows = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(file))) {
            rows.put(line.split(";")[key], line.split(";"));
        }
        return rows;
    }
}
