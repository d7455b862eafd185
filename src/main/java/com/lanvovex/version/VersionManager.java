/*
 * Checks a remote service for a newer release of the running app and hands the result to
 * VersionUpdate for display. checkupVersion reads the product settings from string resources and
 * the current version from the package manager. checkVersionUpdate then starts CheckVersionThread
 * if a network is available. That thread POSTs the settings, parses the XML reply into a Version
 * by reflection, and compares version names segment by segment. The shared singleton holds the
 * Activity given through setActivity, and every method reads it, so setActivity must run first.
 */
package com.lanvovex.version;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Xml;

import com.example.ruankoversionmanager.R;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.xmlpull.v1.XmlPullParser;

/**
 * Z2r版本自动更新管理类
 * 
 * 
 */
public class VersionManager {
    // 版本更新view界面
    private VersionUpdate versionUpdate;
    // 主Activity的引用
    private Activity activity;
    // apk文件并不包括扩展名
    private String versionName;
    // 实现单例模式
    private static VersionManager versionManager = null;

    /**
     * 获取工具类的实例。使用单例模式
     * 
     * @return
     */
    public static VersionManager getInstance() {
        // Created lazily on the first call and reused afterwards, so the Activity stored through
        // setActivity is shared by all callers.
        if (null == versionManager) {
            versionManager = new VersionManager();
        }
        return versionManager;
    }

    /**
     * 获取主Activity实例。
     * 
     * @return
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * 检查版本升级。
     * <p>
     * 使用此方法的Activity,请必须实现的在res/values/strings.xml文件中，增加以下资源字符串：<br/>
     * <li>name= z2r_productId, a value of String: 产品标识</li>
     * <li>name= z2r_versonFlag, a value of String: 关于版本更新的一些标识</li>
     * <li>name= z2r_product_host , a value of String: 产品主机地址(包括端口号)</li>
     * <li>name= z2r_updata_info, a value of String: 请求升级信息接口服务的路径，如果此路径是查询当前
     * 正在使用的产品的最新版本的上传路径，则路径信息为 upload/ Android/autoUpdate</li> <br/>
     * <br/>
     * 同时对应此产品的应用程序图标和名称，必须配置在文件的首行名称属性中。
     * <p>
     * 此发放必须是主Activity调用
     */
    public void checkupVersion() {
        // Needs activity to be set already and these string resources to exist, otherwise the
        // lookups fail before any network work.
        String softName = activity.getString(R.string.z2r_update_name);
        // May be null, because getCurrentVersion returns null when the package lookup fails.
        String curVersion = getCurrentVersion();
        StringBuilder build = new StringBuilder("");
        // The host and the path are joined with no separator, so the host value must end exactly
        // where the path value begins.
        build.append(activity.getString(R.string.z2r_product_host))
                .append(activity.getString(R.string.z2r_updata_info));
        String requestPath = build.toString();
        String productID = activity.getString(R.string.z2r_productId);
        String versionFlag = activity.getString(R.string.z2r_versonFlag);
        checkVersionUpdate(softName, curVersion, requestPath, productID, versionFlag);
    }

    /**
     * 设置主Activity的引用。
     * 
     * @param act
     *            activity引用
     */
    public void setActivity(Activity act) {
        activity = act;
    }

    /**
     * 检查版本更新。对于Z2r的产品，请使用不带参数的工具类检查更新的方法。对于第三方
     * 做版本升级管理，请使用带参数的方法版本。
     * <p>
     * 如果版本有更新，则显示更新提示界面，并提供是否更新或退出软件。
     * <p>
     * 如果无更新，则输出无需更新的提示。
     * 
     * @param softName
     *            本产品的名称
     * @param curVersion
     *            当前版本
     * @param requestPath
     *            检查版本的路径
     * @param productID
     *            产品标志
     * @param versionFlag
     *            自动更新版本的相关设置，如1,2,3,4等
     */
    public void checkVersionUpdate(String softName, String curVersion,
            String requestPath, String productID, String versionFlag) {
        // With no available network the method returns quietly: no thread starts and no message is
        // shown.
        boolean isAvail = NetUtil.checkNetworkInfo(activity);
        if (isAvail) {
            // The HTTP request and the XML parsing run on this worker thread, off the UI thread.
            new CheckVersionThread(softName, curVersion, requestPath, productID,
                    versionFlag).start();
        }
    }

