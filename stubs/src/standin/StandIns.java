/* Starts the stand-ins for the servers the app talks to: the domain service and the master. */
package standin;

/**
 * java standin.StandIns DOMAIN_PORT MASTER_PORT [MIN_APP_VERSION]: both on loopback until stopped.
 * The app finds them through sbconf.properties: DomainServiceUrl=http://127.0.0.1:DOMAIN_PORT/,
 * ExternalIpUrl=http://127.0.0.1:DOMAIN_PORT/ip.
 */
public class StandIns {

	public static void main(String[] args) throws Exception {
		int domainPort = Integer.parseInt(args[0]);
		int masterPort = Integer.parseInt(args[1]);
		int minAppVersion = args.length > 2 ? Integer.parseInt(args[2]) : 1;
		new MasterServerStandIn(masterPort);
		new DomainServiceStandIn(domainPort, "127.0.0.1:" + masterPort, minAppVersion).begin();
		System.out.println("domain service on 127.0.0.1:" + domainPort + ", master on 127.0.0.1:" + masterPort);
		Thread.sleep(Long.MAX_VALUE);
	}
}
