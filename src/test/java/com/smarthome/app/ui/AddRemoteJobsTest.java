/*
 * Drives the add-remote picker from the home screen for each kind of remote and checks what each
 * choice writes to ihf_telecontroller and shows on the home pager. Every test starts from
 * openHome, reaches the picker through openAddRemote, taps a list item and follows any screen it
 * opens. Each test then returns with backHome, so the home view is rebuilt before its texts are
 * read. Stored remotes are read back through remotes in query order, so the assertions also pin
 * the order in which rows were added. addGroup is shared by the light and curtain jobs: it adds
 * one gateway device, picks it and checks the three rows that device yields.
 */
package com.smarthome.app.ui;

import static com.smarthome.stubs.GatewayStub.CURTAIN_MAC;
import static com.smarthome.stubs.GatewayStub.LIGHT1_MAC;
import static com.smarthome.stubs.GatewayStub.LIGHT2_MAC;
import static com.smarthome.stubs.GatewayStub.LIGHT_MAC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.altafen.smarthome.R;
import com.smarthome.app.model.Account;
import com.smarthome.app.sqlites.bendi_airdata;
import com.smarthome.app.sqlites.ihf_airjisuan;
import com.smarthome.app.sqlites.ihf_telecontroller;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** Jobs 21-25: adding TV, sound, air-conditioner, light-panel and curtain remotes. */
public class AddRemoteJobsTest extends HomeScreenTest {
	/**
	 * Reads every remote row with no selection and keeps only the named columns, one "|"-joined
	 * string per row, e.g. "电视|tv_defaut.png|0".
	 */
	private static List<String> remotes(String... cols) {
		return rows(new ihf_telecontroller().Query(context(), null), cols);
	}

	/** Jobs 21 and 22: 电视 / 音箱 store a remote and close; its tile shows on the home pager. */
	@Test
	public void addingTvAndSoundRemotes() throws Exception {
		openHome();
		Activity tj = openAddRemote();
		click(tj, R.id.listitem1);
		// Picking the TV item finishes the picker at once and opens nothing to follow, which is
		// why the second pick needs a fresh openAddRemote.
		assertTrue(tj.isFinishing());
		backHome();
		click(openAddRemote(), R.id.listitem2);
		backHome();

		// telconkind is 0 for the TV remote and 1 for the sound remote, in the order they were
		// added.
		assertEquals(Arrays.asList("电视|tv_defaut.png|0", "音箱|sound_defaut.png|1"),
				remotes("telconname", "telconpic", "telconkind"));
		// The tiles follow the stored order, and the add tile always comes last.
		assertTrue(texts(homeView()).contains("电视 | 音箱 | 添加遥控"));
	}

	/** Job 23: brand → model from the cloud's code library opens the new air-con remote. */
	@Test
	public void addingAnAirConditionerRemote() throws Exception {
		// The air-con path needs a registered account, so the reply's UserID and GroupID are
		// copied into the static Account fields before the home screen is opened.
		JSONObject user = new JSONObject(post("api/register", "Tel=13800000023&UserPw=secret1"));
		Account.userId = user.getLong("UserID");
		Account.groupId = user.getLong("GroupID");
		openHome();
		Activity tj = openAddRemote();
		click(tj, R.id.listitem4);
		Activity brands = follow(tj);
		// The brand screen fills ihf_airjisuan in the background; waiting for its three rows keeps
		// the following taps from racing that load.
		waitFor(() -> rows(new ihf_airjisuan().Query(context(), null), "id").size() == 3);

		// The second brand has no models, so it toasts 没有此类空调数据 and its list holds nothing to tap.
		click(brands, R.id.airname2);
		Activity none = follow(brands);
		assertEquals("没有此类空调数据", toast());
		click(none, R.id.airkind); // a tap beside the rows does nothing
		none.finish();

		click(brands, R.id.airname1);
		Activity models = follow(brands);
		// The first brand lists a 默认版本 entry and then its two models; texts ends every text with "
		// | ", hence the trailing separator.
		assertEquals("默认版本 | G-100 | G-200 | ", texts(models.findViewById(R.id.airkind)));
		clickText(models.findViewById(R.id.airkind), "G-200");
		Activity air = follow(models);
		assertTrue(air instanceof Activity_Remote_air);
		assertEquals(Arrays.asList("空调|4"), remotes("telconname", "telconkind"));
		// Picking G-200 creates remote 1 of kind 4 and exactly one bendi_airdata row for it, whose
		// airpower starts at 0 and whose airdata names the model.
		List<String> state = rows(new bendi_airdata().Query(context(), "airtelconid=1"), "airpower", "airdata");
		assertEquals(1, state.size());
		assertTrue(state.get(0), state.get(0).startsWith("0|") && state.get(0).contains("G-200"));

		clickText(air.getWindow().getDecorView(), "保存");
		// 保存 closes the whole chain in one step: air remote, model list, brand list and picker.
		assertTrue(air.isFinishing() && models.isFinishing() && brands.isFinishing() && tj.isFinishing());
	}

