package org.a.a.a.a;

/**
 * Library adapter: the token of an MQTT action (Paho's IMqttToken). The sources only hand it on.
 */
public class g {
}
