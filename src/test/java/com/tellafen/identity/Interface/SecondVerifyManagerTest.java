/*
 * Checks SecondVerifyManager.getSecondVerifyResult against an order made by a real pass through
 * confirmLivingPhoto. A passed order's code looks up to 0000 with the card number. The second test
 * repeats the first test's steps, then points configData at an unreachable service and expects
 * null rather than the earlier answer.
 */
package com.tellafen.identity.Interface;

import static com.tellafen.identity.IdentityTestSupport.ZHANG;
import static com.tellafen.identity.IdentityTestSupport.confirmLivingPhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.tellafen.identity.IdentityTestSupport;
import com.tellafen.identity.wk.utils.PublicStaticData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecondVerifyManagerTest {

    /** A passed verification's order can be looked up later: 0000 with the person's name and number. */
    @Test
    public void passedOrderIsFound() throws Exception {
        IdentityTestSupport.setUp();
        PublicStaticData.idcardName = "张三";
        PublicStaticData.idcardNumber = ZHANG;
        // The order code sits in the jbResult JSON string that confirmLivingPhoto puts on its
        // resulting intent, so that string is parsed before the code is read.
        String order = new JSONObject(confirmLivingPhoto(ZHANG, new Intent()).getStringExtra("jbResult")).getString("secondVerifyCode");

        JSONObject result = new SecondVerifyManager(RuntimeEnvironment.getApplication())
                .getSecondVerifyResult(new JSONObject().put("secondVerifyCode", order));
        assertEquals("0000", result.getString("returnCode"));
        assertEquals(ZHANG, result.getString("cardNumber"));
    }

    /** A lookup the service fails after a passed one gives no result, not the earlier person's success. */
    @Test
    public void failedLookupAfterPassedOrderGivesNoResult() throws Exception {
        // Running the passing lookup first leaves a 0000 answer already seen, so the null below
        // shows that answer is not handed back for a new order.
        passedOrderIsFound();
        // Replacing configData after the pass sends the second lookup to a path on an example
        // host, so the service call fails.
        PublicStaticData.configData = new JSONObject().put("interfaceUrlBase", "http://identity.example/no-such-service/");

        assertNull(new SecondVerifyManager(RuntimeEnvironment.getApplication())
                .getSecondVerifyResult(new JSONObject().put("secondVerifyCode", "1")));
    }
}
