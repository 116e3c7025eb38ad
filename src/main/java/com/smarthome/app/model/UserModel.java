/*
 * Sends user account requests (register, login, verification code, user update) through
 * HttpDataSource.method_api and keeps the latest reply in static fields shared by the whole class.
 * Each request method puts its string arguments into a HashMap and passes a callback. When the
 * reply arrives, the callback parses it with Gson into a local holder whose fields start at inv
 * (-1) and copies those fields into the statics. If a Handler was bound with bindHandler, the
 * callback then sends it a Message whose what is the response code. bindHandler therefore has to
 * be called before a request for its result to be delivered, and receivers read USERID, GROUPID,
 * MAC or STATUS from the statics afterwards.
 */
package com.smarthome.app.model;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.smarthome.app.tools.HttpDataHandler;
import com.smarthome.app.tools.HttpDataSource;

import java.io.StringReader;
import java.util.HashMap;

public class UserModel {
    private static String BASE_URL = "api/";
    /**
     * These are overwritten on each reply. Register and login set RESPCODE, USERID and GROUPID;
     * verify and update set RESPCODE, MAC and STATUS. The fields a reply does not set keep
     * whatever an earlier reply left there.
     */
    public static int RESPCODE,USERID,GROUPID,STATUS;//最近一次请求的返回数据
//    无效数值
    public static int inv = -1;
    public static String  MAC;


    /**
     * Single receiver for reply notifications. Binding a new one replaces the old, and while it is
     * null, replies only update the static fields.
     */
    private static Handler handler = null;

