// Stand-in for the radar and alert servers that XmlFetcher and BitmapTile ask, which cannot be had
// here: a small HTTP server on the JDK's own HttpServer. It reads its stations and alerts from a data
// folder on every request, so a run can replace them.
//   /ridge/radservices.aspx?m=M&i=I  one <ridge> per station with its frame URLs, a frame every I
//                                    minutes back from now over the last M minutes (one when M is 0)
//   /ridge/{svc|png}/NAME_TIME_SIZE.gif, /ridge/{svc|png}/NAME/SIZE/X/NAME_TIME_SIZE-X-Y.gif
//                                    a PNG tile of the station's frame: an echo that moves with time
//   /alertasp/getAlert.aspx?...&euro=0|1  the alerts that have not ended, European ones only with euro=1
// Start: java -cp target/classes stubserver.RadarServer PORT DATA_FOLDER
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Each request goes through handle, which chooses ridge, alerts or tile by its path and passes the
 * resulting bytes to reply. A null result, an unknown path or any RuntimeException (such as a bad
 * number, a record with too few fields, or in ridge an unreadable stations.txt) becomes a 404 with
 * no body. Every time is written in UTC. Frame URLs are built from the request's Host header, so
 * they point back at this server. A tile shows three nested discs, scaled so that tile x, y of a
 * parts-by-parts grid shows its own share of the square.
 */
public final class RadarServer
{
    private static final Pattern TILE = Pattern.compile("([A-Za-z0-9]+)_(\\d{4}-\\d\\d-\\d\\dT\\d\\d-\\d\\d-\\d\\d)_(\\d+)(?:-(\\d+)-(\\d+))?\\.gif");
    private static final int TILE_PIXELS = 128;

    private final File data;

    private RadarServer(File data)
    {
        this.data = data;
    }

    public static void main(String[] args) throws IOException
    {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("radar server on 127.0.0.1:" + server.getAddress().getPort());
    }

