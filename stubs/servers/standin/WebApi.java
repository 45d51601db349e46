package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

/**
 * Stand-in for the channel guide web API: a small HTTP server on this machine that answers from the
 * data file guide.json beside it (operators, their channels, each channel's programmes of a day).
 * GET operadora: the operators; GET channel/index/{operadora}/{page}: a page of that operator's
 * channels, each with the programme airing now (times of today, none if none is) and a logo URL; GET
 * Channel/getDescription/{idOperadora}/{stCanal}/{idPrograma}: that programme's description;
 * GET logo/{stCanal}.png: a plain placeholder logo. Unknown ids get 404.
 *
 * Start (from the project's root, after mvn test-compile):
 * mvn -q org.codehaus.mojo:exec-maven-plugin:3.5.0:java -Dexec.classpathScope=test
 *     -Dexec.mainClass=standin.WebApi -Dexec.args="8765"
 */
public class WebApi implements Closeable {
    private static final Path DIR = Paths.get("stubs", "servers", "standin");
    private static final int PAGE_SIZE = 100;
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final JsonObject data;
    private final HttpServer server;

    public WebApi(int port) throws IOException {
        data = JsonParser.parseString(Files.readString(DIR.resolve("guide.json"))).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        new WebApi(port);
        System.out.println("web API stand-in listening on port " + port);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        byte[] body = null;
        String type = "application/json; charset=utf-8";
        try {
            if (path.length == 1 && path[0].equals("operadora")) {
                body = json(data.get("operadoras"));
            } else if (path.length == 4 && path[0].equals("channel") && path[1].equals("index")) {
                body = json(canais(path[2], Integer.parseInt(path[3]), exchange.getRequestHeaders().getFirst("Host")));
            } else if (path.length == 5 && path[0].equals("Channel") && path[1].equals("getDescription")) {
                JsonObject informacao = new JsonObject();
                informacao.add("descricao", programa(canal(path[2], path[3]), Integer.parseInt(path[4])).get("descricao"));
                body = json(informacao);
            } else if (path.length == 2 && path[0].equals("logo")) {
                body = Files.readAllBytes(DIR.resolve("logo.png"));
                type = "image/png";
            }
        } catch (RuntimeException e) {
            body = null; // an unknown operator, channel or programme, or a bad number
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private JsonArray canais(String idOperadora, int page, String host) {
        JsonArray all = operadora(idOperadora);
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            JsonObject canal = all.get(i).getAsJsonObject();
            JsonObject item = new JsonObject();
            for (String key : new String[]{"nome", "idCanal", "stCanal", "numero"}) {
                item.add(key, canal.get(key));
            }
            item.addProperty("urlImagem", "http://" + host + "/logo/" + canal.get("stCanal").getAsString() + ".png");
            item.add("grade", gradeAgora(canal));
            result.add(item);
        }
        return result;
    }

    /** The programme airing now, with its times as "yyyy-MM-dd HH:mm:ss" of today. */
    private static JsonObject gradeAgora(JsonObject canal) {
        LocalDateTime now = LocalDateTime.now();
        LocalDate today = now.toLocalDate();
        for (JsonElement element : canal.getAsJsonArray("programas")) {
            JsonObject programa = element.getAsJsonObject();
            LocalDateTime inicio = today.atTime(LocalTime.parse(programa.get("inicio").getAsString()));
            LocalDateTime fim = today.atTime(LocalTime.parse(programa.get("fim").getAsString()));
            if (!fim.isAfter(inicio)) {
                fim = fim.plusDays(1); // a programme ending at 00:00 runs to midnight
            }
            if (!now.isBefore(inicio) && now.isBefore(fim)) {
                JsonObject grade = new JsonObject();
                grade.add("titulo", programa.get("titulo"));
                grade.add("idprograma", programa.get("idprograma"));
                grade.addProperty("inicio", inicio.format(TIME_FORMAT));
                grade.addProperty("fim", fim.format(TIME_FORMAT));
                grade.add("st_canal", canal.get("stCanal"));
                return grade;
            }
        }
        return null;
    }

    private JsonArray operadora(String idOperadora) {
        JsonArray canais = data.getAsJsonObject("canais").getAsJsonArray(idOperadora);
        if (canais == null) {
            throw new IllegalArgumentException("unknown operator " + idOperadora);
        }
        return canais;
    }

    private JsonObject canal(String idOperadora, String stCanal) {
        for (JsonElement canal : operadora(idOperadora)) {
            if (canal.getAsJsonObject().get("stCanal").getAsString().equals(stCanal)) {
                return canal.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("unknown channel " + stCanal);
    }

    private static JsonObject programa(JsonObject canal, int idPrograma) {
        for (JsonElement programa : canal.getAsJsonArray("programas")) {
            if (programa.getAsJsonObject().get("idprograma").getAsInt() == idPrograma) {
                return programa.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("unknown programme " + idPrograma);
    }

    private static byte[] json(JsonElement element) {
        return element.toString().getBytes(StandardCharsets.UTF_8);
    }
}
