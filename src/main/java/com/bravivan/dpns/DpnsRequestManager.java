/*
 * Wraps two HTTP clients, one for app and device endpoints and one for app-user endpoints, so
 * callers get typed listener callbacks instead of raw Object results. Each public method forwards
 * its arguments to a single client call together with an anonymous DpnsHttpCalback. That callback
 * casts the success payload to the type its listener expects and passes failures on as an error
 * code plus tip text. The first six methods also catch exceptions thrown while the request is
 * being started and report them as error -1; the later methods let such exceptions reach the
 * caller. checkAppId is the only method that changes state beyond its listener: it records whether
 * the app id is valid, both in shared preferences and on the DpnsMqttManager singleton.
 */
package com.bravivan.dpns;

import com.bravivan.dpns.http.AppUserHttpClient;
import com.bravivan.dpns.http.DpnsHttpCalback;
import com.bravivan.dpns.http.DpnsHttpClient;
import com.bravivan.dpns.model.AppUser;
import com.bravivan.dpns.model.CustomHistoryRespone;
import com.bravivan.dpns.model.BravivanDevice;
import com.bravivan.dpns.model.DpnsPushResources;
import com.bravivan.dpns.model.PushDevice;
import com.bravivan.dpns.utils.SharedPreferencesUtils;

import java.util.List;

public class DpnsRequestManager {

    /**
     * Each DpnsRequestManager builds its own pair of clients at construction, so separate manager
     * instances never share a client object.
     */
    private DpnsHttpClient dpnsHttpClient = new DpnsHttpClient();
    private AppUserHttpClient appUserHttpClient = new AppUserHttpClient();

    /**
     * The success payload is cast to String and handed over as the app id. The try covers only
     * work done before appDpnsAppRegister returns, including a callback the client runs on this
     * same thread. A failure reported later on another thread goes only through
     * onDpnsHttpRequestFailed.
     */
    public void appRegister(String appName, AppRegisterListener appRegisterListener){
        try{
            dpnsHttpClient.appDpnsAppRegister(appName, new DpnsHttpCalback() {
                @Override
                public void onDpnsHttpRequestSuccess(String uri, Object object) {
                    String appId = (String)object;
                    appRegisterListener.onSuccess(appId);
                }

                @Override
                public void onDpnsHttpRequestFailed(String uri, int error, String errortips, Throwable e) {
                    appRegisterListener.onFailed(error,errortips);
                }
            });
        }catch (Exception e){
            // The code -1 marks a local exception rather than a code reported by the client. The
            // tip can be null when the exception carries no message.
            appRegisterListener.onFailed(-1,e.getMessage());
        }
    }

    /**
     * Sends the old device password with the device id. Any success payload is ignored, and the
     * listener only learns that the call completed.
     */
    public void mofidyDevicePwd(String oldDevicePwd , String deviceId , RequestListener requestListener){
        try{
            dpnsHttpClient.modifyDevicePassword(oldDevicePwd, deviceId, new DpnsHttpCalback() {
                @Override
                public void onDpnsHttpRequestSuccess(String uri, Object o) {
                    requestListener.onSuccess();
                }

                @Override
                public void onDpnsHttpRequestFailed(String uri, int error, String errortips, Throwable e) {
                    requestListener.onFailed(error,errortips);
                }
            });
        }catch (Exception e){
            requestListener.onFailed(-1,e.getMessage());
        }
    }

    /**
     * Links the MQTT-side device id to the given device id. rmMappDevice below undoes the link
     * using the device id alone.
     */
    public void mappDevice(String mqttDeviceId , String deviceId,RequestListener requestListener){
        try{
            dpnsHttpClient.mappDevice(mqttDeviceId, deviceId, new DpnsHttpCalback() {
                @Override
                public void onDpnsHttpRequestSuccess(String uri, Object o) {
                    requestListener.onSuccess();
                }

                @Override
                public void onDpnsHttpRequestFailed(String uri, int error, String errortips, Throwable e) {
                    requestListener.onFailed(error,errortips);
                }
            });
        }catch (Exception e){
            requestListener.onFailed(-1,e.getMessage());
        }
    }

