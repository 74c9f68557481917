/*
 * Holds registration link prefixes; each ends with an empty pid= query parameter, so text appended
 * to the string becomes its pid value.
 */
package com.mellavo.manilafame.util;

public class URLConstants
{
    public static final String NON_TRADE_BUYER = "http://www.registration.example/event/registration/step2?app=1&fcode=MFIO2019-VISITOR&pid=";
    public static final String PRESS_REGISTRATION_LINK = "http://www.registration.example/event/registration/step2?app=1&fcode=MFIO2019-MEDIA&pid=";
    // Trade buyer registration link
    public static final String TRADE_BUYER = "http://www.registration.example/event/registration/step2?app=1&fcode=MFIO2019&pid=";
}