	/** Job 24: a 3-gang light switch gives three light rows, one tile; a 1- and a 2-gang one give one and two, whose tiles open their panels. */
	@Test
	public void addingALightPanel() throws Exception {
		// The 3-gang panel at LIGHT_MAC gives rows 灯光1 to 灯光3 of kind 9.
		addGroup(LIGHT_MAC, R.id.listitem5, "Light1", "灯光", 9);
		addDevices(LIGHT1_MAC, LIGHT2_MAC);
		for (String device : new String[] { "Light2 " + LIGHT1_MAC, "Light3 " + LIGHT2_MAC }) {
			idle(10); // groups are told apart by their creation time
			Activity tj = openAddRemote();
			click(tj, R.id.listitem5);
			clickText(follow(tj).getWindow().getDecorView(), device);
			backHome();
		}
		// Three rows from the 3-gang panel, one from the 1-gang and two from the 2-gang make six.
		assertEquals(6, remotes("id").size());
		// Tiles 4 and 5 belong to the 1-gang and 2-gang panels, as the activity types they open
		// show.
		RemoteJobsBase.tile(home.get(), 4).performClick();
		assertTrue(leaveHome() instanceof Activity_LightRemote1);
		backHome();
		RemoteJobsBase.tile(home.get(), 5).performClick();
		assertTrue(leaveHome() instanceof Activity_LightRemote2);
	}

	/** Job 25: a curtain controller gives three curtain rows, one tile. */
	@Test
	public void addingACurtain() throws Exception {
		addGroup(CURTAIN_MAC, R.id.listitem7, "Curtain1", "窗帘", 5);
	}

	/**
	 * Adds the device at mac, picks its "device mac" row under the given item, and checks that
	 * picking closes both screens. It then checks for exactly three rows name1 to name3 of the
	 * given kind, sharing one telconparam that carries the mac, and for the name tile just before
	 * the add tile.
	 */
	private void addGroup(String mac, int item, String device, String name, int kind) throws Exception {
		openHome();
		addDevices(mac);
		Activity tj = openAddRemote();
		click(tj, item);
		Activity pick = follow(tj);
		clickText(pick.getWindow().getDecorView(), device + " " + mac);
		assertTrue(pick.isFinishing() && tj.isFinishing());

		List<String> rows = remotes("telconname", "telconkind", "telconparam");
		assertEquals(3, rows.size());
		// The third field of row 0 is its telconparam; the loop then requires the same text on all
		// three rows, e.g. 窗帘1|5|p, 窗帘2|5|p, 窗帘3|5|p for the curtain.
		String param = rows.get(0).split("\\|")[2];
		assertTrue(param, param.contains("~lightdevmac~:~" + mac + "~"));
		for (int i = 0; i < 3; i++)
			assertEquals(name + (i + 1) + "|" + kind + "|" + param, rows.get(i));
		backHome();
		// The leading " | " makes the name match a whole tile text; the failure message prints the
		// full home text.
		assertTrue(texts(homeView()), texts(homeView()).contains(" | " + name + " | 添加遥控"));
	}
}