    public void rmMappDevice(String deviceId, RequestListener requestListener){
        try{
            dpnsHttpClient.rmMappDevice(deviceId, new DpnsHttpCalback() {
                @Override
                public void onDpnsHttpRequestSuccess(String uri, Object o) {
                    requestListener.onSuccess();
                }

                @Override
                public void onDpnsHttpRequestFailed(String uri, int error, String errortips, Throwable e) {
                    requestListener.onFailed(error,errortips);
                }
            });
        }catch (Exception e){
            requestListener.onFailed(-1,e.getMessage());
        }
    }

    /**
     * Asks the server whether the configured app id is valid. On success, the result is stored
     * under the key "appIdIsEffictive", and any code reading that key must use the same spelling.
     */
    public void checkAppId(RequestListener requestListener){
        try{
            dpnsHttpClient.chechAppId(new DpnsHttpCalback() {
                @Override
                public void onDpnsHttpRequestSuccess(String uri, Object o) {
                    // Writes to shared preferences, so the true value persists beyond this
                    // process. The in-memory flag on the next line is set as well.
                    SharedPreferencesUtils.getInstance().putBoolean("appIdIsEffictive", true);
                    DpnsMqttManager.getInstance().setAppIdIsEffictive(true);
                    requestListener.onSuccess();
                }

                @Override
                public void onDpnsHttpRequestFailed(String uri, int error, String errortips, Throwable e) {
                    // On failure, only the MQTT manager's in-memory flag is cleared. The stored
                    // preference keeps whatever value it held before.
                    DpnsMqttManager.getInstance().setAppIdIsEffictive(false);
                    requestListener.onFailed(error,errortips);
                }
            });
        }catch (Exception e){
            requestListener.onFailed(-1,e.getMessage());
        }
    }

    public void getPushResources(PushResourcesListener pushResourcesListener){
        try{
            dpnsHttpClient.getPushResources(new DpnsHttpCalback() {
                @Override
                public void onDpnsHttpRequestSuccess(String uri, Object o) {
                    // A payload that is not a DpnsPushResources throws ClassCastException here,
                    // inside the callback, before the listener is reached.
                    DpnsPushResources dpnsPushResources = (DpnsPushResources) o;
                    pushResourcesListener.onSuccess(dpnsPushResources);

                }

                @Override
                public void onDpnsHttpRequestFailed(String uri, int error, String errortips, Throwable e) {
                    pushResourcesListener.onFailed(error,errortips);
                }
            });
        }catch (Exception e){
            pushResourcesListener.onFailed(-1,e.getMessage());
        }
    }

    /**
     * From here on, no method catches exceptions. Anything thrown while the client starts the
     * request propagates to whoever called this method. The second argument, named appUserId, is
     * forwarded unchanged in the second position.
     */
    public void modifyDeviceName(String deviceId , String appUserId, RequestListener requestListener){
        dpnsHttpClient.modifyDeviceName(deviceId, appUserId, new DpnsHttpCalback() {
            @Override
            public void onDpnsHttpRequestSuccess(String uri, Object o) {
                requestListener.onSuccess();
            }

            @Override
            public void onDpnsHttpRequestFailed(String uri, int error, String errortips, Throwable throwable) {
                requestListener.onFailed(error,errortips);
            }
        });
    }

    public void getMappingDevices(PushDeviceRequestListener pushDeviceRequestListener){
        dpnsHttpClient.getMappingDevice(new DpnsHttpCalback() {
            @Override
            public void onDpnsHttpRequestSuccess(String uri, Object o) {
                // This cast is unchecked because generic types are erased at runtime. A list
                // holding other element types passes this line and fails only when the listener
                // reads an element as PushDevice.
                List<PushDevice> pushDevices = (List<PushDevice>) o;
                pushDeviceRequestListener.onSuccess(pushDevices);
            }

            @Override
            public void onDpnsHttpRequestFailed(String uri, int error, String errortips, Throwable throwable) {
                pushDeviceRequestListener.onFailed(error, errortips);
            }
        });
    }

