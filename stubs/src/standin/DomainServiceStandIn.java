/* Stand-in for the domain service and the external-IP lookup: a small HTTP server on this machine. */
package standin;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;

import fi.iki.elonen.NanoHTTPD;

/**
 * GET /ip answers the caller's address (SBPeer's external-IP lookup); any other GET answers the
 * flat JSON of the domain service: where the master is, the (empty) relay lists and the versions.
 * It names no desktop jar checksum, as there is no desktop jar to check here.
 */
public class DomainServiceStandIn extends NanoHTTPD {

	private final String json;

	public DomainServiceStandIn(int port, String masterHostPort, int minAppVersion) {
		super("127.0.0.1", port);
		Map<String, String> answer = new LinkedHashMap<String, String>();
		answer.put("sbmaster", masterHostPort);
		answer.put("sbdownloadrelay", "");
		answer.put("messagesrelay", "");
		answer.put("minappversion", String.valueOf(minAppVersion));
		answer.put("desktopversion", "1");
		json = new Gson().toJson(answer);
	}

	@Override
	public Response serve(IHTTPSession session) {
		if (session.getUri().equals("/ip")) {
			return new Response(Response.Status.OK, "text/plain", session.getHeaders().get("remote-addr") + "\n");
		}
		return new Response(Response.Status.OK, "application/json", json);
	}

	public DomainServiceStandIn begin() throws IOException {
		start();
		return this;
	}
}
