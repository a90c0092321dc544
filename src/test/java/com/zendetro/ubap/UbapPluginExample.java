package com.zendetro.ubap;

import com.zendetro.ubap.io.RoundRobinLoadBalance;
import com.zendetro.ubap.io.RoundRobinLoadBalanceTest;

import org.apache.zookeeper.server.ServerCnxnFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Does a Cordova host's part (mvn -B test -Dtest=UbapPluginExample): creates the plug-in, calls each
 * action and prints what the callback received; then picks collectors from a real ZooKeeper.
 */
@RunWith(RobolectricTestRunner.class)
public class UbapPluginExample {

	@Test
	public void run() throws Exception {
		UbapPlugin plugin = UbapPluginTest.plugin();
		String[][] calls = { { "enterPage", "[\"P5\"]" }, { "startEvent", "[\"E0501\"]" }, { "endEvent", "[]" },
				{ "triggerEvent", "[\"E0502\"]" }, { "leavePage", "[]" }, { "findReport", "[]" } };
		for (String[] call : calls) {
			System.out.println(call[0] + " " + call[1] + " -> " + UbapPluginTest.call(plugin, call[0], call[1]));
		}

		ServerCnxnFactory zooKeeper = RoundRobinLoadBalanceTest.startZooKeeper();
		try {
			RoundRobinLoadBalance loadBalance = new RoundRobinLoadBalance();
			RoundRobinLoadBalanceTest.register();
			System.out.println("select, no collector -> " + loadBalance.select());
			RoundRobinLoadBalanceTest.register("127.0.0.1:8081", "127.0.0.1:8082", "127.0.0.1:8083");
			for (int i = 0; i < 4; i++) {
				System.out.println("select -> " + loadBalance.select());
			}
		} finally {
			zooKeeper.shutdown();
		}
	}
}
