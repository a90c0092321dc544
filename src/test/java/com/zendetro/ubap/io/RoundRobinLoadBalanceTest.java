/*
 * Runs a ZooKeeper server in-process at the address named by UBAP_ZOOKEEPER_SERVER, registers
 * collector addresses as child nodes of UBAP_DC_NODE_ROOT, and checks that
 * RoundRobinLoadBalance.select() returns each in turn and null when there are none. startZooKeeper
 * and register are public, and UbapPluginExample reuses them.
 */
package com.zendetro.ubap.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zendetro.ubap.util.UbapConstants;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.I0Itec.zkclient.ZkClient;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.junit.Test;

public class RoundRobinLoadBalanceTest {

	/** Starts a real ZooKeeper on loopback where the settings point it. */
	public static ServerCnxnFactory startZooKeeper() throws Exception {
		// The setting must have the form host:port; the split gives the host to bind and the port.
		String[] hostPort = UbapConstants.properties.getProperty("UBAP_ZOOKEEPER_SERVER").split(":");
		// A fresh temporary directory holds both snapshots and logs, so each start begins with no
		// nodes.
		File dir = Files.createTempDirectory("zk").toFile();
		ServerCnxnFactory factory = ServerCnxnFactory.createFactory(
				new InetSocketAddress(hostPort[0], Integer.parseInt(hostPort[1])), 10);
		// The server uses a 2000 ms tick, and createFactory allows at most 10 client connections
		// per address.
		factory.startup(new ZooKeeperServer(dir, dir, 2000));
		return factory;
	}

	/** Registers collectors under the node root, as the collectors do. */
	public static void register(String... collectors) {
		ZkClient zkClient = new ZkClient(UbapConstants.properties.getProperty("UBAP_ZOOKEEPER_SERVER"));
		String root = UbapConstants.properties.getProperty("UBAP_DC_NODE_ROOT");
		// true creates missing parents and accepts an existing root, so register can be called
		// again; the child creates pass no such flag and fail on a node that already exists.
		zkClient.createPersistent(root, true);
		for (String collector : collectors) {
			zkClient.createPersistent(root + "/" + collector);
		}
		// Closing the client ends its session, but persistent nodes stay behind for select to
		// read.
		zkClient.close();
	}

	@Test
	public void collectorsArePickedInTurnAndNoneGivesNull() throws Exception {
		ServerCnxnFactory zooKeeper = startZooKeeper();
		try {
			LoadBalance loadBalance = new RoundRobinLoadBalance();
			register();
			// With the root present but empty, select must return null.
			assertNull(loadBalance.select());

			register("127.0.0.1:8081", "127.0.0.1:8082", "127.0.0.1:8083");
			String first = loadBalance.select();
			String second = loadBalance.select();
			String third = loadBalance.select();
			// Three calls give three different addresses, and the fourth wraps round to the first.
			assertEquals(3, new HashSet<String>(Arrays.asList(first, second, third)).size());
			assertEquals(first, loadBalance.select());
		} finally {
			zooKeeper.shutdown();
		}
	}
}