    // 实现检查版本的线程类
    class CheckVersionThread extends Thread {
        private final String requestPath;
        private final String curVersion;
        private final String productID;
        private final String versionFlag;
        private final String softName;

        public CheckVersionThread(String softName, String curVersion,
                String requestPath, String productID, String versionFlag) {
            this.curVersion = curVersion;
            this.requestPath = requestPath;
            this.productID = productID;
            this.versionFlag = versionFlag;
            this.softName = softName;
        }

        @Override
        public void run() {
            // Null when the request fails, when the status is not 200, or when no version element
            // was parsed.
            Version latestVersion = getLatestVersion(requestPath, productID,
                    versionFlag);
            if (latestVersion != null) {
                String newVersion = latestVersion.getVersionName();
                // A missing or blank version name on the server ends the check with no UI at all.
                if ((null != latestVersion) && (null != newVersion)
                        && (!"".equals(newVersion.trim()))) {
                    boolean needUpdate = isUpdate(curVersion, newVersion);
                    // A fresh VersionUpdate is made for each check; its updateVersion moves the
                    // dialog work onto the UI thread itself.
                    versionUpdate = new VersionUpdate(activity);
                    if (needUpdate) {
                        versionUpdate.updateVersion(softName, curVersion,
                                latestVersion);
                    } else {
                        // The up-to-date case only writes the tip to standard output and shows
                        // nothing to the user.
                        System.out.println(activity
                                .getString(R.string.noupdate_tip));
                    }
                }
            }
        }
    }

