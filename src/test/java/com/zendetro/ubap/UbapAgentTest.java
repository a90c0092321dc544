/*
 * Checks that UbapAgent's page and event calls are stored as ReportData rows that ReportDataDao
 * reads back in call order. Entering a page closes the page before it, a running event is closed
 * by endEvent or by starting another, and a triggered event is stored already closed.
 */
package com.zendetro.ubap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zendetro.ubap.model.ReportData;
import com.zendetro.ubap.model.ReportDataDao;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UbapAgentTest {

	@Test
	public void pagesAndEventsAreRecordedAndReadBack() {
		// ClientApplication handed the agent its Context at the app's start
		UbapAgent.enterPage("P5");
		// A triggered event is stored with its end time equal to its start time.
		UbapAgent.triggerEvent("E0501");
		UbapAgent.startEvent("E0502");
		UbapAgent.endEvent();
		UbapAgent.enterPage("P08");

		List<ReportData> all = new ReportDataDao(RuntimeEnvironment.getApplication()).getAll(-1);
		// Five calls leave four rows, because endEvent only closes E0502 and adds no row of its
		// own.
		assertEquals(4, all.size());
		assertEquals("page P5", all.get(0).getType() + " " + all.get(0).getCode());
		assertTrue("the next page closes P5", all.get(0).getEndTime() >= all.get(0).getStartTime()
				&& all.get(0).getEndTime() > 0);
		assertEquals("event E0501", all.get(1).getType() + " " + all.get(1).getCode());
		assertEquals(all.get(1).getStartTime(), all.get(1).getEndTime());
		assertEquals("event E0502", all.get(2).getType() + " " + all.get(2).getCode());
		assertTrue(all.get(2).getEndTime() > 0);
		assertEquals("page P08", all.get(3).getType() + " " + all.get(3).getCode());
		// P08 is the page still open, so its end time stays 0.
		assertEquals(0, all.get(3).getEndTime());
		// A positive argument to getAll limits the rows returned, here to two, while -1 returns
		// them all.
		assertEquals(2, new ReportDataDao(RuntimeEnvironment.getApplication()).getAll(2).size());
	}

	@Test
	public void aNewEventEndsTheOneStillRunning() {
		UbapAgent.startEvent("E0502");
		// Starting E0503 while E0502 is still running closes E0502 first.
		UbapAgent.startEvent("E0503");

		List<ReportData> all = new ReportDataDao(RuntimeEnvironment.getApplication()).getAll(-1);
		assertEquals("event E0502", all.get(0).getType() + " " + all.get(0).getCode());
		assertTrue(all.get(0).getEndTime() > 0);
		// the agent's running event outlives this test's database
		UbapAgent.endEvent();
	}
}