    /**
     * nickName is accepted but never forwarded. The client receives email before phone, which is
     * the reverse of this method's parameter order, and null as its sixth argument.
     */
    public void appUserRegister(String userName , String password,String phone , String email , String nickName , String code ,AppUserRegisterListener appUserRegisterListener){
        appUserHttpClient.appUserRegister(userName, password, email, phone, code, null, new DpnsHttpCalback() {
            @Override
            public void onDpnsHttpRequestSuccess(String uri, Object o) {
                AppUser appUser = (AppUser)o;
                appUserRegisterListener.onSuccess(appUser);
            }

            @Override
            public void onDpnsHttpRequestFailed(String uri, int error, String errortips, Throwable throwable) {
                appUserRegisterListener.onFailed(error, errortips);
            }
        });
    }

    /**
     * AppRegisterListener is reused here, so its onSuccess string is the login token rather than
     * an app id. The client's third argument is always null from this path.
     */
    public void appUserLogin(String userName , String password , String code , AppRegisterListener appRegisterListener){
        appUserHttpClient.appUserLogin(userName, password, null, code, new DpnsHttpCalback() {
            @Override
            public void onDpnsHttpRequestSuccess(String uri, Object o) {
                String token = (String) o;
                appRegisterListener.onSuccess(token);
            }

            @Override
            public void onDpnsHttpRequestFailed(String uri, int error, String errortips, Throwable throwable) {
                appRegisterListener.onFailed(error, errortips);
            }
        });
    }

    /**
     * status, userId and appId are passed through as strings in the same order. Success carries no
     * data.
     */
    public void changeAppUserStatus(String status , String userId , String appId , RequestListener requestListener){
        appUserHttpClient.changeAppUserStatus(status, userId, appId, new DpnsHttpCalback() {
            @Override
            public void onDpnsHttpRequestSuccess(String uri, Object o) {
                requestListener.onSuccess();
            }

            @Override
            public void onDpnsHttpRequestFailed(String uri, int error, String errortips, Throwable throwable) {
                requestListener.onFailed(error, errortips);
            }
        });
    }

    /**
     * Both the old and the new password are sent with the user id. The listener gets only success
     * or the failure code and tip.
     */
    public void updateAppUserPwd(String userId , String oldPwd , String newPwd , RequestListener requestListener){
        appUserHttpClient.updateAppUserPwd(userId, oldPwd, newPwd, new DpnsHttpCalback() {
            @Override
            public void onDpnsHttpRequestSuccess(String uri, Object o) {
                requestListener.onSuccess();
            }

            @Override
            public void onDpnsHttpRequestFailed(String uri, int error, String errortips, Throwable throwable) {
                requestListener.onFailed(error, errortips);
            }
        });
    }

    /**
     * Reuses AppUserRegisterListener, so registration and lookup deliver the same AppUser type
     * through one callback shape.
     */
    public void getAppUser(String userId , AppUserRegisterListener appUserRegisterListener){
        appUserHttpClient.getAppUser(userId, new DpnsHttpCalback() {
            @Override
            public void onDpnsHttpRequestSuccess(String uri, Object o) {
                AppUser appUser = (AppUser)o;
                appUserRegisterListener.onSuccess(appUser);
            }

            @Override
            public void onDpnsHttpRequestFailed(String uri, int error, String errortips, Throwable throwable) {
                appUserRegisterListener.onFailed(error, errortips);
            }
        });
    }

