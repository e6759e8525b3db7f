/*
 * Tests the SDK's JSON helpers: JsonUtil turning a VoiceLiveMsg or an AccountInfo into JSON text,
 * and DataJsonTranslation converting objects to and from JSON and JSON into a string map. Each
 * test parses the output with org.json or reads the result back, and checks chosen keys and what
 * bad input yields.
 */
package com.quadatra.voicelive.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quadatra.voicelive.sdk.account.AccountInfo;
import com.quadatra.voicelive.sdk.been.SendMsgReq;
import com.quadatra.voicelive.sdk.been.VoiceLiveMsg;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonHelpersTest {

    @Test
    public void messageJsonLeavesOutNullFields() throws Exception {
        VoiceLiveMsg msg = new VoiceLiveMsg();
        msg.setUserId("u1");
        msg.setNiceName("nick");
        msg.setPlayload("hi");
        JSONObject json = new JSONObject(JsonUtil.toJson(msg));
        // The setter is setNiceName but the key checked is "nickname", so renaming either side
        // breaks this assertion.
        assertEquals("nick", json.getString("nickname"));
        assertEquals("hi", json.getString("playload"));
        // appId was never set, and the output is expected to have no appId key at all rather than
        // a null value.
        assertFalse(json.has("appId"));
    }

    @Test
    public void accountJsonIsAJoinNoticeOrAText() throws Exception {
        AccountInfo info = new AccountInfo("app", "room", "u1", "nick", 1);
        // The int overload builds a join notice: msg_type "6" with the number as playload, so 2
        // reads back as "2".
        JSONObject join = new JSONObject(JsonUtil.toJson(info, 2));
        assertEquals("6", join.getString("msg_type"));
        assertEquals("2", join.getString("playload"));
        // The String overload builds a text message: msg_type "5" with the text as playload.
        JSONObject text = new JSONObject(JsonUtil.toJson(info, "hello"));
        assertEquals("5", text.getString("msg_type"));
        assertEquals("hello", text.getString("playload"));
        assertEquals("", text.getString("ext"));
    }

    @Test
    public void objectJsonRoundTripsAndBadJsonGivesNull() {
        SendMsgReq req = new SendMsgReq();
        req.setRoomId("room");
        req.setPlayload("hi");
        SendMsgReq back = (SendMsgReq) DataJsonTranslation.jsonToObject(
                DataJsonTranslation.objectToJson(req), SendMsgReq.class);
        assertEquals("room", back.getRoomId());
        assertEquals("hi", back.getPlayload());
        // Truncated JSON makes jsonToObject return null rather than throw.
        assertNull(DataJsonTranslation.jsonToObject("{\"roomId\":", SendMsgReq.class));
    }

    @Test
    public void toMapKeepsEveryKeyAsTextAndBadInputGivesEmptyMap() {
        // Nested values are not flattened: b's object comes back as its JSON text, and the number
        // 1 as the string "1".
        Map<String, String> map = DataJsonTranslation.toMap("{\"a\":1,\"b\":{\"c\":true}}");
        assertEquals("1", map.get("a"));
        assertEquals("{\"c\":true}", map.get("b"));
        assertTrue(DataJsonTranslation.toMap("not json").isEmpty());
    }
}
