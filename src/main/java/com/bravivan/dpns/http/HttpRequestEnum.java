/*
 * Kinds of HTTP request that a request model can carry as its type.
 */
package com.bravivan.dpns.http;

public enum HttpRequestEnum {

	APP_REGISTER,MODIFY_DEVICE_PWD,MAPP_DEVICE,RM_MAPP_DEVICE,CHECK_APP_ID,PUSH_RESOURCES;
}
