/*
 * Shows a driver's details parsed from an XML string passed in the launching intent, and can also
 * fetch a driver record over HTTP by phone number. Both parsers walk the pull-parser events the
 * same way: a ResultBack start tag creates a DRV, known child tags fill it, and the ResultBack end
 * tag makes it the result. onCreate formats name, plate, star, phone, banci and company into one
 * text block. GetDrvPost only stores its result in drv and does not touch the view.
 */
package com.lordenex.driver;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Driver_Info extends Activity {
    private DRV drv;
    public TextView display_info;
    Bundle bundle;

    private String DRVMOB;      //出租车查询司机电话
    private String DRVINFO;     //出租车查询司机信息
    private String DriverInfo;  //显示的司机信息

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            Window win = getWindow();
            final Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
            final int ori = mConfiguration.orientation; //获取屏幕方向
            if (ori == Configuration.ORIENTATION_LANDSCAPE)
                win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //横屏时全屏
            setContentView(R.layout.driver_info);

            display_info = (TextView) findViewById(R.id.display_info);

            bundle = this.getIntent().getExtras(); // Intent 获取Value数据
            // With no extras, DRVMOB and DRVINFO stay null, and DRVINFO.getBytes then throws
            // inside the inner try, which leaves the text view empty.
            if (bundle != null) {
                DRVMOB = bundle.getString("DRVMOB"); //传过来的电话号码
                DRVINFO = bundle.getString("DRVINFO"); //传过来的司机信息
            }
            try {
                // getBytes uses the platform default charset, which is UTF-8 on Android and
                // matches the encoding given to the parser.
                ByteArrayInputStream mXmlStr = new ByteArrayInputStream(DRVINFO.getBytes());
                drv = ReadXmlByString(mXmlStr);
                DriverInfo = "司机姓名:" + drv.driver + "\n车牌号:" + drv.taxi + "\n星级:" + drv.star + "星\n电话:" + drv.mob + "\n班次:" + drv.banci + "\n所属公司:" + drv.company;
                display_info.setText(DriverInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "界面异常，请截图反馈", Toast.LENGTH_LONG).show();
        }
    }

    public void okbutton0(View v) {
        finish();
    }

    public void GetDrvPost() {
        // DRVMOB is appended as given, so "12345" yields CARURL.NEWURL followed by
        // GetDriverPost.php?telephone=12345.
        String xmlUrlPath = CARURL.NEWURL + "GetDriverPost.php?telephone=" + DRVMOB;
        try {
            drv = URLReadXmlByPull(xmlUrlPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static DRV ReadXmlByString(InputStream xmlStream) throws Exception {

        // ResultBack starts as an empty DRV, so XML with no ResultBack element returns an empty
        // object rather than null, and when there are several, the last one closed wins.
        DRV ResultBack = new DRV(); //默认结果
        DRV drvA = null; //司机
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        Log.i("680-ReadXmlByString", "getXML......");
        parser.setInput(xmlStream, "UTF-8");
        Log.i("74-CARURL.TAXI", CARURL.TAXI);
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            // getName is null for text and document events, and comparing with the literal first
            // keeps those from throwing.
            String tagName = parser.getName();
            switch (event) {
                case XmlPullParser.START_DOCUMENT:

                    break;
                case XmlPullParser.START_TAG:
                    // Child tags are read only once a ResultBack start tag has created drvA, and
                    // matching tags before it are skipped. nextText returns the element text and
                    // leaves the parser on its end tag, so the next() below moves past it.
                    if ("ResultBack".equals(tagName))
                        drvA = new DRV();
                    if ("Result".equals(tagName) && drvA != null)
                        drvA.setResult(parser.nextText());
                    if ("DriverName".equals(tagName) && drvA != null)
                        drvA.set_driver(parser.nextText());
                    if ("CarNo".equals(tagName) && drvA != null)
                        drvA.set_taxi(parser.nextText());
                    // Star is parsed as a float, so "4.5" becomes 4.5, and text that is not a
                    // number throws out of the method.
                    if ("Star".equals(tagName) && drvA != null)
                        drvA.set_star(Float.parseFloat(parser.nextText()));
                    if ("Tel".equals(tagName) && drvA != null)
                        drvA.set_mob(parser.nextText());
                    if ("BanCi".equals(tagName) && drvA != null)
                        drvA.set_banci(parser.nextText());
                    if ("Company".equals(tagName) && drvA != null)
                        drvA.set_company(parser.nextText());
                    break;
                case XmlPullParser.END_TAG:
                    // drvA is not cleared here, so matching tags that come after this end tag
                    // still write into the object already chosen as the result.
                    if ("ResultBack".equals(tagName))
                        ResultBack = drvA;
                    break;
                default:
                    break;
            }
            event = parser.next();
        }
        return ResultBack;
    }

    public static DRV URLReadXmlByPull(String xmlUrlPath) throws Exception {
        DRV ResultBack = new DRV(); //默认结果
        DRV drvA = null; //司机
        final URL url = new URL(xmlUrlPath);
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        Log.i("680-URLReadXmlByPull", "getXML......");
        // The stream is opened before the try, so a connection failure throws straight to the
        // caller, while the finally closes the stream even if parsing throws.
        InputStream in = url.openConnection().getInputStream();
        try {
        parser.setInput(in, "UTF-8");
        Log.i("684-RLReadXmlByPull", "PullParseXML....start....");
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            String tagName = parser.getName();
            switch (event) {
                case XmlPullParser.START_DOCUMENT:

                    break;
                case XmlPullParser.START_TAG:
                    if ("ResultBack".equals(tagName))
                        drvA = new DRV();
                    if ("Result".equals(tagName) && drvA != null) {
                        drvA.setResult(parser.nextText());
                    }
                    if ("DriverName".equals(tagName) && drvA != null) {
                        drvA.set_driver(parser.nextText());
                    }
                    if ("CarNo".equals(tagName) && drvA != null) {
                        drvA.set_taxi(parser.nextText());
                    }
                    if ("Star".equals(tagName) && drvA != null) {
                        drvA.set_star(Float.parseFloat(parser.nextText()));
                    }
                    if ("Tel".equals(tagName) && drvA != null) {
                        drvA.set_mob(parser.nextText());
                    }
                    if ("BanCi".equals(tagName) && drvA != null) {
                        drvA.set_banci(parser.nextText());
                    }
                    if ("Company".equals(tagName) && drvA != null) {
                        drvA.set_company(parser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("ResultBack".equals(tagName))
                        ResultBack = drvA;
                    break;
                default:
                    break;
            }
            event = parser.next();
        }
        } finally {
            in.close();
        }
        return ResultBack;
    }
}
