/*
 * Checks that starting the application has already started StatisticService. After StandIn.reset
 * and a login, the test runs that service with the recorded intent and waits until MsgNum reads 2
 * for both getqnum and getvnum through DsShareUtils.
 */
package com.zenratro.expert.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alvatra.open.bean.MsgNum;
import com.zenratro.expert.StandIn;
import com.zenratro.expert.utils.DsShareUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticServiceTest {

	@Test
	public void theAppStartsTheHeartbeatWhichKeepsTheExpertsWaitingCounts() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(StatisticService.class.getName(), started.getComponent().getClassName());
		StandIn.reset();
		StandIn.login(app, "13800000002", "123456");
		// Robolectric runs onCreate and then onStartCommand with flags 0 and start id 1.
		Robolectric.buildService(StatisticService.class, started).create().startCommand(0, 1);
		DsShareUtils share = new DsShareUtils(app);
		StandIn.waitUntil(() -> MsgNum.getqnum(share) == 2 && MsgNum.getvnum(share) == 2);
	}
}
