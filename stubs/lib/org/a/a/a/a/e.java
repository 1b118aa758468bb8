package org.a.a.a.a;

/**
 * Library adapter: the token of a message delivery (Paho's IMqttDeliveryToken). The sources only
 * hand it on.
 */
public class e extends g {
}
