/*
 * Stand-in for the SDK's game server (NOT the real server): the web pages and the pay-channel icon
 * SdkStubServer serves. Plain placeholders; the pay page completes nothing.
 */
package com.zs.stub.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class StubPages {

    private StubPages() {
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
    }

    /**
     * pay.pay: the order, a pay link for its channel (an "alipay" path the Alipay stand-in takes, or
     * a weixin:// link) and a button back to the game (androidPayJSPlug.backGame()).
     */
    static String payPage(SdkStubServer.Order o, String orderId, String channel, String signState) {
        String body = "<h3>收银台（测试服务器）</h3>";
        if (o == null) {
            body += "<p>订单不存在：" + esc(orderId) + "</p>";
        } else {
            body += "<p>订单号：" + esc(o.orderId) + "</p>"
                    + "<p>商品：" + esc(String.valueOf(o.params.get("product_name"))) + "</p>"
                    + "<p>金额：" + esc(o.money) + " 元</p>"
                    + "<p>支付方式：" + esc(channel) + "</p>"
                    + "<p>状态：" + (o.status == 0 ? "未支付" : "已支付") + "</p>";
            String link = channel.contains("alipay") ? "/alipay/cashier?order_id=" + o.orderId
                    : channel.startsWith("wechat") ? "weixin://wap/pay?order_id=" + o.orderId : null;
            if (link != null) {
                body += "<p><a id=\"pay\" href=\"" + esc(link) + "\">去支付</a></p>";
            }
        }
        body += "<p><small>" + esc(signState) + "</small></p>"
                + "<button id=\"back\" onclick=\"if(window.androidPayJSPlug){androidPayJSPlug.backGame();}\">"
                + "返回游戏</button>";
        return html("收银台", body);
    }

    /** game/?ct=goUrl: the agreement named by licence (user / privacy / share). */
    static String agreementPage(String page, String licence, String signState) {
        String title = "privacy".equals(licence) ? "隐私政策" : "share".equals(licence) ? "第三方信息共享清单" : "用户协议";
        return html(title, "<h3>" + title + "</h3><p>page=" + esc(page) + " licence=" + esc(licence) + "</p>"
                + "<p>本页为测试服务器的占位协议页。</p><p><small>" + esc(signState) + "</small></p>");
    }

    /** service_kf: the customer-service page. */
    static String kfPage(String username, String signState) {
        return html("客服中心", "<h3>客服中心（测试服务器）</h3><p>用户：" + esc(username) + "</p>"
                + "<p><small>" + esc(signState) + "</small></p>");
    }

    /** h5_url: a placeholder game; it calls the bridge only when a button is pressed. */
    static String gamePage() {
        String js = "function akresultcallback(code,data){var li=document.createElement('li');"
                + "li.textContent=code+' '+JSON.stringify(data);document.getElementById('log').appendChild(li);}"
                + "var role={serverid:'1',servername:'S1',roleid:'1001',rolename:'hero',rolelevel:1,rolecreatetime:0};"
                + "function pay(){var o={cpbill:'cp'+Date.now(),productid:'p6',productname:'60 gems',productdesc:'60 gems',"
                + "price:6,extension:'ext'};for(var k in role){o[k]=role[k];}akopenapi.pay(JSON.stringify(o));}";
        return html("H5 game", "<h3>H5 game (stand-in page)</h3>"
                + "<button onclick=\"akopenapi.login()\">login</button> "
                + "<button onclick=\"akopenapi.entergame(JSON.stringify(role))\">enter game</button> "
                + "<button onclick=\"pay()\">pay 6</button> "
                + "<button onclick=\"akopenapi.logout()\">logout</button>"
                + "<ul id=\"log\"></ul><script>" + js + "</script>");
    }

    /** A 16x16 RGB PNG with a colour taken from the name. */
    static byte[] png(String name) throws IOException {
        int rgb = name.hashCode() | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 16; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < 16; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(zipped);
        z.write(raw.toByteArray());
        z.close();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(ihdr);
        h.writeInt(16);
        h.writeInt(16);
        h.write(new byte[]{8, 2, 0, 0, 0}); // 8 bit, RGB, deflate, no filter, no interlace
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
