/*
 * Parses login answers with UToken.parseAuthResult. A state of 1 with a data object gives a
 * successful token carrying the user id, the token and the server's touristAccount flag, which
 * isSdkTouristAccount reports and isTouristAccount does not. A null answer, text that is not JSON,
 * or a state of 1 without data each give a failed token with code -1.
 */
package com.peldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peldadex.sdk.verify.UToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UTokenTest {

    @Test
    public void anAcceptedLoginCarriesTheServersUser() {
        UToken token = UToken.parseAuthResult(
                "{\"state\":1,\"data\":{\"userID\":\"500007\",\"token\":\"t-1\",\"touristAccount\":true}}");
        assertTrue(token.isSuc());
        assertEquals(1, token.getCode());
        assertEquals("500007", token.getUserID());
        assertEquals("t-1", token.getToken());
        assertTrue(token.isSdkTouristAccount());
        assertFalse(token.isTouristAccount());
    }

    @Test
    public void noAnswerOrAnUnreadableOneIsCodeMinusOne() {
        for (String answer : new String[] {null, "<html>", "{\"state\":1}"}) {
            UToken token = UToken.parseAuthResult(answer);
            assertFalse(answer, token.isSuc());
            assertEquals(answer, -1, token.getCode());
        }
    }
}
