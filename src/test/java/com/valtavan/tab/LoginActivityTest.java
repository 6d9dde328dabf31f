package com.valtavan.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ixrotor.mobile.service.ReportProperty;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	@Test
	public void demoLoginOpensMainFrameInDemoMode() {
		RootActivityGroup main = AppDriver.loginToMain(AppDriver.DEMO, "root", "1");
		assertEquals(ReportProperty.NET_INNER_DEMO, ReportProperty.getInstance().getNetState());
		assertEquals("http://localhost", ReportProperty.getInstance().getHost());
		assertNotNull(AppDriver.findText(AppDriver.root(main), "演示报表"));
	}

	@Test
	public void wrongDemoPasswordShowsDemoMessage() {
		LoginActivity login = AppDriver.openLogin(AppDriver.DEMO);
		((android.widget.EditText) login.findViewById(R.id.edittext_password)).setText("2");
		login.findViewById(R.id.login).performClick();
		AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("登陆demo,密码必须为1", ShadowToast.getTextOfLatestToast());
	}
}
