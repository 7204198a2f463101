/*
 * Keeps the logged-in user's profile as string fields on a lazily created shared instance and
 * persists it to private SharedPreferences as one JSON string under the key "UserInfo".
 * sharedUserInfo restores each field whose name starts with "user_" through its setter, found by
 * reflection, and saveUserInfo writes the fields back through their getters. A field therefore
 * needs a matching public String getter and setter to survive a restart. The session counts as
 * logged in while user_jwt is non-empty. synchronousData decodes the stored BLE hex records into
 * monitor and gesture maps, posts them as JSON, and deletes them once the server replies with code
 * "200".
 */
package com.fenmebex.kyy.appConfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.fenmebex.kyy.context.MyApplication;
import com.fenmebex.kyy.greenDaoBean.BLEData;
import com.fenmebex.kyy.greenDaoHelper.DaoManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInfo {

    /**
     * Each field defaults to an empty string, and the "user_" prefix is exactly what the
     * reflective save and restore loops select on, so a new persisted field must use that prefix.
     */
    public String  user_jwt = "";           //Token
    public String user_telphone = "";       //手机号
    public String user_roleName = "";
    public String user_nickName = "";       //昵称
    public String user_age = "";            //年龄
    public String user_sex = "";            //性别
    public String user_email= "";           //邮箱
    public String user_address = "";        //地址
    public String user_height= "";          //身高
    public String user_bodyWeight = "";     //体重
    public String user_avatarName= "";      //用户头像
    public String user_deviceType= "";      //设备类型
    public String user_deviceToken= "";     //设备ID
    public String user_ssoToken= "";
    public String user_birthDate= "";       //生日
    public String user_createTime= "";      //创建时间
    public String user_userId= "";          //用户ID
    public String user_channelLogin= "";    //登录渠道


    /**
     * Created on the first sharedUserInfo call and replaced, not emptied, by clearUserSession, so
     * a reference kept to the old instance still shows the old values.
     */
    private static UserInfo singleton;

    /**
     * Instances built directly with new are separate from the shared one and are not restored from
     * storage.
     */
    public UserInfo(){
    }

    public String getUser_jwt() {
        return user_jwt;
    }

    public void setUser_jwt(String user_jwt) {
        this.user_jwt = user_jwt;
    }

    public String getUser_telphone() {
        return user_telphone;
    }

    public void setUser_telphone(String user_telphone) {
        this.user_telphone = user_telphone;
    }

    public String getUser_roleName() {
        return user_roleName;
    }

    public void setUser_roleName(String user_roleName) {
        this.user_roleName = user_roleName;
    }

    public String getUser_nickName() {
        return user_nickName;
    }

    public void setUser_nickName(String user_nickName) {
        this.user_nickName = user_nickName;
    }

    public String getUser_age() {
        return user_age;
    }

    public void setUser_age(String user_age) {
        this.user_age = user_age;
    }

    public String getUser_sex() {
        return user_sex;
    }

    public void setUser_sex(String user_sex) {
        this.user_sex = user_sex;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public String getUser_address() {
        return user_address;
    }

    public void setUser_address(String user_address) {
        this.user_address = user_address;
    }

    public String getUser_height() {
        return user_height;
    }

    public void setUser_height(String user_height) {
        this.user_height = user_height;
    }

    public String getUser_bodyWeight() {
        return user_bodyWeight;
    }

    public void setUser_bodyWeight(String user_bodyWeight) {
        this.user_bodyWeight = user_bodyWeight;
    }

    public String getUser_avatarName() {
        return user_avatarName;
    }

    public void setUser_avatarName(String user_avatarName) {
        this.user_avatarName = user_avatarName;
    }

    public String getUser_deviceType() {
        return user_deviceType;
    }

    public void setUser_deviceType(String user_deviceType) {
        this.user_deviceType = user_deviceType;
    }

    public String getUser_deviceToken() {
        return user_deviceToken;
    }

    public void setUser_deviceToken(String user_deviceToken) {
        this.user_deviceToken = user_deviceToken;
    }

    public String getUser_ssoToken() {
        return user_ssoToken;
    }

    public void setUser_ssoToken(String user_ssoToken) {
        this.user_ssoToken = user_ssoToken;
    }

    public String getUser_birthDate() {
        return user_birthDate;
    }

    public void setUser_birthDate(String user_birthDate) {
        this.user_birthDate = user_birthDate;
    }

    public String getUser_createTime() {
        return user_createTime;
    }

    public void setUser_createTime(String user_createTime) {
        this.user_createTime = user_createTime;
    }

    public String getUser_userId() {
        return user_userId;
    }

    public void setUser_userId(String user_userId) {
        this.user_userId = user_userId;
    }

    public String getUser_channelLogin() {
        return user_channelLogin;
    }

    public void setUser_channelLogin(String user_channelLogin) {
        this.user_channelLogin = user_channelLogin;
    }



    //获取单例，首次创建时从本地存储恢复用户信息
    public static UserInfo sharedUserInfo(){
        // Storage is read only when the shared instance is first created; later calls return the
        // same object without rereading.
        if (singleton == null){
            singleton = new UserInfo();
            SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences( "com.fenmebex.kyy", Context.MODE_PRIVATE);

            // An empty stored string means nothing was ever saved. After clearUserSession the
            // stored JSON is non-empty but holds empty values, so restore still runs.
            if (!sharedPreferences.getString("UserInfo","").equals("")){
                JSONObject userInfo = JSONObject.parseObject(sharedPreferences.getString("UserInfo",""));
                Field[] fields = singleton.getClass().getDeclaredFields();
                for (int i =0;i<fields.length;i++){
                    String filedName = fields[i].getName();
                    // Selects persisted fields and skips the static singleton field. The length
                    // check also excludes a field named exactly "user_".
                    if (filedName.length() > 5 && filedName.substring(0,5).equals("user_")){
                        // For example, "user_jwt" becomes "setUser_jwt", which getMethod looks up
                        // with one String parameter.
                        String methodName = "set" + filedName.substring(0,1).toUpperCase() + filedName.substring(1);
                        Method method = null;
                        try {
                            method = singleton.getClass().getMethod(methodName, String.class);
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        }
                        try {
                            // fastjson getString returns null for a key absent from the saved
                            // JSON, so such a field becomes null rather than empty.
                            method.invoke(singleton,userInfo.getString(filedName));
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
        return singleton;
    }

    //清除用户数据
    public void clearUserSession(){
        // The fresh instance has only empty fields, and saving it overwrites the stored JSON, so
        // isLogin is false now and after a restart.
        singleton = new UserInfo();
        saveUserInfo();
    }

    //判断用户是否已经登录
    public boolean isLogin(){
        // The null check covers a token restored as null from a saved JSON that lacked the key.
        if (user_jwt != null && !user_jwt.equals("")){
            return true;
        }else {
            return false;
        }
    }

    //数据同步
    public void synchronousData(final boolean isShowHud){
        // Login is checked on the shared instance, not on this one, so calling this on any
        // instance has the same effect.
        if (!sharedUserInfo().isLogin()){
            return;
        }

        // Kept final so the callback deletes exactly the records read here. Records stored after
        // this read are not in the list and are not deleted.
        final List<BLEData> bleDatas = DaoManager.getInstance().searchAllBleData();

        Log.i("蓝牙数据库数据","数据库里的数据条数：" + bleDatas.toString());

        List<Map> monitor_list = new ArrayList<Map>();
        List<Map> gesture_list = new ArrayList<Map>();

        for (int i = 0; i < bleDatas.size(); i++) {

            BLEData bleData = bleDatas.get(i);

            // The hex string is read two characters per byte. Characters 2 to 4 are the
            // record-type byte, and only lowercase "f2" matches.
            if (bleData.getData().substring(2,4).equals("f2")) {
                //监测数据
                Map<String,String> monitor = new HashMap<String, String>();

                // Each byte is parsed as base 16 into 0 to 255 and sent as a decimal string. For
                // example, "1a" becomes "26".
                String temperature = Integer.valueOf(bleData.getData().substring(4,6),16).toString();
                String airpressure = Integer.valueOf(bleData.getData().substring(6,8),16).toString();
                String db = Integer.valueOf(bleData.getData().substring(8,10),16).toString();

                // The year byte is a two-digit offset prefixed with "20", and no part is
                // zero-padded. Bytes 18 03 05 09 07 00 give "2024-3-5 9:7:0".
                String year = Integer.valueOf(bleData.getData().substring(10,12),16).toString();
                String month = Integer.valueOf(bleData.getData().substring(12,14),16).toString();
                String date = Integer.valueOf(bleData.getData().substring(14,16),16).toString();
                String hour = Integer.valueOf(bleData.getData().substring(16,18),16).toString();
                String minute = Integer.valueOf(bleData.getData().substring(18,20),16).toString();
                String seconds = Integer.valueOf(bleData.getData().substring(20,22),16).toString();

                monitor.put("db",db);
                monitor.put("hpa",airpressure);
                monitor.put("t",temperature);
                monitor.put("time","20" + year + "-" + month + "-" + date + " " +
                                    hour + ":" + minute + ":" + seconds);

                monitor_list.add(monitor);

            }


            // This is a separate test, not an else. A record with neither type lands in no list,
            // but it is still in bleDatas and is deleted after a successful upload.
            if (bleData.getData().substring(2,4).equals("f4")) {
                //手势数据
                Map<String,String> gesture = new HashMap<String, String>();

                // Reads a big-endian 16-bit value as high byte times 256 plus low byte. The
                // greater-than-zero check does not change the result, since 0 times 256 is 0. For
                // example, "01" then "2c" gives 256 + 44 = 300, with a maximum of 65535.
                Integer ofx = Integer.valueOf(Integer.valueOf(bleData.getData().substring(4,6),16).toString());
                if (ofx > 0){
                    ofx = ofx * 256;
                }
                ofx += Integer.valueOf(Integer.valueOf(bleData.getData().substring(6,8),16).toString());

                Integer ofy = Integer.valueOf(Integer.valueOf(bleData.getData().substring(8,10),16).toString());
                if (ofy > 0){
                    ofy = ofy * 256;
                }
                ofy += Integer.valueOf(Integer.valueOf(bleData.getData().substring(10,12),16).toString());

                // Gesture records carry four coordinate bytes, so their timestamp starts two
                // characters later than in monitor records.
                String year = Integer.valueOf(bleData.getData().substring(12,14),16).toString();
                String month = Integer.valueOf(bleData.getData().substring(14,16),16).toString();
                String date = Integer.valueOf(bleData.getData().substring(16,18),16).toString();
                String hour = Integer.valueOf(bleData.getData().substring(18,20),16).toString();
                String minute = Integer.valueOf(bleData.getData().substring(20,22),16).toString();
                String seconds = Integer.valueOf(bleData.getData().substring(22,24),16).toString();


                // The first 16-bit value is sent as ofLeft and the second as ofRight.
                gesture.put("ofLeft",ofx.toString());
                gesture.put("ofRight",ofy.toString());

                gesture.put("time","20" + year + "-" + month + "-" + date + " " +
                        hour + ":" + minute + ":" + seconds);

                gesture_list.add(gesture);
            }
        }


        //如果 monitor_list和gesture_list两个表都为空，说明数据库里面没有数据，不需要进行上传
        if (monitor_list.size() == 0 && gesture_list.size() == 0){

            if (isShowHud){
               Toast.makeText(AppManager.getAppManager().currentActivity(),"数据已同步完毕",Toast.LENGTH_SHORT).show();
            }

            return;
        }

        // Monitor records go under "dataBasicBean" and gesture records under "dataOfBean". Gson
        // turns each list of maps into a JSON array of objects.
        Map msgBody = new HashMap<String, List<Map>>();
        msgBody.put("dataBasicBean",monitor_list);
        msgBody.put("dataOfBean",gesture_list);


        Gson gson = new Gson();
        String jsonStr = gson.toJson(msgBody);

        // The request is asynchronous, so this method returns before the callback decides whether
        // to delete the records.
        Log.i("蓝牙数据库数据进行同步","进行同步===发送的数据：" + jsonStr);

        //将数据传入服务器
        APIManager.sendJsonRequest(APIConst.monitor_data_action, jsonStr, "post", new APIManager.RequestCallBack() {
            @Override
            public void onCompelte(JSONObject jsonObject, String error) {
                // A null response object means the request failed and error carries the message.
                // The records stay for the next sync.
                if (jsonObject == null){
                    //失败
                    if (isShowHud){
                        Toast.makeText(AppManager.getAppManager().currentActivity(),error,Toast.LENGTH_SHORT).show();
                    }
                    Log.e("出错了：",error);

                }else{
                    // The code is compared as the string "200". Any other code leaves the records
                    // in place and shows the server's msg field when a toast is requested.
                    if (jsonObject.getString("code").equals("200")){
                        //成功
                        if (isShowHud){
                            Toast.makeText(AppManager.getAppManager().currentActivity(),"同步成功",Toast.LENGTH_SHORT).show();
                        }

                        // The uploaded records are removed only after a successful upload, so a
                        // failed sync leaves them, and records stored meanwhile, for the next attempt.
                        DaoManager.getInstance().deleteBleData(bleDatas);

                    }else{

                        if (isShowHud){
                            Toast.makeText(AppManager.getAppManager().currentActivity(),jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();

                        }
                    }
                }
            }
        });

    }


    //保存用户信息
    public void  saveUserInfo(){
        SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences( "com.fenmebex.kyy", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        JSONObject dictionary = new JSONObject();
        // Fields are taken from this object's class, but the values are read from the shared
        // instance below.
        Field[] fields = getClass().getDeclaredFields();
        for (int i =0;i<fields.length;i++){
            String filedName = fields[i].getName();
            if (filedName.length() > 5 && filedName.substring(0,5).equals("user_")){
                String methodName = "get" + filedName.substring(0,1).toUpperCase() + filedName.substring(1);
                Method method = null;
                try {
                    // getMethod takes no parameter types here because getters have none. For
                    // example, "user_jwt" resolves to getUser_jwt.
                    method = singleton.getClass().getMethod(methodName);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
                try {
                     // The invocation target is singleton, so calling saveUserInfo on any instance
                     // stores the shared instance's values.
                     dictionary.put(filedName, method.invoke(singleton));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e){
                    e.printStackTrace();
                }
            }
        }


        // Uses the same preferences file and key that sharedUserInfo reads on first creation.
        editor.putString("UserInfo", dictionary.toString());
        // commit writes synchronously, so the JSON is stored before this method returns.
        editor.commit();
    }

    //获取用户信息
    public String getUserInfo(){
        SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences( "com.fenmebex.kyy", Context.MODE_PRIVATE);
        // Returns the raw stored JSON text, or an empty string if nothing was ever saved. It
        // reflects the last save, not unsaved changes to the fields.
        return sharedPreferences.getString("UserInfo","");
    }

}