    public static void bindHandler(Handler h)
    {
        handler = h;
    }
    /**
     解析返回的json对象,写入RESPCODE、USERID、GROUPID
     @param jsonData json字符串
     **/
    public static void parseJson(String jsonData){
        try {
            // Reads the top-level object key by key with a streaming reader and never resets the
            // fields first, so keys absent from jsonData leave earlier values in place. Any parse
            // error is printed and stops reading, and fields set before the error keep their new
            // values.
            JsonReader reader = new JsonReader(new StringReader(jsonData));
            reader.beginObject();//object标头
            while (reader.hasNext()) {
                String tagName = reader.nextName();
                if (tagName.equals("RespCode")) {
                    RESPCODE = reader.nextInt();
                }
                if (tagName.equals("UserID")) {
                    USERID = reader.nextInt();
                }
                if (tagName.equals("GroupID")) {
                    GROUPID = reader.nextInt();
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends Tel, UserPw and ProductID to the register call. The reply updates RESPCODE, USERID and
     * GROUPID and is reported to the bound handler.
     */
    public static void Userregister(final String Tel,final String UserPw,String ProductID)
    {
        HashMap<String ,String> params = new HashMap<>();
        params.put("Tel",Tel);
        params.put("UserPw",UserPw);
        params.put("ProductID",ProductID);
        HttpDataSource.method_api.register(params, new HttpDataHandler() {
            @Override
            public void handle(String data, boolean valid) {
                // Starts from defaults so that a failed parse still yields RespCode -1 rather than
                // a null holder. Gson returns null for an empty body and throws on malformed JSON,
                // and in both cases this object is kept.
                ajaxRes res=new ajaxRes();
                try{
                    Gson gson=new Gson();
                    ajaxRes parsed = gson.fromJson(data,ajaxRes.class);
                    // 空响应时保留默认值
                    if (parsed != null) {
                        res = parsed;
                    }
                } catch (Exception e){}
                RESPCODE = res.RespCode;
                USERID = res.UserID;
                GROUPID = res.GroupID;
                if(handler != null) {
                    Message msg = new Message();
                    // The handler tells outcomes apart by what alone, e.g. what == -1 when nothing
                    // usable came back. Every other value must be read from the static fields.
                    msg.what = RESPCODE;
                    handler.sendMessage(msg);
                }
            }
            // Gson fills this through its no-arg constructor, so any key missing from the reply
            // keeps the -1 default, e.g. {"RespCode":0} leaves UserID and GroupID at -1.
            static class ajaxRes {
                int RespCode = inv;
                int UserID = inv;
                int GroupID = inv;

            }
        });
    }

    /**
     * Same flow as Userregister, with Tel and UserPw sent to login. A reply without UserID sets
     * USERID to -1, not to its previous value.
     */
    public static void Userlogin(String Tel,String UserPw)
    {
        HashMap<String ,String> params = new HashMap<>();
        params.put("Tel",Tel);
        params.put("UserPw",UserPw);
        HttpDataSource.method_api.login(params, new HttpDataHandler() {
            @Override
            public void handle(String data, boolean valid) {
                ajaxRes res=new ajaxRes();
                try{
                    Gson gson=new Gson();
                    ajaxRes parsed = gson.fromJson(data,ajaxRes.class);
                    // 空响应时保留默认值
                    if (parsed != null) {
                        res = parsed;
                    }
                } catch (Exception e){}
                RESPCODE = res.RespCode;
                USERID = res.UserID;
                GROUPID = res.GroupID;
                if(handler != null) {
                    Message msg = new Message();
                    msg.what = RESPCODE;
                    handler.sendMessage(msg);
                }
            }
            static class ajaxRes {
                int RespCode = inv;
                int UserID = inv;
                int GroupID = inv;

            }
        });
    }

    /**
     * Sends UserID and GroupID as strings to get_verify_code. The reply sets RESPCODE, MAC and
     * STATUS, while USERID and GROUPID stay as they were.
     */
    public static void Userverify(String UserID,String GroupID)
    {
        HashMap<String ,String> params = new HashMap<>();
        params.put("UserID",UserID);
        params.put("GroupID",GroupID);
        HttpDataSource.method_api.get_verify_code(params, new HttpDataHandler() {
            @Override
            public void handle(String data, boolean valid) {
                ajaxRes res=new ajaxRes();
                try{
                    Gson gson=new Gson();
                    ajaxRes parsed = gson.fromJson(data,ajaxRes.class);
                    // 空响应时保留默认值
                    if (parsed != null) {
                        res = parsed;
                    }
                } catch (Exception e){}
                RESPCODE = res.RespCode;
                // MAC becomes null when the reply has no Mac key or did not parse.
                MAC = res.Mac;
                STATUS = res.Status;
                if(handler != null) {
                    Message msg = new Message();
                    msg.what = RESPCODE;
                    handler.sendMessage(msg);
                }
            }
            static class ajaxRes {
                int RespCode = inv;
                String Mac= null;
                int Status = inv;

            }
        });
    }

    /**
     * Sends UserID, the new UserPw and Verficode to update_user. The reply is read into the same
     * RespCode, Mac and Status shape as in Userverify.
     */
    public static void Userupdate(String UserID,String UserPw,String Verficode)
    {
        HashMap<String ,String> params = new HashMap<>();
        params.put("UserID",UserID);
        params.put("UserPw",UserPw);
        params.put("Verficode",Verficode);
        HttpDataSource.method_api.update_user(params, new HttpDataHandler() {
            @Override
            public void handle(String data, boolean valid) {
                ajaxRes res=new ajaxRes();
                try{
                    Gson gson=new Gson();
                    ajaxRes parsed = gson.fromJson(data,ajaxRes.class);
                    // 空响应时保留默认值
                    if (parsed != null) {
                        res = parsed;
                    }
                } catch (Exception e){}
                RESPCODE = res.RespCode;
                MAC = res.Mac;
                STATUS = res.Status;
                if(handler != null) {
                    Message msg = new Message();
                    msg.what = RESPCODE;
                    handler.sendMessage(msg);
                }
            }
            static class ajaxRes {
                int RespCode = inv;
                String Mac= null;
                int Status = inv;

            }
        });
    }
}
