/*
 * Checks two pure rules: how request signatures are built and how server ids are padded.
 */
package com.gf;

import static org.junit.Assert.assertEquals;

import com.gf.active.Server;
import com.gf.utils.Utils;

import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void signaturesCoverTheSortedParametersButNotSig() {
		// TreeMap orders the keys, so b, inserted first, still signs after a, and the sig entry is
		// left out. generateSig hashes a=1b=2 followed by the key, while generateSigForPlayer puts
		// the key at both ends.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("b", "2");
		params.put("a", "1");
		params.put("sig", "old");
		assertEquals(Utils.MD5Encode("a=1b=2key"), Utils.generateSig(params, "key"));
		assertEquals(Utils.MD5Encode("keya=1b=2key"), Utils.generateSigForPlayer(params, "key"));
		// The digest is expected as lowercase hex.
		assertEquals("0cc175b9c0f1b6a831c399e269772661", Utils.MD5Encode("a"));
	}

	@Test
	public void serverIdsArePaddedToThreeDigits() throws Exception {
		JSONObject server = new JSONObject().put("id", 7).put("serverId", "7").put("name", "S").put("serverIp", "h");
		assertEquals("007", Server.create(server).getServerId());
		server.put("serverId", "1234");
		assertEquals("1234", Server.create(server).getServerId());
	}
}
