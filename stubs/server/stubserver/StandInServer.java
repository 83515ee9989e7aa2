// Stand-in for the app's web servers, which cannot be had here; not the real servers. One HTTP
// server on 127.0.0.1 that the app reaches as an HTTP proxy (http.proxyHost / http.proxyPort), so
// it gets the app's own URLs and routes them by path:
//   consultasMedellinA.php   sites server: the sites of stubs/server/sitios.txt by category codes
//                            or by words, within a radius of a centre
//   android.php              geocoder: a Medellin street address on the calle/carrera grid
//   contactenos.php          contact form: keeps each message
//   consultasCompras.php     purchases (billing stand-in): answers unpaid; only a test's own call
//                            to recordPurchase makes it answer a purchase
//   consultasPublicidad2.php ads (plain stand-in): one ad and a count of clicks
//   publicidad/<file>        the ad's placeholder image
// Run alone: java stubs/server/stubserver/StandInServer.java [port]
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class StandInServer {
    public static final String SITES_FILE = "stubs/server/sitios.txt";
    static final String AD_ID = "7";

    /** Known crossings of Medellin: calle, carrera, latitude, longitude. */
    static final double[][] CROSSINGS = {
            {52, 52, 6.2517, -75.5687},   // Plaza Botero, Carabobo
            {10, 43, 6.2099, -75.5705},   // Parque El Poblado, Avenida El Poblado
            {48, 70, 6.2560, -75.5898},   // Estadio, Carrera 70
            {67, 53, 6.2680, -75.5680},   // Ciudad Universitaria
            {30, 80, 6.2330, -75.6030},   // Belen
    };
    static final Pattern ADDRESS = Pattern.compile(
            "\\s*(calle|cll|cl|diagonal|dg|carrera|cra|kra|cr|kr|transversal|tv)\\.?\\s*(\\d+)\\s*([a-d]?)\\s*(sur)?\\s*(?:n|no|#)\\.?\\s*"
                    + "(\\d+)\\s*([a-d]?)\\s*(sur)?\\s*-\\s*(\\d+)\\s*",
            Pattern.CASE_INSENSITIVE);

    private final HttpServer server;
    private final List<String[]> sites = new ArrayList<>();
    private final double[] latitudeFit;
    private final double[] longitudeFit;
    private final Set<String> purchases = Collections.synchronizedSet(new HashSet<String>());
    /** Every request, as received. */
    public final List<URI> requests = Collections.synchronizedList(new ArrayList<URI>());
    /** The contact messages kept, each with its form fields. */
    public final List<Map<String, String>> messages = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public volatile int adClicks;

    public StandInServer(int port, String sitesFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(sitesFile), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                sites.add(line.split("%", -1));
            }
        }
        latitudeFit = fit(2);
        longitudeFit = fit(3);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer standIn = new StandInServer(port, SITES_FILE);
        standIn.server.start();
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A purchase of the app on a device, as the store would record it; for tests only. */
    public void recordPurchase(String device, String widget) {
        purchases.add(device + "/" + widget);
    }

    public static void main(String[] args) throws IOException {
        StandInServer standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in servers on 127.0.0.1:" + standIn.port()
                + " (use it as the app's http.proxyHost/http.proxyPort)");
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        requests.add(uri);
        String path = uri.getPath();
        Map<String, String> query = parse(uri.getRawQuery());
        byte[] body;
        String type = "text/html; charset=UTF-8";
        if (path.endsWith("/consultasMedellinA.php")) {
            body = utf8(sites(query));
        } else if (path.endsWith("/android.php")) {
            body = utf8(geocode(query.get("direccion")));
        } else if (path.endsWith("/contactenos.php")) {
            body = utf8(contact(parse(read(exchange.getRequestBody()))));
        } else if (path.endsWith("/consultasCompras.php")) {
            body = utf8(purchase(query.get("device"), query.get("widget")));
        } else if (path.endsWith("/consultasPublicidad2.php")) {
            body = utf8(ad(query));
        } else if (path.contains("/publicidad/")) {
            body = adImage();
            type = "image/png";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Records joined by '+', after an empty first piece; fields joined by '%'. */
    String sites(Map<String, String> query) {
        double latitude = Double.parseDouble(query.get("cy"));
        double longitude = Double.parseDouble(query.get("cx"));
        double radiusKm = Double.parseDouble(query.get("radio"));
        String consulta = query.get("consulta");
        List<String> categories = Arrays.asList(query.getOrDefault("categorias", "").split(","));
        List<String> words = new ArrayList<>();
        for (String word : query.getOrDefault("palabras", "").split(",")) {
            if (!word.trim().isEmpty()) {
                words.add(word.trim().toLowerCase(Locale.ROOT));
            }
        }
        StringBuilder answer = new StringBuilder();
        for (String[] site : sites) {
            boolean wanted;
            if ("sitiosmapaA".equals(consulta)) {
                wanted = categories.contains(site[14]);
            } else if ("sitiosmapabusquedaA".equals(consulta)) {
                wanted = false;
                for (String word : words) {
                    wanted |= site[1].toLowerCase(Locale.ROOT).contains(word);
                }
            } else {
                return "";
            }
            double km = distanceKm(latitude, longitude, Double.parseDouble(site[12]), Double.parseDouble(site[11]));
            if (wanted && km <= radiusKm) {
                answer.append('+').append(String.join("%", site));
            }
        }
        return answer.toString();
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The point of an address on the grid; the JSON that MainActivity.FetchAddressTask reads. */
    String geocode(String address) {
        Matcher m = ADDRESS.matcher(address == null ? "" : address);
        if (!m.matches()) {
            return "{\"esValida\":false,\"esExacta\":false,\"isSpecialPlace\":false,"
                    + "\"msgError\":\"La direccion no fue encontrada\",\"cruces\":[]}";
        }
        // The street named first; the cross street and the metres along the block after "N".
        double street = number(m.group(2), m.group(3), m.group(4));
        double cross = number(m.group(5), m.group(6), m.group(7)) + Integer.parseInt(m.group(8)) / 100.0;
        String kind = m.group(1).toLowerCase(Locale.ROOT);
        // A diagonal is numbered as a calle, a transversal as a carrera.
        boolean calle = kind.equals("calle") || kind.startsWith("cl") || kind.startsWith("d");
        double numCalle = calle ? street : cross;
        double numCarrera = calle ? cross : street;
        double latitude = latitudeFit[0] + latitudeFit[1] * numCalle + latitudeFit[2] * numCarrera;
        double longitude = longitudeFit[0] + longitudeFit[1] * numCalle + longitudeFit[2] * numCarrera;
        return String.format(Locale.ROOT, "{\"esValida\":true,\"esExacta\":true,\"isSpecialPlace\":false,"
                + "\"msgError\":\"\",\"cruces\":[{\"latitud\":%.6f,\"longitud\":%.6f,"
                + "\"municipio\":\"MEDELLIN\",\"departamento\":\"ANTIOQUIA\"}]}", latitude, longitude);
    }

    /** A street number with its letter (A a quarter block, B a half...) and "Sur" south of Calle 1. */
    static double number(String digits, String letter, String south) {
        double value = Integer.parseInt(digits);
        if (!letter.isEmpty()) {
            value += (Character.toLowerCase(letter.charAt(0)) - 'a' + 1) / 4.0;
        }
        return south == null ? value : -value;
    }

    /** Least squares of value = c0 + c1 * calle + c2 * carrera over the known crossings. */
    static double[] fit(int column) {
        double[][] a = new double[3][4];
        for (double[] crossing : CROSSINGS) {
            double[] row = {1, crossing[0], crossing[1]};
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    a[i][j] += row[i] * row[j];
                }
                a[i][3] += row[i] * crossing[column];
            }
        }
        for (int i = 0; i < 3; i++) {
            for (int k = i + 1; k < 3; k++) {
                double factor = a[k][i] / a[i][i];
                for (int j = i; j < 4; j++) {
                    a[k][j] -= factor * a[i][j];
                }
            }
        }
        double[] c = new double[3];
        for (int i = 2; i >= 0; i--) {
            double sum = a[i][3];
            for (int j = i + 1; j < 3; j++) {
                sum -= a[i][j] * c[j];
            }
            c[i] = sum / a[i][i];
        }
        return c;
    }

    /** Keeps the message; the answer is the alert script of the contact page. */
    String contact(Map<String, String> form) {
        String text;
        if (!"enviamensaje".equals(form.get("accion"))) {
            text = "Accion no valida";
        } else if (isEmpty(form.get("email"))) {
            text = "Falta el correo electronico";
        } else if (isEmpty(form.get("mensaje"))) {
            text = "Falta el mensaje";
        } else {
            messages.add(form);
            text = "Su mensaje fue enviado. Gracias por escribirnos";
        }
        return "<script>alert('" + text + "');document.location.href='contacto.php'</script>";
    }

    String purchase(String device, String widget) {
        String message;
        if (isEmpty(device) || "null".equals(device)) {
            message = "id dispositivo es nulo";
        } else if (isEmpty(widget) || "null".equals(widget)) {
            message = "nombre widget es nulo";
        } else if (purchases.contains(device + "/" + widget)) {
            return "{\"estado\":\"ok\",\"mensaje\":\"codigo de compra es valido\"}";
        } else {
            message = "el codigo de compra no existe";
        }
        return "{\"estado\":\"error\",\"mensaje\":\"" + message + "\"}";
    }

    String ad(Map<String, String> query) {
        if ("click".equals(query.get("consulta"))) {
            if (!AD_ID.equals(query.get("idaviso"))) {
                return "[{\"mensaje\":\"aviso no existe\"}]";
            }
            adClicks++;
            return "[{\"mensaje\":\"OK\"}]";
        }
        return "[{\"mensaje\":\"OK\"},{\"id\":\"" + AD_ID + "\",\"link\":\"www.tourguide.example\\/medellin\","
                + "\"imagen\":\"publicidad\\/aviso" + AD_ID + ".png\"}]";
    }

    /** The ad's placeholder: one solid orange banner. */
    static byte[] adImage() throws IOException {
        BufferedImage image = new BufferedImage(320, 50, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0xFF6F00));
        graphics.fillRect(0, 0, 320, 50);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static Map<String, String> parse(String raw) throws UnsupportedEncodingException {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                } else if (!pair.isEmpty()) {
                    values.put(URLDecoder.decode(pair, "UTF-8"), "");
                }
            }
        }
        return values;
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
