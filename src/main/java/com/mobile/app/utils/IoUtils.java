/*
 * Static helpers for HTTP form posts, image download and conversion, screen-based sizing,
 * reflective resource lookup, toasts and whole-file byte I/O. Both posting methods read a token
 * from TokenStore and send it in the form body. postForm turns every failure into the string
 * "Null", while postDeviceInfo lets exceptions reach the caller. writeBytes and readBytes move a
 * whole file to or from a byte array, and ScoreStore uses them for its file copy of the score.
 * Both share the package-private close helper, which releases a stream after an error.
 */
package com.mobile.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.mobile.app.config.Config;
import com.mobile.app.main.GEInstance;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;

public class IoUtils {
    /**
     * Posts one form field (name=content) plus the stored token and returns the response body only
     * for HTTP 200. Every other outcome returns the literal string "Null", so callers must compare
     * against that text rather than against null.
     */
    public static String postForm(final Context context, String url, final String name, final String content){
        String n = name;
        String c = content;
        // A null or blank name or value is replaced by an empty string so the pair can still be
        // encoded; for example, a name of "  " is sent as an empty field name.
        if(n == null || n.trim().equals("")){
            n = "";
        }
        if(c == null || c.trim().equals("")){
            c = "";
        }

        // The token is posted under the key "token" next to the caller's field, so a caller must
        // not also pass "token" as name.
        final TokenStore ts = TokenStore.init(context, "");
        final String token = ts.getToken();
        final HttpPost request = new HttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(n, c));
        params.add(new BasicNameValuePair("token",token));
        try {
            request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtil.logError("GEInstance:", "postJson:UnsupportedEncodingException");
            return "Null";
        }

