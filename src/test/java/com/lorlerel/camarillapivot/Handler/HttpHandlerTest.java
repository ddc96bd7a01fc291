/*
 * Calls the live quote service over the network. A known symbol (with "&" encoded as %26) must
 * return a body containing the company name, and an unknown one, answered with an error status,
 * must give null.
 */
package com.lorlerel.camarillapivot.Handler;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HttpHandlerTest {

    @Test
    public void givesTheBodyOrNullForAnErrorStatus() {
        HttpHandler handler = new HttpHandler();
        String body = handler.makeServiceCall("https://www.nseindia.com/api/quote-equity?symbol=M%26M");
        assertTrue(body.contains("\"companyName\":\"Mahindra & Mahindra Limited\""));
        assertNull(handler.makeServiceCall("https://www.nseindia.com/api/quote-equity?symbol=NOPE"));
    }
}