    /** Port 0 takes a free one; the server's address tells which. */
    public static HttpServer start(int port, File data) throws IOException
    {
        System.setProperty("java.awt.headless", "true");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final RadarServer handler = new RadarServer(data);
        server.createContext("/", exchange -> handler.handle(exchange));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            Map<String, String> query = query(uri.getRawQuery());
            if (path.equals("/ridge/radservices.aspx"))
                reply(exchange, "text/xml", ridge(exchange.getRequestHeaders().getFirst("Host"), query).getBytes(StandardCharsets.UTF_8));
            else if (path.equals("/alertasp/getAlert.aspx"))
                reply(exchange, "text/xml", alerts("1".equals(query.get("euro"))).getBytes(StandardCharsets.UTF_8));
            else if (path.startsWith("/ridge/svc/") || path.startsWith("/ridge/png/"))
                reply(exchange, "image/png", tile(path.substring(path.lastIndexOf('/') + 1)));
            else
                reply(exchange, null, null);
        }
        catch (RuntimeException e)
        {
            reply(exchange, null, null);
        }
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException
    {
        if (body == null)
        {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw)
    {
        Map<String, String> map = new HashMap<String, String>();
        if (raw != null)
            for (String pair : raw.split("&"))
            {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        return map;
    }

    /** Lines of the data file split at '|', without blank lines and # comments. */
    private List<String[]> records(String file) throws IOException
    {
        List<String[]> records = new ArrayList<String[]>();
        for (String line : Files.readAllLines(new File(data, file).toPath(), StandardCharsets.UTF_8))
            if (line.trim().length() > 0 && !line.startsWith("#"))
                records.add(line.split("\\|"));
        return records;
    }

    private static String format(String pattern, long time)
    {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    private String ridge(String host, Map<String, String> query)
    {
        int minutes = Integer.parseInt(query.getOrDefault("m", "0"));
        int period = Math.max(1, Integer.parseInt(query.getOrDefault("i", "5")));
        long step = period * 60000L;
        long newest = System.currentTimeMillis() / step * step;
        int frames = Math.max(1, minutes / period);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<rad zoom=\"100\">\n");
        try
        {
            for (String[] s : records("stations.txt"))
            {
                xml.append("<ridge n=\"").append(s[0]).append("\" ullt=\"").append(s[1]).append("\" ulln=\"").append(s[2])
                    .append("\" rblt=\"").append(s[3]).append("\" rbln=\"").append(s[4]).append("\">\n");
                for (int f = 0; f < frames; f++)
                    xml.append("<f>http://").append(host).append("/ridge/svc/").append(s[0]).append('_')
                        .append(format("yyyy-MM-dd'T'HH-mm-ss", newest - f * step)).append(".gif</f>\n");
                xml.append("</ridge>\n");
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
        return xml.append("</rad>\n").toString();
    }

    /**
     * The station's frame is a unit square; the echo circles its middle once every two hours, and a
     * tile of a grid of parts x parts shows its own part of the square.
     */
    private byte[] tile(String name) throws IOException
    {
        Matcher m = TILE.matcher(name);
        if (!m.matches())
            return null;
        boolean known = false;
        for (String[] s : records("stations.txt"))
            known |= s[0].equals(m.group(1));
        if (!known)
            return null;
        int size = Integer.parseInt(m.group(3));
        int parts = (size < 100) ? 1 : size / 50;
        int x = (m.group(4) == null) ? 0 : Integer.parseInt(m.group(4));
        int y = (m.group(5) == null) ? 0 : Integer.parseInt(m.group(5));
        String time = m.group(2);
        int minuteOfDay = Integer.parseInt(time.substring(11, 13)) * 60 + Integer.parseInt(time.substring(14, 16));
        double angle = minuteOfDay * Math.PI / 60 + m.group(1).hashCode() % 7;

        BufferedImage image = new BufferedImage(TILE_PIXELS, TILE_PIXELS, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.scale(TILE_PIXELS * parts, TILE_PIXELS * parts);
        g.translate(-(double) x / parts, -(double) y / parts);
        double cx = 0.5 + 0.2 * Math.cos(angle);
        double cy = 0.5 + 0.2 * Math.sin(angle);
        Color[] colors = { new Color(40, 200, 40), new Color(240, 220, 0), new Color(220, 30, 30) };
        for (int i = 0; i < colors.length; i++)
        {
            double r = 0.25 - i * 0.08;
            g.setColor(colors[i]);
            g.fill(new Ellipse2D.Double(cx - r, cy - r, 2 * r, 2 * r));
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static String escape(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * alerts.txt: euro|ID|typeID|classID|begin hours|end hours|type|desc|polygon[;polygon], hours
     * counted from now, a polygon as "lat,lon lat,lon ...".
     */
    private String alerts(boolean euro) throws IOException
    {
        long now = System.currentTimeMillis();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<alerts>\n");
        for (String[] a : records("alerts.txt"))
        {
            long begin = now + (long) (Double.parseDouble(a[4]) * 3600000);
            long end = now + (long) (Double.parseDouble(a[5]) * 3600000);
            if ((a[0].equals("1") && !euro) || end < now)
                continue;
            xml.append("<alert><type>").append(escape(a[6])).append("</type><desc>").append(escape(a[7]))
                .append("</desc><beg>").append(format("yyyy-MM-dd'T'HH:mm:ss", begin))
                .append("</beg><end>").append(format("yyyy-MM-dd'T'HH:mm:ss", end)).append("</end>");
            for (String polygon : a[8].split(";"))
                xml.append("<poli>").append(polygon).append("</poli>");
            xml.append("<hours>").append((end - begin) / 3600000).append("</hours><ID>").append(a[1])
                .append("</ID><typeID>").append(a[2]).append("</typeID><classID>").append(a[3]).append("</classID></alert>\n");
        }
        return xml.append("</alerts>\n").toString();
    }
}