    /**
     * The device list is handed to the client as is. Whatever the client sends for an empty or
     * null list is decided there.
     */
    public void syncDevices(List<BravivanDevice> bravivanDeviceList ,RequestListener requestListener){
        dpnsHttpClient.syncDevices(bravivanDeviceList, new DpnsHttpCalback() {
            @Override
            public void onDpnsHttpRequestSuccess(String uri, Object o) {
                requestListener.onSuccess();
            }

            @Override
            public void onDpnsHttpRequestFailed(String uri, int error, String errortips, Throwable throwable) {
                requestListener.onFailed(error, errortips);
            }
        });
    }

    /**
     * Unlike mofidyDevicePwd, this sends only the new password, with no old password to verify.
     */
    public void updateDevicePassword(String deviceId , String newPwd , RequestListener requestListener){
        dpnsHttpClient.updateDevicePassword(deviceId, newPwd, new DpnsHttpCalback() {
            @Override
            public void onDpnsHttpRequestSuccess(String uri, Object o) {
                requestListener.onSuccess();
            }

            @Override
            public void onDpnsHttpRequestFailed(String uri, int error, String errortips, Throwable throwable) {
                requestListener.onFailed(error, errortips);
            }
        });
    }

    /**
     * All five strings are forwarded in the same order they are received.
     */
    public void findAppUserPassword(String userName,String phone,String email,String userPhone,String code,RequestListener requestListener){
        appUserHttpClient.findAppUserPassword(userName, phone, email, userPhone, code, new DpnsHttpCalback() {
            @Override
            public void onDpnsHttpRequestSuccess(String uri, Object o) {
                requestListener.onSuccess();
            }

            @Override
            public void onDpnsHttpRequestFailed(String uri, int error, String errortips, Throwable throwable) {
                requestListener.onFailed(error, errortips);
            }
        });
    }

    public void checkMsg(String userId , String id , CheckMsgListener checkMsgListener){
        appUserHttpClient.checkMsg(userId, id, new DpnsHttpCalback() {
            @Override
            public void onDpnsHttpRequestSuccess(String uri, Object o) {
                // The payload is cast to Boolean and then unboxed for the primitive parameter. A
                // null payload therefore throws NullPointerException here instead of reaching
                // onSuccess.
                checkMsgListener.onSuccess((Boolean)o);
            }

            @Override
            public void onDpnsHttpRequestFailed(String uri, int error, String errortips, Throwable throwable) {
                checkMsgListener.onFailed(error, errortips);
            }
        });
    }

    /**
     * Takes no arguments, so whatever session or user the logout applies to is held by the client.
     */
    public void appUserLogout(RequestListener requestListener){
        appUserHttpClient.appUserLogout(new DpnsHttpCalback() {
            @Override
            public void onDpnsHttpRequestSuccess(String uri, Object o) {
                requestListener.onSuccess();
            }

            @Override
            public void onDpnsHttpRequestFailed(String uri, int error, String errortips, Throwable throwable) {
                requestListener.onFailed(error,errortips);
            }
        });
    }

    public void getCustomHistoryList(int pageNum , int pageSize , String deviceId , String startTime , String endTime ,String type ,CustomHistoryRequestListener customHistoryRequestListener){
        // type is passed before startTime and endTime, which differs from this method's parameter
        // order. The page number and page size go through untouched.
        appUserHttpClient.getCustomHistoryList(pageNum, pageSize, deviceId, type, startTime, endTime, new DpnsHttpCalback() {
            @Override
            public void onDpnsHttpRequestSuccess(String uri, Object o) {
                // The history page object is delivered as received. Paging fields are interpreted
                // only by CustomHistoryRespone and its users.
                CustomHistoryRespone customHistoryRespone = (CustomHistoryRespone)o;
                customHistoryRequestListener.onSuccess(customHistoryRespone);
            }

            @Override
            public void onDpnsHttpRequestFailed(String uri, int error, String errortips, Throwable throwable) {
                customHistoryRequestListener.onFailed(error,errortips);
            }
        });
    }

