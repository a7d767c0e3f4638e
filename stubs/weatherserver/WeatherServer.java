/*
 * Stand-in for the weather service, which can't be had here. Serves GET /weather on loopback only:
 * the body is the data file as it is at that moment (read again on each request, so a change shows
 * on the next poll), e.g.
 * {"condition":"rain","conditionUnavailable":false,"temperatureFahrenheit":59,"temperatureCelsius":15}.
 * A data file that can't be read gives HTTP 500.
 *
 * Start: java -cp target/classes weatherserver.WeatherServer DATAFILE PORT
 * In-process: WeatherServer.start(file, port) (port 0 takes a free port; see getPort), then stop().
 */
package weatherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class WeatherServer
{
	private final HttpServer server;
	
	private WeatherServer(HttpServer server)
	{
		this.server = server;
	}
	
	public static WeatherServer start(final File dataFile, int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/weather", new HttpHandler()
		{
			@Override
			public void handle(HttpExchange exchange) throws IOException
			{
				byte[] body;
				int code = HttpURLConnection.HTTP_OK;
				try
				{
					body = Files.readAllBytes(dataFile.toPath());
				}
				catch (IOException e)
				{
					body = ("Cannot read " + dataFile + ": " + e).getBytes("UTF-8");
					code = HttpURLConnection.HTTP_INTERNAL_ERROR;
				}
				
				exchange.getResponseHeaders().set("Content-Type", code == HttpURLConnection.HTTP_OK ? "application/json" : "text/plain");
				exchange.sendResponseHeaders(code, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		
		return new WeatherServer(server);
	}
	
	public int getPort()
	{
		return server.getAddress().getPort();
	}
	
	public void stop()
	{
		server.stop(0);
	}
	
	public static void main(String[] args) throws IOException
	{
		if (args.length != 2)
		{
			System.err.println("Usage: java weatherserver.WeatherServer DATAFILE PORT");
			System.exit(2);
		}
		
		WeatherServer server = start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("Weather stand-in serving " + args[0] + " at http://127.0.0.1:" + server.getPort() + "/weather");
	}
}
