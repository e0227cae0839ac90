/*
 * Subclasses use host only inside test methods. The Robolectric runner creates it before each test
 * and closes it after, so no AirHost instance is ever shared between two tests.
 */
package com.dalratro.extensions;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test gets a fresh AirHost: the app started, the extension loaded and the stand-ins wired.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {

	protected AirHost host;

	@Before
	public void startHost() throws Exception {
		host = new AirHost();
	}

	@After
	public void closeHost() {
		host.close();
	}

}