        final HttpResponse response;
        try {
            response = new DefaultHttpClient().execute(request);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logError("GEInstance:", "postJson:ClientProtocolException");
            return "Null";
        }
        int statusCode = response.getStatusLine().getStatusCode();
        LogUtil.logDebug(context, url+"      statusCode = " + statusCode);
        // Only status 200 reads the body; other 2xx codes such as 201 are handled like failures.
        if (statusCode == 200) {
            try {
                String responseBody = EntityUtils.toString(response.getEntity());
                LogUtil.logError("GEInstance:", responseBody);
                return responseBody;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.logError("GEInstance:", "postJson:ParseException");
                return "Null";
            }
        } else {
            LogUtil.logError("GEInstance", url+"      statusCode = " + statusCode);
            return "Null";
        }
    }
    /**
     * Posts the token together with the SDK version, IMEI and Wi-Fi MAC taken from Config, and
     * returns the raw response body whatever the status code. Unlike postForm, encoding, network
     * and parse exceptions propagate to the caller.
     */
    public static String postDeviceInfo(Context context,String url,String name, String content) throws ClientProtocolException, IOException{
        String entityString = null;
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        BasicHttpParams params = new BasicHttpParams();
        List<NameValuePair> pairList = new ArrayList<NameValuePair>();
        final TokenStore ts = TokenStore.init(context,"");
        final String token = ts.getToken();
        final String versionCode = Config.sdkVersion;
        final String imei = Config.imei;
        final String wifimac = Config.wifiMac;
        pairList.add(new BasicNameValuePair("token",token));
        pairList.add(new BasicNameValuePair("xversioncode",versionCode));
        pairList.add(new BasicNameValuePair("ximei",imei));
        pairList.add(new BasicNameValuePair("xwifimac",wifimac));
        post.setEntity(new UrlEncodedFormEntity(pairList, "UTF-8"));	
        post.setParams(params);
        HttpResponse response = client.execute(post);	
        // entityString stays null only when execute hands back no response object.
        if(response != null){
            entityString = EntityUtils.toString(response.getEntity());
        }
        return entityString;
    }
    /**
     * Bitmap to Drawable
     **/
    public static Drawable toDrawable(Bitmap bitmap) {
        return new BitmapDrawable(bitmap);
    }

    /**
     * Drawable to Bitmap
     **/
    public static Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap;
        // A BitmapDrawable hands back its own backing bitmap, not a new one, so drawing on the
        // result changes the drawable. A nine-patch is rendered at its intrinsic size onto a fresh
        // bitmap, and any other drawable type yields null.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmap = bitmapDrawable.getBitmap();
            return bitmap;
        } else if (drawable instanceof NinePatchDrawable) {
            // ARGB_8888 keeps transparency for drawables that are not opaque; RGB_565 is chosen
            // only for fully opaque ones, using half the memory per pixel.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            // The bounds are set to the full intrinsic size so the nine-patch fills the whole new
            // bitmap when drawn.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            return bitmap;
        } else {
            return null;
        }
    }
    /**
     * Fetches the URL and decodes the data as a bitmap, with a 30 s connect timeout and a 50 s
     * read timeout. A malformed URL, a timeout or any other exception yields null, and
     * decodeStream also returns null for data it cannot decode.
     */
    public static Bitmap downloadBitmap(String url) {
        try {
            URLConnection conn = new URL(url).openConnection();
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(50 * 1000);
            conn.connect();
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                // The stream is closed in finally, so it is released even when decoding throws.
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same fetch and timeouts as downloadBitmap but builds a generic Drawable, passing
     * "Null" as the source name; any exception yields null.
     */
    public static Drawable downloadDrawable(String url) {
        try {
            URLConnection conn = new URL(url).openConnection();
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(50 * 1000);
            conn.connect();
            InputStream in = conn.getInputStream();
            try {
                return Drawable.createFromStream(in, "Null");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 按比例缩放图片
     *
     */
    public static Drawable scaleDrawable(Context context, Drawable drawable, int designWidth, int designHeight) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        float widthScale ;
        // Taking the smaller dimension keeps the factor the same in portrait and landscape.
        if(screenWidth < screenHeight){
            widthScale = screenWidth/480.0f;
        }else{
            widthScale = screenHeight/480.0f;
        }
        // The drawable must be a BitmapDrawable or a NinePatchDrawable, because toBitmap returns
        // null for any other type.
        Bitmap oldBitmap = toBitmap(drawable);
        int oldWidth = oldBitmap.getWidth();
        int oldHeight = oldBitmap.getHeight();
        Matrix matrix = new Matrix();
        // 设置缩放比例
        matrix.postScale(designWidth*widthScale / oldWidth, designHeight*widthScale / oldHeight);
        // 建立新的bitmap，其内容是对原bitmap的缩放后的图
        Bitmap newBitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldWidth,
                oldHeight, matrix, true);
        return new BitmapDrawable(newBitmap);
    }
    /**
     * 将dip或dp值转换为px值，保证尺寸大小不变
     */
    public static int dipToPx(Context context, int dipValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3 dip at
        // density 1.5 gives 4.5 + 0.5 = 5, while 10 dip gives 15.5, which truncates to 15.
        return (int) (dipValue * scale + 0.5f);
    }
    /**
     * Reads a resource id by reflection from the app's generated R class. For example, classType
     * "drawable" and name "icon" read R$drawable.icon. A missing class or field prints the trace
     * and returns 0.
     */
    public static int getResourceId(Context context,String classType, String name) {
        int resID = 0;
        try
        {
            String packCls = context.getPackageName()+".R$";
            Class cls = Class.forName(packCls+classType);
            Field f = cls.getField(name);
            // For a static field the argument to get is ignored; the value is parsed back from its
            // string form.
            resID = Integer.parseInt(f.get(f.getName()).toString());
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        return resID;
    }
    /**
     * The toast is built and shown when GEInstance.uiHandler runs the posted ToastRunnable, not on
     * the calling thread.
     */
    public static void showToast(Context context,String message){
        GEInstance.uiHandler.post(new ToastRunnable(context, message));
    }

    /**
     * Replaces the contents of f with source through a 20 KB buffer and returns true only if every
     * step succeeds. On any exception, including a null source, it logs the error, closes the raw
     * stream and returns false, and the file may be left empty.
     */
    public static boolean writeBytes(byte[] source, File f) {
        boolean r = false;
        FileOutputStream fout = null;
        try {
            // Opening a FileWriter and writing nothing creates the file or empties it before the
            // byte stream opens it.
            FileWriter out = new FileWriter(f);
            out.write("");
            out.close();
            fout = new FileOutputStream(f);
            BufferedOutputStream bout = new BufferedOutputStream(fout, 20480);
            bout.write(source, 0, source.length);
            bout.flush();
            bout.close();
            fout.close();
            r = true;
        } catch (Exception e) {
            LogUtil.logError(IoUtils.class.getName(), e.toString());
            close(fout);
        }
        return r;
    }
    /**
     * Closes a stream if it is non-null and swallows its IOException, so error paths can call it
     * without another try block.
     */
    static void close(java.io.Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
        }
    }
    /**
     * Reads the whole file into memory in 1 KB chunks. It returns null if the file is missing or a
     * read fails, and an empty array for an empty file.
     */
    public static byte[] readBytes(File f){
        byte[] temp = null;
        FileInputStream fi = null;
        try{
            fi = new FileInputStream(f);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int rr = 0;
            byte[] buff = new byte[1024];
            // read returns -1 at end of file, and the last chunk may be shorter than 1024 bytes,
            // so only rr bytes are copied each time.
            while((rr = fi.read(buff)) != -1){
                baos.write(buff, 0, rr);
            }
            baos.flush();
            temp = baos.toByteArray();
            baos.close();
            fi.close();
        }catch(Exception e){
            close(fi);
            return null;
        }
        return temp;
    }

}
