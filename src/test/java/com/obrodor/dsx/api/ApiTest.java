package com.obrodor.dsx.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.obrodor.dsx.TestEnv;
import com.obrodor.dsx.TestEnv.Reply;
import com.obrodor.dsx.beans.DsxHomeTagListBean;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.beans.LoginBean;
import com.obrodor.lib.model.BaseResponse;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import apistub.ApiServer;

/** Requests built by DsxApi go to the API stand-in and come back as the app's beans. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    @Before
    public void setUp() {
        TestEnv.startServer();
    }

    @Test
    public void homeTagsArriveAsBeans() {
        Reply<DsxHomeTagListBean> reply = new Reply<>();
        TestEnv.send(DsxApi.getTagNav(reply, reply));
        DsxHomeTagListBean bean = reply.await();
        assertEquals(0, bean.code);
        List<String> names = new ArrayList<>();
        for (DsxTag tag : bean.data) {
            names.add(tag.tag_name);
        }
        List<String> expected = new ArrayList<>();
        // The expected names are the tag records flagged nav, in record order; assertEquals on the
        // two lists also checks that the beans keep that order.
        for (JSONObject tag : ApiServer.records("tags")) {
            if (tag.optBoolean("nav")) {
                expected.add(tag.optString("tag_name"));
            }
        }
        assertEquals(expected, names);
    }

    @Test
    public void loginTakesOnlyTheCodeTheServerSent() {
        String phone = "13800000002";
        Reply<BaseResponse> sent = new Reply<>();
        TestEnv.send(DsxApi.getVerifyCode(phone, sent, sent));
        assertEquals(0, sent.await().code);
        String code = ApiServer.lastCode(phone);

        Reply<LoginBean> wrong = new Reply<>();
        // The wrong code always differs from the sent one: 1111 when the real code is 0000, and
        // 0000 otherwise.
        TestEnv.send(DsxApi.checkVerifyCode(phone, code.equals("0000") ? "1111" : "0000", "", wrong, wrong));
        LoginBean refused = wrong.await();
        // A refused login still arrives as a bean, with a non-zero code and a message, not as a
        // Volley error, since Reply.await would throw on an error.
        assertNotEquals(0, refused.code);
        assertFalse(refused.message.isEmpty());

        Reply<LoginBean> right = new Reply<>();
        TestEnv.send(DsxApi.checkVerifyCode(phone, code, "", right, right));
        LoginBean accepted = right.await();
        assertEquals(0, accepted.code);
        assertTrue(accepted.data.token.length() > 0);
    }
}
