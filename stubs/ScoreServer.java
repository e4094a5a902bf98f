// Stand-in for the game's online score service (a game's server that can't be had here), for trying and
// testing the game's online scores. Not the real service: it keeps everything in memory and speaks only
// what HighScoreCanvas sends. Run: java stubs/ScoreServer.java PORT, then start the game with
// -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT so that its requests to the service's host come here.
//
// Every request is a GET of ...?a=0x<hex>: two hex digits a character, each character XOR-ed with the previous
// plain character, the first with the length. Each answer is plain text beginning "ss:OK" or "ss:ER".

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {

    private static final class Score {
        final int id;
        final String name;
        final String game;
        final int points;

        Score(int id, String name, String game, int points) {
            this.id = id;
            this.name = name;
            this.game = game;
            this.points = points;
        }
    }

    private final Map<String, String> passwords = new HashMap<>();
    private final List<Score> scores = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        ScoreServer service = new ScoreServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", service::handle);
        server.start();
        System.out.println("score service stand-in on port " + server.getAddress().getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String answer = "ss:ER";
        if (query != null && query.startsWith("a=0x")) {
            answer = answer(decode(query.substring(4)).split(",", -1));
        }
        byte[] body = answer.getBytes(StandardCharsets.ISO_8859_1);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String decode(String hex) {
        char[] text = new char[hex.length() / 2];
        char last = (char) text.length;
        for (int i = 0; i < text.length; i++) {
            text[i] = (char) (Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16) ^ last);
            last = text[i];
        }
        return new String(text);
    }

    private synchronized String answer(String[] request) {
        switch (request[0]) {
            case "valid":
                if (request.length == 3 && !request[1].isEmpty()) {
                    String known = passwords.putIfAbsent(request[1], request[2]);
                    return known == null || known.equals(request[2]) ? "ss:OK" : "ss:ER";
                }
                return "ss:ER";
            case "add":
                if (request.length == 5 && request[2].equals(passwords.get(request[1]))) {
                    try {
                        Score score = new Score(scores.size() + 1, request[1], request[3], Integer.parseInt(request[4]));
                        scores.add(score);
                        return "ss:OK" + score.id;
                    } catch (NumberFormatException e) {
                        return "ss:ER";
                    }
                }
                return "ss:ER";
            case "synchronize":
                if (request.length == 4) {
                    StringBuilder list = new StringBuilder("ss:OK");
                    for (Score score : ranked(request[3])) {
                        list.append(list.length() > 5 ? "|" : "").append(score.id).append(',')
                                .append(score.name).append(',').append(score.points);
                    }
                    return list.toString();
                }
                return "ss:ER";
            case "getpos":
                StringBuilder places = new StringBuilder("ss:OK");
                for (int i = 1; i < request.length; i++) {
                    places.append(i > 1 ? "," : "").append(place(request[i]));
                }
                return places.toString();
            default:
                return "ss:ER";
        }
    }

    // the game's scores, best first
    private List<Score> ranked(String game) {
        List<Score> list = new ArrayList<>();
        for (Score score : scores) {
            if (score.game.equals(game)) {
                list.add(score);
            }
        }
        list.sort((a, b) -> b.points - a.points);
        return list;
    }

    // the place of a score in its game, 0 for an unknown id
    private int place(String id) {
        for (Score score : scores) {
            if (String.valueOf(score.id).equals(id)) {
                return ranked(score.game).indexOf(score) + 1;
            }
        }
        return 0;
    }
}