    /**
     * Marks one history entry by id and ignores any success payload.
     */
    public void updateCustomHistory2View(String historyId , RequestListener requestListener){
        appUserHttpClient.updateCustomHistory2View(historyId, new DpnsHttpCalback() {
            @Override
            public void onDpnsHttpRequestSuccess(String uri, Object o) {
                requestListener.onSuccess();
            }

            @Override
            public void onDpnsHttpRequestFailed(String uri, int error, String errortips, Throwable throwable) {
                requestListener.onFailed(error,errortips);
            }
        });
    }

    /**
     * accountId is a long and the ids are a List of Long, unlike the string ids used elsewhere.
     * The list reference is passed directly to the client.
     */
    public void deleteCustomHistory(long accountId , List<Long> historyIds,RequestListener requestListener){
        appUserHttpClient.deleteCustomHistory(accountId, historyIds, new DpnsHttpCalback() {
            @Override
            public void onDpnsHttpRequestSuccess(String uri, Object o) {
                requestListener.onSuccess();
            }

            @Override
            public void onDpnsHttpRequestFailed(String uri, int error, String errortips, Throwable throwable) {
                requestListener.onFailed(error,errortips);
            }
        });
    }



    /**
     * The new nickname is the only argument, so the target user is determined inside the client.
     */
    public void updateNickName(String nickName,RequestListener requestListener){
        appUserHttpClient.updateNickName(nickName, new DpnsHttpCalback() {
            @Override
            public void onDpnsHttpRequestSuccess(String uri, Object o) {
                requestListener.onSuccess();
            }

            @Override
            public void onDpnsHttpRequestFailed(String uri, int error, String errortips, Throwable throwable) {
                requestListener.onFailed(error,errortips);
            }
        });
    }

    public void getNickName(ResuestNickNameListener resuestNickNameListener){
        appUserHttpClient.getNickName(new DpnsHttpCalback() {
            @Override
            public void onDpnsHttpRequestSuccess(String uri, Object o) {
                // A null payload passes through the String cast unchanged, so onSuccess can
                // receive null.
                resuestNickNameListener.onSuccess((String)o);
            }

            @Override
            public void onDpnsHttpRequestFailed(String uri, int error, String errortips, Throwable throwable) {
                resuestNickNameListener.onFailed(error, errortips);
            }
        });
    }

    /**
     * Used by every call whose result has no payload, where success simply means the client
     * reported the request succeeded.
     */
    public interface RequestListener{
        void onSuccess();

        void onFailed(int error, String failedtips);
    }

    /**
     * Shared by appRegister, which passes an app id, and appUserLogin, which passes a token. The
     * parameter name describes only the first of these.
     */
    public interface AppRegisterListener{
        void onSuccess(String appId);

        void onFailed(int error, String failedtips);
    }

    /**
     * Shared by appUserRegister and getAppUser, and both deliver the AppUser object cast from the
     * client payload.
     */
    public interface AppUserRegisterListener{
        void onSuccess(AppUser appUser);

        void onFailed(int error, String failedtips);
    }

    public interface PushResourcesListener{
        void onSuccess(DpnsPushResources dpnsPushResources);

        void onFailed(int error, String failedtips);
    }

    public interface PushDeviceRequestListener{
        void onSuccess(List<PushDevice> pushDevices);

        void onFailed(int error, String failedtips);
    }

    /**
     * onSuccess takes a primitive boolean, which is why checkMsg must unbox the Boolean payload
     * before calling it.
     */
    public interface CheckMsgListener{
        void onFailed(int error, String failedtips);

        void onSuccess(boolean check);
    }

    /**
     * Receives a whole page of custom history in one CustomHistoryRespone object, not a bare list.
     */
    public interface CustomHistoryRequestListener{
        void onSuccess(CustomHistoryRespone customHistoryRespone);

        void onFailed(int error, String failedtips);
    }

    /**
     * Used only by getNickName. The error code and tip follow the same convention as every other
     * listener here.
     */
    public interface ResuestNickNameListener{
        void onSuccess(String nickName);

        void onFailed(int error, String failedtips);
    }

}