    // 获取最新版本的相关信息
    private Version getLatestVersion(String requestPath, String productID,
            String versionFlag) {
        InputStream inputStream = null;
        Version version = null;
        HttpClient httpClient = null;
        try {
            // 创建一使用POST方式提交的请求对象
            HttpPost httppost = new HttpPost(requestPath);
            // 封装请求参数
            List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();

            // The form fields are sent as productId and versionFlag, the names defined in
            // UpdateConst, URL-encoded in the POST body.
            parameters.add(new BasicNameValuePair(UpdateConst.PRODUCT_MARK,
                    productID));
            parameters.add(new BasicNameValuePair(UpdateConst.VERSION_FLAG,
                    versionFlag));
            httppost.setEntity(new UrlEncodedFormEntity(parameters));

            httpClient = new DefaultHttpClient();
            // Allows 500 ms to connect and 5 s between reads of the reply.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
                    500);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 5000);
            // 执行请求，获取服务器发还的相应对象
            HttpResponse httpResponse = null;
            try {
                // Any failure while executing the request is swallowed here, leaving httpResponse
                // null so that the method returns null below.
                httpResponse = httpClient.execute(httppost);
            } catch (Exception e) {
            }
            // 检查服务是否可以访问
            if (httpResponse != null) {
                // Any status other than 200 leaves version null, and that null is returned.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    // 接收服务器返回的版本数据
                    inputStream = httpResponse.getEntity().getContent();
                    // 解析返回的版本号信息
                    version = parseVersion(inputStream);
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return for a null response, and releases the
            // connection and the response stream.
            if (httpClient != null) {
                // 关闭连接，响应流随之释放
                httpClient.getConnectionManager().shutdown();
            }
        }
        return version;
    }

    // 获取当前版本的版本号
    private String getCurrentVersion() {
        // Comes from the installed package's versionName; null is returned if the package lookup
        // throws NameNotFoundException.
        String curVersion = null;
        try {
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    activity.getPackageName(), 0);
            curVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        return curVersion;
    }

    // 判断是否需要更新：按点分段比较，数字段按数值比较（1.10 新于 1.9）
    private boolean isUpdate(String curVersion, String newVersion) {
        // The names are split on dots: "1.9" becomes [1, 9] and "1.10" becomes [1, 10]. The first
        // segments are equal, 9 compared with 10 gives -1, so the method returns true.
        String[] curParts = curVersion.split("\\.");
        String[] newParts = newVersion.split("\\.");
        for (int i = 0; i < Math.max(curParts.length, newParts.length); i++) {
            // A shorter version is padded with "0", so "1.0" and "1" compare as equal and give no
            // update.
            String curPart = i < curParts.length ? curParts[i] : "0";
            String newPart = i < newParts.length ? newParts[i] : "0";
            // The comparison is numeric only when both segments are all digits, and BigInteger
            // keeps long digit runs from overflowing. Otherwise it is lexical, so "2a" against
            // "2b" gives a negative value, meaning the server is newer.
            int value = curPart.matches("\\d+") && newPart.matches("\\d+")
                    ? new BigInteger(curPart).compareTo(new BigInteger(newPart)) : curPart.compareTo(newPart);
            if (value != 0) {
                // The first segment that differs decides the result: negative means the server
                // version is newer.
                return value < 0;
            }
        }
        // Fully equal versions, or a local version that is newer, give no update.
        return false;
    }

    // 解析服务器版本信息的Xml
    private Version parseVersion(InputStream inputStream) {
        // Walks the reply as a pull stream. An element named like the Version class creates the
        // object, and every other start tag is treated as the name of one of its fields.
        XmlPullParser xmlPullParser = Xml.newPullParser();
        Version version = null;
        try {
            xmlPullParser.setInput(inputStream, UpdateConst.ENCODE_MARK);
            // 获取当前事件的类型
            int eventType = xmlPullParser.getEventType();
            while (XmlPullParser.END_DOCUMENT != eventType) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    // 当前正在处理的XML的元素
                    String tagName = xmlPullParser.getName();
                    Class<Version> versionClass = Version.class;
                    // The match ignores case, so a root tag such as "version" or "VERSION" creates
                    // the object.
                    if (versionClass.getSimpleName().equalsIgnoreCase(tagName)) {
                        // 如果解析到version元素，则初始化version对象；
                        version = versionClass.newInstance();
                    } else {
                        // nextText reads the element's text and moves to its end tag; an element
                        // with child elements makes it throw, which ends parsing.
                        String fieldValue = xmlPullParser.nextText();
                        // An unknown tag makes getDeclaredField throw NoSuchFieldException, which
                        // reaches the catch below, so parsing stops and the fields filled so far
                        // are returned. The null check therefore always passes.
                        Field field = versionClass.getDeclaredField(tagName);
                        if (field != null) {
                            // 通过对应的set方法设置字段值
                            String methodName = appendSetMethodName(tagName);
                            // The setter is looked up by the field's declared type, but a String
                            // is passed to it, so only String fields can be set this way.
                            Method setMethod = versionClass.getDeclaredMethod(
                                    methodName, field.getType());
                            // Values that arrive before the version element, and blank values, are
                            // skipped and leave the field at its default.
                            if ((null != setMethod) && (null != version)
                                    && (null != fieldValue)
                                    && !"".equals(fieldValue.trim())) {
                                setMethod.invoke(version, fieldValue);
                            }
                        }
                    }

                    break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    // 组装设置各字段的属性的方法
    private String appendSetMethodName(String tagName) {
        // Capitalises only the first letter, for example "downloadUrl" becomes "setDownloadUrl",
        // so a tag must match the field name exactly.
        String startLetter = tagName.subSequence(0, 1).toString().toUpperCase();
        String restLetters = tagName.substring(1);
        return new StringBuilder(UpdateConst.SET).append(startLetter)
                .append(restLetters).toString();
    }
}
